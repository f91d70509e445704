/*
 * Spaces grid cells evenly by giving every cell the same half-gap inset on all four sides, outer
 * cells included.
 */
package com.mivorio.dev623844.app936290;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the given number of dp between neighbouring cells: each cell gets half of it on every side.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingDecoration(final Context context, final float dp) {
        // Converted from dp to pixels once, halved and rounded to nearest: 4 dp at density 1.0
        // gives 2 px per side, so two neighbours end up 4 px apart.
        this.halfSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
