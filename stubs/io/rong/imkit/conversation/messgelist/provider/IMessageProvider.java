// Stand-in for the RongCloud IMKit SDK: renders one kind of message content in the chat.
package io.rong.imkit.conversation.messgelist.provider;

import android.content.Context;

import io.rong.imlib.model.MessageContent;

public interface IMessageProvider {

    boolean isItemViewType(MessageContent content);

    /**
     * The text shown for the content in the chat.
     */
    String getSummary(Context context, MessageContent content);
}
