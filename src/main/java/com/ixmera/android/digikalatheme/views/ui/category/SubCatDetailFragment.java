/*
 * Shows one category's detail screen: a grid of its child categories, a brand strip, three product
 * rows sorted by popularity, newest and best sales, and an on-sale list. The category comes from
 * the fragment arguments. When only an id is passed, loadCategory hides the layout, fetches the
 * category, then runs setupContent and reveals the screen. Each section's list is a field of the
 * fragment instance, so it outlives a rebuilt view, and each setup method fetches only while its
 * list is empty. See-all buttons, the search box and leaf subcategory taps open the search screen,
 * passing a serialized GetProductsParams under the "params" key.
 */
package com.ixmera.android.digikalatheme.views.ui.category;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Brand;
import com.ixmera.android.digikalatheme.models.Category;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsResponse;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import app.ui.adapters.BrandAdapter;
import app.ui.adapters.ProductListAdapter;
import app.ui.adapters.SubCategoryGridAdapter;
import app.ui.adapters.VerticalProductAdapter;
import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.BrandsCallback;
import app.network.api.callbacks.CategoriesCallback;
import app.network.api.callbacks.ProductsCallback;
import app.network.sort.SortBy;
import app.ui.VerticalDividerItemDecorator;
import app.ui.ShopUtils;
import app.listeners.OnProductClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the product click listener for all four product adapters and as the editor action
 * listener for the search box.
 */
public class SubCatDetailFragment extends Fragment implements OnProductClickListener, TextView.OnEditorActionListener {


    /**
     * Stays null until the arguments or loadCategory supply it; setupContent and every fetch read
     * category.term_id, so they may only run once this is set.
     */
    public Category category;
    /**
     * Set in onAttach, so it is available before onCreateView, which hands it to adapters, API
     * requests and toasts.
     */
    public Context context;
    public View rootView;
    public AppCompatImageButton backButton;
    public EditText searchEt;
    public RecyclerView categoryRv;
    public RecyclerView brandsRv;
    public RecyclerView popularRv;
    public RecyclerView newestRv;
    public RecyclerView bestSellRv;
    public RecyclerView saleRv;
    public SubCategoryGridAdapter categoryAdapter;
    public BrandAdapter brandAdapter;
    public ProductListAdapter popularAdapter;
    public ProductListAdapter newestAdapter;
    public ProductListAdapter bestSellAdapter;
    public VerticalProductAdapter saleAdapter;
    public LinearLayout wholeView;
    public DilatingDotsProgressBar loadingPb;
    public Button popularSeeAllBtn;
    public Button newestSeeAllBtn;
    public Button bestSellSeeAllBtn;
    /**
     * Read only by loadCategory, when no "category" argument was passed.
     */
    public String catId = null;
    public LinearLayout onSaleLayout;
    public ProgressBar brandsPb;
    public ProgressBar popularPb;
    public ProgressBar newestPb;
    public ProgressBar bestSellPb;
    public ProgressBar onSalePb;

    // Lists
    public List<Brand> brands = new ArrayList<>();
    /**
     * These lists belong to the fragment rather than its view, so a rebuilt view gets new adapters
     * around the results already held and skips the refetch.
     */
    public List<Product> bestSellProducts = new ArrayList<>();
    public List<Product> popularProducts = new ArrayList<>();
    public List<Product> newestProducts = new ArrayList<>();
    public List<Product> saleProducts = new ArrayList<>();

