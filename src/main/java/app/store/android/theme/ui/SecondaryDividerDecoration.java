/*
 * Reserves space under every item, including the last, and paints the divider drawable into it.
 * Unlike DividerItemDecoration, it checks no position, so the list also ends with a line.
 */
package app.store.android.theme.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line along the bottom edge of every item of a list.
 */
public class SecondaryDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public SecondaryDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The gap is at least one pixel, so a drawable without intrinsic height, which reports -1,
        // still leaves a gap that onDraw can fill.
        outRect.bottom = Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int height = Math.max(1, divider.getIntrinsicHeight());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Each attached child gets a line in the gap below it, as wide as the child.
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height);
            divider.draw(c);
        }
    }
}
