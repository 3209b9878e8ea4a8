/*
 * Lets the user write the text of a moment, optionally with one photo, and post it to the server.
 * The photoImageUrl field holds the photo's local path. It comes from an intent extra, or from a
 * bus event after the photo dialog stores a picture. That one field decides what the screen shows,
 * what canUpload accepts and whether doHttpPost uploads the photo before httpPostMoments sends the
 * moment. The activity registers on the bus in initUI and unregisters in onDestroy. A successful
 * post broadcasts MomentPostEvent and closes the screen.
 */
package com.ixrovio.dating.moments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.moments.event.MomentPostEvent;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.UploadPhotoListener;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.PhotoUtils;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.io.File;

import retrofit2.Call;

@Layout(layout = "activity_publish_moments")
public class MomentPublishActivity extends PluginManagerActivity {
    @BindView
    private EditText etContent;
    @BindView
    private FrameLayout flPhoto;
    @BindView
    protected SimpleDraweeView ivPhoto;
    @BindView
    private LinearLayout lnlTakePhoto;

    /**
     * Local file path of the chosen photo; null or empty means no photo. It is set from the intent
     * extra or from onPhotoUploaded, and cleared by doDeletePhoto.
     */
    private String photoImageUrl;
    /**
     * Height-to-width ratio of the photo preview, for example 0.75 for a preview three quarters as
     * tall as it is wide; the default of 1 gives a square.
     */
    private float imageRatio = 1.0f;

    /**
     * Created in initUI; the null checks cover calls made before that.
     */
    protected CustomProgressDialog progressDialog;

    private UploadPhotoDialog uploadPhotoDialog;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_moment_post, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The post item uses a custom action view, so its taps reach the listener set here rather
        // than onOptionsItemSelected; the listener is set again each time the menu is prepared.
        MenuItem menuItem = menu.findItem(R.id.action_post);
        View actionView = menuItem.getActionView();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHttpPost();
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A photo, when there is one, is uploaded first and the moment is posted only from the success
     * callback, because the post needs the server-side photo id. On upload failure the progress
     * dialog is closed and nothing is posted.
     */
    protected void doHttpPost() {
        if (!canUpload()) return;

        if (progressDialog != null) progressDialog.show();

        // Without a photo (none given, or deleted) there is nothing to upload: the text is posted
        // alone.
        if (TextUtils.isEmpty(photoImageUrl)) {
            httpPostMoments(etContent.getText().toString(), "");
            return;
        }

        // The first argument is the same upload type 2 that the photo dialog is opened with and
        // that onPhotoUploaded checks.
        PhotoUtils.getInstance().uploadPhoto2Server(2, new File(photoImageUrl), new UploadPhotoListener() {
            @Override
            public void onPhotoUploadSuccessful(PhotoBean photoBean) {
                httpPostMoments(etContent.getText().toString(), photoBean.getId());
            }

            @Override
            public void onPhotoUploadFailed() {
                // On failure no toast is shown here and photoImageUrl stays set, so the same photo
                // is uploaded again on the next post tap.
                if (progressDialog != null) progressDialog.dismiss();
            }
        }, false);
    }

    /**
     * Rejects a post without a photo only when the app's boolean resource requires one; otherwise
     * it always passes, and the text itself is not checked here.
     */
    protected boolean canUpload() {
        if(TextUtils.isEmpty(photoImageUrl) && ViewUtils.getBoolean(R.bool.app_moments_photo_is_request)){
            ToastUtils.textToast(R.string.tips_moments_content_requested);
            return false;
        }
        return true;
    }

    protected void httpPostMoments(String content, String photoId) {
        // Both outcomes dismiss the progress dialog shown by doHttpPost.
        HttpApiClient.postMoment(content, photoId).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes response) {
                if (progressDialog != null) progressDialog.dismiss();
                ToastUtils.textToast(R.string.tips_date_post_successfully);
                // Bus subscribers are told about the new moment before this screen finishes.
                BusProvider.getInstance().post(new MomentPostEvent());
                finish();
            }

