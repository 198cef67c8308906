/*
 * Both outcomes carry the AdvanceLoginResponse, so error handling can read its fields.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.network.networkModels.AdvanceLoginResponse;

public interface AdvanceLoginCallback {

    void onSuccess(AdvanceLoginResponse response);

    void onError(AdvanceLoginResponse response);
}
