package com.melvatia.drumpadmachine.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView item decoration variant that creates space between items in the linear recycler layouts
 */
public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int right;
    private final int left;
    private final int bottom;
    private final int top;
    /**
     * Uses LinearLayoutManager.VERTICAL or HORIZONTAL. Any other value applies only the right and
     * bottom insets.
     */
    private int orientation = LinearLayoutManager.VERTICAL;


    /**
     * Creates instance of the spacing item decoration with specific spacing insets
     */
    public LinearSpacingItemDecoration(int top, int bottom, int left, int right, int orientation) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        this.orientation = orientation;
    }

    /**
     * Creates instance of the spacing item decoration with same spacing
     */
    public LinearSpacingItemDecoration(int spacing, int orientation) {
        right = spacing;
        left = spacing;
        bottom = spacing;
        top = spacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the first item gets the leading inset (top, or left when horizontal). The gap
        // between items is therefore just the bottom or right value.
        if(orientation==LinearLayoutManager.VERTICAL) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = top; // top edge (first item)
            }
            outRect.left = left; // every item left edge
        }
        if (orientation==LinearLayoutManager.HORIZONTAL){
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = left; // left first edge (first item)
            }
            outRect.top = top; // every item top edge
        }
        outRect.right = right; // every item right edge
        outRect.bottom = bottom; // every item bottom edge
    }
}
