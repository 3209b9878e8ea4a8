/*
 * Sign-in screen built on the inherited SignInActivity logic, with the activity_sign_in layout and
 * no toolbar; it only overrides the status bar colour to black.
 */
package app.garvatix.bdsmdating.basic.sign;

import app.garvatix.bdsmdating.R;

import com.ixrovio.dating.basic.sign.SignInActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "activity_sign_in", hasToolBar = false)
public class SignInActivityApp extends SignInActivity {

    @Override
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(R.color.color_black), false);
    }

}
