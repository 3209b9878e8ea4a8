/*
 * Shows a full-screen tip dialog. Tapping btnStart sends addVisible for the given type and, on
 * success, notifies the listener. newInstance puts the tip string id and type into the arguments,
 * which are read back in onAttach. onCreateView sizes the window, injects the layout and views,
 * and onViewCreated sets the text. Each of the three click targets dismisses the dialog at once,
 * so the listener may be called after the dialog is gone.
 */
package com.ixrovio.dating.contacts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixrovio.library.R;
import com.ixrovio.library.constant.AppConstant;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

public class FreeTipsDialog extends DialogFragment {

    public static final String TAG = "FreeTipsDialog";
    private static final String ARG_KEY_TIPS_RES = "tips_res";
    private static final String ARG_KEY_TYPE = "type";

    private OnButtonClickListener listener;

    @BindRes
    private int dialogFreeTips;

    @BindView
    private TextView tvTips;

    /**
     * Used when no arguments are present, because onAttach returns early in that case.
     */
    private int tipsRes = R.string.label_rate_us_rate;
    private String type;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Values go through arguments rather than fields so they are still there after the fragment is
     * recreated.
     */
    public static FreeTipsDialog newInstance(int tipsRes, String type) {
        FreeTipsDialog dialog = new FreeTipsDialog();
        Bundle b = new Bundle();
        b.putInt(ARG_KEY_TIPS_RES, tipsRes);
        b.putString(ARG_KEY_TYPE, type);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the theme to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle b = getArguments();
        if (b == null)
            return;
        tipsRes = b.getInt(ARG_KEY_TIPS_RES, R.string.label_rate_us_rate);
        // Bundle.getString returns the default for a missing key or a null value, so
        // newInstance(x, null) yields "like_me".
        type = b.getString(ARG_KEY_TYPE, "like_me");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // RInject has to resolve dialogFreeTips before the inflate. XInject needs the inflated
        // root to bind tvTips and the click handlers.
        RInject.getInstance().inject(this);
        View root = inflater.inflate(dialogFreeTips, container);
        XInject.getInstance().inject(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // An id at or below RES_START_ADDR leaves the layout's own text in place.
        if (tipsRes > AppConstant.RES_START_ADDR)
            tvTips.setText(tipsRes);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is drawn behind the status bar, which is made black, and is then
            // stretched to the full screen size, anchored at the top.
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            StatusBarCompat.setStatusBarColor(dialog.getWindow(), ViewUtils.getColor(R.color.color_black), false);
            int width = ViewUtils.getScreenWidth();
            final int height = ViewUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.TOP);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @OnClick(ids = {"mRootViewLayout", "btnStart", "btnNo"})
    public void onClick(View v) {
        if (ViewUtils.isFastClick())
            return;

        if (v.getId() == R.id.btnStart) {
            // The request is asynchronous. Only a successful response reaches the listener; an
            // error shows a toast only when it has a message.
            RestClient.addVisible(type).enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes response) {
                    if (listener != null) {
                        listener.onButtonClick();
                    }
                }

                @Override
                public void onError(BaseRes errorRes) {
                    if (errorRes == null || TextUtils.isEmpty(errorRes.getMessage()))
                        return;
                    ToastUtils.textToast(errorRes.getMessage());
                }
            });
        }

        // Runs for every click target, including btnStart, without waiting for the request. The
        // state-loss variant avoids an exception if state was already saved.
        dismissAllowingStateLoss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 回调
    ///////////////////////////////////////////////////////////////////////////
    public interface OnButtonClickListener {
        /**
         * Called only after addVisible succeeds.
         */
        void onButtonClick();
    }
}
