/*
 * Shows order categories as rows with a name, an icon and a count badge. The icon comes from the
 * category's drawable resource id, and the badge shows how many orders the category holds. A row
 * click reports the category and its position to an optional listener. The list passed to the
 * constructor is used directly, so any change to it needs a notify call before it shows.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.OrderCategory;

import java.util.List;

public class OrderCategoryAdapter extends RecyclerView.Adapter<OrderCategoryAdapter.OrderCategoryViewHolder> {

    public Context context;
    public List<OrderCategory> categories;
    public CategoryClickListener categoryClickListener;

    public void setOnCategoryClickListener(CategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    public OrderCategoryAdapter(Context context, List<OrderCategory> list) {
        this.context = context;
        this.categories = list;
    }

    @Override
    public OrderCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderCategoryViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.my_orders_category_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderCategoryViewHolder holder, int position) {
        final OrderCategory category = categories.get(position);

        holder.nameView.setText(category.name);
        // drawableId must be a valid drawable resource id, because Context.getDrawable throws
        // Resources.NotFoundException for an unknown id.
        holder.iconView.setImageDrawable(context.getDrawable(category.drawableId));

        // A category with 3 orders shows a visible badge reading "3", and one with 0 orders hides
        // the badge entirely. Both branches set the visibility because holders are recycled, so a
        // badge shown for an earlier row would otherwise stay visible.
        if (category.orders.size() > 0) {
            holder.badgeView.setText(String.valueOf(category.orders.size()));
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        // If rows are inserted or removed without a rebind, this captured position can differ from
        // the holder's current adapter position.
        holder.parentLayout.setOnClickListener(v -> onCategoryClicked(category, position, v));
    }

    /**
     * The position is the one captured at bind time.
     */
    private void onCategoryClicked(OrderCategory category, int position, View v) {
        // A null listener makes the click a no-op. The field is read at click time, so setting the
        // listener later still works.
        if (categoryClickListener != null) {
            categoryClickListener.onCategoryClick(category, position);
        }
    }

    @Override
    public int getItemCount() {
        // The row count tracks the shared list directly.
        return categories.size();
    }

    public class OrderCategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, badgeView;
        public ImageView iconView;
        public LinearLayout parentLayout;

        public OrderCategoryViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.my_order_cat_icon);
            nameView = itemView.findViewById(R.id.my_order_cat_name);
            parentLayout = itemView.findViewById(R.id.parent_lyt);
            badgeView = itemView.findViewById(R.id.badge_count_tv);
        }
    }

    public interface CategoryClickListener {
        void onCategoryClick(OrderCategory category, int position);
    }
}
