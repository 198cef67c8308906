/*
 * Shows subcategories as cards, each with a name, an item count formatted through a string
 * resource, and an optional image. CategoriesAdapter builds one of these per row as its horizontal
 * nested list. It reuses that adapter's CategoryClickListener, so a card tap reports the card
 * view, the subcategory and its index within this nested list.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Category;

import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {

    public Context context;
    public CategoriesAdapter.CategoryClickListener clickListener;
    public List<Category> categories;

    public SubCategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void bindCategory(SubCategoryViewHolder holder, int position) {
        holder.name.setText(categories.get(position).name);
        // count fills the format argument of product_stock_text_format, so the resource decides
        // the wording around the number.
        holder.stock.setText(context.getResources().getString(R.string.product_stock_text_format, categories.get(position).count));
        // Rows with an empty image string clear whatever image the recycled view last showed; a
        // null image throws here.
        if (!categories.get(position).image.equals("")) {
            Glide.with(context).load(categories.get(position).image).into(holder.image);
        } else {
            Glide.with(context).clear(holder.image);
        }
        // position is the value captured at bind, so the tap reports the index in this sub-list,
        // not the row's index in the outer category list.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onCategoryClick(holder.cardView , categories.get(position) , position);
                }
            }
        });
    }

    /**
     * CategoriesAdapter calls this right after constructing each row's adapter, before setting it
     * on the nested RecyclerView.
     */
    public void setClickListener(CategoriesAdapter.CategoryClickListener onCategoryClickListener) {
        this.clickListener = onCategoryClickListener;
    }

    @Override
    public int getItemCount() {
        // The card count equals the sub-list size, so a category with an empty sub list shows an
        // empty nested row.
        return categories.size();
    }

    public SubCategoryViewHolder createViewHolder(ViewGroup parent) {
        return new SubCategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.cat_single_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SubCategoryAdapter.SubCategoryViewHolder holder, int position) {
        bindCategory(holder, position);
    }

    @Override
    public SubCategoryAdapter.SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public class SubCategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView name;
        public TextView stock;
        public CardView cardView;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.product_img);
            name = itemView.findViewById(R.id.product_name);
            stock = itemView.findViewById(R.id.product_stock);
            cardView = itemView.findViewById(R.id.parent_lyt);
        }
    }
}
