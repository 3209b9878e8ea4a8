// Stand-in for the RongCloud IMLib SDK: connection and an in-memory, process-wide message store.
package io.rong.imlib;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM client. All users' conversations live in this process: a message sent by the current
 * user is stored in the sender's conversation (direction SEND) and in the peer's conversation
 * (direction RECEIVE, unread + 1); the peer is told of it (onReceived) when connected, otherwise
 * at its next connect. The user id is the first all-digit part of the token split at '_' or ':'
 * (e.g. "im_12_5f3a" and "12:5f3a" name user 12), or the whole token if it has none.
 */
public class RongIMClient {

    private static final RongIMClient sInstance = new RongIMClient();

    /** owner user id -> conversation key -> conversation with its messages. */
    private final Map<String, Map<String, ConversationData>> mUsers = new HashMap<>();
    /** owner user id -> messages received while that user was not connected. */
    private final Map<String, List<Message>> mPending = new HashMap<>();
    private final List<OnReceiveMessageWrapperListener> mReceiveListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> mChangeListeners = new CopyOnWriteArrayList<>();
    private String mCurrentUserId;
    private boolean mConnected;
    private int mNextMessageId = 1;

    public static RongIMClient getInstance() {
        return sInstance;
    }

    /**
     * Registers custom message content types; this stand-in accepts every content type, so nothing is kept.
     */
    public static void registerMessageType(List<Class<? extends MessageContent>> messageContentClassList) {
    }

    /**
     * Connects the user the token names. An empty token fails with RC_CONN_TOKEN_INCORRECT.
     */
    public static void connect(String token, ConnectCallback callback) {
        sInstance.doConnect(token, callback);
    }

