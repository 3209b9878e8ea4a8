// Stand-in for the RongCloud IMKit SDK: picks a file and sends it as a file message.
package io.rong.imkit.conversation.extension.component.plugin;

import android.content.Context;
import android.net.Uri;

import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;

public class FilePlugin extends PickContentPlugin {

    @Override
    public String obtainTitle(Context context) {
        return "File";
    }

    @Override
    protected String getMimeType() {
        return "*/*";
    }

    @Override
    protected MessageContent createContent(Uri uri) {
        return FileMessage.obtain(uri);
    }
}
