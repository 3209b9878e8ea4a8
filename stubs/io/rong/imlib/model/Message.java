// Stand-in for the RongCloud IMLib SDK: one message of a conversation, as the current user sees it.
package io.rong.imlib.model;

/**
 * A message: its conversation (type and target), sender, direction, time and content.
 */
public class Message {

    private int mMessageId;
    private String mTargetId;
    private Conversation.ConversationType mConversationType;
    private MessageContent mContent;
    private String mSenderUserId;
    private MessageDirection mMessageDirection = MessageDirection.SEND;
    private long mSentTime;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.mTargetId = targetId;
        message.mConversationType = type;
        message.mContent = content;
        return message;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public MessageContent getContent() {
        return mContent;
    }

    public String getSenderUserId() {
        return mSenderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        mSenderUserId = senderUserId;
    }

    public MessageDirection getMessageDirection() {
        return mMessageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        mMessageDirection = messageDirection;
    }

    public long getSentTime() {
        return mSentTime;
    }

    public void setSentTime(long sentTime) {
        mSentTime = sentTime;
    }

    public enum MessageDirection {
        SEND(1),
        RECEIVE(2);

        private final int mValue;

        MessageDirection(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
