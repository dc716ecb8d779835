/*
 * Pads every side of every cell by the same amount, so neighbouring cells end up 8dp apart and
 * outer cells sit 4dp from the list edge.
 */
package com.syderen.drugshop.adapter;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even 4dp spacing around each cell of a staggered grid.
 */
public class StaggerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Uses the system display density and is fixed at construction; density 3.0 gives 12px, with
     * fractions truncated.
     */
    private final int space = (int) (4 * Resources.getSystem().getDisplayMetrics().density);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
