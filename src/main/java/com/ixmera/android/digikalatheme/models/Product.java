package com.ixmera.android.digikalatheme.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.List;

import app.product.types.ProductType;

/**
 * A shop product as the server sends it. Kept in the local cart through Sugar; the list fields
 * are not stored.
 */
public class Product extends SugarRecord implements Serializable {

    public int product_id;
    public String name;
    public String type;
    public String price;
    public String regular_price;
    public boolean on_sale;
    public String date_on_sale_from;
    public String date_on_sale_to;
    public boolean in_stock;
    public boolean manage_stock;
    public int stock_quantity;
    public int total_sales;
    public String description;
    public String average_rating;
    public int rating_count;
    public String permalink;
    public String external_url;
    public String button_text;

    @Ignore
    public List<ProductImage> images;
    @Ignore
    public List<Variation> variations;
    @Ignore
    public List<Attribute> attributes;
    @Ignore
    public List<Product> grouped_products;
    @Ignore
    public List<Brand> brands;
    @Ignore
    public List<Category> categories;
    @Ignore
    public List<Integer> related_ids;

    public Product() {
    }

    /** The first image's address, or null for a product with no images (Glide then shows none). */
    public String firstImageSrc() {
        return images.isEmpty() ? null : images.get(0).src;
    }

    /**
     * Maps the type label to ProductType; a missing or unknown label counts as SIMPLE.
     */
    public ProductType getType() {
        for (ProductType productType : ProductType.values()) {
            if (productType.label.equals(type)) {
                return productType;
            }
        }
        return ProductType.SIMPLE;
    }

    public int getDiscountPercent() {
        return discountPercent(regular_price, price);
    }

    /**
     * Package-private so that Variation applies the same rule to its prices.
     */
    static int discountPercent(String regularPrice, String salePrice) {
        try {
            int reg = Integer.parseInt(regularPrice);
            int sale = Integer.parseInt(salePrice);
            // Guards the division below; a zero or negative regular price shows no discount.
            if (reg <= 0) {
                return 0;
            }
            // Multiplying by 100.0 moves the math to double, so large prices cannot overflow int.
            // For example, regular 200000 and sale 150000 give 50000 * 100.0 / 200000 = 25.
            // Regular 3 and sale 2 give 33.3, which rounds to 33.
            return (int) Math.round((reg - sale) * 100.0 / reg);
        } catch (NumberFormatException e) {
            // Null, empty or decimal text such as "12.5" ends here and shows no discount.
            return 0;
        }
    }
}
