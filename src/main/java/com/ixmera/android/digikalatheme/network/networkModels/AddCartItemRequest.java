/*
 * Body of an add-to-cart call, holding a list of products. Each entry gives a product id,
 * quantity, variation id and free-form variation JSON. The list starts empty so entries can be
 * appended directly.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AddCartItemRequest {

    public List<CartItemProduct> products = new ArrayList<>();

    public AddCartItemRequest() {
    }

    public static class CartItemProduct {

        public int productId;
        public int quantity;
        public int variationId;
        public JsonObject variation;

        public CartItemProduct() {
        }
    }
}
