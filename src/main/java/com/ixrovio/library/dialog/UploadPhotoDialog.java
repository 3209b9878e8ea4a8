/*
 * Offers a bottom sheet to pick a photo from the gallery or take one with the camera, then hands
 * the result to the shared PhotoChooseManager for cropping. onViewCreated configures the manager
 * with the upload type, crop mode, fragment manager and two callbacks. One callback starts the
 * gallery or camera activity from this fragment; the other closes the dialog when the crop
 * succeeds or fails. Activity and permission results come back to this fragment and are passed on
 * to the manager, so the dialog has to stay attached until the photo flow ends.
 */
package com.ixrovio.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.manager.PhotoChooseManager;
import com.ixrovio.library.utils.ViewUtils;

public class UploadPhotoDialog extends DialogFragment {
    @BindRes
    private int dialogUploadPhoto;
    public static final String TAG = "UploadPhotoDialog";
    /**
     * Obtained from getInstance in the constructor, so every dialog instance works with the same
     * manager, whose settings are set again in each onViewCreated.
     */
    private PhotoChooseManager photoChooseManager;
    /**
     * Local codes for pickType that record which button was pressed last.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 2;
    private int uploadType;
    /**
     * Stays -1 until a pick button is pressed; it tells onRequestPermissionsResult which action to
     * repeat.
     */
    private int pickType = -1;
    private CropImageView.CropMode cropMode;

    public static UploadPhotoDialog newInstance(Bundle extraData) {
        UploadPhotoDialog fragment = new UploadPhotoDialog();
        fragment.setArguments(extraData);
        return fragment;
    }

    public UploadPhotoDialog() {
        this.photoChooseManager = PhotoChooseManager.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Dialog的样式
        setStyle(DialogFragment.STYLE_NORMAL, com.ixrovio.library.R.style.Theme_MustacheDialog_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);

        //导航栏系统适配
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//全屏
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogUploadPhoto, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle extraData = getArguments();
        if (extraData != null) {
            // getInt without a default gives 0 when "upload_type" is missing; cropMode stays null
            // when "arg_crop_mode" is absent.
            uploadType = extraData.getInt("upload_type");
            cropMode = (CropImageView.CropMode) extraData.getSerializable("arg_crop_mode");
        }
        // All setters are chained on the one shared manager, and the callbacks passed here point
        // back to this dialog instance.
        photoChooseManager.setUploadType(uploadType).setCropMode(cropMode).setFragmentManager(getFragmentManager()).setCropCallBack(new CropPhotoDialog.CropCallBack() {
            @Override
            public void onPickPhotoFailed() {
                // Both crop outcomes close this dialog; the crop step itself runs through the
                // manager with the fragment manager given above.
                dismissAllowingStateLoss();
            }

            @Override
            public void onPickPhotoSuccessful() {
                dismissAllowingStateLoss();
            }
        }).setCallBack(new PhotoChooseManager.PickPhotoCallBack() {
            @Override
            public void startChoosePhoto(Intent intent) {
                // Started from this fragment so the result arrives in onActivityResult below,
                // carrying the manager's request code.
                startActivityForResult(intent, PhotoChooseManager.REQUEST_CODE_CHOOSE_PHOTO);
            }

            @Override
            public void takePhoto(Intent intent) {
                startActivityForResult(intent, PhotoChooseManager.REQUEST_CODE_TAKE_PHOTO);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewUtils.getScreenWidth();
            int height = ViewUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            //设置宽度为屏宽、高度
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @OnClick(ids = {"mRootViewLayout", "btnChoosePhoto", "btnTakePhoto", "btnCancel"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick())
            return;
        int id = view.getId();
        if (id == R.id.mRootViewLayout) {
            dismissAllowingStateLoss();
        } else if (id == R.id.btnChoosePhoto) {
            // pickType is recorded before the call, so the same action can be rerun from
            // onRequestPermissionsResult if the manager asks for permissions.
            pickType = PICK_FROM_GALLERY;
            photoChooseManager.choosePhoto(this);
        } else if (id == R.id.btnTakePhoto) {
            pickType = PICK_FROM_CAMERA;
            photoChooseManager.takePhoto(this);
        } else if (id == R.id.btnCancel) {
            // Cancel uses the overridden-free dismiss, while a tap on the root layout uses the
            // state-loss variant; both close the sheet.
            dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reruns the last chosen action whatever requestCode or grantResults hold; while pickType
        // is still -1, nothing is rerun.
        if (pickType == PICK_FROM_GALLERY) {
            photoChooseManager.choosePhoto(this);
        } else if (pickType == PICK_FROM_CAMERA) {
            photoChooseManager.takePhoto(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, from either the picker or the camera, closes the dialog without
        // reaching the manager.
        if (resultCode == Activity.RESULT_CANCELED) {
            dismiss();
            return;
        }
        // Every other result goes to the manager with its request code, and the manager decides
        // the next step.
        photoChooseManager.onActivityResult(requestCode, resultCode, data);
    }
}
