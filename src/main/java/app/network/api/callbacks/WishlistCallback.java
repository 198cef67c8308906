/*
 * Reports a wishlist change: the server reply, a forbidden signal, or a bare error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.network.networkModels.ModifyWishListResponse;

public interface WishlistCallback {

    void onSuccess(ModifyWishListResponse response);

    void onForbidden();

    void onError();
}
