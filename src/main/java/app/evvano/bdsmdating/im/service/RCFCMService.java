/*
 * Receives Firebase Cloud Messaging pushes and routes them two ways. A payload with a "message"
 * key is passed as raw data to the Rong PushManager. Any other payload is read as the app's own
 * notice, with sender id, sender name, gender and a numeric type. The app's own notice is dropped
 * while SignPhotoActivity is the current screen. Otherwise NOTICE_TYPE_MESSAGE_YOU starts a fresh
 * login, and every other type becomes a local notification through NotifyUtil.
 */
package app.evvano.bdsmdating.im.service;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.google.fcm.FCMMessageConstant;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.NotifyUtil;

import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.platform.google.RongFirebaseMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FCM 通道 service，继承 RongFirebaseMessagingService 并重写 onMessageReceived 方法
 */
public class RCFCMService extends RongFirebaseMessagingService implements FCMMessageConstant {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (null != remoteMessage) {
            Log.i("Test Push", new Gson().toJson(remoteMessage.getData()));
            JSONObject jsonObject;
            try {
                // The string map of the push data is wrapped in a JSONObject so the
                // has/getString/optString lookups below work on it.
                jsonObject = new JSONObject(remoteMessage.getData());
                if (jsonObject.has("message")) {
                    String message = jsonObject.getString("message");
                    PushManager.getInstance().onPushRawData(this, PushType.GOOGLE_FCM, message);
                } else {
                    // optString returns an empty string for a missing key. So a payload without
                    // "type" leaves pushType empty, and the check below then drops it.
                    String senderID = jsonObject.optString("senderID");
                    String senderName = jsonObject.optString("senderName");
                    String pushType = jsonObject.optString("type");
                    String gender = jsonObject.optString("gender");
                    // Every link of the current-activity chain is null-checked before the class
                    // name is read. The match is a substring test, so any activity whose class
                    // name contains SignPhotoActivity suppresses the notice.
                    if (null != ExitApplication.getInstance() && null != ExitApplication.getInstance().currentActivity() && ExitApplication.getInstance().currentActivity().getComponentName().getClassName().contains("SignPhotoActivity")) {
                        return;
                    }
                    if (!TextUtils.isEmpty(pushType)) {
                        // The type string is parsed here for the comparison and again as the
                        // notice type passed to NotifyUtil. A matching type logs in again and
                        // shows no notification.
                        if (NOTICE_TYPE_MESSAGE_YOU == Integer.parseInt(pushType)) { //type 为 1000 时重新登录
                            AppUtils.doLogin();
                        } else {
                            NotifyUtil.showNotification(senderID, senderName, null, gender, Integer.parseInt(pushType));
                        }
                    }
                }
            } catch (JSONException e) {
                // A payload that fails JSON access is only logged as a stack trace; no
                // notification or login follows.
                e.printStackTrace();
            }
        }
    }
}
