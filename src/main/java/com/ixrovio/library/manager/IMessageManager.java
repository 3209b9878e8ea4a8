/*
 * Declares the chat module's operations: the IM server connection, unread and contact counts,
 * clearing users, opening a chat, sending a message whose outcome goes to OnSendMessage, and
 * refreshing the IM token.
 */
package com.ixrovio.library.manager;

import android.content.Context;
import android.os.Bundle;

import com.ixrovio.library.listener.OnSendMessage;

/**
 * The chat module, reached through {@code RouteM.get("MessageManagerImp")}.
 */
public interface IMessageManager {

    boolean isConnectedServer();

    void connectServer();

    void disconnectServer();

    long getAllUnreadMessage();

    long getDistinctContactCnt();

    void deleteAllUser();

    void clearCurrentUser();

    /**
     * Opens the chat with a user.
     */
    void startChat(Context context, String userId, String name, Bundle bundle);

    void sendMsg(String targetId, String content, String conversationTypeName, OnSendMessage onSendMessage);

    void refreshIMToken(Context context, String token);
}
