package app.views.listeners;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.ixmera.android.digikalatheme.views.ui.SearchFragment;

/**
 * Passes the price range to the search screen while a thumb is dragged.
 */
public class PriceRangeChangeListener implements OnRangeSeekbarChangeListener {

    private final SearchFragment fragment;

    public PriceRangeChangeListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void valueChanged(Number minValue, Number maxValue) {
        // Runs on every thumb move, so onRangeChanged is called many times in one drag. The values
        // stay as Number.
        fragment.onRangeChanged(minValue, maxValue);
    }
}
