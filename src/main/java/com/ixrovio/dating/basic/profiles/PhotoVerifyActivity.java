/*
 * Runs the photo verification screen. On start it registers on the event bus, asks the server
 * whether verification is possible, shows the main photo and status text, and enables the buttons
 * from that answer. A selfie is picked through an upload dialog whose result comes back as a bus
 * event carrying a local file path. Submitting copies the main photo into the cache directory on a
 * worker thread, then on the main thread sends both files for comparison, posts the status that
 * comes back and closes the screen. mainPhotoUrl and selfieFile carry state between these steps,
 * and submit needs both of them.
 */
package com.ixrovio.dating.basic.profiles;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.model.PhotoCompRes;
import com.ixrovio.dating.basic.response.CanVerifyRes;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.constant.StatusConstant;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.rxbus.event.VerifyStatusChangedEvent;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;

/**
 * Photo verification: asks the server whether I may verify, lets me take or pick a selfie, then uploads
 * my main photo and the selfie for a face compare. The resulting status (12 pending, 1 verified,
 * 9 rejected) is posted as a VerifyStatusChangedEvent.
 */
@Layout(layout = "activity_photo_verify")
public class PhotoVerifyActivity extends PluginManagerActivity {
    /** Upload type of the selfie; PhotoChooseManager passes its cropped file on without uploading. */
    private static final int UPLOAD_TYPE_SELFIE = 7;

    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    private TextView tvStatus;
    @BindView
    private SimpleDraweeView sdvMainPhoto;
    @BindView
    private ImageView ivSelfie;
    @BindView
    private View btnChooseSelfie;
    @BindView
    private View btnSubmit;

