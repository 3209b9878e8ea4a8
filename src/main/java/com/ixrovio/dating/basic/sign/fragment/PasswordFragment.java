/*
 * Handles the password step of registration: a text watcher shows the clear button and hides the
 * error prompt while the field has text, and the eye button switches the field between hidden and
 * visible text. canContinue checks the password with SignUtils.checkPassword and, if it passes,
 * stores it Base64 encoded in the shared RegisterBean. The keyboard's Go or Next action asks the
 * host activity, through OnChangeStepListener, to move on.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "fragment_register_password")
public class PasswordFragment extends SignFragment implements TextView.OnEditorActionListener {

    protected RegisterBean registerBean;

    @BindView
    private EditText etPassword;
    @BindView
    private View ivClearPassword;
    @BindView
    private View ivShownPass;

    @BindView
    protected TextView tvPrompt;

    /**
     * Tracks which transformation the field has; it starts false to match the masked setting
     * applied in onViewCreated.
     */
    private boolean isShowPassword;

    /**
     * Null when the host activity does not implement OnChangeStepListener, and again after
     * onDetach or onDestroy.
     */
    private OnChangeStepListener mListener;


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString();
            if (!TextUtils.isEmpty(content)) {
                tvPrompt.setVisibility(View.INVISIBLE);
            }
            // The clear button shows only while the field has text; the prompt is hidden by typing
            // but not shown again by emptying the field.
            ivClearPassword.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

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
        registerBean = RegisterBean.getInstance();
        etPassword.addTextChangedListener(mTextWatcher);
        // The field starts masked whatever transformation the layout set.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setOnEditorActionListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(ids = {"ivClearPassword", "ivShownPass"})
    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        int resId = v.getId();
        if (resId == R.id.ivClearPassword) {
            etPassword.setText("");
        } else if (resId == R.id.ivShownPass) {
            // Each tap flips between masked and plain text, and the button's selected state
            // mirrors the mode so its drawable can change with it.
            if (isShowPassword) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivShownPass.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
            // Puts the cursor back at the end of the text after the transformation changes.
            etPassword.setSelection(etPassword.getText().length());
        }
    }

    @Override
    public boolean canContinue() {
        String pass = etPassword.getText().toString();
        String result = SignUtils.checkPassword(pass);
        if (!TextUtils.isEmpty(result)) {
            displayPrompt(result);
            return false;
        }

        // Only a password that passed checkPassword is stored, as Base64.encode of its bytes in
        // the platform default charset; the plain text is not kept in the bean.
        registerBean.setPassword(Base64.encode(pass.getBytes()));
        return true;
    }


    @Override
    public void displayPrompt(String prompt) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(prompt);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handle = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_NEXT:

                // The null check lets Go or Next do nothing when no host listener is attached,
                // while still reporting the action as handled.
                if (mListener != null) {
                    mListener.onNext();
                }
                handle = true;
                break;
        }
        return handle;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }
}
