/*
 * Wraps the RongIM conversation screen. It hides the message input bar for system conversations
 * and lets the host toggle that bar and set the message list's bottom padding after the view
 * exists.
 */
package app.evvano.bdsmdating.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.evvano.bdsmdating.im.R;

import com.ixrovio.library.utils.ViewUtils;

import io.rong.imkit.conversation.ConversationFragment;
import io.rong.imlib.model.Conversation;

public class ChatFragment extends ConversationFragment {

    /**
     * Stays null when the no-argument constructor is used, and null is never SYSTEM, so the input
     * bar is shown in that case.
     */
    private Conversation.ConversationType mConversationType;

    /**
     * Used by the system when it recreates the fragment; ChatActivity then puts a new one in its place.
     */
    public ChatFragment() {
    }

    public ChatFragment(Conversation.ConversationType conversationType) {
        mConversationType = conversationType;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        //系统会话不显示输入栏
        v.findViewById(R.id.rc_extension).setVisibility(mConversationType != Conversation.ConversationType.SYSTEM ? View.VISIBLE : View.GONE);
        return v;
    }

    /**
     * Call only while the view exists. Before onCreateView or after the view is destroyed,
     * getView() returns null and the next line throws.
     */
    public void showExtension(boolean b) {
        View v = getView();
        v.findViewById(R.id.rc_extension).setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setListPadding(int dp) {
        View v = getView();
        ViewGroup listLayout = v.findViewById(R.id.rc_list);
        // Converts dp to pixels and sets only the bottom padding. Left, top and right padding are
        // reset to 0.
        listLayout.setPadding(0, 0, 0, ViewUtils.dip2px(dp));
    }
}
