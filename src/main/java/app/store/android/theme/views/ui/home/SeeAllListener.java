package app.store.android.theme.views.ui.home;

import com.ixmera.android.digikalatheme.views.ui.home.HomeFragment;

import app.ui.adapters.AmazingOfferAdapter;

/**
 * Opens the full offers screen when "see all" is tapped in the home offers strip.
 */
public class SeeAllListener implements AmazingOfferAdapter.OnSeeAllClickListener {

    private final HomeFragment fragment;

    public SeeAllListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSeeAllClick() {
        // Carries no data, so the fragment opens the offers screen by itself.
        fragment.openAmazingOffers();
    }
}
