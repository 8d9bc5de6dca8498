package com.dorvono.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The library week view with an hour range: the timetable shows the hours from its earliest
 * start to its latest end across the view's height.
 */
public class WeekView extends com.alamkanak.weekview.WeekView {
    private int scrollToStartHour = -1;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the hours so that startHour to endHour fill the view below the day-name header and
     * scrolls to startHour. An empty range (no events, startHour -1) leaves the view as it is.
     */
    public void setHourRange(int startHour, int endHour) {
        if (startHour < 0 || endHour <= startHour) {
            return;
        }
        int headerHeight = getTextSize() + getHeaderRowPadding() * 2;
        if (getHeight() > headerHeight) {
            setHourHeight((getHeight() - headerHeight) / (endHour - startHour));
        }
        scrollToStartHour = startHour;
        invalidate();
    }

    // The library applies a new hour height at the start of its next draw, so the scroll to the
    // first hour is made after that draw, with the new height.
    @Override
    protected void onDraw(Canvas canvas) {
        int startHour = scrollToStartHour;
        scrollToStartHour = -1;
        super.onDraw(canvas);
        if (startHour >= 0) {
            goToHour(startHour);
        }
    }
}
