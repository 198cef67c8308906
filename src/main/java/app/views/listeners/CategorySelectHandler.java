package app.views.listeners;

import com.ixmera.android.digikalatheme.models.Category;
import com.ixmera.android.digikalatheme.views.ui.SearchFragment;

import app.ui.adapters.CategoriesAdapter2;

/**
 * Passes a category picked in the search filter to the search screen.
 */
public class CategorySelectHandler implements CategoriesAdapter2.OnCategorySelectListener {

    private final SearchFragment fragment;

    public CategorySelectHandler(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCategorySelected(Category category) {
        // dispatchCategorySelected is static on SearchFragment, so the held fragment is passed
        // with the chosen category.
        SearchFragment.dispatchCategorySelected(fragment, category);
    }
}
