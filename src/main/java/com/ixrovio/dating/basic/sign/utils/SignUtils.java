/*
 * Static helpers for the sign-in and sign-up screens. They build a per-install random id that is
 * persisted in ACache, an input filter for user names, three checkers and an email-field watcher.
 * Each checker returns an empty string when the input passes and a localized message otherwise, so
 * callers can show the result directly. The filter and the watcher are created per field and hold
 * no shared state.
 */
package com.ixrovio.dating.basic.sign.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.utils.PackageUtils;
import com.ixrovio.library.utils.RandomCacheUtils;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUtils {

    public static String makeRandomStr() {
        //Prefer the file-cached id, then the ACache one, else create a new one
        ACache aCache = ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName());
        String randomStr = RandomCacheUtils.getCachedId();
        if (TextUtils.isEmpty(randomStr)) {
            randomStr = aCache.getAsString("cache_app_random");
            if (TextUtils.isEmpty(randomStr)) {
                // A new id is the package name's hash code, a dash and a random UUID.
                randomStr = PackageUtils.getPackageName().hashCode() + "-" + UUID.randomUUID();
            }
        }
        // Writes back on every call, so an id found only in the file cache is also kept in ACache
        // for later calls.
        aCache.put("cache_app_random", randomStr);
        return randomStr;
    }

    public static InputFilter makeUsernameFilter() {
        // The limit is read once, when the filter is built, and not on each keystroke.
        final int userNameMaxLen = ViewUtils.getInteger(R.integer.register_user_name_limit);
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An empty source is what a deletion passes in, so returning an empty string lets
                // the deletion go through.
                if (TextUtils.isEmpty(source)) {
                    return "";
                } else {
                    Matcher matcher = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]")
                            .matcher(source.toString());
                    // Any character from the listed set, or a lone space, is rejected wherever it
                    // goes. Once the edit ends at or past the limit, the input is cut to the limit:
                    // with a limit of 20, pasting 25 characters at position 20 keeps only the first
                    // 20. The name itself is held to the limit by the field's LengthFilter.
                    if (matcher.find() || " ".contentEquals(source)) {
                        return "";
                    } else if (dend >= userNameMaxLen) {
                        // Returning null, below, keeps the typed text unchanged.
                        return source.length() >= userNameMaxLen ? source.toString().substring(0, userNameMaxLen) : source.toString().substring(0, source.length());
                    } else
                        return null;
                }
            }
        };
    }

    /**
     * The checks run in order and the first failure wins. For example, "abc12" fails the length
     * check, and "ab123456" is long enough but is rejected because it contains six digits in a
     * row.
     */
    public static String checkUserName(String userName) {
        if (TextUtils.isEmpty(userName))
            return ViewUtils.getString(R.string.tips_param_request, R.string.label_nickname);
        else if (userName.length() < 6)
            return ViewUtils.getString(R.string.tips_username_less);
        else if (userName.matches("^.*\\d{6}.*$"))
            return ViewUtils.getString(R.string.tips_username_cantons_number);
        else
            return "";
    }

    public static String checkEmail(String email) {
        if (TextUtils.isEmpty(email))
            return ViewUtils.getString(R.string.tips_param_request, R.string.label_email);
        else if (!StringUtils.emailFormat(email))
            return ViewUtils.getString(R.string.tips_email_format_invalid);
        else
            return "";
    }

    /**
     * Accepts 6 to 30 characters with no space. The length checks run first, so "ab c" reports the
     * short-length message rather than the blank one.
     */
    public static String checkPassword(String password) {
        if (TextUtils.isEmpty(password))
            return ViewUtils.getString(R.string.tips_param_request, R.string.label_password_upcase);
        if (password.length() < 6)
            return  ViewUtils.getString(R.string.tips_password_less);
        if (password.length() > 30)
            return ViewUtils.getString(R.string.tips_password_too_long);
        if (password.contains(" "))
            return ViewUtils.getString(R.string.tips_password_blank);
        return "";
    }

    public static TextWatcher makeEmailTextWatcher(EditText etEmail, View ivClear, View tvPrompt) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // `setText` below triggers this callback again. On that pass the text is already
                // filtered, so the equality checks stop further rewrites.
                String enter = charSequence.toString();
                String convertedString = StringUtils.StringFilterNameSpace(enter);
                if (!enter.equals(convertedString)) {
                    etEmail.setText(convertedString);
                }
                if (!enter.equals(convertedString)) {
                    etEmail.setText(convertedString);
                    // Moves the caret to the end so typing continues after the filtered text.
                    etEmail.setSelection(convertedString.length());
                }
                if (!TextUtils.isEmpty(convertedString)) {
                    ivClear.setVisibility(View.VISIBLE);
                    tvPrompt.setVisibility(View.INVISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }
}
