/*
 * Prefills the address from the cached sign-in name, checks the trimmed input with
 * SignUtils.checkEmail and sends it to forgetPassword behind a progress dialog. Success shows the
 * reset-mail toast and closes the page. A failed request keeps the page open and shows the server
 * message.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

/**
 * Asks the server to mail a password reset to the given address
 * (POST app/profile/forgot_password).
 */
@Layout(layout = "activity_forgot_password")
public class ForgotPasswordActivity extends PluginManagerActivity {

    @BindView
    private EditText etEmail;

    private CustomProgressDialog progressDialog;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        setCenterTitle(R.string.label_forgot_pass);
        progressDialog = new CustomProgressDialog(this);
        // The sign-in and email settings pages write this same key, so the address last saved
        // there appears here. An empty or missing value leaves the field blank.
        String lastEmail = ACache.get(BaseApp.getInstance()).getAsString("cache_key_username");
        if (!TextUtils.isEmpty(lastEmail)) {
            etEmail.setText(lastEmail);
        }
    }

    @OnClick(ids = {"btnSubmit"})
    public void onSubmitClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        String email = etEmail.getText().toString().trim();
        // A non-empty result is the message to show; an empty or null result lets the request go
        // out.
        String error = SignUtils.checkEmail(email);
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.textToast(error);
            return;
        }
        progressDialog.show();
        HttpApiClient.forgetPassword(email).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                progressDialog.dismiss();
                ToastUtils.textToast(R.string.tips_email_reset_message);
                finish();
            }

            @Override
            public void onError(BaseRes res) {
                progressDialog.dismiss();
                // A null response or a session-invalid code shows nothing beyond closing the
                // dialog.
                if (res != null && BaseRes.CODE_SESSION_INVALID != res.getCode()) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }
}
