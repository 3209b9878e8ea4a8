// Stand-in for the RongCloud IMLib SDK: a conversation of the current user, kept in memory by RongIMClient.
package io.rong.imlib.model;

/**
 * One conversation as the current user sees it: the peer, the last message and the unread count.
 */
public class Conversation {

    private ConversationType mConversationType;
    private String mTargetId;
    private Message mLatestMessage;
    private long mSentTime;
    private int mUnreadMessageCount;

    public Conversation(ConversationType conversationType, String targetId) {
        mConversationType = conversationType;
        mTargetId = targetId;
    }

    public ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    /**
     * Makes the message the last one of this conversation.
     */
    public void setLatestMessage(Message latestMessage) {
        mLatestMessage = latestMessage;
        mSentTime = latestMessage == null ? 0 : latestMessage.getSentTime();
    }

    public MessageContent getLatestMessageContent() {
        return mLatestMessage == null ? null : mLatestMessage.getContent();
    }

    public long getSentTime() {
        return mSentTime;
    }

    public int getUnreadMessageCount() {
        return mUnreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        mUnreadMessageCount = unreadMessageCount;
    }

    /**
     * Conversation kinds with the SDK's numbers and lower-case names.
     */
    public enum ConversationType {
        NONE(0, "none"),
        PRIVATE(1, "private"),
        DISCUSSION(2, "discussion"),
        GROUP(3, "group"),
        CHATROOM(4, "chatroom"),
        CUSTOMER_SERVICE(5, "customer_service"),
        SYSTEM(6, "system"),
        APP_PUBLIC_SERVICE(7, "app_public_service"),
        PUBLIC_SERVICE(8, "public_service"),
        PUSH_SERVICE(9, "push_service"),
        ENCRYPTED(11, "encrypted");

        private final int mValue;
        private final String mName;

        ConversationType(int value, String name) {
            mValue = value;
            mName = name;
        }

        public int getValue() {
            return mValue;
        }

        public String getName() {
            return mName;
        }

        /**
         * The type with this number, or PRIVATE when no type has it.
         */
        public static ConversationType setValue(int value) {
            for (ConversationType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return PRIVATE;
        }
    }
}
