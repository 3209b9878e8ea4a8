/*
 * Collects one sign-up step's answers (gender, birthday, seeking gender, role, sexuality, location
 * and about-me text) into the shared RegisterBean and prefills every widget from it when the view
 * is created. Location comes from two paths: LocationManager callbacks post message codes to
 * CustomUIHandler, or RegionPickActivityApp returns a choice as an OnRegionPickedEvent on the bus.
 * Both paths end in onGotAddress, which clears and then rewrites the bean's location fields and
 * the region label. The hasCity flag is set by the cache restore and by each address result, and
 * canContinue reads it to decide whether a location is required. canContinue checks the fields in
 * a fixed order and prompts only for the first one that is missing.
 */
package app.garvatix.bdsmdating.basic.sign.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.RegionPickActivityApp;
import app.garvatix.bdsmdating.dialog.DatePickerDialog;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.sign.adapter.GenderListAdapter;
import com.ixrovio.dating.basic.sign.fragment.SignFragment;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.app.UIHandler;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.location.LocationManager;
import com.ixrovio.library.location.OnAddressGotListener;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Layout(layout = "fragment_register_details")
public class DetailsFragment extends SignFragment implements DatePickerDialog.OnDatePickedListener {
    /**
     * Codes posted by the location listener in startLocation and dispatched in
     * CustomUIHandler.handleMessage; RES_OPENED_GPS is the request code matched in
     * onActivityResult after the location settings screen.
     */
    private static final int MSG_START_LOCATION = 0x0001;
    private static final int MSG_ADDRESS_GOT = 0x0002;
    private static final int MSG_GET_ADDRESS_FAILED = 0x0003;
    private static final int RES_OPENED_GPS = 4;

    @BindRes private int itemFlowLayout;
    @BindView private View btnRetry;
    @BindView private TextView tvAge;
    @BindView private TextView tvRegion;
    @BindView private TextView tvAboutMe;
    @BindView private TagFlowLayout flRole;
    @BindView private TagFlowLayout flSexuality;
    @BindView private GridView gvGender;
    @BindView private GridView gvSeeking;
    private GenderListAdapter genderAdapter;
    private GenderListAdapter seekingAdapter;
    /**
     * Singleton obtained in onViewCreated; every listener here writes into it and canContinue
     * reads it back, so it is the single record of this step's answers.
     */
    protected RegisterBean registerBean;
    protected String selectedGender = "";
    protected String selectedSeeking = "";

    protected LayoutInflater mLayoutInflater;

    /**
     * Current location candidate: replaced by a GPS result or a picker event, and handed to the
     * picker as its starting value.
     */
    private LocationBean mLocationBean = new LocationBean();
    protected GlobalCityRepository globalCityRepository;
    private LocationManager mLocationManager;
    private CustomProgressDialog loadingDialog;
    private CustomUIHandler uiHandler = new CustomUIHandler(this);
    /**
     * Starts true so that an untouched form still requires a location. When false, canContinue
     * skips the location check entirely.
     */
    private boolean hasCity = true;

