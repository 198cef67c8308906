package app.cart;

import android.content.Context;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Attribute;
import com.ixmera.android.digikalatheme.models.Cart;
import com.ixmera.android.digikalatheme.models.CartVariation;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.ProductImage;
import com.ixmera.android.digikalatheme.models.Variation;

import app.ui.ShopUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages cart operations: adding, updating, and removing items.
 */
public class CartManager {

    /**
     * Adds a product or variation to the cart or increases its quantity.
     */
    public static void addToCart(Context context, Product product, Variation variation,
                                  List<Attribute> attributes) {
        // The key is built from product, variation and selected options, so the same configuration
        // maps to one row.
        Cart cartItem = createCartItem(product, variation, attributes);
        Long existingId = findExistingItemId(cartItem);

        if (existingId != null) {
            // The stored row is reloaded by id so its saved quantity is the one that gets
            // incremented.
            Cart existing = Cart.findById(Cart.class, existingId);
            existing.quantity += 1;
            existing.save();
            ToastUtils.showToast(context, context.getString(R.string.cart_item_quantity_increased));
        } else {
            saveCartItem(cartItem);
            ToastUtils.showToast(context, context.getString(R.string.cart_item_added));
        }
    }

    /**
     * Updates item quantity in the cart. Removes if quantity reaches zero.
     * @param cartItem The product item to be updated.
     * @param isIncrement True to add one, false to subtract one.
     * @return The new total quantity.
     */
    public static int updateQuantity(Cart cartItem, boolean isIncrement) {
        // Decrementing from 1 gives 0, which deletes the item; the returned value can then be 0 or
        // below.
        int newQty = isIncrement ? cartItem.quantity + 1 : cartItem.quantity - 1;
        if (newQty > 0) {
            cartItem.quantity = newQty;
            cartItem.save();
        } else {
            deleteCartItem(cartItem);
        }
        return newQty;
    }

    /**
     * Constructs a new Cart item including selected attribute metadata.
     */
    public static Cart createCartItem(Product product, Variation variation, List<Attribute> attributes) {
        Cart cartItem = new Cart();
        cartItem.productId = product.product_id;

        if (variation != null) {
            List<CartVariation> variations = new ArrayList<>();
            JsonObject options = new JsonObject();
            List<Attribute> filtered = ShopUtils.filterVariationAttributes(attributes);

            for (Attribute attr : filtered) {
                variations.add(new CartVariation(attr.slug, attr.name, attr.selectedOption.name));
                // Option keys take the form "attribute_<slug>", e.g. slug "color" gives
                // "attribute_color".
                options.addProperty("attribute_" + attr.slug, attr.selectedOption.slug);
            }

            Type variationsArrayType = new TypeToken<List<CartVariation>>(){}.getType();
            cartItem.selectedVariations = new Gson().toJson(variations, variationsArrayType);
            cartItem.variation_id = variation.variation_id;
            cartItem.selectedOptions = new Gson().toJson(options);
            cartItem.variationModel = variation;
        }

        cartItem.quantity = 1;
        cartItem.product = product;
        // Must run after variation_id and selectedVariations are set, since both feed the key.
        cartItem.key = generateKey(cartItem.productId, cartItem.variation_id, cartItem.selectedVariations);

        // Only the first image is kept; a product with no images leaves productImage null.
        if (product.images.size() > 0) {
            cartItem.productImage = product.images.get(0);
        }

        return cartItem;
    }

    /**
     * Saves all nested relationship objects and the primary cart item.
     */
    public static void saveCartItem(Cart cart) {
        // Related objects are saved before the cart row that refers to them.
        if (cart.productImage != null) {
            cart.productImage.save();
        }
        if (cart.variationModel != null) {
            cart.variationModel.save();
        }
        cart.product.save();
        cart.save();
    }

    /**
     * Removes the product related objects from the database.
     */
    public static void deleteCartItem(Cart cart) {
        // Two lines of one product share its product and image rows, so those rows go only with
        // the last line that uses them.
        if (cart.productImage != null && Cart.count(Cart.class, "PRODUCT_IMAGE = ?", new String[]{String.valueOf(cart.productImage.getId())}) == 1) {
            cart.productImage.delete();
        }
        if (cart.variationModel != null) {
            cart.variationModel.delete();
        }
        if (Cart.count(Cart.class, "PRODUCT = ?", new String[]{String.valueOf(cart.product.getId())}) == 1)
            cart.product.delete();
        cart.delete();
    }

    /**
     * Wipes all cart-related data from the local database.
     */
    public static void clearCart() {
        Product.deleteAll(Product.class);
        ProductImage.deleteAll(ProductImage.class);
        Variation.deleteAll(Variation.class);
        Cart.deleteAll(Cart.class);
    }

    /**
     * Checks if a specific product configuration already exists in the cart.
     */
    public static Long findExistingItemId(Cart cartItem) {
        List<Cart> matches = Cart.find(Cart.class, "KEY = ?", cartItem.key);
        return (matches != null && matches.size() > 0) ? matches.get(0).getId() : null;
    }

    /**
     * Generates an MD5 hash key for a specific product/variation combination.
     * This is used to identify identical items in the cart database.
     */
    public static String generateKey(int productId, int variationId, String variations) {
        // Product id, variation id and the variations JSON are joined with separators, so
        // different id pairs give different keys.
        String uniqueKey = productId + "_" + variationId + "_" + variations;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(uniqueKey.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit hex, so byte 0x0A becomes "0a" and the key is always 32
                // characters.
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returned only when MD5 is unavailable; every key is then the same empty string.
        return "";
    }
}
