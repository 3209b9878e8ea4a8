/*
 * Loads images into Fresco drawee views and picks default avatar drawables. Every setAvatar
 * overload ends in the six-argument version. The shorter ones fill in a 300 size, circular
 * rounding with a border, or no listener, and the six-argument version builds a resized image
 * request and a controller that replaces the view's current one. getPlaceholder and
 * getBlurPlaceholder map a gender string to a drawable using the gender rules from
 * SelectorManager's singleton, and setPlaceholder applies that drawable to a view.
 * getDraweeController builds a controller sized to a view's measured size, or returns null when it
 * cannot.
 */
package com.ixrovio.library.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixrovio.library.R;
import com.ixrovio.library.selector.manager.SelectorManager;

public class PhotoLoaderUtils {

    /**
     * 图片地址为空时清空显示
     */
    public static void setAvatar(SimpleDraweeView view, String path, int width, int height, RoundingParams params, ControllerListener controllerListener) {
        // A null view is ignored, and every overload relies on this instead of checking itself.
        if (view == null) return;
        if (!TextUtils.isEmpty(path)) {
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            // With null params the hierarchy keeps whatever rounding it already had, so rounding
            // set by an earlier call on the same view stays in effect.
            if (params != null) {
                hierarchy.setRoundingParams(params);
            }
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            // ResizeOptions makes the pipeline decode at about width by height instead of full
            // size; setAvatar(view, path), for example, asks for 300 by 300.
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path))
                    .setResizeOptions(new ResizeOptions(width, height));
            view.setHierarchy(hierarchy);

            ImageRequest imageRequest = requestBuilder.build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setTapToRetryEnabled(false)
                    .setOldController(view.getController());
            if (controllerListener != null)
                controllerBuilder.setControllerListener(controllerListener);
            view.setController(controllerBuilder.build());
        } else {
            // A null or empty path clears the image, so the view stops showing whatever it loaded
            // before.
            view.setImageURI("");
        }
    }


    public static void setAvatar(SimpleDraweeView view, String path, int width, int height, RoundingParams params) {
        setAvatar(view, path, width, height, params, null);
    }

    public static void setAvatar(SimpleDraweeView view, String path, int width, int height) {
        setAvatar(view, path, width, height, null, null);
    }

    /**
     * Uses the same value for width and height, so the decode is square.
     */
    public static void setAvatar(SimpleDraweeView view, String path, int size, RoundingParams params) {
        setAvatar(view, path, size, size, params);
    }


    /**
     * Draws a circle with a border of width 2 in color_photo_bg and decodes at size by size.
     */
    public static void setAvatar(SimpleDraweeView view, String path, int size) {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setBorder(ViewUtils.getColor(R.color.color_photo_bg), 2);
        roundingParams.setRoundAsCircle(true);
        setAvatar(view, path, size, size, roundingParams);
    }

    /**
     * Same circle as the sized overload, but with a border width of 1 and a fixed 300 by 300
     * decode.
     */
    public static void setAvatar(SimpleDraweeView view, String path) {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setBorder(ViewUtils.getColor(R.color.color_photo_bg), 1);
        roundingParams.setRoundAsCircle(true);
        setAvatar(view, path, 300, 300, roundingParams);
    }


    /**
     * No rounding params are passed, so the view keeps its current rounding; the listener gets the
     * controller's load callbacks.
     */
    public static void setAvatar(SimpleDraweeView view, String path, ControllerListener listener) {
        int sizeLarge = 300;
        setAvatar(view, path, sizeLarge, sizeLarge, null, listener);
    }


    /**
     * Falls back to the man drawable. Female is tested before couple, so a string that matches
     * both gets the woman drawable.
     */
    public static int getPlaceholder(String gender) {
        SelectorManager.MustacheGender genderType = SelectorManager.getInstance().getGender();
        int drawableId = R.drawable.ic_default_avatar_man;
        if (genderType.isFemale(gender)) {
            drawableId = R.drawable.ic_default_avatar_woman;
        } else if (genderType.isCouple(gender)) {
            drawableId = R.drawable.ic_default_avatar_couple;
        }
        return drawableId;
    }


    /**
     * Uses the same order and fallback as getPlaceholder, but returns the blurred variants.
     */
    public static int getBlurPlaceholder(String gender) {
        SelectorManager.MustacheGender genderType = SelectorManager.getInstance().getGender();
        int drawableId = R.drawable.ic_default_avatar_man_blur;
        if (genderType.isFemale(gender)) {
            drawableId = R.drawable.ic_default_avatar_woman_blur;
        } else if (genderType.isCouple(gender)) {
            drawableId = R.drawable.ic_default_avatar_couple_blur;
        }
        return drawableId;
    }

    /**
     * Sets the drawable both as the placeholder and as the current image so it shows at once.
     * Unlike setAvatar, this needs a non-null view.
     */
    public static void setPlaceholder(SimpleDraweeView view, String gender) {
        int drawableId = getPlaceholder(gender);
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        hierarchy.setPlaceholderImage(drawableId);
        view.setImageResource(drawableId);
        view.setHierarchy(hierarchy);
    }


    public static DraweeController getDraweeController(DraweeView view, Uri uri) {
        // Width and height are zero until layout has run, so calling this before the view is
        // measured returns null, and callers must handle that.
        if (view != null && uri != null && view.getWidth() > 0 && view.getHeight() > 0) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(view.getWidth(), view.getHeight()))
                    .build();

            return Fresco.newDraweeControllerBuilder()
                    .setOldController(view.getController())
                    .setImageRequest(imageRequest)
                    .setCallerContext(uri)
                    .build();
        } else {
            return null;
        }
    }

}
