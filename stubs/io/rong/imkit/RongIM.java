// Stand-in for the RongCloud IMKit SDK: the kit's entry point (init, connect, send, unread observers).
package io.rong.imkit;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongIM {

    private static final RongIM sInstance = new RongIM();

    /** observer -> [types, last count told]. */
    private final Map<UnReadMessageManager.IUnReadMessageObserver, Object[]> mObservers = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private RongIM() {
        RongIMClient.getInstance().addOnChangeListener(this::notifyUnreadObservers);
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    /**
     * Nothing to set up: the store is in memory and the app key names no server here.
     */
    public static void init(Application application, String appKey) {
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    /**
     * Replaces the cached user info; the lists and chats showing that user redraw.
     */
    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    /**
     * The observer gets the total unread count of the types now and at every change of it.
     */
    public void addUnReadMessageCountChangedObserver(UnReadMessageManager.IUnReadMessageObserver observer,
                                                     Conversation.ConversationType... conversationTypes) {
        int count = RongIMClient.getInstance().getUnreadCount(conversationTypes);
        mObservers.put(observer, new Object[]{conversationTypes, count});
        observer.onCountChanged(count);
    }

    private void notifyUnreadObservers() {
        for (Map.Entry<UnReadMessageManager.IUnReadMessageObserver, Object[]> entry : mObservers.entrySet()) {
            Object[] state = entry.getValue();
            int count = RongIMClient.getInstance().getUnreadCount((Conversation.ConversationType[]) state[0]);
            if (count != (Integer) state[1]) {
                state[1] = count;
                UnReadMessageManager.IUnReadMessageObserver observer = entry.getKey();
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    observer.onCountChanged(count);
                } else {
                    mMainHandler.post(() -> observer.onCountChanged(count));
                }
            }
        }
    }
}
