// Stand-in for the SimpleCropView library: an ImageView that crops its image to the centred area of a crop mode.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the image fitted to the view with a frame around the crop area: the largest centred area
 * of the mode's shape (the whole image for FIT_IMAGE and FREE). getCroppedBitmap returns that
 * area (CIRCLE: transparent outside the circle).
 */
public class CropImageView extends ImageView {

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropMode mCropMode = CropMode.SQUARE;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropMode(CropMode cropMode) {
        mCropMode = cropMode == null ? CropMode.SQUARE : cropMode;
        invalidate();
    }

    public CropMode getCropMode() {
        return mCropMode;
    }

    /**
     * The image shown, or null.
     */
    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * The crop area of the image as a new bitmap, or null when there is no image.
     */
    public Bitmap getCroppedBitmap() {
        Bitmap source = getImageBitmap();
        if (source == null) {
            return null;
        }
        Rect area = getCropArea(source.getWidth(), source.getHeight());
        Bitmap cropped = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
        if (mCropMode != CropMode.CIRCLE) {
            return cropped;
        }
        Bitmap circle = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, circle.getWidth() / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return circle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap source = getImageBitmap();
        if (source == null) {
            return;
        }
        RectF frame = new RectF(getCropArea(source.getWidth(), source.getHeight()));
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        if (mCropMode == CropMode.CIRCLE || mCropMode == CropMode.CIRCLE_SQUARE) {
            canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2f, mFramePaint);
        }
        canvas.drawRect(frame, mFramePaint);
    }

    private Rect getCropArea(int width, int height) {
        if (mCropMode == CropMode.FIT_IMAGE || mCropMode == CropMode.FREE) {
            return new Rect(0, 0, width, height);
        }
        int size = Math.min(width, height);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    public enum CropMode {
        FIT_IMAGE,
        FREE,
        SQUARE,
        CIRCLE,
        CIRCLE_SQUARE
    }
}
