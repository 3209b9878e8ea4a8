/*
 * Turns one push into a system notification: it picks the text by push type, builds an intent to
 * the routed main activity carrying the type and sender, and posts it with the push type as both
 * request code and notification id. On Android O and later the channel is registered before each
 * post, because a notification posted to an unregistered channel is not shown there. Since the
 * type is the key, a newer push of the same type replaces the older notification and its tap
 * intent, while pushes of different types stack.
 */
package com.ixrovio.library.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.google.fcm.FCMMessageConstant;
import com.ixrovio.library.route.Plugin;

/**
 * Posts the system notification of a push. Tapping it opens the main page with the bundle
 * "push_notice_bundle_extra" {type, senderID}, from which the page picks the tab to show.
 */
public class NotifyUtil {

    /**
     * Channel id shared by every push notification; the name users see for it is the app name.
     */
    private static final String CHANNEL_ID = "push_notice";

    private NotifyUtil() {
    }

    /**
     * @param senderId   user the push is about
     * @param senderName name put into the text
     * @param avatar     avatar url of the sender (not shown)
     * @param gender     gender of the sender (not shown)
     * @param type       push type, FCMMessageConstant 1000..1010
     */
    public static void showNotification(String senderId, String senderName, String avatar, String gender, int type) {
        Context context = BaseApp.getInstance();
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset it, so settings the user
            // changed, such as importance, stay as chosen.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ViewUtils.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A null name would be formatted as the text "null", hence the empty fallback.
        String name = senderName == null ? "" : senderName;
        // ViewUtils.getString formats the chosen resource with the sender name as its argument.
        String text = ViewUtils.getString(textOf(type), name);

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("senderID", senderId);
        Intent intent;
        // The route table decides the tap target; when it has no loadable class, the package's
        // launch intent is used, and an empty Intent as a last resort so the extras can still be
        // attached.
        Plugin.RouteInfo route = Plugin.getInstance().findRoute("MainActivity");
        Class<?> mainClass = route == null ? null : route.loadClass();
        if (mainClass != null) {
            intent = new Intent(context, mainClass);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                intent = new Intent();
            }
        }
        intent.putExtra("push_notice_bundle_extra", bundle);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TOP brings a
        // main page that is already running to the front instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE only exists from API 23 (M), hence the check; with UPDATE_CURRENT, a
            // pending intent already held for this request code receives the new extras.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the push type, so each type keeps its own pending intent and a tap
        // opens the sender of the latest push of that type.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, type, intent, flags);

        int icon = context.getApplicationInfo().icon;
        // The platform chat icon is used when the application declares no icon (id 0); AutoCancel
        // dismisses the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(ViewUtils.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(type, builder.build());
    }

    /** Text of each push type. */
    private static int textOf(int type) {
        // Types not listed, including any value outside the known constants, fall back to the
        // generic message text.
        switch (type) {
            case FCMMessageConstant.NOTICE_TYPE_VISIT_YOU:
                return R.string.push_visitor;
            case FCMMessageConstant.NOTICE_TYPE_INTEREST_DATE:
                return R.string.push_date;
            case FCMMessageConstant.NOTICE_TYPE_MATCHED:
                return R.string.push_match;
            case FCMMessageConstant.NOTICE_TYPE_MATCH_LIKE:
                return R.string.push_match_like;
            case FCMMessageConstant.NOTICE_TYPE_MOMENT_INTERESTED:
                return R.string.push_like_moment;
            case FCMMessageConstant.NOTICE_TYPE_MOMENT_COMMENT:
                return R.string.push_comment_moment;
            case FCMMessageConstant.TYPE_REQUEST_PRIVATE_PHOTO:
                return R.string.push_request_private_photo;
            case FCMMessageConstant.TYPE_SHARED_PRIVATE_PHOTO:
                return R.string.push_share_private_photo;
            case FCMMessageConstant.TYPE_AUTH_APPROVED:
                return R.string.push_verified;
            case FCMMessageConstant.TYPE_WINKED_YOU:
                return R.string.push_wink_you;
            default:
                return R.string.push_message;
        }
    }
}
