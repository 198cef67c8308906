package app.ui;

import android.graphics.drawable.Drawable;

/**
 * The vertical dividers between the items of a horizontal row.
 */
public class VerticalDividerItemDecorator extends DividerItemDecoration {

    /**
     * Draws vertical lines only when the list's layout manager is horizontal.
     */
    public VerticalDividerItemDecorator(Drawable divider) {
        super(divider);
    }
}
