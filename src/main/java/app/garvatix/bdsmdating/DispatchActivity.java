/*
 * Startup activity whose UI setup adds nothing beyond what TransferActivity's initUI already does.
 */
package app.garvatix.bdsmdating;

import android.os.Bundle;

import com.ixrovio.dating.basic.splash.TransferActivity;

public class DispatchActivity extends TransferActivity {

    @Override
    protected void initUI(Bundle savedInstanceState) {
        super.initUI(savedInstanceState);
    }
}
