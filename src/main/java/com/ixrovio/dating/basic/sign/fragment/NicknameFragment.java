/*
 * Handles the nickname step of registration: a text watcher strips characters from the field as
 * they are typed, and the clear button and prompt react to whether the field is empty. canContinue
 * validates the text through SignUtils.checkUserName and only then writes it to the shared
 * RegisterBean, while the keyboard's Go or Next action asks the host activity, through
 * OnChangeStepListener, to move on.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "fragment_register_nickname")
public class NicknameFragment extends SignFragment implements TextView.OnEditorActionListener {

    protected RegisterBean registerBean;

    @BindView
    private EditText etUsername;
    @BindView
    private View ivClear;
    @BindView
    protected TextView tvPrompt;
    /**
     * The host activity when it implements OnChangeStepListener; otherwise the cast fails, the
     * error is only printed and this stays null.
     */
    private OnChangeStepListener mListener;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString();
            String filterContent = StringUtils.StringFilterNumAndChar(content);
            // When the filter removed something the field is rewritten and the cursor moved to its
            // end; the rewrite fires this callback again, but the text now equals its filtered
            // form, so it does not repeat.
            if (!content.equals(filterContent)) {
                etUsername.setText(filterContent);
                etUsername.setSelection(filterContent.length());
            }
            // Visibility follows the text as typed, before filtering; any text hides an old error
            // prompt.
            if (!TextUtils.isEmpty(content)) {
                ivClear.setVisibility(View.VISIBLE);
                tvPrompt.setVisibility(View.INVISIBLE);
            } else {
                ivClear.setVisibility(View.GONE);
            }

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
        etUsername.addTextChangedListener(mTextWatcher);
        etUsername.setOnEditorActionListener(this);
    }

    @Override
    public void onResume() {
        // Restores a nickname saved by an earlier canContinue so the field is filled when the user
        // comes back to this step.
        if (!TextUtils.isEmpty(registerBean.getNickname())) {
            etUsername.setText(registerBean.getNickname());
        }
        super.onResume();
    }

    @OnClick(ids = "ivClear")
    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ivClear) {
            etUsername.setText("");
        }
    }

    @Override
    public boolean canContinue() {

        String nickname = etUsername.getText().toString();
        // checkUserName gives an error message for an invalid name and an empty string for a valid
        // one; the bean is updated only when it is valid.
        String result = SignUtils.checkUserName(nickname);
        if (!TextUtils.isEmpty(result)) {
            displayPrompt(result);
            return false;
        }else{
            registerBean.setNickname(nickname);
        }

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
        // Only Go and Next are handled and return true; other actions return false and keep their
        // default keyboard behaviour.
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_NEXT:
                mListener.onNext();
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
