/*
 * A cart fetch ends in data, forbidden, or some other error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.network.networkModels.GetCartResponse;

public interface CartCallback {

    void onSuccess(GetCartResponse response);

    void onForbidden();

    void onError();
}
