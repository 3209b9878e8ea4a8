/*
 * Handles incoming Firebase data messages, reading sender id, name, type and gender from the
 * payload with the keys defined in FCMMessageConstant. A message is processed only while
 * LifeCycleHandler reports the app in the background and the type is non-empty. While
 * SignPhotoActivity is the current activity, some types become ComingNewEvent bus posts instead of
 * notifications. Otherwise a message-type push triggers AppUtils.doLogin, and any other type shows
 * a notification, provided the user's own profile is loaded.
 */
package com.ixrovio.library.google.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.app.LifeCycleHandler;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.NotifyUtil;

import org.json.JSONObject;

/**
 * Firebase
 */

public class FCMFireBaseMessagingService extends FirebaseMessagingService implements FCMMessageConstant {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (null == remoteMessage) {
            return;
        }
        // The data map is wrapped in JSON so that optString returns an empty string for missing
        // keys instead of null.
        JSONObject jsonObject = new JSONObject(remoteMessage.getData());
        if (!LifeCycleHandler.isApplicationBroughtToBackground()) {
            return;
        }
        String senderID = jsonObject.optString(JSON_NAME_SENDER_ID),
                senderName = jsonObject.optString(JSON_NAME_SENDER_NAME),
                type = jsonObject.optString(JSON_NAME_TYPE),
                gender = jsonObject.optString(JSON_NAME_GENDER);
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // The activity's class name is matched by substring, so any class name containing
        // SignPhotoActivity takes this branch.
        if (null != ExitApplication.getInstance()
                && null != ExitApplication.getInstance().currentActivity()
                && ExitApplication.getInstance().currentActivity().getComponentName().getClassName().contains("SignPhotoActivity")) {
            switch (Integer.parseInt(type)) {
                case NOTICE_TYPE_MATCHED:
                    // Each handled type maps to its own event code: matched 0, visited 2,
                    // match-like 4; other types are dropped without a notification.
                    BusProvider.getInstance().post(new ComingNewEvent(0));
                    break;
                case NOTICE_TYPE_VISIT_YOU:
                    BusProvider.getInstance().post(new ComingNewEvent(2));
                    break;
                case NOTICE_TYPE_MATCH_LIKE:
                    BusProvider.getInstance().post(new ComingNewEvent(4));
                    break;
                default:
                    break;
            }
            return;
        }
        if (NOTICE_TYPE_MESSAGE_YOU == Integer.parseInt(type)) {
            AppUtils.doLogin();
        } else {
            if (null == BaseApp.getInstance() || null == BaseApp.getInstance().getMyProfile()) {
                return;
            }
            // The photo argument is null, and the numeric type is passed on unchanged as the
            // notification kind.
            NotifyUtil.showNotification(senderID, senderName, null, gender, Integer.parseInt(type));
        }

    }
}
