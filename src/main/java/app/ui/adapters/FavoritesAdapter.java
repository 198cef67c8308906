/*
 * Lists favorite products, each row showing name, rating, image and prices, with a remove button.
 * The price views are filled by a ProductPriceViews helper built for each bind. A per-entry
 * is_removing flag switches a row into a busy state: it shows a progress bar, hides the button and
 * content, and blocks product taps. Taps go to two optional listeners. One receives the product to
 * open; the other receives the favorite entry and its bound position.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.FavoriteListValue;

import app.cart.ProductPriceViews;
import app.listeners.OnProductClickListener;

import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder> {

    public Context context;
    /**
     * Entries are read by index at bind and tap time. The caller owns the list and must notify the
     * adapter after changing it or an entry's is_removing flag, or rows keep their old state.
     */
    public List<FavoriteListValue> favorites;
    public RemoveClickListener removeListener;
    public OnProductClickListener itemClickListener;

    public FavoritesAdapter(Context context, List<FavoriteListValue> favorites) {
        this.context = context;
        this.favorites = favorites;
    }

    public FavoriteViewHolder createViewHolder(ViewGroup parent) {
        return new FavoriteViewHolder(LayoutInflater.from(context).inflate(R.layout.fav_list_item_layout, parent, false));
    }

    public void bindFavorite(FavoriteViewHolder holder, int position) {
        final FavoriteListValue favorite = favorites.get(position);
        final Product product = favorite.product;
        holder.name.setText(product.name);
        holder.rating.setText(product.average_rating);
        // A new helper is built per bind and given this row's discount, original price, price and
        // special-sale views, then the product. No helper state is shared between rows.
        ProductPriceViews helper = new ProductPriceViews(context);
        helper.bindViewsWithLayout(holder.discount, holder.priceWithoutDiscount, holder.price, holder.specialSaleLayout);
        helper.bindProduct(product);
        // Both branches set all three views, so a recycled row never keeps the busy or idle state
        // of the entry it showed before.
        if (favorite.is_removing) {
            holder.removingProgress.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.GONE);
            holder.container.setVisibility(View.GONE);
        } else {
            holder.removingProgress.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.VISIBLE);
        }
        // A product with no images loads nothing, which clears the recycled image.
        Glide.with(context).load(product.firstImageSrc())
                .into(holder.image);
        // Taps on the content are ignored while the entry is being removed, because
        // notifyItemClick checks is_removing when the tap happens.
        holder.container.setOnClickListener(view -> notifyItemClick(favorite, product, view));
        // The position is the one captured at this bind. While removing, the button is gone, so
        // the same row cannot raise a second remove tap.
        holder.removeButton.setOnClickListener(view -> notifyRemoveClick(favorite, position, view));
    }

    private void notifyItemClick(final FavoriteListValue favorite, final Product product, View view) {
        if (itemClickListener != null && !favorite.is_removing) {
            itemClickListener.onProductClick(product);
        }
    }

    private void notifyRemoveClick(final FavoriteListValue favorite, int position, View view) {
        if (removeListener != null) {
            removeListener.onRemoveClick(favorite, position);
        }
    }

    public void setRemoveListener(RemoveClickListener onRemoveButtonClickListener) {
        this.removeListener = onRemoveButtonClickListener;
    }

    public void setItemClickListener(OnProductClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        bindFavorite(holder, position);
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    /**
     * Receives the entry and the row position from its last bind. The adapter itself neither flags
     * nor removes the entry.
     */
    public interface RemoveClickListener {
        void onRemoveClick(FavoriteListValue favorite, int position);
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public ImageView image;
        public TextView name;
        public TextView rating;
        public TextView price;
        public TextView discount;
        public TextView priceWithoutDiscount;
        public LinearLayout specialSaleLayout;
        public Button removeButton;
        public ProgressBar removingProgress;

        public FavoriteViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.parent_lyt);
            image = itemView.findViewById(R.id.product_img);
            name = itemView.findViewById(R.id.product_name);
            rating = itemView.findViewById(R.id.rate_tv);
            price = itemView.findViewById(R.id.price_tv);
            discount = itemView.findViewById(R.id.discount_tv);
            priceWithoutDiscount = itemView.findViewById(R.id.price_without_discount_tv);
            specialSaleLayout = itemView.findViewById(R.id.special_sale_lyt);
            removeButton = itemView.findViewById(R.id.remove_btn);
            removingProgress = itemView.findViewById(R.id.removing_pb);
        }
    }
}
