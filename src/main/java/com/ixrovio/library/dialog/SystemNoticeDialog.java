/*
 * Displays the system notice text held by BaseApp in a full-screen-themed dialog that closes on
 * Cancel or after 30 seconds. The content is read from BaseApp only once, in onViewCreated, so a
 * notice must be stored before the dialog is shown. Closing through the overridden dismiss()
 * clears the stored notice and sends RestClient.readNotice, so both the timer and the Cancel
 * button lead to the same cleanup.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.content.Context;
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
import androidx.fragment.app.FragmentManager;

import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.SystemNoticeBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

public class SystemNoticeDialog extends DialogFragment  {
    @BindRes
    private int dialogSystemNotice;
    public static final String TAG = "SystemNoticeDialog";
    @BindView
    private TextView tvTitle;
    private Context mContext;

    public static SystemNoticeDialog newInstance() {
        return new SystemNoticeDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Dialog的样式
        setStyle(DialogFragment.STYLE_NORMAL, com.ixrovio.library.R.style.Theme_FullScreenDialog);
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
        View view = inflater.inflate(dialogSystemNotice, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // If either the app instance or the notice is missing, the text view keeps whatever the
        // layout gives it.
        if (BaseApp.getInstance() == null || BaseApp.getInstance().getSystemNoticeBean() == null)
            return;
        SystemNoticeBean bean = BaseApp.getInstance().getSystemNoticeBean();
        // Only the notice's content field is shown, in the view named tvTitle.
        tvTitle.setText(bean.getContent());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewUtils.getScreenWidth();
            int height = ViewUtils.getScreenHeight();
            // The window takes the full screen size, with content gravity at the bottom.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            //设置宽度为屏宽、高度
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // The timer is posted on the app-wide handler after each show, so every display gets its
        // own 30000 ms timeout.
        super.show(manager, tag);
        // Dismiss the notice automatically after 30 seconds
        BaseApp.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the dismissal if the dialog was already closed or the fragment left its
                // host, so the clear and the readNotice request are not repeated for one display.
                if (SystemNoticeDialog.this.isVisible()
                        && !SystemNoticeDialog.this.isDetached()) {
                    SystemNoticeDialog.this.dismiss();
                }
            }
        }, 30000L);
    }

    @OnClick(ids = {"btnCancel"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick())
            return;
        // Goes through the overridden dismiss, so Cancel also clears the notice and sends
        // readNotice.
        dismiss();
    }

    @Override
    public void dismiss() {
        // Every route through dismiss(), including Cancel and the timer, clears the stored notice.
        // A new instance would then show no content. The timer may fire after the host's state is
        // saved (the app sent to the background), so the dismissal allows state loss.
        super.dismissAllowingStateLoss();
        // Cleared right after the dismissal and before the network call.
        BaseApp.getInstance().setSystemNoticeBean(null);
        // The response body is not used; success does nothing here.
        RestClient.readNotice().enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {

            }
        });
    }
}
