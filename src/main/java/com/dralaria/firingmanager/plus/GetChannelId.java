/*
 * Reads the push channel ID from the private "channelId" shared preferences and returns it to the
 * page as a JavaScript value. The default is null when no ID has been stored.
 */
package com.dralaria.firingmanager.plus;

import android.content.Context;
import android.content.SharedPreferences;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.util.JSUtil;

public class GetChannelId implements IFeature {
    public static final String TAG = "JAY-tag";
    @Override
    public void dispose(String arg0) {

    }

    @Override
    public String execute(final IWebview iwebview, String action,final String[] pArgs) {
        SharedPreferences sharedPreferences = iwebview.getContext().getSharedPreferences("channelId", Context.MODE_PRIVATE);
        String channel_Id = sharedPreferences.getString("channelId", null);
        return JSUtil.wrapJsVar(channel_Id);
    }

    @Override
    public void init(AbsMgr arg0, String arg1) {
    }
}
