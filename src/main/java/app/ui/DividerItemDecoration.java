/*
 * Puts a gap after every item except the last and paints the divider into it. Orientation is read
 * from the layout manager on each call, so getItemOffsets and onDraw use the same edge: the right
 * edge for horizontal lists and the bottom edge otherwise.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable between neighbouring items: a vertical line in a horizontal list, a
 * horizontal line otherwise.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    private boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Only a LinearLayoutManager (GridLayoutManager included, as a subclass) set to HORIZONTAL
        // counts as horizontal. Any other manager falls back to horizontal lines under each item.
        return layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
    }

    private int size(RecyclerView parent) {
        // The size is the drawable's width for a horizontal list and its height otherwise. It is
        // floored at one pixel because a drawable without intrinsic size reports -1.
        return Math.max(1, isHorizontal(parent) ? divider.getIntrinsicWidth() : divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position and the last adapter item get no gap, so a list of 4
        // items gets 3 dividers.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            return;
        }
        if (isHorizontal(parent)) {
            outRect.right = size(parent);
        } else {
            outRect.bottom = size(parent);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int size = size(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // This is the same skip rule as in getItemOffsets, so no line is drawn where no gap
            // was reserved.
            if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
                continue;
            }
            if (isHorizontal(parent)) {
                // A vertical line goes in the gap to the child's right and is as tall as the
                // child.
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
            } else {
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size);
            }
            divider.draw(c);
        }
    }
}
