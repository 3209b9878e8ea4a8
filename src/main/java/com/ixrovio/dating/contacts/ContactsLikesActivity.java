/*
 * Hosts three tab labels over one fragment container and keeps an indicator bar, the tab styling
 * and the shown fragment in step with currentPage. getExtraData picks the first page from the
 * launch intent. initUI waits for the first layout pass to measure where the indicator should sit
 * under each tab, then selects that page. Each tab click sets currentPage and calls setSelected,
 * which slides the indicator, restyles the tabs and swaps the fragment, in that order.
 * currentPageStr carries the name of the last fragment routed to into the next navigation call.
 */
package com.ixrovio.dating.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.AnimUtils;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "activity_contact_likes")
public class ContactsLikesActivity extends PluginManagerActivity {
    /**
     * Page codes stored in currentPage; setSelected and switchPage compare against these, so any
     * other value moves no indicator and shows no fragment.
     */
    protected static final int PAGE_LIKES_ME = 1;
    protected static final int PAGE_MATCHES = 2;
    protected static final int PAGE_LIKES = 3;

    protected static final int TAB_ANIM_DURATION = 300;
    protected static final int ACTIVE_TAB_TEXT_SIZE = 16;
    protected static final int NORMAL_TAB_TEXT_SIZE = 12;

    protected int currentPage = PAGE_LIKES_ME;

    /**
     * Name of the fragment last routed to, given as the second argument of each build call; before
     * the first switch it holds the matches fragment name, whichever page opens first.
     */
    protected String currentPageStr = "MatchedFragment";

    @BindView
    protected View mIndicatorView;
    @BindView
    protected TextView mTabLikesMe;
    @BindView
    protected TextView mTabLikes;
    @BindView
    protected TextView mTabMatches;
    /**
     * Target x offsets for the indicator, one per tab; they stay 0 until the first global layout
     * has measured the views.
     */
    private int tabLikesMeLeft = 0, tabMatchesLeft = 0, tabLikesLeft = 0;

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // With extras present but no extra_target_tab, getInt gives 0, which opens matches;
            // any nonzero value opens likes-me, so the my-likes page is never the first page.
            int targetTab = intent.getExtras().getInt("extra_target_tab");
            if (targetTab == 0) {
                currentPage = PAGE_MATCHES;
            } else {
                currentPage = PAGE_LIKES_ME;
            }
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_my_likes);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {

        mTabMatches.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on its first call so the offsets are measured and the first page
                        // selected once, not on every later layout.
                        mTabMatches.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Centres the indicator under a tab: e.g. a tab at left 100 and 200 wide
                        // with a 40-wide indicator gives 100 + (200 - 40) / 2 = 180.
                        tabLikesMeLeft = mTabLikesMe.getLeft()
                                + (mTabLikesMe.getWidth() - mIndicatorView.getWidth()) / 2;
                        tabMatchesLeft = mTabMatches.getLeft()
                                + (mTabMatches.getWidth() - mIndicatorView.getWidth()) / 2;
                        tabLikesLeft = mTabLikes.getLeft()
                                + (mTabLikes.getWidth() - mIndicatorView.getWidth()) / 2;

                        // Only likes-me or matches can be current here, as getExtraData sets no
                        // other page.
                        int id = currentPage == PAGE_LIKES_ME ? R.id.mTabLikesMe : R.id.mTabMatches;
                        setSelected(id);
                    }
                });

    }

    @Override
    @OnClick(ids = {"mTabLikesMe", "mTabMatches", "mTabLikes"})
    public void onClick(View v) {
        // Rapid repeated taps are dropped before currentPage changes.
        if (ViewUtils.isFastClick()) return;

        int id = v.getId();
        if (id == R.id.mTabLikesMe) {
            currentPage = PAGE_LIKES_ME;
        } else if (id == R.id.mTabMatches) {
            currentPage = PAGE_MATCHES;
        } else if (id == R.id.mTabLikes) {
            currentPage = PAGE_LIKES;
        }

        // An id matching no tab leaves currentPage unchanged, and changeTabStyle then deselects
        // every tab.
        setSelected(id);
    }

    protected void setSelected(int id) {
        // Stops any view animation still attached to the indicator before a new slide is started.
        mIndicatorView.clearAnimation();
        if (currentPage == PAGE_LIKES_ME) {
            AnimUtils.transIndicate(mIndicatorView, tabLikesMeLeft,
                    TAB_ANIM_DURATION);
        } else if (currentPage == PAGE_MATCHES) {
            AnimUtils.transIndicate(mIndicatorView, tabMatchesLeft, TAB_ANIM_DURATION);
        } else if (currentPage == PAGE_LIKES) {
            AnimUtils.transIndicate(mIndicatorView, tabLikesLeft, TAB_ANIM_DURATION);
        }

        changeTabStyle(id);
        switchPage();
    }

    protected void changeTabStyle(int id) {
        // Exactly one matching tab is marked selected and drawn at 16 sp, the others at 12 sp;
        // e.g. R.id.mTabLikes gives likes 16, likes-me and matches 12.
        mTabLikesMe.setSelected(id == R.id.mTabLikesMe);
        mTabLikesMe.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                id == R.id.mTabLikesMe ? ACTIVE_TAB_TEXT_SIZE : NORMAL_TAB_TEXT_SIZE);
        mTabMatches.setSelected(id == R.id.mTabMatches);
        mTabMatches.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                id == R.id.mTabMatches ? ACTIVE_TAB_TEXT_SIZE : NORMAL_TAB_TEXT_SIZE);
        mTabLikes.setSelected(id == R.id.mTabLikes);
        mTabLikes.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                id == R.id.mTabLikes ? ACTIVE_TAB_TEXT_SIZE : NORMAL_TAB_TEXT_SIZE);
    }

    protected void switchPage() {
        // A fresh transaction is begun on each switch and passed to navigation together with the
        // container id.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (currentPage == PAGE_LIKES) {
            RouteX.getInstance().make(fm)
                    .build("MyLikesFragment", currentPageStr)
                    .navigation(R.id.mContainerLayout, ft, true);
            // Updated after navigation so the call above still receives the previous fragment's
            // name.
            currentPageStr = "MyLikesFragment";
        } else if (currentPage == PAGE_MATCHES) {
            RouteX.getInstance().make(fm)
                    .build("MatchedFragment", currentPageStr)
                    .navigation(R.id.mContainerLayout, ft, true);
            currentPageStr = "MatchedFragment";
        } else if (currentPage == PAGE_LIKES_ME) {
            RouteX.getInstance().make(fm)
                    .build("LikesMeFragment", currentPageStr)
                    .navigation(R.id.mContainerLayout, ft, true);
            currentPageStr = "LikesMeFragment";
        }
    }

}
