/*
 * Reserves a right-hand gap after each grid cell that is not in the last column and paints the
 * divider drawable into it. getItemOffsets and onDraw both ask hasColumnAfter, so a line is drawn
 * only where space was reserved.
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
 * Draws a vertical divider after every cell of a grid except the cells of its last column.
 */
public class EightItemGridVerticalDividerItemDecorator extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public EightItemGridVerticalDividerItemDecorator(Drawable divider) {
        this.divider = divider;
    }

    private boolean hasColumnAfter(RecyclerView parent, int position) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        // The column is position % spanCount. With 3 spans, positions 0, 1, 3, 4, 6 and 7 get a
        // line, while 2, 5 and 8 sit in the last column and do not. Span sizes are not consulted,
        // so columns are counted as if each item took one span.
        return position != RecyclerView.NO_POSITION && position % spanCount < spanCount - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (hasColumnAfter(parent, parent.getChildAdapterPosition(view))) {
            // The gap is at least one pixel, since a drawable without intrinsic width reports -1.
            outRect.right = Math.max(1, divider.getIntrinsicWidth());
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int width = Math.max(1, divider.getIntrinsicWidth());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasColumnAfter(parent, parent.getChildAdapterPosition(child))) {
                // The line is drawn in the gap to the child's right and matches the child's
                // height.
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + width, child.getBottom());
                divider.draw(c);
            }
        }
    }
}