            @Override
            public void onError(BaseRes errorRes) {
                if (progressDialog != null) progressDialog.dismiss();
                // Session-invalid errors get no toast here; any other non-null error shows the
                // server's message.
                if (errorRes != null && errorRes.getCode() != BaseRes.CODE_SESSION_INVALID) {
                    ToastUtils.textToast(errorRes.getMessage());
                }
            }
        });

    }

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // getString returns null when the extra is missing, and the TextUtils.isEmpty checks
            // treat null the same as empty.
            photoImageUrl = bundle.getString("extra_image_url");
            imageRatio = bundle.getFloat("extra_image_ratio", 1.0f);
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_publish_moment_title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Without a photo path only the photo is left out: the progress dialog and the bus
        // registration are still needed for a text post and for a photo picked here later.
        setPhotoLayoutParams();
        if (!TextUtils.isEmpty(photoImageUrl)) setPhoto();

        progressDialog = new CustomProgressDialog(mContext);

        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    protected void setPhotoLayoutParams() {
        // The preview spans the screen width minus the largest activity margin on both sides, and
        // its height follows imageRatio; for example a 1080 px screen with 48 px margins gives
        // width 984, and a ratio of 0.75 gives height 738.
        int width = ScreenUtils.getScreenWidth() - ViewUtils.getDimensionPixelSize(R.dimen.activity_margin_max) * 2;
        int height = (int) (width * imageRatio);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        ivPhoto.setLayoutParams(params);
    }

    private void setPhoto() {
        // A photo picked through the dialog arrives by bus event while the dialog may still be
        // open, so the dialog is closed here.
        if (uploadPhotoDialog != null) uploadPhotoDialog.dismiss();
        flPhoto.setVisibility(View.VISIBLE);
        // The local path is turned into a file URI for the image view.
        ivPhoto.setImageURI("file:///" + photoImageUrl);

        etContent.setHint(R.string.hint_post_moments);

        lnlTakePhoto.setVisibility(View.GONE);
    }

    @Override
    @OnClick(ids = {"btnDelete", "lnlTakePhoto"})
    public void onClick(View v) {
        // Quick repeated taps are ignored, so the dialogs are not opened twice.
        if (ViewUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.btnDelete) {
            // Deletion asks for confirmation first; only the positive button removes the photo.
            final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
            confirmDialog.builder()
                    .setCanceledOnTouchOutside(true)
                    .setMsg(R.string.delete_moments_photo_dialog_title)
                    .setTitleColor(R.color.textPrimary)
                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDeletePhoto();
                    confirmDialog.dismiss();
                }
            }).show();

        } else if (id == R.id.lnlTakePhoto) {
            Bundle bundle = new Bundle();
            // Upload type 2 ties this dialog's result to onPhotoUploaded, which ignores events of
            // any other type.
            bundle.putInt("upload_type", 2);
            uploadPhotoDialog = UploadPhotoDialog.newInstance(bundle);
            uploadPhotoDialog.show(getSupportFragmentManager(), "UploadPhotoDialog");
        }
    }

    /**
     * Deletes the photo file from disk as well as clearing the selection, then shows the
     * take-photo entry again so another photo can be picked.
     */
    private void doDeletePhoto() {
        if (TextUtils.isEmpty(photoImageUrl)) return;
        File file = new File(photoImageUrl);
        if (file.exists()) file.delete();

        photoImageUrl = "";
        ivPhoto.setImageURI("");
        flPhoto.setVisibility(View.GONE);

        etContent.setHint(R.string.hint_post_moments);
        lnlTakePhoto.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        if (event == null) return;

        // Events without a path, or from uploads of another type, leave the current photo
        // untouched.
        if (!TextUtils.isEmpty(event.pictureUrl) && event.uploadType == 2) {
            photoImageUrl = event.pictureUrl;
            setPhoto();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registration check avoids unregistering a subscriber that is not registered.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
