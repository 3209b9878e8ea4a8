/*
 * Draws my photos from my profile: the cached copy right away, then a fresh copy from the server.
 * render rebuilds photoList in gallery order (main, public, private) and both grids. Photo cells
 * open the gallery or a delete prompt, and each grid's trailing cell opens UploadPhotoDialog.
 * Finished uploads come back through the bus as PhotoUploadSuccessEvent. Every successful change
 * runs onPhotosChanged, which fetches the profile again and posts ProfilesUpdateEvent, while
 * onDestroy cancels the last request and leaves the bus.
 */
package com.ixrovio.dating.basic.profiles;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.widget.ProfilePhotoItem;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.dialog.PhotoGalleryDialog;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.UploadPhotoListener;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.PhotoUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * My photos: the main photo, then public (type "3") and private (type "6") photos as cells with a
 * delete button, each section ending with an empty cell that adds a photo. Tapping a photo opens
 * the gallery, where it can be set as main photo or deleted. Every change reloads my profile.
 */
@Layout(layout = "activity_photo_albums")
public class PhotoAlbumsActivity extends PluginManagerActivity {
    /**
     * Cells per grid row; the screen width is also divided by this in fillGrid.
     */
    private static final int COLUMNS = 3;
    /** Upload types passed to UploadPhotoDialog; they equal the photo types stored. */
    private static final int UPLOAD_MAIN = 1;
    private static final int UPLOAD_PUBLIC = 3;
    private static final int UPLOAD_PRIVATE = 6;

    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    private SimpleDraweeView ivMainPhoto;
    @BindView
    private GridLayout glPublicPhotos;
    @BindView
    private GridLayout glPrivatePhotos;

