/*
 * Reports a wishlist fetch: the server reply, a forbidden signal, or a bare error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.network.networkModels.GetWishListResponse;

public interface FavoritesCallback {

    void onSuccess(GetWishListResponse response);

    void onForbidden();

    void onError();
}
