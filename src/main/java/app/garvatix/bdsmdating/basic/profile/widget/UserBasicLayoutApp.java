/*
 * Custom FrameLayout that shows one profile's basic details as labeled rows. The constructor first
 * resolves the layout resource id, then inflates it, then binds the child views, and each step
 * needs the one before it. fillData fills each row, turning stored codes into display labels
 * through SelectorManager, and hides the parent row when the value is missing. No branch sets a
 * row back to VISIBLE, so a row hidden by one call stays hidden on later calls on the same
 * instance. The looking-for line is the one row that is always filled.
 */
package app.garvatix.bdsmdating.basic.profile.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.garvatix.bdsmdating.R;

import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

public class UserBasicLayoutApp extends FrameLayout {

    private Context mContext;
    /**
     * Shared selector singleton that maps stored codes to labels.
     */
    protected SelectorManager mSelectorManager = SelectorManager.getInstance();

    @BindView private TextView tvLookingFor;

    @BindView private ViewGroup lnlRole;
    @BindView private TextView tvRole;

    @BindView private ViewGroup lnlBodyType;
    @BindView private TextView tvBodyType;

    @BindView private ViewGroup lnlEthnicity;
    @BindView private TextView tvEthnicity;

    @BindView private ViewGroup lnlReligion;
    @BindView private TextView tvReligion;

    @BindView private ViewGroup lytEducation;
    @BindView private TextView tvEducation;

    @BindView private ViewGroup lytOccupation;
    @BindView private TextView tvOccupation;

    @BindView private ViewGroup lnlRelationshipStatus;
    @BindView private TextView tvRelationshipStatus;

    @BindView private ViewGroup lnlDrinking;
    @BindView private TextView tvDrinking;

    @BindView private ViewGroup lnlSmoking;
    @BindView private TextView tvSmoking;

    @BindView private ViewGroup lnlSexuality;
    @BindView private TextView tvSexuality;

    @BindView private ViewGroup lnlTags;
    @BindView private TextView tvTag;

    @BindView private ViewGroup lnlHobby;
    @BindView private TextView tvHobby;

    /**
     * Holds the layout resource id, filled by RInject before inflation.
     */
    @BindRes private int layoutUserBasicInfo;

    public UserBasicLayoutApp(Context context) {
        // Both shorter constructors pass -1 as defStyleAttr.
        this(context, null, -1);
    }

    public UserBasicLayoutApp(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UserBasicLayoutApp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Must run before inflate, because layoutUserBasicInfo is unset until injected; XInject
        // runs after inflation so the child views exist to be bound.
        RInject.getInstance().inject(this);
        LayoutInflater.from(context).inflate(layoutUserBasicInfo, this);
        XInject.getInstance().inject(this, this);
    }

