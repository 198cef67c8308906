/*
 * Reports an update check: the update data on success, or a bare error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.network.networkModels.UpdateData;

public interface UpdateCallback {

    void onSuccess(UpdateData updateData);

    void onError();
}
