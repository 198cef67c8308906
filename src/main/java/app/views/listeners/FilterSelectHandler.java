/*
 * Bridges the filter values adapter to the search fragment. It forwards each value and its new
 * checked state through a static dispatch method that takes the fragment as its first argument.
 */
package app.views.listeners;

import com.ixmera.android.digikalatheme.models.Filter;
import com.ixmera.android.digikalatheme.views.ui.SearchFragment;

import app.ui.adapters.FilterValuesAdapter;

/**
 * Passes a ticked or unticked filter value to the search screen.
 */
public class FilterSelectHandler implements FilterValuesAdapter.OnFilterValueSelectListener {

    private final SearchFragment fragment;

    public FilterSelectHandler(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilterValueSelect(Filter.FilterValue filterValue, boolean selected) {
        // The fragment is passed in explicitly because dispatchFilterValue is static.
        SearchFragment.dispatchFilterValue(fragment, filterValue, selected);
    }
}
