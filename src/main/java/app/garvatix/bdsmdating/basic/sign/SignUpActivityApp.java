/*
 * Hosts three-step sign-up and picks the page from the zero-based currentTab. Tab 0 shows the
 * details fragment, tab 1 shows the account fragment, and tab 2 leaves for the main-photo upload
 * page. Each fragment is fetched from RouteM on first use and kept in a field, so returning to a
 * step reuses the same instance.
 */
package app.garvatix.bdsmdating.basic.sign;

import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.sign.fragment.AccountFragment;
import app.garvatix.bdsmdating.basic.sign.fragment.DetailsFragment;

import com.ixrovio.dating.basic.sign.SignUpActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "activity_sign_up", hasToolBar = false)
public class SignUpActivityApp extends SignUpActivity {

    /**
     * Denominator of the progress label.
     */
    public static final int TOTAL_STEPS = 3;

    @BindView
    private TextView tvProgress;

    private DetailsFragment mDetailsFragment;
    private AccountFragment mAccountFragment;

    @Override
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(R.color.color_black), false);
    }

    @Override
    protected void openPage() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        btnContinue.setText(R.string.label_next);
        // currentTab is zero-based, so tab 0 reads "1/3" and tab 2 would read "3/3".
        tvProgress.setText((currentTab + 1) + "/" + TOTAL_STEPS);

        if (currentTab == 0) {
            if (mDetailsFragment == null) {
                mDetailsFragment = (DetailsFragment) RouteM.get("RegisterDetailsFragment");
            }
            currentPage = mDetailsFragment;
        } else if (currentTab == 1) {
            if (mAccountFragment == null) {
                mAccountFragment = (AccountFragment) RouteM.get("AccountFragment");
            }
            currentPage = mAccountFragment;
        } else if (currentTab == 2) {
            // Returns before the replace, so nothing is committed for this step.
            openUploadMainPhotoPage();
            return;
        }

        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, at the cost of that change not being in the saved state.
        transaction.replace(R.id.mContainerLayout, currentPage).commitAllowingStateLoss();
    }

}
