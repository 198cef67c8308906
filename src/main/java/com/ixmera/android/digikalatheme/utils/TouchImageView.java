package com.ixmera.android.digikalatheme.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image in the view and lets the user zoom it with two fingers or a
 * double tap, and pan the zoomed image. While the image is not zoomed, or is at its edge, it
 * reports that it cannot scroll sideways, so an enclosing ViewPager pages instead.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * zoomBy keeps zoom between 1 and this value, relative to the fitted size.
     */
    private static final float MAX_ZOOM = 4f;
    /**
     * A double tap at fitted size zooms to this value; a double tap at any zoom above 1 returns to
     * 1.
     */
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    // Zoom relative to the fitted image; 1 is the fitted size.
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Needed because ImageView draws with setImageMatrix only under the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags pan only when zoomed in; at fitted size the image has nowhere to move.
                if (zoom > 1f) {
                    // The distances are the last position minus the current one, so they are
                    // negated to move the image with the finger.
                    imageMatrix.postTranslate(-distanceX, -distanceY);
                    keepImageInView();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // This factor lands exactly on the target zoom. From zoom 1 the factor is 2.5,
                // giving 2.5. From zoom 3 the factor is 1/3, giving 1. The zoom centres on the tap
                // point.
                zoomBy((zoom > 1f ? 1f : DOUBLE_TAP_ZOOM) / zoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Refits on every new image, dropping the old zoom.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both hooks are needed, because fitImage returns early until the image and the view size
        // are both known.
        fitImage();
    }

    /**
     * Scales the image to fit the view and centres it, dropping any zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout, or for a drawable with no intrinsic size, nothing is fitted and the
        // matrix is left as it was.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF target = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio and shows the whole image. For example, a 1000x500 image
        // in a 500x500 view is scaled by 0.5 to 500x250 and moved down by 125.
        imageMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // A pinch past the limits is cut to them. At zoom 3.5, a factor of 1.5 would give 5.25, so
        // newZoom is 4.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        // The factor is recomputed so the matrix matches the clamped zoom; in the example above it
        // becomes 4 / 3.5, about 1.14.
        factor = newZoom / zoom;
        zoom = newZoom;
        imageMatrix.postScale(factor, factor, focusX, focusY);
        keepImageInView();
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        // Needs a drawable; every caller checks for null first.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the image's own rectangle through the matrix to get its position in the view.
        imageMatrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Centres the image along a side where it is smaller than the view, and otherwise leaves no
     * gap between the image edge and the view edge.
     */
    private void keepImageInView() {
        if (getDrawable() == null) {
            return;
        }
        RectF bounds = imageBounds();
        // The two axes are corrected independently of each other.
        imageMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    private float correction(float start, float end, float viewSize) {
        if (end - start <= viewSize) {
            // The image is centred along this side. For a 300 wide image in a 500 wide view, the
            // left edge belongs at 100, so from a start of 40 the shift is 60.
            return (viewSize - (end - start)) / 2f - start;
        }
        if (start > 0) {
            // Closes a gap at the start edge. For example, an 800 wide image starting at 20 shifts
            // by -20.
            return -start;
        }
        if (end < viewSize) {
            // Closes a gap at the end edge. For example, start -400 and end 400 in a 500 wide view
            // shift by 100.
            return viewSize - end;
        }
        return 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null || zoom <= 1f) {
            return false;
        }
        // The 1 px slack absorbs float error, because keepImageInView puts an edge exactly at 0 or
        // at the width.
        RectF bounds = imageBounds();
        // Negative direction: more of the image lies to the left; positive: to the right.
        return direction < 0 ? bounds.left < -1f : bounds.right > getWidth() + 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch and a drag can run in the same gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here. A parent ViewPager can still
        // intercept it, guided by canScrollHorizontally.
        return true;
    }
}
