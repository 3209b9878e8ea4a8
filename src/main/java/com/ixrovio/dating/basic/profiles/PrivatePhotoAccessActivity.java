/*
 * Hosts two fragment pages in flContainer and switches between them from two tabs. currentPage
 * records the page that is shown, so the router is told which page to leave and reselecting the
 * same tab does nothing.
 */
package com.ixrovio.dating.basic.profiles;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.route.RouteX;

/**
 * Two tabs: the requests other users made for my private photos (RequestMyAccessFragment) and
 * the requests I made (MyRequestedAccessFragment). The first tab shows at start.
 */
@Layout(layout = "activity_private_photo_access")
public class PrivatePhotoAccessActivity extends PluginManagerActivity {
    /**
     * These strings are the page names given to RouteX, and they are compared with currentPage.
     */
    private static final String PAGE_REQUEST_MY_ACCESS = "RequestMyAccessFragment";
    private static final String PAGE_MY_REQUESTED_ACCESS = "MyRequestedAccessFragment";

    @BindView
    private TextView tabRequestMyAccess;
    @BindView
    private TextView tabMyRequestedAccess;

    /**
     * Null until the first page opens, so the first build is given null as the page to leave.
     */
    private String currentPage;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_private_photo_access);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        openPage(PAGE_REQUEST_MY_ACCESS);
    }

    private void openPage(String page) {
        // Tapping the tab that is already shown does nothing.
        if (page.equals(currentPage)) {
            return;
        }
        RouteX.getInstance().make(getSupportFragmentManager())
                .build(page, currentPage)
                .navigation(R.id.flContainer, getSupportFragmentManager().beginTransaction(), true);
        currentPage = page;
        // Exactly one tab is marked selected, the one matching the page just opened.
        tabRequestMyAccess.setSelected(PAGE_REQUEST_MY_ACCESS.equals(page));
        tabMyRequestedAccess.setSelected(PAGE_MY_REQUESTED_ACCESS.equals(page));
    }

    @OnClick(ids = {"tabRequestMyAccess", "tabMyRequestedAccess"})
    public void onTabClick(View v) {
        // Any id other than the first tab opens the second page.
        if (v.getId() == R.id.tabRequestMyAccess) {
            openPage(PAGE_REQUEST_MY_ACCESS);
        } else {
            openPage(PAGE_MY_REQUESTED_ACCESS);
        }
    }
}
