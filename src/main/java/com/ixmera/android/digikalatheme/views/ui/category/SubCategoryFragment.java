/*
 * Builds a category landing screen with an ad header slider, offer banners, a sub-category list, a
 * brand list and three product rails (most popular, newest, best-selling). The category arrives in
 * the fragment arguments, either as a serialized object or as an id. With only the id, the screen
 * stays hidden behind a loading indicator until the category is fetched. populateContent then
 * fills every section, and each rail fetches into a list its adapter already wraps. Clicks and
 * searches lead elsewhere through the Navigation component, passing GetProductsParams under the
 * "params" key, or through ShopUtils.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.application.App;
import com.ixmera.android.digikalatheme.models.Ad;
import com.ixmera.android.digikalatheme.models.BaseBanner;
import com.ixmera.android.digikalatheme.models.Brand;
import com.ixmera.android.digikalatheme.models.Category;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsResponse;
import com.google.android.material.appbar.AppBarLayout;
import com.smarteist.autoimageslider.SliderView;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import app.ui.adapters.BannerSliderAdapter;
import app.ui.adapters.BrandAdapter;
import app.ui.adapters.CategoriesAdapter;
import app.ui.adapters.OfferBannerAdapter;
import app.ui.adapters.ProductListAdapter;
import app.cart.ToastUtils;
import app.listeners.OnProductClickListener;
import app.network.ApiRequests;
import app.network.sort.SortBy;
import app.network.api.callbacks.BrandsCallback;
import app.network.api.callbacks.CategoriesCallback;
import app.network.api.callbacks.ProductsCallback;
import app.ui.DividerItemDecoration;
import app.ui.ShopUtils;
import app.viewmodels.MainViewModel;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryFragment extends Fragment implements OnProductClickListener, TextView.OnEditorActionListener {
    /**
     * Inflated layout for this fragment; bindViews looks up every view field from it, so it must
     * be set before bindViews runs.
     */
    private View rootView;
    /**
     * Stays null until it comes from the arguments or from loadCategory. Every setup method reads
     * its term_id or sub, so populateContent must not run while it is null.
     */
    private Category category = null;
    /**
     * Only consulted when no category object was passed, as the id sent to fetchCategory.
     */
    private String categoryId = null;
    /**
     * Captured in onAttach, which runs before onCreate and onCreateView. It is therefore set
     * before any adapter, request or toast uses it.
     */
    private Context context;
    private RecyclerView offersRecycler;
    private RecyclerView subCategoryRecycler;
    private RecyclerView popularBrandsRecycler;
    private RecyclerView popularProductsRecycler;
    private RecyclerView newestRecycler;
    private RecyclerView bestSellerRecycler;
    private CategoriesAdapter categoryAdapter;
    private BrandAdapter brandAdapter;
    /**
     * Backing lists live as long as the fragment instance, not its view, and adapters wrap them
     * directly. Results are added in place, so the adapter sees them after notifyDataSetChanged. A
     * list that is already filled when its setup runs again skips the network call.
     */
    private List<Category> subCategories = new ArrayList<>();
    private List<Brand> brands = new ArrayList<>();
    private List<Product> products = new ArrayList<>();
    private List<Product> bestSellers = new ArrayList<>();
    private List<Product> popularProducts = new ArrayList<>();
    private List<Product> newestProducts = new ArrayList<>();
    /**
     * One ProductListAdapter per rail, each wrapping its own list and sharing onProductClick for
     * taps.
     */
    private ProductListAdapter popularProductsAdapter;
    private ProductListAdapter newestProductsAdapter;
    private ProductListAdapter bestSellerAdapter;
    private SliderView headerSlider;
    private BannerSliderAdapter sliderAdapter;
    /**
     * Animated dots shown by hideContent and hidden by showContent, so they are only visible while
     * the category itself is being fetched.
     */
    private DilatingDotsProgressBar loadingProgress;
    private LinearLayout wholeView;
    private Button popularSeeAllButton;
    private Button newestSeeAllButton;
    private Button bestSellerSeeAllButton;
    private AppBarLayout appBarLayout;
    private AppCompatImageButton backButton;
    private EditText searchEditText;
    private ProgressBar brandsProgress;
    private ProgressBar popularProductsProgress;
    private ProgressBar newestProgress;
    private ProgressBar bestSellerProgress;

    public SubCategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainViewModel mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // getArguments() must not be null here. A missing "category" key yields null from the
        // Bundle, which sends onCreateView down the fetch-by-id path.
        category = (Category) getArguments().getSerializable("category");
        categoryId = getArguments().getString("catId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_sub_category, container, false);
        // Views must be bound before either branch, since hideContent and populateContent both
        // touch them.
        bindViews();
        // Without a category passed in, it is fetched by id first
        if (category == null) {
            loadCategory();
        } else {
            populateContent();
        }
        return rootView;
    }

    private void bindViews() {
        headerSlider = rootView.findViewById(R.id.headerSlider);
        offersRecycler = rootView.findViewById(R.id.offers_rv);
        subCategoryRecycler = rootView.findViewById(R.id.sub_cat_rv);
        popularBrandsRecycler = rootView.findViewById(R.id.subCatPopularBrands);
        popularProductsRecycler = rootView.findViewById(R.id.subCatPopularProducts);
        newestRecycler = rootView.findViewById(R.id.subCatNewestProductsRv);
        bestSellerRecycler = rootView.findViewById(R.id.subCatBestSellerProductsRv);
        wholeView = rootView.findViewById(R.id.whole_view);
        loadingProgress = rootView.findViewById(R.id.loadingPb);
        popularSeeAllButton = rootView.findViewById(R.id.popular_products_see_all_btn);
        newestSeeAllButton = rootView.findViewById(R.id.newest_products_see_all_btn);
        bestSellerSeeAllButton = rootView.findViewById(R.id.subCat_best_seller_see_all_btn);
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        backButton = rootView.findViewById(R.id.action_back_btn);
        searchEditText = rootView.findViewById(R.id.search_et);
        brandsProgress = rootView.findViewById(R.id.brands_pb);
        popularProductsProgress = rootView.findViewById(R.id.popular_products_pb);
        newestProgress = rootView.findViewById(R.id.newest_products_pb);
        bestSellerProgress = rootView.findViewById(R.id.best_seller_pb);
    }


    private void populateContent() {
        // The search box hint names the current category, using the format string's placeholder
        // for category.name.
        searchEditText.setHint(getString(R.string.search_title_format, category.name));
        setupSubCategories();
        setupBrands();
        setupPopularProducts();
        setupNewestProducts();
        setupBestSellers();
        // Listeners go in after setupSubCategories because categoryAdapter only exists once that
        // has run. When the category has no children, the adapter stays null and the sub-category
        // click hookup is skipped.
        setupListeners();
        setupHeaderSlider();
        setupOffers();
    }

    private void setupListeners() {
        if (categoryAdapter != null) {
            categoryAdapter.setClickListener(this::onCategoryClick);
        }
        popularSeeAllButton.setOnClickListener(this::onPopularSeeAllClick);
        newestSeeAllButton.setOnClickListener(this::onNewestSeeAllClick);
        bestSellerSeeAllButton.setOnClickListener(this::onBestSellerSeeAllClick);
        searchEditText.setOnEditorActionListener(this);
        backButton.setOnClickListener(this::onBackClick);
    }

    /**
     * The clicked category parameter shadows the field, so openCategory receives the tapped child,
     * not the screen's own category.
     */
    private void onCategoryClick(View view, Category category, int index) {
        openCategory(category);
    }

    private void onPopularSeeAllClick(View view) {
        openProductList(SortBy.MOST_POPULAR);
    }

    private void onNewestSeeAllClick(View view) {
        openProductList(SortBy.NEWEST);
    }

    private void onBestSellerSeeAllClick(View view) {
        openProductList(SortBy.BEST_SELLS);
    }

    private void onBackClick(View view) {
        NavHostFragment.findNavController(this).navigateUp();
    }

    /**
     * A category with at least one child opens another detail screen of this kind, carrying the
     * object. A leaf category goes straight to search filtered by its term_id. For example, a
     * child whose sub list is empty or null lands on the search screen.
     */
    private void openCategory(Category category) {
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

    /**
     * The "see all" buttons reuse the search screen with the current category filter plus a sort
     * order, so each opens the full list behind the matching rail.
     */
    private void openProductList(SortBy sortType) {
        GetProductsParams params = new GetProductsParams();
        params.setCatId(category.term_id, null);
        params.setSortType(sortType);
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        NavHostFragment.findNavController(this).navigate(R.id.action_global_searchFragment, bundle);
    }

    private void setupHeaderSlider() {
        List<BaseBanner> sliderBanners = new ArrayList<>();
        // The ads come from the App instance, and the offers section reads the same list. Among
        // ads with position 1, those with slide true go to this slider and those with slide false
        // go to offers, so each such ad appears in exactly one of them.
        List<Ad> ads = ((App) requireActivity().getApplication()).getAds();
        for (Ad ad : ads) {
            if (ad.slide && ad.position == 1) {
                sliderBanners.add(ad);
            }
        }
        // With no matching ads the slider is hidden rather than started empty.
        if (sliderBanners.size() > 0) {
            // FIT_XY stretches each banner image to the slider's bounds regardless of aspect
            // ratio.
            sliderAdapter = new BannerSliderAdapter(getContext(), sliderBanners, ImageView.ScaleType.FIT_XY);
            headerSlider.setSliderAdapter(sliderAdapter);
            headerSlider.startAutoCycle();
            sliderAdapter.setClickListener(this::onBannerClicked);
        } else {
            headerSlider.setVisibility(View.GONE);
        }
    }

    // Header banners follow their link the same way the offer banners do.
    private void onBannerClicked(BaseBanner banner) {
        onOfferClicked(banner);
    }

    private void setupOffers() {
        List<BaseBanner> offerBanners = new ArrayList<>();
        List<Ad> ads = ((App) requireActivity().getApplication()).getAds();
        for (Ad ad : ads) {
            if (!ad.slide && ad.position == 1) {
                offerBanners.add(ad);
            }
        }
        // Same visibility rule as the slider: the row is removed from layout when no offer ads
        // match.
        if (offerBanners.size() > 0) {
            OfferBannerAdapter offersAdapter = new OfferBannerAdapter(context, offerBanners);
            offersRecycler.setAdapter(offersAdapter);
            offersAdapter.setOnOfferClickListener(this::onOfferClicked);
        } else {
            offersRecycler.setVisibility(View.GONE);
        }
    }

    private void onOfferClicked(BaseBanner banner) {
        // The banner's link_type selects the target. "cat" opens a category, "prod" opens a
        // product and "external" opens a URL, each using the matching getter on the option. Any
        // other value leaves the click with no effect.
        switch (banner.option.link_type) {
            case "cat":
                openCategoryLink(banner.option.getCat());
                break;
            case "prod":
                openProductLink(banner.option.getProduct());
                break;
            case "external":
                openExternalLink(banner.option.getExternal());
                break;
            default:
                break;
        }
    }

    private void openCategoryLink(String cat) {
        // Only the category string from the banner is passed on; the action id 0 and null category
        // go to ShopUtils as they stand.
        ShopUtils.navigateToCategory(this, 0, null, cat);
    }

    private void openProductLink(String product) {
        // Here the product is given only as the link string with no object, the reverse of
        // onProductClick, which passes the object and an empty string.
        ShopUtils.openProductDetail(context, null, product);
    }

    private void openExternalLink(String externalLink) {
        ShopUtils.openUrl(requireActivity(), externalLink);
    }

    private void setupSubCategories() {
        // Visibility is set explicitly in both branches, so the row shows only when the category
        // has children.
        if (category.sub != null && category.sub.size() > 0) {
            categoryAdapter = new CategoriesAdapter(category.sub, context);
            subCategoryRecycler.setAdapter(categoryAdapter);
            subCategoryRecycler.setVisibility(View.VISIBLE);
        } else {
            subCategoryRecycler.setVisibility(View.GONE);
        }
    }

    private void setupBrands() {
        // The adapter wraps the shared brands list before any fetch, so appending later and
        // notifying is enough to show the results.
        brandAdapter = new BrandAdapter(context, brands);
        popularBrandsRecycler.setAdapter(brandAdapter);
        // Each call gets a freshly inflated recycler, so each view instance carries one divider
        // decoration.
        popularBrandsRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider)));
        if (brands.size() <= 0) {
            // Brands are requested by the current category's term_id. While the request runs,
            // brandsProgress keeps the spinner in place of the list.
            ApiRequests.fetchBrandsByCategory(context, category.term_id, new BrandsCallback() {
                @Override
                public void onSuccess(List<Brand> brandList) {
                    // The response can come back after the fragment has been detached. isAdded() guards
                    // against touching views or state after that. On error the spinner stays
                    // visible and only a toast is shown.
                    if (isAdded()) {
                        brands.addAll(brandList);
                        brandAdapter.notifyDataSetChanged();
                        brandsProgress.setVisibility(View.GONE);
                        popularBrandsRecycler.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(context);
                }
            });
        } else {
            // Brands kept from an earlier view of this same fragment instance are shown at once
            // without another request.
            brandsProgress.setVisibility(View.GONE);
            popularBrandsRecycler.setVisibility(View.VISIBLE);
        }
        // The click listener is attached after the request starts. That still comes before any
        // result, since onSuccess only fires later.
        brandAdapter.setOnBrandClickListener(this::onBrandClick);
    }

    private void onBrandClick(Brand brand, int index) {
        ShopUtils.navigateToBrand(this, brand, R.id.action_global_searchFragment);
    }

    private void setupPopularProducts() {
        popularProductsAdapter = new ProductListAdapter(context, popularProducts);
        popularProductsAdapter.setOnProductClickListener(this::onProductClick);
        popularProductsRecycler.setAdapter(popularProductsAdapter);
        // Requests the category's products sorted by MOST_POPULAR. The two rails below differ only
        // in sort type, list, adapter and spinner.
        if (popularProducts.size() <= 0) {
            GetProductsParams params = new GetProductsParams();
            params.setSortType(SortBy.MOST_POPULAR);
            params.setCatId(category.term_id, null);
            ApiRequests.fetchProducts(context, params, new ProductsCallback() {
                @Override
                public void onSuccess(GetProductsResponse response) {
                    if (isAdded()) {
                        // Results are appended, not swapped in. Because the fetch only runs when
                        // the list is empty, the list holds a single response's products.
                        popularProducts.addAll(response.products);
                        popularProductsAdapter.notifyDataSetChanged();
                        popularProductsProgress.setVisibility(View.GONE);
                        popularProductsRecycler.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(context);
                }
            });
        } else {
            popularProductsProgress.setVisibility(View.GONE);
            popularProductsRecycler.setVisibility(View.VISIBLE);
        }
    }

    private void setupNewestProducts() {
        newestProductsAdapter = new ProductListAdapter(context, newestProducts);
        newestProductsAdapter.setOnProductClickListener(this::onProductClick);
        newestRecycler.setAdapter(newestProductsAdapter);
        if (newestProducts.size() <= 0) {
            GetProductsParams params = new GetProductsParams();
            params.setSortType(SortBy.NEWEST);
            params.setCatId(category.term_id, null);
            ApiRequests.fetchProducts(context, params, new ProductsCallback() {
                @Override
                public void onSuccess(GetProductsResponse response) {
                    // The same isAdded guard as the brands request keeps a late reply from
                    // touching views after detach.
                    if (isAdded()) {
                        newestProducts.addAll(response.products);
                        newestProductsAdapter.notifyDataSetChanged();
                        newestProgress.setVisibility(View.GONE);
                        newestRecycler.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(context);
                }
            });
        } else {
            newestProgress.setVisibility(View.GONE);
            newestRecycler.setVisibility(View.VISIBLE);
        }
    }

    private void setupBestSellers() {
        bestSellerAdapter = new ProductListAdapter(context, bestSellers);
        bestSellerAdapter.setOnProductClickListener(this::onProductClick);
        bestSellerRecycler.setAdapter(bestSellerAdapter);
        if (bestSellers.size() <= 0) {
            GetProductsParams params = new GetProductsParams();
            params.setSortType(SortBy.BEST_SELLS);
            params.setCatId(category.term_id, null);
            ApiRequests.fetchProducts(context, params, new ProductsCallback() {
                @Override
                public void onSuccess(GetProductsResponse response) {
                    // Best sellers fill the same way. The SortBy value, BEST_SELLS here, is the
                    // only thing that sets this rail apart from the other two.
                    if (isAdded()) {
                        bestSellers.addAll(response.products);
                        bestSellerAdapter.notifyDataSetChanged();
                        bestSellerProgress.setVisibility(View.GONE);
                        bestSellerRecycler.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(context);
                }
            });
        } else {
            bestSellerProgress.setVisibility(View.GONE);
            bestSellerRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used when only an id was passed. The whole screen is hidden first, then the fetched list's
     * first element becomes the category. populateContent runs before showContent, so sections are
     * filled before they become visible. For example, a reply of [A, B] makes A the screen's
     * category.
     */
    private void loadCategory() {
        hideContent();
        ApiRequests.fetchCategory(context, categoryId, new CategoriesCallback() {
            @Override
            public void onSuccess(List<Category> categories) {
                if (isAdded()) {
                    category = categories.get(0);
                    populateContent();
                    showContent();
                }
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(context);
            }
        });
    }

    /**
     * Hides both the content and the app bar, so nothing that depends on the category is visible
     * or clickable while it loads.
     */
    private void hideContent() {
        wholeView.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.GONE);
        loadingProgress.show();
    }

    /**
     * The counterpart of hideContent, called only after populateContent in loadCategory.
     */
    private void showContent() {
        wholeView.setVisibility(View.VISIBLE);
        appBarLayout.setVisibility(View.VISIBLE);
        loadingProgress.hide();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The search carries only the typed text and no category id, so results are not limited to
     * this category. Empty text produces params with no search term at all.
     */
    private void performSearch(String text) {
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
        // Rail taps pass the product object with an empty id string, the opposite of how banner
        // product links are opened.
        ShopUtils.openProductDetail(context, product, "");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled, and returning true consumes it. The
        // keyboard is hidden and the box cleared after navigating, so returning to this screen
        // shows an empty field. Any other action returns false for default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ShopUtils.hideKeyboard(context, searchEditText);
            performSearch(searchEditText.getText().toString());
            searchEditText.setText("");
            return true;
        }
        return false;
    }
}
