package app.store.android.theme.views.ui.home;

import com.ixmera.android.digikalatheme.models.Ad;
import com.ixmera.android.digikalatheme.views.ui.home.HomeFragment;

import app.ui.AdsGridBuilder;

/**
 * Passes a tapped home ad to the home screen, which follows its link.
 */
public class AdsListener implements AdsGridBuilder.OnAdClickListener {

    private final HomeFragment fragment;

    public AdsListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdClick(Ad ad) {
        // onAdBannerClicked is static on HomeFragment, so the held fragment is passed along with
        // the ad.
        HomeFragment.onAdBannerClicked(fragment, ad);
    }
}
