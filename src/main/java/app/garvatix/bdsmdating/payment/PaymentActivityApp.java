/*
 * Customizes the shared payment screen for this app. The status bar is gold on Android 6.0 (API
 * 23) and later and black before it. The toolbar background is gold, and the privilege section the
 * parent would build is left empty.
 */
package app.garvatix.bdsmdating.payment;

import android.os.Build;

import app.garvatix.bdsmdating.R;

import com.ixrovio.dating.payment.PaymentActivity;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "activity_payment")
public class PaymentActivityApp extends PaymentActivity {

    @Override
    protected void setStatusBarColor() {
        int color = ViewUtils.getColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.color_gold : R.color.color_black);
        StatusBarCompat.setStatusBarColor(this, color, false);
    }

    @Override
    protected void initTopBar() {
        mToolbar.setBackgroundResource(R.color.color_gold);
        super.initTopBar();
    }

    @Override
    protected void initPrivilegeLayout() {
        // do nothing;
    }
}
