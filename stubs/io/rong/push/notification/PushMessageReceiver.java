// Stand-in for the RongCloud push SDK: base of the app's receiver for IM pushes (broadcasts from PushManager).
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

/**
 * Turns PushManager's broadcasts (MESSAGE_ARRIVED, MESSAGE_CLICKED) into the two callbacks.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String pushTypeName = intent.getStringExtra("pushType");
        PushType pushType = pushTypeName == null ? PushType.RONG : PushType.valueOf(pushTypeName);
        PushNotificationMessage message = new PushNotificationMessage(intent.getStringExtra("senderId"),
                intent.getStringExtra("senderName"), intent.getStringExtra("targetId"),
                intent.getStringExtra("conversationType"));
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, pushType, message);
        } else if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, pushType, message);
        }
    }

    /**
     * Return true when the app shows the notification itself.
     */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);
}
