/*
 * Registration step that collects an email address. A text watcher from SignUtils drives the clear
 * button and the prompt while typing. canContinue first checks the format locally, then rejects an
 * address whose part before "@" equals the nickname, then asks the server to validate it. Only the
 * server's success callback saves the email and tells the host activity to move to step 7. So
 * canContinue always returns false, and advancing happens later, asynchronously. The host activity
 * is expected to implement OnChangeStepListener.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

@Layout(layout = "fragment_register_email")
public class EmailFragment extends SignFragment implements TextView.OnEditorActionListener {

    @BindView private View ivClear;
    @BindView private EditText etEmail;
    protected RegisterBean registerBean;
    @BindView protected TextView tvPrompt;

    private CustomProgressDialog loadingDialog;
    private OnChangeStepListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the activity does not implement the interface, the exception is printed and
            // mListener stays null.
            mListener = (OnChangeStepListener) context;
        } catch(ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        registerBean = RegisterBean.getInstance();
        etEmail.addTextChangedListener(SignUtils.makeEmailTextWatcher(etEmail, ivClear, tvPrompt));
        etEmail.setOnEditorActionListener(this);
        loadingDialog = new CustomProgressDialog(mContext);
    }

    @Override
    public void onResume() {
        // Restores an email entered earlier in this registration when the step is shown again.
        if (!TextUtils.isEmpty(registerBean.getEmail()))
            etEmail.setText(registerBean.getEmail());
        //需要调用放在后面
        super.onResume();
    }

    @OnClick(ids = {"ivClear"})
    @Override
    public void onClick(View view) {
        if (ViewUtils.isFastClick())
            return;
        // Only the clear button is routed here by the OnClick binding.
        switch (view.getId()) {
            case R.id.ivClear:
                etEmail.setText("");
                break;
        }
    }

    @Override
    public boolean canContinue() {
        final String email = etEmail.getText().toString();
        // A non-empty result is the message explaining why the format is rejected.
        String mTipEmail = SignUtils.checkEmail(email);
        if (!TextUtils.isEmpty(mTipEmail)) {
            displayPrompt(mTipEmail);
            return false;
        }

        if (checkEmailAndNameIsSame(email, registerBean.getNickname())) {
            displayPrompt(ViewUtils.getString(R.string.tips_username_email_same));
            return false;
        }

        // The dialog is dismissed in both the success and the error callback.
        loadingDialog.show();
        Call<BaseRes> call = HttpApiClient.validateEmail(email);
        call.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes baseRes) {
                loadingDialog.dismiss();
                // The email is saved only after the server accepts it, so after an error the bean
                // keeps its previous value.
                registerBean.setEmail(email);
                if (mListener != null) {
                    mListener.onStepChanged(7);
                }
            }

            @Override
            public void onError(BaseRes errorRes) {
                loadingDialog.dismiss();
                // A null error response just closes the dialog and leaves the prompt unchanged.
                if (errorRes != null)
                    displayPrompt(errorRes.getMessage());
            }

        });

        // The caller must not advance synchronously; the step change comes from onSuccess.
        return false;
    }

    protected boolean checkEmailAndNameIsSame(String email, String name) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(name))
            return false;
        String[] emails = email.split("@");
        if (emails.length > 0
                && !TextUtils.isEmpty(emails[0])
                && name.equals(emails[0])) {
            return true;
        }
        return false;
    }

    @Override
    public void displayPrompt(String tips) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(tips);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only NEXT and GO are consumed; other actions return false so the editor handles them by
        // default.
        boolean done = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_GO:
                mListener.onNext();
                done = true;
                break;
        }
        return done;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach and again on destroy, so no activity reference is kept after either.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }
}
