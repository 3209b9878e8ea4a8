/*
 * Feeds a ViewPager with one full-width image view per PhotoBean; instantiateItem builds each view
 * fresh and destroyItem removes it. The list, fragment manager, listeners and private photo size
 * live in fields filled by the constructor and setters. The setters must run before a tap for the
 * gallery to open with them, and without a fragment manager a tap opens nothing.
 */
package com.ixrovio.dating.basic.profiles.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.constant.StatusConstant;
import com.ixrovio.library.dialog.PhotoGalleryDialog;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Pages of a profile's photos. Private photos (type "6") are blurred unless access is granted
 * (status 11). Tapping a page opens the full-screen gallery at that photo.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * The caller's list itself, not a copy. getCount reads it live, so after the caller refills
     * it, notifyDataSetChanged rebuilds every page.
     */
    private ArrayList<PhotoBean> photoList;
    private FragmentManager fragmentManager;
    private PhotoGalleryDialog.OnWinkListener winkListener;
    private PhotoGalleryDialog.OnDismissListener onDismissListener;
    /**
     * Passed unchanged to the gallery dialog; it stays 0 if never set.
     */
    private int privatePhotoSize;

    public PhotoPagerAdapter(Context context, ArrayList<PhotoBean> photoList) {
        this.mContext = context;
        this.photoList = photoList;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setWinkListener(PhotoGalleryDialog.OnWinkListener winkListener) {
        this.winkListener = winkListener;
    }

    public void setOnDismissListener(PhotoGalleryDialog.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setPrivatePhotoSize(int privatePhotoSize) {
        this.privatePhotoSize = privatePhotoSize;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return photoList == null ? 0 : photoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt whenever the list is refilled.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final PhotoBean photo = photoList.get(position);
        SimpleDraweeView view = new SimpleDraweeView(mContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // The screen width serves as both the width and the height of the requested image.
        int size = ViewUtils.getScreenWidth();
        // Any other type, and a private photo with granted access, loads normally. The values 30
        // and 8 are passed as they are to BasicUtils.makeBlurPicture.
        if ("6".equals(photo.getType()) && photo.getPrivatePhotoAccessStatus() != StatusConstant.STATUS_PRIVATE_HAS_ACCESS) {
            BasicUtils.makeBlurPicture(view, size, photo.getImageUrl(), 30, 8);
        } else {
            PhotoLoaderUtils.setAvatar(view, photo.getImageUrl(), size, size);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isFastClick()) {
                    return;
                }
                // position is captured when the page is built. Because every page is rebuilt on
                // change, it stays in step with the list.
                openGalleryDialog(position, findProfileId(photo));
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added for this page.
        container.removeView((View) object);
    }

    /**
     * The tapped photo's owner id, or the first one found in the list.
     */
    private String findProfileId(PhotoBean photo) {
        if (!TextUtils.isEmpty(photo.getProfileId())) {
            return photo.getProfileId();
        }
        // For example, in a list where only the second photo has id 42, a tap on the first photo
        // gives "42". With no id anywhere, the result is the string "0".
        for (PhotoBean item : photoList) {
            if (!TextUtils.isEmpty(item.getProfileId())) {
                return item.getProfileId();
            }
        }
        return "0";
    }

    /**
     * Shows the full-screen gallery over this adapter's photos, starting at pos.
     */
    public void openGalleryDialog(int pos, String profileId) {
        // Without a fragment manager or any photos there is nothing to show the dialog with, so
        // the tap is ignored.
        if (fragmentManager == null || photoList == null || photoList.isEmpty()) {
            return;
        }
        PhotoGalleryDialog dialog = PhotoGalleryDialog.newInstance(photoList, pos, profileId, privatePhotoSize);
        // The dismiss listener goes into a public field and the wink listener through a setter;
        // either may be null.
        dialog.mOnDismissListener = onDismissListener;
        dialog.setWinkListener(winkListener);
        dialog.show(fragmentManager, PhotoGalleryDialog.TAG);
    }
}
