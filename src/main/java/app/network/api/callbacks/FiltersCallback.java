/*
 * Reports a filters request: the list of filters on success, or a bare error.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.models.Filter;

import java.util.List;

public interface FiltersCallback {

    void onSuccess(List<Filter> filters);

    void onError();
}
