package app.views.listeners;

import com.ixmera.android.digikalatheme.models.Filter;
import com.ixmera.android.digikalatheme.views.ui.SearchFragment;

import app.ui.adapters.CustomFilterAdapter;

/**
 * Opens the values page of the filter tapped on the search screen.
 */
public class CustomFilterClickListener implements CustomFilterAdapter.FilterClickListener {

    /**
     * Held for as long as the adapter keeps this listener.
     */
    private final SearchFragment fragment;

    public CustomFilterClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilterClick(Filter filter) {
        // The static dispatchCustomFilter gets the held fragment along with the tapped filter.
        SearchFragment.dispatchCustomFilter(fragment, filter);
    }
}
