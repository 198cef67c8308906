package app.cart;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.Variation;

import app.product.types.ProductType;
import app.ui.ShopUtils;

/**
 * A helper class to show product or variation prices on the user interface.
 *
 * This class binds views like discount badges, regular price text views, and the main price text view.
 * It handles various scenarios such as no discount, regular discount, or a special "On Sale" status.
 */
public class ProductPriceViews {

    /**
     * Views are filled in by bindViews or bindViewsWithLayout and must be bound before bindProduct
     * or bindVariation runs.
     */
    public TextView discountView;
    public TextView regularPriceView;
    public TextView priceView;
    /**
     * Optional container; null when bound through bindViews, so every use of it checks for null.
     */
    public View discountLayout;
    public Context context;

    /**
     * Constructs a view helper for displaying product prices.
     * @param context The UI context used for resources and formatting.
     */
    public ProductPriceViews(Context context) {
        this.context = context;
    }

    /**
     * Assigns views for discount, regular price, and current price.
     * @param discount Badge to show the percentage or sale status.
     * @param regular Textview for the original price.
     * @param price Textview for the final price.
     */
    public void bindViews(TextView discount, TextView regular, TextView price) {
        discountView = discount;
        regularPriceView = regular;
        priceView = price;
    }

    /**
     * Binds the same as bindViews but includes a parent layout for the discount section.
     * Useful when the visibility of the entire discount area needs to be managed.
     * @param discount Badge to show the percentage or sale status.
     * @param regular Textview for the original price.
     * @param price Textview for the final price.
     * @param discountLayoutView Layout container to hide or show.
     */
    public void bindViewsWithLayout(TextView discount, TextView regular, TextView price, View discountLayoutView) {
        discountView = discount;
        regularPriceView = regular;
        priceView = price;
        discountLayout = discountLayoutView;
    }

    /**
     * Displays the price and discount state of a product.
     * Variable and grouped products on sale only show the "On Sale" badge.
     * @param product The base product object containing price and sale data.
     */
    public void bindProduct(Product product) {
        setPriceText(ShopUtils.formatProductPrice(context, product));
        // A percentage badge shows only for on-sale products that are neither variable nor
        // grouped; those two types carry several prices, so they take the plain "On Sale" badge
        // below.
        if (product.on_sale && product.getType() != ProductType.VARIABLE
                && product.getType() != ProductType.GROUPED) {
            if (discountLayout != null) {
                discountLayout.setVisibility(View.VISIBLE);
            }
            discountView.setVisibility(View.VISIBLE);
            discountView.setText(context.getResources().getString(R.string.discount_format,
                    product.getDiscountPercent()));
            // The tint is applied to the shared background drawable, so the colour changes with
            // the branch taken.
            discountView.getBackground().setColorFilter(context.getResources().getColor(R.color.base_color),
                    PorterDuff.Mode.SRC_ATOP);
            regularPriceView.setText(ShopUtils.formatPrice(context, product.regular_price));
            // OR keeps the existing paint flags and adds strike-through.
            regularPriceView.setPaintFlags(regularPriceView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            // Shown with either binding, since an earlier bind of these views may have hidden it.
            regularPriceView.setVisibility(View.VISIBLE);

            // The layout binding also sets the regular price through setRegularPriceText.
            if(discountLayout != null){
                setRegularPriceText(ShopUtils.formatPrice(context, product.regular_price));
            }
        } else if (product.on_sale) {
            if (discountLayout != null) {
                discountLayout.setVisibility(View.VISIBLE);
            }
            discountView.setVisibility(View.VISIBLE);
            discountView.setText(context.getResources().getString(R.string.on_sale));
            discountView.getBackground().setColorFilter(context.getResources().getColor(R.color.bestNumberColor),
                    PorterDuff.Mode.SRC_ATOP);
            // The generic sale badge has no single regular price to strike through, so that view
            // is hidden.
            regularPriceView.setVisibility(View.GONE);
        } else {
            if (discountLayout != null) {
                discountLayout.setVisibility(View.GONE);
            }
            discountView.setVisibility(View.GONE);
            regularPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the UI based on specific variation data (Attributes-based products).
     * @param variation The variation to display.
     */
    public void bindVariation(Variation variation) {
        // Variations always show their own price and, when on sale, the percentage badge, whatever
        // the parent product type.
        setPriceText(ShopUtils.formatPrice(context, variation.price));

        if (variation.on_sale) {
            if (discountLayout != null) {
                discountLayout.setVisibility(View.VISIBLE);
            }
            discountView.setVisibility(View.VISIBLE);
            discountView.setText(context.getResources().getString(R.string.discount_format,
                    variation.getDiscountPercent()));
            discountView.getBackground().setColorFilter(context.getResources().getColor(R.color.base_color),
                    PorterDuff.Mode.SRC_ATOP);
            // The regular price text and strike-through are set, and it is shown again, since an
            // earlier bind may have hidden it.
            regularPriceView.setText(ShopUtils.formatPrice(context, variation.regular_price));
            regularPriceView.setPaintFlags(regularPriceView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            regularPriceView.setVisibility(View.VISIBLE);
        } else {
            if (discountLayout != null) {
                discountLayout.setVisibility(View.GONE);
            }
            discountView.setVisibility(View.GONE);
            regularPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * Safely sets the price string to the price TextView if it is bound.
     * @param price The formatted price string.
     */
    public final void setPriceText(String price) {
        // Does nothing when no price view is bound.
        if (priceView != null) {
            priceView.setText(price);
        }
    }

    /**
     * Sets the original price string, applies a strike-through effect and shows it.
     * @param price The formatted regular price string (before discount).
     */
    public final void setRegularPriceText(String price) {
        // A null price leaves the regular price view as it was; the view itself must be bound.
        if (price != null) {
            regularPriceView.setText(price);
            regularPriceView.setPaintFlags(regularPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            regularPriceView.setVisibility(View.VISIBLE);
        }
    }
}
