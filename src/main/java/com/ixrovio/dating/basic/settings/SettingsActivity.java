/*
 * Sets the title and adds the page routed as "SettingsFragment" into flContainer.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.route.RouteX;

/**
 * Hosts the settings page (route SettingsFragment).
 */
@Layout(layout = "activity_settings")
public class SettingsActivity extends PluginManagerActivity {

    @Override
    protected void initUI(Bundle savedInstanceState) {
        setCenterTitle(R.string.label_settings);
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            RouteX.getInstance().make(fm).build("SettingsFragment")
                    .navigation(R.id.flContainer, fm.beginTransaction());
        }
    }
}
