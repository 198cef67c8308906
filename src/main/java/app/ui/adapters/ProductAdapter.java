/*
 * Shows a grid of sale-offer cards from one Object list that mixes Product entries, Variation
 * entries and an Integer marker for a trailing loading row. loadProducts filters raw products into
 * that list. getItemViewType maps each entry to type 0 (card) or 1 (loading row), and
 * onCreateViewHolder picks the layout from that type. onBindViewHolder fills a card with the name,
 * first image, prices, a countdown to the sale end, and a stock-based sales bar. addProgressItem
 * and removeProgressItem append and remove the marker, guarded by progressVisible. items is null
 * until loadProducts runs, so it must be called before the list is shown or any progress method is
 * used.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.Variation;

import app.product.types.ProductType;
import app.cart.ProductPriceViews;
import app.cart.SaleDateUtils;
import app.ui.ShopUtils;
import app.listeners.OnProductClickListener;

import ir.samanjafari.easycountdowntimer.EasyCountDownTextview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Holds Product, Variation and Integer entries. Each Integer is a loading-row marker, not
     * data.
     */
    public List<Object> items;
    public OnProductClickListener productClickListener;

    /**
     * Keeps at most one loading row: addProgressItem only adds while this is false, and
     * removeProgressItem only removes while it is true.
     */
    public boolean progressVisible = false;
    public Typeface typeface;

    public ProductAdapter(Context context) {
        this.context = context;
        // The font is loaded once here and applied to every countdown on bind, so it is not looked
        // up for each row.
        typeface = ResourcesCompat.getFont(context, R.font.iran_yekan_reqular_mobile_fa_num);
    }

    public void setOnProductClickListener(OnProductClickListener listener) {
        this.productClickListener = listener;
    }

    /**
     * Rebuilds items from data, keeping only in-stock, on-sale entries whose sale has started. An
     * empty list gives an empty items list, and the list is refreshed either way.
     */
    public void loadProducts(final List<Product> data) {
        if (data.size() > 0) {
            // A fresh list replaces the old one instead of appending, so each call shows only the
            // given batch.
            items = new ArrayList<>();

            for (int i = 0; i < data.size(); i++) {
                Product product = data.get(i);

                // A non-variable product is kept only if it is on sale, its sale start has passed
                // and it is in stock. For example, on_sale true with in_stock false is dropped.
                if (product.on_sale && product.getType() != ProductType.VARIABLE && SaleDateUtils.isSaleStarted(product.date_on_sale_from)) {
                    if (product.in_stock)
                        items.add(product);
                }

                // Variable products are never added themselves. Each of their variations that is
                // on sale and already started is added instead, gated by the parent's in_stock
                // rather than the variation's own stock.
                if ((product.getType() == ProductType.VARIABLE)) {
                    for (Variation variation : product.variations) {
                        if (variation.on_sale && SaleDateUtils.isSaleStarted(variation.date_on_sale_from)) {
                            if (product.in_stock) {
                                // The back link lets binding read the parent's name, image and
                                // total sales, and lets a click report the parent product.
                                variation.parentProduct = product;
                                items.add(variation);
                            }
                        }
                    }
                }

            }

            notifyDataSetChanged();
        } else {
            items = new ArrayList<>();
            // The old rows are dropped from the screen as well.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 0 is an offer item, any other type is the loading row
        if (viewType == 0) {
            return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.grid_amazing_offer_lyt, parent, false));
        } else
            return new ProgressViewHolder(LayoutInflater.from(context).inflate(R.layout.progress_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind.
        if (holder instanceof ProductViewHolder) {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;

            final Object object = items.get(position);

            // The Variation branch below repeats these steps but reads the name, image and total
            // sales from the parent product, so a change here usually belongs in both branches.
            if (object instanceof Product) {
                productViewHolder.productName.setText(((Product) object).name);
                // Only the first image is loaded; a product with an empty images list loads
                // nothing.
                Glide.with(context)
                        .load(((Product) object).firstImageSrc())
                        .into(productViewHolder.productImage);

                // A new price helper is made on every bind and pointed at this holder's three
                // price views before the product is handed to it.
                ProductPriceViews priceViews = new ProductPriceViews(context);
                priceViews.bindViews(productViewHolder.discountText, productViewHolder.regularPriceText, productViewHolder.priceText);
                priceViews.bindProduct((Product) object);

                final String saleFrom = ((Product) object).date_on_sale_from;

                String saleTo = ((Product) object).date_on_sale_to;
                // The sale end date becomes the countdown's target, restarted on every bind so a
                // recycled card counts toward its new item's end.
                Calendar remainedTime = SaleDateUtils.parseDate(saleTo);

                productViewHolder.countDownText.setTypeFace(typeface);
                productViewHolder.countDownText.startTimer(remainedTime);

                productViewHolder.parentLayout.setOnClickListener(v -> onProductClicked(object, v));

                // The same percent drives both the bar and the text, which is formatted through
                // the discount_format string.
                int salePercent = ShopUtils.getSalesPercent(((Product) object).stock_quantity, ((Product) object).total_sales);

                // Without stock management, the bar turns INVISIBLE and keeps its space, while
                // both texts turn GONE and collapse. All three visibilities are set in each branch
                // because holders are recycled.
                if (((Product) object).manage_stock) {
                    productViewHolder.sellProgress.setProgress(salePercent);
                    productViewHolder.sellPercentText.setText(context.getString(R.string.discount_format, salePercent));
                    productViewHolder.sellProgress.setVisibility(View.VISIBLE);
                    productViewHolder.sellPercentText.setVisibility(View.VISIBLE);
                    productViewHolder.sellsTagText.setVisibility(View.VISIBLE);
                } else {
                    productViewHolder.sellProgress.setVisibility(View.INVISIBLE);
                    productViewHolder.sellPercentText.setVisibility(View.GONE);
                    productViewHolder.sellsTagText.setVisibility(View.GONE);
                }
            } else if (object instanceof Variation) {
                productViewHolder.productName.setText(((Variation) object).parentProduct.name);

                Glide.with(context)
                        .load(((Variation) object).parentProduct.firstImageSrc())
                        .into(productViewHolder.productImage);

                ProductPriceViews priceViews = new ProductPriceViews(context);
                priceViews.bindViews(productViewHolder.discountText, productViewHolder.regularPriceText, productViewHolder.priceText);
                priceViews.bindVariation((Variation) object);

                final String saleFrom = ((Variation) object).date_on_sale_from;

                String saleTo = ((Variation) object).date_on_sale_to;
                Calendar remainedTime = SaleDateUtils.parseDate(saleTo);

                productViewHolder.countDownText.setTypeFace(typeface);
                productViewHolder.countDownText.startTimer(remainedTime);

                productViewHolder.parentLayout.setOnClickListener(v -> onVariationClicked(object, v));

                // The stock quantity comes from the variation, but total sales come from the
                // parent product.
                int salePercent = ShopUtils.getSalesPercent(((Variation) object).stock_quantity, ((Variation) object).parentProduct.total_sales);

                if (((Variation) object).manage_stock) {
                    productViewHolder.sellProgress.setProgress(salePercent);
                    productViewHolder.sellPercentText.setText(context.getString(R.string.discount_format, salePercent));
                    productViewHolder.sellProgress.setVisibility(View.VISIBLE);
                    productViewHolder.sellPercentText.setVisibility(View.VISIBLE);
                    productViewHolder.sellsTagText.setVisibility(View.VISIBLE);
                } else {
                    productViewHolder.sellProgress.setVisibility(View.INVISIBLE);
                    productViewHolder.sellPercentText.setVisibility(View.GONE);
                    productViewHolder.sellsTagText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only attached to rows whose entry is a Product, so the cast matches.
     */
    private void onProductClicked(Object object, View v) {
        if (productClickListener != null) {
            productClickListener.onProductClick((Product) object);
        }
    }

    private void onVariationClicked(Object object, View v) {
        if (productClickListener != null) {
            // Variation clicks report the parent product, so the listener cannot tell which
            // variation was tapped.
            productClickListener.onProductClick(((Variation) object).parentProduct);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type must match the holder choice in onCreateViewHolder: 0 is an offer card,
        // anything else is the loading row.
        if (items.get(position) instanceof Product || items.get(position) instanceof Variation)
            return 0;
        else
            return 1;
    }

    @Override
    public int getItemCount() {
        // The count includes the loading row while it is present.
        return items.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout parentLayout;
        public ImageView productImage;
        public TextView productName, discountText, priceText, regularPriceText, sellPercentText, sellsTagText;
        public EasyCountDownTextview countDownText;
        public ProgressBar sellProgress;

        public ProductViewHolder(View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.parent_lyt);
            productImage = itemView.findViewById(R.id.product_img);
            productName = itemView.findViewById(R.id.product_name);
            discountText = itemView.findViewById(R.id.product_discount_tv);
            priceText = itemView.findViewById(R.id.price_tv);
            regularPriceText = itemView.findViewById(R.id.regular_price_tv);
            countDownText = itemView.findViewById(R.id.amazing_offer_cd);
            sellProgress = itemView.findViewById(R.id.sell_progress);
            sellPercentText = itemView.findViewById(R.id.sell_percentage);
            sellsTagText = itemView.findViewById(R.id.sells_tag);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * With 10 cards, the marker goes to index 10, the size becomes 11, and index 10 is announced
     * as inserted. A second call before removal adds nothing.
     */
    public void addProgressItem() {
        if (!progressVisible) {
            progressVisible = true;
            // an Integer entry stands for the loading row
            items.add(1);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void removeProgressItem() {
        if (progressVisible) {
            // An empty list leaves the flag unchanged and removes nothing.
            if (items.size() > 0) {
                progressVisible = false;
                int res = 0;
                // Scans from the front for the first Integer entry, which is the loading-row
                // marker.
                for (int i = 0; i < items.size(); i++) {
                    Object tmp = items.get(i);
                    if (tmp instanceof Integer) {
                        res = i;
                        break;
                    }
                }
                items.remove(res);
                notifyItemRemoved(res);
                // Rows after the removed one shift up one place, so they are rebound from res
                // onward.
                notifyItemRangeChanged(res, items.size());
            }
        }
    }
}
