package com.ixmera.android.digikalatheme.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

/**
 * One cart line, stored locally through Sugar or read from the server's cart.
 */
public class Cart extends SugarRecord {

    public int productId;
    public int quantity;
    /**
     * Starts empty rather than null.
     */
    public String selectedVariations = "";
    public int variation_id;
    public String selectedOptions;
    public Variation variationModel;
    public Product product;
    public String key;
    public ProductImage productImage;

    @Ignore
    public boolean quantityLoading;

    public Cart() {
    }
}
