/*
 * Lets the user edit the body type, height and weight of a ProfileBean passed in through the
 * fragment arguments, and sends the edited values when Save is pressed. onViewCreated reads the
 * bean, then initHeight and initWeight set each seek bar from the stored value or a default. The
 * seek bar listeners and the body type picker write every change straight into mProfileBean.
 * onSaveClick then builds its request from that same bean, tells the listener and closes the
 * dialog, so the bean is the only state that carries edits from the controls to the save.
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
import com.ixrovio.library.indicatorseekbar.IndicatorSeekBar;
import com.ixrovio.library.indicatorseekbar.OnSeekChangeListener;
import com.ixrovio.library.indicatorseekbar.SeekParams;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.CSDialogToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FigureDialog extends DialogFragment implements CSDialogToolbar.OnButtonClick {
    public static final String TAG = "FigureDialog";

    @BindView
    private LinearLayout lnlContent;
    @BindView
    protected TextView tvBodyType;
    @BindView
    private CSDialogToolbar mDialogToolbar;
    /**
     * Selectors obtained from this manager carry a mutable selected key, which this dialog writes
     * before it shows text or opens a picker.
     */
    private SelectorManager mSelector = SelectorManager.getInstance();
    private SelectorManager.MustacheHeight mustacheHeight;
    private ProfileBean mProfileBean;
    private TextView tvWeightProgress;
    private TextView tvHeightProgress;
    @BindView
    private IndicatorSeekBar mIndicatorSeekBar;
    @BindView
    private IndicatorSeekBar isbHeight;
    private String unit;
    @BindView
    private TextView tvMinTips;
    @BindView
    private TextView tvMaxTips;
    @BindView
    private TextView tvMinHeight;
    @BindView
    private TextView tvMaxHeight;
    /**
     * Entries are read at position key minus one, so a height key or seek bar progress of 1 maps
     * to the first entry.
     */
    private List<Map.Entry<String, String>> heightDataList;

    private OnFigureSavedListener mListener;

    /**
     * MIN_W and MAX_W are only used here to label the ends of the weight bar, in kilograms;
     * DEFAULT_W is used when the bean has no weight.
     */
    public static final int MIN_W = 30;
    public static final int MAX_W = 260;
    public static final int DEFAULT_W = 60;

    public interface OnFigureSavedListener {
        public void onFigureSaved(ProfileBean pb);
    }

    public void setListener(OnFigureSavedListener l) {
        this.mListener = l;
    }

    /**
     * onViewCreated reads the bean back from the arguments under the same key; without it no view
     * gets initialised.
     */
    public static FigureDialog newInstance(ProfileBean pb) {
        FigureDialog dialog = new FigureDialog();
        Bundle args = new Bundle();
        args.putSerializable("extra_profile_bean", pb);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content is set, so it comes before
        // inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_figure, container);
        // Fields marked @BindView are never assigned anywhere else in this class, so they are only
        // usable after this injection.
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Returning here leaves mProfileBean null and the seek bars without listeners.
        if (args == null || args.getSerializable("extra_profile_bean") == null) {
            return;
        }
        mProfileBean = (ProfileBean) args.getSerializable("extra_profile_bean");
        mSelector = SelectorManager.getInstance();
        mDialogToolbar.setTitle(R.string.label_figure);
        mDialogToolbar.setOnButtonClick(this);

        // The selected key is set on the shared selector before its display text is looked up for
        // the same key.
        if (!TextUtils.isEmpty(mProfileBean.getBodyType()) && tvBodyType != null) {
            mSelector.getBodyType().selected = mProfileBean.getBodyType();
            tvBodyType.setText(mSelector.getBodyType().getData(mProfileBean.getBodyType()));
        }
        // initHeight sets the toolbar title again, so label_height replaces the label_figure title
        // set above.
        initHeight();
        initWeight();
    }

    private void initHeight() {
        String heightStr = mProfileBean.getHeight();
        String height = "";
        // The stored height is in centimetres; it is turned into an inch text and then mapped back
        // to a selector key, and an empty key falls through to the default below.
        if (!TextUtils.isEmpty(heightStr)) {
            height = AppUtils.cm2in(AppUtils.moveZero(heightStr));
            height = mSelector.getHeight().getKeyByValue(height);
        }
        if (TextUtils.isEmpty(height)) {
            // The default is a height key, not centimetres, because it is used as both a list
            // index and the seek bar progress.
            height = ViewUtils.getInteger(R.integer.app_default_height) + "";
        }
        tvHeightProgress = ViewUtils.findViewById(isbHeight.getIndicatorContentView(), R.id.tvHeight);
        mDialogToolbar.setTitle(R.string.label_height);
        mustacheHeight = SelectorManager.getInstance().getHeight();
        heightDataList = mustacheHeight.getCacheDataList();
        int defaultMinHeight = ViewUtils.getInteger(R.integer.app_default_min_height);
        int defaultMaxHeight = ViewUtils.getInteger(R.integer.app_default_max_height);

        // The end labels show the list entries at the resource default min and max keys, each
        // minus one to get a zero-based position.
        tvMinHeight.setText(heightDataList.get(defaultMinHeight - 1).getValue());
        tvMaxHeight.setText(heightDataList.get(defaultMaxHeight - 1).getValue());
        // The height key must be numeric and between 1 and the list size, or parseInt or get
        // throws.
        int index = Integer.parseInt(height) - 1;
        tvHeightProgress.setText(heightDataList.get(index).getValue());
        // The progress equals the key, which is why both height callbacks subtract one.
        isbHeight.setProgress(Integer.parseInt(height));
        isbHeight.setOnSeekChangeListener(onHeightChangeListener);
    }


    private void initWeight() {
        String weight = mProfileBean.getWeight();
        // A weight of "0.00" is treated like no weight and gets the default.
        if (TextUtils.isEmpty(weight) || "0.00".equals(weight)) {
            weight = "";
        } else {
            if (weight.contains(".")) {
                // %.0f rounds half up, so "72.50" becomes "73" and parseInt below gets a whole
                // number.
                weight = String.format("%.0f", Double.parseDouble(weight));
            }
        }
        if (TextUtils.isEmpty(weight)) {
            weight = DEFAULT_W + "";
        }
        tvWeightProgress = ViewUtils.findViewById(mIndicatorSeekBar.getIndicatorContentView(), R.id.tvWeight);
        unit = ViewUtils.getString(R.string.unit_kg);
        tvMinTips.setText(MIN_W + unit);
        tvMaxTips.setText(MAX_W + unit);
        tvWeightProgress.setText(weight + unit);
        // A stored weight with no dot that is not a plain integer makes parseInt throw.
        mIndicatorSeekBar.setProgress(Integer.parseInt(weight));
        mIndicatorSeekBar.setOnSeekChangeListener(onWeightChangeListener);
    }

    private OnSeekChangeListener onHeightChangeListener = new OnSeekChangeListener() {

        @Override
        public void onSeeking(SeekParams seekParams) {
            // This only updates the bubble text; the bean changes when the touch stops.
            int index = seekParams.progress - 1;
            tvHeightProgress.setText(heightDataList.get(index).getValue());
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            // Index counts inches from 4 feet; convert feet and inches to cm
            int index = seekBar.getProgress() - 1;
            // Integer division and the int cast both truncate: progress 18 gives index 17, so 5
            // feet is 152.4 and 5 inches is 12.7, which makes 165.1 and is stored as "165".
            double feet = (index / 12 + 4) * 30.48;
            double inch = (index % 12) * 2.54;
            mProfileBean.setHeight("" + (int) (feet + inch));
        }
    };

    private OnSeekChangeListener onWeightChangeListener = new OnSeekChangeListener() {

        @Override
        public void onSeeking(SeekParams seekParams) {
            // This shows a live label only; the weight is written to the bean in
            // onStopTrackingTouch.
            tvWeightProgress.setText(seekParams.progress + unit);
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            // The weight is stored as a whole number of kilograms, such as "73".
            mProfileBean.setWeight(seekBar.getProgress() + "");
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // measure(0, 0) passes UNSPECIFIED for both sides, so the window gets the content's
            // natural height at full screen width, anchored to the bottom.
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

    @OnClick(ids = {"lnlBodyType", "tvBodyType"})
    public void onClick(View view) {
        // Taps that come too fast after the previous one are dropped, so the picker does not open
        // twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int viewId = view.getId();
        switch (viewId) {
            // Tapping the row and tapping its text open the same picker.
            case R.id.lnlBodyType:
            case R.id.tvBodyType:
                modifyField(mSelector.getBodyType(), R.string.label_body_type, tvBodyType, "body_type");
                break;
        }
    }

    private void modifyField(final SelectorBase selector, int labelResource, final TextView tv, final String field) {
        selector.showDataPickDialog(getFragmentManager(), labelResource, false,
                new OnDataPickedListener() {
                    @Override
                    public void clear() {
                    }

                    @Override
                    public void onDataPicked(
                            Set<Map.Entry<String, String>> dataSet,
                            String keySelected, String valueSelected,
                            int indexSelected) {
                        // The picked key goes into the selector, its label into the view, and the
                        // named bean field, so onSaveClick sends it.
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
        // Nothing is sent, but changes already written into mProfileBean stay on that object.
        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveClick() {
        Map<String, Object> params = new HashMap<>();
        // Only non-empty fields go into the request; after the request is started, the listener
        // gets the same edited bean before the dialog closes.
        if (!TextUtils.isEmpty(mProfileBean.getBodyType())) {
            params.put("body_type", mProfileBean.getBodyType());
        }
        if (!TextUtils.isEmpty(mProfileBean.getHeight())) {
            params.put("height", mProfileBean.getHeight());
        }
        if (!TextUtils.isEmpty(mProfileBean.getWeight())) {
            params.put("weight", mProfileBean.getWeight());
        }
        BasicUtils.httpUpdateProfiles(params, mProfileBean);
        if (mListener != null) {
            mListener.onFigureSaved(mProfileBean);
        }
        dismissAllowingStateLoss();
    }
}
