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

import app.listeners.OnProductClickListener;

import java.util.ArrayList;
import java.util.List;

public class BestItemsAdapter extends RecyclerView.Adapter<BestItemsAdapter.BestItemsViewHolder> {
    public OnProductClickListener listener;
    public Context context;
    public List<Product> products;
    public LayoutInflater inflater;

    public void setOnProductClickListener(OnProductClickListener listener) {
        this.listener = listener;
    }

    public BestItemsAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // One row per 3 products, rounded up; for example 7 products give 3 rows and 6 products
        // give 2.
        return products.size() % 3 == 0 ? products.size() / 3 : (products.size() / 3) + 1;
    }

    @Override
    public void onBindViewHolder(BestItemsAdapter.BestItemsViewHolder viewHolder, int i) {
        bindBestItems(viewHolder, i);
    }

    /**
     * Binds Items to best products rows
     *
     * @param viewHolder Is the view holder that holds the rows
     * @param position   Is the position of the current row
     */
    public void bindBestItems(BestItemsViewHolder viewHolder, int position) {
        // Clears views left over from the row's previous use before adding this row's items.
        viewHolder.rowLayout.removeAllViews();

        // Each row shows 3 products, so the row's first product index is position * 3
        position = (position * 3);

        // Calculates the end index of this row's products without passing the end of the list
        int listEn;
        // For example with 7 products, row 2 starts at 6 and 7 - 6 is not above 3, so listEn
        // becomes 7 and the row holds one item.
        if ((products.size() - position) > 3) {
            listEn = position + 3;
        } else {
            // This adds up to products.size(), so the last row stops at the end of the list.
            listEn = (products.size() - position) + position;
        }

        // Generate a list of up to 3 items to show on layout
        List<Product> tempItems = new ArrayList<>();
        // This loop leaves position at listEn, which the rank calculation below depends on.
        for (; position < listEn; position++) {
            tempItems.add(products.get(position));
        }

        // Create layout items dynamically
        for (int i = 0; i < tempItems.size(); i++) {
            // Current top position product
            final Product product = tempItems.get(i);
            // The 1-based rank of the product in the whole list
            int itemPosition = position - tempItems.size() + (i + 1);

            // Create a row item that contains product data
            LinearLayout itemLyt = (LinearLayout) inflater.inflate(R.layout.most_sell_item_layout, viewHolder.rowLayout, false);

            ImageView productImage = itemLyt.findViewById(R.id.product_img);
            TextView productName = itemLyt.findViewById(R.id.product_name_tv);
            TextView productPosition = itemLyt.findViewById(R.id.product_position);
            LinearLayout parentLyt = itemLyt.findViewById(R.id.parent_lyt);


            // Load the product image
            Glide.with(this.context).load(product.firstImageSrc()).into(productImage);
            // Set item text into row layout
            productName.setText(product.name);
            // Set position text
            productPosition.setText(String.valueOf(itemPosition));

            parentLyt.setOnClickListener(view -> onProductClicked(product, view));

            // Add created item to current row item of the list
            viewHolder.rowLayout.addView(itemLyt);
        }
    }

    /**
     * Handles item clicks and calls the proper method with the appropriate datas
     *
     * @param product Is the product model that user clicked on
     * @param view    Is the view object that user clicked
     */
    private void onProductClicked(Product product, View view) {
        if (this.listener != null) {
            // Notify that user clicked on a product row and sending clicked product data
            this.listener.onProductClick(product);
        }
    }

    public BestItemsAdapter.BestItemsViewHolder createBestItemsViewHolder(ViewGroup viewGroup) {
        View view = this.inflater.inflate(R.layout.best_items_layout, viewGroup, false);
        return new BestItemsViewHolder(view);
    }


    @Override
    public BestItemsAdapter.BestItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createBestItemsViewHolder(viewGroup);
    }

    public class BestItemsViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;

        public BestItemsViewHolder(@NonNull View itemView) {
            super(itemView);

            this.rowLayout = itemView.findViewById(R.id.parent_lyt);
        }
    }
}