    /**
     * The photos in the order the gallery pages through them; openGallery looks up a tapped
     * photo's index here. Cleared and refilled on every render.
     */
    private final ArrayList<PhotoBean> photoList = new ArrayList<>();
    /**
     * Holds only the latest profile request, replaced on each httpGetPhotos call, so onDestroy can
     * cancel it.
     */
    private Call<GetProfileRes> dataCall;
    private CustomProgressDialog progressDialog;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_photo_album);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        progressDialog = new CustomProgressDialog(mContext);
        // The check prevents registering twice with the bus.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
        // The cached profile is drawn first so the screen is not empty; the loading state then
        // stays over it until the reply arrives.
        ProfileBean cached = BaseApp.getInstance().getMyProfile();
        if (cached != null) {
            render(cached);
        }
        mDataLoadLayout.showLoading();
        httpGetPhotos();
    }

    private void httpGetPhotos() {
        final ProfileBean cached = BaseApp.getInstance().getMyProfile();
        // The profile id comes from the cached profile, so without a cached profile no request is
        // made.
        if (cached == null) {
            return;
        }
        dataCall = RestClient.getProfilesDetails(cached.getId());
        dataCall.enqueue(new OKHttpCallBack<GetProfileRes>() {
            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes res) {
                // Content is shown even for an empty reply, which leaves the earlier render in
                // place.
                mDataLoadLayout.showContent();
                if (res == null || res.getRes() == null) {
                    return;
                }
                // The cached and the fresh profile both go to AppUtils.updateProfileCache before
                // drawing, so later reads of getMyProfile see what the server returned.
                AppUtils.updateProfileCache(cached, res.getRes());
                render(res.getRes());
            }

            @Override
            public void onError(BaseRes res, Call<GetProfileRes> retryCall) {
                // Retry shows the loading state again and repeats the whole request path,
                // including the cached-id lookup.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDataLoadLayout.showLoading();
                        httpGetPhotos();
                    }
                });
            }
        });
    }

    private void render(ProfileBean profile) {
        PhotoLoaderUtils.setPlaceholder(ivMainPhoto, profile.getGender());
        int size = ViewUtils.getDimensionPixelSize(R.dimen.profile_avatar_size);
        PhotoLoaderUtils.setAvatar(ivMainPhoto, profile.getMainPhoto(), size, size);

        // The gallery pages through the main photo first, then the public and private photos.
        photoList.clear();
        List<PhotoBean> photos = profile.getPhotoList();
        List<PhotoBean> publicPhotos = new ArrayList<>();
        List<PhotoBean> privatePhotos = new ArrayList<>();
        // The main-photo entry is added only when the profile has a main photo URL. The first type
        // "1" photo in the list is used; otherwise a bean is built from the URL so the gallery can
        // still show it at index 0.
        if (!TextUtils.isEmpty(profile.getMainPhoto())) {
            PhotoBean main = null;
            if (photos != null) {
                for (PhotoBean photo : photos) {
                    if ("1".equals(photo.getType())) {
                        main = photo;
                        break;
                    }
                }
            }
            if (main == null) {
                main = new PhotoBean();
                main.setType("1");
                main.setIsMainPhoto(1);
                main.setImageUrl(profile.getMainPhoto());
            }
            // Every entry gets the owner's id as a string, including a bean built here.
            main.setProfileId(String.valueOf(profile.getId()));
            photoList.add(main);
        }
        if (photos != null) {
            for (PhotoBean photo : photos) {
                photo.setProfileId(String.valueOf(profile.getId()));
                // Only types "3" and "6" go into the grids, and any other type is skipped. For
                // example, types [1, 3, 3, 6] give photoList main, public, public, private at
                // indices 0 to 3.
                if ("3".equals(photo.getType())) {
                    publicPhotos.add(photo);
                } else if ("6".equals(photo.getType())) {
                    privatePhotos.add(photo);
                }
            }
        }
        photoList.addAll(publicPhotos);
        photoList.addAll(privatePhotos);

        // Both grids are rebuilt from scratch on each render, so cells never pile up.
        fillGrid(glPublicPhotos, publicPhotos, UPLOAD_PUBLIC);
        fillGrid(glPrivatePhotos, privatePhotos, UPLOAD_PRIVATE);
    }

    private void fillGrid(GridLayout grid, List<PhotoBean> photos, final int uploadType) {
        grid.removeAllViews();
        grid.setColumnCount(COLUMNS);
        // For example, a 1080 px screen at 3x density loses 96 px to 32 dp, and 984 / 3 gives
        // cells of 328 px; integer division drops any remainder.
        int cellSize = (ViewUtils.getScreenWidth() - ViewUtils.dip2px(32f)) / COLUMNS;
        for (final PhotoBean photo : photos) {
            ProfilePhotoItem item = newCell(grid, cellSize);
            item.inflaterLayout(ProfilePhotoItem.ITEM_TYPE_IMAGE, -1);
            item.loadPhoto(photo.getImageUrl());
            item.setClickListener(new ProfilePhotoItem.OnButtonClickListener() {
                @Override
                public void onImageClick() {
                    openGallery(photo);
                }

                @Override
                public void onDeleteClick() {
                    confirmDelete(photo);
                }
            });
        }
        // The add cell is always appended, so an empty section still shows one cell to add a
        // photo.
        ProfilePhotoItem addItem = newCell(grid, cellSize);
        addItem.setClickListener(new ProfilePhotoItem.OnButtonClickListener() {
            @Override
            public void onImageClick() {
                // uploadType is fixed per grid, so the add cell of the public grid always uploads
                // type 3 and the one of the private grid type 6.
                uploadPhoto(uploadType);
            }

            @Override
            public void onDeleteClick() {
            }
        });
    }

    private ProfilePhotoItem newCell(GridLayout grid, int cellSize) {
        ProfilePhotoItem item = new ProfilePhotoItem(mContext);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = cellSize;
        params.height = cellSize;
        item.setLayoutParams(params);
        grid.addView(item);
        return item;
    }

    private void openGallery(PhotoBean photo) {
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        // If the photo is not found, indexOf gives -1, and the gallery then opens at the first
        // entry.
        int index = Math.max(0, photoList.indexOf(photo));
        // The gallery gets a copy, so a later render that clears photoList does not change the
        // list it is showing.
        PhotoGalleryDialog dialog = PhotoGalleryDialog.newInstance(new ArrayList<>(photoList), index,
                String.valueOf(profile.getId()));
        dialog.mOnDismissListener = new PhotoGalleryDialog.OnDismissListener() {
            @Override
            public void onDismiss(int position, boolean isBlockedUser) {
                // Any dismissal fetches the profile again, because the main photo may have been
                // changed or a photo deleted in the gallery; the position and the flag are not
                // used.
                httpGetPhotos();
            }
        };
        dialog.show(getSupportFragmentManager(), PhotoGalleryDialog.TAG);
    }

    private void confirmDelete(final PhotoBean photo) {
        final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
        dialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.delete_photo_dialog_title)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The prompt closes before the request starts, and nothing else blocks a
                        // second tap while the delete is pending.
                        dialog.dismiss();
                        httpDeletePhoto(photo);
                    }
                })
                .show();
    }

    private void httpDeletePhoto(PhotoBean photo) {
        // The server identifies the photo by its storage key, not by its URL.
        RestClient.deletePicture(photo.getStorageKey()).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                onPhotosChanged();
            }

            @Override
            public void onError(BaseRes res) {
                // An error is shown only when the server sent a message and the code is not a
                // session-invalid one; every other failure passes silently.
                if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID && !TextUtils.isEmpty(res.getMessage())) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    private void uploadPhoto(int uploadType) {
        Bundle args = new Bundle();
        args.putInt("upload_type", uploadType);
        // The main photo is cropped in CIRCLE_SQUARE mode, and public and private photos in SQUARE
        // mode.
        args.putSerializable("arg_crop_mode", uploadType == UPLOAD_MAIN
                ? CropImageView.CropMode.CIRCLE_SQUARE : CropImageView.CropMode.SQUARE);
        UploadPhotoDialog.newInstance(args).show(getSupportFragmentManager(), UploadPhotoDialog.TAG);
    }

    @OnClick(ids = {"btnChangeMainPhoto", "ivMainPhoto"})
    public void onMainPhotoClick(View v) {
        // Fast repeated taps are dropped, so the upload dialog does not open twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        uploadPhoto(UPLOAD_MAIN);
    }

    /**
     * A main photo arrives already uploaded. A public or private photo arrives as a local cropped
     * file, which is uploaded here with its photo type.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        if (event == null) {
            return;
        }
        // The first returned picture becomes the cached "main_photo" before the profile is fetched
        // again.
        if (event.uploadType == UPLOAD_MAIN && event.pictures != null && !event.pictures.isEmpty()) {
            BaseApp.getInstance().cacheMyProfile("main_photo", event.pictures.get(0).getImageUrl());
            onPhotosChanged();
        } else if ((event.uploadType == UPLOAD_PUBLIC || event.uploadType == UPLOAD_PRIVATE)
                && !TextUtils.isEmpty(event.pictureUrl)) {
            // The progress dialog covers the upload and is dismissed on both success and failure.
            progressDialog.show();
            PhotoUtils.getInstance().uploadPhoto2Server(event.uploadType, new File(event.pictureUrl),
                    new UploadPhotoListener() {
                        @Override
                        public void onPhotoUploadSuccessful(PhotoBean photoBean) {
                            progressDialog.dismiss();
                            onPhotosChanged();
                        }

                        @Override
                        public void onPhotoUploadFailed() {
                            progressDialog.dismiss();
                        }
                    }, true);
        }
    }

    private void onPhotosChanged() {
        httpGetPhotos();
        // Other bus subscribers hear that my profile changed; this activity does not handle this
        // event itself.
        BusProvider.getInstance().post(new ProfilesUpdateEvent());
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest profile request before the activity is torn down.
        if (dataCall != null) {
            dataCall.cancel();
        }
        // The activity leaves the bus before super.onDestroy, so no more upload events reach it.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
