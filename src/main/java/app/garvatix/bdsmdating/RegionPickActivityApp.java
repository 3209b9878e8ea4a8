/*
 * Region picker that remembers whether it was opened to choose a filter region. When it was,
 * canPickCity lets only gold members pick a city and sends everyone else to payment.
 */
package app.garvatix.bdsmdating;

import android.content.Intent;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.sortedrecycleview.TitleDecoration;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "activity_region_picker")
public class RegionPickActivityApp extends RegionPickActivity {

    /**
     * False unless the launching intent set extra_is_filter_region to true.
     */
    private boolean isFilterRegion;

    @Override
    protected void onExtraDataGot(Intent intent) {
        super.onExtraDataGot(intent);

        isFilterRegion = intent.getBooleanExtra("extra_is_filter_region", false);
    }

    /**
     * Overridden with an empty body, so no content view setup runs here.
     */
    @Override
    protected void initContentView() {

    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_location);
    }

    @Override
    protected TitleDecoration.TitleAttributes initTitleDecoration() {
        TitleDecoration.TitleAttributes attributes = new TitleDecoration.TitleAttributes(mContext);
        // Sorted list section headers get the region sort background, accent text colour and an
        // item height of 40.
        attributes.setBackgroundColor(ViewUtils.getColor(R.color.color_region_pick_sort)).setTextColor(ViewUtils.getColor(R.color.colorAccent)).setItemHeight(40);
        return attributes;
    }

    @Override
    protected boolean canPickCity() {
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        // Ordinary picks are always allowed. A filter pick by a non-gold profile opens
        // PaymentActivity and returns false instead.
        if (isFilterRegion && !AppUtils.isGold(profile.getGold())) {
            RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
            return false;
        }
        return true;
    }

}
