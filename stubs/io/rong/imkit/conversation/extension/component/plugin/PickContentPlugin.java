// Stand-in for the RongCloud IMKit SDK: a plugin that picks content with the system picker and sends it.
package io.rong.imkit.conversation.extension.component.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

abstract class PickContentPlugin implements IPluginModule {

    private RongExtension mExtension;

    /** The MIME type offered to the picker. */
    protected abstract String getMimeType();

    /** The message content sent for the picked uri. */
    protected abstract MessageContent createContent(Uri uri);

    @Override
    public Drawable obtainDrawable(Context context) {
        return null;
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension, int index) {
        mExtension = extension;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(getMimeType());
        extension.startActivityForPluginResult(currentFragment, intent, index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null || mExtension == null) {
            return;
        }
        Message message = Message.obtain(mExtension.getTargetId(), mExtension.getConversationType(), createContent(data.getData()));
        RongIM.getInstance().sendMessage(message, null, null, null);
    }
}
