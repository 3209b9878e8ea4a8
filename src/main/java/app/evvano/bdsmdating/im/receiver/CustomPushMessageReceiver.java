/*
 * Takes over Rong push notifications. When a push arrives, it builds the app's own notification
 * from the sender's id and name through NotifyUtil. When a notification is clicked, it takes no
 * further action. It reports both events as handled.
 */
package app.evvano.bdsmdating.im.receiver;

import android.content.Context;

import com.ixrovio.library.google.fcm.FCMMessageConstant;
import com.ixrovio.library.utils.NotifyUtil;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class CustomPushMessageReceiver extends PushMessageReceiver {

    /**
     * The notification always uses gender "1" and the NOTICE_TYPE_MESSAGE_YOU notice type,
     * whatever the push payload held; only the sender id and name come from the push.
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        /**
         *  当收到 push 消息时，自行展示通知，并返回 true 表示已处理。
         */
        NotifyUtil.showNotification(pushNotificationMessage.getSenderId(), pushNotificationMessage.getSenderName(), null, "1", FCMMessageConstant.NOTICE_TYPE_MESSAGE_YOU);
        return true;
    }

    /**
     * A click is consumed here without opening a screen or doing anything else.
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        /**
         *  当通知栏消息被用户点击时，会执行该方法，返回 true 表示已处理。
         */
        return true;
    }
}
