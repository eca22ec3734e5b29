/*
 * Stand-in for the push service's client, an outside sign-in style service that can't be had here.
 * startWork binds: it makes a channel id and hands the bind result to the app's own push receiver
 * (a PushMessageReceiver) as a broadcast to the app's package, as the service would. stopWork unbinds.
 * A tapped notification is a broadcast to the same receiver, which the example or a test sends.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static String sChannelId;

    public static void startWork(Context context, int loginType, String apiKey) {
        if (sChannelId == null) {
            sChannelId = Long.toString(UUID.randomUUID().getMostSignificantBits() >>> 1);
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.METHOD, PushMessageReceiver.METHOD_BIND);
        // Binding here always succeeds at once with errorCode 0 and ignores loginType, whereas the
        // real service binds over the network and can report an error.
        intent.putExtra("errorCode", 0);
        intent.putExtra("appid", apiKey);
        intent.putExtra("userId", Integer.toString(context.getPackageName().hashCode() >>> 1));
        intent.putExtra("channelId", sChannelId);
        intent.putExtra("requestId", UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    public static void stopWork(Context context) {
        sChannelId = null;
    }
}
