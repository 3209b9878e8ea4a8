/*
 * Sets up the browse filter screen from the cached profile and mFilterBean, filling the gender,
 * age range, region, distance and role controls before building a progress dialog and joining the
 * event bus. Without a cached profile, initUI stops before any control, the dialog or the bus
 * registration is set up. The chosen seeking gender lives in selectedGender, which is written at
 * setup and again by the grid adapter's click listener. Region picking opens
 * RegionPickActivityApp, and onRegionPicked is re-declared with @Subscribe so the bus delivers
 * OnRegionPickedEvent here, while the superclass keeps the handling.
 */
package app.garvatix.bdsmdating.browse;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.GridView;

import app.garvatix.bdsmdating.RegionPickActivityApp;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.sign.adapter.GenderListAdapter;
import com.ixrovio.dating.browse.FilterActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.utils.AppUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@Layout(layout = "activity_browse_filter")
public class FilterActivityApp extends FilterActivity {

    private GenderListAdapter seekingAdapter;
    @BindView
    private GridView gvGender;
    @Override
    protected void initUI(Bundle savedInstanceState) {
        // A null profile leaves every control empty and the screen unregistered from the bus.
        ProfileBean mCurrentUser = BaseApp.getInstance().getMyProfile();
        if (mCurrentUser == null)
            return;

        mLayoutInflater = LayoutInflater.from(mContext);
        initFilterGender(mCurrentUser);
        initAgeRange(mCurrentUser);
        initRegion(mCurrentUser);
        initDistance(mCurrentUser);
        // Unlike gender, which comes from the profile, the preselected roles come from the filter
        // bean.
        selectedRole = mFilterBean.getRoles();
        initFlowLayout(flRole, selectorManager.getRole(), selectedRole);

        loadingDialog = new CustomProgressDialog(mContext);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the loading dialog passes the stored distance index back to
                // cleanDistance.
                cleanDistance(mFilterBean.getDistanceIndex());
            }
        });

        // The isRegistered check keeps a repeated initUI call from registering this screen twice.
        if (!BusProvider.getInstance().isRegistered(this))
            BusProvider.getInstance().register(this);
    }
    @Override
    protected void initFilterGender(ProfileBean mCurrentUser) {
        // With no saved filter gender, the default is the match gender derived from the user's own
        // gender.
        selectedGender = TextUtils.isEmpty(mCurrentUser.getFilterGender()) ? AppUtils.getMatchGender(mCurrentUser.getGender())
                : mCurrentUser.getFilterGender();

        // The lookup returns a comma-separated string, so "a,b" is split into ["a","b"], and that
        // set marks the preselected grid items.
        String value = selectorManager.getMatchGender().getKeysByTotal(selectedGender, 1);
        List<String> seeking = Arrays.asList(value.split(","));

        seekingAdapter = new GenderListAdapter(mContext, new HashSet<>(seeking), true);
        seekingAdapter.setListener(new GenderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String gender) {
                // A click replaces the whole selection with the single clicked value.
                selectedGender = gender;
            }
        });
        gvGender.setAdapter(seekingAdapter);
    }
    @Override
    @Subscribe
        public void onRegionPicked(OnRegionPickedEvent mEvent) {
             super.onRegionPicked(mEvent);
            }
    @Override
    protected void doPickRegion() {
        Intent intent = new Intent(mContext, RegionPickActivityApp.class);
        // The current location and a filter flag go along, so the picker knows it is choosing a
        // filter region.
        intent.putExtra("extra_location_bean", mLocationBean);
        intent.putExtra("extra_is_filter_region", true);
        startActivity(intent);
    }

}
