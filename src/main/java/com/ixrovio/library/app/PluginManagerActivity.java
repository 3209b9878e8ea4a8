package com.ixrovio.library.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindToolBar;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Base of the app's pages. onCreate inflates the layout named by {@link Layout} (under a top bar
 * with a back button and a centred title unless {@code hasToolBar = false}; pages with only
 * {@link BindToolBar} get no content view), fills {@code @BindRes} fields, binds
 * {@code @BindView}/{@code @OnClick} by name, then calls {@link #getExtraData()},
 * {@link #setStatusBarColor()}, {@link #initTopBar()} and {@link #initUI(Bundle)} in that order.
 * The top bar is the window's action bar, so options menus of subclasses show in it.
 */
public abstract class PluginManagerActivity extends FragmentActivity implements View.OnClickListener {

    protected Context mContext;
    protected Activity mActivity;
    /** The top bar, or null on pages without one. */
    protected Toolbar mToolbar;
    /** The centred title of the top bar, or null on pages without one. */
    protected TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;

        Layout layout = getClass().getAnnotation(Layout.class);
        BindToolBar bindToolBar = getClass().getAnnotation(BindToolBar.class);
        boolean hasToolBar = layout != null ? layout.hasToolBar() : bindToolBar != null && bindToolBar.hasToolBar();

        RInject.getInstance().inject(this);
        if (layout != null) {
            int layoutId = getResources().getIdentifier(layout.layout(), "layout", getPackageName());
            if (layoutId != 0) {
                setContentView(hasToolBar ? wrapWithTopBar(layoutId) : LayoutInflater.from(this).inflate(layoutId, null));
                XInject.getInstance().inject(this, findViewById(android.R.id.content));
            }
        } else if (hasToolBar) {
            setContentView(wrapWithTopBar(0));
        }

        getExtraData();
        setStatusBarColor();
        initTopBar();
        initUI(savedInstanceState);
    }

    /**
     * @return a vertical layout holding the top bar and, below it, the layout layoutId (if not 0)
     */
    private View wrapWithTopBar(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mToolbar = (Toolbar) inflater.inflate(R.layout.layout_lib_top_bar, root, false);
        mToolbar.setBackgroundColor(ViewUtils.getColor(R.color.theme_tool_bar_bg));
        mTitleView = mToolbar.findViewById(R.id.libTopBarTitle);
        mTitleView.setTextColor(ViewUtils.getColor(R.color.theme_tool_bar_text_color));
        TextView back = mToolbar.findViewById(R.id.libTopBarBack);
        back.setTextColor(ViewUtils.getColor(R.color.theme_tool_bar_text_color));
        back.setOnClickListener(v -> onBackPressed());
        root.addView(mToolbar);
        if (layoutId != 0) {
            View content = inflater.inflate(layoutId, root, false);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // the window's features are known once its decor exists; a theme with its own action bar
        // keeps it (the top bar then only shows the title)
        getWindow().getDecorView();
        if (!getWindow().hasFeature(Window.FEATURE_ACTION_BAR)) {
            setActionBar(mToolbar);
            if (getActionBar() != null) {
                getActionBar().setDisplayShowTitleEnabled(false);
            }
        }
        return root;
    }

    /**
     * Reads the intent extras; called before the top bar and UI are set up.
     */
    protected void getExtraData() {
    }

    /**
     * Colours the status bar like the top bar.
     */
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(R.color.theme_tool_bar_bg),
                ViewUtils.getBoolean(R.bool.app_light_status_bar));
    }

    /**
     * Sets up the top bar (e.g. its title).
     */
    protected void initTopBar() {
    }

    /**
     * Sets up the page once views are bound and extras read.
     */
    protected abstract void initUI(Bundle savedInstanceState);

    protected void setCenterTitle(int resId) {
        setCenterTitle(getString(resId));
    }

    /**
     * Shows title in the middle of the top bar.
     */
    protected void setCenterTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * @return whether the page is finishing or already destroyed
     */
    public boolean isFinished() {
        return isFinishing() || isDestroyed();
    }

    @Override
    public void onClick(View v) {
    }
}
