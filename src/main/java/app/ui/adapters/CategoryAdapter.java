/*
 * Shows categories as a row of selectable chips. The chip at selectedCategoryIndex gets the
 * selected background and the base colour, and every other chip is drawn in grey. A tap reports
 * the category to the optional listener, moves the highlight to that position and rebinds the
 * whole list so the old chip loses its selected look.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    private List<Category> categories;

    public interface  OnCategoryClickListener
    {
        void onCategoryClick(View view, Category category, int position);
    }

    private OnCategoryClickListener itemClickListener;

    /**
     * Position of the highlighted row, set by the constructor; a value outside the list, such as
     * -1, leaves no row highlighted.
     */
    private int selectedCategoryIndex= 0;
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;
        private TextView titleText;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.cat_item_lyt);
            titleText = itemView.findViewById(R.id.cat_tv);
        }
    }

    public CategoryAdapter(Context context, List<Category> categories ,int selectedCategoryIndex) {
        this.context = context;
        this.categories = categories;
        this.selectedCategoryIndex = selectedCategoryIndex;
    }

    public void setOnItemClickListener(OnCategoryClickListener listener)
    {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryViewHolder) holder, position);
    }

    public CategoryViewHolder createHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.popular_brands_category_row_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void bindHolder(CategoryViewHolder holder, int position)
    {
        holder.titleText.setText(categories.get(position).name);

        // Both branches set background and text colour, so a recycled holder never keeps an
        // earlier row's selection look.
        if (position == selectedCategoryIndex)
        {
            holder.titleText.setBackgroundResource(R.drawable.popular_brand_cat_item_selected);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.base_color));
        } else {
            holder.titleText.setBackgroundResource(R.drawable.popular_brand_cat_item_not_selected);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.grey_600));
        }

        // The click handler keeps the position this row was bound with and reads the category at
        // that index when tapped.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap changes nothing, not even the highlight. The
                // listener runs before selectedCategoryIndex moves, so during the callback the old
                // index is still the selected one.
                if (itemClickListener != null)
                {
                    itemClickListener.onCategoryClick(holder.itemView, categories.get(position), position);
                    selectedCategoryIndex = position;
                    notifyDataSetChanged();
                }
            }
        });

    }
}
