/*
 * Builds a clickable agreement sentence for a TextView. The two link titles are read from string
 * resources and formatted into the sentence, then each is found in it. Each range that is found
 * gets a ClickableSpan that routes to WebViewActivity with the title and its page address.
 */
package com.ixrovio.dating.basic.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Fills a TextView with the agreement sentence whose "Terms of Service" and "Privacy Policy"
 * parts open the matching page in WebViewActivity.
 */
public class ServiceAgreementUtils {

    /**
     * Context that link clicks navigate from; it is held for as long as this helper lives.
     */
    private final Context mContext;

    public ServiceAgreementUtils(Context context) {
        mContext = context;
    }

    /**
     * Sets the sentence on tv with both links drawn in linkColor.
     */
    public void initAgreement(TextView tv, int linkColor) {
        String terms = ViewUtils.getString(R.string.label_service_agreement);
        String privacy = ViewUtils.getString(R.string.label_privacy_policy);
        String text = ViewUtils.getString(R.string.tips_privacy_and_agreement, terms, privacy);

        SpannableString span = new SpannableString(text);
        setLink(span, text.indexOf(terms), terms, R.string.app_service_agreement_url_path, linkColor);
        // lastIndexOf puts the privacy link on the final occurrence of its title, while the terms
        // link takes the first occurrence of its own.
        setLink(span, text.lastIndexOf(privacy), privacy, R.string.app_privacy_policy_url_path, linkColor);
        tv.setText(span);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setLink(SpannableString span, int start, final String title, final int urlRes, final int linkColor) {
        // A title missing from the formatted sentence gives -1; skipping it leaves that part as
        // plain text instead of setting a span at a negative index.
        if (start < 0) {
            return;
        }
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_page_title", title);
                bundle.putString("extra_target_url", ViewUtils.getString(urlRes));
                RouteX.getInstance().make(mContext).build("WebViewActivity").with(bundle).navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Colour and underline are both forced, so the link looks the same whatever link
                // colour the TextView itself has.
                ds.setColor(linkColor);
                ds.setUnderlineText(true);
            }
        }, start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
