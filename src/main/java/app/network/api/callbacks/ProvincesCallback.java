/*
 * Reports a provinces request: the province list on success, or a bare error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.models.Province;

import java.util.List;

public interface ProvincesCallback {

    void onSuccess(List<Province> provinces);

    void onError();
}
