package com.dorvono.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose four corners can be rounded each with its own radius.
 */
public class SelectableRoundedImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /** x and y radius of each corner in pixels: top-left, top-right, bottom-right, bottom-left. */
    private final float[] radii = new float[8];

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Radii in dp, for the top-left, top-right, bottom-left and bottom-right corners. */
    public void setCornerRadii(float leftTop, float rightTop, float leftBottom, float rightBottom) {
        float density = getResources().getDisplayMetrics().density;
        radii[0] = radii[1] = leftTop * density;
        radii[2] = radii[3] = rightTop * density;
        radii[4] = radii[5] = rightBottom * density;
        radii[6] = radii[7] = leftBottom * density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
