/*
 * Shows one user's moments by placing a MomentsFragment, set up for that user, into this screen's
 * container. The intent extras give the profile id and the page title. initUI builds the
 * fragment's arguments and swaps it into the container.
 */
package com.ixrovio.dating.moments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.ixrovio.dating.moments.fragment.MomentsFragment;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.route.RouteM;

@Layout(layout = "activity_moments_container")
public class UserPostsActivity extends PluginManagerActivity {
    protected MomentsFragment mMomentsFragment;

    /**
     * Read from extra_target_id; getLong returns 0 when the key is missing, so initUI still adds
     * the fragment then, and only a negative id skips it.
     */
    protected long profileId;

    private String pageTitle;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so this screen adds no options items of its own.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            profileId = bundle.getLong("extra_target_id");
            pageTitle = bundle.getString("extra_page_title");
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(pageTitle);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        if (profileId < 0) return;

        // The fragment is created by name through RouteM and cast to MomentsFragment.
        mMomentsFragment = (MomentsFragment) RouteM.get("MomentsFragment");
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", profileId);
        // The activity sets the title itself, so the fragment's own title and topic are hidden;
        // the delete and refresh options are turned on.
        bundle.putBoolean("extra_hide_page_title", true);
        bundle.putBoolean("extra_hide_topic", true);
        bundle.putInt("extra_container_background", R.color.color_activity_bg);
        bundle.putBoolean("extra_is_show_del", true);
        bundle.putBoolean("extra_is_show_refresh", true);
        mMomentsFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost that it can be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.mContainerLayout, mMomentsFragment).commitAllowingStateLoss();
    }
}
