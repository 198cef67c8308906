package app.ui.adapters;

import com.ixmera.android.digikalatheme.models.Category;

/**
 * Hands a tap on a nested child category back to the owning CategoriesAdapter2.
 */
public class SubCategorySelectHandler implements SubCategoriesAdapter.OnSubItemClickListener {

    private final CategoriesAdapter2 adapter;

    public SubCategorySelectHandler(CategoriesAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSubCategoryClick(Category category, int position) {
        // Holds the adapter rather than a fragment, and passes the position through unchanged.
        adapter.addSubCategory(category, position);
    }
}
