// Stand-in for the RongCloud IMKit SDK: picks an image and sends it as an image message.
package io.rong.imkit.conversation.extension.component.plugin;

import android.content.Context;
import android.net.Uri;

import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

public class ImagePlugin extends PickContentPlugin {

    @Override
    public String obtainTitle(Context context) {
        return "Image";
    }

    @Override
    protected String getMimeType() {
        return "image/*";
    }

    @Override
    protected MessageContent createContent(Uri uri) {
        return ImageMessage.obtain(uri);
    }
}