    public SubCatDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may carry a full serialized Category under "category" or only an id under
        // "catId"; missing keys leave the fields null.
        if (getArguments() != null) {
            category = (Category) getArguments().getSerializable("category");
            catId = getArguments().getString("catId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_sub_cat_detail, container, false);
        bindViews();
        // Without a category the screen starts hidden and is filled asynchronously; otherwise it
        // is populated at once from the argument.
        if (category == null) {
            loadCategory();
        } else {
            setupContent();
        }

        return rootView;
    }

    public final void bindViews() {
        categoryRv = rootView.findViewById(R.id.sub_cat_grid_rv);
        brandsRv = rootView.findViewById(R.id.subCatPopularBrands);
        popularRv = rootView.findViewById(R.id.subCatPopularProducts);
        newestRv = rootView.findViewById(R.id.subCatNewestProductsRv);
        bestSellRv = rootView.findViewById(R.id.subCatBestSellerProductsRv);
        saleRv = rootView.findViewById(R.id.specialSaleRv);
        wholeView = rootView.findViewById(R.id.whole_view);
        loadingPb = rootView.findViewById(R.id.loadingPb);
        popularSeeAllBtn = rootView.findViewById(R.id.popular_products_see_all_btn);
        newestSeeAllBtn = rootView.findViewById(R.id.newest_products_see_all_btn);
        bestSellSeeAllBtn = rootView.findViewById(R.id.subCat_best_seller_see_all_btn);
        backButton = rootView.findViewById(R.id.action_back_btn);
        searchEt = rootView.findViewById(R.id.search_et);
        onSaleLayout = rootView.findViewById(R.id.on_sale_products_lyt);
        brandsPb = rootView.findViewById(R.id.brands_pb);
        popularPb = rootView.findViewById(R.id.popular_products_pb);
        newestPb = rootView.findViewById(R.id.newest_products_pb);
        bestSellPb = rootView.findViewById(R.id.best_seller_pb);
        onSalePb = rootView.findViewById(R.id.on_sale_product_pb);
    }

    /**
     * setupListeners runs last because it attaches a click listener to categoryAdapter, which
     * setupCategoryGrid creates; calling it first would throw a NullPointerException.
     */
    public final void setupContent() {
        // The hint is the search_title_format string resource with the category name substituted,
        // so the box names the category being browsed.
        searchEt.setHint(getString(R.string.search_title_format, category.name));
        setupCategoryGrid();
        setupBrands();
        setupPopularProducts();
        setupNewestProducts();
        setupBestSellProducts();
        setupSaleProducts();
        setupListeners();
    }

    public final void setupListeners() {
        popularSeeAllBtn.setOnClickListener(this::onPopularSeeAllClick);

        newestSeeAllBtn.setOnClickListener(this::onNewestSeeAllClick);

        bestSellSeeAllBtn.setOnClickListener(this::onBestSellSeeAllClick);

        backButton.setOnClickListener(this::onBackClick);

        searchEt.setOnEditorActionListener(this);

        // Subcategory taps are routed through onSubCategoryClick to openSubCategory.
        categoryAdapter.setClickListener((item, position) -> onSubCategoryClick(item, position));
    }

    private void onPopularSeeAllClick(View view) {
        openSearch(SortBy.MOST_POPULAR);
    }

    private void onNewestSeeAllClick(View view) {
        openSearch(SortBy.NEWEST);
    }

    private void onBestSellSeeAllClick(View view) {
        openSearch(SortBy.BEST_SELLS);
    }

    private void onBackClick(View view) {
        // navigateUp returns to the previous destination on the navigation back stack.
        NavHostFragment.findNavController(this).navigateUp();
    }

    /**
     * A category with at least one child opens another instance of this screen for it; a null or
     * empty child list marks a leaf, which goes straight to the search screen filtered by its
     * term_id. For example, a child whose sub list has size 0 opens search rather than a new
     * detail screen.
     */
    private void openSubCategory(Category category, int position) {
        if (category.sub != null && category.sub.size() > 0) {
            ShopUtils.navigateToCategory(this, R.id.action_global_subCatDetailFragment, category, null);
        } else {
            GetProductsParams params = new GetProductsParams();
            params.setCatId(category.term_id, null);
            Bundle bundle = new Bundle();
            bundle.putSerializable("params", params);
            NavHostFragment.findNavController(this).navigate(R.id.action_global_searchFragment, bundle);
        }
    }

    public final void setupCategoryGrid() {
        // The grid is built from the current category's direct children.
        categoryAdapter = new SubCategoryGridAdapter(context, category.sub);
        categoryRv.setAdapter(categoryAdapter);

    }

    public final void setupBrands() {
        brandAdapter = new BrandAdapter(context, brands);
        brandsRv.setAdapter(brandAdapter);

        // Adds a divider drawable between brand items; the RecyclerView is new for each inflated
        // view, so it gets one decoration.
        brandsRv.addItemDecoration(new VerticalDividerItemDecorator(ContextCompat.getDrawable(getContext(), R.drawable.divider)));

        // An empty list means nothing was fetched yet, or the last fetch returned nothing, in
        // which case the next view creation fetches again.
        if (brands.size() <= 0) {
            ApiRequests.fetchBrandsByCategory(context, category.term_id, new BrandsCallback() {
                @Override
                public void onSuccess(List<Brand> brands) {
                    // The response can arrive after the fragment has left its activity; the result
                    // is dropped then, leaving the list empty so a later view refetches.
                    if (isAdded()) {
                        // The qualified field name is needed because the callback parameter is
                        // also called brands and shadows the field.
                        SubCatDetailFragment.this.brands.addAll(brands);
                        brandAdapter.notifyDataSetChanged();
                        brandsPb.setVisibility(View.GONE);
                        brandsRv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {
                    // Only a toast is shown; the progress bar stays visible and the brand list
                    // stays hidden.
                    ToastUtils.showErrorToast(context);
                }
            });
        } else {
            brandsPb.setVisibility(View.GONE);
            brandsRv.setVisibility(View.VISIBLE);
        }

        // Tapping a brand opens the search screen through ShopUtils.navigateToBrand.
        brandAdapter.setOnBrandClickListener((brand, position) -> onBrandClick(brand, position));
    }

    private void onBrandClick(Brand brand, int position) {
        ShopUtils.navigateToBrand(this, brand, R.id.action_global_searchFragment);
    }

    /**
     * Loads the category's products sorted by popularity into the horizontal list, following the
     * same fetch-once pattern as setupBrands.
     */
    public final void setupPopularProducts() {
        popularAdapter = new ProductListAdapter(context, popularProducts);
        popularAdapter.setOnProductClickListener(this);
        popularRv.setAdapter(popularAdapter);

        // The request filters by this category's term_id and sorts with SortBy.MOST_POPULAR.
        if (popularProducts.size() <= 0) {
            GetProductsParams params = new GetProductsParams();
            params.setSortType(SortBy.MOST_POPULAR);
            params.setCatId(category.term_id, null);

            ApiRequests.fetchProducts(context, params, new ProductsCallback() {
                @Override
                public void onSuccess(GetProductsResponse response) {
                    if (isAdded()) {
                        popularProducts.addAll(response.products);
                        popularAdapter.notifyDataSetChanged();
                        // The progress bar is swapped for the list only after data has arrived; on
                        // error both keep their initial state.
                        popularPb.setVisibility(View.GONE);
                        popularRv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(context);
                }
            });
        } else {
            popularPb.setVisibility(View.GONE);
            popularRv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Same flow as setupPopularProducts, but the request sorts with SortBy.NEWEST.
     */
    public final void setupNewestProducts() {
        newestAdapter = new ProductListAdapter(context, newestProducts);
        newestAdapter.setOnProductClickListener(this);
        newestRv.setAdapter(newestAdapter);

        if (newestProducts.size() <= 0) {
            GetProductsParams params = new GetProductsParams();
            params.setSortType(SortBy.NEWEST);
            params.setCatId(category.term_id, null);

            ApiRequests.fetchProducts(context, params, new ProductsCallback() {
                @Override
                public void onSuccess(GetProductsResponse response) {
                    if (isAdded()) {
                        newestProducts.addAll(response.products);
                        newestAdapter.notifyDataSetChanged();
                        newestPb.setVisibility(View.GONE);
                        newestRv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(context);
                }
            });
        } else {
            newestPb.setVisibility(View.GONE);
            newestRv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as setupPopularProducts, but the request sorts with SortBy.BEST_SELLS.
     */
    public final void setupBestSellProducts() {
        bestSellAdapter = new ProductListAdapter(context, bestSellProducts);
        bestSellAdapter.setOnProductClickListener(this);
        bestSellRv.setAdapter(bestSellAdapter);

        if (bestSellProducts.size() <= 0) {
            GetProductsParams params = new GetProductsParams();
            params.setSortType(SortBy.BEST_SELLS);
            params.setCatId(category.term_id, null);

            ApiRequests.fetchProducts(context, params, new ProductsCallback() {
                @Override
                public void onSuccess(GetProductsResponse response) {
                    if (isAdded()) {
                        bestSellProducts.addAll(response.products);
                        bestSellAdapter.notifyDataSetChanged();
                        bestSellPb.setVisibility(View.GONE);
                        bestSellRv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(context);
                }
            });
        } else {
            bestSellPb.setVisibility(View.GONE);
            bestSellRv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the vertical on-sale list with this category's sale products ordered by best sales;
     * the whole section is hidden when the server reports none.
     */
    public final void setupSaleProducts() {
        saleAdapter = new VerticalProductAdapter(context, saleProducts);
        saleAdapter.setOnItemClickListener(this);
        saleRv.setAdapter(saleAdapter);

        if (saleProducts.size() <= 0) {

            GetProductsParams params = new GetProductsParams();
            params.setCatId(category.term_id, null);
            // The onlyOnSale flag limits results to discounted products, combined with the
            // category filter and BEST_SELLS sort.
            params.setOnlyOnSale(true);
            params.setSortType(SortBy.BEST_SELLS);

            ApiRequests.fetchProducts(context, params, new ProductsCallback() {
                @Override
                public void onSuccess(GetProductsResponse response) {
                    if (isAdded()) {
                        // The server's totalCount decides whether the section is shown; a count of
                        // 0 hides the entire on-sale layout, including its header and progress
                        // bar, instead of leaving an empty list.
                        if (response.totalCount > 0) {
                            saleProducts.addAll(response.products);
                            saleAdapter.notifyDataSetChanged();
                            saleRv.setVisibility(View.VISIBLE);
                            onSalePb.setVisibility(View.GONE);
                        } else {
                            onSaleLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(context);
                }
            });
        } else {
            // Cached sale products mean the earlier response had a positive totalCount, so the
            // list is simply shown again.
            onSalePb.setVisibility(View.GONE);
            saleRv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the whole layout behind the loading dots, fetches the category for catId, then builds
     * and reveals the screen.
     */
    public final void loadCategory() {
        hideContent();

        ApiRequests.fetchCategory(context, catId, new CategoriesCallback() {
            @Override
            public void onSuccess(List<Category> categories) {
                if (isAdded()) {
                    // The first returned category is used, so the response must contain at least
                    // one entry; an empty list would throw IndexOutOfBoundsException here.
                    category = categories.get(0);
                    setupContent();
                    // The layout becomes visible once all sections are set up; each product row
                    // still shows its own progress bar until its request finishes.
                    showContent();
                }
            }

            @Override
            public void onError() {
                // On failure the layout stays hidden and the loading dots keep animating; nothing
                // retries.
                ToastUtils.showErrorToast(context);
            }
        });
    }

    /**
     * Used by the three see-all buttons; the search screen receives this category's id and the
     * row's sort order, so it lists the same products as the row, in full.
     */
    public final void openSearch(SortBy sortBy) {
        GetProductsParams params = new GetProductsParams();
        params.setCatId(category.term_id, null);
        params.setSortType(sortBy);
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        NavHostFragment.findNavController(this).navigate(R.id.action_global_searchFragment, bundle);
    }


    public final void hideContent() {
        wholeView.setVisibility(View.GONE);
        // DilatingDotsProgressBar.show starts the dotted loading animation over the hidden layout.
        loadingPb.show();
    }


    public final void showContent() {
        wholeView.setVisibility(View.VISIBLE);
        loadingPb.hide();
    }


    /**
     * Unlike openSearch, no category filter is set, and an empty query leaves the search term
     * unset, so the search screen opens with default params.
     */
    public final void searchFor(String text) {
        GetProductsParams params = new GetProductsParams();
        if (!text.equals("")) {
            params.setSearch(text);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        NavHostFragment.findNavController(this).navigate(R.id.action_global_searchFragment, bundle);
    }


    @Override
    public void onProductClick(Product product) {
        // Product taps from all four product adapters arrive here and open the product detail
        // screen.
        ShopUtils.openProductDetail(context, product, "");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled; true marks the event as consumed, and
        // false for other actions lets the default handling continue.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ShopUtils.hideKeyboard(context, searchEt);
            // The query is read before the box is cleared, so it is passed on intact while the box
            // is empty when the user comes back.
            String query = searchEt.getText().toString();
            searchEt.setText("");
            searchFor(query);
            return true;
        }
        return false;
    }

    /**
     * Public entry point for the category grid's click listener; it passes the tapped child
     * category on to openSubCategory.
     */
    public void onSubCategoryClick(Category category, int position) {
        openSubCategory(category, position);
    }
}
