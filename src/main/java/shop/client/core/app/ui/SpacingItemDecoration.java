/*
 * Turns a divider drawable into equal padding around each RecyclerView item, using only its
 * height; nothing is drawn.
 */
package shop.client.core.app.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the drawable's height as empty space around every item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(Drawable divider) {
        // getIntrinsicHeight returns -1 for a drawable with no natural size, so the spacing is
        // clamped to at least one pixel.
        this.spacing = Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