    private void doConnect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            }
            return;
        }
        String userId = token;
        for (String part : token.split("[_:]")) {
            if (part.matches("[0-9]+")) {
                userId = part;
                break;
            }
        }
        List<Message> pending;
        synchronized (this) {
            mCurrentUserId = userId;
            mConnected = true;
            pending = mPending.remove(userId);
        }
        if (callback != null) {
            callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            callback.onSuccess(userId);
        }
        if (pending != null) {
            for (int i = 0; i < pending.size(); i++) {
                deliver(pending.get(i), pending.size() - 1 - i, true);
            }
        }
        notifyChanged();
    }

    /**
     * Ends the connection; the current user's local conversations stay readable.
     */
    public void disconnect() {
        synchronized (this) {
            mConnected = false;
        }
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    /**
     * Stores the message as sent by the current user and hands it to the peer. Fails when not
     * connected or when the message has no target.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        if (message == null || TextUtils.isEmpty(message.getTargetId()) || message.getConversationType() == null
                || message.getContent() == null) {
            if (callback != null) {
                callback.onError(message, ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        Message received = null;
        boolean deliverNow = false;
        synchronized (this) {
            if (!mConnected) {
                if (callback != null) {
                    callback.onAttached(message);
                    callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
                }
                return;
            }
            long now = System.currentTimeMillis();
            String targetId = message.getTargetId();
            Conversation.ConversationType type = message.getConversationType();
            message.setMessageId(mNextMessageId++);
            message.setSenderUserId(mCurrentUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentTime(now);
            ConversationData own = getData(mCurrentUserId, type, targetId, true);
            own.messages.add(message);
            own.conversation.setLatestMessage(message);
            if (type == Conversation.ConversationType.PRIVATE || type == Conversation.ConversationType.SYSTEM) {
                received = Message.obtain(mCurrentUserId, type, message.getContent());
                received.setMessageId(mNextMessageId++);
                received.setSenderUserId(mCurrentUserId);
                received.setMessageDirection(Message.MessageDirection.RECEIVE);
                received.setSentTime(now);
                ConversationData peer = getData(targetId, type, mCurrentUserId, true);
                peer.messages.add(received);
                peer.conversation.setLatestMessage(received);
                peer.conversation.setUnreadMessageCount(peer.conversation.getUnreadMessageCount() + 1);
                deliverNow = targetId.equals(mCurrentUserId);
                if (!deliverNow) {
                    List<Message> pending = mPending.get(targetId);
                    if (pending == null) {
                        pending = new ArrayList<>();
                        mPending.put(targetId, pending);
                    }
                    pending.add(received);
                }
            }
        }
        if (callback != null) {
            callback.onAttached(message);
            callback.onSuccess(message);
        }
        if (deliverNow) {
            deliver(received, 0, false);
        }
        notifyChanged();
    }

    /**
     * Gives up to count messages of the current user's conversation, newest first, older than
     * oldestMessageId (-1: from the newest).
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            ConversationData data = getData(mCurrentUserId, type, targetId, false);
            if (data != null) {
                for (int i = data.messages.size() - 1; i >= 0 && result.size() < count; i--) {
                    Message message = data.messages.get(i);
                    if (oldestMessageId < 0 || message.getMessageId() < oldestMessageId) {
                        result.add(message);
                    }
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * The current user's messages of one conversation, oldest first.
     */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        ConversationData data = getData(mCurrentUserId, type, targetId, false);
        return data == null ? new ArrayList<>() : new ArrayList<>(data.messages);
    }

    /**
     * The current user's conversations, the latest message first.
     */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            Map<String, ConversationData> map = mCurrentUserId == null ? null : mUsers.get(mCurrentUserId);
            if (map != null) {
                for (ConversationData data : map.values()) {
                    list.add(data.conversation);
                }
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        return list;
    }

    /**
     * Sum of the current user's unread messages in conversations of the given types.
     */
    public synchronized int getUnreadCount(Conversation.ConversationType... types) {
        int total = 0;
        Map<String, ConversationData> map = mCurrentUserId == null ? null : mUsers.get(mCurrentUserId);
        if (map != null) {
            for (ConversationData data : map.values()) {
                for (Conversation.ConversationType type : types) {
                    if (data.conversation.getConversationType() == type) {
                        total += data.conversation.getUnreadMessageCount();
                    }
                }
            }
        }
        return total;
    }

    /**
     * Marks the current user's conversation as read.
     */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        boolean changed = false;
        synchronized (this) {
            ConversationData data = getData(mCurrentUserId, type, targetId, false);
            if (data != null && data.conversation.getUnreadMessageCount() > 0) {
                data.conversation.setUnreadMessageCount(0);
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    /**
     * Removes the current user's conversation with its messages; true if it existed.
     */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean removed;
        synchronized (this) {
            Map<String, ConversationData> map = mCurrentUserId == null ? null : mUsers.get(mCurrentUserId);
            removed = map != null && map.remove(key(type, targetId)) != null;
        }
        if (removed) {
            notifyChanged();
        }
        return removed;
    }

    public void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        mReceiveListeners.add(listener);
    }

    /**
     * The runnable runs after every change of the store (send, receive, read, removal, connect).
     */
    public void addOnChangeListener(Runnable listener) {
        mChangeListeners.add(listener);
    }

    public void removeOnChangeListener(Runnable listener) {
        mChangeListeners.remove(listener);
    }

    private void deliver(Message message, int left, boolean offline) {
        for (OnReceiveMessageWrapperListener listener : mReceiveListeners) {
            listener.onReceived(message, left, false, offline);
        }
    }

    private void notifyChanged() {
        for (Runnable listener : mChangeListeners) {
            listener.run();
        }
    }

    private ConversationData getData(String owner, Conversation.ConversationType type, String targetId, boolean create) {
        if (owner == null || type == null || targetId == null) {
            return null;
        }
        Map<String, ConversationData> map = mUsers.get(owner);
        if (map == null) {
            if (!create) {
                return null;
            }
            map = new LinkedHashMap<>();
            mUsers.put(owner, map);
        }
        String key = key(type, targetId);
        ConversationData data = map.get(key);
        if (data == null && create) {
            data = new ConversationData(new Conversation(type, targetId));
            map.put(key, data);
        }
        return data;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
    }

    private static class ConversationData {
        final Conversation conversation;
        final List<Message> messages = new ArrayList<>();

        ConversationData(Conversation conversation) {
            this.conversation = conversation;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode e);

        public abstract void onDatabaseOpened(DatabaseOpenStatus code);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /**
         * Told of each message the current user receives; left is how many more follow.
         */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    public enum ErrorCode {
        UNKNOWN(-1),
        IPC_DISCONNECT(-2),
        PARAMETER_ERROR(-3),
        RC_NET_UNAVAILABLE(30002);

        private final int mValue;

        ErrorCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum ConnectionErrorCode {
        UNKNOWN(-1),
        RC_CONN_TOKEN_INCORRECT(31004),
        RC_CONNECTION_EXIST(34001);

        private final int mValue;

        ConnectionErrorCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS,
        DATABASE_OPEN_ERROR
    }
}
