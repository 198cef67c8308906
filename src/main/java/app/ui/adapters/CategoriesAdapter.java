/*
 * Shows one row per category, with the category name, a see-all button and a horizontal list of
 * its subcategories drawn by a SubCategoryAdapter. Each bind builds a new horizontal layout
 * manager and sub-adapter for the row and hands it this adapter's click listener. A tap on a
 * subcategory card and a tap on see-all therefore both reach the same CategoryClickListener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Category;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryRowViewHolder> {

    public List<Category> categories;
    public Context context;
    public CategoryClickListener clickListener;

    public CategoriesAdapter(List<Category> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    public void setClickListener(CategoryClickListener onCategoryClickListener) {
        this.clickListener = onCategoryClickListener;
    }

    /**
     * Runs for every bind, including recycled rows, so each row's nested list is replaced with one
     * built from categories.get(position).sub.
     */
    public void bindCategory(CategoryRowViewHolder holder, int position) {
        holder.name.setText(categories.get(position).name);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context , LinearLayoutManager.HORIZONTAL , false);
        SubCategoryAdapter catHorizontalAdapter = new SubCategoryAdapter(context, categories.get(position).sub);
        // The listener is copied into the sub-adapter at bind time, so set it before rows bind. A
        // listener set later reaches see-all taps but not subcategory taps on rows that are
        // already bound.
        catHorizontalAdapter.setClickListener(clickListener);
        holder.subRecycler.setLayoutManager(linearLayoutManager);
        holder.subRecycler.setAdapter(catHorizontalAdapter);
        // position is captured now. The see-all tap reports the whole row view, the category at
        // that index and the index itself.
        holder.seeAllButton.setOnClickListener(view -> notifyCategoryClick(holder, position, view));
    }

    private void notifyCategoryClick(CategoryRowViewHolder holder, int position, View view) {
        if (clickListener != null) clickListener.onCategoryClick(holder.itemView , categories.get(position) , position);
    }

    /**
     * Passing the parent supplies layout parameters, and false leaves attaching the view to
     * RecyclerView.
     */
    public CategoryRowViewHolder createViewHolder(ViewGroup parent) {
        return new CategoryRowViewHolder(LayoutInflater.from(context).inflate(R.layout.categories_row_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryRowViewHolder holder, int position) {
        bindCategory(holder, position);
    }

    @Override
    public CategoryRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public class CategoryRowViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView subRecycler;
        public TextView name;
        public TextView seeAllButton;

        public CategoryRowViewHolder(View itemView) {
            super(itemView);

            subRecycler = itemView.findViewById(R.id.cat_items_rv);
            name = itemView.findViewById(R.id.cat_name_tv);
            seeAllButton = itemView.findViewById(R.id.cat_seeAllBtn);

        }
    }

    /**
     * Shared with SubCategoryAdapter, whose card taps pass the card view instead of the row view,
     * and an index within the nested list.
     */
    public interface CategoryClickListener {

        void onCategoryClick(View view , Category category , int position);

    }
}
