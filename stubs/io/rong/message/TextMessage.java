// Stand-in for the RongCloud IMLib SDK: a text message with an optional extra (JSON) string.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

    private String mContent;
    private String mExtra;

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.mContent = text;
        return message;
    }

    public String getContent() {
        return mContent;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    @Override
    public String getSummary() {
        return mContent == null ? "" : mContent;
    }
}
