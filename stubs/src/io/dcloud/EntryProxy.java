/*
 * Stand-in for the hybrid web-app runtime, a host program that in a real build loads the app's pages
 * in a web view and runs their JavaScript. Here one object plays the runtime's core, web app, frame
 * view and web view, and the page's side is whoever calls exec: the example or a test.
 * onCreate reads the app's feature registry (assets/data/dcloud_properties.xml), then tells the
 * listener that the core is up, so that it registers its JS APIs (io.dcloud.sdk.SDK). exec relays the
 * page's bridge call (B.exec / B.execSync) to the feature class registered for the service, and
 * onExecute hands system events to the listeners that features registered.
 */
package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;

import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IFrameView;
import io.dcloud.DHInterface.ISysEventListener;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.sdk.SDK;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntryProxy implements ICore, IApp, IFrameView, IWebview {
    private static EntryProxy sCurrent;

    private final Activity mActivity;
    private final ICore.ICoreStatusListener mListener;
    private final Map<String, String> mFeatureClasses = new HashMap<>();
    private final Map<String, IFeature> mFeatures = new HashMap<>();
    private final Map<ISysEventListener.SysEventType, List<ISysEventListener>> mSysEventListeners = new HashMap<>();

    private EntryProxy(Activity activity, ICore.ICoreStatusListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
        return new EntryProxy(activity, listener);
    }

    public void onCreate(Bundle savedInstanceState) {
        try (InputStream in = mActivity.getAssets().open("data/dcloud_properties.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("feature")) {
                    mFeatureClasses.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("feature registry unreadable", e);
        }
        sCurrent = this;
        mListener.onCoreInitEnd(this);
        mListener.onCoreReady(this);
    }

    /** The page's bridge call, answered by the runtime of the activity created last. */
    public static String exec(String service, String action, String... args) {
        EntryProxy proxy = sCurrent;
        if (proxy == null || !SDK.sJsApis.containsKey(service)) {
            throw new IllegalStateException("no JS API " + service);
        }
        IFeature feature = proxy.mFeatures.get(service);
        if (feature == null) {
            try {
                feature = (IFeature) Class.forName(proxy.mFeatureClasses.get(service)).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("no feature class for " + service, e);
            }
            feature.init(null, service);
            proxy.mFeatures.put(service, feature);
        }
        return feature.execute(proxy, action, args);
    }

    public boolean onExecute(ISysEventListener.SysEventType type, Object args) {
        boolean taken = false;
        for (ISysEventListener listener : new ArrayList<>(mSysEventListeners.getOrDefault(type, new ArrayList<>()))) {
            taken |= listener.onExecute(type, args);
        }
        return taken;
    }

    @Override
    public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        mSysEventListeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    @Override
    public void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        mSysEventListeners.getOrDefault(type, new ArrayList<>()).remove(listener);
    }

    // The pages would hear of these; no page runs here.
    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(int orientation) {
    }

    public void onStop() {
        mListener.onCoreStop();
        if (sCurrent == this) {
            sCurrent = null;
        }
    }

    @Override
    public IFrameView obtainFrameView() {
        return this;
    }

    @Override
    public IApp obtainApp() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }
}
