// Stand-in for the RongCloud IMKit SDK: shows short-video messages in the chat.
package io.rong.imkit.conversation.messgelist.provider;

import android.content.Context;

import io.rong.imlib.model.MessageContent;
import io.rong.message.SightMessage;

public class SightMessageItemProvider implements IMessageProvider {

    @Override
    public boolean isItemViewType(MessageContent content) {
        return content instanceof SightMessage;
    }

    @Override
    public String getSummary(Context context, MessageContent content) {
        return "[Video]";
    }
}