    /**
     * profile must not be null. Each section writes the label when a value is present, otherwise
     * it sets the row's container to GONE.
     */
    public void fillData(ProfileBean profile) {
        if (profile.getRole() > 0) {
            // Role is numeric, and any value above zero counts as set; zero or a negative value
            // hides the row.
            tvRole.setText(mSelectorManager.getRole().getData("" + profile.getRole(), 1));
        } else {
            lnlRole.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(profile.getSexuality())) {
            tvSexuality.setText(mSelectorManager.getSexuality().getData(profile.getSexuality()));
        } else {
            lnlSexuality.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(profile.getTags())) {
            tvTag.setText(mSelectorManager.getTags().getData("" + profile.getTags(), 1));
        } else {
            lnlTags.setVisibility(View.GONE);
        }

        // Combines match gender, age range and seeking into one line. For example, gender "Women",
        // ages "25" and "40", and seeking set give "Women, 25-40, " followed by the here-for label
        // and the seeking label.
        String gender = "";
        if (!TextUtils.isEmpty(profile.getFilterGender())) {
            gender += mSelectorManager.getMatchGender().getData("" + profile.getFilterGender(), 1);
        }
        // A missing filter age falls back to the app's default integer resources, so the range
        // part is always present.
        String minAge = TextUtils.isEmpty(profile.getFilterMinAge()) ? "" + ViewUtils.getInteger(R.integer.app_default_min_age) : profile.getFilterMinAge();
        String maxAge = TextUtils.isEmpty(profile.getFilterMaxAge()) ? "" + ViewUtils.getInteger(R.integer.app_default_max_age) : profile.getFilterMaxAge();
        String content = gender + (TextUtils.isEmpty(gender) ? "" : ", ") + minAge + "-" + maxAge;
        if (!TextUtils.isEmpty(profile.getSeeking())) {
            String seeking = ViewUtils.getString(R.string.label_here_for) + " "
                    + mSelectorManager.getSeekingFor().getData(profile.getSeeking(), 1);
            // content always holds the age range by now, so the ", " separator branch is the one
            // taken.
            content += (TextUtils.isEmpty(content) ? seeking : ", " + seeking);
        }
        tvLookingFor.setText(content);

        if (!TextUtils.isEmpty(profile.getHobby())) {
            tvHobby.setText(mSelectorManager.getHobby().getData(profile.getHobby(), 1));
        } else {
            lnlHobby.setVisibility(View.GONE);
        }

        // The body row joins the body type label, height and weight with commas, and it is hidden
        // only when all three are absent.
        String bodyType = "";
        if (!TextUtils.isEmpty(profile.getBodyType())) {
            bodyType += mSelectorManager.getBodyType().getData(profile.getBodyType());
        }
        // Height values "0" and "0.00" count as unset. The value goes through moveZero and then
        // cm2in for display.
        if (!TextUtils.isEmpty(profile.getHeight()) && !profile.getHeight().equals("0.00") && !profile.getHeight().equals("0")) {
            String height = AppUtils.cm2in(AppUtils.moveZero(profile.getHeight()));
            bodyType += (TextUtils.isEmpty(bodyType) ? height : ", " + height);
        }
        if (!TextUtils.isEmpty(profile.getWeight()) && !profile.getWeight().equals("0.00") && !profile.getWeight().equals("0")) {
            // Weight uses the same unset checks, and the kg unit string is appended after
            // moveZero.
            String weight = AppUtils.moveZero(profile.getWeight()) + ViewUtils.getString(R.string.unit_kg);
            bodyType += (TextUtils.isEmpty(bodyType) ? weight : ", " + weight);
        }
        if (!TextUtils.isEmpty(bodyType)) {
            tvBodyType.setText(bodyType);
        } else {
            lnlBodyType.setVisibility(View.GONE);
        }

        // The remaining rows follow the same present-or-hide pattern, each with its own selector
        // lookup.
        if (!TextUtils.isEmpty(profile.getEthnicity())) {
            tvEthnicity.setText(mSelectorManager.getEthnicity().getData(profile.getEthnicity()));
        } else {
            lnlEthnicity.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(profile.getReligion())) {
            tvReligion.setText(mSelectorManager.getReligion().getData(profile.getReligion()));
        } else {
            lnlReligion.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(profile.getEducation())) {
            tvEducation.setText(mSelectorManager.getEducation().getData(profile.getEducation()));
        } else {
            lytEducation.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(profile.getOccupation())) {
            tvOccupation.setText(mSelectorManager.getOccupation().getData(profile.getOccupation(), 1));
        } else {
            lytOccupation.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(profile.getRelationship())) {
            tvRelationshipStatus.setText(mSelectorManager.getRelationshipStatus().getData(profile.getRelationship()));
        } else {
            lnlRelationshipStatus.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(profile.getSmoking())) {
            tvSmoking.setText(mSelectorManager.getSmoking().getData(profile.getSmoking()));
        } else {
            lnlSmoking.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(profile.getDrinking())) {
            tvDrinking.setText(mSelectorManager.getDrinking().getData(profile.getDrinking()));
        } else {
            lnlDrinking.setVisibility(View.GONE);
        }
    }

}
