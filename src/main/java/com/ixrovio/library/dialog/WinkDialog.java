/*
 * Shows a bottom dialog that lets the user send a wink to the profile passed to newInstance, paid
 * for with locally cached task scores unless the user is gold. The profile travels through the
 * fragment arguments and is read back in onAttach. onCreateView injects resource ids and views,
 * and onViewCreated then fills the header and builds the tag list of wink options. A tag click
 * records the chosen index, and the done button checks scores and selection before calling
 * RestClient.doWink. On success it deducts the cost from the same cache entry that fillData
 * displays.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Map;

import retrofit2.Call;

public class WinkDialog extends DialogFragment {
    public final static String TAG = "WinkDialog";

    /**
     * Scores one wink costs; it is both sent with the request and subtracted from the cached
     * balance after success.
     */
    private static final int WINK_COST_SCORES = 3;

    /**
     * These layout ids start at 0 and are only usable after RInject has run in onCreateView.
     */
    @BindRes
    private int dialogWink;
    @BindRes
    private int itemPickerFlowLayout;

    @BindView
    protected SimpleDraweeView ivAvatar;
    @BindView
    private TextView tvTitle;
    @BindView
    private TextView tvTips;
    @BindView
    private TagFlowLayout mFlowLayout;
    @BindView
    private LinearLayout lnlContent;

    protected LayoutInflater mLayoutInflater;

    /**
     * Wink options are fetched from the selector singleton when the fragment object is
     * constructed; the adapter and onClick both index into this one list.
     */
    private SelectorManager.MustacheWink mustacheWink = SelectorManager.getInstance().getWink();
    private ProfileBean mProfileBean;

    /**
     * -1 means no option is chosen, and onClick refuses to send until a tag click sets a real
     * index.
     */
    private int selected = -1;


    /**
     * 获取Dialog实例
     */
    public static WinkDialog newInstance(ProfileBean profileBean) {
        // The profile goes into the arguments Bundle rather than a field, so it is available again
        // when the fragment is recreated.
        WinkDialog dialog = new WinkDialog();
        Bundle args = new Bundle();
        args.putSerializable("extra_profile_bean", profileBean);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        // Without a profile mProfileBean stays null, and fillData then leaves the header
        // untouched.
        if (null != args && null != args.getSerializable("extra_profile_bean")) {
            mProfileBean = (ProfileBean) args.getSerializable("extra_profile_bean");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Resource injection must come before inflate, because dialogWink is still 0 until it
        // runs; view injection needs the inflated root, so it comes after.
        RInject.getInstance().inject(this);
        View rootView = inflater.inflate(dialogWink, container);
        XInject.getInstance().inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLayoutInflater = LayoutInflater.from(getActivity());
        fillData();
        initFlowLayout();
    }

    private void initFlowLayout() {
        mLayoutInflater = LayoutInflater.from(getActivity());
        // Each entry's value is shown as the tag text, and the tag's position is the entry's index
        // in getCacheDataList.
        TagAdapter tagAdapter = new TagAdapter<Map.Entry<String, String>>(mustacheWink.getCacheDataList()) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> pickerParam) {
                TextView view = (TextView) mLayoutInflater.inflate(itemPickerFlowLayout, mFlowLayout, false);
                view.setText(pickerParam.getValue());
                return view;
            }
        };
        mFlowLayout.setAdapter(tagAdapter);
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Returning true consumes the click; the index stays set until another tag is
                // clicked.
                selected = position;
                return true;
            }
        });
    }

    /**
     * Fills the title and avatar from the target profile, and the tips line from the current
     * user's own profile.
     */
    private void fillData() {
        if (null == mProfileBean) {
            return;
        }
        tvTitle.setText(ViewUtils.getString(R.string.label_wink_title, mProfileBean.getName()));
        PhotoLoaderUtils.setPlaceholder(ivAvatar, mProfileBean.getGender());
        int size = ViewUtils.getDimensionPixelSize(R.dimen.profile_avatar_size);
        PhotoLoaderUtils.setAvatar(ivAvatar, mProfileBean.getMainPhoto(), size, size, null, null);
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (null != profileBean) {
            if (AppUtils.isGold(profileBean.getGold())) {
                tvTips.setText(R.string.label_wink_tips_gold);
            } else {
                // The scores cache is kept per user, keyed by the user id in the cache name.
                String tips = ACache.get(BaseApp.getInstance(), "acache_task_scores_" + profileBean.getId())
                        .getAsString("acache_task_scores");
                if (!TextUtils.isEmpty(tips)) {
                    tvTips.setText(ViewUtils.getString(R.string.label_wink_tips, tips));
                } else {
                    // A missing cached value is shown as 0, which matches how onClick treats it.
                    tvTips.setText(ViewUtils.getString(R.string.label_wink_tips, "0"));
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Passing 0 for both specs measures with UNSPECIFIED mode, giving the content's
            // natural height; the window is then sized to full screen width and that height.
            lnlContent.measure(0, 0);
            int height = lnlContent.getMeasuredHeight();
            int width = ViewUtils.getScreenWidth();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(ids = {"btnCancel", "btnDone"})
    public void onClick(View view) {
        // Repeated taps within the fast-click window are ignored, so one tap cannot send two
        // winks.
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.btnCancel) {
            dismiss();
            return;
        }
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        // As in fillData, nothing is done without an own profile.
        if (null == profileBean) {
            return;
        }
        // Gold users skip the score check entirely and are never charged locally.
        if (!AppUtils.isGold(profileBean.getGold())) {
            String scores = ACache.get(BaseApp.getInstance(), "acache_task_scores_" + profileBean.getId())
                    .getAsString("acache_task_scores");
            // Empty or non-numeric cache values count as 0; for example "2" gives 2, which is
            // below 3, so the user is sent to PaymentActivity and the dialog closes.
            int hasScores = Integer.parseInt(TextUtils.isEmpty(scores) || !StringUtils.isNumeric(scores) ? "0" : scores);
            if (hasScores < WINK_COST_SCORES) {
                RouteX.getInstance()
                        .make(getActivity())
                        .build("PaymentActivity")
                        .navigation();
                dismiss();
                return;
            }
        }
        // The score check runs before the selection check, so a user without enough scores is sent
        // to payment even if nothing is chosen.
        if (-1 == selected) {
            ToastUtils.textToast(R.string.tips_wink_empty);
            return;
        }
        Map.Entry<String, String> item = mustacheWink.getCacheDataList().get(selected);
        // The wink targets the dialog's profile id, sends the chosen entry's key, and passes the
        // cost so the server charges the same amount.
        RestClient.doWink(mProfileBean.getId() + "", item.getKey(), 1, WINK_COST_SCORES)
                .enqueue(new OKHttpCallBack<BaseRes>() {
                    @Override
                    public void onSuccess(Call<BaseRes> call, BaseRes output) {
                        // The answer may come after the app went to the background (state saved).
                        dismissAllowingStateLoss();
                        ToastUtils.textToast(R.string.tips_wink_successful, ToastUtils.TOAST_LEVEL_SUCCESS);
                        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
                        // Only non-gold users with a numeric cached balance are charged; for
                        // example "5" becomes "2", and a missing value is left unchanged.
                        if (null != profileBean && !AppUtils.isGold(profileBean.getGold())) {
                            ACache aCache = ACache.get(BaseApp.getInstance(), "acache_task_scores_" + profileBean.getId());
                            String scores = aCache.getAsString("acache_task_scores");
                            if (!TextUtils.isEmpty(scores) && StringUtils.isNumeric(scores)) {
                                aCache.put("acache_task_scores", (Integer.parseInt(scores) - WINK_COST_SCORES) + "");
                            }
                        }
                    }

                    @Override
                    public void onError(BaseRes output) {
                        // Errors with no message show nothing, and the dialog stays open so the
                        // user can retry.
                        if (null != output && !TextUtils.isEmpty(output.getMessage())) {
                            ToastUtils.textToast(output.getMessage());
                        }
                    }
                });
    }
}
