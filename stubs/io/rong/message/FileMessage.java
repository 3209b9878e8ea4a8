// Stand-in for the RongCloud IMLib SDK: a file message, sent by the kit's file plugin.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {

    private Uri mLocalPath;

    public static FileMessage obtain(Uri localPath) {
        FileMessage message = new FileMessage();
        message.mLocalPath = localPath;
        return message;
    }

    public Uri getLocalPath() {
        return mLocalPath;
    }

    @Override
    public String getSummary() {
        return "[File]";
    }
}