    @Override
    public void onDatePicked(String date, int age) {
        tvAge.setText(date);
        registerBean.setBirthday(date);
        registerBean.setAge(age);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first, because every @BindView field used below is null until injection.
        RInject.getInstance().inject(this);
        this.registerBean = RegisterBean.getInstance();
        Set<String> genderDefaultSet = new HashSet<>();
        // A stored gender above 0 becomes the preselected item; the unset values -1 and 0 leave
        // the set empty.
        if (registerBean.getGender() > 0) {
            genderDefaultSet.add(registerBean.getGender() + "");
        }
        genderAdapter = new GenderListAdapter(this.mContext, genderDefaultSet, false);
        genderAdapter.setListener(new GenderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String value) {
                selectedGender = value;
                // Adapter values are parsed as integers, so they must be numeric keys.
                registerBean.setGender(Integer.parseInt(selectedGender));
            }
        });
        gvGender.setAdapter(genderAdapter);
        if (!TextUtils.isEmpty(registerBean.getBirthday())) {
            tvAge.setText(registerBean.getBirthday());
        }
        this.selectedSeeking = registerBean.getFilterGender();
        // An empty or "-1" seeking value falls back to the selector's totalKey, and the line below
        // writes it back so the bean never keeps the unset value.
        if (TextUtils.isEmpty(selectedSeeking) || "-1".equals(selectedSeeking)) {
            this.selectedSeeking = SelectorManager.getInstance().getMatchGender().totalKey;
        }
        registerBean.setFilterGender(selectedSeeking);
        // getKeysByTotal returns a comma-separated key list that becomes the preselected set; for
        // example "1,2" gives {"1","2"}.
        String values = SelectorManager.getInstance().getMatchGender().getKeysByTotal(selectedSeeking, 1);
        this.seekingAdapter = new GenderListAdapter(mContext, new HashSet<String>(Arrays.asList(values.split(","))), true);
        seekingAdapter.setListener(new GenderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String value) {
                selectedSeeking = value;
                registerBean.setFilterGender(selectedSeeking);
            }
        });
        gvSeeking.setAdapter(seekingAdapter);
        this.globalCityRepository = GlobalCityRepository.getInstance();
        loadingDialog = new CustomProgressDialog(this.mContext);
        // Cancelling the loading dialog while detection runs abandons the wait and opens the
        // manual picker.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pickRegion();
            }
        });
        // Depends on globalCityRepository being assigned just above, because testHasCity reads it.
        initLocationWithCache();
        // Must be set before initRole and initSexuality, whose tag adapters inflate with it.
        mLayoutInflater = LayoutInflater.from(mContext);
        initRole();
        initSexuality();
        if (!TextUtils.isEmpty(registerBean.getIntroduce())) {
            tvAboutMe.setText(registerBean.getIntroduce());
        }
        // The guard prevents a second registration when the view is recreated while the fragment
        // stays registered.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * Restores the label from a stored country code by joining city, region and country with ", "
     * and skipping empty parts. For example, Lyon, Rhone and France give "Lyon, Rhone, France",
     * and a country alone gives "France". The cityId test below always overwrites the hasCity
     * value that testHasCity sets, so only whether cityId is above -1 decides the final flag.
     */
    protected void initLocationWithCache() {
        if (this.mLocationBean == null) {
            this.mLocationBean = new LocationBean();
        }
        if (!TextUtils.isEmpty(registerBean.getCountryCode())) {
            mLocationBean.setCountryCode(registerBean.getCountryCode());
            mLocationBean.setCountryName(registerBean.getCountryName());
            if (!TextUtils.isEmpty(registerBean.getRegionCode())) {
                mLocationBean.setRegionCode(registerBean.getRegionCode());
                mLocationBean.setStateName(registerBean.getRegionName());
                testHasCity(mLocationBean.getCountryCode(), registerBean.getRegionCode());
            }
            String location = "";
            if (registerBean.getCityId() > -1) {
                mLocationBean.setCityName(registerBean.getCityName());
                mLocationBean.setCityId(registerBean.getCityId());
                location += registerBean.getCityName();
                hasCity = true;
            } else {
                hasCity = false;
            }
            if(!TextUtils.isEmpty(registerBean.getRegionCode())) {
                location += TextUtils.isEmpty(location) ? registerBean.getRegionName() : ", " + registerBean.getRegionName();
            }
            if(!TextUtils.isEmpty(registerBean.getCountryCode())) {
                location += TextUtils.isEmpty(location) ? registerBean.getCountryName() : ", " + registerBean.getCountryName();
            }
            // The retry button appears only once a location label exists, letting the user re-run
            // detection.
            if (!TextUtils.isEmpty(location)) {
                tvRegion.setText(location);
                btnRetry.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets hasCity true only when the repository lists at least one city for the country and state
     * pair; a null or empty list counts as having no cities.
     */
    private void testHasCity(String countryCode, String stateCode) {
        List<CityBean> cities = globalCityRepository.getCitiesByState(countryCode, stateCode);
        if (cities == null || cities.isEmpty()) {
            hasCity = false;
        } else {
            hasCity = true;
        }
    }

    private void initRole() {
        List<Map.Entry<String, String>> list = SelectorManager.getInstance().getRole().getCacheDataList();
        int userRole = registerBean.getRole();
        initFlowLayout(flRole, list, userRole);
    }

    private void initSexuality() {
        List<Map.Entry<String, String>> list = SelectorManager.getInstance().getSexuality().getCacheDataList();
        int sexuality = registerBean.getSexuality();
        initFlowLayout(flSexuality, list, sexuality);
    }

    /**
     * Used for both role and sexuality. getView adds the position whose numeric key equals
     * selected to selectedData, and setSelectedList is applied only if getView has recorded a
     * match by the time setAdapter returns.
     */
    private void initFlowLayout(TagFlowLayout flowLayout, final List<Map.Entry<String, String>> list, final int selected) {
        final Set<Integer> selectedData = new HashSet<>();
        final TagAdapter<Map.Entry<String, String>> tagAdapter = new TagAdapter<Map.Entry<String, String>>(list) {

            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> entry) {
                // A stored value of 0 or below means no earlier choice, so nothing is preselected.
                if (selected > 0) {
                    if (Integer.parseInt(entry.getKey()) == selected) {
                        selectedData.add(position);
                    }
                }

                TextView tv = (TextView) mLayoutInflater.inflate(itemFlowLayout, flowLayout, false);
                tv.setText(entry.getValue());
                return tv;
            }
        };
        flowLayout.setAdapter(tagAdapter);

        flowLayout.setOnTagClickListener((view, position, parent) -> {
            Map.Entry<String, String> entry = list.get(position);
            // Both layouts share this listener, so the view id decides which bean field receives
            // the parsed key.
            if (flowLayout.getId() == R.id.flRole) {
                registerBean.setRole(Integer.parseInt(entry.getKey()));
            } else if (flowLayout.getId() == R.id.flSexuality){
                Log.i("Dev Test", "====================flSexuality: " + entry.getKey());
                registerBean.setSexuality(Integer.parseInt(entry.getKey()));
            }
            return false;
        });

        if (!selectedData.isEmpty()) {
            tagAdapter.setSelectedList(selectedData);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(ids = {"tvAge", "tvRegion", "btnRetry"})
    public void onItemClick(View view) {
        // Rapid repeated taps are ignored before any dialog or location request starts.
        if (ViewUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tvAge:
                DatePickerDialog dialog = DatePickerDialog.newInstance();
                dialog.setDatePickedListener(this);
                dialog.show(getFragmentManager(), "DatePickerDialog");
                break;

            case R.id.tvRegion:
                // With no stored country or region, the tap starts detection; otherwise it opens
                // the picker so the user can change the existing choice.
                if (TextUtils.isEmpty(registerBean.getCountryCode()) && TextUtils.isEmpty(registerBean.getRegionCode())) {
                    startLocation();
                } else {
                    pickRegion();
                }
                break;

            case R.id.btnRetry:
                startLocation();
                break;
        }
    }

    /**
     * Each call builds a new LocationManager and keeps it for onRequestPermissionsResult. onStart,
     * onAddressGot and onFailed post message codes instead of updating views here. A permission
     * denial goes straight to the picker, and a closed GPS asks whether to open the settings
     * screen.
     */
    protected void startLocation() {
        mLocationManager = LocationManager.getInstance().with(this, new OnAddressGotListener() {
            @Override
            public void onStart() {
                Message message = Message.obtain();
                message.what = MSG_START_LOCATION;
                uiHandler.sendMessage(message);
            }

            @Override
            public void onPermissionsDenied() {
                pickRegion();
            }

            @Override
            public void onGPSClosed() {
                // Cancel falls back to the picker; Open goes to the system settings, whose return
                // reaches onActivityResult and retries detection.
                CustomAlertDialog confirmDialog = new CustomAlertDialog(mActivity);
                confirmDialog.builder()
                        .setCanceledOnTouchOutside(true)
                        .setMsg(R.string.tips_open_gps)
                        .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pickRegion();
                                confirmDialog.dismiss();
                            }
                        }).setPositiveButton(R.string.label_open, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gotoOpenGPS();
                                confirmDialog.dismiss();
                            }
                        }).show();
            }

            // Only the address result is used, so a bare position fix is ignored.
            @Override
            public void onLocationGot(LocationBean bean) {
            }

            @Override
            public void onAddressGot(LocationBean bean) {
                // The bean is stored before the message is posted, so onGotAddress reads the new
                // result.
                mLocationBean = bean;
                Message message = Message.obtain();
                message.what = MSG_ADDRESS_GOT;
                uiHandler.sendMessage(message);
            }

            @Override
            public void onFailed() {
                Message message = Message.obtain();
                message.what = MSG_GET_ADDRESS_FAILED;
                uiHandler.sendMessage(message);
            }
        }, true).get();
    }

    private void gotoOpenGPS() {
        // 转到手机设置界面，用户设置GPS
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, RES_OPENED_GPS);
    }

    /**
     * The picker answers through an OnRegionPickedEvent on the bus, received by onRegionPicked,
     * not through an activity result.
     */
    private void pickRegion() {
        Intent intent = new Intent(mContext, RegionPickActivityApp.class);
        intent.putExtra("extra_location_bean", mLocationBean);
        startActivity(intent);
    }

    @Override
    public boolean canContinue() {
        // -1 is the unset gender, 0 a deselected one. A role of 0 or below is unset as well.
        if(registerBean.getGender() <= 0) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_gender));
            return false;
        }

        if (TextUtils.isEmpty(registerBean.getBirthday())) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_birthday));
            return false;
        }

        if (registerBean.getRole() <= 0) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_role));
            return false;
        }

        // "", "-1" and "0" all count as no seeking choice.
        if (TextUtils.isEmpty(registerBean.getFilterGender())
                || "-1".equals(this.registerBean.getFilterGender()) || "0".equals(this.registerBean.getFilterGender())) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_seeking));
            return false;
        }

        // A location counts as missing only when country and region are empty, the city is -1 and
        // hasCity is true; with hasCity false this check never blocks.
        if (TextUtils.isEmpty(registerBean.getCountryCode()) && TextUtils.isEmpty(registerBean.getRegionCode())
                && -1 == registerBean.getCityId() && hasCity) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_location));
            return false;
        }

        // The about-me text is copied into the bean only here, after every earlier check has
        // passed.
        String aboutMe = tvAboutMe.getText().toString();
        if (TextUtils.isEmpty(aboutMe)) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_about_me));
            return false;
        }
        registerBean.setIntroduce(aboutMe);

        return true;
    }

    @Override
    public void displayPrompt(String message) {
        ToastUtils.textToast(message);
    }

    private void onStartLocation() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * byGps is true from the handler and false from the picker event. Clearing first keeps a
     * previous region or city from surviving when the new result has fewer levels. With no country
     * code the method returns with the label blank and the bean cleared. For example, a city of
     * Munich, a state of Bavaria and a country of Germany give "Munich, Bavaria, Germany".
     */
    protected void onGotAddress(boolean byGps) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        clearLocation();
        if (mLocationBean == null || TextUtils.isEmpty(mLocationBean.getCountryCode())) {
            return;
        }

        btnRetry.setVisibility(View.VISIBLE);
        registerBean.setIsLocationByGps(byGps ? 1 : 0);
        registerBean.setLatitude(this.mLocationBean.getLatitude());
        registerBean.setLongitude(this.mLocationBean.getLongitude());
        registerBean.setCountryCode(mLocationBean.getCountryCode());
        registerBean.setCountryName(mLocationBean.getCountryName());

        String tvStr = mLocationBean.getCountryName() + "";
        // Without a region only the country is stored and shown. The city stays at the cleared -1.
        if (TextUtils.isEmpty(mLocationBean.getRegionCode())) {
            tvRegion.setText(tvStr);
            return;
        }
        registerBean.setRegionCode(this.mLocationBean.getRegionCode());
        registerBean.setRegionName(this.mLocationBean.getStateName());
        tvStr = TextUtils.isEmpty(tvStr) ? mLocationBean.getStateName() : mLocationBean.getStateName() + ", " + tvStr;
        List<CityBean> cities = globalCityRepository.getCitiesByState(this.mLocationBean.getCountryCode(), this.mLocationBean.getRegionCode());
        // City fields are written only when the repository lists cities for the region and the
        // result carries a cityId other than -1; otherwise hasCity drops to false and the city
        // stays cleared.
        if (cities == null || cities.isEmpty() || mLocationBean.getCityId() == -1) {
            hasCity = false;
        } else {
            hasCity = true;
            registerBean.setCityId(this.mLocationBean.getCityId());
            registerBean.setCityName(this.mLocationBean.getCityName());
            tvStr = TextUtils.isEmpty(tvStr) ? mLocationBean.getCityName() : mLocationBean.getCityName() + ", " + tvStr;
        }
        tvRegion.setText(tvStr);
    }

    /**
     * Resets to the unset markers the rest of the class tests for: empty strings and a cityId of
     * -1, the value that canContinue compares against.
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
     * Closes the loading dialog, then offers two ways on: cancel opens the picker, and try again
     * restarts detection.
     */
    private void onGetAddressFailed() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        CustomAlertDialog confirmDialog = new CustomAlertDialog(mActivity);
        confirmDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.tips_gps_location_failed)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        pickRegion();
                    }
                }).setPositiveButton(R.string.label_try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startLocation();
                        confirmDialog.dismiss();
                    }
                }).show();
    }

    @Subscribe
    public void onRegionPicked(OnRegionPickedEvent event) {
        if (event == null || event.locationBean == null) {
            return;
        }
        mLocationBean = event.locationBean;
        onGotAddress(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the manager created by the latest startLocation call.
        mLocationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so returning from the settings screen always retries
        // detection.
        if (requestCode == RES_OPENED_GPS) {
            startLocation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The same guarded unregister runs in onDestroy; whichever runs first removes the
        // subscription and the other does nothing.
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

    /**
     * Reaches the fragment through ref from UIHandler and turns posted codes into the matching
     * fragment calls. A message is dropped once the host PluginManagerActivity is null or reports
     * it has finished.
     */
    private static class CustomUIHandler extends UIHandler<DetailsFragment> {
        public CustomUIHandler(DetailsFragment target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PluginManagerActivity pluginManagerActivity = (PluginManagerActivity) ref.get().mActivity;
            if (pluginManagerActivity == null || pluginManagerActivity.isFinished()) {
                return;
            }
            if (MSG_START_LOCATION == msg.what) {
                ref.get().onStartLocation();
            } else if (MSG_ADDRESS_GOT == msg.what) {
                ref.get().onGotAddress(true);
            } else if (MSG_GET_ADDRESS_FAILED == msg.what) {
                ref.get().onGetAddressFailed();
            }
        }
    }
}
