/*
 * Shows the cached sign-in name as the current email and sends a new address once
 * SignUtils.checkEmail accepts it. The request uses an ApiService built from RestClient.builder
 * rather than HttpApiClient. On success the same "cache_key_username" entry read at start is
 * overwritten, and the sign-in and forgot-password pages read that key to fill in their email
 * field.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.ApiService;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Changes the account email (POST app/profile/update_email). The new address is remembered as
 * the sign-in name.
 */
@Layout(layout = "activity_email_settings")
public class EmailSettingsActivity extends PluginManagerActivity {

    @BindView
    private TextView tvCurrentEmail;

    @BindView
    private EditText etEmail;

    private CustomProgressDialog progressDialog;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        setCenterTitle(R.string.label_update_email);
        progressDialog = new CustomProgressDialog(this);
        // Null when no name has been cached yet, and then an empty label is shown.
        String current = ACache.get(BaseApp.getInstance()).getAsString("cache_key_username");
        tvCurrentEmail.setText(current == null ? "" : current);
    }

    @OnClick(ids = {"btnSave"})
    public void onSaveClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        // Trimmed, so surrounding spaces neither fail the check nor reach the server or the cache.
        final String email = etEmail.getText().toString().trim();
        // A non-empty result is the message to show; an empty or null result means the address
        // passed.
        String error = SignUtils.checkEmail(email);
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.textToast(error);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        progressDialog.show();
        RestClient.createHttpService(ApiService.class, RestClient.builder).updateEmail(params)
                .enqueue(new OKHttpCallBack<BaseRes>() {
                    @Override
                    public void onSuccess(Call<BaseRes> call, BaseRes res) {
                        progressDialog.dismiss();
                        // Cached only after the server accepts it, so a failed request leaves the
                        // old name in place.
                        ACache.get(BaseApp.getInstance()).put("cache_key_username", email);
                        ToastUtils.textToast(R.string.tips_email_update_successful);
                        finish();
                    }

                    @Override
                    public void onError(BaseRes res) {
                        progressDialog.dismiss();
                        // A null response or a session-invalid code shows no toast, and the page
                        // stays open.
                        if (res != null && BaseRes.CODE_SESSION_INVALID != res.getCode()) {
                            ToastUtils.textToast(res.getMessage());
                        }
                    }
                });
    }
}
