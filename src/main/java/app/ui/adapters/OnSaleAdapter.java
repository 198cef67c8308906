/*
 * Lists on-sale products in a RecyclerView, each row showing the product's name, first image and
 * price fields, with one view type for all rows. onCreateViewHolder inflates the row layout into
 * an OnSaleHolder, and onBindViewHolder fills it from the product at that position. Price text is
 * handled by a ProductPriceViews helper: the row's discount, regular price and price TextViews are
 * handed to it first, then the product is given to it. A row click passes the product to the
 * optional OnProductClickListener, which is checked only when the click happens.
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

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Product;

import app.cart.ProductPriceViews;
import app.listeners.OnProductClickListener;

import java.util.List;

public class OnSaleAdapter extends RecyclerView.Adapter {

    private List<Product> products;
    private Context context;

    /**
     * Null until set; taps on rows do nothing while it is null.
     */
    private OnProductClickListener onProductClickListener;

    public OnSaleAdapter(Context context, List<Product> products) {
        this.products = products;
        this.context = context;
    }

    public void setOnProductClickListener(OnProductClickListener onProductClickListener) {
        this.onProductClickListener = onProductClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createProductHolder always builds an OnSaleHolder.
        bindProduct((OnSaleHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list given to the constructor, read each time
        // RecyclerView asks.
        return products.size();
    }


    public OnSaleHolder createProductHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.on_sale_item_layout, parent, false);
        return new OnSaleHolder(view);
    }

    public void bindProduct(OnSaleHolder viewHolder, int position) {

        Product product = products.get(position);

        viewHolder.nameTv.setText(product.name);

        // A new helper is built on every bind, so a recycled row never shares a helper object with
        // the product it showed before.
        ProductPriceViews priceViewHelper = new ProductPriceViews(context);
        priceViewHelper.bindViews(
                viewHolder.discountTv,
                viewHolder.regularPriceTv,
                viewHolder.priceTv
        );

        // The product is given only after bindViews, since the helper needs the views it will
        // write the prices into.
        priceViewHelper.bindProduct(product);


        Glide.with(context)
                .load(product.firstImageSrc())
                .into(viewHolder.productImage);

        // Re-set on every bind so the captured product always matches the row's current position.
        viewHolder.parentLayout.setOnClickListener(view -> notifyProductClick(product, view));

    }

    private void notifyProductClick(Product product, View view) {
        if (onProductClickListener != null)
            onProductClickListener.onProductClick(product);
    }

    public class OnSaleHolder extends RecyclerView.ViewHolder {

        private LinearLayout parentLayout;
        private ImageView productImage;
        private TextView nameTv, discountTv, priceTv, regularPriceTv;

        public OnSaleHolder(View view) {
            super(view);

            parentLayout = view.findViewById(R.id.parent_lyt);
            productImage = view.findViewById(R.id.product_img);
            nameTv = view.findViewById(R.id.product_name);
            discountTv = view.findViewById(R.id.product_discount_tv);
            priceTv = view.findViewById(R.id.price_tv);
            regularPriceTv = view.findViewById(R.id.regular_price_tv);

        }
    }

}
