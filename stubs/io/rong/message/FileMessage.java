// Stand-in for the RongCloud IMLib SDK: a file message, sent by the kit's file plugin.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {

    public static FileMessage obtain(Uri localPath) {
        return new FileMessage();
    }

    @Override
    public String getSummary() {
        return "[File]";
    }
}
