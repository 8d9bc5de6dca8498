/*
 * Changes how an AppBarLayout reacts to nested flings. The fling direction is made to follow the
 * most recent pre-scroll direction. An upward fling from a RecyclerView is reported as consumed
 * while the list sits far from its start.
 */
package com.dorvono.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Set from the sign of dy by each onNestedPreScroll and read by the next onNestedFling; it
     * stays false until the first pre-scroll arrives.
     */
    private boolean scrollingDown = false;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child, View target, float velocityX,
                                 float velocityY, boolean consumed) {
        // Forces the sign of velocityY to match the last pre-scroll: positive when scrollingDown,
        // negative otherwise. For example, 800 after an upward pre-scroll becomes -800, and zero
        // stays zero.
        velocityY = (velocityY > 0 && !scrollingDown)
                || (velocityY < 0 && scrollingDown) ? -velocityY
                : velocityY;
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // Reported as consumed only when the first laid-out child is past adapter position 3.
            consumed = childAdapterPosition > 3;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX,
                velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy,
                consumed);
        // A dy of zero counts as not scrolling down.
        scrollingDown = dy > 0;
    }
}
