/*
 * Lists orders, one row per Order, showing its formatted total, number, creation date and a strip
 * of product images. bindHolder fills the row and calls loadProductImages. That method rebuilds
 * the strip through addProductImage, adding one image per line item, with each URL found among the
 * order's products by variation or product id. A row tap passes the order and its bound position
 * to the optional listener.
 */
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

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Order;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.Variation;
import com.bumptech.glide.Glide;

import app.cart.SaleDateUtils;
import app.ui.ShopUtils;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<Order> orders;
    /**
     * Created once from the constructor's context and reused for every row and every image view.
     */
    public LayoutInflater inflater;

    public interface OnOrderClickListener {
        void onOrderClick(Order order, int position);
    }

    public OnOrderClickListener orderClickListener;

    public OrderAdapter(Context context,List<Order> orders) {
        this.context = context;
        this.orders = orders;
        inflater = LayoutInflater.from(context);
    }

    public void setOnOrderClickListener(OnOrderClickListener orderClickListener)
    {
        this.orderClickListener = orderClickListener;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((OrderViewHolder) holder, position);
    }

    public OrderViewHolder createHolder(ViewGroup parent)
    {
        View view = inflater.inflate(R.layout.my_order_row_layout, parent, false);
        return new OrderViewHolder(view);
    }

    public void bindHolder(OrderViewHolder holder, int position)
    {
        Order order = orders.get(position);
        holder.priceText.setText(ShopUtils.formatPrice(context, order.total));
        holder.codeText.setText(order.number);
        holder.dateText.setText(SaleDateUtils.formatDate(order.date_created));
        loadProductImages(order, holder.imageListLayout);

        // The handler keeps the position this row was bound with; while no listener is set, taps
        // are ignored.
        holder.parentLayout.setOnClickListener(v -> notifyOrderClick(order, position, v));

    }

    private void notifyOrderClick(Order order, int position, View v)
    {
        if (orderClickListener != null)
        {
            orderClickListener.onOrderClick(order, position);
        }
    }

    public final void loadProductImages(Order order, LinearLayout imageListLayout)
    {
        // Clearing first is needed because holders are recycled; without it, a reused row would
        // keep the previous order's images and add these after them.
        imageListLayout.removeAllViews();
        for (Order.LineItem lineItem : order.line_items)
        {
            String productImageUrl = "";
            // A nonzero variation_id marks a variation line item, so its image is searched among
            // the variations of every product in the order. Otherwise the product image is matched
            // by product_id.
            if (lineItem.variation_id != 0)
            {
                for (Product product : order.products)
                {
                    for (Variation variation : product.variations)
                    {
                        if (variation.variation_id == lineItem.variation_id && !variation.image.isEmpty())
                        {
                            // With no break, the last matching variation across all products wins;
                            // a matched variation with an empty image list keeps the empty URL.
                            productImageUrl = variation.image.get(0).src;
                        }
                    }
                }
            }else {
                for (Product product : order.products)
                {
                    // As in the variation branch, there is no break, so the last matching product
                    // with images sets the URL.
                    if(product.product_id == lineItem.product_id && !product.images.isEmpty())
                    {
                        productImageUrl = product.images.get(0).src;
                    }

                }
            }
            // One image view is added for each line item, even when no URL was found and the URL
            // is still empty; an order with three line items gets three images.
            addProductImage(imageListLayout, productImageUrl);
        }
    }

    public final void addProductImage(LinearLayout imageListLayout, String imageUrl)
    {
        // The view is inflated with attachToRoot false so its layout params come from the strip,
        // and it is added explicitly after its image load starts.
        View imageLayout = inflater.inflate(R.layout.my_order_product_pic_layout, imageListLayout, false);
        ImageView productImage = imageLayout.findViewById(R.id.product_image);
        Glide.with(context ).load(imageUrl).into(productImage);
        imageListLayout.addView(imageLayout);
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout parentLayout;
        public TextView codeText;
        public TextView priceText;
        public TextView dateText;
        public LinearLayout imageListLayout;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            priceText = itemView.findViewById(R.id.price_tv);
            dateText = itemView.findViewById(R.id.order_date_tv);
            codeText = itemView.findViewById(R.id.order_code_tv);
            parentLayout = itemView.findViewById(R.id.parent_lyt);
            imageListLayout = itemView.findViewById(R.id.order_products_image_list);
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
