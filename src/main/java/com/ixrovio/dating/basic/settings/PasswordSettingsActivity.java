/*
 * Checks everything locally before any request. The old password must match the MD5 stored on the
 * cached profile, the new one must pass SignUtils.checkPassword, and the confirmation must equal
 * it. Only then are both passwords sent Base64-encoded through RestClient.updateProfiles. On
 * success the profile gets the new MD5 and Base64 values and is cached again, so the next local
 * check here compares against the new password.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Changes the password through POST app/profile/update with "old_password" and "password"
 * (both Base64, as on sign-up). The old password is checked against the cached MD5 first; on
 * success the cached MD5 and Base64 forms are replaced.
 */
@Layout(layout = "activity_password_settings")
public class PasswordSettingsActivity extends PluginManagerActivity {

    @BindView
    private EditText etOldPassword;

    @BindView
    private EditText etNewPassword;

    @BindView
    private EditText etConfirmPassword;

    private CustomProgressDialog progressDialog;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        setCenterTitle(R.string.label_change_password);
        progressDialog = new CustomProgressDialog(this);
    }

    @OnClick(ids = {"btnSave"})
    public void onSaveClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        // Without a cached profile there is nothing to compare with, so the tap is ignored without
        // a message.
        final ProfileBean profile = BaseApp.getInstance().getMyProfile();
        if (profile == null) {
            return;
        }
        // Unlike the email fields, passwords are not trimmed: spaces count in every check and in
        // what is sent.
        String oldPassword = etOldPassword.getText().toString();
        final String newPassword = etNewPassword.getText().toString();
        // The comparison ignores case, so a stored digest in either upper-case or lower-case hex
        // matches.
        if (!Md5Utils.getMD5(oldPassword).equalsIgnoreCase(profile.getPassword())) {
            ToastUtils.textToast(R.string.tips_incorrect_password);
            return;
        }
        String error = SignUtils.checkPassword(newPassword);
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.textToast(error);
            return;
        }
        // The confirmation is compared exactly and untrimmed. It is checked after the new
        // password's own check, so that error shows first.
        if (!newPassword.equals(etConfirmPassword.getText().toString())) {
            ToastUtils.textToast(R.string.tips_password_not_match);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("old_password", Base64.encode(oldPassword.getBytes()));
        params.put("password", Base64.encode(newPassword.getBytes()));
        progressDialog.show();
        RestClient.updateProfiles(params).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                progressDialog.dismiss();
                // The profile object read when the button was tapped is updated here and written
                // back with cacheMyProfile.
                profile.setPassword(Md5Utils.getMD5(newPassword));
                profile.setRandomStr(Base64.encode(newPassword.getBytes()));
                BaseApp.getInstance().cacheMyProfile(profile);
                ToastUtils.textToast(R.string.tips_password_update_successful);
                finish();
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
}
