/*
 * Stand-in for the com.jsibbold.zoomage library's ZoomageView, written for this app from its
 * callers: an ImageView whose image matrix follows pinch and drag, with the app's Picasso helpers
 * (one shared Picasso, and loading a drawable or a photo file into the view).
 */
package com.jsibbold.zoomage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class ZoomageView extends AppCompatImageView {

    // The modes of setAutoResetMode, in the order that ZoomageActivity's Auto Reset choice lists.
    private static final int UNDER = 0;
    private static final int OVER = 1;
    private static final int ALWAYS = 2;
    // A hardware canvas refuses to draw a bitmap of more bytes than this.
    private static final int MAX_BITMAP_BYTES = 100 * 1024 * 1024;

    private static Picasso picasso;
    private static int maxImageSize;

    private boolean zoomable = true;
    private boolean translatable = true;
    private boolean animateOnReset = false;
    private boolean autoCenter = true;
    private boolean restrictBounds = false;
    private int autoResetMode = UNDER;

    private final Matrix startMatrix = new Matrix();
    private final Matrix matrix = new Matrix();
    private float lastFocusX;
    private float lastFocusY;
    private float lastSpan;

    private Context myAppContext;
    private ZoomageView myImageView;
    private int myImageHeight;
    private int myImageWidth;

    public ZoomageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public static Picasso getPicasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return picasso;
    }

    public void initPicasso(Context context) {
        getPicasso(context);
    }

    public void setMyAppContext(Context context) {
        myAppContext = context;
    }

    public void setMyImageView(ZoomageView imageView, int height, int width) {
        myImageView = imageView;
        myImageHeight = height;
        myImageWidth = width;
    }

    public ZoomageView getMyImageView() {
        return myImageView;
    }

    public void myLoadImageResource(int id) {
        getPicasso(myAppContext).load(id).into(myImageView);
    }

    /**
     * Loads the photo at its own size, shown fitted inside the view; a photo with a side longer
     * than the largest bitmap that the view can draw is scaled down to that.
     */
    public void myLoadImageURI(File file, boolean haveCheckedMaxImageSize) {
        if (!haveCheckedMaxImageSize) {
            maxImageSize = Math.min(new Canvas().getMaximumBitmapWidth(),
                    (int) Math.sqrt(MAX_BITMAP_BYTES / 4));
        }
        RequestCreator request = getPicasso(myAppContext).load(file);
        if (Math.max(myImageWidth, myImageHeight) > maxImageSize) {
            request.resize(maxImageSize, maxImageSize).centerInside().onlyScaleDown();
        }
        request.into(myImageView);
    }

    public boolean isZoomable() { return zoomable; }
    public void setZoomable(boolean zoomable) { this.zoomable = zoomable; }
    public boolean isTranslatable() { return translatable; }
    public void setTranslatable(boolean translatable) { this.translatable = translatable; }
    public boolean getAnimateOnReset() { return animateOnReset; }
    public void setAnimateOnReset(boolean animateOnReset) { this.animateOnReset = animateOnReset; }
    public boolean getAutoCenter() { return autoCenter; }
    public void setAutoCenter(boolean autoCenter) { this.autoCenter = autoCenter; }
    public boolean getRestrictBounds() { return restrictBounds; }
    public void setRestrictBounds(boolean restrictBounds) { this.restrictBounds = restrictBounds; }

    /** 0 Under, 1 Over, 2 Always, 3 Never: when a release returns the image to its start. */
    public void setAutoResetMode(int mode) { autoResetMode = mode; }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    // The start: the whole image, centred in the view. Skipped while the view has no size, which
    // is also the case while the super constructor runs, before the matrices exist.
    private void fitToView() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) return;
        startMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.set(startMatrix);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        // The fingers that stay down: a lifted finger no longer counts.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float focusX = 0;
        float focusY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == lifted) continue;
            focusX += event.getX(i);
            focusY += event.getY(i);
            count++;
        }
        focusX /= count;
        focusY /= count;
        float span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) span += (float) Math.hypot(event.getX(i) - focusX, event.getY(i) - focusY);
        }

        if (action == MotionEvent.ACTION_MOVE) {
            if (translatable) matrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
            if (zoomable && count > 1 && lastSpan > 0) matrix.postScale(span / lastSpan, span / lastSpan, focusX, focusY);
            if (restrictBounds) keepInView(false);
            setImageMatrix(matrix);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            float zoom = scaleOf(matrix) / scaleOf(startMatrix);
            if (autoResetMode == ALWAYS || (autoResetMode == UNDER && zoom < 1) || (autoResetMode == OVER && zoom > 1)) {
                reset();
            } else if (autoCenter) {
                keepInView(true);
                setImageMatrix(matrix);
            }
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastSpan = span;
        return true;
    }

    // Moves an image larger than the view so that no edge lies inside it; with center, an image
    // smaller than the view along an axis is also brought to the view's centre on that axis.
    private void keepInView(boolean center) {
        RectF bounds = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(bounds);
        matrix.postTranslate(shift(bounds.left, bounds.right, getWidth(), center),
                shift(bounds.top, bounds.bottom, getHeight(), center));
    }

    private static float shift(float start, float end, float size, boolean center) {
        if (end - start < size) return center ? (size - start - end) / 2 : 0;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    private static float scaleOf(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Returns the image to its start, animated when animateOnReset is on. */
    public void reset() {
        if (!animateOnReset) {
            matrix.set(startMatrix);
            setImageMatrix(matrix);
            return;
        }
        final float[] from = new float[9];
        final float[] to = new float[9];
        matrix.getValues(from);
        startMatrix.getValues(to);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                float[] values = new float[9];
                for (int i = 0; i < 9; i++) values[i] = from[i] + (to[i] - from[i]) * fraction;
                matrix.setValues(values);
                setImageMatrix(matrix);
            }
        });
        animator.start();
    }
}
