package com.ixrovio.library.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.CropPhotoDialog;
import com.ixrovio.library.listener.UploadPhotoListener;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.PhotoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes a photo with the camera or picks one from the gallery, lets the user crop it
 * (CropPhotoDialog) and hands the result on: for upload type 1 (main photo) it is uploaded and a
 * {@link PhotoUploadSuccessEvent} with the stored picture is posted; for other types the event
 * carries the path of the cropped file. The page starting the pick gets the intents through
 * {@link PickPhotoCallBack} and forwards its activity results (requests 100 camera, 101 gallery)
 * and permission results here.
 */
public class PhotoChooseManager {

    public static final int REQUEST_CODE_TAKE_PHOTO = 100;
    public static final int REQUEST_CODE_CHOOSE_PHOTO = 101;
    public static final int REQUEST_CODE_CAMERA_PERMISSION = 102;

    private static PhotoChooseManager mInstance;

    private int mUploadType;
    private CropImageView.CropMode mCropMode;
    private FragmentManager mFragmentManager;
    private CropPhotoDialog.CropCallBack mCropCallBack;
    private PickPhotoCallBack mCallBack;
    /** The page waiting for the camera permission. */
    private Fragment mPendingCameraHost;
    /** Whether the camera permission was already asked in the current pick. */
    private boolean mCameraPermissionAsked;

    public static PhotoChooseManager getInstance() {
        if (mInstance == null) {
            synchronized (PhotoChooseManager.class) {
                if (mInstance == null) {
                    mInstance = new PhotoChooseManager();
                }
            }
        }
        return mInstance;
    }

    private PhotoChooseManager() {
    }

    /**
     * @param uploadType 1 main photo (uploaded here), 2 moment image (only cropped)
     */
    public PhotoChooseManager setUploadType(int uploadType) {
        mUploadType = uploadType;
        return this;
    }

    public PhotoChooseManager setCropMode(CropImageView.CropMode cropMode) {
        mCropMode = cropMode;
        return this;
    }

    /**
     * The fragment manager the crop dialog is shown in.
     */
    public PhotoChooseManager setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    /**
     * Told when the pick ended, with or without a photo.
     */
    public PhotoChooseManager setCropCallBack(CropPhotoDialog.CropCallBack cropCallBack) {
        mCropCallBack = cropCallBack;
        return this;
    }

    public PhotoChooseManager setCallBack(PickPhotoCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    /**
     * Opens the gallery through {@link PickPhotoCallBack#startChoosePhoto(Intent)}.
     */
    public void choosePhoto(Fragment host) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mCallBack != null) {
            mCallBack.startChoosePhoto(intent);
        }
    }

    /**
     * Opens the camera through {@link PickPhotoCallBack#takePhoto(Intent)}, asking for the camera
     * permission first when needed (once per pick; a refusal ends the pick).
     */
    public void takePhoto(Fragment host) {
        Context context = host != null && host.getContext() != null ? host.getContext() : BaseApp.getInstance();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (mCameraPermissionAsked || host == null) {
                mCameraPermissionAsked = false;
                mPendingCameraHost = null;
                notifyFailed();
                return;
            }
            mCameraPermissionAsked = true;
            mPendingCameraHost = host;
            host.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
            return;
        }
        mCameraPermissionAsked = false;
        mPendingCameraHost = null;
        if (mCallBack != null) {
            mCallBack.takePhoto(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        }
    }

    /**
     * Goes on with the camera once its permission was granted.
     */
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION && perms != null
                && perms.contains(Manifest.permission.CAMERA) && mPendingCameraHost != null) {
            takePhoto(mPendingCameraHost);
        }
    }

    /**
     * Handles the camera (100) or gallery (101) result: the photo is offered for cropping.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_TAKE_PHOTO && requestCode != REQUEST_CODE_CHOOSE_PHOTO) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            notifyFailed();
            return;
        }
        File photo = requestCode == REQUEST_CODE_TAKE_PHOTO ? saveCameraPhoto(data) : copyPickedPhoto(data.getData());
        if (photo == null) {
            notifyFailed();
            return;
        }
        if (mFragmentManager == null || mFragmentManager.isDestroyed() || mFragmentManager.isStateSaved()) {
            onPhotoReady(photo);
            if (mCropCallBack != null) {
                mCropCallBack.onPickPhotoSuccessful();
            }
            return;
        }
        CropPhotoDialog dialog = CropPhotoDialog.newInstance(Uri.fromFile(photo),
                mCropMode == null ? CropImageView.CropMode.SQUARE : mCropMode);
        dialog.setCropCallBack(mCropCallBack);
        dialog.setOnCroppedListener(this::onPhotoReady);
        dialog.show(mFragmentManager, CropPhotoDialog.TAG);
    }

    /**
     * Uploads the cropped photo (type 1) or passes its path on (other types).
     */
    private void onPhotoReady(File file) {
        final int uploadType = mUploadType;
        if (uploadType != 1) {
            BusProvider.getInstance().post(new PhotoUploadSuccessEvent(uploadType, file.getAbsolutePath()));
            return;
        }
        PhotoUtils.getInstance().uploadPhoto2Server(uploadType, file, new UploadPhotoListener() {
            @Override
            public void onPhotoUploadSuccessful(PhotoBean photoBean) {
                List<PhotoBean> pictures = new ArrayList<>(Collections.singletonList(photoBean));
                BusProvider.getInstance().post(new PhotoUploadSuccessEvent(uploadType, pictures));
            }

            @Override
            public void onPhotoUploadFailed() {
            }
        }, true);
    }

    /** The camera's picture (the "data" bitmap of the result) saved as a JPEG in the cache dir. */
    private File saveCameraPhoto(Intent data) {
        Bundle extras = data.getExtras();
        Object bitmap = extras == null ? null : extras.get("data");
        if (!(bitmap instanceof Bitmap)) {
            return copyPickedPhoto(data.getData());
        }
        File file = newPhotoFile();
        try (OutputStream out = new FileOutputStream(file)) {
            ((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** The picked image copied into the cache dir. */
    private File copyPickedPhoto(Uri uri) {
        if (uri == null) {
            return null;
        }
        File file = newPhotoFile();
        try (InputStream in = BaseApp.getInstance().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static File newPhotoFile() {
        return new File(BaseApp.getInstance().getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
    }

    private void notifyFailed() {
        if (mCropCallBack != null) {
            mCropCallBack.onPickPhotoFailed();
        }
    }

    /**
     * Starts the activities of a pick; the page starts them for result (camera 100, gallery 101).
     */
    public interface PickPhotoCallBack {
        void startChoosePhoto(Intent intent);

        void takePhoto(Intent intent);
    }
}
