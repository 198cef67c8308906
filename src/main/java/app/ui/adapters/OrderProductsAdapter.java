/*
 * Shows the line items of one order, each with its name, formatted total, quantity, one row per
 * option entry, and a product image. The line items decide the row count, while the separate
 * products list is searched by id both for the image and for the Product handed to the add-comment
 * listener. For the image, a line item with a nonzero variation id is matched against every
 * product's variations, and one without is matched by product id. The add-comment button repeats
 * the product-id search at click time and reports the first match.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Order;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.Variation;

import app.ui.ShopUtils;

import java.util.List;

/**
 * The list of products that user bought.
 */
public class OrderProductsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Order.LineItem> lineItems;
    private List<Product> products;
    /**
     * Built once from the constructor's context and used by createProductHolder to inflate each
     * row.
     */
    private LayoutInflater inflater;
    /**
     * Null until setOnAddCommentClickListener is called; button taps are ignored while it is null.
     */
    private OnAddCommentClickListener commentClickListener;

    public void setOnAddCommentClickListener(OnAddCommentClickListener onAddCommentClick){
        this.commentClickListener = onAddCommentClick;
    }

    public OrderProductsAdapter(Context context, List<Order.LineItem> lineItems, List<Product> products) {
        this.context = context;
        this.lineItems = lineItems;
        this.products = products;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLineItem((OrderProductHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Rows come from line items only, so products with no matching line item never appear.
        return lineItems.size();
    }

    private void bindLineItem(OrderProductHolder holder, int position) {

        Order.LineItem lineItem = lineItems.get(position);

        holder.nameTv.setText(lineItem.name);
        holder.priceTv.setText(ShopUtils.formatPrice(context, lineItem.total));
        holder.quantityTv.setText(String.valueOf(lineItem.quantity));

        // A recycled holder still holds the option rows of the item it showed before; without
        // clearing, rows from several items would pile up.
        holder.optionsLayout.removeAllViews();

        for (Order.Meta meta : lineItem.metaList) {

            // Each option row is inflated against optionsLayout without attaching, then added
            // explicitly after its two texts are set.
            View attrRowLayout = LayoutInflater.from(context)
                    .inflate(R.layout.cart_item_attr_row_layout, holder.optionsLayout, false);

            TextView attrNameTv = attrRowLayout.findViewById(R.id.attribute_name_tv);
            TextView optionNameTv = attrRowLayout.findViewById(R.id.attr_option_name_tv);

            attrNameTv.setText(meta.label);
            optionNameTv.setText(meta.value);

            holder.optionsLayout.addView(attrRowLayout);
        }

        // A variation id of 0 marks a line item with no variation, which switches the image search
        // to the product id.
        boolean hasVariation = lineItem.variation_id != 0;
        // Stays empty when no product or variation matches, and that empty string is what Glide is
        // given.
        String productImgUrl = "";

        if (hasVariation) {
            // The labeled break leaves both loops at the first matching variation; for example, if
            // variation 57 is found in the second product, later products are never checked.
            variationLoop:
            for (Product product : products) {
                for (Variation variation : product.variations) {
                    if (variation.variation_id == lineItem.variation_id) {
                        // The first image of the matching variation is used; a variation with no
                        // images keeps the empty URL.
                        if (!variation.image.isEmpty()) productImgUrl = variation.image.get(0).src;
                        break variationLoop;
                    }
                }
            }
        } else {
            // Only one loop is involved here, so a plain break stops at the first product with the
            // line item's id.
            for (Product product : products) {
                if (product.product_id == lineItem.product_id) {
                    if (!product.images.isEmpty()) productImgUrl = product.images.get(0).src;
                    break;
                }
            }
        }

        Glide.with(context).load(productImgUrl).into(holder.productImage);

        // The handler is rebound on every bind so it carries the line item currently shown in this
        // holder.
        holder.addCommentButton.setOnClickListener(view -> notifyAddCommentClick(lineItem, view));

    }

    private void notifyAddCommentClick(Order.LineItem lineItem, View view) {
        if (commentClickListener != null){
            // The search runs over the products list at click time, not at bind time.
            for (Product product : products) {
                // Only the first product with a matching id is reported, and nothing happens if
                // none matches.
                if (product.product_id == lineItem.product_id){
                    commentClickListener.onProductClick(product);
                    return;
                }
            }
        }
    }

    public class OrderProductHolder extends RecyclerView.ViewHolder {

        private TextView nameTv, priceTv, quantityTv;
        private LinearLayout optionsLayout;
        private ImageView productImage;
        private Button addCommentButton;

        public OrderProductHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.product_name);
            priceTv = itemView.findViewById(R.id.price_tv);
            addCommentButton = itemView.findViewById(R.id.add_comment_btn);
            optionsLayout = itemView.findViewById(R.id.options_lyt);
            quantityTv = itemView.findViewById(R.id.quantity_tv);
            productImage = itemView.findViewById(R.id.product_img);
        }
    }

    public OrderProductHolder createProductHolder(ViewGroup parent) {

        return new OrderProductHolder(inflater.inflate(
                R.layout.order_detail_products_item_layout,
                parent,
                false
        ));
    }

    /**
     * Receives the product whose add-comment button was tapped.
     */
    public interface OnAddCommentClickListener{
        void onProductClick(Product product);
    }
}
