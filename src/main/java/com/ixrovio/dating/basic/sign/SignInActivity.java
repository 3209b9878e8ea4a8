package com.ixrovio.dating.basic.sign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.google.fcm.PushUtils;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

/**
 * Sign-in with email and password (POST app/profile/login). The profile is stored like after
 * sign-up, then the user goes to the photo step (when a main photo is required and missing) or
 * to the main screen.
 */
@Layout(layout = "activity_sign_in", hasToolBar = false)
public class SignInActivity extends PluginManagerActivity {

    @BindView
    protected EditText etEmail;

    @BindView
    protected EditText etPassword;

    private CustomProgressDialog progressDialog;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        progressDialog = new CustomProgressDialog(this);
        // The last email used to sign up or in is filled in.
        String lastEmail = ACache.get(BaseApp.getInstance()).getAsString("cache_key_username");
        if (!TextUtils.isEmpty(lastEmail)) {
            etEmail.setText(lastEmail);
        }
    }

    @OnClick(ids = {"btnSignIn", "tvForgotPass"})
    public void onSignClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.btnSignIn) {
            doSignIn();
        } else {
            RouteX.getInstance().make(this).build("ForgotPasswordActivity").navigation();
        }
    }

    protected void doSignIn() {
        final String email = etEmail.getText().toString().trim();
        final String password = etPassword.getText().toString();
        String error = SignUtils.checkEmail(email);
        if (TextUtils.isEmpty(error)) {
            error = SignUtils.checkPassword(password);
        }
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.textToast(error);
            return;
        }

        // Makes sure the device id is cached: it goes out as a request header.
        SignUtils.makeRandomStr();
        progressDialog.show();
        // The password goes out Base64-encoded, as on sign-up.
        RestClient.login(email, Base64.encode(password.getBytes())).enqueue(new OKHttpCallBack<LoginResBean>() {
            @Override
            public void onSuccess(Call<LoginResBean> call, LoginResBean res) {
                progressDialog.dismiss();
                if (res == null || res.getRes() == null) {
                    return;
                }
                ACache.get(BaseApp.getInstance()).put("cache_key_username", email);
                ProfileBean profile = res.getRes();
                profile.setIsAndroidSignWithGold(res.getConfigDefaultAndroidGold());
                // MD5 is checked locally before deleting the account; the Base64 form is sent
                // with the delete request.
                profile.setPassword(Md5Utils.getMD5(password));
                profile.setRandomStr(Base64.encode(password.getBytes()));

                BaseApp app = BaseApp.getInstance();
                app.clearMyProfiles();
                app.cacheMyProfile(profile);
                PushUtils.register();
                openNextPage(profile);
            }

            @Override
            public void onError(BaseRes res) {
                progressDialog.dismiss();
                if (res != null && BaseRes.CODE_SESSION_INVALID != res.getCode()) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Same choice as the launcher: the photo step when a main photo is required, missing and not
     * skipped before, otherwise the main screen.
     */
    private void openNextPage(ProfileBean profile) {
        String route = "MainActivity";
        if (ViewUtils.getBoolean(R.bool.app_photo_is_request) && TextUtils.isEmpty(profile.getMainPhoto())) {
            String skip = ACache.get(BaseApp.getInstance(), profile.getId() + "_skip_cache")
                    .getAsString("cache_key_skip_photo");
            if (TextUtils.isEmpty(skip) || "0".equals(skip)) {
                route = "SignPhotoActivity";
            }
        }
        RouteX.getInstance().make(this).build(route).navigation();
        finish();
    }

    /**
     * Back returns to the splash page, which finished when this page opened.
     */
    @Override
    public void onBackPressed() {
        RouteX.getInstance().make(this).build("SplashActivity").navigation();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
