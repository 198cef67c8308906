/*
 * Walks the category tab of MainActivity against the test server's category tree, checking what
 * each list shows and where each tap lands. The helpers read the tab's current screen from its
 * NavHostFragment, wait for a wanted fragment class that has a view, and lay the window out so
 * rows exist. Searches are checked through the GetProductsParams a SearchFragment receives, after
 * which Back returns to the screen before. The tree used: top category 10 with child 11 (which has
 * child 13) and leaf child 12, top leaf 40, brands 50 to 52, and a chip whose only brand is 53.
 */
package com.ixmera.android.digikalatheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixmera.android.digikalatheme.application.App;
import com.ixmera.android.digikalatheme.models.Brand;
import com.ixmera.android.digikalatheme.models.Category;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
import com.ixmera.android.digikalatheme.views.activities.MainActivity;
import com.ixmera.android.digikalatheme.views.activities.ProductDetailActivity;
import com.ixmera.android.digikalatheme.views.activities.SplashActivity;
import com.ixmera.android.digikalatheme.views.ui.SearchFragment;
import com.ixmera.android.digikalatheme.views.ui.category.CategoryFragment;
import com.ixmera.android.digikalatheme.views.ui.category.SubCatDetailFragment;
import com.ixmera.android.digikalatheme.views.ui.category.SubCategoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.sort.SortBy;
import app.viewmodels.MainViewModel;

public class CategoryTest extends ShopTest {

    private MainActivity main;

