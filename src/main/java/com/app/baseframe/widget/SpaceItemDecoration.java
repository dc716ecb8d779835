/*
 * Spaces the cells of a fixed-column grid so each inner gap is space pixels wide and the outer
 * edges get none, with every cell in a row giving up the same width.
 */
package com.app.baseframe.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格列表的间距：列与列、行与行之间留 space（dp）的空白，最外侧不留。
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int columns;

    public SpaceItemDecoration(Context context, int spaceDp, int columns) {
        this.space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceDp,
                context.getResources().getDisplayMetrics());
        this.columns = Math.max(1, columns);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % columns;
        // Splits each gap between its two neighbours. With space 12 and 3 columns, columns 0, 1
        // and 2 get left 0, 4, 8 and right 8, 4, 0, so each gap is 12 and each cell loses 8.
        outRect.left = column * space / columns;
        outRect.right = space - (column + 1) * space / columns;
        // Only positions past the first row get a top gap.
        outRect.top = position >= columns ? space : 0;
    }
}
