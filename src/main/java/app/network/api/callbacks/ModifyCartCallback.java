/*
 * Reports a cart change: the server reply, a forbidden signal, or a bare error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.network.networkModels.ModifyCartResponse;

public interface ModifyCartCallback {

    void onSuccess(ModifyCartResponse response);

    void onForbidden();

    void onError();
}
