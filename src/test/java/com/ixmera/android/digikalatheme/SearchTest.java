/*
 * Robolectric tests of the search screen, each run against the shop server that ShopTest provides.
 * Each test starts the app from SplashActivity and follows it into MainActivity. It then reaches
 * SearchFragment in one of four ways: the home tab's search box, the category tab's search box, a
 * category row or a brand row. It then drives the screen with clicks, typed text and raw touch
 * events. After every action that reloads, the test waits for the fragment's isLoading flag to
 * fall. It then compares the product ids held by the list's adapter, and both result-count labels,
 * with the server's seed data. The fields main and search are set by start() and searchShown(),
 * and every other helper reads them, so those two must run first.
 */
package com.ixmera.android.digikalatheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.views.activities.GroupedProductDetailActivity;
import com.ixmera.android.digikalatheme.views.activities.MainActivity;
import com.ixmera.android.digikalatheme.views.activities.ProductDetailActivity;
import com.ixmera.android.digikalatheme.views.activities.SplashActivity;
import com.ixmera.android.digikalatheme.views.ui.SearchFragment;
import com.ixmera.android.digikalatheme.views.ui.category.CategoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import app.ui.ShopUtils;
import app.ui.adapters.VerticalProductAdapter;

public class SearchTest extends ShopTest {

    /**
     * Set by start(); the helpers read fragments and strings through it.
     */
    private MainActivity main;
    /**
     * Set by searchShown(); click, text, loaded and shownIds all dereference it, so it must be set
     * before they are used.
     */
    private SearchFragment search;

    /** Splash (it loads the options), then MainActivity with the intent it starts. */
    private void start() {
        // Once setup() has run, the splash starts loading options; the test waits for it to queue
        // its next activity.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // MainActivity is built from the exact intent the splash started, so it sees whatever that
        // intent carries.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /**
     * Gives the fragment currently shown in a bottom tab. Tab hosts are tagged "tab_" plus the
     * menu item id. The host's primary navigation fragment is its current destination. The host
     * for that tag is expected to exist already.
     */
    private Fragment shown(int tab) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentByTag("tab_" + tab);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Starts the app afresh, switches to the category tab and returns its root view once that view
     * is created.
     */
    private View categoryTab() {
        start();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_category);
        waitUntil(() -> shown(R.id.nav_category) != null && shown(R.id.nav_category).getView() != null);
        return shown(R.id.nav_category).getView();
    }

    /** Waits for the search screen of the tab and its first page. */
    private void searchShown(int tab) {
        // Waits until the tab's current destination becomes a SearchFragment, keeps it in search,
        // then waits for its first page.
        waitUntil(() -> shown(tab) instanceof SearchFragment);
        search = (SearchFragment) shown(tab);
        loaded();
    }

    /** Types the text in a search box and presses the keyboard's search key. */
    private static void type(EditText box, String text) {
        // Setting text alone starts nothing; the search runs through the editor action, just as
        // the keyboard key would trigger it. An empty string opens the search with no query.
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void loaded() {
        // This returns as soon as isLoading is false, so it only waits for a load that has already
        // begun.
        waitUntil(() -> !search.isLoading);
    }

    /**
     * The decor view is measured and laid out at an exact 1080×1920. Without this, RecyclerViews
     * have no laid-out view holders and findViewHolderForAdapterPosition returns null.
     */
    private void layout() {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Lays out first so the holder exists; the position must be one of the laid-out rows.
     */
    private View row(RecyclerView list, int position) {
        layout();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int id) {
        search.getView().findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) search.getView().findViewById(id)).getText().toString();
    }

    /** The product ids the list shows, in order. */
    private List<Integer> shownIds() {
        // Reads the adapter's own product list, so the order is the one the list shows.
        List<Integer> ids = new ArrayList<>();
        for (Product p : ((VerticalProductAdapter) search.productsRv.getAdapter()).products)
            ids.add(p.product_id);
        return ids;
    }

    /**
     * With no ids given, List.of() is empty, so assertShown(0) checks an empty list and a count of
     * 0. The count text is formatted from total, not from ids.length, because the server's total
     * can exceed one page.
     */
    private void assertShown(int total, Integer... ids) {
        assertEquals(List.of(ids), shownIds());
        String count = main.getString(R.string.product_stock_text_format, total);
        assertEquals(count, text(R.id.result_count_tv));
        assertEquals(count, text(R.id.result_count_tv2));
    }

    /**
     * The first page of the default newest sort: 10 of the 13 seeded products.
     */
    private static final Integer[] NEWEST = {213, 209, 206, 201, 202, 205, 204, 208, 207, 210};

