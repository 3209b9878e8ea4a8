/*
 * Runs the account step of sign-up: it collects a username, email, repeated email and password,
 * and registers the account over HTTP. Text watchers and focus listeners keep boolean flags
 * current on every keystroke and show or hide the clear buttons. canContinue revalidates through
 * checkAccountField, which writes accepted values into the shared RegisterBean, and then starts
 * doHttpRegister. On success the new profile is cached, push is registered, the bean is cleared
 * and the host is told to move to step 2.
 */
package app.garvatix.bdsmdating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.garvatix.bdsmdating.R;

import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.sign.fragment.SignFragment;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.crypt.Base64DecoderException;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.google.fcm.PushUtils;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

@Layout(layout = "fragment_register_account")
public class AccountFragment extends SignFragment implements TextView.OnEditorActionListener {

    /**
     * Field kinds given to the watcher and focus listener; they are only compared with ==, so they
     * just need to be distinct.
     */
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_USER_NAME = 1;
    public static final int TYPE_PASSWORD = 2;
    public static final int TYPE_CONFIRM = 4;

    @BindView
    private EditText etEmail;
    @BindView
    private EditText etUsername;
    @BindView
    protected EditText etPassword;
    @BindView
    private EditText etConfirm;
    @BindView
    private View ivClearEmail;
    @BindView
    private View ivClearConfirm;
    @BindView
    private View ivClearPassword;
    @BindView
    private View ivShownPass;

    /**
     * Taken from RegisterBean.getInstance() in onViewCreated; checkAccountField stores each
     * accepted value here.
     */
    protected RegisterBean registerBean;

    /**
     * Set by the text watchers as the user types and by checkAccountField. canContinue needs the
     * email, confirm and username flags true and isPasswordNone false before it registers.
     */
    private boolean isUserNameRight;
    private boolean isEmailAndNameSame;
    private boolean isEmailRight;
    private boolean isConfirmRight;
    private boolean isPasswordNone;
    private boolean isShowPassword;

    private CustomProgressDialog loadingDialog;

    /**
     * Together with userNameFilter, this becomes etUsername's input filters.
     */
    protected int userNameMaxLen = ViewUtils.getInteger(R.integer.register_user_name_limit);
    protected InputFilter userNameFilter = SignUtils.makeUsernameFilter();

    protected OnChangeStepListener mListener;

    /**
     * The host must implement OnChangeStepListener to hear about a successful registration.
     * Otherwise the cast failure is only logged, mListener stays null and success does not change
     * the step.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnChangeStepListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each CustomTextWatcher attaches its listener in its constructor, so the instances need
        // not be kept. Watchers are added before the prefill below, so restored text also updates
        // the flags.
        new CustomTextWatcher(etUsername, TYPE_USER_NAME);
        new CustomTextWatcher(etEmail, TYPE_EMAIL);
        new CustomTextWatcher(etConfirm, TYPE_CONFIRM);
        new CustomTextWatcher(etPassword, TYPE_PASSWORD);

        etEmail.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_EMAIL));
        etConfirm.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_CONFIRM));
        etUsername.setFilters(new InputFilter[]{userNameFilter, new InputFilter.LengthFilter(userNameMaxLen)});
        etPassword.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_PASSWORD));
        // The password starts masked; ivShownPass toggles this.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setOnEditorActionListener(this);

        loadingDialog = new CustomProgressDialog(mContext);

        // Prefills nickname, email and confirm email from the shared bean so an earlier step's
        // input survives; the password is not restored.
        registerBean = RegisterBean.getInstance();
        if (!TextUtils.isEmpty(registerBean.getNickname())) {
            etUsername.setText(registerBean.getNickname());
        }
        if (!TextUtils.isEmpty(registerBean.getEmail())) {
            etEmail.setText(registerBean.getEmail());
        }
        if (!TextUtils.isEmpty(registerBean.getConfirmEmail())) {
            etConfirm.setText(registerBean.getConfirmEmail());
        }
    }

    protected void checkEmailAndNameIsSame(String email, String name) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(name)) {
            isEmailAndNameSame = false;
            return;
        }

        // ",".split-style input such as "@" yields an empty array, hence the length check.
        // "@x.com" gives an empty first part and leaves the flag false.
        String[] mEmailSlice = email.split("@");
        isEmailAndNameSame = false;
        if (mEmailSlice.length > 0 && !TextUtils.isEmpty(mEmailSlice[0])) {
            if (name.equals(mEmailSlice[0])) {
                isEmailAndNameSame = true;
            } else {
                isEmailAndNameSame = false;
            }
        }
    }

    @Override
    @OnClick(ids = {"ivClearEmail", "ivClearConfirm", "ivClearPassword", "ivShownPass"})
    public void onClick(View v) {
        // Clicks are ignored while ViewUtils.isFastClick() is true.
        if (ViewUtils.isFastClick()) {
            return;
        }

        int i = v.getId();
        if (i == R.id.ivClearEmail) {
            etEmail.setText("");
        } else if (i == R.id.ivClearConfirm) {
            etConfirm.setText("");
        } else if (i == R.id.ivClearPassword) {
            etPassword.setText("");
        } else if (i == R.id.ivShownPass) {
            if (isShowPassword) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivShownPass.setSelected(true);
                // HideReturnsTransformationMethod shows the password characters as typed.
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }

            // Keeps the cursor at the end of the password after the transformation changes.
            etPassword.setSelection(etPassword.getText().length());
        }
    }

    /**
     * Always returns false, so the step never advances from here. When all checks pass it starts
     * the register request, and the step only changes through mListener.onStepChanged(2) on
     * success. checkAccountField runs first because it refreshes the flags tested after it.
     */
    @Override
    public boolean canContinue() {
        boolean isDataRight = checkAccountField();

        if (!isDataRight) {
            return false;
        }

        if (!isEmailRight || !isConfirmRight || !isUserNameRight) {
            return false;
        }

        if (isPasswordNone) {
            return false;
        }

        doHttpRegister();
        return false;
    }

