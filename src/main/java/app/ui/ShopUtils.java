/*
 * Static helpers for the shop screens: logout, opening product, brand and category screens,
 * formatting prices from product data, building cart request bodies, and launching system intents.
 * No method keeps state between calls; each works only on its arguments and Android services.
 * Navigation helpers pass data under fixed keys ("product", "productId", "params", "category",
 * "catId") that the receiving screens must read under the same names. buildAddToCartRequest relies
 * on filterVariationAttributes to pick which selections go into the variation JSON.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import androidx.navigation.NavDeepLinkBuilder;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Attribute;
import com.ixmera.android.digikalatheme.models.Brand;
import com.ixmera.android.digikalatheme.models.Cart;
import com.ixmera.android.digikalatheme.models.Category;
import com.ixmera.android.digikalatheme.models.Filter;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.Variation;
import com.ixmera.android.digikalatheme.network.networkModels.AddCartItemRequest;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
import com.ixmera.android.digikalatheme.views.activities.GroupedProductDetailActivity;
import com.ixmera.android.digikalatheme.views.activities.ProductDetailActivity;

import app.product.types.ProductType;
import app.cart.ToastUtils;
import app.listeners.ScrollBottomListener;

import java.util.ArrayList;
import java.util.List;

public class ShopUtils {

    /**
     * Ends the session by clearing the logged-in flag and saving an empty token through
     * SessionManager; it does not navigate, so the caller must leave the current screen itself.
     */
    public static void logout(Context context) {
        SessionManager sharedPrefUtil = new SessionManager(context);
        sharedPrefUtil.setLoggedIn(false);
        sharedPrefUtil.saveToken("");
    }

    /**
     * Grouped and external products open GroupedProductDetailActivity and every other type opens
     * ProductDetailActivity, both with the object under "product"; with a null product only the id
     * goes to ProductDetailActivity under "productId", so that screen must handle both extras.
     */
    public static void openProductDetail(Context context, Product product, String productId) {
        if (product != null) {
            if (product.getType() == ProductType.GROUPED || product.getType() == ProductType.EXTERNAL) {
                Intent intent = new Intent(context, GroupedProductDetailActivity.class);
                intent.putExtra("product", product);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("product", product);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, ProductDetailActivity.class);
            intent.putExtra("productId", productId);
            context.startActivity(intent);
        }
    }

    /**
     * Turns the brand into one selected filter value, folds it into fresh query params and
     * navigates to the given id with them under "params", so the target screen receives a query
     * already carrying this brand's filter.
     */
    public static void navigateToBrand(Fragment fragment, Brand brand, int id) {
        Filter.FilterValue filterValue = new Filter.FilterValue();
        filterValue.isSelected = true;
        filterValue.taxonomy = brand.taxonomy;
        filterValue.name = brand.name;
        filterValue.term_id = brand.term_id;

        GetProductsParams params = new GetProductsParams();
        params.modifyFilterParams(filterValue, true);

        Bundle args = new Bundle();
        args.putSerializable("params", params);

        NavHostFragment.findNavController(fragment).navigate(
                id, args
        );
    }

    // Share of the total stock (remaining + sold) that has been sold, in percent.
    public static int getSalesPercent(int stock, int sells) {
        // Example: stock 2 and sells 1 give 1 / 3 * 100 = 33.3, truncated to 33. With both zero
        // the division is 0.0 / 0 = NaN, and the int cast turns NaN into 0.
        return (int) ((double) sells / (stock + sells) * 100);
    }

    /**
     * Variable products take their variations' prices, grouped products their children's prices,
     * and other types their own price. Differing lowest and highest prices use the range format,
     * equal ones the single format, and no usable price gives an empty string. Integer.parseInt
     * throws NumberFormatException on a non-integer such as "12.5".
     */
    public static String formatProductPrice(Context context, Product product) {
        String price;
        if (product.getType() == ProductType.VARIABLE) {
            int min, max;
            List<Variation> variations = new ArrayList<>();
            // Variations with an empty price are dropped first, so the scan below only sees
            // parsable prices.
            for (Variation variation : product.variations) {
                if (!variation.price.equals("")) {
                    variations.add(variation);
                }
            }
            if (variations.size() > 0) {
                // Seeding min and max with the first price avoids sentinel values; prices 120, 80,
                // 120 end with min 80 and max 120, giving the ranged format.
                min = Integer.parseInt(variations.get(0).price);
                max = min;
                for (int i = 0; i < variations.size(); i++) {
                    Variation variation = variations.get(i);
                    int p = variation.price.equals("") ? 0 : Integer.parseInt(variation.price);
                    if (p < min) {
                        min = p;
                    }
                    if (p > max) {
                        max = p;
                    }
                }
                if (min != max) {
                    price = context.getResources().getString(
                            R.string.ranged_price_format,
                            min, max
                    );
                } else {
                    price = context.getResources().getString(
                            R.string.price_format,
                            min
                    );
                }
            } else {
                price = "";
            }
        } else if (product.getType() == ProductType.GROUPED) {
            int min, max;
            List<Product> groupedProducts = new ArrayList<>();
            for (Product p : product.grouped_products) {
                if (!p.price.equals("")) {
                    groupedProducts.add(p);
                }
            }
            if (groupedProducts.size() > 0) {
                min = Integer.parseInt(groupedProducts.get(0).price);
                max = min;
                for (int i = 0; i < groupedProducts.size(); i++) {
                    Product grouped_product = groupedProducts.get(i);
                    int p = Integer.parseInt(grouped_product.price);
                    if (p < min) {
                        min = p;
                    }
                    if (p > max) {
                        max = p;
                    }
                }
                if (min != max) {
                    price = context.getResources().getString(
                            R.string.ranged_price_format,
                            min, max
                    );
                } else {
                    price = context.getResources().getString(
                            R.string.price_format,
                            min
                    );
                }
            } else {
                price = "";
            }
        } else {
            if (!product.price.equals("")) {
                int p = Integer.parseInt(product.price);
                price = context.getResources().getString(
                        R.string.price_format,
                        p
                );
            } else {
                price = "";
            }
        }

        return price;
    }

    public static String formatPrice(Context context, String price) {
        // An empty string is formatted as price 0 instead of throwing.
        int p = price.equals("") ? 0 : Integer.parseInt(price);
        return context.getResources().getString(
                R.string.price_format,
                p
        );
    }

    /**
     * Fires when the last child's bottom edge meets the visible bottom. Example: child bottom
     * 2000, height 800 and scrollY 1200 give diff 0 and a call; at scrollY 1190 diff is 10 and
     * nothing happens. Only an exact zero counts, and this replaces any scroll listener set
     * earlier on the view.
     */
    public static void setOnScrollBottomListener(NestedScrollView scrollView, final ScrollBottomListener listener) {
        // The cast resolves the overload between NestedScrollView's and View's
        // setOnScrollChangeListener, which both accept a five-argument lambda.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
            int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                    .getScrollY()));

            if (diff == 0) {
                listener.onScrollBottom();
            }
        });
    }

    /**
     * Hides the soft keyboard through the view's window token, then clears the view's focus so it
     * no longer holds input focus.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * Both paths send "category" and "catId". A non-zero mainId is navigated to through the
     * fragment's NavController; with 0 a deep link into nav_category at subCategoryFragment2 is
     * built and fired as a PendingIntent, going through an activity launch instead of the current
     * NavController, and a cancelled intent is only logged.
     */
    public static void navigateToCategory(Fragment fragment, int mainId, Category category, String catId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("category", category);
        bundle.putString("catId", catId);
        if (mainId != 0) {
            NavHostFragment.findNavController(fragment).navigate(
                    mainId, bundle
            );
        } else {
            NavDeepLinkBuilder builder = new NavDeepLinkBuilder(fragment.requireContext());
            builder.setGraph(R.navigation.nav_category);
            builder.setDestination(R.id.subCategoryFragment2);
            builder.setArguments(bundle);

            PendingIntent pendingIntent = builder.createPendingIntent();
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void openUrl(Context context, String url) {
        // Both URLUtil's check and the WEB_URL pattern must accept the string; otherwise nothing
        // happens and no feedback is given.
        if (URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " - " + Build.MODEL;
    }

    /**
     * Returns a new list of only the attributes whose variation flag is set, in input order; an
     * empty input gives an empty list.
     */
    public static List<Attribute> filterVariationAttributes(List<Attribute> attributes) {
        List<Attribute> variationAttrs = new ArrayList<>();
        for (Attribute attr : attributes) {
            if (attr.variation) {
                variationAttrs.add(attr);
            }
        }

        return variationAttrs;
    }

    /**
     * Builds a one-item request with quantity 1. A selected variation adds its id and a JSON
     * object mapping "attribute_" plus each variation attribute's slug to its selected option's
     * slug, e.g. {"attribute_color": "red"}; each such attribute needs selectedOption set or the
     * lookup throws NullPointerException.
     */
    public static AddCartItemRequest buildAddToCartRequest(Product product, Variation selectedVariation) {
        AddCartItemRequest request = new AddCartItemRequest();
        AddCartItemRequest.CartItemProduct cartItemProduct = new AddCartItemRequest.CartItemProduct();
        cartItemProduct.productId = product.product_id;
        cartItemProduct.quantity = 1;
        if (selectedVariation != null) {
            cartItemProduct.variationId = selectedVariation.variation_id;
            JsonObject selectedOptions = new JsonObject();
            List<Attribute> attributes = filterVariationAttributes(product.attributes);
            for (Attribute attribute : attributes) {
                selectedOptions.addProperty("attribute_" + attribute.slug, attribute.selectedOption.slug);
            }

            cartItemProduct.variation = selectedOptions;
        }
        request.products.add(cartItemProduct);

        return request;
    }

    /**
     * Each cart row becomes one item with its own quantity, so the whole cart goes in one request.
     * Variation data is added only when variationModel is non-null, and selectedOptions must then
     * hold JSON object text, since parseString throws on malformed text and getAsJsonObject on
     * other JSON types.
     */
    public static AddCartItemRequest buildCartRequest(List<Cart> cartList) {
        AddCartItemRequest request = new AddCartItemRequest();
        for (Cart cart : cartList) {
            AddCartItemRequest.CartItemProduct cartItemProduct = new AddCartItemRequest.CartItemProduct();
            cartItemProduct.productId = cart.productId;
            cartItemProduct.quantity = cart.quantity;
            if (cart.variationModel != null) {
                cartItemProduct.variationId = cart.variation_id;
                cartItemProduct.variation = JsonParser.parseString(cart.selectedOptions).getAsJsonObject();
            }
            request.products.add(cartItemProduct);
        }

        return request;
    }

    public static void shareText(Context context, String shareMsg) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);

        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_with)));
    }

    public static void dialPhone(Context context, String number) {
        Uri phoneNumber = Uri.parse("tel:" + number);

        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed; with no app to handle it, a toast is shown instead of a crash.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, phoneNumber);
        try {
            context.startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.showToast(context, context.getString(R.string.call_app_not_installed));
        }
    }
}
