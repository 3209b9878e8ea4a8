/*
 * Lets the member edit their match filters for gender, sexuality, role, body type, age, height,
 * region and distance, then saves them on Done. The init methods fill each control from the
 * member's profile and the shared FilterBean, and listeners keep the selected values in fields
 * until doUpdateFilter reads them. Gender, age and location changes are posted to the server and
 * cached into the profile once the request succeeds; the other filters are only stored in
 * FilterBean and cached locally. Region picking comes back through a bus event, and a GPS lookup
 * reports through LocationManager callbacks and the UI handler.
 */
package com.ixrovio.dating.browse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.app.UIHandler;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.indicatorseekbar.IndicatorSeekBar;
import com.ixrovio.library.indicatorseekbar.OnSeekChangeListener;
import com.ixrovio.library.indicatorseekbar.SeekParams;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.location.LocationManager;
import com.ixrovio.library.location.OnAddressGotListener;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.StateBean;
import com.ixrovio.library.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.ixrovio.library.rangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.AgeRangeSeekBar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

@Layout(layout = "activity_browse_filter")
public class FilterActivity extends PluginManagerActivity implements OnSeekChangeListener {
    /**
     * Message codes that LocationManager callbacks post to uiHandler; CustomUIHandler dispatches
     * each one to the matching on... method.
     */
    private static final int MSG_START_LOCATION = 1;
    private static final int MSG_LOCATION_GOT = 2;
    private static final int MSG_GET_ADDRESS_FAILED = 3;

    /**
     * Tell setTipsViewPos which seek bar and which pair of value labels a thumb move belongs to.
     */
    private static final int SEEKING_TYPE_AGE = 5;
    private static final int SEEKING_TYPE_HEIGHT = 6;

    /**
     * Request code for the system location settings screen; onActivityResult restarts location
     * when that request returns, whatever its result code.
     */
    private static final int RES_OPENED_GPS = 4;

    /** Gender match */
    @BindView
    protected TagFlowLayout flGender;
    /**
     * Kept as a string because doUpdateFilter compares it with the profile's stored filter gender
     * and sends it as is; it is empty when no gender tag is selected.
     */
    protected String selectedGender = "";

    /** Sexuality match */
    @BindView
    private TagFlowLayout flSexuality;
    /**
     * -1 means no stored selection, so initFlowLayout preselects no tag; a user change stores the
     * sum of the chosen keys, which is 0 when nothing is chosen.
     */
    private int selectedSexuality = -1;

    /** Role match */
    @BindView
    protected TagFlowLayout flRole;
    protected int selectedRole = -1;

    /** Body Type match */
    @BindView
    protected TagFlowLayout flBodyType;
    protected int selectedBodyType = -1;

    /** Age match */
    @BindView
    protected AgeRangeSeekBar mRangeSeekBar;
    @BindView
    protected TextView tvMinAgeTips, tvMaxAgeTips;
    @BindView
    private TextView tvMinAge, tvMaxAge;
    /**
     * Set only by the age seek bar's change listener, so they stay null until that listener has
     * fired.
     */
    protected Number ageMinValue, ageMaxValue;

    /** Height match */
    @BindView
    protected AgeRangeSeekBar rsbHeight;
    @BindView
    protected TextView tvMinHeightTips, tvMaxHeightTips;
    @BindView
    private TextView tvMinHeight, tvMaxHeight;
    /**
     * Height values are 1-based positions in the height selector's list, so value n is shown with
     * dataList.get(n - 1).
     */
    protected Number heightMinValue, heightMaxValue;

    /** Location region picked */
    @BindView
    protected TextView tvRegion;
    @BindView
    private TextView btnAnywhere;
    @BindView
    private View ivOptionRegion;
    /**
     * The region sent on Done; codes of -1 or empty and city id -1 are treated as no region, and a
     * picked region replaces the whole object.
     */
    protected LocationBean mLocationBean = new LocationBean();
    /** Distance match */
    @BindView
    private ViewGroup lnlDistance;
    @BindView
    private View ivOptionDis;
    @BindView
    protected IndicatorSeekBar isbDistance;
    @BindView
    private TextView tvMinDisTips, tvMaxDisTips;

    /**
     * Label inside the distance seek bar's indicator, found in initDistance and updated while
     * seeking.
     */
    protected TextView tvDistanceProgress;

    /**
     * Each distance option takes this many progress units, so index 3 maps to progress 60 and
     * progress 60 maps back to index 3.
     */
    protected static final int DISTANCE_PROGRESS_STEP = 20;
    /**
     * Distance labels from resources; the last entry is the default and widest option, used
     * whenever no index is stored.
     */
    protected String[] distanceOptions;

    protected SelectorManager selectorManager = SelectorManager.getInstance();
    protected SelectorManager.MustacheHeight mustacheHeight;

