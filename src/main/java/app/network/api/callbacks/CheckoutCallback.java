/*
 * A checkout either returns its URL response or fails as forbidden or as another error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.network.networkModels.GetCheckoutUrlResponse;

public interface CheckoutCallback {

    void onSuccess(GetCheckoutUrlResponse response);

    void onForbidden();

    void onError();
}
