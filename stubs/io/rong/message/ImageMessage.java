// Stand-in for the RongCloud IMLib SDK: an image message, sent by the kit's image plugin.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    private Uri mLocalUri;

    public static ImageMessage obtain(Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.mLocalUri = localUri;
        return message;
    }

    public Uri getLocalUri() {
        return mLocalUri;
    }

    @Override
    public String getSummary() {
        return "[Image]";
    }
}
