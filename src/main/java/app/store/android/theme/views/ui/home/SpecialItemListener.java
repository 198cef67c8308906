package app.store.android.theme.views.ui.home;

import com.ixmera.android.digikalatheme.models.BaseBanner;
import com.ixmera.android.digikalatheme.views.ui.home.HomeFragment;

import app.ui.adapters.SpecialItemsAdapter;

/**
 * Passes a tapped special tile to the home screen, which follows its link.
 */
public class SpecialItemListener implements SpecialItemsAdapter.SpecialItemClickListener {

    private final HomeFragment fragment;

    public SpecialItemListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSpecialItemClick(BaseBanner specialItem) {
        // onSpecialBannerClicked is static on HomeFragment, so the held fragment is passed
        // together with the tapped banner.
        HomeFragment.onSpecialBannerClicked(fragment, specialItem);
    }
}
