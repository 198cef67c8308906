package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.network.networkModels.RegisterAndLoginResponse;

/**
 * One method covers both outcomes, so callers must check for null.
 */
public interface RegisterCallback {

    /**
     * Gets the reply, or null when the server refused.
     */
    void onResult(RegisterAndLoginResponse response);
}