    /** From the app's start (the home tab loads the ads first), then the category tab. */
    private CategoryFragment start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        waitUntil(() -> ((App) main.getApplication()).getAds().size() > 0);
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_category);
        CategoryFragment category = (CategoryFragment) shown();
        waitUntil(() -> category.categories.size() > 0 && category.brands.size() > 0);
        layout();
        return category;
    }

    /**
     * The host's primary navigation fragment is the destination on top of that tab's back stack.
     */
    private Fragment shown() {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentByTag("tab_" + R.id.nav_category);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Waits for the tab to show a fragment of the given class, with its view, laid out. */
    private <T extends Fragment> T await(Class<T> type) {
        // Navigation commits a fragment and creates its view later, so both the class and the view
        // are checked before laying out.
        waitUntil(() -> type.isInstance(shown()) && shown().getView() != null);
        layout();
        return type.cast(shown());
    }

    private void layout() {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View row(View root, int list, int position) {
        // Callers must have run layout() since the list last changed, or the holder is null.
        return ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(View root, int list) {
        // Counts adapter items, so rows not laid out on screen are included.
        return ((RecyclerView) root.findViewById(list)).getAdapter().getItemCount();
    }

    private static void click(View view, int id) {
        // performClick returns true only when a click listener ran, so this also fails for a view
        // with no listener.
        assertTrue(view.findViewById(id).performClick());
    }

    /** The search the tab shows now, its params, and back to the screen before. */
    private GetProductsParams searchParamsThenBack(Class<? extends Fragment> back) {
        // The query arrives as the Serializable params argument; after Back the previous screen is
        // awaited so the next lookup finds its views.
        GetProductsParams params = (GetProductsParams) await(SearchFragment.class).getArguments().getSerializable("params");
        main.onBackPressed();
        await(back);
        return params;
    }

    private static List<Integer> brandIds(List<Brand> brands) {
        List<Integer> ids = new ArrayList<>();
        for (Brand b : brands) {
            ids.add(b.term_id);
        }
        return ids;
    }

    @Test
    public void categoryTabShowsCategoriesChipsAndBrands() {
        CategoryFragment category = start();
        View root = category.getView();
        assertEquals(4, count(root, R.id.categories_rv));
        assertEquals("کالای دیجیتال", category.categories.get(0).name);
        assertEquals(2, count(row(root, R.id.categories_rv, 0), R.id.cat_items_rv));
        assertEquals(4, count(root, R.id.popular_brands_cats_rv));
        assertEquals(Arrays.asList(50, 51, 52), brandIds(category.brands));
        assertEquals(3, count(root, R.id.brands_rv));
        assertEquals(View.VISIBLE, root.findViewById(R.id.brands_rv).getVisibility());
        // a chip reloads only the brand grid, for its category
        click(row(root, R.id.popular_brands_cats_rv, 1), R.id.cat_item_lyt);
        waitUntil(() -> category.brands.size() == 1);
        assertEquals(53, category.brands.get(0).term_id);
        assertTrue(shown() instanceof CategoryFragment);
    }

    @Test
    public void eachKindOfCategoryLandsOnItsScreen() {
        CategoryFragment category = start();
        // a top category with children: the sub-category screen, with the category itself
        click(row(category.getView(), R.id.categories_rv, 0), R.id.cat_seeAllBtn);
        SubCategoryFragment sub = await(SubCategoryFragment.class);
        assertEquals(10, ((Category) sub.getArguments().getSerializable("category")).term_id);
        main.onBackPressed();
        // a child with children: the detail screen, with only its id
        View digital = row(await(CategoryFragment.class).getView(), R.id.categories_rv, 0);
        click(row(digital, R.id.cat_items_rv, 0), R.id.parent_lyt);
        SubCatDetailFragment detail = await(SubCatDetailFragment.class);
        // From the category tab a child with children travels only as the String id 11, and the
        // screen loads the category itself, hence the wait on detail.category.
        assertNull(detail.getArguments().getSerializable("category"));
        assertEquals("11", detail.getArguments().getString("catId"));
        waitUntil(() -> detail.category != null);
        assertEquals("موبایل", detail.category.name);
        main.onBackPressed();
        // a leaf, child or top: the search in that category
        digital = row(await(CategoryFragment.class).getView(), R.id.categories_rv, 0);
        click(row(digital, R.id.cat_items_rv, 1), R.id.parent_lyt);
        // Leaf child 12 and top leaf 40 both go straight to a search with their id as the only
        // category.
        assertEquals(Arrays.asList(12), searchParamsThenBack(CategoryFragment.class).getCatId());
        click(row(shown().getView(), R.id.categories_rv, 3), R.id.cat_seeAllBtn);
        assertEquals(Arrays.asList(40), searchParamsThenBack(CategoryFragment.class).getCatId());
    }

    @Test
    public void brandAndSearchBoxOpenTheSearch() {
        CategoryFragment category = start();
        click(row(category.getView(), R.id.brands_rv, 1), R.id.parent_lyt);
        GetProductsParams brand = searchParamsThenBack(CategoryFragment.class);
        // A brand becomes a pa_brand filter holding its id, not a category.
        assertEquals("pa_brand", brand.filterParams.get(0).slug);
        assertEquals(Arrays.asList(51), brand.filterParams.get(0).ids);
        category.searchEditText.setText("پارس");
        category.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GetProductsParams search = searchParamsThenBack(CategoryFragment.class);
        assertEquals("پارس", search.getSearch());
        // Text typed on the category tab searches with category list [0].
        assertEquals(Arrays.asList(0), search.getCatId());
    }

    @Test
    public void subCategoryScreenShowsItsCategory() {
        CategoryFragment category = start();
        click(row(category.getView(), R.id.categories_rv, 0), R.id.cat_seeAllBtn);
        View root = await(SubCategoryFragment.class).getView();
        waitUntil(() -> root.findViewById(R.id.subCatBestSellerProductsRv).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.subCatPopularBrands).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.subCatPopularProducts).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.subCatNewestProductsRv).getVisibility() == View.VISIBLE);
        layout();
        // App ads of position 1: two slides in the header, two offer banners
        ViewPager header = (ViewPager) ((ViewGroup) root.findViewById(R.id.headerSlider)).getChildAt(0);
        assertEquals(2, header.getAdapter().getCount());
        // a header slide follows its link: category 12, through the category tab's deep link
        for (int i = 0; i < header.getChildCount(); i++) {
            // ViewPager places pages side by side and the showing page has left edge 0, so only
            // that slide is clicked.
            if (header.getChildAt(i).getLeft() == 0) {
                click(header.getChildAt(i), R.id.parent_lyt);
            }
        }
        Intent slide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The slide link reaches the category tab through a navigation deep link, whose arguments
        // sit in this extra bundle.
        assertEquals("12", slide.getBundleExtra("android-support-nav:controller:deepLinkExtras").getString("catId"));
        assertEquals(2, count(root, R.id.offers_rv));
        assertEquals(2, count(root, R.id.sub_cat_rv));
        assertEquals(3, count(root, R.id.subCatPopularBrands));
        assertEquals(7, count(root, R.id.subCatPopularProducts));
        assertEquals(7, count(root, R.id.subCatNewestProductsRv));
        assertEquals(7, count(root, R.id.subCatBestSellerProductsRv));
        // the offer banner of product 213 opens its detail by id; a product opens its detail
        click(row(root, R.id.offers_rv, 0), R.id.parent_lyt);
        Intent banner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An offer banner passes only the String productId, while a product row passes the whole
        // Product.
        assertEquals("213", banner.getStringExtra("productId"));
        click(row(root, R.id.subCatBestSellerProductsRv, 0), R.id.parent_lyt);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(203, ((Product) detail.getSerializableExtra("product")).product_id);
        // "see all" searches this category with the row's sort
        click(root, R.id.newest_products_see_all_btn);
        GetProductsParams newest = searchParamsThenBack(SubCategoryFragment.class);
        assertEquals(Arrays.asList(10), newest.getCatId());
        assertEquals(SortBy.NEWEST, newest.getSortType());
        // a sub-category with children goes to the detail screen with the category itself
        click(row(shown().getView(), R.id.sub_cat_rv, 0), R.id.cat_seeAllBtn);
        SubCatDetailFragment detailScreen = await(SubCatDetailFragment.class);
        // Inside the sub-category screen a child with children passes the Category and no catId,
        // unlike the path from the category tab.
        assertEquals(11, ((Category) detailScreen.getArguments().getSerializable("category")).term_id);
        assertNull(detailScreen.getArguments().getString("catId"));
    }

    @Test
    public void subCatDetailScreenShowsItsCategory() {
        CategoryFragment category = start();
        View digital = row(category.getView(), R.id.categories_rv, 0);
        click(row(digital, R.id.cat_items_rv, 0), R.id.parent_lyt);
        SubCatDetailFragment detail = await(SubCatDetailFragment.class);
        waitUntil(() -> detail.saleRv.getVisibility() == View.VISIBLE && detail.bestSellRv.getVisibility() == View.VISIBLE
                && detail.brandsRv.getVisibility() == View.VISIBLE && detail.popularRv.getVisibility() == View.VISIBLE
                && detail.newestRv.getVisibility() == View.VISIBLE);
        layout();
        assertEquals(View.VISIBLE, detail.wholeView.getVisibility());
        // Category 11 has one child, 13, shown as the single grid cell.
        assertEquals(1, detail.categoryAdapter.getItemCount());
        assertEquals(Arrays.asList(50, 51, 52), brandIds(detail.brands));
        assertEquals(5, detail.popularProducts.size());
        assertEquals(5, detail.newestProducts.size());
        assertEquals(203, detail.bestSellProducts.get(0).product_id);
        // only the products on sale in this category
        assertEquals(2, detail.saleProducts.size());
        // a leaf cell searches its category
        click(row(detail.getView(), R.id.sub_cat_grid_rv, 0), R.id.grid_item_1);
        assertEquals(Arrays.asList(13), searchParamsThenBack(SubCatDetailFragment.class).getCatId());
        detail.bestSellSeeAllBtn.performClick();
        GetProductsParams best = searchParamsThenBack(SubCatDetailFragment.class);
        assertEquals(Arrays.asList(11), best.getCatId());
        assertEquals(SortBy.BEST_SELLS, best.getSortType());
        detail.searchEt.setText("شارژر");
        detail.searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("شارژر", searchParamsThenBack(SubCatDetailFragment.class).getSearch());
        // The screen's own back button returns to the category tab.
        detail.backButton.performClick();
        await(CategoryFragment.class);
    }

    @Test
    public void anEmptyCategoryListAndALeftTabLeaveNoStaleWork() {
        CategoryFragment category = start();
        // ViewModelProvider on the activity returns the MainViewModel instance the tab observes,
        // so this setValue reaches the fragment.
        MainViewModel model = new ViewModelProvider(main).get(MainViewModel.class);
        model.categories.setValue(new ArrayList<>());
        // An empty list keeps the screen visible rather than hiding it.
        assertEquals(View.VISIBLE, category.wholeView.getVisibility());
        click(row(category.getView(), R.id.categories_rv, 0), R.id.cat_seeAllBtn);
        await(SubCategoryFragment.class);
        // Once the tab is left, nothing may still observe categories, so no later value can reach
        // its destroyed view.
        assertFalse(model.categories.hasObservers());
    }
}
