/*
 * Drives the location step of registration: it fills a region label from values already held in
 * the shared RegisterBean, or else starts a location lookup and shows a loading dialog while it
 * runs. LocationManager callbacks post messages to uiHandler, whose handleMessage calls back into
 * this fragment to show or dismiss the dialog or apply the found address. A place chosen in
 * RegionPickActivity comes back as an OnRegionPickedEvent on the bus and takes the same
 * onGotAddress path. The hasCity flag links that display code to canContinue, which requires a
 * city only when the chosen region has cities.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.app.UIHandler;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.location.LocationManager;
import com.ixrovio.library.location.OnAddressGotListener;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

@Layout(layout = "fragment_register_location")
public class LocationFragment extends SignFragment {

    /**
     * What codes for uiHandler, one for each LocationManager callback that changes the screen.
     */
    private static final int MSG_START_LOCATION = 1;
    private static final int MSG_ADDRESS_GOT = 2;
    private static final int MSG_GET_ADDRESS_FAILED = 3;

    /**
     * Request code for the system location settings screen; onActivityResult retries location when
     * it comes back with this code.
     */
    private static final int RES_OPENED_GPS = 4;

    /**
     * The place being shown: filled from the cache, from a location result or from a picked
     * region, and passed to the region picker as its starting value.
     */
    protected LocationBean mLocationBean;
    protected RegisterBean registerBean;
    protected GlobalCityRepository globalCityRepository;

    protected CustomProgressDialog loadingDialog;

    @BindView
    private TextView tvRegion;
    @BindView
    private TextView tvPrompt;

    private LocationManager mLocationManager;
    /**
     * Location callbacks send messages here instead of touching views, so the dialog and label
     * changes run in handleMessage.
     */
    private CustomUIHandler uiHandler = new CustomUIHandler(this);

    // 根据当前的国家 地区，判断是否有城市
    private boolean hasCity = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        registerBean = RegisterBean.getInstance();
        globalCityRepository = GlobalCityRepository.getInstance();

        loadingDialog = new CustomProgressDialog(mContext);

        // Locating starts only when the register bean holds no country yet, so returning to this
        // step keeps the user's earlier choice.
        if (initLocationWithCache()) {
            startLocation();
        }

        // The guard avoids registering twice if the view is created again; region picks only reach
        // onRegionPicked while registered.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * 开启定位
     */
    protected void startLocation() {
        // The listener passed here turns onStart, onAddressGot and onFailed into uiHandler
        // messages, and answers onGPSClosed with a dialog offering to open location settings.
        mLocationManager = LocationManager.getInstance().with(this, new OnAddressGotListener() {
            @Override
            public void onStart() {
                Message msg = Message.obtain();
                msg.what = MSG_START_LOCATION;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onAddressGot(LocationBean bean) {
                // Stored before the message is sent so onGotAddress reads the new address when the
                // handler runs.
                mLocationBean = bean;
                Message msg = Message.obtain();
                msg.what = MSG_ADDRESS_GOT;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onGPSClosed() {
                // 提示引导
                final CustomAlertDialog confirmDialog = new CustomAlertDialog(mActivity);
                confirmDialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.tips_open_gps)
                        .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        }).setPositiveButton(R.string.label_open, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Settings opens with RES_OPENED_GPS, so coming back from it triggers
                        // another startLocation.
                        gotoOpenGPS();
                        confirmDialog.dismiss();
                    }
                }).show();
            }

            @Override
            public void onLocationGot(LocationBean bean) {

            }

            @Override
            public void onPermissionsDenied() {

            }

            @Override
            public void onFailed() {
                Message msg = Message.obtain();
                msg.what = MSG_GET_ADDRESS_FAILED;
                uiHandler.sendMessage(msg);
            }
        }, true).get();
    }

    private void gotoOpenGPS() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, RES_OPENED_GPS);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 尝试初始化显示
     *
     * @return 是否需要定位
     */
    protected boolean initLocationWithCache() {
        // Any cached country code turns off locating, even when region and city are missing.
        boolean isNeedLocation = true;
        if (null == mLocationBean) mLocationBean = new LocationBean();
        if (!TextUtils.isEmpty(registerBean.getCountryCode())) {
            isNeedLocation = false;
            mLocationBean.setCountryCode(registerBean.getCountryCode());
            mLocationBean.setCountryName(registerBean.getCountryName());

            if (!TextUtils.isEmpty(registerBean.getRegionCode())) {
                mLocationBean.setRegionCode(registerBean.getRegionCode());
                mLocationBean.setStateName(registerBean.getRegionName());

                testHasCity(mLocationBean.getCountryCode(), registerBean.getRegionCode());

            }

            String res = "";
            // A city id above -1 counts as a cached city, and hasCity follows it; -1 means no
            // city.
            if (registerBean.getCityId() > -1) {
                mLocationBean.setCityName(registerBean.getCityName());
                mLocationBean.setCityId(registerBean.getCityId());
                res = res + registerBean.getCityName();

                hasCity = true;
            } else {
                hasCity = false;
            }

            // Builds the label from the most specific part outward with ", " between parts, for
            // example city "Austin", region "Texas" and country "United States" give "Austin,
            // Texas, United States"; with no city it starts at the region.
            if (!TextUtils.isEmpty(registerBean.getRegionCode())) {
                res = res + (TextUtils.isEmpty(res) ? registerBean.getRegionName() : ", " + registerBean.getRegionName());
            }
            if (!TextUtils.isEmpty(registerBean.getCountryCode())) {
                res = res + (TextUtils.isEmpty(res) ? registerBean.getCountryName() : ", " + registerBean.getCountryName());
            }
            // With every part empty the label keeps the text it already had.
            if (!TextUtils.isEmpty(res)) {
                tvRegion.setText(res);
            }

        }
        return isNeedLocation;
    }

    @OnClick(ids = "tvRegion")
    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored so the picker does not open twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        // 选择地区
        pickRegion();
    }

    /**
     * 去选择地区
     */
    protected void pickRegion() {
        Intent intent = new Intent(mContext, RegionPickActivity.class);
        // The picker starts from the current place under the key "extra_location_bean"; its answer
        // comes back through onRegionPicked, not through an activity result.
        intent.putExtra("extra_location_bean", mLocationBean);
        startActivity(intent);
    }

    private void testHasCity(String countryCode, String regionCode) {

        // A null or empty list from the repository both count as a region without cities.
        List<CityBean> cityBeans = globalCityRepository.getCitiesByState(countryCode, regionCode);
        if (cityBeans == null || cityBeans.isEmpty()) {
            hasCity = false;
        } else {
            hasCity = true;
        }
    }

    /**
     * Checks in order country, region, then city, showing a prompt for the first one missing; for
     * example a region with no cities leaves hasCity false, so city id -1 still passes.
     */
    @Override
    public boolean canContinue() {

        if (TextUtils.isEmpty(registerBean.getCountryCode())) {
            String tipEmpty = ViewUtils.getString(R.string.tips_param_request, R.string.label_country);
            displayPrompt(tipEmpty);
            return false;
        }

        if (TextUtils.isEmpty(registerBean.getRegionCode())) {
            String tipEmpty = ViewUtils.getString(R.string.tips_param_request, R.string.label_state);
            displayPrompt(tipEmpty);
            return false;
        }
        if (-1 == registerBean.getCityId() && hasCity) {
            //如果有城市，则需要验证城市ID
            String tipEmpty = ViewUtils.getString(R.string.tips_param_request, R.string.label_city);
            displayPrompt(tipEmpty);
            return false;
        }
        return true;
    }

    @Override
    public void displayPrompt(String prompt) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(prompt);
    }

    private static class CustomUIHandler extends UIHandler<LocationFragment> {

        public CustomUIHandler(LocationFragment activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the host activity has finished are dropped, so no dialog
            // or view is touched then.
            PluginManagerActivity activity = (PluginManagerActivity) ref.get().mActivity;
            if (null != activity) {
                if (activity.isFinished()) {
                    return;
                }
                if (MSG_START_LOCATION == msg.what) {
                    // 弹出框加载对话框
                    ref.get().onStartLocation();
                } else if (MSG_ADDRESS_GOT == msg.what) {
                    ref.get().onGotAddress(true);
                } else if (MSG_GET_ADDRESS_FAILED == msg.what) {
                    ref.get().onGetAddressFailed();
                }
            }
        }
    }

    /**
     * Failure only hides the loading dialog; the label and register bean stay as they were.
     */
    private void onGetAddressFailed() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    private void onStartLocation() {
        if (null != loadingDialog) {
            loadingDialog.show();
        }
    }

    /**
     * isGps is true for a location result and false for a manual pick; it sets the location-by-GPS
     * flag and decides whether the label text is also saved as the GPS region.
     */
    protected void onGotAddress(boolean isGps) {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        // The old country, region and city are cleared first, so parts the new address lacks do
        // not stay behind; if the new bean has no country code everything stays cleared and the
        // label empty.
        clearLocation();
        if (mLocationBean != null && !TextUtils.isEmpty(mLocationBean.getCountryCode())) {
            
            tvPrompt.setVisibility(View.INVISIBLE);
            String regionName = "";
            registerBean.setIsLocationByGps(isGps ? 1 : 0);
            registerBean.setLatitude(mLocationBean.getLatitude());
            registerBean.setLongitude(mLocationBean.getLongitude());
            registerBean.setCountryCode(mLocationBean.getCountryCode());
            registerBean.setCountryName(mLocationBean.getCountryName());

            // The label is built from the country inward, each new part put in front: state
            // "Texas" and country "United States" give "Texas, United States".
            regionName = regionName + mLocationBean.getCountryName();

            // Without a region code only the country is saved, and the label and hasCity are left
            // as clearLocation and earlier calls set them.
            if (TextUtils.isEmpty(mLocationBean.getRegionCode())) return;
            registerBean.setRegionCode(mLocationBean.getRegionCode());
            registerBean.setRegionName(mLocationBean.getStateName());
            regionName = TextUtils.isEmpty(regionName) ? mLocationBean.getStateName() : (mLocationBean.getStateName() + ", " + regionName);

            List<CityBean> cityBeans = globalCityRepository.getCitiesByState(mLocationBean.getCountryCode(), mLocationBean.getRegionCode());
            // A region with cities but a city id of -1 is treated like a region without cities, so
            // only region and country are shown and stored.
            if (cityBeans == null || cityBeans.isEmpty() || mLocationBean.getCityId() == -1) {

                hasCity = false;

                if (isGps) {
                    registerBean.setGpsRegion(regionName);
                }
                tvRegion.setText(regionName);

            } else {

                hasCity = true;

                // City id and name are stored only on this branch, so the bean's city stays
                // cleared whenever no city was found.
                registerBean.setCityId(mLocationBean.getCityId());
                registerBean.setCityName(mLocationBean.getCityName());

                if (!TextUtils.isEmpty(regionName)) {
                    regionName = mLocationBean.getCityName() + ", " + regionName;
                } else {
                    regionName = mLocationBean.getCityName();
                }

                if (isGps) {
                    registerBean.setGpsRegion(regionName);
                }
                tvRegion.setText(regionName);
            }
        }


    }


    /**
     * Resets the register bean to its empty values, with -1 as the no-city id that canContinue and
     * initLocationWithCache test for.
     */
    protected void clearLocation() {
        tvRegion.setText("");
        registerBean.setCountryCode("");
        registerBean.setCountryName("");
        registerBean.setRegionCode("");
        registerBean.setRegionName("");
        registerBean.setCityId(-1);
        registerBean.setCityName("");

    }


    /**
     * Posted once the user has chosen a place in the picker; the chosen bean replaces
     * mLocationBean and is applied as a non-GPS result.
     */
    @Subscribe
    public void onRegionPicked(OnRegionPickedEvent event) {
        if (event != null && event.locationBean != null) {
            mLocationBean = event.locationBean;
            onGotAddress(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes on to the manager set up in startLocation.
        mLocationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Location is retried whatever result code the settings screen returns.
        if (requestCode == RES_OPENED_GPS) {
            // 重试GPS
            startLocation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering is guarded in both onDetach and onDestroy, so whichever runs second does
        // nothing.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
