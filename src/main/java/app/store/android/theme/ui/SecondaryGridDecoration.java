package app.store.android.theme.ui;

import android.graphics.drawable.Drawable;

import app.shop.theme.core.utils.EightItemGridVerticalDividerItemDecorator;

/**
 * The column dividers of the home 3x3 product grids.
 */
public class SecondaryGridDecoration extends EightItemGridVerticalDividerItemDecorator {

    /**
     * In a 3x3 grid, only the first two columns get a right divider.
     */
    public SecondaryGridDecoration(Drawable divider) {
        super(divider);
    }
}
