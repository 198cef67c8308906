/*
 * Runs the shop's home tab under Robolectric against the local test server, from the splash screen
 * to the main activity. The tests check what each home section shows, where taps on banners,
 * products, brands and the search box lead, and how the offers screen pages. Each test builds the
 * splash, waits for it to finish, then builds MainActivity from the intent the splash started;
 * `start` also waits for the home data and forces a layout so RecyclerView rows exist. `shown`
 * reads the top fragment of a tab's NavHostFragment, and tests that change server options, paging
 * or failures restore them in a finally block.
 */
package com.ixmera.android.digikalatheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
import com.ixmera.android.digikalatheme.views.activities.MainActivity;
import com.ixmera.android.digikalatheme.views.activities.ProductDetailActivity;
import com.ixmera.android.digikalatheme.views.activities.SplashActivity;
import com.ixmera.android.digikalatheme.views.ui.SearchFragment;
import com.ixmera.android.digikalatheme.views.ui.category.SubCategoryFragment;
import com.ixmera.android.digikalatheme.views.ui.home.AmazingOffersFragment;
import com.ixmera.android.digikalatheme.views.ui.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends ShopTest {

    /**
     * Set by every test before any helper runs; shown, layout and searchParamsThenBack all read
     * it, and tests that build a new MainActivity replace it.
     */
    private MainActivity main;

    /** From the app's start: the splash loads the options and opens the main screen on the home tab. */
    private HomeFragment start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        // The main activity is built from the intent the splash recorded as started, so it
        // receives whatever extras the splash put in it instead of a bare launch.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        HomeFragment home = (HomeFragment) shown(R.id.nav_home);
        // Waits for the loading overlay to go and for four of the lists to fill, so assertions do
        // not read sections that are still empty; other sections, such as the offers strip, may
        // still be loading and are waited on separately.
        waitUntil(() -> home.loadingLayout.getVisibility() == View.GONE && home.saleProducts.size() > 0
                && home.bestSellerProducts.size() > 0 && home.brands.size() > 0 && home.thirdGridProducts.size() > 0);
        // Without a measure and layout pass the RecyclerViews bind no view holders, and row()
        // would get null for every position.
        layout();
        return home;
    }

    private Fragment shown(int tab) {
        // Each bottom-nav tab has its own NavHostFragment tagged "tab_" plus the tab's menu id;
        // its primary navigation fragment is the screen currently on top of that tab.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentByTag("tab_" + tab);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private void layout() {
        View root = main.getWindow().getDecorView();
        // Measures the decor view at exactly 1080 by 1920 pixels and lays it out at that size, so
        // RecyclerViews bind the rows that fit and views get real positions, such as the slider
        // pages' left edges used in bannersFollowTheirLinks.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View row(RecyclerView rv, int position) {
        // Only positions that are bound after layout() have a view holder; an unbound position
        // returns null here and this line throws NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View view) {
        // Clicks the row's parent_lyt child rather than the row itself, and fails the test when
        // that view has no click listener, because performClick then returns false.
        assertTrue(view.findViewById(R.id.parent_lyt).performClick());
    }

    private static Intent nextStarted() {
        // Takes and removes the next activity start Robolectric recorded, so each tap's intent is
        // read once and a second call reads the following start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The search the home tab shows after a tap, its params, and back to home. */
    private GetProductsParams searchParamsThenBack() {
        waitUntil(() -> shown(R.id.nav_home) instanceof SearchFragment);
        // SearchFragment gets its query as a serializable GetProductsParams under the "params"
        // argument key; reading it here lets tests check the category, brand filter or text a tap
        // produced.
        GetProductsParams params = (GetProductsParams) shown(R.id.nav_home).getArguments().getSerializable("params");
        main.onBackPressed();
        // Waiting for a non-null view as well as the type makes sure home's view is back after the
        // pop, and the layout that follows rebinds its rows before the next tap.
        waitUntil(() -> shown(R.id.nav_home) instanceof HomeFragment && shown(R.id.nav_home).getView() != null);
        layout();
        return params;
    }

    @Test
    public void homeShowsEachSectionFromTheServer() {
        HomeFragment home = start();
        assertEquals(View.VISIBLE, home.sliderLayout.getVisibility());
        assertEquals("جشنواره موبایل", home.banners.get(0).name);
        assertEquals(3, home.sliderAdapter.getCount());
        assertEquals(View.VISIBLE, home.specialListRv.getVisibility());
        assertEquals(4, home.specialListAdapter.getItemCount());
        // the offers strip: a title cell, the six offers soonest-ending first, a "see all" cell
        waitUntil(() -> home.specialOfferAdapter.getItemCount() == 8);
        layout();
        // Row 0 is the title cell, so row 1 is the first offer and must be the product whose offer
        // ends soonest.
        assertEquals("مخلوط‌کن نوین", ((TextView) row(home.amazingOfferRv, 1).findViewById(R.id.product_name)).getText().toString());
        TextView countdown = row(home.amazingOfferRv, 1).findViewById(R.id.amazing_offer_cd);
        String before = countdown.getText().toString();
        // Advancing the main looper by two simulated seconds must run the countdown's ticks, so
        // its text has to differ from the snapshot taken before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(before, countdown.getText().toString());
        // the ads grid holds the four position-0 ads: one single, then rows of one and two
        int[] adsPerLayout = new int[4];
        // Counts the ads in each of the four ad layouts by summing the children of every row: for
        // example a layout with one row of two ads adds 2, and the fourth layout has no rows,
        // giving 0.
        for (int i = 0; i < 4; i++) {
            ViewGroup adLayout = home.adLayouts.get(i);
            for (int r = 0; r < adLayout.getChildCount(); r++) {
                adsPerLayout[i] += ((ViewGroup) adLayout.getChildAt(r)).getChildCount();
            }
        }
        assertEquals("[1, 1, 2, 0]", Arrays.toString(adsPerLayout));
        assertEquals("گوشی هوشمند", home.firstGridTitle.getText().toString());
        assertEquals("لوازم آشپزخانه", home.secondGridTitle.getText().toString());
        assertEquals("مد و پوشاک", home.thirdGridTitle.getText().toString());
        assertEquals(Arrays.asList(201, 202), ids(home.firstGridProducts));
        assertEquals(3, home.thirdGridProducts.size());
        assertEquals(212, home.bestSellerProducts.get(0).product_id);
        // Best-seller rows show a 1-based rank, so the row at position 0 must read "1".
        assertEquals("1", ((TextView) row(home.bestSellerRv, 0).findViewById(R.id.product_position)).getText().toString());
        assertFalse(home.mostVisitedProducts.isEmpty());
        assertEquals(4, home.brands.size());
        // The sale list keeps the order the server sends, checked by product id.
        assertEquals(Arrays.asList(213, 201, 209, 211, 206), ids(home.saleProducts));
        assertEquals(View.VISIBLE, home.selectedOffersLayout.getVisibility());
        assertEquals(5, home.saleRv.getAdapter().getItemCount());
    }

    /** Home's "See all" on the offers row (six offers), opening the offers screen. */
    private AmazingOffersFragment openOffers() {
        HomeFragment home = start();
        // Six items are awaited here before row 0 is used; that row must contain see_all_btn, and
        // the assertion fails if the button has no click listener.
        waitUntil(() -> home.specialOfferAdapter.getItemCount() == 6);
        layout();
        assertTrue(row(home.amazingOfferRv, 0).findViewById(R.id.see_all_btn).performClick());
        waitUntil(() -> shown(R.id.nav_home) instanceof AmazingOffersFragment);
        return (AmazingOffersFragment) shown(R.id.nav_home);
    }

    private static List<Integer> ids(List<Product> products) {
        // Collects product ids in list order so whole lists can be compared with a single
        // assertEquals.
        List<Integer> ids = new ArrayList<>();
        for (Product p : products) {
            ids.add(p.product_id);
        }
        return ids;
    }

    @Test
    public void sectionsTheOptionsSwitchOffStayHidden() {
        // Each key is a home option the server sends; all eight are set false for this test and
        // set back to true in the finally block so later tests see every section.
        String[] off = {"sliders", "specialList", "special_offer", "best_sells", "brands", "selectedCategory", "ads", "selectedSale"};
        for (String option : off) {
            server.options().addProperty(option, false);
        }
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitUntil(splash::isFinishing);
            main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
            HomeFragment home = (HomeFragment) shown(R.id.nav_home);
            // mostVisited is not among the switched-off options, so its list filling shows the
            // home screen has finished loading.
            waitUntil(() -> home.mostVisitedProducts.size() > 0);
            assertEquals(View.GONE, home.loadingLayout.getVisibility());
            assertEquals(View.GONE, home.sliderLayout.getVisibility());
            assertEquals(View.GONE, home.specialListRv.getVisibility());
            assertEquals(View.GONE, home.amazingOfferLayout.getVisibility());
            assertEquals(View.GONE, home.bestSellerLayout.getVisibility());
            assertEquals(View.GONE, home.brandsLayout.getVisibility());
            assertEquals(View.GONE, home.selectedOffersLayout.getVisibility());
            // With ads off, the first ad layout gets no rows at all.
            assertEquals(0, home.adLayouts.get(0).getChildCount());
            assertEquals(View.GONE, home.firstGridCategory.getVisibility());
            assertTrue(home.brands.isEmpty());
        } finally {
            for (String option : off) {
                server.options().addProperty(option, true);
            }
        }
    }

    @Test
    public void bannersFollowTheirLinks() {
        HomeFragment home = start();
        // a special tile naming a product opens its detail screen by id
        row(home.specialListRv, 3).findViewById(R.id.image_btn).performClick();
        Intent detail = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("213", detail.getStringExtra("productId"));
        // an ad naming an external page opens the browser
        click(((ViewGroup) home.adLayouts.get(2).getChildAt(0)).getChildAt(1));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8089/page/partner-shop", browser.getDataString());
        // the first slide names category 11: the category tab opens on its sub-category screen
        ViewPager pager = (ViewPager) home.imageSlider.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                click(pager.getChildAt(i));
            }
        }
        // The slide's link is an intent for MainActivity; a new MainActivity is built from it, as
        // the system would on receiving it, and must open the category tab.
        Intent link = nextStarted();
        main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals(R.id.nav_category, main.bottomNav.getSelectedItemId());
        waitUntil(() -> shown(R.id.nav_category) instanceof SubCategoryFragment);
        SubCategoryFragment sub = (SubCategoryFragment) shown(R.id.nav_category);
        assertEquals("11", sub.getArguments().getString("catId"));
        EditText search = sub.getView().findViewById(R.id.search_et);
        // The hint is filled from the category loaded for id 11, so the test waits for it rather
        // than reading it at once.
        waitUntil(() -> search.getHint() != null && search.getHint().toString().contains("موبایل"));
        assertEquals(View.VISIBLE, sub.getView().findViewById(R.id.whole_view).getVisibility());
    }

    @Test
    public void aProductTapOpensItsDetail() {
        HomeFragment home = start();
        waitUntil(() -> home.specialOfferAdapter.getItemCount() == 8);
        layout();
        click(row(home.amazingOfferRv, 1));
        Intent detail = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(213, ((Product) detail.getSerializableExtra("product")).product_id);
    }

    @Test
    public void seeAllPagesTheOffersAndGoesBack() {
        // With four offers per page and six offers, page 1 returns 4 and page 2 returns 2; the
        // loop scrolls at most three times and stops once hasMore turns false.
        server.setOffersPerPage(4);
        try {
            AmazingOffersFragment offers = openOffers();
            waitUntil(() -> offers.products.size() >= 4 && !offers.isLoading);
            for (int i = 0; i < 3 && offers.hasMore; i++) {
                layout();
                // Scrolling 5000 pixels reaches the end of the grid, which starts the next page
                // load.
                offers.productsRecycler.scrollBy(0, 5000);
                waitUntil(() -> !offers.isLoading);
            }
            assertFalse(offers.hasMore);
            assertEquals(6, offers.products.size());
            assertEquals(6, offers.adapter.getItemCount());
            assertEquals(2, ((GridLayoutManager) offers.productsRecycler.getLayoutManager()).getSpanCount());
            offers.backButton.performClick();
            waitUntil(() -> shown(R.id.nav_home) instanceof HomeFragment);
        } finally {
            // Restores the default page size of 10 so later tests get all offers in one page.
            server.setOffersPerPage(10);
        }
    }

    @Test
    public void loadMoreBrandAndSearchBoxOpenTheSearch() {
        HomeFragment home = start();
        home.firstGridLoadMoreButton.performClick();
        // The first grid's load-more opens a search limited to category 13.
        assertEquals(Arrays.asList(13), searchParamsThenBack().getCatId());
        click(row(home.brandsRv, 0));
        GetProductsParams brand = searchParamsThenBack();
        // A brand tap opens a search filtered by the pa_brand attribute with that brand's id, 50
        // here.
        assertEquals("pa_brand", brand.filterParams.get(0).slug);
        assertEquals(Arrays.asList(50), brand.filterParams.get(0).ids);
        home.searchEditText.setText("چای");
        // The search action on the keyboard submits the text; afterwards the box must be cleared.
        home.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("چای", searchParamsThenBack().getSearch());
        assertEquals("", home.searchEditText.getText().toString());
    }

    @Test
    public void failedAdsAndCategoriesStillHideTheOverlay() {
        // Each entry names a request, as method and path, that the server answers with a failure;
        // both are cleared in the finally block.
        server.failing().add("GET ads");
        server.failing().add("GET selected-categories");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitUntil(splash::isFinishing);
            main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
            HomeFragment home = (HomeFragment) shown(R.id.nav_home);
            // The wait is the whole check: the loading overlay must still go away even though two
            // of home's requests failed.
            waitUntil(() -> home.loadingLayout.getVisibility() == View.GONE);
        } finally {
            server.failing().clear();
        }
    }

    @Test
    public void repliesAfterARotationLeaveTheOldHomeAlone() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        // Built with an ActivityController instead of setup().get() so the same activity can be
        // recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).create().start().resume();
        main = controller.get();
        HomeFragment old = (HomeFragment) shown(R.id.nav_home);
        // Recreating destroys the activity and builds a new one with a new HomeFragment, while the
        // old fragment's requests are still running.
        main = controller.recreate().get();
        HomeFragment home = (HomeFragment) shown(R.id.nav_home);
        // The old fragment's pendingLoads must count down to 0 as its replies arrive, while the
        // new instance still finishes its own loading.
        waitUntil(() -> old.pendingLoads == 0 && home.loadingLayout.getVisibility() == View.GONE && home.saleProducts.size() > 0);
    }

    @Test
    public void aFailedOffersPageIsAskedAgainAndAFailureAfterLeavingIsQuiet() {
        server.setOffersPerPage(4);
        try {
            AmazingOffersFragment offers = openOffers();
            // Exactly four products means only page 1 has arrived.
            waitUntil(() -> offers.products.size() == 4 && !offers.isLoading);
            // page 2 fails once, then the next scroll asks for it again
            for (int i = 0; i < 2; i++) {
                if (i == 0) server.failing().add("GET offers");
                else server.failing().clear();
                layout();
                offers.productsRecycler.scrollBy(0, 5000);
                // isLoading must be set as soon as the scroll starts a request, before any reply.
                assertTrue(offers.isLoading);
                waitUntil(() -> !offers.isLoading);
            }
            assertEquals(6, offers.products.size());
            // page 3 fails after the screen is left
            server.failing().add("GET offers");
            layout();
            offers.productsRecycler.scrollBy(0, 5000);
            assertTrue(offers.isLoading);
            offers.backButton.performClick();
            // Running the pending transactions pops the offers screen now, so the fragment is
            // detached before the failed reply arrives.
            main.getSupportFragmentManager().findFragmentByTag("tab_" + R.id.nav_home).getChildFragmentManager().executePendingTransactions();
            assertFalse(offers.isAdded());
            // The failed reply must still clear isLoading on the detached fragment.
            waitUntil(() -> !offers.isLoading);
        } finally {
            server.setOffersPerPage(10);
            server.failing().clear();
        }
    }
}
