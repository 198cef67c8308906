/*
 * Wish list reply with an item count and entries, each a FavoriteListValue.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

import java.util.List;

public class GetWishListResponse {

    public int count;
    public List<FavoriteListValue> values;
}
