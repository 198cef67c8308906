/*
 * Shows a category tree as a breadcrumb list: row 0 is a synthetic "all products" root (id 0)
 * holding the top-level categories, each later row is the next category down the selected path,
 * and the deepest row expands its children in a nested SubCategoriesAdapter. initCategories builds
 * the rows from a starting id, clicking a row cuts the rows after it, and addSubCategory appends a
 * picked subcategory that has children. Selection lives in the isSelected flags of the shared
 * Category tree, which findCategory and deselectOthers walk recursively.
 */
package app.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoriesAdapter2 extends RecyclerView.Adapter<CategoriesAdapter2.CategoryViewHolder> {

    public Context context;
    public List<Category> categories = new ArrayList<>();
    public OnCategorySelectListener categoryListener;
    /**
     * One nested adapter per expanded row, keyed by term_id; each bind stores the newly built
     * adapter, replacing any kept for that id.
     */
    public SparseArray<SubCategoriesAdapter> subAdapters = new SparseArray<>();

    public CategoriesAdapter2(Context context) {
        this.context = context;
    }

    public void setOnCategorySelectListener(OnCategorySelectListener onCategorySelectListener) {
        this.categoryListener = onCategorySelectListener;
    }

    public interface OnCategorySelectListener {
        void onCategorySelected(Category category);
    }

    /**
     * Example: with Phones (id 5, parent 0) > Android (id 9) > leaf Samsung (id 12), starting at
     * 12 collects Android then Phones. These are reversed, so the rows are All, Phones, Android,
     * with Android expanded and Samsung ticked. Starting at 9 gives the same rows, Android being
     * added below as a selected row with children.
     */
    public void initCategories(List<Category> cats, int selectedCatId) {

        Category allCategories = new Category();
        allCategories.term_id = 0;
        allCategories.name = context.getResources().getString(R.string.all_products);
        allCategories.sub = cats;
        allCategories.showSubs = true;
        categories.add(allCategories);

        // Runs while the root is the only row, so its truncation can cut nothing.
        selectCategory(selectedCatId);
        List<Category> ancestors = new ArrayList<>();
        collectAncestors(selectedCatId, ancestors);
        Collections.reverse(ancestors);

        categories.addAll(ancestors);
        Category selectedCategory = findCategory(selectedCatId, categories);
        // A leaf is not added as its own row; the subcategories of its parent, the last row, are
        // shown instead. The root (id 0) is already row 0, so it is not added a second time.
        if (selectedCategory != allCategories && selectedCategory.sub != null && selectedCategory.sub.size() > 0) {
            categories.add(selectedCategory);
            showSubsOnly(selectedCategory);
        } else {
            showSubsOnly(categories.get(categories.size() - 1));
        }
        notifyDataSetChanged();
    }

    /**
     * Collects ancestors nearest first by following parent ids; a top-level category yields none,
     * and the walk stops at the first ancestor whose parent is 0, so the synthetic root is never
     * added.
     */
    public final void collectAncestors(int catId, List<Category> ancestors) {
        Category category = findCategory(catId, this.categories);
        if (category.parent == 0) {
            return;
        } else {
            Category parent = findCategory(category.parent, this.categories);
            ancestors.add(parent);
            if (parent.parent != 0) {
                collectAncestors(parent.term_id, ancestors);
            }
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.filters_cat_item_layout, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        Category category = categories.get(position);
        holder.categoryName.setText(category.name);

        // A new nested adapter is built on each bind, so it shows the tree's flags as they are at
        // bind time.
        if (category.sub != null && category.sub.size() > 0 && category.showSubs) {
            holder.subCategoriesList.setVisibility(View.VISIBLE);
            SubCategoriesAdapter subCategoriesAdapter = new SubCategoriesAdapter(context, category.sub);
            holder.subCategoriesList.setAdapter(subCategoriesAdapter);
            subCategoriesAdapter.setOnSubItemClickListener(createSubSelectHandler());
            subAdapters.append(category.term_id, subCategoriesAdapter);
        } else {
            holder.subCategoriesList.setVisibility(View.GONE);
        }

        if (category.isSelected) {
            holder.tickIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tickIcon.setVisibility(View.GONE);
        }

        holder.parentLayout.setOnClickListener(createClickListener(category));

    }

    public final SubCategoriesAdapter.OnSubItemClickListener createSubSelectHandler() {
        return new SubCategorySelectHandler(this);
    }

    /**
     * A leaf adds no row and the current last row stays expanded; a subcategory with children
     * becomes the new last row and the only expanded one.
     */
    private void addSubCategories(Category selectedSubCat, int selectedPosition) {
        if (selectedSubCat.sub != null && selectedSubCat.sub.size() > 0) {
            categories.add(selectedSubCat);

            showSubsOnly(selectedSubCat);
        }
        selectCategory(selectedSubCat.term_id);
        notifyDataSetChanged();
    }

    public final View.OnClickListener createClickListener(Category category) {
        return v -> onCategoryClicked(category, v);
    }

    /**
     * selectCategory first drops every row after the clicked one, so the clicked row is the last
     * when showSubsOnly expands it alone; clicking row 0 goes back to the top-level list.
     */
    private void onCategoryClicked(Category category, View v) {
        selectCategory(category.term_id);
        showSubsOnly(category);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView categoryName;
        public AppCompatImageView tickIcon;
        public RecyclerView subCategoriesList;
        public RelativeLayout parentLayout;

        public CategoryViewHolder(View v) {
            super(v);
            parentLayout = v.findViewById(R.id.cat_item_btn);
            categoryName = v.findViewById(R.id.cat_name_tv);
            tickIcon = v.findViewById(R.id.tick_ic);
            subCategoriesList = v.findViewById(R.id.sub_cats_rv);

        }
    }

    /**
     * Touches only the rows, not nodes deeper in the tree, matching by term_id.
     */
    public final void showSubsOnly(Category selectedCat) {
        for (Category cat : categories) {
            if (cat.term_id == selectedCat.term_id) {
                cat.showSubs = true;
            } else {
                cat.showSubs = false;
            }
        }
    }

    /**
     * Selects the category anywhere in the tree, clears every other selection flag, notifies the
     * listener, and cuts any breadcrumb rows after the chosen one.
     */
    public void selectCategory(int catId) {
        Category clickedCategory = findCategory(catId, categories);
        clickedCategory.isSelected = true;
        deselectOthers(clickedCategory, this.categories);
        if (categoryListener != null) {
            categoryListener.onCategorySelected(clickedCategory);
        }
        if (clickedCategory.sub != null && clickedCategory.sub.size() > 0) {
            clickedCategory.showSubs = true;
        }
        // Example: with rows All, Phones, Android, a click on Phones (row 1) gives truncateTo(1),
        // leaving All, Phones; an id not among the rows, such as a leaf from a nested list, cuts
        // nothing.
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (category.term_id == clickedCategory.term_id) {
                truncateTo(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Walks every list nested below the given one, so a flag set by an earlier pick at any depth
     * is cleared; nodes sharing the selection's term_id keep theirs.
     */
    public final void deselectOthers(Category selectedCategory, List<Category> categories) {
        for (Category category : categories) {
            if (selectedCategory.term_id != category.term_id) {
                category.isSelected = false;
            }
            if (category.sub != null && category.sub.size() > 0) {
                deselectOthers(selectedCategory, category.sub);
            }
        }
    }

    /**
     * Clearing the old list before the swap leaves it empty for anything still holding it.
     */
    public final void truncateTo(int i) {
        List<Category> tempCatList = new ArrayList<>();
        for (int j = 0; j < categories.size(); j++) {
            if (j <= i) {
                tempCatList.add(categories.get(j));
            }
        }
        categories.clear();
        categories = tempCatList;
        notifyDataSetChanged();
    }


    /**
     * Depth-first search by term_id that also clears isSelected on each non-matching node it
     * visits, so callers set the flag on the result afterwards. A hit inside a nested list ends
     * the search; a hit in the list itself does not, so later siblings are still visited and
     * cleared. Returns null when nothing matches.
     */
    public final Category findCategory(int catId, List<Category> categories) {
        Category categoryFounded = null;
        for (Category c : categories) {
            if (c.term_id == catId) {
                categoryFounded = c;
            } else {
                c.isSelected = false;
                if (c.sub != null && c.sub.size() > 0) {
                    Category temp = findCategory(catId, c.sub);
                    if (temp != null) {
                        categoryFounded = temp;
                        break;
                    }
                }
            }
        }
        return categoryFounded;
    }

    public void selectAll() {
        // Id 0 is the root row, so this cuts the rows back to it and, when there are top-level
        // categories, sets its showSubs so it expands.
        selectCategory(0);
    }

    public void addSubCategory(Category selectedSubCat, int selectedPosition) {
        addSubCategories(selectedSubCat, selectedPosition);
    }

}
