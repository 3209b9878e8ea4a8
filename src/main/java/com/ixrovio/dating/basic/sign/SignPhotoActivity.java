/*
 * Shows a placeholder picked by gender, opens UploadPhotoDialog for a circle-cropped main photo,
 * and listens on the bus for the upload result. The upload path ends in onPhotoUploaded and the
 * skip path in doSkip, and both end in openMain. The page registers with BusProvider in initUI and
 * unregisters in onDestroy, so it receives events only in between.
 */
package com.ixrovio.dating.basic.sign;

import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Last sign-up step: upload a main photo (upload type 1, as for the avatar) or skip. Either way
 * the main screen opens; skipping is remembered per user so the launcher does not ask again.
 */
@Layout(layout = "activity_upload_photo", hasToolBar = false)
public class SignPhotoActivity extends PluginManagerActivity {

    @BindView
    protected SimpleDraweeView ivAvatar;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        // With no cached profile, the view keeps its layout default.
        if (profile != null) {
            PhotoLoaderUtils.setPlaceholder(ivAvatar, profile.getGender());
        }
        // The check keeps the same object from being registered twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @OnClick(ids = {"ivAvatar", "btnUpload", "btnSkip"})
    public void onPhotoClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        // The avatar and the upload button both open the dialog; only the skip button takes the
        // other path.
        if (v.getId() == R.id.btnSkip) {
            doSkip();
        } else {
            Bundle args = new Bundle();
            // Type 1 is the value onPhotoUploaded matches, and it ignores events of any other
            // type.
            args.putInt("upload_type", 1);
            args.putSerializable("arg_crop_mode", CropImageView.CropMode.CIRCLE_SQUARE);
            UploadPhotoDialog.newInstance(args).show(getSupportFragmentManager(), UploadPhotoDialog.TAG);
        }
    }

    /**
     * The uploaded picture becomes the cached main photo and the main screen opens.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Events from other upload types, or with no pictures, are ignored, so the page stays open
        // until a type 1 upload delivers at least one picture.
        if (event == null || event.uploadType != 1 || event.pictures == null || event.pictures.isEmpty()) {
            return;
        }
        // When several pictures arrive, only the first is used.
        String url = event.pictures.get(0).getImageUrl();
        ivAvatar.setImageURI(url);
        // Only the "main_photo" entry of the cached profile is updated, with the new URL.
        BaseApp.getInstance().cacheMyProfile("main_photo", url);
        openMain();
    }

    private void doSkip() {
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        if (profile != null) {
            // The cache is named by user id, so one account's skip does not apply to another on
            // the same device. The sign-in page reads this entry and treats an empty value or "0"
            // as not skipped.
            ACache.get(BaseApp.getInstance(), profile.getId() + "_skip_cache").put("cache_key_skip_photo", "1");
        }
        openMain();
    }

    private void openMain() {
        RouteX.getInstance().make(this).build("MainActivity").navigation();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
