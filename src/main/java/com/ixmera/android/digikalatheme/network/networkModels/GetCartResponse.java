package com.ixmera.android.digikalatheme.network.networkModels;

import com.ixmera.android.digikalatheme.models.Cart;
import com.ixmera.android.digikalatheme.models.Variation;

import java.util.List;

public class GetCartResponse {

    public List<Cart> cartItemList;

    /**
     * Makes each server line look like a local one: selectedVariations is never null, and a
     * variation line gets its variation from the product's variations.
     */
    public void fillVariations() {
        // A response without items leaves nothing to fill.
        if (cartItemList == null) {
            return;
        }
        for (Cart cart : cartItemList) {
            if (cart.selectedVariations == null) {
                // Empty, not null, so string operations on it need no null check.
                cart.selectedVariations = "";
            }
            // Only variation lines (variation_id not 0) that have no model yet and whose product
            // carries variations are looked up. All other lines keep their variationModel as it
            // is.
            if (cart.variation_id != 0 && cart.variationModel == null && cart.product != null && cart.product.variations != null) {
                for (Variation variation : cart.product.variations) {
                    if (variation.variation_id == cart.variation_id) {
                        cart.variationModel = variation;
                        // The first variation with a matching id wins.
                        break;
                    }
                }
            }
        }
    }
}
