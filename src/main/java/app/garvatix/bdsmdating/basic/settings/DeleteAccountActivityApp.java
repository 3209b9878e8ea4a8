/*
 * Turns the inherited delete-account screen into two steps. The first confirm hides the tips
 * layout and shows the reason input, and the second confirm calls confirmDelete. Back from the
 * reason step returns to the tips instead of closing the screen.
 */
package app.garvatix.bdsmdating.basic.settings;

import android.view.View;
import android.view.ViewGroup;

import com.ixrovio.dating.basic.settings.DeleteAccountActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;

@Layout(layout = "activity_delete_account")
public class DeleteAccountActivityApp extends DeleteAccountActivity {

    private static final int STEP_TIPS = 1;
    private static final int STEP_REASON = 2;

    @BindView
    private ViewGroup mTopLayout;

    /**
     * Starts at the tips step. Only doConfirm and onBackPressed change it, and each change also
     * swaps which view is visible.
     */
    private int step = STEP_TIPS;

    @Override
    protected void doConfirm() {
        if (step == STEP_TIPS) {
            step = STEP_REASON;
            mTopLayout.setVisibility(View.GONE);
            etContent.setVisibility(View.VISIBLE);
        } else if (step == STEP_REASON) {
            confirmDelete();
        }
    }

    @Override
    public void onBackPressed() {
        if (step == STEP_REASON) {
            step = STEP_TIPS;
            mTopLayout.setVisibility(View.VISIBLE);
            etContent.setVisibility(View.GONE);
        } else if (step == STEP_TIPS) {
            super.onBackPressed();
        }
    }

}
