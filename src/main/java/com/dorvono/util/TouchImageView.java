package com.dorvono.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that can be zoomed with a pinch, between its own size and four times that, around
 * the point between the fingers.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;

    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;

    public TouchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Clicks still reach the click listener; the gesture is kept even without one.
        super.onTouchEvent(event);
        return true;
    }
}
