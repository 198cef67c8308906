/*
 * Builds a horizontal sale list for a RecyclerView. setProducts flattens a product list into
 * items: a title row first, then each listed simple product and sale variation, then a trailing
 * see-all row. getItemViewType derives the row kind from position alone, so items must keep that
 * head and tail shape. onCreateViewHolder inflates a matching holder, and onBindViewHolder fills
 * it according to the holder's class. Product and variation rows show name, image, prices, a
 * countdown to the sale end and, for stock-managed entries, a sold-progress bar. Taps go to two
 * optional listeners, and variations are reported as their parent product.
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

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.Variation;
import com.bumptech.glide.Glide;

import app.cart.ProductPriceViews;
import app.cart.SaleDateUtils;
import app.listeners.OnProductClickListener;
import app.product.types.ProductType;
import app.ui.ShopUtils;

import ir.samanjafari.easycountdowntimer.EasyCountDownTextview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AmazingOfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds both Product and Variation objects. It stays null until setProducts first runs, and
     * getItemCount treats that as an empty list.
     */
    public List<Object> items;
    public Context context;

    public interface OnSeeAllClickListener
    {
        void onSeeAllClick();
    }

    /**
     * Optional; while it is null, taps on product and variation rows do nothing.
     */
    public OnProductClickListener clickListener;

    /**
     * Optional; the title's button and the trailing row both report through it, and both are
     * ignored while it is null.
     */
    public OnSeeAllClickListener seeAllListener;

    public void setOnProductClickListener(OnProductClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public void setOnSeeAllClickListener(OnSeeAllClickListener seeAllListener)
    {
        this.seeAllListener = seeAllListener;
    }

    public Typeface typeface;

    public AmazingOfferAdapter(Context context) {
        this.context = context;
        // The font is resolved once here, and every bind reuses it for the countdown instead of
        // resolving it per row.
        typeface = ResourcesCompat.getFont(context , R.font.iran_yekan_reqular_mobile_fa_num);
    }

    /**
     * Each call rebuilds items from scratch, drops earlier entries and refreshes the whole list.
     * Example: A is simple, on sale, started and in stock; B is variable, with v1 on sale and v2
     * not. The result is [title, A, v1, see-all], four rows, with v1 at position 2.
     */
    public void setProducts(List<Product> productList)
    {
        items = new ArrayList<>();
        // An empty Product takes position 0 only so that getItemViewType maps it to the title row;
        // binding never reads its fields.
        Product titleItem = new Product();
        items.add(0,titleItem);
        for (int i = 0; i < productList.size(); i++)
        {
            Product product = productList.get(i);
            // A variable product is never listed itself, even when on_sale; only its qualifying
            // variations are, in the block below. A simple product must be on sale, have
            // isSaleStarted true for date_on_sale_from, and be in stock.
            if (product.on_sale && product.getType() != ProductType.VARIABLE)
            {
                boolean isListed = true;
                if (!SaleDateUtils.isSaleStarted(product.date_on_sale_from))
                {
                    isListed = false;
                }
                if (!product.in_stock)
                {
                    isListed = false;
                }
                if (isListed)
                {
                    items.add(product);
                }

            }

            if (product.getType() == ProductType.VARIABLE)
            {
                for (Variation variation : product.variations)
                {
                    // Each variation is checked against its own on_sale flag and start date, but
                    // against the parent's in_stock flag.
                    boolean isListed = true;
                    if (!variation.on_sale)
                    {
                        isListed = false;
                    }
                    if (!SaleDateUtils.isSaleStarted(variation.date_on_sale_from))
                    {
                        isListed = false;
                    }
                    if (!product.in_stock)
                    {
                        isListed = false;
                    }

                    if (isListed)
                    {
                        // Linking the parent lets binding and clicks read the parent's name, image
                        // and total_sales for this row.
                        variation.parentProduct = product;
                        items.add(variation);
                    }
                }
            }
        }
        // This row is always added last, so with no listed products items is just [title,
        // see-all], and both rows still show.
        Product seeAllItem = new Product();
        items.add(seeAllItem);
        notifyDataSetChanged();

    }

    /**
     * Position 0 gives type 0 (title), the last index gives type 2 (see-all), and every other
     * position gives type 1. With the minimum of two items, position 1 is the last index, so no
     * product row exists.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
        {
            return 0;
        }

        if (position == items.size() - 1)
        {
            return 2;
        }
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These values must match getItemViewType; any type other than 0 or 1 gets the see-all
        // layout.
        if (viewType == 0)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.amazing_offer_title_layout, parent, false);
            return new TitleViewHolder(view);
        }else if (viewType == 1){
            View view = LayoutInflater.from(context).inflate(R.layout.amazing_offer_product_layout, parent, false);
            return new ProductViewHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.horizontal_list_see_all_item, parent, false);
            return new SeeAllViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class, which follows the row's view type, so
        // items.get(position) is read only for product rows.
        if (holder instanceof TitleViewHolder)
        {
            ((TitleViewHolder)holder).titleImage.setImageDrawable(context.getDrawable(R.drawable.amazing_offer_img));
            ((TitleViewHolder)holder).seeAllButton.setOnClickListener(v -> onSeeAllClick(v));
        }else  if (holder instanceof ProductViewHolder)
        {
            ProductViewHolder productHolder = (ProductViewHolder)holder;
            Object object = items.get(position);
            if (object instanceof Product)
            {
                productHolder.nameText.setText(((Product)object).name);
                // A product with no images loads nothing, which clears the recycled image.
                Glide.with(context ).load(((Product)object).firstImageSrc()).into(productHolder.productImage);

                // A fresh helper on each bind writes this entry's discount, regular price and
                // price texts into the recycled holder's views.
                ProductPriceViews priceViewHelper = new ProductPriceViews(context);
                priceViewHelper.bindViews(productHolder.discountText, productHolder.regularPriceText ,productHolder.priceText);
                priceViewHelper.bindProduct(((Product) object));
                String  startDateString = ((Product)object).date_on_sale_from;
                // The countdown target is date_on_sale_to, parsed by SaleDateUtils, so each
                // recycled view gets this row's own end date.
                Calendar endDate = SaleDateUtils.parseDate(((Product)object).date_on_sale_to);
                productHolder.countDownText.setTypeFace(typeface);
                productHolder.countDownText.startTimer(endDate);
                productHolder.parentLayout.setOnClickListener(v -> onProductClick(object, v));
                // ShopUtils derives the percentage from stock_quantity and total_sales; it is
                // shown only when manage_stock is true.
                int percentage = ShopUtils.getSalesPercent(((Product)object).stock_quantity, ((Product)object).total_sales);
                // Both branches set the visibility of all three views, so a recycled holder never
                // keeps the bar from an earlier stock-managed row. INVISIBLE keeps the bar's space
                // in the layout, while GONE removes the two texts.
                if (((Product)object).manage_stock)
                {
                    productHolder.sellProgress.setProgress(percentage);
                    productHolder.sellPercentText.setText(context.getString(R.string.discount_format,percentage));
                    productHolder.sellProgress.setVisibility(View.VISIBLE);
                    productHolder.sellPercentText.setVisibility(View.VISIBLE);
                    productHolder.sellTagText.setVisibility(View.VISIBLE);
                } else {
                    productHolder.sellProgress.setVisibility(View.INVISIBLE);
                    productHolder.sellPercentText.setVisibility(View.GONE);
                    productHolder.sellTagText.setVisibility(View.GONE);
                }

            }else if (object instanceof Variation){
                // Name and image come from the parent linked in setProducts, so a variation row
                // looks like its product.
                productHolder.nameText.setText(((Variation)object).parentProduct.name);
                Glide.with(context ).load(((Variation)object).parentProduct.firstImageSrc() ).into(productHolder.productImage );

                ProductPriceViews priceViewHelper = new ProductPriceViews(context);
                priceViewHelper.bindViews(productHolder.discountText, productHolder.regularPriceText ,productHolder.priceText);
                priceViewHelper.bindVariation(((Variation) object));
                String  startDateString = ((Variation)object).date_on_sale_from;
                Calendar endDate = SaleDateUtils.parseDate(((Variation)object).date_on_sale_to);
                productHolder.countDownText.setTypeFace(typeface);
                productHolder.countDownText.startTimer(endDate);
                productHolder.parentLayout.setOnClickListener(v -> onVariationClick(object, v));
                // This uses the variation's own stock_quantity but the parent's total_sales; the
                // variation's manage_stock flag decides whether the bar shows.
                int percentage = ShopUtils.getSalesPercent(((Variation)object).stock_quantity, ((Variation)object).parentProduct.total_sales);
                if (((Variation)object).manage_stock)
                {
                    productHolder.sellProgress.setProgress(percentage);
                    productHolder.sellPercentText.setText(context.getString(R.string.discount_format,percentage));
                    productHolder.sellProgress.setVisibility(View.VISIBLE);
                    productHolder.sellPercentText.setVisibility(View.VISIBLE);
                    productHolder.sellTagText.setVisibility(View.VISIBLE);
                } else {
                    productHolder.sellProgress.setVisibility(View.INVISIBLE);
                    productHolder.sellPercentText.setVisibility(View.GONE);
                    productHolder.sellTagText.setVisibility(View.GONE);
                }
            }
        }else if (holder instanceof SeeAllViewHolder)
        {
            SeeAllViewHolder seeAllHolder = (SeeAllViewHolder)holder;
            seeAllHolder.parentLayout.setOnClickListener(v -> onSeeAllItemClick(v));
        }
    }

    /**
     * The title's see-all button and the trailing item call the same handler.
     */
    private void onSeeAllClick(View v)
    {
        if (seeAllListener != null)
        {
            seeAllListener.onSeeAllClick();
        }
    }

    /**
     * object is the Product captured at bind time; the cast holds because only Product rows use
     * this handler.
     */
    private void onProductClick(Object object, View v)
    {
        if (clickListener != null)
        {
            clickListener.onProductClick(((Product)object));
        }
    }

    /**
     * The listener always receives a Product; for a variation row, that is the parent linked in
     * setProducts.
     */
    private void onVariationClick(Object object, View v)
    {
        if (clickListener != null)
        {
            clickListener.onProductClick(((Variation)object).parentProduct);
        }
    }

    private void onSeeAllItemClick(View v)
    {
        if (seeAllListener != null)
        {
            seeAllListener.onSeeAllClick();
        }
    }

    @Override
    public int getItemCount() {
        // Before setProducts has run, items is null, and returning zero keeps the RecyclerView
        // from requesting any row.
        if (items != null)
        {
            return items.size();
        }
        return 0;
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView titleImage;
        public LinearLayout seeAllButton;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleImage = itemView.findViewById(R.id.title_image);
            seeAllButton = itemView.findViewById(R.id.see_all_btn);
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameText;
        public TextView priceText;
        public TextView regularPriceText;
        public TextView discountText;
        public ImageView productImage;
        public LinearLayout parentLayout;
        public EasyCountDownTextview countDownText;
        public ProgressBar sellProgress;
        public TextView sellTagText;
        public TextView sellPercentText;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.product_name);
            priceText = itemView.findViewById(R.id.price_tv);
            regularPriceText = itemView.findViewById(R.id.regular_price_tv);
            productImage = itemView.findViewById(R.id.product_iv);
            countDownText = itemView.findViewById(R.id.amazing_offer_cd);
            discountText = itemView.findViewById(R.id.discount_tv);
            parentLayout = itemView.findViewById(R.id.parent_lyt);
            sellProgress = itemView.findViewById(R.id.sell_progress);
            sellPercentText = itemView.findViewById(R.id.sell_percentage);
            sellTagText = itemView.findViewById(R.id.sells_tag);
        }
    }

    public class SeeAllViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout parentLayout;

        public SeeAllViewHolder(@NonNull View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent_lyt);

        }
    }
}