    /**
     * Shared filter state; fields changed here are persisted by mFilterBean.cache() in
     * doUpdateFilter.
     */
    protected FilterBean mFilterBean = FilterBean.getInstance();
    protected LayoutInflater mLayoutInflater;
    /**
     * Layout resource inflated as the TextView for every tag in the flow layouts.
     */
    @BindRes
    protected int itemFilterFlowLayout;

    /**
     * Shown while a GPS lookup runs; cancelling it puts the distance bar and location type back as
     * they were before the lookup.
     */
    protected CustomProgressDialog loadingDialog;
    private CustomUIHandler uiHandler = new CustomUIHandler(this);

    /**
     * Returns true without adding items, so the menu is shown but empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.btn_browse_filter);
    }

    @Override
    protected void setStatusBarColor() {
        super.setStatusBarColor();
    }

    /**
     * Nothing is set up when no profile is cached, so every control keeps its layout defaults.
     */
    @Override
    protected void initUI(Bundle savedInstanceState) {
        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        if(myProfile == null){
            return;
        }

        // The inflater must exist before initFlowLayout, whose adapters inflate tag views with it.
        mLayoutInflater = LayoutInflater.from(mContext);

        /* Filter Gender */
        initFilterGender(myProfile);

        /*Filter sexuality*/
        selectedSexuality = mFilterBean.getSexuality();
        initFlowLayout(flSexuality, selectorManager.getSexuality(), selectedSexuality);

        /*Filter Role*/
        selectedRole = mFilterBean.getRoles();
        initFlowLayout(flRole, selectorManager.getRole(), selectedRole);

        /*Filter Body Type*/
        selectedBodyType = mFilterBean.getBodyType();
        initFlowLayout(flBodyType, selectorManager.getBodyType(), selectedBodyType);

        /*Filter Age*/
        initAgeRange(myProfile);

        /*Filter Height*/
        initHeightRange();

        /*Filter Region*/
        initRegion(myProfile);

        /*Filter Distance*/
        initDistance(myProfile);

        // Created after initDistance, but only the GPS flow shows it, and that starts from user
        // touches after initUI.
        loadingDialog = new CustomProgressDialog(mContext);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cleanDistance(mFilterBean.getDistanceIndex());

                selectedLocationType(lastLocationType, false);
            }
        });

        // Registration is what lets onRegionPicked receive the region chosen in
        // RegionPickActivity; onDestroy removes it.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * Init Filter Gender Info
     * @param myProfile
     */
    protected void initFilterGender(ProfileBean myProfile){
        // select match gender value
        selectedGender = !TextUtils.isEmpty(myProfile.getFilterGender()) && StringUtils.isNumeric(myProfile.getFilterGender()) ? myProfile.getFilterGender() : AppUtils.getMatchGender(myProfile.getGender());
        // Falls back to the gender derived from the member's own gender when the stored filter
        // value is empty or not numeric, so parseInt gets a number.
        initFlowLayout(flGender, selectorManager.getMatchGender(), Integer.parseInt(selectedGender));
    }

    /**
     * Builds tags from the selector's cached entries, where each entry's key is a numeric code and
     * its value the label, and preselects the tags whose keys are part of selected. Selections
     * then flow to CustomSelectListener.
     */
    protected void initFlowLayout(TagFlowLayout flowLayout, SelectorBase selector, int selected){
        // Filled while the adapter creates its views, then handed to the adapter as the selected
        // positions.
        final Set<Integer> selectedData = new HashSet<>();
        TagAdapter adapter = new TagAdapter(selector.getCacheDataList()) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) o;

                // -1 skips preselection; otherwise SelectorBase.isContains decides whether this
                // tag's key is part of the stored combined value.
                if(selected != -1 && SelectorBase.isContains(selected, Integer.parseInt(entry.getKey()))){
                    selectedData.add(position);
                }

                TextView tv = (TextView) mLayoutInflater.inflate(
                                                                itemFilterFlowLayout,
                                                                flowLayout, false);
                tv.setText(entry.getValue());
                return tv;
            }
        };

        // set adapter
        flowLayout.setAdapter(adapter);
        // set selected item
        adapter.setSelectedList(selectedData);
        // One listener per selector, so the listener can tell which field a tap changes from its
        // selector's type.
        flowLayout.setOnSelectListener(new CustomSelectListener(selector));
    }

    /**
     * The tip labels show the default range ends, while tvMinAge and tvMaxAge show the current
     * filter or the defaults when neither bound is stored.
     */
    protected void initAgeRange(ProfileBean myProfile){
        tvMinAgeTips.setText(ViewUtils.getInteger(R.integer.app_default_min_age) + "");
        tvMaxAgeTips.setText(ViewUtils.getInteger(R.integer.app_default_max_age) + "");

        if(TextUtils.isEmpty(myProfile.getFilterMinAge()) && TextUtils.isEmpty(myProfile.getFilterMaxAge())){
            tvMinAge.setText(ViewUtils.getInteger(R.integer.app_default_min_age) + "");
            tvMaxAge.setText(ViewUtils.getInteger(R.integer.app_default_max_age) + "");
        }else{
            tvMinAge.setText(myProfile.getFilterMinAge() + "");
            tvMaxAge.setText(myProfile.getFilterMaxAge() + "");
        }

        // Each bound falls back to its default on its own, so a stored minimum with no stored
        // maximum still starts the bar at the default maximum.
        String lowerValue = TextUtils.isEmpty(myProfile.getFilterMinAge()) ? ViewUtils.getInteger(R.integer.app_default_min_age) + "" : myProfile.getFilterMinAge();
        String upperValue = TextUtils.isEmpty(myProfile.getFilterMaxAge()) ? ViewUtils.getInteger(R.integer.app_default_max_age) + "" : myProfile.getFilterMaxAge();
        mRangeSeekBar.setMinStartValue(Float.parseFloat(lowerValue)).setMaxStartValue(Float.parseFloat(upperValue)).setGap(1f).apply();

        // Called when a thumb is laid out, so each age label is moved to sit over its thumb.
        mRangeSeekBar.setListener(new AgeRangeSeekBar.OnSetupThumbListener() {
            @Override
            public void onSetupThumb(RectF thumbRect, boolean isMin) {
                // move min or max age tip view
                setTipsViewPos(SEEKING_TYPE_AGE, thumbRect.left, isMin);
            }
        });

        // update age filter value
        mRangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // update age
                ageMinValue = minValue;
                ageMaxValue = maxValue;
                tvMinAge.setText(minValue + "");
                tvMaxAge.setText(maxValue + "");
            }
        });
    }

    /**
     * The height selector's list maps each height position to its label; defaults come from
     * integer resources and are replaced by FilterBean values that are above -1.
     */
    protected void initHeightRange(){
        mustacheHeight = SelectorManager.getInstance().getHeight();
        final List<Map.Entry<String, String>> dataList = mustacheHeight.getCacheDataList();

        int lowerValue = ViewUtils.getInteger(R.integer.app_default_min_height);
        int upperValue = ViewUtils.getInteger(R.integer.app_default_max_height);

        // Tip labels always show the default range ends, whatever the stored filter is.
        tvMinHeightTips.setText(dataList.get(lowerValue - 1).getValue());
        tvMaxHeightTips.setText(dataList.get(upperValue - 1).getValue());

        if(mFilterBean.getMinHeight() > -1){
            lowerValue = mFilterBean.getMinHeight();
            tvMinHeight.setText(dataList.get(lowerValue - 1).getValue());
        }

        if(mFilterBean.getMaxHeight() > -1){
            upperValue = mFilterBean.getMaxHeight();
            tvMaxHeight.setText(dataList.get(upperValue - 1).getValue());
        }

        // Set here so doUpdateFilter has heights even if the user never moves the bar.
        heightMinValue = lowerValue;
        heightMaxValue = upperValue;
        rsbHeight.setMinStartValue(lowerValue).setMaxStartValue(upperValue).setGap(1f).apply();

        rsbHeight.setListener(new AgeRangeSeekBar.OnSetupThumbListener() {
            @Override
            public void onSetupThumb(RectF thumbRect, boolean isMin) {
                // move min or max height tip view
                setTipsViewPos(SEEKING_TYPE_HEIGHT, thumbRect.left, isMin);
            }
        });

        // update height filter value
        rsbHeight.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                tvMinHeight.setText(dataList.get(minValue.intValue() - 1).getValue());
                tvMaxHeight.setText(dataList.get(maxValue.intValue() - 1).getValue());

                // update height
                heightMinValue = minValue;
                heightMaxValue = maxValue;
            }
        });

        // Runs when a drag ends: a member who is not gold sees the bar put back to the default
        // range and is sent to the payment screen.
        rsbHeight.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                boolean isGold = AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold());
                if(!isGold){
                    // reset max and min height
                    int lowerValue = ViewUtils.getInteger(R.integer.app_default_min_height);
                    int upperValue = ViewUtils.getInteger(R.integer.app_default_max_height);
                    rsbHeight.setMinStartValue(lowerValue).setMaxStartValue(upperValue).setGap(1f).apply();

                    // go to payment activity
                    RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
                }
            }
        });
    }

    /**
     * when seebar seek change, move the max and min tips view
     * @param type
     * @param x
     * @param isMin
     */
    private void setTipsViewPos(int type, float x, boolean isMin){
        // Places the value label for the moved thumb so its centre lines up with the thumb's
        // centre.
        View tvTipsView;
        float centerX;

        if(type == SEEKING_TYPE_AGE){
            tvTipsView = isMin ? tvMinAge : tvMaxAge;
            // Thumb centre is its left edge plus half its width: a thumb at 100 with width 40 has
            // its centre at 120.
            centerX = x + mRangeSeekBar.getThumbWidth() / 2.0F;
        }else{
            tvTipsView = isMin ? tvMinHeight: tvMaxHeight;
            centerX = x + rsbHeight.getThumbWidth() / 2.0F;
        }

        // The label's width is halved in integer math, so a 30-wide label under a centre of 120
        // gets a left margin of 105.
        float posX = centerX - tvTipsView.getWidth() / 2;

        // New wrap-content params replace the label's old ones, so only the left margin is kept
        // from this call.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) posX;
        tvTipsView.setLayoutParams(params);
    }

    /**
     * Rebuilds the member's stored region filter from the city repository and shows it as city,
     * state and country, skipping parts the repository cannot resolve.
     */
    protected void initRegion(ProfileBean myProfile){
        if(myProfile == null){
            return;
        }
        GlobalCityRepository repository = GlobalCityRepository.getInstance();

        // Lookups use the profile's filter codes; a null result leaves that part out of both the
        // text and mLocationBean.
        CountryBean countryBean = repository.getCountryByCode(myProfile.getFilterCountry());
        StateBean stateBean = repository.getRegionByCode(myProfile.getFilterState());
        CityBean cityBean = repository.getCityById(myProfile.getFilterCity());

        // Parts are joined with ", " only after the first non-empty part, e.g. a found state and
        // country give "State, Country".
        String region = "";
        if(cityBean != null){
            mLocationBean.setCityId(myProfile.getFilterCity());
            mLocationBean.setCityName(cityBean.getName());

            region += cityBean.getName();
        }

        if(stateBean != null){
            mLocationBean.setRegionCode(myProfile.getFilterState());
            mLocationBean.setStateName(stateBean.getName());

            region += TextUtils.isEmpty(region) ? stateBean.getName() : ", " + stateBean.getName();
        }

        if(countryBean != null){
            mLocationBean.setCountryCode(myProfile.getFilterCountry());
            mLocationBean.setCountryName(countryBean.getName());

            region += TextUtils.isEmpty(region) ? countryBean.getName() : ", " + countryBean.getName();
        }

        // An empty region shows the hint and marks the anywhere option as selected.
        if(TextUtils.isEmpty(region)){
            tvRegion.setHint(R.string.hint_region);
        }else{
            tvRegion.setText(region);
        }

        // show anywhere option selected flag
        boolean anywhereOptSelected = TextUtils.isEmpty(region);
        showAnyWhereOption(anywhereOptSelected);

        // reset location bean
        if(anywhereOptSelected){
            // Resets the bean to -1 codes and empty names, then cleanLocationBean below turns the
            // codes into empty strings; doUpdateFilter sends either form as -1.
            mLocationBean.setCountryCode("-1");
            mLocationBean.setCountryName("");
            mLocationBean.setRegionCode("-1");
            mLocationBean.setStateName("");
            mLocationBean.setCityId(-1);
            mLocationBean.setCityName("");
        }

        if(TextUtils.isEmpty(region)){
            cleanLocationBean();
        }
    }

    /**
     * show any where opton selected flag
     * @param selected
     */
    protected void showAnyWhereOption(boolean selected){
        btnAnywhere.setSelected(selected);
    }

    /**
     * Must run before any call to cleanDistance or selectedLocationType, since both read
     * distanceOptions loaded here.
     */
    protected void initDistance(ProfileBean myProfile){
        // find progress text view
        tvDistanceProgress = ViewUtils.findViewById(isbDistance.getIndicatorContentView(), R.id.tvProgress);

        // Tip labels show the first and last options as miles.
        distanceOptions = ViewUtils.getStringArray(R.array.filterDistanceOptions);
        tvMinDisTips.setText(ViewUtils.getString(R.string.label_miles, distanceOptions[0]));
        tvMaxDisTips.setText(ViewUtils.getString(R.string.label_miles, distanceOptions[distanceOptions.length - 1]));

        // register seek trackcing listener
        isbDistance.setOnSeekChangeListener(this);

        // init distance value
        int selection = mFilterBean.getDistanceIndex();
        // A negative stored index means no distance chosen, so the last option is used.
        if(selection < 0){
            selection = distanceOptions.length - 1;
        }

        // Kept in step with the bar so a non-gold member's drag can be undone in
        // onStopTrackingTouch.
        selectedDistance = selection;
        // update progress
        isbDistance.setProgress(selection * DISTANCE_PROGRESS_STEP);
        tvDistanceProgress.setText(distanceOptions[selection] + "");

        //locationType: 1-anywhere, 2-region, 3-gps nearme
        int lastLocType = mFilterBean.getLocationType();
        // GPS distance is a gold feature, so a member who is no longer gold falls back from a
        // stored type 3 to anywhere.
        if(!AppUtils.isGold(myProfile.getGold()) && lastLocType == 3){
            lastLocType = 1;
        }
        locationType = lastLocType;

        selectedLocationType(lastLocType, false);
    }

    /**
     * Each click is dropped while ViewUtils.isFastClick reports a fast repeat.
     */
    @OnClick(ids = {"btnAnywhere", "lnlRegion", "tvRegion"})
    public void onLocationClick(View v){
        if(ViewUtils.isFastClick()){
            return;
        }

        // Anywhere sets type 1, clears the stored distance index and GPS coordinates, and puts -1
        // sentinels in the location bean so Done sends no region.
        int id = v.getId();
        if(id == R.id.btnAnywhere){
            locationType = 1;
            mFilterBean.setLocationType(1);
            selectedLocationType(locationType, false);
            mFilterBean.setDistanceIndex(-1);
            mFilterBean.setGpsLat("");
            mFilterBean.setGpsLon("");

            // reset location bean
            mLocationBean.setCountryCode("-1");
            mLocationBean.setCountryName("");
            mLocationBean.setRegionCode("-1");
            mLocationBean.setStateName("");
            mLocationBean.setCityId(-1);
            mLocationBean.setCityName("");

        }else if(id == R.id.lnlRegion || id == R.id.tvRegion){
            // Region clicks open the picker unless a subclass overrides canRegionItemClick to
            // return false.
            if(canRegionItemClick()){
                selectedLocationType(2, true);
            }
        }
    }

    /**
     * Hook for subclasses to block region picking; here every click is allowed.
     */
    protected boolean canRegionItemClick(){
        return true;
    }

    /**
     * Receives the region chosen in RegionPickActivity, which doPickRegion opened with the current
     * bean as an extra.
     */
    @Subscribe
    public void onRegionPicked(OnRegionPickedEvent event){
        if(event == null || event.locationBean == null){
            return;
        }

        // The picked bean replaces the current one whole, so fields the picker leaves unset are
        // not kept from before.
        mLocationBean = event.locationBean;
        setRegion();
    }

    /**
     * Shows the picked region and, when it is not empty, switches to type 2 and resets distance,
     * since region and GPS distance are exclusive.
     */
    private void setRegion(){
        if(mLocationBean == null){
            return;
        }
        String region = "";
        // City id -1 means no city; state and country count only when their codes are non-empty.
        if(-1 != mLocationBean.getCityId()){
            region += mLocationBean.getCityName();
        }

        if(!TextUtils.isEmpty(mLocationBean.getRegionCode())){
            region += TextUtils.isEmpty(region) ? mLocationBean.getStateName() : ", " + mLocationBean.getStateName();
        }

        if(!TextUtils.isEmpty(mLocationBean.getCountryCode())){
            region += TextUtils.isEmpty(region) ? mLocationBean.getCountryName() : ", " + mLocationBean.getCountryName();
        }

        if(TextUtils.isEmpty(region)){
            tvRegion.setHint(R.string.hint_region);
        }else{
            tvRegion.setText(region);
        }

        // show region item selected state
        if(!TextUtils.isEmpty(region)){
            // Stored in FilterBean at once, unlike the other filter choices, which wait for Done.
            locationType = 2;
            mFilterBean.setLocationType(2);
            showAnyWhereOption(false);
            tvRegion.setSelected(true);

            // show distance selected state
            cleanDistance(distanceOptions.length - 1);
        }else{
            // An empty pick keeps the current location type and re-applies its controls.
            selectedLocationType(locationType, false);
        }
    }

    @OnClick(ids = "btnDone")
    public void onDoneClick(View v){
        if(ViewUtils.isFastClick()){
            return;
        }
        doUpdateFilter();
    }

    /**
     * Splits the filters into server fields, which go into httpParams, and local ones, which go
     * into FilterBean; the screen finishes only after both are handled.
     */
    private void doUpdateFilter(){
        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        if(myProfile == null){
            return;
        }

        // Only fields put in this map are sent, and on success the same keys are cached into the
        // profile.
        final Map<String, Object> httpParams = new HashMap<>();

        /*http request*/
        if(!selectedGender.equals(myProfile.getFilterGender())){
            // No gender chosen, stored as -1, 0 or empty, is sent as the match gender selector's
            // total key.
            if("-1".equals(selectedGender) || "0".equals(selectedGender) || StringUtils.isEmpty(selectedGender)){
                selectedGender = SelectorManager.getInstance().getMatchGender().totalKey;
            }
            httpParams.put("filter_gender", selectedGender);
        }

        // Both age bounds are sent together when either differs from the profile's stored text
        // (which a new member does not have yet).
        if(!ageMinValue.toString().equals(myProfile.getFilterMinAge()) || !ageMaxValue.toString().equals(myProfile.getFilterMaxAge())){
            httpParams.put("filter_min_age", ageMinValue);
            httpParams.put("filter_max_age", ageMaxValue);
        }

        // Location fields are sent whenever a bean exists, with -1 or empty strings standing for
        // no country, state or city.
        if(mLocationBean != null){
            httpParams.put("filter_country", TextUtils.isEmpty(mLocationBean.getCountryCode()) ? "-1" : mLocationBean.getCountryCode());
            httpParams.put("filter_country_name", TextUtils.isEmpty(mLocationBean.getCountryName()) || "-1".equals(mLocationBean.getCountryName()) ? "" : mLocationBean.getCountryName());

            httpParams.put("filter_state", TextUtils.isEmpty(mLocationBean.getRegionCode()) ? "-1" : mLocationBean.getRegionCode());
            httpParams.put("filter_state_name", TextUtils.isEmpty(mLocationBean.getStateName()) || "-1".equals(mLocationBean.getRegionCode()) ? "" : mLocationBean.getStateName());

            // City id 0 is sent as -1, and the city name is blanked whenever the id is -1.
            long cityId = 0 == mLocationBean.getCityId() ? -1 : mLocationBean.getCityId();
            httpParams.put("filter_city", cityId);
            httpParams.put("filter_city_name", TextUtils.isEmpty(mLocationBean.getCityName()) || -1 == cityId ? "" : mLocationBean.getCityName());
        }

        // Distance, sexuality, role, height and body type only update the shared FilterBean; none
        // of them is sent to the server.
        if (selectedDistance != mFilterBean.getDistanceIndex()) {
            mFilterBean.setDistanceIndex(selectedDistance);
        }

        if(selectedSexuality != mFilterBean.getSexuality()){
            mFilterBean.setSexuality(selectedSexuality);
        }

        if(selectedRole != mFilterBean.getRoles()){
            mFilterBean.setRoles(selectedRole);
        }

        // Height may be null if the height bar was never set up, so it is checked before its int
        // value is read.
        if(heightMinValue != null && heightMinValue.intValue() != mFilterBean.getMinHeight()){
            mFilterBean.setMinHeight(heightMinValue.intValue());
        }

        if(heightMaxValue != null && heightMaxValue.intValue() != mFilterBean.getMaxHeight()){
            mFilterBean.setMaxHeight(heightMaxValue.intValue());
        }

        if(selectedBodyType != mFilterBean.getBodyType()){
            mFilterBean.setBodyType(selectedBodyType);
        }

        // profile unique attributes
        setUniqueField();

        // cache filter data
        mFilterBean.cache();

        // With nothing to send, listeners are told the profile changed and the screen closes at
        // once.
        if (!httpParams.isEmpty()) {
            httpUpdateProfiles(httpParams);
        } else {
            BusProvider.getInstance().post(new ProfilesUpdateEvent());
            finish();
        }
    }

    /**
     * Hook called before caching so a subclass can add its own fields; empty here.
     */
    protected void setUniqueField(){

    }

    /**
     * Sends the changed fields; only on success are they cached into the stored profile, the
     * update event posted and the screen closed.
     */
    private void httpUpdateProfiles(final Map<String, Object> httpParams) {
        RestClient.updateProfiles(httpParams).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                // Each value is cached as its toString, so numbers such as the city id and ages
                // are stored as text.
                for(Map.Entry<String, Object> entry : httpParams.entrySet()){
                    BaseApp.getInstance().cacheMyProfile(entry.getKey(), entry.getValue().toString());
                }

                BusProvider.getInstance().post(new ProfilesUpdateEvent());

                finish();
            }

            @Override
            public void onError(BaseRes res) {
                // On error the screen stays open so the member can retry; a session-invalid error
                // shows no toast.
                if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID) {
                    // show tips
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Forwards the result so the location manager can go on with the GPS request it asked
     * permission for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // request gps location permission result
        mLocationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts location again when the member returns from the GPS settings opened by
        // gotoOpenGPS.
        if(requestCode == RES_OPENED_GPS){
            startLocation();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(BusProvider.getInstance().isRegistered(this)){
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * Index into distanceOptions for the chosen distance; saved to FilterBean on Done.
     */
    protected int selectedDistance;

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Converts progress to an option index by integer division, e.g. progress 45 gives index
        // 2; the index must stay inside distanceOptions.
        int index = seekParams.progress / DISTANCE_PROGRESS_STEP;
        tvDistanceProgress.setText(distanceOptions[index] + "");
    }

    /**
     * Touching the distance bar starts a GPS lookup for gold members, after saving the current
     * type so a failed lookup can revert to it; other members go to the payment screen.
     */
    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        boolean isGold = AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold());
        if(!isGold){
            RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
        }else{
            lastLocationType = locationType;
            startLocation();
        }
    }

    /**
     * For gold members the new index and type 3 are taken now, before the lookup's result arrives;
     * others see the bar snap back to the saved index.
     */
    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        boolean isGold = AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold());
        if(!isGold){
            // selectedDistance is not changed for non-gold members, so the bar returns to where
            // the touch started.
            int progress = selectedDistance * DISTANCE_PROGRESS_STEP;
            isbDistance.setProgress(progress);
        }else{
            // show any place select off
            showAnyWhereOption(false);
            tvRegion.setSelected(false);

            selectedDistance = seekBar.getProgress() / DISTANCE_PROGRESS_STEP;
            locationType = 3;
            selectedLocationType(locationType, false);
        }
    }

    /**
     * Turns location callbacks into Message steps that run on the activity through the handler.
     */
    private static class CustomUIHandler extends UIHandler<FilterActivity> {
        public CustomUIHandler(FilterActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FilterActivity page = ref.get();
            PluginManagerActivity activity = page == null ? null : (PluginManagerActivity) page.mActivity;
            // Messages that arrive after the activity is gone (or collected) or finished are
            // ignored.
            if (activity == null || activity.isFinished()) {
                return;
            }

            // Each known message code calls one step; unknown codes are ignored.
            if (MSG_START_LOCATION == msg.what) {
                // get gps location start
                ref.get().onStartLocation();
            } else if (MSG_LOCATION_GOT == msg.what) {
                // convert address
                ref.get().onGotAddress();
            } else if (MSG_GET_ADDRESS_FAILED == msg.what) {
                ref.get().onGetAddressFailed();
            }
        }
    }

    /**
     * Restores the saved distance, closes the loading dialog and offers to retry or go back to the
     * previous location type.
     */
    private void onGetAddressFailed(){
        // show distance selected state
        cleanDistance(mFilterBean.getDistanceIndex());
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Cancel reverts the type to lastLocationType; try again restarts the whole lookup through
        // startLocation.
        final CustomAlertDialog confirmDialog = new CustomAlertDialog(mActivity);
        confirmDialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.tips_gps_location_failed).setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show last location type selected state
                selectedLocationType(lastLocationType, false);

                confirmDialog.dismiss();
            }
        }).setPositiveButton(R.string.label_try_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start location
                startLocation();

                confirmDialog.dismiss();
            }
        }).show();
    }

    /**
     * First step of a lookup: shows the loading dialog, whose cancel listener reverts the distance
     * and type.
     */
    private void onStartLocation(){
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * Last step of a successful lookup: stores type 3 in FilterBean and shows the distance option
     * as selected.
     */
    private void onGotAddress(){
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // cache location type
        mFilterBean.setLocationType(3);
        // show distance selected state
        selectedLocationType(3, false);
    }

    /**
     * Created by each startLocation call and reused to forward permission results.
     */
    private LocationManager mLocationManager;
    /**
     * Type in effect before a GPS lookup began, used to revert the controls when the lookup fails
     * or is cancelled.
     */
    protected int lastLocationType = -1;
    /**
     * 1 anywhere, 2 region, 3 GPS distance; -1 until initDistance sets it.
     */
    protected int locationType = -1;

    /**
     *
     * @param locationType 1-anywhere, 2-select region, 3-gps location
     * @param needJumpPickRegion
     */
    protected void selectedLocationType(int locationType, boolean needJumpPickRegion){
        // Sets the region and distance markers, anywhere button, region text and bean for the
        // given type; type 1 also resets distance to the last option, types 1 and 3 clear the
        // location bean, and other values only reset the markers.
        ivOptionRegion.setSelected(true);
        ivOptionDis.setSelected(false);
        if(locationType == 1){
            showAnyWhereOption(true);
            tvRegion.setSelected(false);
            tvRegion.setHint(R.string.hint_region);

            cleanLocationBean();
            cleanDistance(distanceOptions.length - 1);
        }else if(locationType == 2){
            showAnyWhereOption(false);
            tvRegion.setSelected(true);
            if(needJumpPickRegion){
                doPickRegion();
            }
        }else if(locationType == 3){
            showAnyWhereOption(false);
            tvRegion.setSelected(false);
            ivOptionRegion.setSelected(false);
            ivOptionDis.setSelected(true);

            showDistanceOption();
            tvRegion.setHint(R.string.hint_region);

            cleanLocationBean();
        }
    }

    /**
     * Turns tag selections into the field that matches the selector's type, sending members who
     * are not gold to payment for every selector but match gender.
     */
    class CustomSelectListener implements TagFlowLayout.OnSelectListener{
        private SelectorBase mSelector;
        private List<Map.Entry<String, String>> dataList;

        public CustomSelectListener(SelectorBase selector){
            mSelector = selector;

            dataList = mSelector.getCacheDataList();
        }

        /**
         * For non-gold members the layout is told to redraw from its adapter, which was given the
         * original selection, so the tap is undone.
         */
        @Override
        public void onSelected(Set<Integer> selectPosSet) {
            boolean isTrue = !(mSelector instanceof SelectorManager.MustacheMatchGender);
            boolean isGold = AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold());
            // no gold and not match gender select
            if(!isGold && isTrue){
                if(mSelector instanceof SelectorManager.MustacheSexuality){
                    flSexuality.onChanged();
                }else if(mSelector instanceof SelectorManager.MustacheRole){
                    flRole.onChanged();
                }else if(mSelector instanceof SelectorManager.MustacheBodyType){
                    flBodyType.onChanged();
                }

                RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
                return;
            }

            // Selected keys are summed, e.g. keys 1 and 4 give 5; with no tag selected the sum is
            // 0 and the gender key is empty.
            String key = "";
            int selected = 0;
            for(Integer pos : selectPosSet){
                int keyInt = Integer.parseInt(dataList.get(pos).getKey());
                selected += keyInt;
            }

            key += selected > 0 ? selected : "";

            if(mSelector instanceof SelectorManager.MustacheMatchGender){
                selectedGender = key;
            }else if(mSelector instanceof SelectorManager.MustacheSexuality){
                selectedSexuality = selected;
            }else if(mSelector instanceof SelectorManager.MustacheRole){
                selectedRole = selected;
            }else if(mSelector instanceof SelectorManager.MustacheBodyType){
                selectedBodyType = selected;
            }
        }
    }

    /**
     * Clears the anywhere and region highlights so only the distance option appears chosen.
     */
    private void showDistanceOption(){
        showAnyWhereOption(false);
        tvRegion.setSelected(false);

    }

    /**
     * Moves the bar to the given index, or to the last option when it is negative, e.g. -1 with
     * five options gives index 4 and progress 80.
     */
    protected void cleanDistance(int index){
        if(index < 0){
            index = distanceOptions.length - 1;
        }

        selectedDistance = index;
        // update progress
        isbDistance.setProgress(index * DISTANCE_PROGRESS_STEP);

        // The stored index is cleared on every call, so the distance is only stored again when
        // Done saves selectedDistance.
        mFilterBean.setDistanceIndex(-1);
    }

    /**
     * Empty codes and city -1 mean no region; names are left as they were but are not shown or
     * sent once the codes are empty.
     */
    protected void cleanLocationBean(){
        mLocationBean.setCountryCode("");
        mLocationBean.setRegionCode("");
        mLocationBean.setCityId(-1);
    }

    /**
     * The picked region comes back through onRegionPicked, not as an activity result.
     */
    protected void doPickRegion(){
        // go to pick region
        Intent intent = new Intent(mContext, RegionPickActivity.class);
        intent.putExtra("extra_location_bean", mLocationBean);

        startActivity(intent);
    }

    /**
     * Sets up the location manager with callbacks that post handler messages or update controls,
     * then starts the request with get().
     */
    private void startLocation(){
        mLocationManager = LocationManager.getInstance().with(FilterActivity.this, new OnAddressGotListener() {
            @Override
            public void onStart() {
                Message message = Message.obtain();
                message.what = MSG_START_LOCATION;
                uiHandler.sendMessage(message);
            }

            @Override
            public void onAddressGot(LocationBean locationBean) {
                // cache longitude and latitude
                mFilterBean.setGpsLat(locationBean.getLatitude());
                // Coordinates and the readable region are stored in FilterBean before the handler
                // step that sets type 3.
                mFilterBean.setGpsLon(locationBean.getLongitude());

                // Builds "city, state, country" from the parts, e.g. "A, B, C". An empty part is
                // left out with its comma, e.g. "A, C" without a state.
                String stateAndCountry = locationBean.getCountryName();
                if (!TextUtils.isEmpty(locationBean.getStateName()))
                    stateAndCountry = TextUtils.isEmpty(stateAndCountry) ? locationBean.getStateName() : locationBean.getStateName() + ", " + stateAndCountry;
                if (!TextUtils.isEmpty(locationBean.getCityName()))
                    stateAndCountry = TextUtils.isEmpty(stateAndCountry) ? locationBean.getCityName() : locationBean.getCityName() + ", " + stateAndCountry;
                // cache gps get region
                mFilterBean.setGpsRegion(stateAndCountry);

                Message message = Message.obtain();
                message.what = MSG_LOCATION_GOT;
                uiHandler.sendMessage(message);
            }

            // Runs with a location but no address; distance and type go back to their state before
            // the lookup.
            @Override
            public void onLocationGot(LocationBean locationBean) {
                // show distance selected state
                cleanDistance(mFilterBean.getDistanceIndex());
                selectedLocationType(lastLocationType, false);
            }

            // Asks the member to turn on GPS; cancel and dismiss revert the controls, and open
            // goes to system settings.
            @Override
            public void onGPSClosed() {
                final CustomAlertDialog confirmDialog = new CustomAlertDialog(mActivity);
                confirmDialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.tips_open_gps).setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // show distance selected state
                        cleanDistance(mFilterBean.getDistanceIndex());
                        selectedLocationType(lastLocationType, false);

                        confirmDialog.dismiss();
                    }
                }).setPositiveButton(R.string.label_open, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // go to open gps
                        gotoOpenGPS();

                        confirmDialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // show distance selected state
                        cleanDistance(mFilterBean.getDistanceIndex());
                        selectedLocationType(lastLocationType, false);
                    }
                }).show();
            }

            // Denied permission leaves the controls as they are.
            @Override
            public void onPermissionsDenied() {

            }

            // Failure is reported through the handler so onGetAddressFailed runs the retry dialog.
            @Override
            public void onFailed() {
                Message message = Message.obtain();
                message.what = MSG_GET_ADDRESS_FAILED;
                uiHandler.sendMessage(message);
            }
        }, true);

        mLocationManager.get();
    }

    /**
     * Opens system location settings for a result, so onActivityResult can restart the lookup
     * afterwards.
     */
    private void gotoOpenGPS(){
        // turn to open gps service
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, RES_OPENED_GPS);
    }
}
