/*
 * Wish list change body naming one product by its id.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class ModifyWishListData {

    public int product_id;

    public ModifyWishListData(int productId) {
        this.product_id = productId;
    }
}