    /**
     * Set by the can-verify answer, from the server result or else from my cached profile. It can
     * stay null, which keeps the selfie button disabled and makes submit return early.
     */
    private String mainPhotoUrl;
    /**
     * Null until a selfie event arrives. Its presence gates both the submit button and submit().
     */
    private File selfieFile;
    private CustomProgressDialog progressDialog;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_photo_verify);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        progressDialog = new CustomProgressDialog(mContext);
        // Submit stays disabled until both the server answer and a picked selfie allow it.
        btnSubmit.setEnabled(false);
        // The check keeps a second call from registering twice; onDestroy undoes the registration.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
        mDataLoadLayout.showLoading();
        httpCanVerify();
    }

    private void httpCanVerify() {
        HttpApiClient.canVerify().enqueue(new OKHttpCallBack<CanVerifyRes>() {
            @Override
            public void onSuccess(Call<CanVerifyRes> call, CanVerifyRes res) {
                mDataLoadLayout.showContent();
                // A null body or null result is handled as status 0 with no permission. That falls
                // to the default tips text and leaves both buttons disabled.
                CanVerifyRes.Result result = res == null ? null : res.getRes();
                ProfileBean profile = BaseApp.getInstance().getMyProfile();
                // A non-empty main photo from the server wins; otherwise the cached profile's
                // photo is used, and with neither the URL stays null.
                mainPhotoUrl = result != null && !TextUtils.isEmpty(result.getMainPhoto())
                        ? result.getMainPhoto() : (profile == null ? null : profile.getMainPhoto());
                int size = ViewUtils.getDimensionPixelSize(R.dimen.profile_avatar_size);
                PhotoLoaderUtils.setAvatar(sdvMainPhoto, mainPhotoUrl, size, size);

                // Only the exact value 1 counts as permission.
                boolean canVerify = result != null && result.getCanVerify() == 1;
                showStatus(result == null ? 0 : result.getVerifyStatus(), canVerify);
            }

            @Override
            public void onError(BaseRes res, final Call<CanVerifyRes> retryCall) {
                // The error view's retry shows the loading state again and repeats the whole
                // request from the start.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDataLoadLayout.showLoading();
                        httpCanVerify();
                    }
                });
            }
        });
    }

    /**
     * Pending and verified lock the page; otherwise a selfie may be picked when the server allows
     * it and I have a main photo.
     */
    private void showStatus(int status, boolean canVerify) {
        if (status == StatusConstant.STATUS_VERIFY_PENDDING) {
            tvStatus.setText(R.string.tips_verify_photo_reviewing);
        } else if (status == StatusConstant.STATUS_VERIFY_APPROVED) {
            tvStatus.setText(R.string.label_verified);
        } else if (status == StatusConstant.STATUS_VERIFY_REJECT) {
            tvStatus.setText(R.string.tips_photo_verify_warning);
        } else {
            tvStatus.setText(R.string.tips_photo_verify);
        }
        // For example, a rejected status with canVerify true and a main photo enables the selfie
        // button, while the same case with an empty main photo keeps it disabled. Submit also
        // needs a selfie already picked.
        boolean open = canVerify && status != StatusConstant.STATUS_VERIFY_PENDDING && status != StatusConstant.STATUS_VERIFY_APPROVED && !TextUtils.isEmpty(mainPhotoUrl);
        btnChooseSelfie.setEnabled(open);
        btnSubmit.setEnabled(open && selfieFile != null);
    }

    @OnClick(ids = {"btnChooseSelfie", "btnSubmit"})
    public void onButtonClick(View v) {
        // Returns early when ViewUtils.isFastClick() reports a repeated tap, so neither the dialog
        // nor the upload starts twice from one burst of taps.
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.btnChooseSelfie) {
            Bundle args = new Bundle();
            // Upload type 7 lets onPhotoUploaded tell this selfie's result apart from other
            // uploads; the crop is square.
            args.putInt("upload_type", UPLOAD_TYPE_SELFIE);
            args.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
            UploadPhotoDialog.newInstance(args).show(getSupportFragmentManager(), UploadPhotoDialog.TAG);
        } else if (v.getId() == R.id.btnSubmit) {
            submit();
        }
    }

    /**
     * The picked selfie arrives as the local path of the cropped photo.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Events of other upload types and events without a path are ignored.
        if (event == null || event.uploadType != UPLOAD_TYPE_SELFIE || TextUtils.isEmpty(event.pictureUrl)) {
            return;
        }
        selfieFile = new File(event.pictureUrl);
        // Decodes the whole file on the main thread. A file that cannot be decoded gives a null
        // bitmap, which leaves the image view empty.
        ivSelfie.setImageBitmap(BitmapFactory.decodeFile(selfieFile.getPath()));
        // Submit follows the selfie button's state, so a selfie that arrives while verification is
        // closed still leaves submit disabled.
        btnSubmit.setEnabled(btnChooseSelfie.isEnabled());
    }

    /**
     * Copies the main photo to a local file (off the main thread), then uploads both photos.
     */
    private void submit() {
        // Both the selfie and a main photo address are needed; without them nothing is shown or
        // sent.
        if (selfieFile == null || TextUtils.isEmpty(mainPhotoUrl)) {
            return;
        }
        progressDialog.show();
        // The file name is fixed, so each submit overwrites the previous copy in the cache
        // directory.
        final File mainFile = new File(getCacheDir(), "verify_main.jpg");
        // The download blocks on the network, which Android forbids on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = saveMainPhoto(mainFile);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the screen closed while copying, the result is dropped and no request
                        // is sent.
                        if (isFinishing()) {
                            return;
                        }
                        if (saved) {
                            httpComparePhoto(mainFile);
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.textToast(R.string.tips_photo_upload_failed);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean saveMainPhoto(File target) {
        try {
            // Addresses starting with http, which covers https, are downloaded. Anything else is
            // read as a local path or as a URI with a scheme.
            if (mainPhotoUrl.startsWith("http")) {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(mainPhotoUrl).build()).execute();
                // The finally block closes the response on every path, including the early false
                // return.
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        return false;
                    }
                    copy(response.body().byteStream(), target);
                } finally {
                    response.close();
                }
            } else {
                Uri uri = Uri.parse(mainPhotoUrl);
                String path = uri.getScheme() == null ? mainPhotoUrl : uri.getPath();
                try (InputStream in = new FileInputStream(path)) {
                    copy(in, target);
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void httpComparePhoto(File mainFile) {
        Call<PhotoCompRes> call = HttpApiClient.compPhoto(mainFile, selfieFile);
        // A null call is handled like a failed upload: the dialog closes and the failure toast
        // shows.
        if (call == null) {
            progressDialog.dismiss();
            ToastUtils.textToast(R.string.tips_photo_upload_failed);
            return;
        }
        call.enqueue(new OKHttpCallBack<PhotoCompRes>() {
            @Override
            public void onSuccess(Call<PhotoCompRes> call, PhotoCompRes res) {
                progressDialog.dismiss();
                // A positive status is passed on unchanged, so 9 stays 9. A missing result, or a
                // status of 0 or below, is reported as pending.
                int status = res != null && res.getRes() != null && res.getRes().getVerifyStatus() > 0
                        ? res.getRes().getVerifyStatus() : StatusConstant.STATUS_VERIFY_PENDDING;
                // The new status goes out on the bus before the screen closes.
                BusProvider.getInstance().post(new VerifyStatusChangedEvent(status));
                ToastUtils.textToast(R.string.tips_upload_verify_photo_successfully);
                finish();
            }

            @Override
            public void onError(BaseRes res) {
                progressDialog.dismiss();
                // Session-invalid errors show no toast; other errors show the server message if
                // there is one. The screen stays open, so submit can be tapped again.
                if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID && !TextUtils.isEmpty(res.getMessage())) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initUI, so no further bus events reach this screen once
        // it is destroyed.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Copies in 8 KB blocks and replaces any existing target. This method closes only the output
     * stream; the caller owns the input.
     */
    private static void copy(InputStream in, File target) throws IOException {
        // A null stream becomes an IOException, which the caller's catch turns into false.
        if (in == null) {
            throw new IOException("no stream");
        }
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