    /**
     * Checks in a fixed order and stops at the first failure with a single toast. The order is:
     * username and email clash, username rules, email rules, confirm match, then password rules.
     * Each field that passes is saved to registerBean before the next check, so a later failure
     * still keeps earlier values.
     */
    public boolean checkAccountField() {
        if (isEmailAndNameSame) {
            displayPrompt(ViewUtils.getString(R.string.tips_username_email_same));
            return false;
        }

        String nickName = etUsername.getText().toString();
        String errNickName = SignUtils.checkUserName(nickName);
        if (!TextUtils.isEmpty(errNickName)) {
            isUserNameRight = false;
            displayPrompt(errNickName);
            return false;
        }

        isUserNameRight = true;
        registerBean.setNickname(nickName);

        String email = etEmail.getText().toString();
        String errEmail = SignUtils.checkEmail(email);
        if (!TextUtils.isEmpty(errEmail)) {
            isEmailRight = false;
            displayPrompt(errEmail);
            return false;
        }

        isEmailRight = true;
        registerBean.setEmail(email);

        // isConfirmRight is set only by the text watchers, so it reflects the last edit of either
        // email field.
        if (!isConfirmRight) {
            displayPrompt(ViewUtils.getString(R.string.tips_confirm_email_not_right));
            return false;
        }

        String password = etPassword.getText().toString();
        String errPassword = SignUtils.checkPassword(password);
        if (!TextUtils.isEmpty(errPassword)) {
            displayPrompt(errPassword);
            isPasswordNone = true;
            return false;
        }

        isPasswordNone = false;
        // Stored Base64-encoded from the bytes in the platform default charset; the success
        // callback decodes this same value to hash it.
        registerBean.setPassword(Base64.encode(password.getBytes()));

        return true;
    }

    /**
     * Shows the loading dialog, stores a new random string in the bean, then enqueues the register
     * call. Both callbacks dismiss the dialog unless isDetached() is true.
     */
    protected void doHttpRegister() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        String randomStr = SignUtils.makeRandomStr();
        registerBean.setRandomStr(randomStr);

