/*
 * Turns the raw keys stored on a ProfileBean into display text through the SelectorManager
 * singleton and writes each result into a row of the inflated detail layout. Single-key fields go
 * through data, and the tags, occupation and hobby fields go through multiData with
 * MUTI_KEY_TYPE_SUM. Each result passes through setRow, while the looking-for age range is written
 * directly from the filter ages. Calling fillData again reuses the layout inflated the first time.
 */
package com.ixrovio.dating.basic.profiles.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.manager.SelectorManager;

/**
 * Rows of another user's profile details. The rows are inflated on the first fillData, so a
 * subclass that fills its own rows inflates nothing here. A row whose field is empty is hidden.
 */
public class UserBasicLayout extends FrameLayout {

    /**
     * Null until the first fillData. setRow and the age text find their views through it.
     */
    private View mContentView;
    /**
     * Protected, so subclasses share the same manager instance.
     */
    protected SelectorManager mSelectorManager = SelectorManager.getInstance();

    public UserBasicLayout(Context context) {
        this(context, null);
    }

    public UserBasicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserBasicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // A negative style attribute is passed to FrameLayout as 0.
        super(context, attrs, defStyleAttr < 0 ? 0 : defStyleAttr);
    }

    public void fillData(ProfileBean profile) {
        if (mContentView == null) {
            // Inflated with attachToRoot false and then added, so the layout root becomes a child
            // of this view.
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_user_basic_info, this, false);
            addView(mContentView);
        }
        // Role is numeric, so it is turned into a string key. Values of 0 or below count as unset,
        // and their empty text hides the row.
        String role = profile.getRole() > 0 ? mSelectorManager.getRole().getData("" + profile.getRole(), 1) : "";
        setRow(R.id.lnlRole, R.id.tvRole, role);
        setRow(R.id.lnlSexuality, R.id.tvSexuality, data(mSelectorManager.getSexuality(), profile.getSexuality()));
        setRow(R.id.lnlTags, R.id.tvTag, multiData(mSelectorManager.getTags(), profile.getTags()));
        setRow(R.id.lnlBodyType, R.id.tvBodyType, data(mSelectorManager.getBodyType(), profile.getBodyType()));
        setRow(R.id.lnlEthnicity, R.id.tvEthnicity, data(mSelectorManager.getEthnicity(), profile.getEthnicity()));
        setRow(R.id.lnlReligion, R.id.tvReligion, data(mSelectorManager.getReligion(), profile.getReligion()));
        setRow(R.id.lytEducation, R.id.tvEducation, data(mSelectorManager.getEducation(), profile.getEducation()));
        setRow(R.id.lytOccupation, R.id.tvOccupation, multiData(mSelectorManager.getOccupation(), profile.getOccupation()));
        setRow(R.id.lnlRelationshipStatus, R.id.tvRelationshipStatus,
                data(mSelectorManager.getRelationshipStatus(), profile.getRelationship()));
        setRow(R.id.lnlSmoking, R.id.tvSmoking, data(mSelectorManager.getSmoking(), profile.getSmoking()));
        setRow(R.id.lnlDrinking, R.id.tvDrinking, data(mSelectorManager.getDrinking(), profile.getDrinking()));
        setRow(R.id.lnlHobby, R.id.tvHobby, multiData(mSelectorManager.getHobby(), profile.getHobby()));

        // The looking-for text is set without hiding any row. Either bound may be empty: min "25"
        // with an empty max shows "25-", and both empty show nothing.
        String minAge = TextUtils.isEmpty(profile.getFilterMinAge()) ? "" : profile.getFilterMinAge();
        String maxAge = TextUtils.isEmpty(profile.getFilterMaxAge()) ? "" : profile.getFilterMaxAge();
        String lookingFor = TextUtils.isEmpty(minAge) && TextUtils.isEmpty(maxAge) ? "" : minAge + "-" + maxAge;
        ((TextView) mContentView.findViewById(R.id.tvLookingFor)).setText(lookingFor);
    }

    private static String data(SelectorBase selector, String key) {
        // A null or empty key skips the lookup and returns "", which setRow treats as hide.
        return TextUtils.isEmpty(key) ? "" : selector.getData(key);
    }

    private static String multiData(SelectorBase selector, String key) {
        return TextUtils.isEmpty(key) ? "" : selector.getData(key, SelectorManager.MUTI_KEY_TYPE_SUM);
    }

    private void setRow(int rowId, int textId, String text) {
        View row = mContentView.findViewById(rowId);
        if (TextUtils.isEmpty(text)) {
            row.setVisibility(GONE);
            return;
        }
        // Rows are made visible again here, so a row hidden by an earlier fillData reappears once
        // its field has text.
        row.setVisibility(VISIBLE);
        ((TextView) mContentView.findViewById(textId)).setText(text);
    }
}
