/*
 * Lists the children of one category, ticking those whose isSelected flag is set, and forwards a
 * row click with the category and its position to a single registered listener. It keeps no
 * selection state of its own, so the ticks are whatever the caller's tree holds at bind time.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Category;

import java.util.List;

public class SubCategoriesAdapter extends RecyclerView.Adapter<SubCategoriesAdapter.SubCategoryViewHolder> {

    public Context context;
    /**
     * Used as passed, not copied, so it reflects the caller's tree.
     */
    public List<Category> subCategories;
    public OnSubItemClickListener subItemClickListener;

    public void setOnSubItemClickListener(OnSubItemClickListener onSubItemClickListener) {
        this.subItemClickListener = onSubItemClickListener;
    }

    public interface OnSubItemClickListener {
        void onSubCategoryClick(Category category, int position);
    }

    public SubCategoriesAdapter(Context context, List<Category> subCatList) {
        this.context = context;
        this.subCategories = subCatList;

    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.filters_sub_cat_item_layout, parent, false);
        return new SubCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubCategoryViewHolder holder, int position) {
        Category subCat = subCategories.get(position);
        holder.nameView.setText(subCat.name);
        // Both branches set the tick because holders are recycled.
        if (subCat.isSelected) {
            holder.tickIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tickIcon.setVisibility(View.GONE);
        }

        // The position passed on is the one captured when the row was bound, not the holder's
        // current adapter position.
        holder.parentLayout.setOnClickListener(v -> onSubItemClicked(subCat, position, v));
    }

    /**
     * Clicks that arrive before a listener is set are dropped.
     */
    private void onSubItemClicked(Category subCat, int position, View v) {
        if (subItemClickListener == null) {
            return;
        }
        subItemClickListener.onSubCategoryClick(subCat, position);
    }

    @Override
    public int getItemCount() {
        return subCategories.size();
    }

    public class SubCategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public AppCompatImageView tickIcon;
        public RelativeLayout parentLayout;

        public SubCategoryViewHolder(View v) {
            super(v);
            parentLayout = v.findViewById(R.id.cat_item_btn);
            nameView = v.findViewById(R.id.cat_name_tv);
            tickIcon = v.findViewById(R.id.tick_ic);
        }

    }
}
