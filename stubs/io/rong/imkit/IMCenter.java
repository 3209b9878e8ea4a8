// Stand-in for the RongCloud IMKit SDK: receive listeners and conversation removal.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class IMCenter {

    private static final IMCenter sInstance = new IMCenter();

    public static IMCenter getInstance() {
        return sInstance;
    }

    /**
     * The listener is told of every message the current user receives.
     */
    public void addOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        RongIMClient.getInstance().addOnReceiveMessageListener(listener);
    }

    /**
     * Removes the conversation and its messages from the current user's list; the callback gets
     * true if it existed.
     */
    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        boolean removed = RongIMClient.getInstance().removeConversation(type, targetId);
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }
}
