/*
 * Shows a profile's photos full screen in a swipeable pager with a "current / total" indicator,
 * and lets the owner change, promote or delete photos or lets another user report or wink.
 * newInstance packs the list, start index, profile id and private-photo count into arguments;
 * onAttach reads them, and onViewCreated builds the adapter and chooses which buttons show by
 * comparing the profile id with the signed-in user. The operate dialog calls back into
 * onSetMainPhoto and onDelete, and bus upload events come into onPhotoUploaded. All of these edit
 * pictureList in place and then refresh the adapter. currentPos is the shared cursor they all act
 * on.
 */
package com.ixrovio.library.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.library.R;
import com.ixrovio.library.adapter.LargeAlbumAdapter;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoSwitchEvent;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.MultipleTouchViewPager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 图片画廊弹窗
 */
public class PhotoGalleryDialog extends DialogFragment implements View.OnTouchListener, ViewPager.OnPageChangeListener, OperatePhotoDialog.OperateListener {

    public static final String TAG = "GalleryDialogFragment";

    private static final String ARG_KEY_PICTURE_LIST = "picture_list";
    private static final String ARG_KEY_INDEX = "index";
    private static final String ARG_KEY_PROFILE_ID = "profile_id";
    private static final String ARG_KEY_PRI_PHOTO_SIZE = "pri_photo_size";

    private List<PhotoBean> pictureList;
    private LargeAlbumAdapter albumAdapter;
    private int currentPos;
    private long userID;
    private int index;
    private CustomProgressDialog progressDialog;
    private float lastX = 0;
    private int privatePhotoSize;
    private OperatePhotoDialog operatePhotoDialog;
    @BindView
    private MultipleTouchViewPager mViewPager;
    @BindView
    private TextView tvIndicator;
    @BindView
    private View btnReport;
    @BindView
    private View btnMore;
    @BindView
    private View btnCamera;
    @BindView
    private View ivCancel;
    @BindView
    private ViewGroup rlGalleryTop;

    @BindView
    private View btnWink;

    private OnWinkListener winkListener;

    /**
     * onAttach reassigns pictureList from the arguments, so a list set here before attach is
     * replaced.
     */
    public void setPictureList(List<PhotoBean> pictureList) {
        this.pictureList = pictureList;
    }

    public void setWinkListener(OnWinkListener winkListener) {
        this.winkListener = winkListener;
    }

    /**
     * Delegates with a private-photo count of 0.
     */
    public static PhotoGalleryDialog newInstance(ArrayList<PhotoBean> pictureList, int index, String profileId) {
        return newInstance(pictureList, index, profileId, 0);
    }

