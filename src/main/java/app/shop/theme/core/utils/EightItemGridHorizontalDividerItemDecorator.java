/*
 * Reserves a bottom gap under each grid cell that has another row below it and paints the divider
 * drawable into that gap. getItemOffsets makes the space and onDraw fills it. Both ask
 * hasRowBelow, so they agree on which cells get a line.
 */
package app.shop.theme.core.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a horizontal divider under every cell of a grid except the cells of its last row.
 */
public class EightItemGridHorizontalDividerItemDecorator extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public EightItemGridHorizontalDividerItemDecorator(Drawable divider) {
        this.divider = divider;
    }

    private boolean hasRowBelow(RecyclerView parent, int position, int itemCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any layout manager other than a grid counts as one column, so every item but the last is
        // treated as having a row below.
        int spanCount = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        // The row is position / spanCount and the last row is (itemCount - 1) / spanCount. With 3
        // spans and 8 items, (8 - 1) / 3 = 2, so positions 0 to 5 (rows 0 and 1) get a line and 6
        // and 7 (row 2) do not. NO_POSITION, for a view with no adapter position, never gets one.
        return position != RecyclerView.NO_POSITION && position / spanCount < (itemCount - 1) / spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (hasRowBelow(parent, parent.getChildAdapterPosition(view), state.getItemCount())) {
            // The gap is at least one pixel, so a drawable with no intrinsic height, which reports
            // -1, still leaves a gap for onDraw to fill.
            outRect.bottom = Math.max(1, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int height = Math.max(1, divider.getIntrinsicHeight());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasRowBelow(parent, parent.getChildAdapterPosition(child), state.getItemCount())) {
                // The line fills the reserved gap just below the child and spans the child's
                // width.
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height);
                divider.draw(c);
            }
        }
    }
}
