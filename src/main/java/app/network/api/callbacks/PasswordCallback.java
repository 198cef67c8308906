package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.network.networkModels.ModifyPassResponse;

public interface PasswordCallback {

    void onSuccess(ModifyPassResponse response);

    void onForbidden();

    /**
     * Unlike the other callbacks, the error path also gets the reply.
     */
    void onError(ModifyPassResponse response);

    /** The call got no reply; the connection error toast is already shown. */
    void onFailure();
}
