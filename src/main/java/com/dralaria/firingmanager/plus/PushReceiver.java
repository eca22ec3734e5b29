/*
 * Receives push-service events. A successful bind stores the channel id, which the channelId JS
 * API later reads, and a tapped notification reopens MainActivity carrying the notification's
 * title for GetPushMsg.
 */
package com.dralaria.firingmanager.plus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dralaria.firingmanager.activity.MainActivity;

public class PushReceiver extends PushMessageReceiver {
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                       String requestId) {
        Log.e("JAY-tag", "onBind errorCode=" + errorCode + " channelId=" + channelId);
        // Only errorCode 0 saves; on any other code the id saved earlier, if any, stays.
        if (errorCode == 0) {
            // 绑定成功，保存channelId
            SharedPreferences.Editor editor = context.getSharedPreferences("channelId", Context.MODE_PRIVATE).edit();
            editor.putString("channelId", channelId);
            editor.commit();
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the context here is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
