/*
 * Adapts the shared swipe photo card for this app. The like-you marker is turned off, and the
 * placeholder picture follows the profile's sex. The card text shows the photo count, name with
 * age, region and the first role. The role label comes from the selector manager's role table,
 * looked up with the profile's numeric role as a string.
 */
package app.garvatix.bdsmdating.swipe.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.garvatix.bdsmdating.R;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.swipe.widget.PhotoCardItem;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

public class PhotoCardItemApp extends PhotoCardItem {

    private SelectorManager selectorManager = SelectorManager.getInstance();


    @Override
    protected boolean isShowLikeYou() {
        return false;
    }

    /**
     * Picks the woman or couple placeholder through the gender selector; any other sex value falls
     * back to the man placeholder.
     */
    @Override
    protected void setPlaceholder(SimpleDraweeView simpleDraweeView, String sex) {
        int placeholder;
        SelectorManager.MustacheGender mustacheGender = SelectorManager.getInstance().getGender();
        if (mustacheGender.isFemale(sex)) {
            placeholder = R.drawable.ic_spark_default_woman;
        } else if (mustacheGender.isCouple(sex)) {
            placeholder = R.drawable.ic_spark_default_couple;
        } else {
            placeholder = R.drawable.ic_spark_default_man;
        }

        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
        // The placeholder is set on the hierarchy and also as the current image, then the
        // hierarchy is applied to the view again.
        hierarchy.setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_CROP);
        simpleDraweeView.setImageResource(placeholder);
        simpleDraweeView.setHierarchy(hierarchy);
    }

    @Override
    protected void fillCardInfo(View rootView) {
        TextView tvCnt = ViewUtils.findViewById(rootView, R.id.tvCnt);
        // The photo count is hidden when it is zero or less.
        tvCnt.setVisibility(profileBean.getPhotosCnt() > 0 ? View.VISIBLE : View.GONE);
        tvCnt.setText(profileBean.getPhotosCnt() + "");

        TextView tvTitle = ViewUtils.findViewById(rootView, R.id.tvTitle);
        tvTitle.setText(profileBean.getName() + ", " + AppUtils.makeAge(profileBean, true));

        TextView tvRegion = ViewUtils.findViewById(rootView, R.id.tvSubtitle);
        TextView tvRole = ViewUtils.findViewById(rootView, R.id.tvRole);
        // Role text is shown only for a positive role value.
        tvRole.setVisibility(profileBean.getRole() > 0 ? View.VISIBLE : View.GONE);
        if (profileBean.getRole() > 0) {
            String roleStr = selectorManager.getRole().getData(profileBean.getRole() + "", 1);
            if (!TextUtils.isEmpty(roleStr)) {
                String[] roleArr = roleStr.split(",");
                String role = roleArr[0];
                // Several roles shrink to the first one plus how many more, e.g. "A,B,C" shows as
                // "A ...2".
                tvRole.setText(role + (roleArr.length > 1 ? " ..." + (roleArr.length - 1) : ""));
            }
        }
        tvRegion.setText(AppUtils.makeSimpleRegion(profileBean));
    }
}
