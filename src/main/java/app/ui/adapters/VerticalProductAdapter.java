/*
 * Shows products as vertical list cards with name, rating, price block and image, and passes a
 * tapped product to an OnProductClickListener. Each bind makes a ProductPriceViews helper, gives
 * it the row's discount, undiscounted price and price texts plus the special-sale layout, and then
 * lets it fill them from the product. The product list is held by reference, so the count and
 * binds follow its current contents.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Product;

import app.cart.ProductPriceViews;
import app.listeners.OnProductClickListener;

import java.util.List;

public class VerticalProductAdapter extends RecyclerView.Adapter<VerticalProductAdapter.VerticalProductViewHolder> {
    /**
     * May stay null; taps are then ignored.
     */
    public OnProductClickListener listener;
    public Context context;
    public List<Product> products;

    public void setOnItemClickListener(OnProductClickListener listener) {
        this.listener = listener;
    }

    public VerticalProductAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }

    @Override
    public void onBindViewHolder(VerticalProductAdapter.VerticalProductViewHolder viewHolder, int i) {
        bindVerticalProduct(viewHolder, i);
    }

    /**
     * Every field of the row is set on each bind, so a recycled holder never shows data from the
     * product it held before.
     */
    public void bindVerticalProduct(VerticalProductAdapter.VerticalProductViewHolder viewHolder, int position) {
        final Product product = this.products.get(position);

        viewHolder.productName.setText(product.name);
        viewHolder.rateText.setText(product.average_rating);

        ProductPriceViews priceViewHelper = new ProductPriceViews(this.context);

        // Unlike the three-view bindViews used by the other adapters, this variant also gets the
        // special-sale layout to manage.
        priceViewHelper.bindViewsWithLayout(
                viewHolder.discountText,
                viewHolder.priceWithoutDiscountText,
                viewHolder.priceText,
                viewHolder.specialSaleLayout
        );

        priceViewHelper.bindProduct(product);

        // Takes the first image; a product with no images loads nothing.
        Glide.with(this.context).load(product.firstImageSrc()).into(viewHolder.productImage);

        // The lambda captures the product object, not the position, so a tap reports the product
        // bound to this row even if list positions shift later.
        viewHolder.parentLayout.setOnClickListener(view -> onProductClicked(product, view));
    }

    private void onProductClicked(Product product, View view) {
        if (listener != null) {
            listener.onProductClick(product);
        }
    }

    public VerticalProductViewHolder createVerticalProductViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.vertical_product_list_item_layout, viewGroup, false);
        return new VerticalProductAdapter.VerticalProductViewHolder(view);
    }

    @Override
    public VerticalProductAdapter.VerticalProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createVerticalProductViewHolder(viewGroup);
    }

    /**
     * Looks up the card's child views once per inflated row, so rebinds only set their content.
     */
    public class VerticalProductViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout parentLayout;
        public ImageView productImage;
        public TextView productName;
        public TextView rateText;
        public TextView priceText;
        public TextView discountText;
        public TextView priceWithoutDiscountText;
        public LinearLayout specialSaleLayout;

        public VerticalProductViewHolder(@NonNull View itemView) {
            super(itemView);

            this.parentLayout = itemView.findViewById(R.id.parent_lyt);
            this.productImage = itemView.findViewById(R.id.product_img);
            this.productName = itemView.findViewById(R.id.product_name);
            this.rateText = itemView.findViewById(R.id.rate_tv);
            this.priceText = itemView.findViewById(R.id.price_tv);
            this.discountText = itemView.findViewById(R.id.discount_tv);
            this.priceWithoutDiscountText = itemView.findViewById(R.id.price_without_discount_tv);
            this.specialSaleLayout = itemView.findViewById(R.id.special_sale_lyt);
        }
    }
}
