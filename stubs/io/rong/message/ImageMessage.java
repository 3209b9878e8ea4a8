// Stand-in for the RongCloud IMLib SDK: an image message, sent by the kit's image plugin.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    public static ImageMessage obtain(Uri localUri) {
        return new ImageMessage();
    }

    @Override
    public String getSummary() {
        return "[Image]";
    }
}
