/*
 * Lets the user edit a profile's match filter, which covers the wanted gender, the age range and
 * the seeking value, and then submits it. onViewCreated takes the ProfileBean from the arguments
 * and fills the gender text, the age range bar and the seeking text from it, or from resource and
 * selector defaults. The range bar listener and the two pickers write every change straight into
 * the bean. onSaveClick sends the filter values from that bean, tells the listener and dismisses
 * the dialog.
 */
package app.garvatix.bdsmdating.basic.profile.dialog;

import android.app.Dialog;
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

import androidx.fragment.app.DialogFragment;

import app.garvatix.bdsmdating.R;

import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.AgeRangeSeekBar;
import com.ixrovio.library.widget.CSDialogToolbar;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LookingForDialogApp extends DialogFragment implements CSDialogToolbar.OnButtonClick {
    public static final String TAG = "LookingForDialog";

    @BindView
    private LinearLayout lnlContent;
    @BindView
    private TextView tvGender;
    @BindView
    private TextView tvSeeking;
    @BindView
    private CSDialogToolbar mDialogToolbar;
    /**
     * This field is only assigned in onViewCreated, so it is null until a bean argument has been
     * found.
     */
    private SelectorManager mSelector;
    private ProfileBean mProfileBean;
    @BindView
    private AgeRangeSeekBar mRangeSeekBar;
    /**
     * This keeps the gender key exactly as read, before the adjustment made for display.
     */
    private String selectedGender;
    @BindView
    private TextView tvPrompt;
    private OnFieldSavedListener mListener;

    public interface OnFieldSavedListener {
        public void onFieldSaved(ProfileBean pb);
    }

    public void setListener(OnFieldSavedListener l) {
        this.mListener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    public static LookingForDialogApp newInstance(ProfileBean pb) {
        LookingForDialogApp dialog = new LookingForDialogApp();
        Bundle args = new Bundle();
        args.putSerializable("extra_profile_bean", pb);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_looking_for, container);
        XInject.getInstance().inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Returning here skips all binding, so the controls keep their inflated state and
        // mProfileBean stays null.
        if (args == null || args.getSerializable("extra_profile_bean") == null) {
            return;
        }
        mProfileBean = (ProfileBean) args.getSerializable("extra_profile_bean");
        mSelector = SelectorManager.getInstance();
        mDialogToolbar.setTitle(R.string.label_seeking);
        mDialogToolbar.setOnButtonClick(this);

        // Both init methods read mSelector, so they must run after it is assigned above.
        initSeekingGender();
        initAgeRange();

        if (!TextUtils.isEmpty(mProfileBean.getSeeking())) {
            mSelector.getSeekingFor().selected = mProfileBean.getSeeking();
            // The seeking text is shown only when the bean has a seeking value; otherwise the view
            // keeps its layout text.
            tvSeeking.setText(mSelector.getSeekingFor().getData(1));
        }
    }


    private void initSeekingGender() {
        // With no stored filter the selector's totalKey is used; the key must parse as an int.
        String genderKey = TextUtils.isEmpty(mProfileBean.getFilterGender())
                ? mSelector.getMatchGender().totalKey : mProfileBean.getFilterGender();
        selectedGender = genderKey;
        int gender = Integer.parseInt(genderKey);
        // Drop the TS flag before selecting
        if (mSelector.getMatchGender().isContainsTs(gender)) {
            // For a key of 34 that isContainsTs reports, the selector gets 2; the bean's filter
            // gender is not changed.
            gender -= 32;
        }
        mSelector.getMatchGender().selected = gender + "";
        tvGender.setText(mSelector.getMatchGender().getData(1));
    }

    private void initAgeRange() {
        // Missing ages fall back to integer resources; the strings are parsed as floats, so a
        // non-numeric value throws.
        String defaultMinAge = TextUtils.isEmpty(mProfileBean.getFilterMinAge())
                ? (ViewUtils.getInteger(R.integer.app_default_min_age) + "")
                : mProfileBean.getFilterMinAge();
        String maxAge = TextUtils.isEmpty(mProfileBean.getFilterMaxAge())
                ? (ViewUtils.getInteger(R.integer.app_default_max_age) + "")
                : mProfileBean.getFilterMaxAge();
        mRangeSeekBar.setMinStartValue(Float.parseFloat(defaultMinAge))
                .setMaxStartValue(Float.parseFloat(maxAge)).setGap(1.0F).apply();
        mRangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // The bean is updated on every change, not only on Save, and the prompt shows the
                // same min and max pair.
                mProfileBean.setFilterMinAge(minValue + "");
                mProfileBean.setFilterMaxAge(maxValue + "");
                tvPrompt.setText(minValue + " - " + maxValue);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // This measures the content at its natural size, then sizes the window to full screen
            // width at the bottom.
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

    @OnClick(ids = {"tvGender", "tvSeeking"})
    public void onClick(View view) {
        // Taps that come too fast after the previous one are ignored.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int viewId = view.getId();
        switch (viewId) {
            case R.id.tvGender:
                // Each picker is given the bean field it writes: "filter_gender" for gender and
                // "seeking" for tvSeeking.
                modifyField(mSelector.getMatchGender(), R.string.label_gender, tvGender, "filter_gender");
                break;
            case R.id.tvSeeking:
                modifyField(mSelector.getSeekingFor(), R.string.label_here_for, tvSeeking, "seeking");
                break;
        }
    }

    private void modifyField(final SelectorBase selector, int labelResource, final TextView tv, final String field) {
        selector.showDataPickDialog(getFragmentManager(), labelResource, true,
                new OnDataPickedListener() {
                    @Override
                    public void clear() {
                    }

                    @Override
                    public void onDataPicked(
                            Set<Map.Entry<String, String>> dataSet,
                            String keySelected, String valueSelected,
                            int indexSelected) {
                        // The picked key (the sum of keys for several choices) is stored in both
                        // the selector and the bean.
                        selector.selected = keySelected;
                        tv.setText(valueSelected);

                        mProfileBean.update(field, keySelected);
                    }

                    @Override
                    public void back() {
                    }
                });
    }

    @Override
    public void onCancelClick() {
        // Nothing is sent, but age and picker changes already made in mProfileBean remain on that
        // object.
        dismiss();
    }

    @Override
    public void onSaveClick() {
        Map<String, Object> params = new HashMap<>();
        // The gender and both ages are put even when empty or null, while seeking is only added
        // when it has a value.
        params.put("filter_gender", mProfileBean.getFilterGender());
        params.put("filter_min_age", mProfileBean.getFilterMinAge());
        params.put("filter_max_age", mProfileBean.getFilterMaxAge());
        if (!TextUtils.isEmpty(mProfileBean.getSeeking())) {
            params.put("seeking", mProfileBean.getSeeking());
        }

        // The request is started first, then the listener gets the edited bean, then the dialog
        // closes.
        BasicUtils.httpUpdateProfiles(params, mProfileBean);
        if (mListener != null) {
            mListener.onFieldSaved(mProfileBean);
        }
        dismissAllowingStateLoss();
    }
}
