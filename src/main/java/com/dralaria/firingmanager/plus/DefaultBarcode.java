/*
 * Native side of plus.defaultBarcode. It starts CaptureActivity for a result and, when a result
 * arrives, sends its "result" extra to the JavaScript callback whose ID came in as pArgs[0]. The
 * listener is registered before the launch and removes itself on its first activity result.
 */
package com.dralaria.firingmanager.plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralaria.firingmanager.activity.CaptureActivity;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.ISysEventListener;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.util.JSUtil;

public class DefaultBarcode implements IFeature {
    @Override
    public void dispose(String arg0) {

    }

    @Override
    public String execute(final IWebview iwebview, String argus, final String[] pArgs) {
        final IApp app = iwebview.obtainFrameView().obtainApp();
        ISysEventListener eventListener = new ISysEventListener() {
            @Override
            public boolean onExecute(SysEventType eventType, Object args) {
                // The listener unregisters on the first result whatever its request code, so it
                // fires only once; the request code in add[0] is never checked.
                app.unregisterSysEventListener(this, eventType);
                Object[] add = (Object[]) args;
                int resultCode = (Integer) add[1];
                Intent data = (Intent) add[2];
                // Only RESULT_OK leads to a callback; any other result code calls neither the
                // page's success function nor its error function.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");

                    JSUtil.execCallback(iwebview,pArgs[0], scanResult, JSUtil.OK, false, false);
                }
                return false;
            }
        };
        app.registerSysEventListener(eventListener, ISysEventListener.SysEventType.OnActivityResult);
        Intent intent = new Intent(iwebview.getActivity(),
                CaptureActivity.class);
        iwebview.getActivity().startActivityForResult(intent, 0);
        // Returns null at once, because the scan result arrives later through the callback.
        return null;
    }

    @Override
    public void init(AbsMgr arg0, String arg1) {
    }
}
