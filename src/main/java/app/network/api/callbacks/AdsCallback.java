/*
 * Delivers the ads list, or signals an error with no details.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.models.Ad;

import java.util.List;

public interface AdsCallback {

    void onSuccess(List<Ad> ads);

    void onError();
}
