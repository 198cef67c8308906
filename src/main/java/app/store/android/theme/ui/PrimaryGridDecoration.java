package app.store.android.theme.ui;

import android.graphics.drawable.Drawable;

import app.shop.theme.core.utils.EightItemGridHorizontalDividerItemDecorator;

/**
 * The row dividers of the home 3x3 product grids.
 */
public class PrimaryGridDecoration extends EightItemGridHorizontalDividerItemDecorator {

    /**
     * With nine items in three spans, only the first two rows get dividers.
     */
    public PrimaryGridDecoration(Drawable divider) {
        super(divider);
    }
}
