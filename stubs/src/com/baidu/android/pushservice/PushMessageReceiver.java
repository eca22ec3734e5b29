/*
 * Stand-in for the push service's receiver base (see PushManager): the service's broadcasts to the
 * app's package reach onBind (method "bind") and onNotificationClicked (method "notification_clicked",
 * extras title, description, customContentString).
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String METHOD = "method";
    public static final String METHOD_BIND = "bind";
    public static final String METHOD_NOTIFICATION_CLICKED = "notification_clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other method values are ignored here; the real base also dispatches onMessage, onUnbind
        // and others.
        String method = intent.getStringExtra(METHOD);
        if (METHOD_BIND.equals(method)) {
            onBind(context, intent.getIntExtra("errorCode", -1), intent.getStringExtra("appid"),
                    intent.getStringExtra("userId"), intent.getStringExtra("channelId"),
                    intent.getStringExtra("requestId"));
        } else if (METHOD_NOTIFICATION_CLICKED.equals(method)) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("customContentString"));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);
}
