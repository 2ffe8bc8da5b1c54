/*
 * Lets the user pan an image with one finger, pinch-zoom it with two and double-tap to toggle
 * zoom, all by rewriting the view's image matrix. On the first touch that finds a drawable, it
 * takes the matrix the layout produced as the base, optionally rescales the zoom limits by that
 * base scale, and switches to matrix scaling. Each move rebuilds currentMatrix from savedMatrix
 * plus the gesture's offset or scale. Bounds are then applied at once, or animated back when the
 * finger lifts if snapToBounds is set. touchMode is the shared state between touch handling and
 * animateMatrix, and a ZoomListener hears zoom start and end.
 */
package com.coloros.oppodocvault.views.viewdocument;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.coloros.oppodocvault.R;

public class CustomImageView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Finger gestures set DRAG and ZOOM; only the animation paths set BOUNCE_BACK and
     * ANIMATE_ZOOM.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int BOUNCE_BACK = 3;
    private static final int ANIMATE_ZOOM = 4;

    int touchMode = NONE;
    /**
     * Finger spacing when the second finger went down, used as the divisor for the pinch scale
     * factor.
     */
    float oldDist = 1f;
    PointF startPoint = new PointF();
    /**
     * Pinch pivot, also reused as the pivot when getClampedValues pulls the scale back into range.
     */
    PointF midPoint = new PointF();

    boolean isInitialized = false;
    /**
     * These hold the raw attribute factors until readBaseMatrix runs; with the adjust flags set, a
     * base scale of 0.5 and scaleMax 3 gives maxScale 1.5.
     */
    float minScale;
    float maxScale;
    boolean adjustMinScale;
    boolean adjustMaxScale;
    int viewWidth;
    int viewHeight;
    int drawableWidth = 0;
    int drawableHeight = 0;

    Matrix currentMatrix = new Matrix();
    /**
     * Snapshot taken at gesture start, so each move is applied to it and offsets do not pile up.
     */
    Matrix savedMatrix = new Matrix();

    /**
     * Matrix values from layout, used as the target when a double tap zooms back out.
     */
    private float[] baseMatrixValues;
    float doubleTapScale;

    boolean boundsEnabled;
    boolean snapToBounds;
    boolean centerImage;
    boolean doubleTapEnabled;

    /**
     * Zero means no first tap is waiting for a partner.
     */
    private long lastTapTime = 0;
    int doubleTapInterval;
    private ZoomListener zoomListener;

    public interface ZoomListener {
        void onZoomStarted();
        void onZoomEnded();
    }

    public CustomImageView(Context context) {
        super(context);
        setOnTouchListener(this);
        loadAttributes(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        loadAttributes(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray t = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomImageView, 0, 0);
        try {
            // Attribute indices within the CustomImageView styleable
            maxScale = t.getFloat(R.styleable.CustomImageView_scaleMax, 3.0f);
            minScale = t.getFloat(R.styleable.CustomImageView_scaleMin, 1.0f);
            doubleTapScale = t.getFloat(R.styleable.CustomImageView_doubleTapScale, 2.0f);
            adjustMaxScale = t.getBoolean(R.styleable.CustomImageView_scaleAdjustMax, true);
            adjustMinScale = t.getBoolean(R.styleable.CustomImageView_scaleAdjustMin, true);
            boundsEnabled = t.getBoolean(R.styleable.CustomImageView_boundsEnabled, true);
            doubleTapEnabled = t.getBoolean(R.styleable.CustomImageView_doubleTapEnabled, true);
            snapToBounds = t.getBoolean(R.styleable.CustomImageView_boundsSnap, false);
            centerImage = t.getBoolean(R.styleable.CustomImageView_centerImage, true);
            doubleTapInterval = t.getInteger(R.styleable.CustomImageView_doubleTapInterval, 250);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            t.recycle();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed while there is nothing to show.
        if (getDrawable() == null) return false;
        // Done lazily because the view size and the layout's image matrix exist only after layout.
        if (!isInitialized) initialize();
        // While a double-tap animation runs, touches are consumed but change nothing.
        if (touchMode == ANIMATE_ZOOM) return true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float[] values = new float[9];
                currentMatrix.getValues(values);
                // A scale within 1e-5 of minScale counts as not zoomed. The listener may get
                // onZoomStarted or onZoomEnded on every event, not only on changes.
                if (values[Matrix.MSCALE_X] - minScale < 0.00001f) notifyEnd();
                else notifyStart();
                savedMatrix.set(currentMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = getSpacing(event);
                // Below 10 px of spacing the pinch is ignored, which keeps the later newDist /
                // oldDist away from a tiny divisor.
                if (oldDist > 10f) {
                    notifyStart();
                    savedMatrix.set(currentMatrix);
                    getMidPoint(midPoint, event);
                    touchMode = ZOOM;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                values = new float[9];
                currentMatrix.getValues(values);
                if (values[Matrix.MSCALE_X] - minScale < 0.00001f) notifyEnd();
                else notifyStart();
                if (touchMode == DRAG) dragImage(event);
                else if (touchMode == ZOOM) zoomImage(event);
                // Runs after every move so an unsnapped image never leaves its bounds, even for a
                // frame.
                applyBounds();
                break;

            case MotionEvent.ACTION_UP:
                handleSingleTap(event);
                // handleSingleTap may already have started a double-tap animation; a bounce-back
                // must not replace it.
                if (touchMode != ANIMATE_ZOOM) animateBounds();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp();
                break;
        }

        return true;
    }

    private void notifyStart() {
        if (zoomListener != null) zoomListener.onZoomStarted();
    }

    private void notifyEnd() {
        if (zoomListener != null) zoomListener.onZoomEnded();
    }

    /**
     * Order matters: sizes first, then the base matrix is read before setScaleType(MATRIX) makes
     * currentMatrix the one shown.
     */
    private void initialize() {
        readDrawableSize();
        readBaseMatrix();
        applyInitialMatrix();
    }

    private void readDrawableSize() {
        drawableWidth = getDrawable().getIntrinsicWidth();
        drawableHeight = getDrawable().getIntrinsicHeight();
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    private void readBaseMatrix() {
        Matrix base = getImageMatrix();
        currentMatrix.set(base);
        baseMatrixValues = new float[9];
        currentMatrix.getValues(baseMatrixValues);
        // With base scale 0.4 and scaleMin 1, minScale becomes 0.4, so the fitted layout is the
        // zoomed-out floor.
        if (adjustMinScale) minScale = baseMatrixValues[Matrix.MSCALE_X] * minScale;
        if (adjustMaxScale) maxScale = baseMatrixValues[Matrix.MSCALE_X] * maxScale;
    }

    private void applyInitialMatrix() {
        setImageMatrix(currentMatrix);
        setScaleType(ScaleType.MATRIX);
        isInitialized = true;
    }

    private void onTap() {}

    private void onPointerUp() {
        // Outside an animation the mode drops to NONE, so the finger left on screen neither drags
        // nor zooms until a new ACTION_DOWN.
        if (touchMode == ANIMATE_ZOOM || touchMode == BOUNCE_BACK) notifyStart();
        else {
            notifyEnd();
            touchMode = NONE;
        }
    }

    private void handleSingleTap(MotionEvent event) {
        // A lift within 8 px on both axes of where the finger went down counts as a tap.
        if ((int) Math.abs(event.getX() - startPoint.x) < 8 && (int) Math.abs(event.getY() - startPoint.y) < 8) {
            onTap();
            checkDoubleTap();
        }
    }

    private void checkDoubleTap() {
        // With the default 250 ms, a tap 200 ms after the last one is a double tap; resetting to 0
        // makes a third tap start a new pair.
        if (System.currentTimeMillis() - lastTapTime < doubleTapInterval) {
            doubleTapZoom();
            lastTapTime = 0;
        } else {
            lastTapTime = System.currentTimeMillis();
        }
    }

    private void doubleTapZoom() {
        if (!doubleTapEnabled) return;
        float[] values = new float[9];
        currentMatrix.getValues(values);
        touchMode = ANIMATE_ZOOM;
        // Above minScale the image animates back to the base matrix; at minScale it zooms by
        // doubleTapScale about the view center.
        if (values[Matrix.MSCALE_X] - minScale > 0.00001f) {
            notifyStart();
            animateMatrix(baseMatrixValues);
        } else {
            notifyEnd();
            animateMatrix(getZoomedValues(doubleTapScale));
        }
    }

    private void dragImage(MotionEvent event) {
        // A 10 px dead zone, measured from the down point, keeps small jitter from moving the
        // image.
        if (distance(event.getX(), startPoint.x, event.getY(), startPoint.y) < 10f) return;
        currentMatrix.set(savedMatrix);
        currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
        setImageMatrix(currentMatrix);
    }

    private void zoomImage(MotionEvent event) {
        float newDist = getSpacing(event);
        if (newDist > 10f) {
            currentMatrix.set(savedMatrix);
            // Fingers that started 100 px apart and are now 150 px apart give 1.5 times the saved
            // scale, about the first midpoint.
            float scaleFactor = newDist / oldDist;
            currentMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
            setImageMatrix(currentMatrix);
        }
    }

    private void applyBounds() {
        // With snapping on, bounds are left to animateBounds when the finger lifts.
        if (!boundsEnabled || snapToBounds) return;
        float[] fittedValues = getFittedMatrixValues();
        currentMatrix.setValues(fittedValues);
        setImageMatrix(currentMatrix);
    }

    private void animateBounds() {
        if (!boundsEnabled || !snapToBounds) return;
        notifyStart();
        touchMode = BOUNCE_BACK;
        animateMatrix(getFittedMatrixValues());
    }

    /**
     * Clamps the scale first, then the translation. At scale 3, a 500 px wide drawable in a 1000
     * px view is 1500 wide, overflow 500, so x translation is kept within -500 to 0.
     */
    private float[] getFittedMatrixValues() {
        float[] values = getClampedValues();
        PointF translation = new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);

        float horizontalMax = getHorizontalOverflow(values);
        float verticalMax = getVerticalOverflow(values);

        if (isWidthExceeding(values)) {
            if (-translation.x > horizontalMax) values[Matrix.MTRANS_X] = -horizontalMax;
            else if (translation.x > 0) values[Matrix.MTRANS_X] = 0;
        } else {
            // When the image is narrower and centered, both limits equal leftBound: 500 px wide in
            // a 1000 px view pins x at 250. Without centering, x ranges from 0 to 500.
            float leftBound = centerImage ? (viewWidth - drawableWidth * values[Matrix.MSCALE_X]) / 2f : 0;
            if (centerImage) horizontalMax = -leftBound;
            if (-translation.x < horizontalMax) values[Matrix.MTRANS_X] = -horizontalMax;
            else if (translation.x < leftBound) values[Matrix.MTRANS_X] = leftBound;
        }

        if (isHeightExceeding(values)) {
            if (-translation.y > verticalMax) values[Matrix.MTRANS_Y] = -verticalMax;
            else if (translation.y > 0) values[Matrix.MTRANS_Y] = 0;
        } else {
            float topBound = centerImage ? (viewHeight - drawableHeight * values[Matrix.MSCALE_X]) / 2f : 0;
            if (centerImage) verticalMax = -topBound;
            if (-translation.y < verticalMax) values[Matrix.MTRANS_Y] = -verticalMax;
            else if (translation.y < topBound) values[Matrix.MTRANS_Y] = topBound;
        }

        return values;
    }

    private float[] getClampedValues() {
        float[] values = new float[9];
        Matrix clamped = new Matrix();
        clamped.set(currentMatrix);
        clamped.getValues(values);

        // Only MSCALE_X is checked, and the result is applied to both axes alike.
        if (values[Matrix.MSCALE_X] > maxScale) {
            clamped.postScale(maxScale / values[Matrix.MSCALE_X], maxScale / values[Matrix.MSCALE_X], midPoint.x, midPoint.y);
        }
        if (values[Matrix.MSCALE_X] < minScale) {
            clamped.postScale(minScale / values[Matrix.MSCALE_X], minScale / values[Matrix.MSCALE_X], midPoint.x, midPoint.y);
        }
        clamped.getValues(values);
        return values;
    }

    private float[] getZoomedValues(float scale) {
        float[] values = new float[9];
        Matrix matrix = new Matrix();
        matrix.set(currentMatrix);
        matrix.getValues(values);
        // The pivot is the view center, using integer halves of the stored size.
        matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
        matrix.getValues(values);
        return values;
    }

    private boolean isWidthExceeding(float[] values) {
        return values[Matrix.MSCALE_X] * drawableWidth >= getWidth();
    }

    private boolean isHeightExceeding(float[] values) {
        return values[Matrix.MSCALE_X] * drawableHeight >= viewHeight;
    }

    private float getHorizontalOverflow(float[] values) {
        // Negative when the scaled drawable is narrower than the view.
        return drawableWidth * values[Matrix.MSCALE_X] - viewWidth;
    }

    private float getVerticalOverflow(float[] values) {
        return drawableHeight * values[Matrix.MSCALE_X] - viewHeight;
    }

    /**
     * Interpolates all nine matrix values over 400 ms, posting one frame at a time. If touchMode
     * leaves the two animation modes, the loop stops without calling onZoomEnded.
     */
    private void animateMatrix(final float[] targetValues) {
        float[] startValues = new float[9];
        // The start values are captured once, so every frame interpolates between fixed endpoints.
        currentMatrix.getValues(startValues);
        final long startTime = System.currentTimeMillis();
        final long duration = 400;
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        post(new Runnable() {
            @Override
            public void run() {
                float[] values = new float[9];
                // At 200 ms of 400, progress is 0.5 and the accelerate-decelerate curve also gives
                // 0.5, so values sit halfway.
                float progress = (float) (System.currentTimeMillis() - startTime) / duration;
                if (progress > 1f) progress = 1f;
                float scaleProgress = interpolator.getInterpolation(progress);
                for (int i = 0; i < 9; i++) {
                    values[i] = startValues[i] + scaleProgress * (targetValues[i] - startValues[i]);
                }
                currentMatrix.setValues(values);
                setImageMatrix(currentMatrix);
                // The loop re-posts itself only while one of the animation modes holds.
                if (progress < 1f && (touchMode == BOUNCE_BACK || touchMode == ANIMATE_ZOOM)) {
                    notifyStart();
                    post(this);
                } else if (touchMode == ANIMATE_ZOOM || touchMode == BOUNCE_BACK) {
                    notifyEnd();
                    touchMode = NONE;
                }
            }
        });
    }

    private float getSpacing(MotionEvent event) {
        // Only pointers 0 and 1 are used, so a third finger does not affect the spacing.
        return distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
    }

    /**
     * Arguments are grouped as both x values, then both y values.
     */
    private float distance(float x1, float x2, float y1, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    private void getMidPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * A later call replaces the previous listener, and null stops the callbacks.
     */
    public void setZoomListener(ZoomListener zl) {
        zoomListener = zl;
    }
}
