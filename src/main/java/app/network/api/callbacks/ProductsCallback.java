/*
 * Reports a products request: the whole response on success, or a bare error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.network.networkModels.GetProductsResponse;

public interface ProductsCallback {

    void onSuccess(GetProductsResponse response);

    void onError();
}
