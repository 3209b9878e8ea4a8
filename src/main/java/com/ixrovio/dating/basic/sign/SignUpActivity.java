package com.ixrovio.dating.basic.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.fragment.SignFragment;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Sign-up as a row of steps shown one at a time in mContainerLayout. "Continue" asks the current
 * step whether it may go on; steps that end with a server call move the flow themselves through
 * onStepChanged. After the last step the main-photo page opens.
 */
@Layout(layout = "activity_sign_up", hasToolBar = false)
public class SignUpActivity extends PluginManagerActivity implements OnChangeStepListener {

    /**
     * Route names of the steps, by index. Email jumps to 7 (password) and the details step to 9
     * (photo page), so the order matters.
     */
    private static final String[] STEP_ROUTES = {"GenderFragment", "AgeFragment", "NicknameFragment",
            "LocationFragment", "SexualityFragment", "RoleFragment", "EmailFragment",
            "PasswordFragment", "RegisterDetailsFragment"};

    @BindView
    protected TextView btnContinue;

    protected int currentTab;

    protected SignFragment currentPage;

    private final SignFragment[] mPages = new SignFragment[STEP_ROUTES.length];

    @Override
    protected void initUI(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A new sign-up starts from empty data.
            RegisterBean.clear();
        }
        openPage();
    }

    /**
     * Shows the step of currentTab, or the photo page once all steps are done.
     */
    protected void openPage() {
        if (currentTab >= STEP_ROUTES.length) {
            openUploadMainPhotoPage();
            return;
        }
        if (mPages[currentTab] == null) {
            mPages[currentTab] = (SignFragment) RouteM.get(STEP_ROUTES[currentTab]);
        }
        currentPage = mPages[currentTab];
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mContainerLayout, currentPage).commitAllowingStateLoss();
    }

    /**
     * The account exists now; the user is asked for a main photo and sign-up ends.
     */
    protected void openUploadMainPhotoPage() {
        RouteX.getInstance().make(this).build("SignPhotoActivity").navigation();
        finish();
    }

    @OnClick(ids = {"btnContinue"})
    public void onContinueClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (currentPage != null && currentPage.canContinue()) {
            onNext();
        }
    }

    @Override
    public int getCurrentStep() {
        return currentTab;
    }

    @Override
    public void onStepChanged(int step) {
        currentTab = step;
        openPage();
    }

    @Override
    public void onNext() {
        currentTab++;
        openPage();
    }

    /**
     * Back goes to the previous step; on the first step it leaves sign-up for the splash page.
     */
    @Override
    public void onBackPressed() {
        if (currentTab > 0) {
            currentTab--;
            openPage();
        } else {
            RouteX.getInstance().make(this).build("SplashActivity").navigation();
            finish();
        }
    }
}
