// Stand-in for the RongCloud IMKit SDK: opens the kit's screens, as the activities the app registers.
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;

import java.util.EnumMap;
import java.util.Map;

public class RouteUtils {

    public static final String CONVERSATION_TYPE = "ConversationType";
    public static final String TARGET_ID = "targetId";
    public static final String DISABLE_SYSTEM_EMOJI = "disableSystemEmoji";

    private static final Map<RongActivityType, Class<? extends Activity>> sActivities = new EnumMap<>(RongActivityType.class);

    public static void registerActivity(RongActivityType type, Class<? extends Activity> activityClass) {
        sActivities.put(type, activityClass);
    }

    /**
     * Opens the registered conversation activity with the type (lower-case name), the target id
     * and the bundle's extras. Nothing happens for an empty target or when no activity is
     * registered.
     */
    public static void routeToConversationActivity(Context context, Conversation.ConversationType type, String targetId,
                                                   Bundle bundle) {
        Class<? extends Activity> activityClass = sActivities.get(RongActivityType.ConversationActivity);
        if (TextUtils.isEmpty(targetId) || activityClass == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(CONVERSATION_TYPE, type.getName().toLowerCase());
        intent.putExtra(TARGET_ID, targetId);
        intent.putExtra(DISABLE_SYSTEM_EMOJI, false);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public enum RongActivityType {
        ConversationListActivity,
        SubConversationListActivity,
        ConversationActivity,
        MentionMemberSelectActivity,
        RongWebViewActivity,
        FilePreviewActivity,
        CombineWebViewActivity,
        CombinePicturePagerActivity,
        ForwardSelectConversationActivity,
        WebFilePreviewActivity
    }
}
