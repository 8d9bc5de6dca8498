/*
 * Sizes its RecyclerView to wrap the items. onMeasure measures every adapter item through
 * measureChild and sums the sizes along the orientation axis. The cross-axis size comes from the
 * first item, and an EXACTLY spec overrides either result. measureChild writes each result into
 * the shared childSizes array, width at index 0 and height at index 1, and onMeasure reads it
 * right after each call.
 */
package com.dorvono.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch buffer reused for every item and overwritten by each measureChild call. If the
     * recycler yields no view, it keeps the previous item's sizes.
     */
    private int[] childSizes = new int[2];

    protected MyLinearLayoutManager() {
        // Passes a null Context to the superclass; being protected, it can only be called from
        // subclasses or code in this package.
        super(null);
    }

    // Measures the child at the given position and stores its size including margins.
    private void measureChild(RecyclerView.Recycler recycler, int position,
                              int widthSpec, int heightSpec, int[] cachedSizes) {
        // The view is bound to its position so its content and layout params reflect the adapter
        // data before measuring; it goes back to the recycler once sizes are stored.
        final View view = recycler.getViewForPosition(position);
        recycler.bindViewToPosition(view, position);
        if (view != null) {
            final ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The manager's own padding is subtracted from the parent spec before the child's lp
            // width and height are applied.
            final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), lp.width);
            final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), lp.height);
            view.measure(childWidthSpec, childHeightSpec);
            cachedSizes[0] = view.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            cachedSizes[1] = view.getMeasuredHeight() + lp.bottomMargin
                    + lp.topMargin;
            recycler.recycleView(view);
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);

        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        // Measures every item on each pass, so the cost grows with getItemCount(). With zero
        // items, width and height stay 0.
        for (int i = 0; i < getItemCount(); i++) {
            if (getOrientation() == HORIZONTAL) {
                measureChild(
                        recycler,
                        i,
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        heightSpec, childSizes);

                width = width + childSizes[0];
                // The cross-axis size comes from item 0 alone: horizontal items of 40x20 and 60x30
                // give a width of 100 and a height of 20.
                if (i == 0)
                    height = childSizes[1];
            } else {
                measureChild(
                        recycler,
                        i,
                        widthSpec,
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        childSizes);

                height = height + childSizes[1];
                if (i == 0)
                    width = childSizes[0];
            }
        }
        // An EXACTLY spec replaces the computed size, so EXACTLY 300 turns a summed width of 100
        // into 300; AT_MOST and UNSPECIFIED keep the computed value.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }
}
