/*
 * Checks that the trimmed feedback text is not empty, then sends it to postFeedback with a null
 * second argument behind a progress dialog. The page closes with a success toast; on error it
 * stays open with the text intact.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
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
 * Sends a feedback text (POST app/profile/feedback) and closes once it is accepted.
 */
@Layout(layout = "activity_feedback")
public class FeedbackActivity extends PluginManagerActivity {

    @BindView
    private EditText etContent;

    private CustomProgressDialog progressDialog;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        setCenterTitle(R.string.label_feedback_title);
        progressDialog = new CustomProgressDialog(this);
    }

    @OnClick(ids = {"btnSubmit"})
    public void onSubmitClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        // Trimmed, so text made only of spaces counts as empty and is refused before any request.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            // The message template is filled with the feedback label, which names the missing
            // field.
            ToastUtils.textToast(ViewUtils.getString(R.string.tips_param_request, R.string.label_feedback));
            return;
        }
        progressDialog.show();
        HttpApiClient.postFeedback(content, null).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                progressDialog.dismiss();
                ToastUtils.textToast(R.string.tips_feedback_post_successfully);
                // Runs only after the server accepts the text; on error the page stays open so the
                // text can be sent again.
                finish();
            }

            @Override
            public void onError(BaseRes res) {
                progressDialog.dismiss();
                // A null response or a session-invalid code skips the toast, but the dialog closes
                // either way.
                if (res != null && BaseRes.CODE_SESSION_INVALID != res.getCode()) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }
}
