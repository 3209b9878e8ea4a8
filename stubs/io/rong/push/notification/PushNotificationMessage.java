// Stand-in for the RongCloud push SDK: an IM push as the app's receiver gets it.
package io.rong.push.notification;

public class PushNotificationMessage {

    private final String mSenderId;
    private final String mSenderName;
    private final String mTargetId;
    private final String mConversationType;

    public PushNotificationMessage(String senderId, String senderName, String targetId, String conversationType) {
        mSenderId = senderId;
        mSenderName = senderName;
        mTargetId = targetId;
        mConversationType = conversationType;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public String getTargetId() {
        return mTargetId;
    }

    /**
     * This stub returns the pushed type as text; the SDK's getter returns a conversation-type
     * enum.
     */
    public String getConversationType() {
        return mConversationType;
    }
}
