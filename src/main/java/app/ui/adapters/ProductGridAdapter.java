/*
 * Shows a grid that always has nine cells in a RecyclerView. While the product list is empty,
 * every cell uses the placeholder layout, and its shimmer starts on bind. Once the list has any
 * product, every cell uses the product layout: a cell within the list loads the product's first
 * image and forwards clicks to the optional OnGridItemClickListener. A product cell past the end
 * of the list throws while binding, and the handler clears it. With 4 products, for example,
 * positions 0 to 3 show products and positions 4 to 8 are blank and unclickable.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Product;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.List;

public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Product> products;
    private Context context;
    /**
     * View type for a cell that shows a product image.
     */
    private final static int TYPE_ITEM = 0;
    /**
     * View type for a shimmer placeholder cell, used only while the product list is empty.
     */
    private final static int TYPE_EMPTY = 1;

    private OnGridItemClickListener gridItemClickListener;

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.gridItemClickListener = onGridItemClickListener;
    }

    public ProductGridAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Any view type other than TYPE_ITEM falls through to the placeholder layout.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.decoration_grid_type_item_layout, parent, false);
            viewHolder = new ProductGridHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.grid_progress_item_layout, parent, false);
            viewHolder = new ShimmerHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductGridHolder) {
            ProductGridHolder mHolder = (ProductGridHolder) holder;
            try {
                Product product = products.get(position);
                // Glide is tied to the cell's own view, so the load follows that view's lifecycle.
                Glide.with(holder.itemView).load(product.firstImageSrc()).into(mHolder.productImage);
                // Rebound on every bind so a recycled cell reports the product at its current
                // position.
                mHolder.parentLayout.setOnClickListener(view -> notifyItemClick(product, view));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                // A cell past the loaded products is cleared, so it shows and opens nothing.
                Glide.with(holder.itemView).clear(mHolder.productImage);
                mHolder.parentLayout.setOnClickListener(null);
            }
        } else if (holder instanceof ShimmerHolder) {
            ShimmerHolder mHolder = (ShimmerHolder) holder;
            // The shimmer is started on every bind of a placeholder cell.
            mHolder.shimmerLayout.startShimmer();
        }


    }

    private void notifyItemClick(Product product, View view) {
        if (gridItemClickListener != null)
            gridItemClickListener.onItemClick(product);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the list size, not on the position, so all nine cells change type
        // together when the list goes from empty to non-empty.
        if (products.size() == 0) {
            return TYPE_EMPTY;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 9, so with fewer than 9 products the extra positions raise
        // IndexOutOfBoundsException in binding, which is caught there and clears those cells.
        return 9;
    }

    /**
     * Holds the image and the clickable container of a product cell.
     */
    private class ProductGridHolder extends RecyclerView.ViewHolder {

        private ImageView productImage;
        private LinearLayout parentLayout;

        public ProductGridHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.product_iv);
            parentLayout = itemView.findViewById(R.id.parent_lyt);
        }
    }

    /**
     * Holds the shimmer container of a placeholder cell.
     */
    private class ShimmerHolder extends RecyclerView.ViewHolder {
        private ShimmerFrameLayout shimmerLayout;

        public ShimmerHolder(View itemView) {
            super(itemView);
            shimmerLayout = itemView.findViewById(R.id.shimmer_layout);
        }
    }

    /**
     * Receives the product of the cell that was tapped.
     */
    public interface OnGridItemClickListener {
        void onItemClick(Product product);
    }
}
