/*
 * Shows a bottom-anchored action sheet with Block or Unblock, Report and Cancel entries for
 * another user. Arguments set the user id, whether the block entry reads unblock, and whether it
 * is shown at all. Each entry forwards to the ReportCallback given through setCallback, and every
 * click that passes the fast-click check ends by dismissing the sheet. The blocking and reporting
 * themselves happen in the callback's receiver.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

public class ReportMoreDialog extends DialogFragment {
    @BindRes
    private int dialogReportMore;
    public static final String TAG = "ReportMoreDialog";
    /**
     * -1 when the arguments lack "extra_user_id"; otherwise the id passed in.
     */
    private long userId;
    @BindView
    private TextView btnReport;
    @BindView
    private TextView btnBlock;
    @BindView
    private View vDivider;
    @BindView
    private View vBlockDivider;
    /**
     * Optional; when null, the entries still close the sheet but notify nobody.
     */
    private ReportCallback callback;

    public void setCallback(ReportCallback callback) {
        this.callback = callback;
    }

    public static ReportMoreDialog newInstance(Bundle extraData) {
        ReportMoreDialog fragment = new ReportMoreDialog();
        fragment.setArguments(extraData);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Dialog的样式
        setStyle(DialogFragment.STYLE_NORMAL, com.ixrovio.library.R.style.Theme_MustacheDialog_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);

        //导航栏系统适配
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//全屏
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogReportMore, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle extraData = getArguments();
        // Defaults used when no arguments are set: the label reads block and the entry is visible.
        boolean isBlocked = false, showBlock = true;
        if (extraData != null) {
            userId = extraData.getLong("extra_user_id", -1);
            isBlocked = extraData.getBoolean("extra_is_blocked_by_me");
            // A missing "extra_is_show_block" keeps the block entry visible; false hides it with
            // GONE so it takes no space.
            showBlock = extraData.getBoolean("extra_is_show_block", true);
        }
        btnBlock.setText(isBlocked ? R.string.label_unblock : R.string.label_block);
        btnBlock.setVisibility(showBlock ? View.VISIBLE : View.GONE);
        BaseApp.getInstance().getMyProfile();
    }

    /**
     * Lets the host swap the label after a block or unblock; it must be called only after the view
     * exists, since btnBlock is bound in onCreateView.
     */
    public void setBlockText(boolean isBlocked) {
        btnBlock.setText(isBlocked ? R.string.label_unblock : R.string.label_block);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewUtils.getScreenWidth();
            int height = ViewUtils.getScreenHeight();
            // The window covers the full screen, with its content gravity set to the bottom edge.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            //设置宽度为屏宽、高度
            getDialog().getWindow().setLayout(width, height);
        }
    }

    /**
     * One handler serves all four views; the branch is chosen by the clicked view's id.
     */
    @OnClick(ids = {"mRootViewLayout", "btnBlock", "btnReport", "btnCancel"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick())
            return;
        int id = view.getId();
        if (id == R.id.mRootViewLayout) {
            dismissAllowingStateLoss();
        } else if (id == R.id.btnBlock) {
            if (callback != null)
                callback.onBlockClick();
        } else if (id == R.id.btnReport) {
            if (callback != null)
                callback.onReportClick();
        } else if (id == R.id.btnCancel) {
            if (callback != null)
                callback.onCancelClick();
        }
        // Runs after whichever branch matched, so the sheet closes even when no callback is set.
        dismiss();
    }

    /**
     * Each method is called before the sheet is dismissed.
     */
    public interface ReportCallback {
        void onBlockClick();

        void onReportClick();

        void onCancelClick();
    }
}
