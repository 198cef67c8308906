/*
 * One wish list entry: the product and an is_removing flag.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

import com.ixmera.android.digikalatheme.models.Product;

public class FavoriteListValue {

    public Product product;
    public boolean is_removing;
}
