/*
 * Shows the cart lines with their name, quantity, price, chosen attribute values and image, and
 * reports plus and minus taps to a listener without changing any quantity itself. bindCartItem
 * picks the price source for each row and hands it to a ProductPriceViews helper, then turns the
 * selected-variations JSON into one attribute row per entry. The quantityLoading flag on each Cart
 * is state shared with the listener's owner. It swaps the quantity text for a progress bar and
 * blocks further taps, and a row must be rebound for a change to it to show.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Cart;
import com.ixmera.android.digikalatheme.models.CartVariation;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.Variation;

import app.cart.ProductPriceViews;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {
    public CartItemsChangedListener listener;
    public Context context;
    /**
     * Held by reference, so item count and binds always read the list as it is now.
     */
    public List<Cart> cartItems;

    public interface CartItemsChangedListener {
        /**
         * position is the adapter position captured when the row was bound.
         */
        void onQuantityChange(Cart cartItem, boolean isIncrementing, int position);
    }

    public void setOnCartItemsChangedListener(CartAdapter.CartItemsChangedListener listener) {
        this.listener = listener;
    }

    public CartAdapter(Context context, List<Cart> cartItems) {
        this.context = context;
        this.cartItems = cartItems;
    }

    @Override
    public int getItemCount() {
        return this.cartItems.size();
    }

    @Override
    public void onBindViewHolder(CartAdapter.CartViewHolder viewHolder, int i) {
        bindCartItem(viewHolder, i);
    }

    @NonNull
    public CartAdapter.CartViewHolder createCartViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.cart_product_list_item_layout, viewGroup, false);
        return new CartAdapter.CartViewHolder(view);
    }

    @Override
    public CartAdapter.CartViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCartViewHolder(viewGroup);
    }

    public void bindCartItem(CartAdapter.CartViewHolder viewHolder, int i) {
        final Cart cartItem = cartItems.get(i);
        final Product item_product = cartItem.product;

        viewHolder.getProductName().setText(item_product.name);
        viewHolder.getQuantityText().setText(String.valueOf(cartItem.quantity));

        // A new helper is made on each bind and given this row's discount, regular price and price
        // views.
        ProductPriceViews priceViewHelper = new ProductPriceViews(this.context);

        priceViewHelper.bindViews(
                viewHolder.getDiscountText(),
                viewHolder.getRegularPriceText(),
                viewHolder.getPriceText()
        );

        // A variation_id of 0 means the line is a plain product. Otherwise a stored variation
        // model is used first, and failing that the product's variations are searched by id. If no
        // variation matches, no price is bound for the row.
        if (cartItem.variation_id != 0) {
            if (cartItem.variationModel != null) {
                priceViewHelper.bindVariation(cartItem.variationModel);
            } else {
                for (Variation variation : cartItem.product.variations) {
                    if (variation.variation_id == cartItem.variation_id) {
                        priceViewHelper.bindVariation(variation);
                        break;
                    }
                }
            }
        } else {
            priceViewHelper.bindProduct(cartItem.product);
        }

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // CartVariation objects rather than plain maps.
        Type listType = new TypeToken<List<CartVariation>>() {
        }.getType();
        List<CartVariation> cartVariations = new ArrayList<>();

        // An empty string means no chosen attributes. The field must not be null here, because
        // equals is called on it.
        if (!cartItem.selectedVariations.equals("")) {
            cartVariations.addAll(new Gson().fromJson(cartItem.selectedVariations, listType));
        }

        // Holders are recycled, so attribute rows from an earlier bind are removed before the new
        // ones are added.
        viewHolder.getOptionsLayout().removeAllViews();

        for (CartVariation cartVar : cartVariations) {
            View attrRowLayout = LayoutInflater.from(this.context).inflate(R.layout.cart_item_attr_row_layout, viewHolder.getOptionsLayout(), false);
            TextView attrNameTv = attrRowLayout.findViewById(R.id.attribute_name_tv);
            TextView optionNameTv = attrRowLayout.findViewById(R.id.attr_option_name_tv);

            attrNameTv.setText(cartVar.name);
            optionNameTv.setText(cartVar.value);

            viewHolder.getOptionsLayout().addView(attrRowLayout);
        }


        // A cart-specific image is preferred, and the product's first image is the fallback; with
        // no images nothing is loaded.
        String imageSrc = cartItem.productImage != null ? cartItem.productImage.src : cartItem.product.firstImageSrc();

        Glide
                .with(this.context)
                .load(imageSrc)
                .into(viewHolder.getProductImage());

        // The lambda captures i from this bind; the row must be rebound after items move for the
        // reported position to stay current.
        viewHolder.getAddButton().setOnClickListener((View view) -> onIncreaseClicked(cartItem, i, view));

        viewHolder.getRemoveButton().setOnClickListener((View view) -> onDecreaseClicked(cartItem, i, view));

        // Each branch sets both views, so a recycled row never shows the spinner and the quantity
        // together.
        if (cartItem.quantityLoading) {
            viewHolder.getQuantityProgress().setVisibility(View.VISIBLE);
            viewHolder.getQuantityText().setVisibility(View.GONE);
        } else {
            viewHolder.getQuantityProgress().setVisibility(View.GONE);
            viewHolder.getQuantityText().setVisibility(View.VISIBLE);
        }
    }

    private void onIncreaseClicked(Cart cart, int i, View view) {
        // Clicks are ignored while a change is loading, so two quantity requests cannot overlap.
        if (listener != null && !cart.quantityLoading) {
            listener.onQuantityChange(cart, true, i);
        }
    }

    /**
     * No lower bound is checked here; deciding what a decrement below one means is left to the
     * listener.
     */
    private void onDecreaseClicked(Cart cart, int i, View view) {
        if (listener != null && !cart.quantityLoading) {
            listener.onQuantityChange(cart, false, i);
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so later binds reuse them.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {
        public TextView productName;
        public TextView quantityText;
        public ImageView productImage;
        public ImageButton addButton;
        public ImageButton removeButton;
        public TextView discountText;
        public TextView priceText;
        public TextView regularPriceText;
        public LinearLayout optionsLayout;
        public ProgressBar quantityProgress;

        public TextView getProductName() {
            return productName;
        }

        public TextView getQuantityText() {
            return quantityText;
        }

        public TextView getDiscountText() {
            return discountText;
        }

        public TextView getRegularPriceText() {
            return regularPriceText;
        }

        public TextView getPriceText() {
            return priceText;
        }

        public LinearLayout getOptionsLayout() {
            return optionsLayout;
        }


        public ImageView getProductImage() {
            return productImage;
        }

        public ImageButton getAddButton() {
            return addButton;
        }

        public ImageButton getRemoveButton() {
            return removeButton;
        }

        public ProgressBar getQuantityProgress() {
            return quantityProgress;
        }

        public CartViewHolder(@NonNull View itemView) {
            super(itemView);

            this.productName = itemView.findViewById(R.id.product_name);
            this.quantityText = itemView.findViewById(R.id.quantity_tv);
            this.productImage = itemView.findViewById(R.id.product_img);
            this.addButton = itemView.findViewById(R.id.add_btn);
            this.removeButton = itemView.findViewById(R.id.remove_btn);
            this.discountText = itemView.findViewById(R.id.discount_tv);
            this.discountText = itemView.findViewById(R.id.product_discount_tv);
            this.priceText = itemView.findViewById(R.id.price_tv);
            this.regularPriceText = itemView.findViewById(R.id.regular_price_tv);
            this.optionsLayout = itemView.findViewById(R.id.options_lyt);
            this.quantityProgress = itemView.findViewById(R.id.quantity_pb);
        }
    }
}
