/*
 * Photo-upload step of sign-up, with the progress label fixed at 3/3. initUI registers the
 * activity on the app event bus. PhotoUploadSuccessEvent is then delivered on the main thread and
 * passed to the inherited handler. onDestroy unregisters it, so events stop arriving after the
 * activity is gone.
 */
package app.garvatix.bdsmdating.basic.sign;

import android.os.Bundle;
import android.widget.TextView;

import app.garvatix.bdsmdating.R;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.basic.sign.SignPhotoActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "activity_upload_photo", hasToolBar = false)
public class SignPhotoActivityApp extends SignPhotoActivity {

    @BindView
    private TextView tvProgress;

    @Override
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(R.color.color_black), false);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        super.initUI(savedInstanceState);
        tvProgress.setText("3/3");
        // The isRegistered check keeps a repeated initUI call from registering the same object
        // twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        super.onPhotoUploaded(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

}
