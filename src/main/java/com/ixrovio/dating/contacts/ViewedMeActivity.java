package com.ixrovio.dating.contacts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.route.RouteM;

/**
 * Full-screen page of the users who viewed my profile. It hosts the routed "ViewedMeFragment",
 * which loads the list and applies the paywall.
 */
@Layout(layout = "activity_viewed_me")
public class ViewedMeActivity extends PluginManagerActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_visited_me_title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        // After a re-creation the fragment manager has already restored the page.
        if (fm.findFragmentById(R.id.mContainerLayout) != null) {
            return;
        }
        Fragment fragment = (Fragment) RouteM.get("ViewedMeFragment");
        if (fragment != null) {
            fm.beginTransaction().replace(R.id.mContainerLayout, fragment).commitAllowingStateLoss();
        }
    }
}
