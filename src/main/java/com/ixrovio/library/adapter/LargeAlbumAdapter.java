/*
 * Builds the gallery pages in code for each position: a FrameLayout holding a Fresco drawee that
 * loads the photo URL, fitted to the page. A locked private photo gets a blur postprocessor, a
 * centred count label and a request button at the bottom. The button's success callback marks
 * every private photo in the shared list as requested, and getItemPosition returning POSITION_NONE
 * lets notifyDataSetChanged rebuild pages with that status. mPrivatePhotoSize is read only when a
 * page is built, so it must be set before pages are instantiated or before a data-set change.
 */
package com.ixrovio.library.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixrovio.library.R;
import com.ixrovio.library.constant.StatusConstant;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

import retrofit2.Call;

/**
 * Pages of the full-screen photo gallery. A private photo (type "6") the viewer has no access to
 * (access status other than 11) is shown blurred with the number of private photos and a button to
 * request access. A tap on a
 * page runs the toggle given to the constructor (shows/hides the gallery's top bar).
 */
public class LargeAlbumAdapter extends PagerAdapter {

    private final Context mContext;
    /**
     * The caller's list itself, not a copy; the request callback changes the access status of its
     * items in place.
     */
    private final List<PhotoBean> mPhotoList;
    private final Runnable mOnTapListener;
    private int mPrivatePhotoSize;

    public LargeAlbumAdapter(Context context, List<PhotoBean> photoList, Runnable onTapListener) {
        this.mContext = context;
        this.mPhotoList = photoList;
        this.mOnTapListener = onTapListener;
    }

    /**
     * Count of the owner's private photos, shown on a locked private photo.
     */
    public void setPrivatePhotoSize(int privatePhotoSize) {
        this.mPrivatePhotoSize = privatePhotoSize;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never reached with it.
        return mPhotoList == null ? 0 : mPhotoList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are cheap to rebuild, so notifyDataSetChanged always redraws them all.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoBean photo = mPhotoList.get(position);
        FrameLayout page = new FrameLayout(mContext);
        SimpleDraweeView draweeView = new SimpleDraweeView(mContext);
        draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        page.addView(draweeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A type "6" photo with status 10 (requested) or any status other than 11 is locked; with
        // status 11 it is shown plainly. Photos of any other type are never locked.
        boolean locked = "6".equals(photo.getType()) && photo.getPrivatePhotoAccessStatus() != StatusConstant.STATUS_PRIVATE_HAS_ACCESS;
        String url = photo.getImageUrl();
        // With an empty URL the drawee stays blank, but a locked overlay is still added below.
        if (!TextUtils.isEmpty(url)) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
            if (locked) {
                // Blurs the decoded image with 3 box-blur passes of radius 25, so the private
                // photo is shown only blurred.
                builder.setPostprocessor(new IterativeBoxBlurPostProcessor(3, 25));
            }
            ImageRequest request = builder.build();
            draweeView.setController(Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(draweeView.getController())
                    .build());
        }
        if (locked) {
            TextView tvLocked = new TextView(mContext);
            tvLocked.setTextColor(Color.WHITE);
            tvLocked.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvLocked.setGravity(Gravity.CENTER);
            // Only counts above 1 take the plural label: 3 reads as "3 " plus the plural text,
            // while 0 and 1 take the singular one.
            tvLocked.setText(mPrivatePhotoSize + " " + mContext.getString(mPrivatePhotoSize > 1
                    ? R.string.label_private_photos : R.string.label_private_photo));
            page.addView(tvLocked, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            page.addView(makeRequestButton(photo), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        }
        // Taps on the page background run the toggle; the request button handles its own clicks.
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTapListener != null) {
                    mOnTapListener.run();
                }
            }
        });
        // The page must be added to the container before it is returned, because the pager shows
        // only views attached here.
        container.addView(page);
        return page;
    }

    /**
     * "Request access" asks the owner for their private photos (POST app/photo/request_private_photo);
     * once asked (status 10) it shows "Request sent".
     */
    private TextView makeRequestButton(final PhotoBean photo) {
        final TextView btnRequest = new TextView(mContext);
        btnRequest.setTextColor(Color.WHITE);
        btnRequest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Padding is in raw pixels; the large bottom value lifts the text off the page edge.
        btnRequest.setPadding(40, 20, 40, 120);
        boolean requested = photo.getPrivatePhotoAccessStatus() == StatusConstant.STATUS_PRIVATE_REQUESTED;
        btnRequest.setText(requested ? R.string.btn_request_sent : R.string.btn_request_access);
        // When a request is already recorded, the button is disabled so it cannot be sent again
        // from this page.
        btnRequest.setEnabled(!requested);
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped so one tap sends one request.
                if (ViewUtils.isFastClick()) {
                    return;
                }
                RestClient.postPrivatePhotoRequest(StringUtils.toInt(photo.getProfileId()))
                        .enqueue(new OKHttpCallBack<BaseRes>() {
                            @Override
                            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                                // Every type "6" photo in the list is marked, not just this one,
                                // so other pages show "Request sent" once they are rebuilt.
                                for (PhotoBean item : mPhotoList) {
                                    if ("6".equals(item.getType())) {
                                        item.setPrivatePhotoAccessStatus(StatusConstant.STATUS_PRIVATE_REQUESTED);
                                    }
                                }
                                btnRequest.setText(R.string.btn_request_sent);
                                btnRequest.setEnabled(false);
                            }

                            @Override
                            public void onError(BaseRes res) {
                                // Errors show the server message as a toast, except for an invalid
                                // session or an empty message; the button stays enabled for
                                // another try.
                                if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID
                                        && !TextUtils.isEmpty(res.getMessage())) {
                                    ToastUtils.textToast(res.getMessage());
                                }
                            }
                        });
            }
        });
        return btnRequest;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view returned by instantiateItem.
        container.removeView((View) object);
    }
}
