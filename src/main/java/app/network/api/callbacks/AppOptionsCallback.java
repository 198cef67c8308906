/*
 * Delivers the app options object, or signals an error with no details.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.network.networkModels.AppOptions;

public interface AppOptionsCallback {

    void onSuccess(AppOptions appOptions);

    void onError();
}
