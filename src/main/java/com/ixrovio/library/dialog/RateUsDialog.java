/*
 * Shows a rate-us prompt that fills the screen on a transparent background. Its title and tip text
 * come from resource ids passed as arguments, and an optional "or" label and start button can be
 * shown. The layout id is resolved into dialogRateUs by RInject before inflation, and XInject then
 * binds views and click handlers. The listener is told when the dialog is shown, on yes, on a tap
 * on the root, and on every dismissal. Yes also opens the Play Store through RateUsUtils.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.RateUsUtils;
import com.ixrovio.library.utils.ViewUtils;

public class RateUsDialog extends DialogFragment {
    public static final String TAG = "RateUsDialog";

    private static final String ARG_KEY_TITLE_RES = "title_res";
    private static final String ARG_KEY_TIPS_RES = "tips_res";
    private static final String ARG_KEY_SHOW_FREE = "show_free";

    @BindView
    private TextView tvTitle;
    @BindView
    private TextView tvTips;
    @BindView
    private TextView btnYes;
    @BindView
    private View tvOr;
    @BindView
    private View btnStart;

    /**
     * Filled by RInject in onCreateView. It must be set before inflate, which uses it as the
     * layout id.
     */
    @BindRes
    private int dialogRateUs;

    private OnClickListener mListener;
    /**
     * These defaults stay in effect when the no-argument newInstance is used, because onAttach
     * returns early without arguments.
     */
    private int tipsRes = R.string.label_rate_us_rate;
    private int titleRes = R.string.label_rate_us;
    private boolean showFree;

    public void setListener(OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * showFree controls both the "or" label and the start button.
     */
    public static RateUsDialog newInstance(int titleRes, int tipsRes, boolean showFree){
        RateUsDialog dialog = new RateUsDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_TITLE_RES, titleRes);
        args.putInt(ARG_KEY_TIPS_RES, tipsRes);
        args.putBoolean(ARG_KEY_SHOW_FREE, showFree);
        dialog.setArguments(args);
        return dialog;
    }
    public static RateUsDialog newInstance(int titleRes, int tipsRes){
        return newInstance(titleRes, tipsRes, false);
    }
    public static RateUsDialog newInstance(){
        return new RateUsDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if(null == args) return;
        titleRes = args.getInt(ARG_KEY_TITLE_RES, R.string.label_rate_us);
        tipsRes = args.getInt(ARG_KEY_TIPS_RES, R.string.label_rate_us_rate);
        showFree = args.getBoolean(ARG_KEY_SHOW_FREE, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is set up before inflating: no title, transparent background, and cancelable
        // by back press or a touch outside.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        RInject.getInstance().inject(this);
        View rootView = inflater.inflate(dialogRateUs, container);
        XInject.getInstance().inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // only apply values that look like real resource ids
        if(titleRes > AppConstant.RES_START_ADDR)tvTitle.setText(titleRes);
        if(tipsRes > AppConstant.RES_START_ADDR)tvTips.setText(tipsRes);
        // Both views are GONE unless showFree was passed as true, so the default layout shows no
        // alternative action.
        tvOr.setVisibility(showFree ? View.VISIBLE : View.GONE);
        btnStart.setVisibility(showFree ?  View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // These flags let content draw under the status bar, which is then coloured black with
            // dark-mode icons off.
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            StatusBarCompat.setStatusBarColor(dialog.getWindow(), ViewUtils.getColor(R.color.color_black), false);

            // The window is sized to the full screen and pinned to the top, so the root layout
            // covers everything and a tap on it acts as cancel.
            int width = ViewUtils.getScreenWidth();
            int height = ViewUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.TOP);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // onShow fires from show itself, right after the fragment transaction is requested, not
        // when the view appears.
        super.show(manager, tag);
        if(null != mListener){
            mListener.onShow();
        }
    }

    @OnClick(ids = {"mRootViewLayout", "btnYes", "btnNo"})
    public void onClick(View v){
        // A fast repeat click is ignored completely, including the dismiss below.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int i = v.getId();
        // btnNo has no branch of its own, so it only dismisses. Every accepted click ends in
        // dismissAllowingStateLoss, which also reaches onDismiss.
        if (i == R.id.mRootViewLayout) {
            if (null != mListener) {
                mListener.onCancelClick();
            }
        } else if (i == R.id.btnYes) {
            if (null != mListener) {
                mListener.onYesClick();
            }
            RateUsUtils.openPlayStore(getActivity());
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal path, including back press and outside touch, so onDismiss is
        // the one callback that always follows onShow.
        super.onDismiss(dialog);
        if(null != mListener){
            mListener.onDismiss();
        }
    }


    public interface OnClickListener{
        void onCancelClick();
        void onYesClick();
        void onShow();
        void onDismiss();
    }

}
