// Stand-in for the RongCloud IMLib SDK: a text message; the app's extra (JSON) string is not kept, as nothing reads it.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

    private String mContent;

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.mContent = text;
        return message;
    }

    public String getContent() {
        return mContent;
    }

    public void setExtra(String extra) {
    }

    @Override
    public String getSummary() {
        return mContent == null ? "" : mContent;
    }
}
