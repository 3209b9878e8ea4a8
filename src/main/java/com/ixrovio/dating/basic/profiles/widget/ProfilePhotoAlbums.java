/*
 * Shows a profile's photos in a swipeable pager with a dot indicator, a "current/total" counter
 * and two summary tiles for public and private photos. initPhotoAlbums rebuilds the shared
 * photoList from a ProfileBean, and the PhotoPagerAdapter created in the constructor holds that
 * same list, so it only needs notifyDataSetChanged. Page changes drive the dots and counter
 * through onPageSelected. Tapping a tile opens the adapter's gallery dialog at the first photo of
 * that type. When the gallery is dismissed, the pager jumps to the position it reported before the
 * outer dismiss listener is called.
 */
package com.ixrovio.dating.basic.profiles.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.adapter.PhotoPagerAdapter;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.constant.StatusConstant;
import com.ixrovio.library.dialog.PhotoGalleryDialog;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ProfilePhotoAlbums
 * @Description profile photo albums layout
 */
public class ProfilePhotoAlbums extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Largest number of dots shown at once; the photo list is split into pages of this many dots.
     */
    public static final int PHOTO_INDICATE_DOT_SIZE = 5;
    @BindView
    private ImageView ivPhoto;
    @BindView
    private SimpleDraweeView sdvPublic;
    @BindView
    private TextView tvPublicPhoto;
    @BindView
    private TextView tvPublicPhotoLabel;
    @BindView
    private ViewGroup lnlPublicPhoto;

    @BindView
    private SimpleDraweeView sdvPrivate;
    @BindView
    private TextView tvPrivatePhoto;
    @BindView
    private TextView tvPrivatePhotoLabel;
    @BindView
    private ViewGroup lnlPrivatePhoto;

    @BindView
    private View ivTips;
    @BindView
    private TextView tvIndex;

    @BindView
    private ViewPager mViewPager;
    @BindView
    private LinearLayout mDotLayout;

    @BindRes
    private int layoutProfilePhotoAlbums;
    @BindRes
    private int layoutProfileDot;

    private Context mContext;
    private ArrayList<PhotoBean> photoList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private PhotoPagerAdapter photoPagerAdapter;
    /**
     * Set by initIndicateDot and read by onPageSelected to decide how many dots the current page
     * shows.
     */
    private int totalDotPage = 0;
    private int lastDotPageSize = 0;
    private ProfileBean profileBean;
    private int defaultAvatarRes;
    private PhotoGalleryDialog.OnDismissListener onDismissListener;

    /**
     * The listener is read only when the gallery is dismissed, so it can be set at any time after
     * construction.
     */
    public void setOnDismissListener(PhotoGalleryDialog.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Passed straight to the adapter, which exists from the constructor onward, so this is valid
     * right after construction.
     */
    public void setFragmentManager(FragmentManager fm) {
        photoPagerAdapter.setFragmentManager(fm);
    }

    public void setWinkListener(PhotoGalleryDialog.OnWinkListener listener) {
        photoPagerAdapter.setWinkListener(listener);
    }

    /**
     * Returns the live list that the pager adapter also reads, so changing it from outside changes
     * what the pager shows.
     */
    public ArrayList<PhotoBean> getPhotoList() {
        return photoList;
    }

    /**
     * Used only when initPhotoAlbums finds no photos, so it must be set before that call to take
     * effect.
     */
    public void setDefaultAvatarRes(int defaultAvatarRes) {
        this.defaultAvatarRes = defaultAvatarRes;
    }

    public ProfilePhotoAlbums(Context context) {
        this(context, null);
    }

    public ProfilePhotoAlbums(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public ProfilePhotoAlbums(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // layoutProfilePhotoAlbums is read by the inflate below, so resource injection has to run
        // first; view binding comes after the inflate so the views it looks up exist inside this
        // layout.
        RInject.getInstance().inject(this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(layoutProfilePhotoAlbums, this);
        XInject.getInstance().inject(this, this);
        layoutInflater = LayoutInflater.from(mContext);
        initPhotoView();
    }

    private void initPhotoView() {
        // Keeps up to three pages on each side of the current one alive while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(this);
        photoPagerAdapter = new PhotoPagerAdapter(mContext, photoList);
        // When the gallery closes, the pager moves to the photo last viewed there, and then the
        // event is forwarded to the outer listener if one is set.
        photoPagerAdapter.setOnDismissListener((pos, isBlockedUser) -> {
            mViewPager.setCurrentItem(pos);
            if (onDismissListener != null) {
                onDismissListener.onDismiss(pos, isBlockedUser);
            }
        });
        mViewPager.setAdapter(photoPagerAdapter);
    }

    /**
     * Builds the pager list in this order: main photo as a public ("3") item, then every public
     * photo, then private ("6") photos. Every private photo is added when access is granted,
     * otherwise only the first. privatePhotoSize counts all private photos either way. Types other
     * than "3" and "6" are skipped. For example, a main photo, 2 public photos and 3 private
     * photos without access give a 4-item list, 3 public and 3 private. profileBean must not be
     * null.
     */
    public void initPhotoAlbums(ProfileBean profileBean) {
        this.profileBean = profileBean;
        boolean hasAvatar = !TextUtils.isEmpty(profileBean.getMainPhoto());
        int publicPhotoSize = 0;
        int privatePhotoSize = 0;
        photoList.clear();
        PhotoBean privatePhoto = null;
        if (hasAvatar) {
            PhotoBean avatarPhoto = new PhotoBean();
            avatarPhoto.setProfileId(profileBean.getId() + "");
            avatarPhoto.setImageUrl(profileBean.getMainPhoto());
            avatarPhoto.setType("3");
            publicPhotoSize++;
            photoList.add(avatarPhoto);
        }
        List<PhotoBean> photos = profileBean.getPhotoList();
        if (photos != null && !photos.isEmpty()) {
            boolean hasPrivate = false;
            for (PhotoBean photo : photos) {
                // update status
                photo.setPrivatePhotoAccessStatus(profileBean.getPrivatePhotoAccessStatus());
                if (photo.getType().equals("3")) {
                    publicPhotoSize++;
                    photoList.add(photo);
                } else if (photo.getType().equals("6")) {
                    // Keeps the first private photo for the private tile thumbnail, whether or not
                    // access is granted.
                    if (privatePhotoSize == 0) privatePhoto = photo;
                    if (profileBean.getPrivatePhotoAccessStatus() == StatusConstant.STATUS_PRIVATE_HAS_ACCESS) {
                        // access granted, add every private photo
                        photoList.add(photo);
                    } else {
                        if (!hasPrivate) {
                            // only add first photo
                            photoList.add(photo);
                            hasPrivate = true;
                        }
                    }
                    privatePhotoSize++;
                }
            }
        }

        // Nothing to page through, so a static default avatar replaces the pager and both tiles,
        // and the old dots are removed.
        if (photoList.isEmpty()) {
            mViewPager.setVisibility(View.GONE);
            ivPhoto.setVisibility(View.VISIBLE);
            sdvPrivate.setVisibility(GONE);
            lnlPrivatePhoto.setVisibility(View.GONE);
            ivTips.setVisibility(GONE);

            sdvPublic.setVisibility(GONE);
            lnlPublicPhoto.setVisibility(GONE);
            ivPhoto.setImageResource(defaultAvatarRes);

            tvIndex.setVisibility(View.GONE);
            mDotLayout.removeAllViews();
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            ivPhoto.setVisibility(View.GONE);
            int imageSize = ViewUtils.getDimensionPixelSize(R.dimen.profile_photo_view_size);
            if (publicPhotoSize > 0) {
                sdvPublic.setVisibility(VISIBLE);
                lnlPublicPhoto.setVisibility(VISIBLE);
                tvPublicPhoto.setText("" + publicPhotoSize);
                tvPublicPhotoLabel.setText(publicPhotoSize > 1 ? R.string.label_public_photos : R.string.label_public_photo);
                // The first "3" item is the main photo when one exists, so the public tile shows
                // the avatar in that case.
                PhotoBean pb = this.photoList.get(findFirstTypePos("3"));
                PhotoLoaderUtils.setAvatar(sdvPublic, pb.getImageUrl(),imageSize, imageSize,null);
            } else {
                sdvPublic.setVisibility(GONE);
                lnlPublicPhoto.setVisibility(GONE);
            }

            if (privatePhotoSize > 0 && privatePhoto != null) {
                sdvPrivate.setVisibility(VISIBLE);
                lnlPrivatePhoto.setVisibility(VISIBLE);
                ivTips.setVisibility(VISIBLE);
                tvPrivatePhoto.setText("" + privatePhotoSize);
                tvPrivatePhotoLabel.setText(privatePhotoSize > 1 ? R.string.label_private_photos : R.string.label_private_photo);
                // With access the thumbnail loads normally and the tips view is hidden; without it
                // the image is blurred and the tips view stays visible.
                if (profileBean.getPrivatePhotoAccessStatus() == StatusConstant.STATUS_PRIVATE_HAS_ACCESS) {
                    PhotoLoaderUtils.setAvatar(sdvPrivate, privatePhoto.getImageUrl(),imageSize, imageSize,null);
                    ivTips.setVisibility(View.GONE);
                } else {
                    BasicUtils.makeBlurPicture(sdvPrivate, imageSize, privatePhoto.getImageUrl(), 30, 8);
                }
            } else {
                sdvPrivate.setVisibility(GONE);
                lnlPrivatePhoto.setVisibility(GONE);
                ivTips.setVisibility(GONE);
            }
            tvIndex.setVisibility(VISIBLE);
        }
        // Counts are handed over before notifyDataSetChanged so the adapter has them when it
        // rebuilds its pages.
        photoPagerAdapter.setPrivatePhotoSize(privatePhotoSize);
        photoPagerAdapter.notifyDataSetChanged();
        initIndicateDot();
    }

    /**
     * Sets up the dots for page one and the paging counters. With 7 photos this gives 5 dots,
     * totalDotPage 7/5+1 = 2, lastDotPageSize 7%5 = 2 and the text "1/7". With 10 photos,
     * lastDotPageSize is 0 and totalDotPage is 3, but position 9 is still on page 2, so the full
     * 5-dot count applies there.
     */
    private void initIndicateDot() {
        if (photoList == null || photoList.isEmpty()) return;
        addDotLayout(photoList.size() > PHOTO_INDICATE_DOT_SIZE ? PHOTO_INDICATE_DOT_SIZE : photoList.size());
        totalDotPage = photoList.size() / PHOTO_INDICATE_DOT_SIZE + 1;
        lastDotPageSize = photoList.size() % PHOTO_INDICATE_DOT_SIZE;
        tvIndex.setText("1/" + photoList.size());
    }

    /**
     * Replaces all dots with dotSize new ones, each 5dp from the previous one, and marks the first
     * dot active.
     */
    private void addDotLayout(int dotSize) {
        mDotLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.getDimensionPixelSize(R.dimen.profile_privilege_dot_width),
                ViewUtils.getDimensionPixelSize(R.dimen.profile_privilege_dot_height));

        for (int index = 0; index < dotSize; index++) {
            if (index != 0) params.leftMargin = ViewUtils.dip2px(5f);
            View view = layoutInflater.inflate(layoutProfileDot, null, false);
            view.setBackgroundResource(index == 0 ? R.drawable.shape_dot_activity_bg : R.drawable.shape_dot_normal_bg);
            // each dot gets its own copy, so the first dot keeps no left margin
            view.setLayoutParams(new LinearLayout.LayoutParams(params));
            mDotLayout.addView(view);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Maps the pager position to a dot page and a slot within it. For example, with 7 photos,
     * position 6 gives page 2 and slot 1. Because page 2 is totalDotPage, it shows lastDotPageSize
     * (2) dots, highlights the second and sets the counter to "7/7". The dot row is rebuilt only
     * when the page needs a different dot count.
     */
    @Override
    public void onPageSelected(int position) {
        int page = position / PHOTO_INDICATE_DOT_SIZE + 1;
        int dotPosition = position % PHOTO_INDICATE_DOT_SIZE;
        int dotSize = page == totalDotPage ? lastDotPageSize : PHOTO_INDICATE_DOT_SIZE;
        // page swap!, update dot layout
        if (mDotLayout.getChildCount() != dotSize) addDotLayout(dotSize);
        // Every dot is reset first, so only the one at dotPosition ends up active, including after
        // addDotLayout marked the first one.
        for (int index = 0; index < dotSize; index++) {
            View child = mDotLayout.getChildAt(index);
            child.setBackgroundResource(R.drawable.shape_dot_normal_bg);
            if (index == dotPosition) child.setBackgroundResource(R.drawable.shape_dot_activity_bg);
        }
        tvIndex.setText((position + 1) + "/" + photoList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Both tiles share this handler, and rapid repeat taps are ignored. Each tile opens the
     * gallery at the first photo of its type and moves the pager to match. Nothing happens when
     * that type is absent from the list.
     */
    @OnClick(ids = {"lnlPublicPhoto", "lnlPrivatePhoto"})
    public void onSwitchPhotoClick(View view) {
        if (ViewUtils.isFastClick()) return;
        int id = view.getId();
        if (id == R.id.lnlPublicPhoto) {
            int pos = findFirstTypePos("3");
            if (pos > -1) {
                photoPagerAdapter.openGalleryDialog(pos, profileBean.getId() + "");
                mViewPager.setCurrentItem(pos);
            }
        } else if (id == R.id.lnlPrivatePhoto) {
            int pos = findFirstTypePos("6");
            if (pos > -1) {
                photoPagerAdapter.openGalleryDialog(pos, profileBean.getId() + "");
                mViewPager.setCurrentItem(pos);
            }
        }
    }

    /**
     * Opens the gallery at the page currently shown. It reads profileBean, so initPhotoAlbums must
     * have run first.
     */
    public void openGalleryDialog() {
        int pos = mViewPager.getCurrentItem();
        photoPagerAdapter.openGalleryDialog(pos, profileBean.getId() + "");
    }

    /**
     * Linear scan that returns the index of the first photo with the given type, or -1 when the
     * list is empty or has no match.
     */
    private int findFirstTypePos(String type) {
        if (photoList == null || photoList.isEmpty()) return -1;
        int pos = -1;
        for (PhotoBean pb : photoList) {
            pos++;
            if (pb.getType().equals(type)) return pos;
        }
        return -1;
    }

}
