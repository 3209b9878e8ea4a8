// Stand-in for the RongCloud IMLib SDK: base of every message content.
package io.rong.imlib.model;

/**
 * The body of a message, with the sender's info attached by the app.
 */
public abstract class MessageContent {

    private UserInfo mUserInfo;

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * A one-line text of this content, shown as the last message of a conversation.
     */
    public abstract String getSummary();
}
