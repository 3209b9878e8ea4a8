/*
 * Fills an edit-profile screen from a ProfileBean and opens an editor for each row when tapped.
 * For each non-empty field, initPage copies the value into the matching selector's selected value
 * and shows that selector's display text. Two composite rows, figure and looking-for, are built as
 * comma-joined strings by their own helpers. Taps are throttled and dispatched by view id: most
 * rows go to BasicUtils.modifyField with the same selector object, while birthday, figure and
 * looking-for open dialogs. Dialog results come back through the listener callbacks, and bus
 * events refresh the rows. verifyStatus is taken from the profile's verify list or from status
 * events; it sets the verify row's label and decides whether tapping opens the photo-verification
 * page.
 */
package app.garvatix.bdsmdating.basic.profile;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.RegionPickActivityApp;
import app.garvatix.bdsmdating.basic.profile.dialog.FigureDialog;
import app.garvatix.bdsmdating.basic.profile.dialog.LookingForDialogApp;
import app.garvatix.bdsmdating.dialog.DatePickerDialog;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.basic.profiles.EditProfilesActivity;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.StatusConstant;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.VerifyBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.rxbus.event.VerifyStatusChangedEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Layout(layout = "activity_edit_profiles")
public class EditProfilesActivityApp extends EditProfilesActivity implements DatePickerDialog.OnDatePickedListener,
        FigureDialog.OnFigureSavedListener, LookingForDialogApp.OnFieldSavedListener {
    /**
     * Bound by view id through the injection annotation. The role, region, relationship,
     * looking-for and about-me rows, and the save button, are inherited fields.
     */
    @BindView private TextView tvBirthday;
    @BindView private TextView tvSexuality;
    @BindView private TextView tvTag;
    @BindView private TextView tvEthnicity;
    @BindView private TextView tvReligion;
    @BindView private TextView tvEducation;
    @BindView private TextView tvOccupation;
    @BindView private TextView tvHobby;
    @BindView private TextView tvFigure;
    @BindView private TextView tvSmoking;
    @BindView private TextView tvDrinking;
    @BindView private TextView tvVerified;

    /**
     * Starts at the int default of 0 until the verify list or a status event sets it. Only the
     * pending and approved values change the label and block the verification route.
     */
    private int verifyStatus;

    @Override
    protected void initPage(final ProfileBean profileBean) {
        // A null profile leaves the page and mProfileBean unchanged.
        if (null == profileBean)
            return;

        // This must be assigned before initPhotoVerify, which reads mProfileBean rather than the
        // parameter.
        mProfileBean = profileBean;

        if (!TextUtils.isEmpty(profileBean.getBirthday()))
            tvBirthday.setText(profileBean.getBirthday());
        initRegion(profileBean);

        // The role row is always set. Its key is the role number turned into a string, so role 3
        // is looked up as "3".
        tvRole.setText(selectorManager.getRole().getData("" + profileBean.getRole()));

        if (!TextUtils.isEmpty(profileBean.getSexuality())) {
            // Setting selected before getData makes the row show this value. The same selector
            // object is later handed to modifyField when the row is tapped, so the edit starts
            // from this selection.
            selectorManager.getSexuality().selected = profileBean.getSexuality();
            tvSexuality.setText(selectorManager.getSexuality().getData());
        }

        if (!TextUtils.isEmpty(profileBean.getTags())) {
            selectorManager.getTags().selected = profileBean.getTags();
            // Tags and hobby are rendered with getData(1), while the single-value rows use
            // getData().
            tvTag.setText(selectorManager.getTags().getData(1));
        }

        if (!TextUtils.isEmpty(profileBean.getEthnicity())) {
            selectorManager.getEthnicity().selected = profileBean.getEthnicity();
            tvEthnicity.setText(selectorManager.getEthnicity().getData());
        }

        if (!TextUtils.isEmpty(profileBean.getReligion())) {
            selectorManager.getReligion().selected = profileBean.getReligion();
            tvReligion.setText(selectorManager.getReligion().getData());
        }

        if (!TextUtils.isEmpty(profileBean.getEducation())) {
            selectorManager.getEducation().selected = profileBean.getEducation();
            tvEducation.setText(selectorManager.getEducation().getData());
        }

        if (!TextUtils.isEmpty(profileBean.getOccupation())) {
            selectorManager.getOccupation().selected = profileBean.getOccupation();
            tvOccupation.setText(selectorManager.getOccupation().getData());
        }

        if (!TextUtils.isEmpty(profileBean.getHobby())) {
            selectorManager.getHobby().selected = profileBean.getHobby();
            tvHobby.setText(selectorManager.getHobby().getData(1));
        }

        if (!TextUtils.isEmpty(profileBean.getRelationship())) {
            // The relationship text is looked up by key without storing a selection on the
            // selector.
            tvRelationshipStatus.setText(selectorManager.getRelationshipStatus()
                    .getData(profileBean.getRelationship()));
        }

        initFigure(profileBean);
        initLookingFor(profileBean);

        if (!TextUtils.isEmpty(profileBean.getSmoking())) {
            selectorManager.getSmoking().selected = profileBean.getSmoking();
            tvSmoking.setText(selectorManager.getSmoking().getData());
        }

        if (!TextUtils.isEmpty(profileBean.getDrinking())) {
            selectorManager.getDrinking().selected = profileBean.getDrinking();
            tvDrinking.setText(selectorManager.getDrinking().getData());
        }

        initPhotoVerify();

        if (!TextUtils.isEmpty(profileBean.getIntroduce()))
            tvAboutMe.setText(profileBean.getIntroduce());
        // The watcher compares against the profileBean passed to this call, not a later
        // mProfileBean.
        tvAboutMe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String aboutMe = tvAboutMe.getText().toString();
                // Save shows only for non-empty text that differs from the stored introduction.
                // For example, with "hi" stored, typing "hi!" shows the button, and deleting back
                // to "hi" or to empty hides it.
                boolean showSave = !TextUtils.isEmpty(aboutMe) && !aboutMe.equals(profileBean.getIntroduce());
                btnSave.setVisibility(showSave ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initFigure(ProfileBean profileBean) {
        // Joins the body-type text, the height converted by AppUtils.cm2in, and the weight plus
        // the kg unit string, separated by ", ". The separator is added only once data is
        // non-empty, so a missing body type leaves no leading comma.
        String data = "";
        if (!TextUtils.isEmpty(profileBean.getBodyType()))
            data += selectorManager.getBodyType().getData(profileBean.getBodyType());
        if (!TextUtils.isEmpty(profileBean.getHeight())) {
            String height = AppUtils.cm2in(AppUtils.moveZero(profileBean.getHeight()));
            data += TextUtils.isEmpty(data) ? height : ", " + height;
        }
        // A weight of "0.00" counts as unset, as does an empty string.
        if (!TextUtils.isEmpty(profileBean.getWeight()) && !"0.00".equals(profileBean.getWeight())) {
            String weight = profileBean.getWeight() + ViewUtils.getString(R.string.unit_kg);
            data += TextUtils.isEmpty(data) ? weight : ", " + weight;
        }
        // If all three parts are empty, the row keeps its previous text instead of being cleared.
        if (!TextUtils.isEmpty(data))
            tvFigure.setText(data);
    }

    /**
     * 初始化照片认证状态
     */
    private void initPhotoVerify() {
        // Takes the status of the first entry whose verify type is "7" and stops there. With no
        // list or no match, verifyStatus keeps its previous value.
        List<VerifyBean> verifyBeanList = mProfileBean.getVerifyList();
        if (null != verifyBeanList && !verifyBeanList.isEmpty()) {
            for (VerifyBean verifyBean : verifyBeanList) {
                if (verifyBean.getVerifyType().equals("7")) {
                    verifyStatus = verifyBean.getVerifyStatus();
                    break;
                }
            }
        }
        setPhotoVerifyStatus();
    }

    private void setPhotoVerifyStatus() {
        // Any other status leaves the label text as it is.
        if (verifyStatus == StatusConstant.STATUS_VERIFY_PENDDING)
            tvVerified.setText(R.string.label_pending);
        else if (verifyStatus == StatusConstant.STATUS_VERIFY_APPROVED)
            tvVerified.setText(R.string.label_verified);
    }

    private void initLookingFor(ProfileBean profileBean) {
        String data = "";
        // An empty gender filter falls back to the selector's totalKey, so this part is always
        // present.
        data += !TextUtils.isEmpty(profileBean.getFilterGender()) ?
                selectorManager.getMatchGender().getData(profileBean.getFilterGender(), 1) :
                selectorManager.getMatchGender().getData(selectorManager.getMatchGender().totalKey, 1);

        // Empty age bounds use the resource defaults. For example, min "" and max "40" give
        // "<default min>-40".
        data += ", " + (TextUtils.isEmpty(profileBean.getFilterMinAge()) ?
                "" + ViewUtils.getInteger(R.integer.app_default_min_age)
                : profileBean.getFilterMinAge())
                + "-" + (TextUtils.isEmpty(profileBean.getFilterMaxAge()) ?
                "" + ViewUtils.getInteger(R.integer.app_default_max_age)
                : profileBean.getFilterMaxAge());

        // Seeking is appended only when set; it also primes the selector's selected value.
        if (!TextUtils.isEmpty(profileBean.getSeeking())) {
            selectorManager.getSeekingFor().selected = profileBean.getSeeking();
            data += ", " + selectorManager.getSeekingFor().getData(1);
        }

        tvLookingFor.setText(data);
    }

    @Override
    @OnClick(ids = {"lnlBirthday", "tvBirthday", "lnlRegion", "tvRegion", "lnlRole", "tvRole",
            "lnlSexuality", "tvSexuality", "lytFigure", "tvFigure", "lnlEthnicity", "tvEthnicity",
            "lnlReligion", "tvReligion", "lnlRelationshipStatus", "tvRelationshipStatus",
            "lnlLookingFor", "tvLookingFor", "lnlSmoking", "tvSmoking", "lnlDrinking", "tvDrinking",
            "lnlVerify", "tvVerified"})
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any dialog or route opens.
        if (ViewUtils.isFastClick())
            return;

        switch (view.getId()) {
            case R.id.lnlBirthday:
            case R.id.tvBirthday:
                pickBirthday();
                break;
            case R.id.lnlRegion:
            case R.id.tvRegion:
                pickRegion();
                break;
            case R.id.lnlRole:
            case R.id.tvRole:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getRole(),
                        R.string.label_role, false, tvRole, "role", mProfileBean);
                break;
            case R.id.lnlSexuality:
            case R.id.tvSexuality:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getSexuality(),
                        R.string.label_sexuality, false, tvSexuality, "sexuality", mProfileBean);
                break;
            case R.id.lytFigure:
            case R.id.tvFigure:
                // The dialog gets a new bean holding only id, body type, weight and height. Its
                // result returns through onFigureSaved, and mProfileBean is not passed to it.
                ProfileBean profileBean = new ProfileBean();
                profileBean.setId(mProfileBean.getId());
                profileBean.setBodyType(mProfileBean.getBodyType());
                profileBean.setWeight(mProfileBean.getWeight());
                profileBean.setHeight(mProfileBean.getHeight());
                FigureDialog figureDialog = FigureDialog.newInstance(profileBean);
                figureDialog.setListener(this);
                figureDialog.show(getSupportFragmentManager(), "FigureDialog");
                break;
            case R.id.lnlEthnicity:
            case R.id.tvEthnicity:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getEthnicity(),
                        R.string.label_ethnicity, false, tvEthnicity, "ethnicity", mProfileBean);
                break;
            case R.id.lnlReligion:
            case R.id.tvReligion:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getReligion(),
                        R.string.label_religion, false, tvReligion, "religion", mProfileBean);
                break;
            case R.id.lnlRelationshipStatus:
            case R.id.tvRelationshipStatus:
                // Relationship uses the modifyField overload without the boolean argument.
                BasicUtils.modifyField(getSupportFragmentManager(),
                        selectorManager.getRelationshipStatus(), R.string.label_relationship_status,
                        tvRelationshipStatus, "relationship", mProfileBean);
                break;
            case R.id.lnlLookingFor:
            case R.id.tvLookingFor:
                // As with the figure row, a new bean holds only the id and the filter fields; the
                // result comes back via onFieldSaved.
                ProfileBean tempProfileBean = new ProfileBean();
                tempProfileBean.setId(mProfileBean.getId());
                tempProfileBean.setFilterGender(mProfileBean.getFilterGender());
                tempProfileBean.setSeeking(mProfileBean.getSeeking());
                tempProfileBean.setFilterMinAge(mProfileBean.getFilterMinAge());
                tempProfileBean.setFilterMaxAge(mProfileBean.getFilterMaxAge());
                LookingForDialogApp lookingForDialog = LookingForDialogApp.newInstance(tempProfileBean);
                lookingForDialog.setListener(this);
                lookingForDialog.show(getSupportFragmentManager(), "LookingForDialog");
                break;
            case R.id.lnlSmoking:
            case R.id.tvSmoking:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getSmoking(),
                        R.string.label_smoking, false, tvSmoking, "smoking", mProfileBean);
                break;
            case R.id.lnlDrinking:
            case R.id.tvDrinking:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getDrinking(),
                        R.string.label_drinking, false, tvDrinking, "drinking", mProfileBean);
                break;
            case R.id.lnlVerify:
            case R.id.tvVerified:
                // The verification page opens only when the status is neither pending nor
                // approved, so verified or pending users stay on this screen.
                if (verifyStatus != StatusConstant.STATUS_VERIFY_PENDDING && verifyStatus != StatusConstant.STATUS_VERIFY_APPROVED) {
                    RouteX.getInstance().make(mContext)
                            .build("PhotoVerifyActivity").navigation();
                }
                break;
        }
    }

    private void pickBirthday() {
        DatePickerDialog dialog = DatePickerDialog.newInstance();
        dialog.setDatePickedListener(this);
        dialog.show(getSupportFragmentManager(), "DatePickerDialog");
    }

    @Override
    public void pickRegion() {
        // The current location bean is passed to the picker. The picked region arrives later as an
        // OnRegionPickedEvent.
        Intent intent = new Intent(mContext, RegionPickActivityApp.class);
        intent.putExtra("extra_location_bean", mLocationBean);
        startActivity(intent);
    }

    /**
     * Handles the remaining rows. Tags, occupation and hobby pass true to modifyField, while
     * education passes false.
     */
    @OnClick(ids = {"lnlTags", "tvTag", "lytEducation", "tvEducation",
            "lytOccupation", "tvOccupation", "lytHobby", "tvHobby"})
    public void onOtherClick(View view) {
        if (ViewUtils.isFastClick())
            return;

        switch (view.getId()) {
            case R.id.lnlTags:
            case R.id.tvTag:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getTags(),
                        R.string.label_tags, true, tvTag, "tags", mProfileBean);
                break;
            case R.id.lytEducation:
            case R.id.tvEducation:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getEducation(),
                        R.string.label_education, false, tvEducation, "education", mProfileBean);
                break;
            case R.id.lytOccupation:
            case R.id.tvOccupation:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getOccupation(),
                        R.string.label_occupation, true, tvOccupation, "occupation", mProfileBean);
                break;
            case R.id.lytHobby:
            case R.id.tvHobby:
                BasicUtils.modifyField(getSupportFragmentManager(), selectorManager.getHobby(),
                        R.string.label_hobbies, true, tvHobby, "hobby", mProfileBean);
                break;
        }
    }

    @Override
    public void onDatePicked(String date, int age) {
        // The row is updated at once, and the request map carries only the birthday key.
        tvBirthday.setText(date);
        Map<String, Object> params = new HashMap<>();
        params.put("birthday", date);
        httpUpdateProfiles(params);
    }

    @Override
    @Subscribe
    public void onRegionPicked(OnRegionPickedEvent event) {
        super.onRegionPicked(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onVerifyStatusChangedEvent(VerifyStatusChangedEvent event) {
        if (null != event) {
            // After this, both the label and the onClick check for the verify row use the new
            // status.
            verifyStatus = event.status;
            setPhotoVerifyStatus();
        }
    }

    @Override
    @Subscribe
    public void onProfilesUpdateEvent(ProfilesUpdateEvent event) {
        // Replaces the working bean with the app's cached profile without redrawing rows. Dialogs
        // opened later copy their fields from this bean.
        mProfileBean = BaseApp.getInstance().getMyProfile();
    }

    @Override
    public void onFieldSaved(ProfileBean profileBean) {
        // Rebuilds the looking-for row from the dialog's bean rather than from mProfileBean.
        initLookingFor(profileBean);
    }

    @Override
    public void onFigureSaved(ProfileBean profileBean) {
        // Rebuilds the figure row from the dialog's bean; if all three parts are empty, the old
        // text stays.
        initFigure(profileBean);
    }
}
