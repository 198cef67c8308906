/*
 * Reports an external-pages request: the parsed pages on success, or a bare error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.models.ExternalPages;

public interface ExternalPagesCallback {

    void onSuccess(ExternalPages externalPages);

    void onError();
}
