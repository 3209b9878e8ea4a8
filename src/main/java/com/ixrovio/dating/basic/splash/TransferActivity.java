/*
 * Routing screen with no toolbar that decides where the app opens. With no profile it opens the
 * splash screen. With a profile it opens either the photo-upload step or the main screen. It
 * finishes itself in every branch, so it never stays in the back stack.
 */
package com.ixrovio.dating.basic.splash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindToolBar;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.ViewUtils;

@BindToolBar(hasToolBar = false)
public class TransferActivity extends PluginManagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the task already has other activities and this launch came from the launcher icon,
        // the screen closes instead of starting the flow again.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            if (mainIntent != null) {
                String action = mainIntent.getAction();
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        doTransfer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void doTransfer() {
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        if (profile != null) {
            if (ViewUtils.getBoolean(R.bool.app_photo_is_request)) {
                // The skip flag is cached per profile id, so one account's choice does not affect
                // another.
                String skipKey = profile.getId() + "_skip_cache";
                String skipStr = ACache.get(BaseApp.getInstance(), skipKey).getAsString("cache_key_skip_photo");
                if (TextUtils.isEmpty(profile.getMainPhoto())) {
                    // The photo step is shown only when the app requires a photo, the profile has
                    // no main photo, and the user has not skipped it (flag empty or "0"). Any
                    // other combination goes to the main screen.
                    if (TextUtils.isEmpty(skipStr) || skipStr.equals("0"))
                        RouteX.getInstance().make(this).build("SignPhotoActivity").navigation();
                    else
                        openMain();
                } else
                    openMain();
            } else
                openMain();
        } else {
            openSplash();
        }
        finish();
    }

    private void openMain() {
        RouteX.getInstance().make(this).build("MainActivity").navigation();
    }

    protected void openSplash() {
        RouteX.getInstance().make(this).build("SplashActivity").navigation();
    }
}
