// Stand-in for the RongCloud push SDK: the FCM service of the RongCloud channel.
package io.rong.push.platform.google;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.rong.push.PushManager;
import io.rong.push.PushType;

public class RongFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * An FCM message whose data has "message" is a RongCloud push.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = remoteMessage.getData().get("message");
        if (message != null) {
            PushManager.getInstance().onPushRawData(this, PushType.GOOGLE_FCM, message);
        }
    }

    @Override
    public void onNewToken(String token) {
        PushManager.getInstance().onReceiveToken(this, PushType.GOOGLE_FCM, token);
    }
}
