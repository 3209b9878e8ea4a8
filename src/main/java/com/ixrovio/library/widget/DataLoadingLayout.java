/*
 * Shows one state of a data page at a time by toggling child visibility. The first time a state is
 * switched, buildStateViews sorts the children present at that moment: the first child is the
 * content and the rest are custom views. It then appends a loading overlay and a message panel.
 * onFinishInflate makes that first switch happen right after inflation, so only the XML children
 * are sorted, and children added later are not managed. Every public show method ends in switchTo,
 * which shows exactly one group and hides the others. The message panel is shared by the empty and
 * network-error states, and showMessage refills its texts and retry listener on each call.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrovio.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Container that switches between the states of a data page. Its first child in the layout is the
 * content; any further children form the custom state (e.g. an app-specific empty page with its
 * own buttons). Loading, empty and network-error states are built here.
 */
public class DataLoadingLayout extends FrameLayout {

    /**
     * This stays null if the layout has no children, and switchTo then skips it.
     */
    private View mContentView;
    private final List<View> mCustomViews = new ArrayList<>();
    private View mLoadingView;
    private LinearLayout mMessageView;
    private TextView tvStateTitle;
    private TextView tvStateMessage;
    private TextView btnStateRetry;

    public DataLoadingLayout(Context context) {
        this(context, null);
    }

    public DataLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Sorting happens here, after inflation and before the loading and message views are
        // appended, so those two are never counted as custom views.
        showContent();
    }

    /**
     * Sorts the children present so far into content and custom views, then adds the state views.
     */
    private void buildStateViews() {
        // The loading view being non-null marks the state views as already built, so the sorting
        // and creation run only once.
        if (mLoadingView != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (i == 0) {
                mContentView = getChildAt(i);
            } else {
                mCustomViews.add(getChildAt(i));
            }
        }
        Context context = getContext();
        FrameLayout loading = new FrameLayout(context);
        ProgressBar progressBar = new ProgressBar(context);
        loading.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Makes the overlay clickable, so taps on it are consumed by the overlay.
        loading.setClickable(true);
        mLoadingView = loading;
        // The overlay fills the whole layout and is appended after the XML children, so it sits
        // above them.
        addView(mLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 24dp of padding on every side of the message panel.
        int padding = dp(24);
        mMessageView = new LinearLayout(context);
        mMessageView.setOrientation(LinearLayout.VERTICAL);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setPadding(padding, padding, padding, padding);
        tvStateTitle = new TextView(context);
        tvStateTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvStateTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvStateTitle.setGravity(Gravity.CENTER);
        tvStateMessage = new TextView(context);
        tvStateMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvStateMessage.setGravity(Gravity.CENTER);
        tvStateMessage.setPadding(0, dp(8), 0, dp(16));
        btnStateRetry = new TextView(context);
        btnStateRetry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btnStateRetry.setGravity(Gravity.CENTER);
        btnStateRetry.setPadding(dp(24), dp(10), dp(24), dp(10));
        // The button text is fixed; only the title and message change per call.
        btnStateRetry.setText(R.string.label_try_again);
        mMessageView.addView(tvStateTitle);
        mMessageView.addView(tvStateMessage);
        mMessageView.addView(btnStateRetry);
        addView(mMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        // The cast truncates: 24dp at density 2.75 gives 66px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows only the given state view (content, custom views, loading or message).
     */
    private void switchTo(int state) {
        // The state views must exist before their visibility can be set.
        buildStateViews();
        if (mContentView != null) {
            mContentView.setVisibility(state == STATE_CONTENT ? VISIBLE : GONE);
        }
        for (View custom : mCustomViews) {
            custom.setVisibility(state == STATE_CUSTOM ? VISIBLE : GONE);
        }
        mLoadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mMessageView.setVisibility(state == STATE_MESSAGE ? VISIBLE : GONE);
    }

    /**
     * The state codes switchTo compares against; each code shows one group.
     */
    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_CUSTOM = 2;
    private static final int STATE_MESSAGE = 3;

    public void showContent() {
        switchTo(STATE_CONTENT);
    }

    public void showLoading() {
        switchTo(STATE_LOADING);
    }

    /**
     * Shows the extra children of this layout, i.e. the page's own empty/placeholder state.
     */
    public void showCustom() {
        switchTo(STATE_CUSTOM);
    }

    /**
     * Shows message as the empty state; tapping it (or the button) calls retry.
     */
    public void showEmpty(String message, View.OnClickListener retry) {
        // The title is null here, so the empty state shows only the message and the optional retry
        // button.
        showMessage(null, message, retry);
    }

    public void showNetworkError(View.OnClickListener retry) {
        // Uses the library's default network-failure title and offline message.
        showNetworkError(getResources().getString(R.string.network_failed_title),
                getResources().getString(R.string.network_offline), retry);
    }

    public void showNetworkError(String title, String message, View.OnClickListener retry) {
        showMessage(title, message, retry);
    }

    private void showMessage(String title, String message, View.OnClickListener retry) {
        // Switches to the message panel first, which also builds the text views on the first call.
        switchTo(STATE_MESSAGE);
        tvStateTitle.setText(title);
        // A null or empty title hides the title view instead of leaving a blank line.
        tvStateTitle.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
        tvStateMessage.setText(message);
        // A null retry hides the button and also clears the listener set by an earlier call.
        btnStateRetry.setVisibility(retry == null ? GONE : VISIBLE);
        btnStateRetry.setOnClickListener(retry);
        mMessageView.setOnClickListener(retry);
        // The panel stays clickable even when retry is null.
        mMessageView.setClickable(true);
    }
}
