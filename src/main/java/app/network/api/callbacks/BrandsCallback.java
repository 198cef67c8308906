/*
 * Delivers a list of brands, or signals an error with no details.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.models.Brand;

import java.util.List;

public interface BrandsCallback {

    void onSuccess(List<Brand> brands);

    void onError();
}
