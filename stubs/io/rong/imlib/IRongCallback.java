// Stand-in for the RongCloud IMLib SDK: callback interfaces of message sending.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    /**
     * Told when a message is stored locally (onAttached), then when it is sent or has failed.
     */
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
