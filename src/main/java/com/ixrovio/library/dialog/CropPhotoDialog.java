package com.ixrovio.library.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Full-screen crop step after a photo was taken or chosen. Done saves the cropped area as a JPEG
 * in the cache directory and hands the file to OnCroppedListener, then reports success to
 * CropCallBack; cancel, back or an unreadable photo report failure.
 */
public class CropPhotoDialog extends DialogFragment {
    public static final String TAG = "CropPhotoDialog";

    private static final String ARG_IMAGE_URI = "arg_image_uri";
    private static final String ARG_CROP_MODE = "arg_crop_mode";
    /**
     * Longest side the photo is decoded at, to keep memory low.
     */
    private static final int MAX_DECODE_SIZE = 1280;

    @BindView
    private CropImageView mCropImageView;

    private CropCallBack mCropCallBack;
    private OnCroppedListener mOnCroppedListener;
    /**
     * Set once success or failure has been reported, so it is reported only once.
     */
    private boolean isFinished;

    public static CropPhotoDialog newInstance(Uri imageUri, CropImageView.CropMode cropMode) {
        CropPhotoDialog dialog = new CropPhotoDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE_URI, imageUri);
        args.putSerializable(ARG_CROP_MODE, cropMode);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCropCallBack(CropCallBack cropCallBack) {
        this.mCropCallBack = cropCallBack;
    }

    public void setOnCroppedListener(OnCroppedListener listener) {
        this.mOnCroppedListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_crop_photo, container, false);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        Uri imageUri = args == null ? null : (Uri) args.getParcelable(ARG_IMAGE_URI);
        CropImageView.CropMode cropMode = args == null ? null : (CropImageView.CropMode) args.getSerializable(ARG_CROP_MODE);
        if (cropMode != null) {
            mCropImageView.setCropMode(cropMode);
        }
        Bitmap bitmap = imageUri == null ? null : decodeBitmap(getContext(), imageUri);
        if (bitmap == null) {
            finish(null);
            return;
        }
        mCropImageView.setImageBitmap(bitmap);
    }

    /**
     * Decodes the photo at uri, scaled down by a power of two until its longest side fits
     * MAX_DECODE_SIZE; null if it cannot be read.
     */
    private static Bitmap decodeBitmap(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    @OnClick(ids = {"btnCancel", "btnDone"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.btnDone) {
            finish(saveCroppedBitmap());
        } else {
            finish(null);
        }
    }

    /**
     * Writes the cropped area to a new JPEG in the cache directory; null on failure.
     */
    private File saveCroppedBitmap() {
        Bitmap cropped = mCropImageView.getCroppedBitmap();
        if (cropped == null || getContext() == null) {
            return null;
        }
        File file = new File(getContext().getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports the result (a file means success) once and closes the dialog.
     */
    private void finish(File croppedFile) {
        if (!isFinished) {
            isFinished = true;
            if (croppedFile != null) {
                if (mOnCroppedListener != null) {
                    mOnCroppedListener.onCropped(croppedFile);
                }
                if (mCropCallBack != null) {
                    mCropCallBack.onPickPhotoSuccessful();
                }
            } else if (mCropCallBack != null) {
                mCropCallBack.onPickPhotoFailed();
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        finish(null);
    }

    /**
     * Tells the upload dialog that the pick ended.
     */
    public interface CropCallBack {
        void onPickPhotoFailed();

        void onPickPhotoSuccessful();
    }

    /**
     * Receives the saved cropped photo.
     */
    public interface OnCroppedListener {
        void onCropped(File croppedFile);
    }
}
