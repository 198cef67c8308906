package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Ad;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A builder class that arranges advertisements into various grid layouts.
 *
 * This class handles the distribution of "Single" and "Regular" ads across a series of
 * row containers based on predefined multipliers (e.g., 1 ad in a row, 2 ads in a row, etc.).
 */
public class AdsGridBuilder {

    /**
     * Interface to handle click events for ads.
     */
    public interface OnAdClickListener {
        void onAdClick(Ad ad);
    }

    public List<Ad> singleAds;
    public List<Ad> regularAds;
    public List<Integer> rowSizes;
    public List<Integer> rowAdCounts;
    public int nextAdIndex = 0;
    public int layoutIndex = 0;
    public Context context;
    public OnAdClickListener listener;
    public List<LinearLayout> adLayouts;

    public LayoutInflater inflater;

    /**
     * Initializes the builder and splits the ads list into single and regular ads.
     * @param context The application context.
     * @param ads The raw list of ad models.
     * @param adLayouts A list of LinearLayouts where ads will be inserted.
     */
    public AdsGridBuilder(Context context, List<Ad> ads, List<LinearLayout> adLayouts) {
        // Rows hold 1, 2 or 4 ads; rowAdCounts stores how many rows of each size to build.
        rowSizes = new ArrayList<Integer>(Arrays.asList(1, 2, 4));
        rowAdCounts = Arrays.asList(0, 0, 0);
        this.context = context;
        this.adLayouts = adLayouts;

        inflater = LayoutInflater.from(context);

        regularAds = new ArrayList<>();
        singleAds = new ArrayList<>();
        for (Ad ad : ads) {
            // Slide ads are left out of this grid.
            if (!ad.slide) {
                if (ad.isSingle) {
                    singleAds.add(ad);
                } else {
                    regularAds.add(ad);
                }
            }
        }
    }

    /**
     * Sets the listener for click events on the generated ad views.
     * @param listener The listener implementation.
     */
    public void setOnAdClickListener(OnAdClickListener listener) {
        this.listener = listener;
    }

    /**
     * Entry point for distributing ads. It calculates how many ads should
     * populate each row size and initiates the layout filling process.
     */
    public void distributeAds() {
        int numRemainingAds = regularAds.size();
        // Each pass picks the largest row size that fits, e.g. 7 ads give one row of 4, then one
        // of 2, then one of 1.
        while (numRemainingAds > 0) {
            List<Integer> adCountsForNumAdsPerRow = new ArrayList<>();
            for (int numAdsPerRow : rowSizes) {
                // Greedy algorithm to split ads across rows
                adCountsForNumAdsPerRow.add(numRemainingAds / numAdsPerRow);
            }

            for (int i = adCountsForNumAdsPerRow.size() - 1; i >= 0; i--) {
                int numberOfRows = adCountsForNumAdsPerRow.get(i);
                if (numberOfRows >= 1) {
                    // set replaces rather than adds, but each size is used at most once because
                    // what remains after a pass is smaller than that size.
                    rowAdCounts.set(i, numberOfRows);
                    numRemainingAds -= rowSizes.get(i) * numberOfRows;
                    break;
                }
            }
        }
        fillAdLayouts();
    }

    /**
     * Fills the provided LinearLayout containers with generated ad views.
     * Handles both "Single" wide-banner ads and dense grid rows.
     */
    public final void fillAdLayouts() {
        // Handle full-width/single ads first
        for (int i = 0; i < singleAds.size(); i++) {
            Ad singleAd = singleAds.get(i);
            LinearLayout adParentLyt = nextAdLayout();
            // Stops when the containers run out; extra single ads are not shown.
            if (adParentLyt == null) break;

            LinearLayout adLyt = createRowLayout();
            adLyt.addView(createAdView(singleAd, adLyt));
            adParentLyt.addView(adLyt);
        }

        // Handle grid rows
        for (int i = 0; i < rowAdCounts.size(); i++) {
            int typeAdSize = rowAdCounts.get(i);
            if (typeAdSize < 1) continue;

            for (int j = 0; j < typeAdSize; j++) {
                if (layoutIndex < adLayouts.size()) {
                    LinearLayout adParentLyt = nextAdLayout();
                    if (adParentLyt == null) return;

                    // Ads per row as one of 1, 2 or 4.
                    int adType = rowSizes.get(i);

                    // to distribute multiple ads per row.
                    int rowCount = (adType % 2 == 0) ? adType / 2 : adType / 2 + 1;

                    for (int l = 0; l < rowCount; l++) {
                        LinearLayout adLyt = createRowLayout();

                        for (int k = 0; k < (adType / rowCount); k++) {
                            // Once regular ads run out this returns null, which createAdView then
                            // dereferences.
                            Ad regularAd = nextRegularAd();
                            adLyt.addView(createAdView(regularAd, adLyt));
                        }
                        adParentLyt.addView(adLyt);
                    }
                }
            }
        }
    }

    /**
     * Returns null once all regular ads have been handed out.
     */
    public final Ad nextRegularAd() {
        Ad ad = null;
        if (nextAdIndex < regularAds.size()) {
            ad = regularAds.get(nextAdIndex);
            nextAdIndex++;
        }
        return ad;
    }

    /**
     * Returns null once every container has been used; each container holds one group.
     */
    public final LinearLayout nextAdLayout() {
        LinearLayout lyt = null;
        if (layoutIndex < adLayouts.size()) {
            lyt = adLayouts.get(layoutIndex);
            layoutIndex++;
        }
        return lyt;
    }

    public final View createAdView(final Ad ad, LinearLayout parentLyt) {
        View adViewLyt = inflater.inflate(R.layout.ads_item_layout, parentLyt, false);

        ImageView iv = adViewLyt.findViewById(R.id.ads_iv);
        RelativeLayout adItemLyt = adViewLyt.findViewById(R.id.parent_lyt);
        Glide.with(context)
                .load(ad.image.url)
                .into(iv);

        adItemLyt.setOnClickListener((view) -> {
            onAdClicked(ad, view);
        });

        return adViewLyt;
    }

    private void onAdClicked(Ad ad, View view) {
        if (listener != null) {
            listener.onAdClick(ad);
        }
    }

    public final LinearLayout createRowLayout() {
        LinearLayout adLyt = new LinearLayout(context);
        adLyt.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        adLyt.setOrientation(LinearLayout.HORIZONTAL);
        return adLyt;
    }
}
