/*
 * One page of products with the total page count and item count, the highest price as a string,
 * and a list of brands.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

import com.ixmera.android.digikalatheme.models.Brand;
import com.ixmera.android.digikalatheme.models.Product;

import java.util.List;

public class GetProductsResponse {

    public List<Product> products;
    public int pages;
    public int totalCount;
    public String maxPrice;
    public List<Brand> brands;

    public GetProductsResponse() {
    }
}
