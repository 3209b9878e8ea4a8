/*
 * Asks the user to re-enter their password. If its MD5 hash matches the password stored on the
 * cached profile, it calls the result listener and closes. The constructor follows a fixed order:
 * RInject supplies the layout id, the layout is inflated and set as content, XInject binds the
 * views, and only then are the password field and width set up. Cancel just closes, the
 * forgot-password button closes and opens the password recovery screen, and every close also hides
 * the soft keyboard.
 */
package com.ixrovio.dating.basic.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.InputMethodUtils;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

public class EnterPasswordDialog extends Dialog {

    /**
     * Layout resource id, set by RInject before the constructor inflates it.
     */
    @BindRes
    private int dialogEnterPassword;

    @BindView
    private EditText etPassword;

    @BindView
    private Button btnCancel;

    @BindView
    private Button btnDone;

    @BindView
    private TextView tvForgotPass;

    @BindView
    private FrameLayout rlRootView;

    private boolean isShowPassword;

    private Context mContext;

    /**
     * Optional. When it is null, a correct password still closes the dialog.
     */
    private OnValidatePasswordResult onValidatePasswordResult;

    public void setOnValidatePasswordResult(OnValidatePasswordResult onValidatePasswordResult) {
        this.onValidatePasswordResult = onValidatePasswordResult;
    }

    public EnterPasswordDialog(Context context) {
        // Uses the default alert dialog theme.
        this(context, R.style.Theme_AlertDialogStyle);
    }

    public EnterPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        RInject.getInstance().inject(this);

        // Sets the window's enter and exit animation style.
        getWindow().getAttributes().windowAnimations = R.style.ClearPatternAnim;
        View view = LayoutInflater.from(context).inflate(dialogEnterPassword, null);

        setContentView(view);

        // The bound views exist only after this call, so initView and initPos must come after it.
        XInject.getInstance().inject(this, view);

        initView();
        initPos();
    }

    private void initView() {
        // Masks the typed characters.
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // show the soft keyboard after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodUtils.showSoftKeyboard(mContext);
            }
        }, 200);
    }

    private void initPos() {
        // dialog width is 80% of the screen width
        int screenWidth = ViewUtils.getDisplayMetrics().widthPixels;
        // For example, on a 1080-pixel-wide screen the root view becomes 864 pixels wide; the int
        // cast drops any fraction. The height follows the content.
        rlRootView.setLayoutParams(new FrameLayout.LayoutParams((int) (screenWidth * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @OnClick(ids = {"btnPassword", "btnCancel", "btnDone"})
    public void onClick(View view) {
        int vid = view.getId();
        // The view id is read first, but any click within the fast-click window is ignored.
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (vid == R.id.btnPassword) {
            dismiss();
            // The dialog closes before the recovery screen opens.
            RouteX.getInstance().make(mContext).build("ForgotPasswordActivity").navigation();
        } else if (vid == R.id.btnCancel) {
            dismiss();
        } else if (vid == R.id.btnDone) {
            httpValidatePass();
        }
    }

    private void httpValidatePass() {
        final String pass = etPassword.getText().toString();
        // Input shorter than 6 characters is rejected without hashing. For example, "abc12" gets
        // the input-error toast.
        if (!TextUtils.isEmpty(pass) && pass.length() >= 6) {
            String oldPassword = BaseApp.getInstance().getMyProfile().getPassword();
            // The two hash strings are compared without regard to letter case.
            if (Md5Utils.getMD5(pass).equalsIgnoreCase(oldPassword)) {
                if (null != onValidatePasswordResult) {
                    onValidatePasswordResult.onSuccess();
                }
                // The listener runs before dismiss, so it can start the next screen while this
                // dialog is still showing.
                dismiss();
            } else {
                ToastUtils.textToast(R.string.tips_incorrect_password);
            }
        } else {
            ToastUtils.textToastOnce(R.string.tips_pass_input_error);
        }
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the window goes away, for every way the dialog closes.
        InputMethodUtils.hideSoftKeyboardIfShow(this);
        super.dismiss();
    }

    public interface OnValidatePasswordResult {
        void onSuccess();
    }
}
