/*
 * Gives grid items offsets so that the gaps between columns are equal. The left and right shares
 * of each gap are split by column index. With includeEdge, the outer edges and every row's bottom
 * also get spacing. Without it, only the inner gaps and the top of rows after the first are
 * spaced.
 */
package com.melvatia.drumpadmachine.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Provides spacing between items in GridLayout
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacingRight;
    private int spacingLeft;
    private int spacingBottom;
    private int spacingTop;
    private boolean includeEdge;

    /**
     * create instance of the item decoration with same spacing
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {

        this.spanCount = spanCount;
        spacingBottom = spacing;
        spacingRight = spacing;
        spacingTop = spacing;
        spacingLeft = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // With spanCount 3 and spacing 12 under includeEdge, columns 0, 1 and 2 get left/right of
        // 12/4, 8/8 and 4/12, so every gap sums to 12. Integer division rounds when spacing is not
        // a multiple of spanCount.
        int column = position % spanCount; // item column

        if (includeEdge) {
            outRect.left = spacingLeft - column * spacingLeft / spanCount;
            outRect.right = (column + 1) * spacingRight / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = spacingTop;
            }
            outRect.bottom = spacingBottom; // item bottom
        } else {
            // For the same numbers without edges, the columns get 0/8, 4/4 and 8/0, which still
            // leaves 12 between neighbours.
            outRect.left = spacingLeft * column / spanCount;
            outRect.right = spacingRight - (column + 1) * spacingRight / spanCount;
            if (position >= spanCount) {
                outRect.top = spacingTop; // item top
            }
        }
    }
}
