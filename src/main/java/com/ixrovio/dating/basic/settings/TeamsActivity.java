/*
 * Shows a fixed layout and sets only the centered title, with no data loading or click handling.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.Layout;

/**
 * Static "our team" page.
 */
@Layout(layout = "activity_teams")
public class TeamsActivity extends PluginManagerActivity {

    @Override
    protected void initUI(Bundle savedInstanceState) {
        setCenterTitle(R.string.label_our_team);
    }
}
