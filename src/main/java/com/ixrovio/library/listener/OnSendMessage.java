package com.ixrovio.library.listener;

/**
 * Result of sending a chat message.
 */
public interface OnSendMessage {
    void onSuccess();

    /**
     * @param code error code of the IM service
     */
    void onError(String code);
}
