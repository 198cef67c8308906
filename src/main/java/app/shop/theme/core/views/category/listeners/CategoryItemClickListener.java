/*
 * Adapts the category adapter's click interface to the category fragment. It holds the fragment
 * and forwards each tap unchanged to onPopularCategoryClick.
 */
package app.shop.theme.core.views.category.listeners;

import android.view.View;

import com.ixmera.android.digikalatheme.models.Category;
import com.ixmera.android.digikalatheme.views.ui.category.CategoryFragment;

import app.ui.adapters.CategoryAdapter;

/**
 * Passes a tapped popular-brands category chip to the category screen.
 */
public class CategoryItemClickListener implements CategoryAdapter.OnCategoryClickListener {

    private final CategoryFragment fragment;

    public CategoryItemClickListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCategoryClick(View view, Category category, int position) {
        // The view, category and position pass through untouched, and the fragment decides what
        // the tap does.
        fragment.onPopularCategoryClick(view, category, position);
    }
}
