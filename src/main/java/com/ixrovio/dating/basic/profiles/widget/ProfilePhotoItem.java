/*
 * A single photo slot in a profile photo grid that swaps between an empty placeholder layout and
 * an image layout. inflaterLayout replaces the child view and rebinds the view fields against it,
 * so those fields always refer to the current layout. loadPhoto waits for layout to measure the
 * background, sizes the image as a square of that width, and shows a spinner until the final image
 * is set. Image and delete taps are reported through OnButtonClickListener.
 */
package com.ixrovio.dating.basic.profiles.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

/**
 * @ClassName ProfilePhotoItem
 * @Description profile photo item layout
 */
public class ProfilePhotoItem extends FrameLayout {

    public final static int ITEM_TYPE_EMPTY = 1;
    public final static int ITEM_TYPE_IMAGE = 2;

    @BindRes
    private int layoutProfilePhoto;
    @BindRes
    private int layoutProfilePhotoEmpty;

    @BindView
    private View vBg;
    @BindView
    private View mSpinKitView;
    @BindView
    private SimpleDraweeView ivAvatar;
    @BindView
    private View ivTips;
    @BindView
    private View btnDelete;
    /**
     * Which layout is currently inflated; loadPhoto checks it so an empty slot never loads an
     * image.
     */
    private int itemType;
    private Context mContext;
    private OnButtonClickListener clickListener;

    public int getItemType() {
        return itemType;
    }

    public void setClickListener(OnButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnButtonClickListener {
        void onImageClick();

        void onDeleteClick();
    }

    public ProfilePhotoItem(Context context) {
        this(context, null);
    }

    public ProfilePhotoItem(Context context, AttributeSet attrs) {
        this (context, attrs, -1);
    }

    public ProfilePhotoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        RInject.getInstance().inject(this);
        // Every item starts as an empty placeholder; callers switch it to the image layout with
        // inflaterLayout.
        inflaterLayout(ITEM_TYPE_EMPTY, -1);
    }

    /**
     * Old content is removed before the new layout is added, and the view fields are rebound to
     * it. In the image layout, tip 1 shows the tips view and hides delete; any other value shows
     * delete and hides the tips view. The empty layout leaves both alone.
     */
    public void inflaterLayout(int type, int tip) {
        itemType = type;
        View mContentView;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (itemType == ITEM_TYPE_EMPTY) {
            mContentView = inflater.inflate(layoutProfilePhotoEmpty, null, false);
        } else {
            mContentView = inflater.inflate(layoutProfilePhoto, null, false);
        }
        removeAllViews();
        addView(mContentView);
        XInject.getInstance().inject(this, mContentView);

        if (itemType == ITEM_TYPE_IMAGE) {
            if (tip == 1) {
                btnDelete.setVisibility(GONE);
                ivTips.setVisibility(VISIBLE);
            } else {
                btnDelete.setVisibility(VISIBLE);
                ivTips.setVisibility(GONE);
            }
        }
    }

    public void loadPhoto(String path) {
        if (itemType == ITEM_TYPE_EMPTY) return;
        // The listener removes itself on its first call, so each loadPhoto call sizes and loads
        // exactly once, after vBg has a real width.
        vBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = vBg.getWidth();
                // Square avatar: height is set to the measured width of the background.
                FrameLayout.LayoutParams params = new LayoutParams(width, width);
                ivAvatar.setLayoutParams(params);
                BaseControllerListener listener = new BaseControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        super.onSubmit(id, callerContext);
                        mSpinKitView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        mSpinKitView.setVisibility(View.GONE);
                    }
                };
                PhotoLoaderUtils.setAvatar(ivAvatar, path, width, width, null,listener);
            }
        });
    }

    @OnClick(ids = {"mSpinKitView", "ivAvatar", "btnDelete"})
    public void onClick(View v) {
        // Taps are dropped when no listener is set or during a fast repeat click.
        if (ViewUtils.isFastClick() || clickListener == null) return;
        int id = v.getId();
        if (id == R.id.ivAvatar) {
            clickListener.onImageClick();
        } else if (id == R.id.btnDelete) {
            clickListener.onDeleteClick();
        }
    }
}
