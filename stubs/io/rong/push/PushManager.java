// Stand-in for the RongCloud push SDK: takes vendor tokens and raw IM pushes and hands pushes to the app's receiver.
package io.rong.push;

import android.content.Context;
import android.content.Intent;

import io.rong.push.notification.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

public class PushManager {

    private static final PushManager sInstance = new PushManager();
    private final Map<PushType, String> mTokens = new EnumMap<>(PushType.class);

    public static PushManager getInstance() {
        return sInstance;
    }

    /**
     * Keeps the vendor token of the channel (there is no RongCloud server here to report it to).
     */
    public synchronized void onReceiveToken(Context context, PushType pushType, String token) {
        mTokens.put(pushType, token);
    }

    public synchronized String getToken(PushType pushType) {
        return mTokens.get(pushType);
    }

    /**
     * Reads a raw IM push (JSON: senderId, senderName, targetId, conversationType)
     * and broadcasts it to the app's PushMessageReceiver as MESSAGE_ARRIVED.
     */
    public void onPushRawData(Context context, PushType pushType, String rawMessage) {
        JSONObject json;
        try {
            json = new JSONObject(rawMessage);
        } catch (JSONException e) {
            return;
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra("pushType", pushType.name());
        intent.putExtra("senderId", json.optString("senderId"));
        intent.putExtra("senderName", json.optString("senderName"));
        intent.putExtra("targetId", json.optString("targetId"));
        intent.putExtra("conversationType", json.optString("conversationType"));
        context.sendBroadcast(intent);
    }
}
