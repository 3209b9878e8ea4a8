/*
 * Shows the signed-in user's profile for editing and sends each change to the server as soon as it
 * is made. initUI registers the view list and starts the profile request, and the response fills
 * every field through initPage. Each picker dialog reports back through a listener method, which
 * updates its label and calls httpUpdateProfiles with a small map of server keys. On success, that
 * map is copied into the app-wide profile cache and into mProfileBean, and a ProfilesUpdateEvent
 * is posted on the bus; this activity also receives that event and redraws the interest tags.
 * Picking a height or a single-choice detail goes on to open the next empty field through the
 * index-aligned lists fieldViewList and fieldValueList.
 */
package com.ixrovio.dating.basic.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.dialog.AgePickDialog;
import com.ixrovio.dating.basic.profiles.dialog.FieldPickDialog;
import com.ixrovio.dating.basic.profiles.dialog.HeightPickDialog;
import com.ixrovio.dating.basic.profiles.dialog.LookingForDialog;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetProfileRes;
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
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

@Layout(
        layout = "activity_edit_profiles"
)
public class EditProfilesActivity extends PluginManagerActivity
        implements AgePickDialog.OnAgePickedListener,
        FieldPickDialog.OnFieldPickedListener,
        HeightPickDialog.OnPickedListener {

    /**
     * Indexes shared by fieldViewList and fieldValueList, so the view and the stored value of one
     * field sit at the same position. The numeric order is also the auto-advance order used by
     * showNext: height, body type, ethnicity, religion, relationship, drinking, smoking, then the
     * interest tags.
     */
    private final static int FIELD_ORDER_HEIGHT = 0;
    private final static int FIELD_ORDER_BODY_TYPE = 1;
    private final static int FIELD_ORDER_ETHNICITY = 2;
    private final static int FIELD_ORDER_RELIGION = 3;
    private final static int FIELD_ORDER_RELATIONSHIP = 4;
    private final static int FIELD_ORDER_DRINKING = 5;
    private final static int FIELD_ORDER_SMOKING = 6;
    private final static int FIELD_ORDER_DETAILS = 7;

    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    protected TextView tvAge;
    @BindView
    protected TextView tvRole;
    @BindView
    protected TextView tvRegion;
    @BindView
    protected TextView btnSave;
    @BindView
    private TagFlowLayout flDetails;
    @BindView
    protected TextView tvHeight;
    @BindView
    protected TextView tvBodyType;
    @BindView
    protected TextView tvEthnicity;
    @BindView
    protected TextView tvReligion;
    @BindView
    protected TextView tvSmoking;
    @BindView
    protected TextView tvDrinking;
    @BindView
    protected TextView tvRelationshipStatus;
    @BindView
    protected EditText tvAboutMe;
    @BindView
    private TextView tvSexuality;
    @BindView
    protected TextView tvLookingFor;

    /**
     * Turns the stored keys of each profile field into display text, for labels and for the picker
     * dialogs.
     */
    protected SelectorManager selectorManager = SelectorManager.getInstance();

    /**
     * Layout resource inflated for each interest tag in initDetails.
     */
    @BindRes
    private int itemProfileTag;
    /**
     * Built from the loaded profile in initRegion and replaced when a region is picked. It is sent
     * to RegionPickActivity and read back by onGotAddress.
     */
    protected LocationBean mLocationBean;
    /**
     * Null until the first profile response reaches initPage. After that, each successful update
     * changes it key by key, and each ProfilesUpdateEvent replaces it with the cached profile.
     */
    protected ProfileBean mProfileBean;


    /**
     * Views to click for each field, in FIELD_ORDER_* positions. They are filled once in initUI.
     */
    private List<View> fieldViewList = new ArrayList<>();
    /**
     * Current raw value for each field, in FIELD_ORDER_* positions. It stays empty until initPage
     * fills it, and every setter below checks for that before calling set.
     */
    private List<String> fieldValueList = new ArrayList<>();

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_edit_profiles);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        mDataLoadLayout.showContent();
        mDataLoadLayout.showLoading();
        // Each view is inserted at its constant's index in ascending order, so the list index
        // equals the constant. Inserting out of order would shift entries or throw, because
        // add(index) cannot go past the current size.
        fieldViewList.add(FIELD_ORDER_HEIGHT, tvHeight);
        fieldViewList.add(FIELD_ORDER_BODY_TYPE, tvBodyType);
        fieldViewList.add(FIELD_ORDER_ETHNICITY, tvEthnicity);
        fieldViewList.add(FIELD_ORDER_RELIGION, tvReligion);
        fieldViewList.add(FIELD_ORDER_RELATIONSHIP, tvRelationshipStatus);
        fieldViewList.add(FIELD_ORDER_DRINKING, tvDrinking);
        fieldViewList.add(FIELD_ORDER_SMOKING, tvSmoking);
        fieldViewList.add(FIELD_ORDER_DETAILS, flDetails);

        httpGetProfilesDetails();


        // The guard keeps the activity from being registered twice on the bus. It needs
        // registration to receive region picks and profile update events.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * Requests the full profile for the cached user id. A response with no body only hides the
     * loading state, and any other success runs the cache update and then builds the page. On
     * failure the layout shows a network error whose retry calls this method again.
     */
    protected void httpGetProfilesDetails() {
        final ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        Call<GetProfileRes> call = RestClient.getProfilesDetails(profileBean.getId());
        call.enqueue(new OKHttpCallBack<GetProfileRes>() {

            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes entity) {
                mDataLoadLayout.showContent();
                if (entity == null || entity.getRes() == null) {
                    return;
                }

                // The cached bean and the fetched bean go to AppUtils.updateProfileCache before
                // the page reads the fetched one.
                AppUtils.updateProfileCache(profileBean, entity.getRes());

                initPage(entity.getRes());
            }

            @Override
            public void onError(BaseRes entity, final Call<GetProfileRes> call) {
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }
                        // The failed call is cancelled before a new one is started, so the retry
                        // click sends exactly one fresh request.
                        if (call != null) {
                            call.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        httpGetProfilesDetails();
                    }
                });
            }
        });
    }

    /**
     * Fills every label from the fetched profile and seeds fieldValueList in FIELD_ORDER_*
     * positions. Optional fields whose stored value is empty keep whatever text the layout already
     * had. Region, details and about-me are set up by their own methods.
     */
    protected void initPage(ProfileBean entity) {
        mProfileBean = entity;
        initRegion(entity);

        // age
        tvAge.setText(AppUtils.makeAge(entity));

        // sexuality
        tvSexuality.setText(selectorManager.getSexuality().getData(
                entity.getSexuality()));

        //Role
        tvRole.setText(selectorManager.getRole().getData(
                entity.getRole() + "", 1));

        // height
        if (!TextUtils.isEmpty(entity.getHeight()) && tvHeight != null) {
            tvHeight.setText(selectorManager.getHeight().getData(
                    entity.getHeight()));
        }

        // Body type
        if (!TextUtils.isEmpty(entity.getBodyType()) && tvBodyType != null) {
            tvBodyType.setText(selectorManager.getBodyType().getData(
                    entity.getBodyType()));
        }

        // Ethnicity
        if (!TextUtils.isEmpty(entity.getEthnicity())) {
            tvEthnicity.setText(selectorManager.getEthnicity().getData(
                    entity.getEthnicity()));
        }

        // Religion
        if (!TextUtils.isEmpty(entity.getReligion())) {
            tvReligion.setText(selectorManager.getReligion().getData(
                    entity.getReligion()));
        }

        // Relationship status
        if (!TextUtils.isEmpty(entity.getRelationship())) {
            tvRelationshipStatus.setText(selectorManager
                    .getRelationshipStatus()
                    .getData(entity.getRelationship()));
        }

        // Drinking
        if (!TextUtils.isEmpty(entity.getDrinking())) {
            tvDrinking.setText(selectorManager.getDrinking().getData(
                    entity.getDrinking()));
        }

        // Smoking
        if (!TextUtils.isEmpty(entity.getSmoking())) {
            tvSmoking.setText(selectorManager.getSmoking().getData(
                    entity.getSmoking()));
        }


        // An empty age filter falls back to the app_default_max_age or app_default_min_age integer
        // resource. The label reads "min-max" with no spaces, while pickSeeking writes "min -
        // max".
        String maxAge = TextUtils.isEmpty(entity.getFilterMaxAge()) ? ""
                + ViewUtils.getInteger(R.integer.app_default_max_age)
                : entity.getFilterMaxAge();
        String minAge = TextUtils.isEmpty(entity.getFilterMinAge()) ? ""
                + ViewUtils.getInteger(R.integer.app_default_min_age) : entity
                .getFilterMinAge();
        tvLookingFor.setText(minAge + "-" + maxAge);

        // Set profile field value
        fieldValueList.add(FIELD_ORDER_HEIGHT, mProfileBean.getHeight());
        fieldValueList.add(FIELD_ORDER_BODY_TYPE, mProfileBean.getBodyType());
        fieldValueList.add(FIELD_ORDER_ETHNICITY, mProfileBean.getEthnicity());
        fieldValueList.add(FIELD_ORDER_RELIGION, mProfileBean.getReligion());
        fieldValueList.add(FIELD_ORDER_RELATIONSHIP, mProfileBean.getRelationship());
        fieldValueList.add(FIELD_ORDER_DRINKING, mProfileBean.getDrinking());
        fieldValueList.add(FIELD_ORDER_SMOKING, mProfileBean.getSmoking());
        // The details slot starts as "0", which showNext reads as empty. initDetails then replaces
        // it with the number of tags shown.
        fieldValueList.add(FIELD_ORDER_DETAILS, "0");

        initDetails(entity, false);
        initAboutMe(entity);
    }

    /**
     * The saved introduction is set before the watcher is attached, so filling it in does not show
     * the save button. After that, any non-empty text shows the button and empty text hides it
     * with INVISIBLE, which keeps its space in the layout.
     */
    protected void initAboutMe(ProfileBean entity) {
        if (!TextUtils.isEmpty(entity.getIntroduce())) {
            tvAboutMe.setText(entity.getIntroduce());
        }

        tvAboutMe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnSave.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds a fresh LocationBean from the profile's city, state and country. Each level is copied
     * only when its name is non-empty, and the city id is parsed from its text into a long. The
     * label text itself comes from BasicUtils.makeRegion, not from this bean.
     */
    protected void initRegion(ProfileBean entity) {
        mLocationBean = new LocationBean();
        if (!TextUtils.isEmpty(entity.getCityName())) {
            mLocationBean.setCityName(entity.getCityName());

            mLocationBean.setCityId(Long.parseLong(entity
                    .getCityGeoNameId()));
        }

        if (!TextUtils.isEmpty(entity.getStateName())) {
            mLocationBean.setRegionCode(entity.getStateGeoNameId());
            mLocationBean.setStateName(entity.getStateName());
        }

        if (!TextUtils.isEmpty(entity.getCountryName())) {
            mLocationBean.setCountryCode(entity.getCountryGeoNameId());
            mLocationBean.setCountryName(entity.getCountryName());
        }

        tvRegion.setText(BasicUtils.makeRegion(entity));
    }

    /**
     * Merges the music, movies, sports, food-and-drink and personality keys into one set of
     * key/label entries and shows them as tags. Because the set is a HashSet, equal entries
     * collapse and the tags have no fixed order. Both calls shown pass false for nextOnDone. If it
     * were true, auto-advance would start from the height field.
     */
    private void initDetails(ProfileBean entity, final boolean nextOnDone) {
        Set<Map.Entry<String, String>> dataSet = new HashSet<>();

        // Music, movies, sports, food, personality
        if (!TextUtils.isEmpty(entity.getMusic())) {
            Set<Map.Entry<String, String>> music = selectorManager
                    .getMusic().getDataSetByKeys(entity.getMusic());
            if (music != null && !music.isEmpty()) {
                dataSet.addAll(music);
            }
        }
        if (!TextUtils.isEmpty(entity.getMovies())) {
            Set<Map.Entry<String, String>> movies = selectorManager
                    .getMovies().getDataSetByKeys(entity.getMovies());
            if (movies != null && !movies.isEmpty()) {
                dataSet.addAll(movies);
            }
        }

        if (!TextUtils.isEmpty(entity.getSports())) {
            Set<Map.Entry<String, String>> sports = selectorManager
                    .getSports().getDataSetByKeys(entity.getSports());
            if (sports != null && !sports.isEmpty()) {
                dataSet.addAll(sports);
            }
        }

        if (!TextUtils.isEmpty(entity.getFoodAndDrink())) {
            Set<Map.Entry<String, String>> food = selectorManager
                    .getFoodAndDrink().getDataSetByKeys(
                            entity.getFoodAndDrink());
            if (food != null && !food.isEmpty()) {
                dataSet.addAll(food);
            }
        }

        if (!TextUtils.isEmpty(entity.getPersonality())) {
            Set<Map.Entry<String, String>> personality = selectorManager.getPersonality().getDataSetByKeys(entity.getPersonality());
            if (personality != null && !personality.isEmpty()) {
                dataSet.addAll(personality);
            }
        }

        final LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        TagAdapter<Map.Entry<String, String>> mAdapter = new TagAdapter<Map.Entry<String, String>>(
                new ArrayList<>(dataSet)) {

            @Override
            public View getView(FlowLayout parent, int position,
                                Map.Entry<String, String> item) {
                // The tag view is inflated against flDetails for its layout params but is not
                // attached, because the TagFlowLayout adds it itself.
                TextView tv = (TextView) mLayoutInflater.inflate(
                        itemProfileTag, flDetails, false);
                tv.setText(item.getValue());
                return tv;
            }
        };
        flDetails.setAdapter(mAdapter);
        // Tapping any tag opens the full interests editor. Returning true marks the tap as
        // handled.
        flDetails.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position,
                                      FlowLayout parent) {
                editOthers();
                return true;
            }
        });

        // Stores the tag count as the details value, for example "3" for three tags or "0" for
        // none, so showNext knows whether details still need filling. This is skipped before
        // initPage has seeded the list.
        if(fieldValueList != null && !fieldValueList.isEmpty())
            fieldValueList.set(FIELD_ORDER_DETAILS, flDetails.getAdapter().getCount() + "");

        if(nextOnDone)
            showNext(FIELD_ORDER_HEIGHT);

    }

    @OnClick(ids = {
            "lnlAge",
            "tvAge",
            "lnlRegion",
            "tvRegion",
            "lnlSexuality",
            "tvSexuality",
            "lnlRole",
            "tvRole",
            "lnlHeight",
            "tvHeight",
            "lnlBodyType",
            "tvBodyType",
            "lnlEthnicity",
            "tvEthnicity",
            "lnlReligion",
            "tvReligion",
            "lnlRelationshipStatus",
            "tvRelationshipStatus",
            "lnlDrinking",
            "tvDrinking",
            "lnlSmoking",
            "tvSmoking",
            "lnlLookingFor",
            "tvLookingFor",
            "lnlDetails",
            "flDetails"
    })
    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so a double tap does not open two dialogs.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        // Each field can be reached from both its row container and its label. The matching picker
        // opens with the current raw value preselected from mProfileBean.
        if (id == R.id.lnlAge || id == R.id.tvAge) {
            pickAge();
        } else if (id == R.id.lnlRegion || id == R.id.tvRegion) {
            pickRegion();
        } else if (id == R.id.lnlSexuality || id == R.id.tvSexuality) {
            pickField(R.string.label_sexuality,
                    selectorManager.getSexuality(),
                    mProfileBean.getSexuality());
        } else if (id == R.id.lnlRole || id == R.id.tvRole) {
            pickField(R.string.label_role,
                    selectorManager.getRole(),
                    mProfileBean.getRole() + "");
        } else if (id == R.id.lnlHeight || id == R.id.tvHeight) {
            pickHeight(mProfileBean.getHeight());
        } else if (id == R.id.lnlBodyType || id == R.id.tvBodyType) {
            pickField(R.string.label_body_type,
                    selectorManager.getBodyType(),
                    mProfileBean.getBodyType());
        } else if (id == R.id.lnlEthnicity || id == R.id.tvEthnicity) {
            pickField(R.string.label_ethnicity, selectorManager.getEthnicity(),
                    mProfileBean.getEthnicity());
        } else if (id == R.id.lnlReligion || id == R.id.tvReligion) {
            pickField(R.string.label_religion, selectorManager.getReligion(), mProfileBean.getReligion());
        } else if (id == R.id.lnlRelationshipStatus || id == R.id.tvRelationshipStatus) {
            pickField(R.string.label_relationship_status, selectorManager.getRelationshipStatus(), mProfileBean.getRelationship());
        } else if (id == R.id.lnlDrinking || id == R.id.tvDrinking) {
            pickField(R.string.label_drinking,
                    selectorManager.getDrinking(), mProfileBean.getDrinking());
        } else if (id == R.id.lnlSmoking || id == R.id.tvSmoking) {
            pickField(R.string.label_smoking, selectorManager.getSmoking(),
                    mProfileBean.getSmoking());
        } else if (id == R.id.lnlLookingFor || id == R.id.tvLookingFor) {
            pickSeeking();
        } else if (id == R.id.lnlDetails || id == R.id.flDetails) {
            editOthers();
        }
    }

    protected void pickAge() {
        AgePickDialog mDialog = AgePickDialog.newInstance(AppUtils.makeAge(mProfileBean));
        mDialog.setListener(this);
        mDialog.show(getSupportFragmentManager(), "AgePickDialog");
    }

    /**
     * The result does not come back as an activity result. It arrives as an OnRegionPickedEvent on
     * the bus and is handled in onRegionPicked.
     */
    protected void pickRegion() {
        Intent mIntent = new Intent(mContext, RegionPickActivity.class);
        mIntent.putExtra("extra_location_bean", mLocationBean);
        startActivity(mIntent);
    }

    /**
     * The dialog gets the selector's simple class name as its field name, and onFieldPicked
     * receives that name back to decide which field changed. isRole is true only for the role
     * selector, found by comparing simple class names.
     */
    protected void pickField(int titleRes, SelectorBase selectorBase, String checkedValue) {
        boolean isRole = selectorBase.getClass().getSimpleName().equals(SelectorManager.MustacheRole.class.getSimpleName());
        FieldPickDialog dialog = FieldPickDialog.newInstance(ViewUtils.getString(titleRes),
                selectorBase.getClass().getSimpleName(), checkedValue, isRole);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "FieldPickDialog");
    }

    protected void pickHeight(String currentHeight) {
        HeightPickDialog dialog = HeightPickDialog.newInstance(currentHeight);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "HeightPickDialog");
    }

    /**
     * Passes only the id and the five interest fields to the interests editor in a new
     * ProfileBean. The tags here are redrawn when a ProfilesUpdateEvent arrives.
     */
    private void editOthers() {
        ProfileBean entity = new ProfileBean();
        entity.setId(mProfileBean.getId());
        entity.setMusic(mProfileBean.getMusic());
        entity.setMovies(mProfileBean.getMovies());
        entity.setSports(mProfileBean.getSports());
        entity.setFoodAndDrink(mProfileBean.getFoodAndDrink());
        entity.setPersonality(mProfileBean.getPersonality());

        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_profile_bean", entity);

        RouteX.getInstance().make(mContext)
                .build("EditProfileOthersActivity")
                .with(bundle)
                .navigation();
    }

    /**
     * Does nothing unless a country code is set. It builds the label from the most specific parts
     * available, for example city "A", state "B", country "C" gives "A, B, C", and no city but
     * state "B" gives "B, C". The city is included only when its id is positive. The country keys
     * are always sent, and city and state keys are added only when present.
     */
    protected void onGotAddress(boolean update) {
        if (mLocationBean == null
                || TextUtils.isEmpty(mLocationBean.getCountryCode())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        String address = "";
        if (mLocationBean.getCityId() > 0) {
            address = mLocationBean.getCityName();
            params.put("city_geo_name_id", mLocationBean.getCityId());
            params.put("city_name", mLocationBean.getCityName());
        }

        if (!TextUtils.isEmpty(mLocationBean.getRegionCode())) {
            if (TextUtils.isEmpty(address)) {
                address = mLocationBean.getStateName();
            } else {
                address = address + ", " + mLocationBean.getStateName();
            }
            params.put("state_geo_name_id", mLocationBean.getRegionCode());
            params.put("state_name", mLocationBean.getStateName());
        }

        if (TextUtils.isEmpty(address)) {
            address = mLocationBean.getCountryName();
        } else {
            address = address + ", " + mLocationBean.getCountryName();
        }
        tvRegion.setText(address);

        params.put("country_geo_name_id", mLocationBean.getCountryCode());
        params.put("country_name", mLocationBean.getCountryName());

        httpUpdateProfiles(params);
    }

    @Override
    public void onAgePicked(int age) {
        // The label changes before the server replies. A failed update leaves it showing the new
        // age.
        tvAge.setText("" + age);
        Map<String, Object> params = new HashMap<>();
        params.put("age", age);
        httpUpdateProfiles(params);
    }

    /**
     * Finds the changed field by comparing the returned name with each selector's simple class
     * name. It updates the label and the server key. Body type through smoking also store the
     * value and move auto-advance on to the next field. Sexuality and role do not take part in
     * auto-advance.
     */
    @Override
    public void onFieldPicked(String fieldName, String checkedValue) {
        Map<String, Object> params = new HashMap<>();
        if (fieldName.equals(SelectorManager.MustacheSexuality.class.getSimpleName())) {
            tvSexuality.setText(selectorManager.getSexuality().getData(checkedValue));
            params.put("sexuality", checkedValue);
        } else if (fieldName.equals(SelectorManager.MustacheRole.class.getSimpleName())) {
            tvRole.setText(selectorManager.getRole().getData(checkedValue, 1));
            params.put("role", checkedValue);
        } else if(fieldName.equals(SelectorManager.MustacheBodyType.class.getSimpleName())) {
            if(fieldValueList != null && !fieldValueList.isEmpty())
                fieldValueList.set(FIELD_ORDER_BODY_TYPE, checkedValue);
            // showNext runs before this field's label is updated. Its click is delayed, so the
            // label is set well before the next dialog opens.
            showNext(FIELD_ORDER_ETHNICITY);

            tvBodyType.setText(selectorManager.getBodyType().getData(checkedValue));
            params.put("body_type", checkedValue);
        } else if(fieldName.equals(SelectorManager.MustacheEthnicity.class.getSimpleName())) {
            if(fieldValueList != null && !fieldValueList.isEmpty())
                fieldValueList.set(FIELD_ORDER_ETHNICITY, checkedValue);
            showNext(FIELD_ORDER_RELIGION);

            tvEthnicity.setText(selectorManager.getEthnicity().getData(checkedValue));
            params.put("ethnicity", checkedValue);
        } else if(fieldName.equals(SelectorManager.MustacheReligion.class.getSimpleName())) {
            if(fieldValueList != null && !fieldValueList.isEmpty())
                fieldValueList.set(FIELD_ORDER_RELIGION, checkedValue);
            showNext(FIELD_ORDER_RELATIONSHIP);

            tvReligion.setText(selectorManager.getReligion().getData(checkedValue));
            params.put("religion", checkedValue);
        } else if(fieldName.equals(SelectorManager.MustacheRelationshipStatus.class.getSimpleName())) {
            if(fieldValueList != null && !fieldValueList.isEmpty())
                fieldValueList.set(FIELD_ORDER_RELATIONSHIP, checkedValue);
            showNext(FIELD_ORDER_DRINKING);

            tvRelationshipStatus.setText(selectorManager.getRelationshipStatus().getData(checkedValue));
            params.put("relationship", checkedValue);
        } else if(fieldName.equals(SelectorManager.MustacheDrinking.class.getSimpleName())) {
            if(fieldValueList != null && !fieldValueList.isEmpty())
                fieldValueList.set(FIELD_ORDER_DRINKING, checkedValue);
            showNext(FIELD_ORDER_SMOKING);

            tvDrinking.setText(selectorManager.getDrinking().getData(checkedValue));
            params.put("drinking", checkedValue);
        } else if(fieldName.equals(SelectorManager.MustacheSmoking.class.getSimpleName())) {
            if(fieldValueList != null && !fieldValueList.isEmpty())
                fieldValueList.set(FIELD_ORDER_SMOKING, checkedValue);
            showNext(FIELD_ORDER_DETAILS);

            tvSmoking.setText(selectorManager.getSmoking().getData(checkedValue));
            params.put("smoking", checkedValue);
        }

        // Set custom view value for app
        initAppOwnField(fieldName, checkedValue, params);

        httpUpdateProfiles(params);
    }

    /** subclass override */
    protected void initAppOwnField(String fieldName, String checkedValue,
                                   Map<String, Object> params){}

    /**
     * Height comes from its own dialog as a string of centimetres. An empty result changes nothing
     * and sends nothing. Otherwise auto-advance continues from body type.
     */
    @Override
    public void onPicked(String cm) {
        if (!TextUtils.isEmpty(cm)) {
            if(fieldValueList != null && !fieldValueList.isEmpty())
                fieldValueList.set(FIELD_ORDER_HEIGHT, cm);
            showNext(FIELD_ORDER_BODY_TYPE);

            tvHeight.setText(selectorManager.getHeight().getData(cm));

            Map<String, Object> params = new HashMap<>();
            params.put("height", cm);
            httpUpdateProfiles(params);
        }
    }

    /** Opens the first field from the given position on that has no value yet **/
    protected void showNext(int currentFocus) {
        // nextFocus advances together with i, so when the loop stops it points at the first
        // unfilled index at or after currentFocus. For example, with height "170", body type "",
        // and showNext(0), the loop skips index 0 and picks tvBodyType at index 1.
        int nextFocus = currentFocus;
        View mViewToShow = null; // Current no value field
        int size = fieldValueList.size();
        for(int i = currentFocus; i < size; i++) {
            String fieldValue = fieldValueList.get(i);
            // A field counts as filled only when its value is non-empty and not "0" or "-1". So an
            // empty details slot ("0") and a stored "-1" both reopen their pickers.
            if(!TextUtils.isEmpty(fieldValue) && !"0".equals(fieldValue) && !"-1".equals(fieldValue)) {
                nextFocus++;
                continue;
            }
            mViewToShow = fieldViewList.get(nextFocus);
            break;
        }
        // When every field from currentFocus on is filled, nothing is clicked and the chain stops.
        if(mViewToShow != null) {
            final View nextView = mViewToShow;
            // The click is posted on a Handler of the calling thread and runs 500 ms later, after
            // the current dialog callback has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextView.performClick();
                }
            }, 500);

        }
    }

    /**
     * A new dialog is created on each open with no preset range. The chosen bounds update the
     * label at once and are sent as filter_min_age and filter_max_age.
     */
    protected void pickSeeking() {
        LookingForDialog mDialog = new LookingForDialog();
        mDialog.setListener(new LookingForDialog.OnAgePickedListener() {
            @Override
            public void onAgePicked(Number minAge, Number maxAge) {
                tvLookingFor.setText(minAge + " - " + maxAge);
                Map<String, Object> params = new HashMap<>();
                params.put("filter_min_age", minAge);
                params.put("filter_max_age", maxAge);
                httpUpdateProfiles(params);
            }
        });
        mDialog.show(getSupportFragmentManager(), "LookingForDialog");
    }

    /**
     * Sends the whole current introduction text as one update. Whether the button hides afterwards
     * is decided in the success callback.
     */
    @OnClick(ids = "btnSave")
    public void onSaveClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("introduce", tvAboutMe.getText().toString());
        httpUpdateProfiles(params);
    }

    /** Hook for subclasses after a successful profile update */
    protected void onUpdateSuccessful(Map<String, Object> params) {}

    /**
     * Sends only the given keys. On success, each key and the toString of its value are written to
     * the app-wide profile cache and, once loaded, to mProfileBean, so later pickers preselect the
     * new values. On failure, nothing local is rolled back, and the server message is shown unless
     * the code is CODE_SESSION_INVALID.
     */
    public void httpUpdateProfiles(final Map<String, Object> params) {
        Call<BaseRes> call = RestClient.updateProfiles(params);
        call.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes entity) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    BaseApp.getInstance().cacheMyProfile(entry.getKey(), entry.getValue().toString());

                    if(mProfileBean != null) {
                        mProfileBean.update(entry.getKey(), entry.getValue().toString());
                    }
                }

                // The button is hidden only if the field still holds exactly the text that was
                // sent.
                if (params.containsKey("introduce")
                        && tvAboutMe.getText().toString().equals(params.get("introduce"))) {
                    // After a successful save the button is removed from the layout (GONE), unless
                    // the text was edited again meanwhile. The watcher shows it on the next edit.
                    btnSave.setVisibility(View.GONE);
                    tvAboutMe.clearFocus();
                    ScreenUtils.hideSoftKeyboardIfShow(mActivity);
                }

                // Other operation after update successful
                onUpdateSuccessful(params);

                // This activity also receives the event, so every successful update, whatever its
                // key, rebuilds the interest tags from the cached profile.
                BusProvider.getInstance().post(new ProfilesUpdateEvent());
            }

            @Override
            public void onError(BaseRes entity) {
                if (BaseRes.CODE_SESSION_INVALID != entity.getCode()) {
                    ToastUtils.textToast(entity.getMessage());
                }
            }
        });
    }

    /**
     * Ignores empty events. Otherwise it takes the picked location as the new state and sends it
     * to the server through onGotAddress.
     */
    @Subscribe
    public void onRegionPicked(OnRegionPickedEvent event) {
        if (event == null || event.locationBean == null) {
            return;
        }
        mLocationBean = event.locationBean;
        onGotAddress(false);
    }

    /**
     * Replaces mProfileBean with the app-wide cached profile and redraws only the tags. The other
     * labels have already been set by the callbacks that sent the update.
     */
    @Subscribe
    public void onProfilesUpdateEvent(ProfilesUpdateEvent event) {
        mProfileBean = BaseApp.getInstance().getMyProfile();
        initDetails(mProfileBean, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is printed and swallowed, so teardown still finishes.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
