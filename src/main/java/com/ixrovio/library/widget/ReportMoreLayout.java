/*
 * Shows a 36dp "more" icon and makes the whole frame the tap target. A tap opens ReportMoreDialog
 * for the user set by initUI. Taps are ignored until initUI has given a positive user id and
 * setFragmentManager has been called, and also when ViewUtils.isFastClick() reports a fast click.
 * The dialog's callback blocks or unblocks depending on isBlocked, and reports through AppUtils
 * with the same fragment manager and user id.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.ixrovio.library.dialog.ReportMoreDialog;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

/**
 * "More" button on another user's content. A tap opens ReportMoreDialog; Block blocks (or
 * unblocks) the user and Report opens the report dialog.
 */
public class ReportMoreLayout extends FrameLayout implements View.OnClickListener {

    private long mUserId;
    private boolean isBlocked;
    private FragmentManager mFragmentManager;
    private OnReportUserListener mListener;

    public ReportMoreLayout(Context context) {
        this(context, null);
    }

    public ReportMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageView ivMore = new ImageView(context);
        ivMore.setImageResource(android.R.drawable.ic_menu_more);
        // The accessibility label is a fixed English string, not a resource.
        ivMore.setContentDescription("More");
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        addView(ivMore, new LayoutParams(size, size, Gravity.CENTER));
        // The click listener is on the frame, so taps anywhere in it, including the icon, open the
        // menu.
        setOnClickListener(this);
    }

    /**
     * Sets the user the menu acts on and whether I have already blocked them.
     */
    public void initUI(long userId, boolean isBlocked) {
        // initUI only stores these values; the UI does not change until the next tap.
        this.mUserId = userId;
        this.isBlocked = isBlocked;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    public void setListener(OnReportUserListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Guard clause: it ends the tap when isFastClick() reports a fast click, when there is no
        // fragment manager, or when no valid user id has been set.
        if (ViewUtils.isFastClick() || mFragmentManager == null || mUserId <= 0) {
            return;
        }
        Bundle bundle = new Bundle();
        // The user id and the blocked flag are passed to the dialog as arguments under these keys.
        bundle.putLong("extra_user_id", mUserId);
        bundle.putBoolean("extra_is_blocked_by_me", isBlocked);
        ReportMoreDialog dialog = ReportMoreDialog.newInstance(bundle);
        dialog.setCallback(new ReportMoreDialog.ReportCallback() {
            @Override
            public void onBlockClick() {
                // isBlocked is read when Block is tapped and is not changed here after a block or
                // unblock, so the caller has to call initUI again with the new state.
                if (isBlocked) {
                    AppUtils.doUnblockUser(getContext(), mUserId, mListener);
                } else {
                    AppUtils.doBlockUser(getContext(), mUserId, mListener);
                }
            }

            @Override
            public void onReportClick() {
                // Reporting uses the same fragment manager that showed this dialog.
                AppUtils.doReportUser(mFragmentManager, mUserId);
            }

            @Override
            public void onCancelClick() {
            }
        });
        dialog.show(mFragmentManager, ReportMoreDialog.TAG);
    }
}
