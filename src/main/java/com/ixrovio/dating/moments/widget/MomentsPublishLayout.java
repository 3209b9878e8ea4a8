package com.ixrovio.dating.moments.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "Post" button of the moments feed. A tap opens two choices, camera and gallery; picking one
 * closes them again and tells the listener. Tapping the button while open just closes it.
 */
public class MomentsPublishLayout extends LinearLayout {
    private final TextView mBtnCamera, mBtnGallery, mBtnPost;
    private OnMenuItemClick mItemClick;
    private boolean isOpen = false;

    public MomentsPublishLayout(Context context) {
        this(context, null);
    }

    public MomentsPublishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mBtnCamera = makeItem(context, "Camera");
        mBtnGallery = makeItem(context, "Gallery");
        mBtnPost = makeItem(context, "Post");
        // Only the choices take clicks; a tap on the label goes to this layout.
        mBtnPost.setClickable(false);
        addView(mBtnCamera);
        addView(mBtnGallery);
        addView(mBtnPost);

        mBtnCamera.setOnClickListener(v -> {
            setOpen(false);
            if (mItemClick != null) {
                mItemClick.onCameraClick(v);
            }
        });
        mBtnGallery.setOnClickListener(v -> {
            setOpen(false);
            if (mItemClick != null) {
                mItemClick.onGalleryClick(v);
            }
        });
        setOnClickListener(v -> setOpen(!isOpen));
        setOpen(false);
    }

    private static TextView makeItem(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(14);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public void setItemClick(OnMenuItemClick itemClick) {
        mItemClick = itemClick;
    }

    /**
     * Shows or hides the camera and gallery choices.
     */
    private void setOpen(boolean open) {
        isOpen = open;
        mBtnCamera.setVisibility(open ? View.VISIBLE : View.GONE);
        mBtnGallery.setVisibility(open ? View.VISIBLE : View.GONE);
        mBtnPost.setText(open ? "Close" : "Post");
    }

    public interface OnMenuItemClick {
        void onCameraClick(View v);

        void onGalleryClick(View v);
    }
}
