/*
 * Reports loaded home banners; only a success method is declared, so no error reaches it.
 */
package app.network.api.callbacks;

import com.ixmera.android.digikalatheme.models.BaseBanner;

import java.util.List;

public interface HomeBannersCallback {

    void onSuccess(List<BaseBanner> banners);
}
