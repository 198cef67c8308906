/*
 * Reports a home products request: the product list on success, or a bare error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.models.Product;

import java.util.List;

public interface HomeProductsCallback {

    void onSuccess(List<Product> products);

    void onError();
}
