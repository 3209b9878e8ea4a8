// Stand-in for the RongCloud IMKit SDK: the chat's input bar (text input, send button, "+" plugin panel).
package io.rong.imkit.conversation.extension;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the typed text as a TextMessage; "+" shows the plugins of RongExtensionManager's config.
 */
public class RongExtension extends LinearLayout {

    private static final int REQUEST_CODE_PLUGIN = 0x1200;

    private final EditText mInput;
    private final Button mSendButton;
    private final LinearLayout mPluginPanel;
    private List<IPluginModule> mPlugins = new ArrayList<>();
    private Conversation.ConversationType mConversationType;
    private String mTargetId;

    public RongExtension(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mPluginPanel = new LinearLayout(context);
        mPluginPanel.setOrientation(HORIZONTAL);
        mPluginPanel.setVisibility(GONE);
        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(HORIZONTAL);
        mInput = new EditText(context);
        mInput.setHint("Type a message");
        inputBar.addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button pluginButton = new Button(context);
        pluginButton.setText("+");
        pluginButton.setOnClickListener(v -> mPluginPanel.setVisibility(mPluginPanel.getVisibility() == VISIBLE ? GONE : VISIBLE));
        inputBar.addView(pluginButton);
        mSendButton = new Button(context);
        mSendButton.setText("Send");
        mSendButton.setOnClickListener(v -> sendText());
        inputBar.addView(mSendButton);
        addView(inputBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mPluginPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the conversation and builds the plugin panel for it.
     */
    public void bind(Fragment fragment, Conversation.ConversationType conversationType, String targetId) {
        mConversationType = conversationType;
        mTargetId = targetId;
        mPlugins = RongExtensionManager.getInstance().getExtensionConfig().getPluginModules(conversationType, targetId);
        mPluginPanel.removeAllViews();
        for (int i = 0; i < mPlugins.size(); i++) {
            IPluginModule plugin = mPlugins.get(i);
            final int index = i;
            Button button = new Button(getContext());
            button.setText(plugin.obtainTitle(getContext()));
            button.setOnClickListener(v -> {
                mPluginPanel.setVisibility(GONE);
                plugin.onClick(fragment, this, index);
            });
            mPluginPanel.addView(button);
        }
    }

    public EditText getInputEditText() {
        return mInput;
    }

    public Button getSendButton() {
        return mSendButton;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    /**
     * Starts the plugin's activity; its result comes back through onActivityPluginResult.
     */
    public void startActivityForPluginResult(Fragment fragment, Intent intent, int index) {
        fragment.startActivityForResult(intent, REQUEST_CODE_PLUGIN + index);
    }

    /**
     * Hands an activity result to the plugin that asked for it; false if none did.
     */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - REQUEST_CODE_PLUGIN;
        if (index < 0 || index >= mPlugins.size()) {
            return false;
        }
        mPlugins.get(index).onActivityResult(requestCode, resultCode, data);
        return true;
    }

    private void sendText() {
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(mTargetId)) {
            return;
        }
        Message message = Message.obtain(mTargetId, mConversationType, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                post(() -> mInput.setText(""));
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                post(() -> Toast.makeText(getContext(), "Message not sent (" + errorCode.getValue() + ")", Toast.LENGTH_SHORT).show());
            }
        });
    }
}
