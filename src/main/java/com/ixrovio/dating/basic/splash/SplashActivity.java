/*
 * Full-screen entry screen with a service-agreement line and sign-up and sign-in buttons. Each
 * time the screen starts, it fetches system settings on a pool thread unless a copy is already
 * cached. Either button routes to its screen and closes this one, so Back from the next screen
 * does not return here.
 */
package com.ixrovio.dating.basic.splash;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.utils.ServiceAgreementUtils;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.ThreadPoolManager;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PackageUtils;
import com.ixrovio.library.utils.ViewUtils;

@Layout(hasToolBar = false, layout = "activity_splash")
public class SplashActivity extends PluginManagerActivity {

    @BindView
    protected TextView tvAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the status bar while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        new ServiceAgreementUtils(mContext).initAgreement(tvAgreement, ViewUtils.getColor(R.color.color_splash_sa));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, but the cache check makes repeat starts return early once settings
        // are stored.
        loadSystemSettings();
    }

    private void loadSystemSettings() {
        ACache aCache = ACache.get(BaseApp.getInstance(),PackageUtils.getPackageName());
        String systemSettingsStr = aCache.getAsString("cache_system_settings");
        if (!TextUtils.isEmpty(systemSettingsStr))
            return;
        // The fetch runs on a worker thread so start-up does not wait on it, and the cache check
        // above depends on it storing its result under that key.
        ThreadPoolManager.getInstance().execute(AppUtils::getSystemSettings);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    @OnClick(ids = {"btnSignUp", "btnSignIn"})
    public void onClick(View v) {
        // Drops taps that come too soon after the previous one, so a double tap does not open two
        // screens.
        if (ViewUtils.isFastClick())
            return;
        int id = v.getId();
        if (id == R.id.btnSignUp)
            doSignUp();
        else if (id == R.id.btnSignIn)
            doSignIn();
    }

    protected void doSignUp() {
        RouteX.getInstance().make(this).build("SignUpActivity").navigation();
        finish();
    }

    protected void doSignIn() {
        RouteX.getInstance().make(this).build("SignInActivity").navigation();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen instead of running the default Back handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
