package com.ixmera.android.digikalatheme.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.List;

/**
 * One variation of a variable product. parentProduct is set on the client only, so neither Sugar
 * nor Gson touches it.
 */
public class Variation extends SugarRecord implements Serializable {

    public int variation_id;
    public String price;
    public String regular_price;
    public boolean on_sale;
    public String date_on_sale_from;
    public String date_on_sale_to;
    public int stock_quantity;
    public boolean manage_stock;

    @Ignore
    public List<VariationAttribute> attributes;
    @Ignore
    public List<ProductImage> image;

    /**
     * transient also keeps it out of Java serialization, so it is null after a serialize and
     * restore round trip and must be set again.
     */
    public transient Product parentProduct;

    public Variation() {
    }

    /**
     * Same rounding and same zero fallbacks as Product.getDiscountPercent.
     */
    public int getDiscountPercent() {
        return Product.discountPercent(regular_price, price);
    }
}