    @Test
    public void searchKeyReloadsWithTheServersTotalAndClearingReloadsAll() {
        start();
        waitUntil(() -> shown(R.id.nav_home).getView() != null);
        type(shown(R.id.nav_home).getView().findViewById(R.id.search_et), "گوشی");
        searchShown(R.id.nav_home);
        assertShown(2, 201, 202);
        type(search.searchEt, "ستاره");
        loaded();
        assertShown(3, 209, 208, 210);
        click(R.id.clear_text_btn);
        loaded();
        assertEquals("", search.searchEt.getText().toString());
        assertShown(13, NEWEST);
    }
    /** Drags the list up by far more than its height, as a finger would. */
    private void dragListUp() {
        // Lays out first so the touches land on measured views. The content is then dragged from
        // y=1000 to y=-50000, tens of thousands of pixels in a 1920-pixel window, so the list
        // reaches its end.
        layout();
        View v = search.nestedScrollContent;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1000, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 900, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, -50000, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 500, -50000, 0));
    }

    @Test
    public void scrollingToTheBottomAfterFilterAndSortVisitsAppendsPagesUntilTheLast() {
        type(categoryTab().findViewById(R.id.search_et), "");
        searchShown(R.id.nav_category);
        assertShown(13, NEWEST);
        click(R.id.filters_btn);
        click(R.id.showListBtn);
        click(R.id.sort_btn);
        click(R.id.close_sort_page_btn);
        dragListUp();
        assertTrue(search.isLoading);
        assertEquals(View.VISIBLE, search.moreItemPb.getVisibility());
        loaded();
        assertShown(13, 213, 209, 206, 201, 202, 205, 204, 208, 207, 210, 203, 211, 212);
        assertEquals(View.GONE, search.moreItemPb.getVisibility());
        dragListUp();
        assertFalse(search.isLoading);
    }
    /** The category tab's first row (category 10) and, in it, its leaf sub-category 12 (laptops). */
    private String openLaptops() {
        // Waits for the category rows, then takes the second item (position 1) of the first row's
        // nested list. The name is read from that row so it can be compared with the search
        // screen's label.
        RecyclerView rows = categoryTab().findViewById(R.id.categories_rv);
        waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        View laptops = row(row(rows, 0).findViewById(R.id.cat_items_rv), 1);
        laptops.findViewById(R.id.parent_lyt).performClick();
        searchShown(R.id.nav_category);
        return ((TextView) laptops.findViewById(R.id.product_name)).getText().toString();
    }

    /**
     * Reads from a given row view, unlike text(int), which reads from the search fragment's view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aCategoryOpensTheSearchAndTheCategoryTreeChangesIt() {
        String laptops = openLaptops();
        assertShown(2, 206, 205);
        assertEquals(laptops, text(R.id.selected_category_tv));
        click(R.id.filters_btn);
        click(R.id.filter_by_cats_btn);
        RecyclerView tree = search.filterCatsRv;
        // "all products", then the parent (10) with its children 11 and 12
        View mobiles = row(row(tree, 1).findViewById(R.id.sub_cats_rv), 0);
        // The name is taken before the click so it can be compared with the selected-category
        // label afterwards.
        String mobilesName = text(mobiles, R.id.cat_name_tv);
        mobiles.findViewById(R.id.cat_item_btn).performClick();
        loaded();
        assertShown(5, 201, 202, 204, 207, 203);
        assertEquals(3, tree.getAdapter().getItemCount());
        assertEquals(mobilesName, text(R.id.selected_category_tv));
        assertEquals(View.VISIBLE, search.catSelectionStatus.getVisibility());
        click(R.id.clean_cat_filter_btn);
        loaded();
        assertShown(13, NEWEST);
        assertEquals(View.GONE, search.selectedCategoryTv.getVisibility());
    }

    @Test
    public void draggingThePriceRangeMovesTheLabelsAndReloadsWhenLetGo() {
        type(categoryTab().findViewById(R.id.search_et), "");
        searchShown(R.id.nav_category);
        click(R.id.filters_btn);
        click(R.id.filter_by_price_btn);
        layout();
        CrystalRangeSeekbar bar = search.priceRangeSeekbar;
        float y = bar.getHeight() / 2f;
        // The middle of the padded track is paddingLeft + (width - paddingLeft - paddingRight)/2,
        // which reduces to this. For example, width 1000 with 20 of padding each side gives 500.
        float middle = (bar.getWidth() + bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch comes down one pixel inside the right padding, on the max thumb, so only the
        // max value moves.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - bar.getPaddingRight() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, middle, y, 0));
        // half of the dearest product's price, 35000000
        assertEquals(ShopUtils.formatPrice(main, "17500000"), text(R.id.max_price_tv));
        assertEquals(ShopUtils.formatPrice(main, "0"), text(R.id.min_price_tv));
        assertFalse(search.isLoading);
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, middle, y, 0));
        loaded();
        // With the max at 17500000, product 206 drops out and 203 joins the first page; 12
        // products remain. Cleaning must put the bar's max back to 35000000.
        assertShown(12, 213, 209, 201, 202, 205, 204, 208, 207, 210, 203);
        assertEquals(main.getString(R.string.price_range_format, 0, 17500000), text(R.id.selected_price_range_tv));
        click(R.id.clean_price_filter_btn);
        loaded();
        assertShown(13, NEWEST);
        assertEquals(View.GONE, search.selectedPriceRangeTv.getVisibility());
        assertEquals(35000000, bar.getSelectedMaxValue().intValue());
    }

    @Test
    public void tickedValuesFilterTogetherShowInTheirRowAndClearOneByOne() {
        openLaptops();
        click(R.id.filters_btn);
        RecyclerView filterRows = search.customFiltersRv;
        // the brands of the result (51, 52), then the category's attributes: RAM (82, 81), storage
        waitUntil(() -> filterRows.getAdapter().getItemCount() == 3);
        row(filterRows, 1).findViewById(R.id.parent_lyt).performClick();
        View ram8 = row(search.filterItemsRv, 1);
        ram8.findViewById(R.id.parent_lyt).performClick();
        loaded();
        assertShown(1, 206);
        assertEquals(text(ram8, R.id.item_check_box), text(row(filterRows, 1), R.id.selected_filters_tv));
        row(filterRows, 0).findViewById(R.id.parent_lyt).performClick();
        View brand51 = row(search.filterItemsRv, 0);
        brand51.findViewById(R.id.parent_lyt).performClick();
        loaded();
        assertShown(0);
        assertEquals(text(brand51, R.id.item_check_box), text(row(filterRows, 0), R.id.selected_filters_tv));
        click(R.id.clean_custom_filter_btn);
        loaded();
        assertShown(1, 206);
        assertEquals(View.GONE, search.customFilterPage.getVisibility());
        assertEquals(View.GONE, row(filterRows, 0).findViewById(R.id.selected_filters_tv).getVisibility());
        row(filterRows, 1).findViewById(R.id.parent_lyt).performClick();
        row(search.filterItemsRv, 1).findViewById(R.id.parent_lyt).performClick();
        loaded();
        assertShown(2, 206, 205);
        assertEquals(View.GONE, row(filterRows, 1).findViewById(R.id.selected_filters_tv).getVisibility());
    }

    @Test
    public void aBrandOpensTheSearchTickedAndInStockOnlyAndClearAllReload() {
        RecyclerView brands = categoryTab().findViewById(R.id.brands_rv);
        // the brands of the first category: 50, 51, 52
        waitUntil(() -> brands.getAdapter().getItemCount() == 3);
        View pars = row(brands, 2);
        pars.findViewById(R.id.parent_lyt).performClick();
        searchShown(R.id.nav_category);
        assertShown(3, 206, 204, 211);
        click(R.id.filters_btn);
        assertEquals(text(pars, R.id.brand_name), text(row(search.customFiltersRv, 0), R.id.selected_filters_tv));
        search.onlyInStockSwitch.performClick();
        loaded();
        assertShown(2, 206, 211);
        click(R.id.clean_filters);
        loaded();
        assertFalse(search.onlyInStockSwitch.isChecked());
        assertShown(13, NEWEST);
        click(R.id.filters_btn);
        assertEquals(View.GONE, row(search.customFiltersRv, 0).findViewById(R.id.selected_filters_tv).getVisibility());
        // clearing all with the switch off
        row(search.customFiltersRv, 0).findViewById(R.id.parent_lyt).performClick();
        row(search.filterItemsRv, 2).findViewById(R.id.parent_lyt).performClick();
        loaded();
        assertShown(3, 206, 204, 211);
        click(R.id.clean_filters);
        loaded();
        assertShown(13, NEWEST);
    }

    @Test
    public void eachSortReloadsInItsOrderAndMovesTheTick() {
        type(categoryTab().findViewById(R.id.search_et), "");
        searchShown(R.id.nav_category);
        int[] buttons = {R.id.sort_alphabetical_btn, R.id.sort_best_sells_btn, R.id.sort_most_expensive_btn,
                R.id.sort_cheapest_btn, R.id.sort_most_popular_btn, R.id.sort_most_visited_btn, R.id.sort_newest_btn};
        int[] labels = {R.string.alphabetical, R.string.best_sells, R.string.most_expensive,
                R.string.cheapest, R.string.most_popular, R.string.most_visited, R.string.newest};
        int[] ticks = {R.id.alphabetical_tick_ic, R.id.best_sells_tick_ic, R.id.most_expensive_tick_ic,
                R.id.cheapest_tick_ic, R.id.most_popular_tick_ic, R.id.most_visited_tick_ic, R.id.newest_tick_ic};
        Integer[][] orders = {
                {207, 208, 209, 211, 203, 212, 210, 201, 202, 206},
                {212, 203, 202, 211, 204, 209, 201, 213, 210, 208},
                {206, 201, 202, 213, 211, 210, 204, 203, 207, 208},
                {205, 212, 209, 208, 203, 207, 204, 210, 211, 213},
                {201, 202, 209, 211, 203, 204, 205, 206, 207, 208},
                {202, 201, 206, 205, 211, 204, 209, 213, 212, 203},
                NEWEST};
        click(R.id.sort_btn);
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            loaded();
            assertShown(13, orders[i]);
            assertEquals(main.getString(labels[i]), text(R.id.sort_btn));
            for (int tick : ticks)
                assertEquals(tick == ticks[i] ? View.VISIBLE : View.GONE, search.getView().findViewById(tick).getVisibility());
        }
    }

    @Test
    public void productsOpenTheirDetailScreenAndBackLeavesTheSearch() {
        type(categoryTab().findViewById(R.id.search_et), "");
        searchShown(R.id.nav_category);
        // in NEWEST order: 201 simple, 202 variable, 208 external, 207 grouped
        int[] positions = {3, 4, 7, 8};
        Class<?>[] screens = {ProductDetailActivity.class, ProductDetailActivity.class,
                GroupedProductDetailActivity.class, GroupedProductDetailActivity.class};
        for (int i = 0; i < positions.length; i++) {
            row(search.productsRv, positions[i]).findViewById(R.id.parent_lyt).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass reads the
            // intent from its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(NEWEST[positions[i]].intValue(), ((Product) next.getSerializableExtra("product")).product_id);
        }
        // The back button must leave the search and show CategoryFragment again.
        click(R.id.back_btn);
        waitUntil(() -> shown(R.id.nav_category) instanceof CategoryFragment);
    }

    @Test
    public void aSortChosenWhileAnotherLoadsShowsOnlyItsOwnPages() {
        type(categoryTab().findViewById(R.id.search_et), "");
        searchShown(R.id.nav_category);
        click(R.id.sort_btn);
        click(R.id.sort_alphabetical_btn);
        click(R.id.sort_newest_btn);
        loaded();
        click(R.id.close_sort_page_btn);
        dragListUp();
        loaded();
        assertShown(13, 213, 209, 206, 201, 202, 205, 204, 208, 207, 210, 203, 211, 212);
    }

    @Test
    public void aFailedLoadEndsTheLoadingAndTheNextSearchLoads() {
        type(categoryTab().findViewById(R.id.search_et), "");
        searchShown(R.id.nav_category);
        // The key has the server's form, method then route. From now on every product query gets
        // an error answer.
        server.failing().add("GET products");
        type(search.searchEt, "گوشی");
        loaded();
        // After the failed load, loaded() returns and the loading bar must be hidden; the same
        // query then succeeds once the failure is cleared.
        assertEquals(View.GONE, search.secondLoadingPb.getVisibility());
        server.failing().clear();
        type(search.searchEt, "گوشی");
        loaded();
        assertShown(2, 201, 202);
    }

    @Test
    public void anotherCategoryBringsItsOwnFilters() {
        openLaptops();
        RecyclerView filterRows = search.customFiltersRv;
        waitUntil(() -> filterRows.getAdapter().getItemCount() == 3);
        click(R.id.filters_btn);
        click(R.id.filter_by_cats_btn);
        row(row(search.filterCatsRv, 1).findViewById(R.id.sub_cats_rv), 0).findViewById(R.id.cat_item_btn).performClick();
        loaded();
        // the brands of the mobiles (50, 51, 52), then their colour, storage and RAM
        waitUntil(() -> filterRows.getAdapter().getItemCount() == 4);
        assertEquals(3, search.filters.get(0).filterValues.size());
    }
}