    /**
     * profileId is stored under the profile id key and later parsed with Long.parseLong, so it must
     * be a numeric id string or onViewCreated throws.
     */
    public static PhotoGalleryDialog newInstance(ArrayList<PhotoBean> pictureList, int index, String profileId, int privatePhotoSize) {
        PhotoGalleryDialog dialog = new PhotoGalleryDialog();

        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_PICTURE_LIST, pictureList);
        args.putInt(ARG_KEY_INDEX, index);
        args.putString(ARG_KEY_PROFILE_ID, profileId);
        args.putInt(ARG_KEY_PRI_PHOTO_SIZE, privatePhotoSize);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Black full-screen theme with no title, so the pager fills the whole window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes arguments were set through newInstance. On a bare instance, getArguments() is
        // null and this line throws.
        pictureList = (ArrayList<PhotoBean>) getArguments().getSerializable(ARG_KEY_PICTURE_LIST);
        index = getArguments().getInt(ARG_KEY_INDEX, 0);
        privatePhotoSize = getArguments().getInt(ARG_KEY_PRI_PHOTO_SIZE, 0);
        // Clamps the cursor to the last page when the index is at or past it. For example, size 5
        // and index 7 give currentPos 4. onViewCreated assigns index again once it passes its own
        // checks.
        if (pictureList != null && !pictureList.isEmpty() && index >= pictureList.size() - 1) {
            currentPos = pictureList.size() - 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_gallery, container, false);
        XInject.getInstance().inject(this, rootView);
        // Status bar colour and light-icon flag come from resources, so each app theme can restyle
        // the gallery top.
        StatusBarCompat.setStatusBarColor(getActivity(), ViewUtils.getColor(R.color.theme_gallery_tool_bar_bg), ViewUtils.getBoolean(R.bool.gallery_light_status_bar));
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host gets the last viewed page and whether the user was blocked before the bus
        // registration is dropped.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(currentPos, isBlocked);
        }
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        userID = Long.parseLong(getArguments().getString(ARG_KEY_PROFILE_ID));
        // Empty data or an id of 0 or less returns before the adapter, listeners and bus
        // registration are set up, so the dialog shows an empty pager.
        if (pictureList == null || pictureList.isEmpty() || userID <= 0) {
            return;
        }
        currentPos = index;
        // The indicator is 1-based. For example, index 2 of 5 photos shows "3 / 5".
        tvIndicator.setText((currentPos + 1) + " / " + pictureList.size());
        // mRunnable goes to the adapter so that pages can toggle the same top bar that a tap on
        // the pager toggles.
        albumAdapter = new LargeAlbumAdapter(getActivity(), pictureList, mRunnable);
        albumAdapter.setPrivatePhotoSize(privatePhotoSize);
        mViewPager.setAdapter(albumAdapter);
        mViewPager.setPageMargin(0);
        mViewPager.setCurrentItem(index);
        // Keeps two pages on each side of the current one alive, so nearby images are not rebuilt
        // when swiping back.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
        // onTouch always returns false, so the pager still receives every event and swiping keeps
        // working.
        mViewPager.setOnTouchListener(this);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        progressDialog = new CustomProgressDialog(getContext());
        // Reporting is offered only on someone else's profile.
        if (BaseApp.getInstance().getMyProfile().getId() == userID) {
            btnReport.setVisibility(View.GONE);
        } else {
            btnReport.setVisibility(View.VISIBLE);
        }

        if (null != btnWink)
            btnWink.setVisibility(BaseApp.getInstance().getMyProfile().getId() == userID ? View.GONE : View.VISIBLE);

        // One operate dialog is created here and reused for every "more" click. Its callbacks land
        // in onSetMainPhoto and onDelete.
        operatePhotoDialog = OperatePhotoDialog.newInstance();
        operatePhotoDialog.setListener(this);
        displayOperate(index);
        // The guard avoids a second registration if the view is created again while still
        // registered.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentPos in step with the pager, since delete, promote and "more" all read it
        // instead of the pager.
        currentPos = position;
        tvIndicator.setText((currentPos + 1) + " / " + pictureList.size());
        displayOperate(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Records whether the top bar is hidden. mRunnable and onTouch share it, so both flip the same
     * state.
     */
    private boolean isHideBar = false;
    /**
     * Set only after a successful block, and reported to mOnDismissListener.
     */
    private boolean isBlocked = false;

    protected Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isHideBar) {
                rlGalleryTop.setVisibility(View.GONE);
                isHideBar = true;
            } else {
                rlGalleryTop.setVisibility(View.VISIBLE);
                isHideBar = false;
            }
        }
    };

    /**
     * On the user's own profile, a type "1" photo shows the camera (replace) button and any other
     * type shows "more". On other profiles both are hidden. INVISIBLE keeps their layout space, so
     * the bar does not shift between pages.
     */
    private void displayOperate(int position) {
        if (pictureList == null || pictureList.isEmpty() || position < 0 || position >= pictureList.size()) {
            return;
        }
        if (BaseApp.getInstance().getMyProfile().getId() == userID) {
            PhotoBean picture = pictureList.get(position);
            if (picture == null) {
                return;
            }
            if (picture.getType().equals("1")) {
                btnCamera.setVisibility(View.VISIBLE);
                btnMore.setVisibility(View.INVISIBLE);
            } else {
                btnMore.setVisibility(View.VISIBLE);
                btnCamera.setVisibility(View.INVISIBLE);
            }
        } else {
            btnCamera.setVisibility(View.INVISIBLE);
            btnMore.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {// 判断手势
            case MotionEvent.ACTION_DOWN:
                lastX = motionEvent.getX();

                break;
            case MotionEvent.ACTION_UP:
                // Counts as a tap only if the finger moved less than 10 px horizontally. For
                // example, down at x=100 and up at x=106 toggles the bar, but up at x=130 is a
                // swipe and leaves it alone.
                if (Math.abs(lastX - motionEvent.getX()) < 10) {
                    if (!isHideBar) {
                        rlGalleryTop.setVisibility(View.GONE);
                        isHideBar = true;
                    } else {
                        rlGalleryTop.setVisibility(View.VISIBLE);
                        isHideBar = false;
                    }
                }

                break;
        }
        return false;
    }

    @OnClick(ids = {"btnReport", "btnMore", "btnCamera"})
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any dialog or request starts.
        if (ViewUtils.isFastClick()) {
            return;
        }

        int i = v.getId();
        if (i == R.id.btnReport) {
            // The report panel drives the progress dialog through these callbacks. A successful
            // block closes the gallery with state loss allowed, because the callback may arrive
            // after state is saved.
            AppUtils.showReportPanel(getFragmentManager(), userID,
                    getContext(), new OnReportUserListener() {
                        @Override
                        public void beginBlockUser() {
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                        }

                        @Override
                        public void blockUserSuccessful() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            isBlocked = true;
                            dismissAllowingStateLoss();
                        }

                        @Override
                        public void blockUserFailed() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
        } else if (i == R.id.btnMore) {
            // The dialog is shown first and then told whether the current photo's type is "3".
            operatePhotoDialog.show(getFragmentManager(), "OperatePhotoDialog");
            PhotoBean picture = pictureList.get(currentPos);
            operatePhotoDialog.displayChange(picture.getType().equals("3"));
        } else if (i == R.id.btnCamera) {
            onChangePhoto();
        }
    }

    public void onChangePhoto() {
        // Upload type 1 with a square crop. The result returns through a PhotoUploadSuccessEvent,
        // which onPhotoUploaded accepts only when uploadType is 1.
        Bundle args = new Bundle();
        args.putInt("upload_type", 1);
        args.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        UploadPhotoDialog dialog = UploadPhotoDialog.newInstance(args);
        dialog.show(getFragmentManager(), "UploadPhotoDialog");
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Only the first uploaded picture is used. Events with no pictures or another upload type
        // are ignored.
        if (event == null || event.pictures == null || event.pictures.isEmpty()) {
            return;
        }
        if (event.uploadType != 1) {
            return;
        }
        PhotoBean picture = event.pictures.get(0);
         if (picture.getType().equals("1")) {
            // A type "1" upload overwrites the id and URL of the object at position 0 in place.
            // Any other type is inserted at the front, which shifts every page one place right
            // without changing currentPos or the indicator.
            PhotoBean existsPicture = pictureList.get(0);

            existsPicture.setId(picture.getId());
            existsPicture.setImageUrl(picture.getImageUrl());
        } else {
            pictureList.add(0, picture);
        }
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        // onDismiss, onDetach and onDestroy may all run, so each unregisters only if still
        // registered.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSetMainPhoto() {
        setMainPhoto();
    }

    private void setMainPhoto() {
        // Acts on the page under currentPos. Both the success and error paths close the progress
        // and operate dialogs.
        PhotoBean photo = pictureList.get(currentPos);
        if (photo == null) {
            return;
        }
        progressDialog.show();
        RestClient.setMainPhoto(photo.getImageUrl())
                .enqueue(new OKHttpCallBack<BaseRes>() {
                    @Override
                    public void onSuccess(Call<BaseRes> call, BaseRes res) {
                        progressDialog.dismiss();
                        operatePhotoDialog.dismissAllowingStateLoss();
                        PhotoBean mainPhotoPicture = pictureList.get(0);
                        String representId = mainPhotoPicture.getId();
                        String representKey = mainPhotoPicture.getStorageKey();
                        String representUrl = mainPhotoPicture.getImageUrl();
                        // When the first entry is already type "1", the id, storage key and URL
                        // are swapped between it and the chosen photo. For example, if the first
                        // entry has url u0 and the chosen one has u2, the first entry gets u2 and
                        // the chosen one gets u0. A PhotoSwitchEvent(3, currentPos, 0) tells
                        // subscribers about the swap.
                        if (mainPhotoPicture.getType().equals("1")) {
                            mainPhotoPicture.setId(photo.getId());
                            mainPhotoPicture.setStorageKey(photo.getStorageKey());
                            mainPhotoPicture.setImageUrl(photo.getImageUrl());
                            BaseApp.getInstance().cacheMyProfile("main_photo", photo.getImageUrl());
                            photo.setId(representId);
                            photo.setStorageKey(representKey);
                            photo.setImageUrl(representUrl);
                            BusProvider.getInstance().post(
                                    new PhotoSwitchEvent(3, currentPos, 0));
                        } else {
                            // No type "1" photo yet: the chosen photo becomes the main one and
                            // moves to the front. The cached profile main photo follows it.
                            photo.setType("1");
                            BaseApp.getInstance().cacheMyProfile("main_photo", photo.getImageUrl());
                            photo.setIsMainPhoto(1);
                            pictureList.add(0, photo);
                            // the photo moved one place down after being inserted at the front
                            pictureList.remove(currentPos + 1);
                        }
                        albumAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(BaseRes res) {
                        super.onError(res);
                        progressDialog.dismiss();
                        operatePhotoDialog.dismissAllowingStateLoss();
                    }
                });
    }

    @Override
    public void onDelete() {
        httpDeletePhoto(pictureList.get(currentPos));
    }

    private void httpDeletePhoto(final PhotoBean picture) {
        // The server is addressed by storage key. The list changes only after success.
        RestClient.deletePicture(picture.getStorageKey())
                .enqueue(new OKHttpCallBack<BaseRes>() {
                    @Override
                    public void onSuccess(Call<BaseRes> call, BaseRes res) {
                        operatePhotoDialog.dismissAllowingStateLoss();
                        // Removes the page under currentPos. An empty list closes the gallery;
                        // otherwise the indicator is rewritten with the unchanged cursor.
                        pictureList.remove(currentPos);
                        albumAdapter.notifyDataSetChanged();
                        if (pictureList.isEmpty()) {
                            dismissAllowingStateLoss();
                        } else {
                            tvIndicator.setText((currentPos + 1) + " / " + pictureList.size());
                        }
                        if (onPicDeleteListener != null) {
                            // Reports the removed photo's type and the index it occupied.
                            onPicDeleteListener.onPicDelete(picture.getType(), currentPos);
                        }
                    }

                    @Override
                    public void onError(BaseRes res) {
                        operatePhotoDialog.dismissAllowingStateLoss();
                        // On failure only the operate dialog closes, and a toast appears when the
                        // server sent a message.
                        if (res != null && !TextUtils.isEmpty(res.getMessage())) {
                            ToastUtils.textToast(res.getMessage());
                        }
                    }
                });
    }

    @OnClick(ids = {"btnWink"})
    public void onWinkClick(View btnWink) {
        // Same fast-click guard as onClick. The host handles the wink itself.
        if (ViewUtils.isFastClick()) {
            return;
        }

        if (winkListener != null) {
            winkListener.onWink();
        }

    }

    /**
     * Hosts set onPicDeleteListener and mOnDismissListener directly, since both are public fields
     * with no setter.
     */
    public interface OnPicDeleteListener {
        void onPicDelete(String type, int pos);
    }

    public OnPicDeleteListener onPicDeleteListener;

    public interface OnDismissListener {
        void onDismiss(int position, boolean isBlockedUser);
    }

    public OnDismissListener mOnDismissListener;

    public interface OnWinkListener {
        void onWink();
    }
}
