/*
 * Draws a red circular badge with white, centered count text near the top-right corner of its
 * bounds. setCount stores the text, hides the badge when the text is "0", and asks for a redraw.
 * draw reads that state on every pass. Text longer than two characters gets a slightly larger
 * circle and is drawn as "99+" instead of its own value.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.dorvono.R;

/**
 * Drawable for notification badge
 */
public class BadgeDrawable extends Drawable {

    private Paint backgroundPaint;
    /**
     * No color is ever set on this paint, so the ring drawn under the red fill uses Paint's
     * default color.
     */
    private Paint borderPaint;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    private String text = "";
    /**
     * Starts false, so nothing is drawn until setCount is called with a value other than "0".
     */
    private boolean visible;

    public BadgeDrawable(Context context) {
        float textSize = context.getResources().getDimension(R.dimen.badge_text_size);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.RED);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The text must not be null, because equalsIgnoreCase is called on it.
     */
    public void setCount(String text) {

        this.text = text;
        this.visible = !text.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // Position the badge in the top-right corner of the drawable
        float radius = Math.max(width, height) / 2f / 2;
        // For 48x48 bounds: radius = 48/2/2 = 12, centerX = 48-12-1+5 = 40, centerY = 12-5 = 7.
        // For short text the circles then have radii (int)19.5 = 19 and (int)17.5 = 17, which
        // leaves a 2px ring.
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;
        if (text.length() <= 2) {
            // Draw badge circle border
            canvas.drawCircle(centerX, centerY, (int) (radius + 7.5), borderPaint);
            // Draw badge circle background
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), backgroundPaint);
        } else {
            canvas.drawCircle(centerX, centerY, (int) (radius + 8.5), borderPaint);
            // Draw badge circle background
            canvas.drawCircle(centerX, centerY, (int) (radius + 6.5), backgroundPaint);
        }


        // Draw badge count text inside the circle
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float textHeight = textBounds.bottom - textBounds.top;
        // The baseline is pushed down by half the measured glyph height, so the text sits roughly
        // centered on centerY.
        float textY = centerY + (textHeight / 2f);
        if (text.length() > 2) {
            canvas.drawText("99+", centerX, textY, textPaint);
        } else {
            canvas.drawText(text, centerX, textY, textPaint);
        }
    }

    /**
     * Alpha and color filters are ignored, and the three paints keep their own colors.
     */
    @Override
    public void setAlpha(int alpha) {
        // Do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
