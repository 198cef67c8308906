package app.views.listeners;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.ixmera.android.digikalatheme.views.ui.SearchFragment;

/**
 * Passes the price range to the search screen when a drag ends.
 */
public class PriceRangeFinalListener implements OnRangeSeekbarFinalValueListener {

    private final SearchFragment fragment;

    public PriceRangeFinalListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void finalValue(Number minValue, Number maxValue) {
        // Called once after the onRangeChanged calls of a drag, with the values still as Number.
        fragment.onRangeFinal(minValue, maxValue);
    }
}