        Call<LoginResBean> register = HttpApiClient.register();
        register.enqueue(new OKHttpCallBack<LoginResBean>() {

            @Override
            public void onSuccess(Call<LoginResBean> call, LoginResBean response) {
                if (loadingDialog != null && !isDetached()) {
                    loadingDialog.dismiss();
                }

                // Remembers the registered email under "cache_key_username" in the app-wide
                // ACache.
                ACache.get(BaseApp.getInstance()).put("cache_key_username", registerBean.getEmail());

                response.getRes().setIsAndroidSignWithGold(response.getConfigDefaultAndroidGold());
                // The profile gets the MD5 of the decoded plain password. If decoding fails, this
                // is only logged and no MD5 is set.
                try {
                    response.getRes().setPassword(Md5Utils.getMD5(Base64.decode(registerBean.getPassword())));
                } catch (Base64DecoderException e) {
                    e.printStackTrace();
                }
                // Stores the bean's Base64 password as the profile's random string. This and the
                // lines above read registerBean, so they must come before RegisterBean.clear().
                response.getRes().setRandomStr(registerBean.getPassword());

                BaseApp app = BaseApp.getInstance();
                // Earlier cached profiles are cleared before the new one is cached.
                app.clearMyProfiles();
                app.cacheMyProfile(response.getRes());

                PushUtils.register();

                RegisterBean.clear();

                if (mListener != null) {
                    // Index 2 is the third step of sign-up.
                    mListener.onStepChanged(2);
                }
            }

            @Override
            public void onError(BaseRes response) {
                if (loadingDialog != null && !isDetached()) {
                    loadingDialog.dismiss();
                }

                // error code 20000 gets no prompt
                if (BaseRes.CODE_SESSION_INVALID == response.getCode()) {
                    return;
                }
                displayPrompt(response.getMessage());
            }

        });
    }

    @Override
    public void displayPrompt(String msg) {
        // Empty messages, such as an error response without text, show no toast.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        ToastUtils.textToast(msg);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // GO or DONE from the password keyboard runs canContinue; returning true consumes the
        // action, and any other action falls through to the default handling.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            canContinue();
            return true;
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach and on destroy so a register callback arriving later skips the step
        // change.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }

    /**
     * Keeps the validation flags and clear buttons in step with each keystroke for one field kind.
     */
    protected class CustomTextWatcher {
        public CustomTextWatcher(EditText editText, final int type) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    String data = charSequence.toString();
                    if (type == TYPE_EMAIL) {
                        String filter = StringUtils.StringFilterNameSpace(data);
                        // When filtering changes the text, setText runs this watcher again with
                        // the filtered text, which then matches its filter and stops. The rest of
                        // this pass still uses the unfiltered data.
                        if (!data.equals(filter)) {
                            etEmail.setText(filter);
                        }
                        isEmailRight = !TextUtils.isEmpty(charSequence.toString());
                        isConfirmRight = isEmailRight && filter.equals(etConfirm.getText().toString());
                        if (isEmailRight) {
                            checkEmailAndNameIsSame(filter, etUsername.getText().toString());
                        }
                        if (!TextUtils.isEmpty(etUsername.getText().toString())) {
                            isUserNameRight = true;
                        }
                        ivClearEmail.setVisibility(isEmailRight ? View.VISIBLE : View.GONE);
                    } else if (TYPE_USER_NAME == type) {
                        String filter = StringUtils.StringFilterNumAndChar(data);
                        if (!data.equals(filter)) {
                            etUsername.setText(filter);
                            // Moves the cursor to the end after replacing the text.
                            etUsername.setSelection(filter.length());
                        }
                        // Here the flag only means non-empty; checkAccountField applies the full
                        // username rules.
                        isUserNameRight = !TextUtils.isEmpty(data);
                        if (isUserNameRight) {
                            checkEmailAndNameIsSame(etEmail.getText().toString(), filter);
                        }
                    } else if (TYPE_PASSWORD == type) {
                        isPasswordNone = TextUtils.isEmpty(data);
                        ivClearPassword.setVisibility(!isPasswordNone ? View.VISIBLE : View.GONE);
                    } else if (TYPE_CONFIRM == type) {
                        String filter = StringUtils.StringFilterNameSpace(data);
                        if (!data.equals(filter)) {
                            etConfirm.setText(filter);
                        }
                        // An empty confirm is never a match, even when the email is empty too.
                        isConfirmRight = TextUtils.isEmpty(filter) ? false : filter.equals(etEmail.getText().toString());
                        ivClearConfirm.setVisibility(!TextUtils.isEmpty(filter) ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
    }

    /**
     * Shows a field's clear button only while that field has focus and holds text; the username
     * field has no such listener.
     */
    private class CustomFocusChangeListener implements View.OnFocusChangeListener {

        private int type;

        public CustomFocusChangeListener(int type) {
            this.type = type;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                boolean hasContent = editText.getText().toString().length() > 0;
                if (type == TYPE_EMAIL) {
                    ivClearEmail.setVisibility(hasFocus && hasContent ? View.VISIBLE : View.GONE);
                } else if (type == TYPE_PASSWORD) {
                    ivClearPassword.setVisibility(hasFocus && hasContent ? View.VISIBLE : View.GONE);
                } else if (type == TYPE_CONFIRM) {
                    ivClearConfirm.setVisibility(hasFocus && hasContent ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

}
