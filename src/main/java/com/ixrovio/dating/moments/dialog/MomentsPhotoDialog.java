/*
 * Full-screen, top-aligned dialog that offers to take a photo, choose one, or cancel. onCreate
 * inflates the layout, lets XInject bind the click handler to the three buttons, then sets the
 * window style. The two photo buttons only report to the PublishCallBack set through setListener
 * and leave the dialog open, while cancel dismisses it.
 */
package com.ixrovio.dating.moments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixrovio.dating.moments.R;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

public class MomentsPhotoDialog extends Dialog {

    private Context mContext;

    private PublishCallBack mListener;

    public void setListener(PublishCallBack mListener) {
        this.mListener = mListener;
    }

    /**
     * themeResId styles the dialog; the one-argument constructor passes Moments_PhotoDialog.
     */
    public MomentsPhotoDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public MomentsPhotoDialog(Context context) {
        this(context, R.style.Moments_PhotoDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_moments_photo, null);
        setContentView(view);
        XInject.getInstance().inject(this, view);
        setDialogTheme();
    }

    private void setDialogTheme() {
        getWindow().setGravity(Gravity.TOP);
        // An empty ColorDrawable replaces the theme's window background, so the area behind the
        // layout is transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Before KitKat the window hides the status bar entirely; from KitKat on, the status and
        // navigation bars turn translucent and the content draws behind them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @OnClick(ids = {"btnCancel", "btnTakePhoto", "btnChoosePhoto"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.btnCancel) {
            dismiss();

        } else if (id == R.id.btnTakePhoto || id == R.id.btnChoosePhoto) {
            // Without a listener the photo buttons do nothing.
            if (mListener == null) {
                return;

            } else if (view.getId() == R.id.btnTakePhoto) {
                mListener.onCameraClick();

            } else if (view.getId() == R.id.btnChoosePhoto) {
                mListener.onGalleryClick();
            }
        }
    }


    public interface PublishCallBack {

        void onCameraClick();

        void onGalleryClick();
    }
}
