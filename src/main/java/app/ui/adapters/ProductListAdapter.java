package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Product;

import app.cart.ProductPriceViews;
import app.listeners.OnProductClickListener;

import java.util.List;

/**
 * Shows a list of products
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {
    /**
     * A Custom items click listener to handle product clicks
     */
    public OnProductClickListener listener;

    /**
     * Holds the context
     */
    public Context context;

    /**
     * Holds the list of product items to show on layout
     */
    public List<Product> products;

    /**
     * Set listener for {@link OnProductClickListener}
     * @param listener The listener for calling when user clicks on one product item
     */
    public void setOnProductClickListener(OnProductClickListener listener) {
        this.listener = listener;
    }

    /**
     * The ProductListAdapter constructor
     * @param context Is the context of the app
     * @param products Is the list of the products to show
     */
    public ProductListAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        // The adapter keeps the caller's list rather than a copy, so a caller that changes the
        // list must also notify this adapter.
        return products.size();
    }

    @Override
    public void onBindViewHolder(ProductListAdapter.ProductViewHolder viewHolder, int i) {
        bindProduct(viewHolder, i);
    }

    /**
     * Bind product to the view
     * @param viewHolder Is holder of the view
     * @param position Is the position of the product item
     */
    public void bindProduct(ProductListAdapter.ProductViewHolder viewHolder, int position) {
        // The product is captured as final so the click lambda keeps this row's product and not a
        // later index.
        final Product product = this.products.get(position);

        viewHolder.productName.setText(product.name);

        // A new price helper is built on every bind, so it holds no state from a recycled row.
        ProductPriceViews priceViewHelper = new ProductPriceViews(this.context);

        priceViewHelper.bindViews(viewHolder.discountText, viewHolder.regularPriceText, viewHolder.priceText);
        priceViewHelper.bindProduct(product);

        // Takes the first image; a product with an empty images list loads nothing.
        Glide.with(this.context).load(product.firstImageSrc()).into(viewHolder.productImage);

        // The click listener is replaced on every bind, so a recycled row never keeps a listener
        // for an older product.
        viewHolder.parentLayout.setOnClickListener(view -> onProductClicked(product, view));
    }

    /**
     * Handles item clicks and calls the proper method with the appropriate datas
     * @param product Is the product model that user clicked on
     * @param view Is the view object that user clicked
     */
    private void onProductClicked(Product product, View view) {
        // Clicks before a listener is set are dropped and not queued.
        if (this.listener != null) {
            // Notify that user clicked on a product row and sending clicked product data
            this.listener.onProductClick(product);
        }
    }


    @Override
    public ProductListAdapter.ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createProductViewHolder(viewGroup);
    }

    public ProductListAdapter.ProductViewHolder createProductViewHolder(ViewGroup viewGroup) {
        // The view is inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.product_list_item_layout, viewGroup, false);
        return new ProductListAdapter.ProductViewHolder(view);
    }

    /**
     * The ProductViewHolder that holds the views of a product row
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder{
        /**
         * The parent layout that is the root of the view
         */
        public LinearLayout parentLayout;
        /**
         * The image view of the product
         */
        public ImageView productImage;
        /**
         * The name of the product
         */
        public TextView productName;
        /**
         * The discount content of the product
         */
        public TextView discountText;
        /**
         * The final price content of the product
         */
        public TextView priceText;
        /**
         * The regular price content of the product
         */
        public TextView regularPriceText;

        /**
         * The ProductViewHolder constructor
         * @param itemView Is the item view object
         */
        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);

            this.parentLayout = itemView.findViewById(R.id.parent_lyt);
            this.productImage = itemView.findViewById(R.id.product_img);
            this.productName = itemView.findViewById(R.id.product_name);
            this.discountText = itemView.findViewById(R.id.product_discount_tv);
            this.priceText = itemView.findViewById(R.id.price_tv);
            this.regularPriceText = itemView.findViewById(R.id.regular_price_tv);
        }
    }
}
