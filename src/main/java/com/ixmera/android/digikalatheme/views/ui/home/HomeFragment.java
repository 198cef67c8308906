/*
 * Builds the shop home screen: a banner slider, a special list, an amazing-offer strip,
 * best-seller and most-visited rows, brands, up to three category product grids, an on-sale row,
 * ad slots and a search bar. onCreateView inflates the layout and creates the shared item
 * decorations, initViews looks up the views, and setupContent then starts each section. Most setup
 * methods first check a flag in the application's AppOptions and hide their layout when it is off.
 * Data arrives through LiveData on the activity-scoped MainViewModel or through ApiRequests
 * callbacks that fill the fragment's lists and refresh adapters, and ads, selected categories and
 * sale products are also cached on the App object. Only the ad and selected-category requests
 * change pendingLoads, which decides when the full-screen loading overlay hides.
 */
package com.ixmera.android.digikalatheme.views.ui.home;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.application.App;
import com.ixmera.android.digikalatheme.models.Ad;
import com.ixmera.android.digikalatheme.models.BaseBanner;
import com.ixmera.android.digikalatheme.models.Brand;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.SelectedCategory;
import com.ixmera.android.digikalatheme.network.networkModels.AppOptions;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsResponse;
import com.smarteist.autoimageslider.SliderView;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import app.ui.adapters.AmazingOfferAdapter;
import app.ui.adapters.BannerSliderAdapter;
import app.ui.adapters.BestItemsAdapter;
import app.ui.adapters.BrandAdapter;
import app.ui.adapters.OnSaleAdapter;
import app.ui.adapters.ProductGridAdapter;
import app.ui.adapters.SpecialItemsAdapter;
import app.network.ApiRequests;
import app.network.api.callbacks.AdsCallback;
import app.network.api.callbacks.BrandsCallback;
import app.network.api.callbacks.ProductsCallback;
import app.network.api.callbacks.HomeProductsCallback;
import app.network.api.callbacks.SelectedCategoriesCallback;
import app.network.sort.SortBy;
import app.ui.AdsGridBuilder;
import app.ui.DividerItemDecoration;
import app.store.android.theme.ui.PrimaryGridDecoration;
import app.store.android.theme.ui.SecondaryDividerDecoration;
import app.store.android.theme.ui.SecondaryGridDecoration;
import app.ui.ShopUtils;
import app.store.android.theme.views.ui.home.AdsListener;
import app.store.android.theme.views.ui.home.SeeAllListener;
import app.store.android.theme.views.ui.home.SpecialItemListener;
import app.cart.ToastUtils;
import app.viewmodels.MainViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The list fields belong to the fragment instance, so they outlive a destroyed view. When the view
 * is rebuilt, the setup methods check whether a list already has items before fetching it again.
 * The fragment registers itself as the search field's editor listener.
 */
public class HomeFragment extends Fragment implements TextView.OnEditorActionListener {

    /**
     * Obtained from the activity's ViewModelProvider in onCreate, so the instance is shared with
     * other fragments of the same activity.
     */
    public MainViewModel homeViewModel;
    /**
     * Slider data. onSliderItemsLoaded refills this same list object, which is the one passed to
     * BannerSliderAdapter.
     */
    public List<BaseBanner> banners = new ArrayList<>();
    /**
     * Four ad slots in page order, rebuilt by initViews for every new view and handed to
     * AdsGridBuilder.
     */
    public List<LinearLayout> adLayouts = new ArrayList<>();
    /**
     * Products for the grids fed by selectedCategories entries 0, 1 and 2. A grid with a non-empty
     * list skips its fetch when it is bound again.
     */
    public List<Product> firstGridProducts = new ArrayList<>();
    public List<Product> secondGridProducts = new ArrayList<>();
    public List<Product> thirdGridProducts = new ArrayList<>();
    public List<Product> bestSellerProducts = new ArrayList<>();
    public List<Product> mostVisitedProducts = new ArrayList<>();
    public List<Brand> brands = new ArrayList<>();
    /**
     * Replaced by the App's cached list after a fetch. Its size decides how many grids show: two
     * entries show the first two grids and hide the third.
     */
    public List<SelectedCategory> selectedCategories = new ArrayList<>();
    /**
     * Reassigned from the App cache when loadSaleProducts succeeds. An empty list hides the
     * selected-offers section.
     */
    public List<Product> saleProducts = new ArrayList<>();
    /**
     * Feature flags read by the setup and load methods: sliders, specialList, special_offer,
     * best_sells, brands, selectedCategory, ads and selectedSale.
     */
    public AppOptions appOptions;
    public LinearLayout sliderLayout;
    public BannerSliderAdapter sliderAdapter;

    public RecyclerView specialListRv;
    public SpecialItemsAdapter specialListAdapter;

    public RecyclerView amazingOfferRv;
    public RelativeLayout amazingOfferLayout;
    public AmazingOfferAdapter specialOfferAdapter;
    public LinearLayout amazingOfferLoadingLayout;

    public RecyclerView bestSellerRv;
    public LinearLayout bestSellerLayout;
    public BestItemsAdapter bestSellerAdapter;

    public RecyclerView mostVisitedRv;
    public BestItemsAdapter mostVisitedAdapter;

    public RecyclerView brandsRv;
    public LinearLayout brandsLayout;
    public BrandAdapter brandAdapter;

    public RecyclerView firstGridRv;
    public RecyclerView secondGridRv;
    public RecyclerView thirdGridRv;
    public ProductGridAdapter firstGridAdapter;
    public ProductGridAdapter secondGridAdapter;
    public ProductGridAdapter thirdGridAdapter;
    public LinearLayout firstGridCategory;
    public LinearLayout secondGridCategory;
    public LinearLayout thirdGridCategory;
    public TextView firstGridTitle;
    public TextView secondGridTitle;
    public TextView thirdGridTitle;
    public Button firstGridLoadMoreButton;
    public Button secondGridLoadMoreButton;
    public Button thirdGridLoadMoreButton;

    public RecyclerView saleRv;
    public OnSaleAdapter saleAdapter;
    public LinearLayout selectedOffersLayout;

    public SliderView imageSlider;
    public EditText searchEditText;
    public View rootView;
    public Context context;
    public DilatingDotsProgressBar loadingProgress;
    public RelativeLayout loadingLayout;
    // Number of loads still running; the loading overlay hides when it reaches zero
    public int pendingLoads = 0;

    /**
     * Created for each new view in onCreateView. The primary and secondary grid decorations go on
     * all three category grids, and the two sale decorations go on the sale list.
     */
    public RecyclerView.ItemDecoration gridDecorationPrimary;
    public RecyclerView.ItemDecoration gridDecorationSecondary;
    public RecyclerView.ItemDecoration saleDecorationPrimary;
    public RecyclerView.ItemDecoration saleDecorationSecondary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the provider to requireActivity makes the view model outlive this fragment and
        // its view.
        homeViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        appOptions = ((App) requireActivity().getApplication()).getAppOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Initialize decorations
        gridDecorationPrimary = new PrimaryGridDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        gridDecorationSecondary = new SecondaryGridDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        saleDecorationPrimary = new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        saleDecorationSecondary = new SecondaryDividerDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        // initViews must run before setupContent, which reads the looked-up views. The decorations
        // above must also exist before the bind methods add them.
        initViews();
        setupContent();
        return rootView;
    }


    public final void initViews() {
        sliderLayout = rootView.findViewById(R.id.sliderLyt);
        imageSlider = rootView.findViewById(R.id.imageSlider);
        amazingOfferRv = rootView.findViewById(R.id.amazing_offer_rv);
        firstGridRv = rootView.findViewById(R.id.first_nine_item_grid_rv);
        secondGridRv = rootView.findViewById(R.id.second_nine_item_grid_rv);
        thirdGridRv = rootView.findViewById(R.id.third_nine_item_grid_rv);
        saleRv = rootView.findViewById(R.id.on_sale_products_rv);
        bestSellerRv = rootView.findViewById(R.id.best_seller_rv);
        mostVisitedRv = rootView.findViewById(R.id.best_visit_rv);
        specialListRv = rootView.findViewById(R.id.specialListRv);
        brandsRv = rootView.findViewById(R.id.brands_rv);
        amazingOfferLayout = rootView.findViewById(R.id.amazing_offer_lyt);
        searchEditText = rootView.findViewById(R.id.search_et);
        firstGridCategory = rootView.findViewById(R.id.first_grid_cat);
        secondGridCategory = rootView.findViewById(R.id.second_grid_cat);
        thirdGridCategory = rootView.findViewById(R.id.third_grid_cat);
        firstGridTitle = rootView.findViewById(R.id.first_grid_title);
        secondGridTitle = rootView.findViewById(R.id.second_grid_title);
        thirdGridTitle = rootView.findViewById(R.id.third_grid_title);
        firstGridLoadMoreButton = rootView.findViewById(R.id.first_grid_load_more_btn);
        secondGridLoadMoreButton = rootView.findViewById(R.id.second_grid_load_more_btn);
        thirdGridLoadMoreButton = rootView.findViewById(R.id.third_grid_load_more_btn);
        selectedOffersLayout = rootView.findViewById(R.id.selected_offers_lyt);
        bestSellerLayout = rootView.findViewById(R.id.best_seller_lyt);
        brandsLayout = rootView.findViewById(R.id.brands_lyt);
        loadingProgress = rootView.findViewById(R.id.doted_loading);
        loadingLayout = rootView.findViewById(R.id.dotted_loading_ly);
        amazingOfferLoadingLayout =  rootView.findViewById(R.id.amazing_offer_loading_lyt);

        // A new list replaces the old one, so it never holds layouts from a previous, destroyed
        // view.
        adLayouts = new ArrayList<>();
        // Insertion order (first, second, third, quad) is the slot order passed to AdsGridBuilder.
        adLayouts.add(rootView.findViewById(R.id.first_ad_layout));
        adLayouts.add(rootView.findViewById(R.id.second_ad_layout));
        adLayouts.add(rootView.findViewById(R.id.third_ad_layout));
        adLayouts.add(rootView.findViewById(R.id.quad_ad_layout));
    }

    /**
     * Ads start first, while pendingLoads is still at its current value, then the remaining
     * sections. Categories and sale products are fetched only when their lists are empty.
     * Otherwise the kept data is bound straight to the new views.
     */
    public final void setupContent() {
        loadAds();
        setupSlider();
        setupSpecialList();
        setupSpecialOffers();
        setupBestSellers();
        setupMostVisited();
        setupBrands();
        // An empty list means no categories have been fetched yet, or the fetch returned none, so
        // a request is made.
        if (selectedCategories.size() < 1) {
            loadSelectedCategories();
        } else {
            // Bound from kept data, so nothing new is counted. The overlay hides here only if no
            // counted request, such as a running ads fetch, is still open.
            if (pendingLoads == 0) {
                hideLoading();
            }
            bindFirstCategory();
            bindSecondCategory();
            bindThirdCategory();
        }

        if (saleProducts.size() < 1) {
            loadSaleProducts();
        } else {
            bindSaleProducts();
        }
        // Registered last, after every section has been started. The search action arrives in
        // onEditorAction.
        searchEditText.setOnEditorActionListener(this);
    }


    /**
     * Reads every ad from the App cache, keeps only those with position 0, and lets AdsGridBuilder
     * spread them over the four layouts. Ad clicks go to an AdsListener that holds this fragment.
     */
    public final void bindAds() {
        List<Ad> ads = ((App) requireActivity().getApplication()).getAds();
        List<Ad> preparedAd = new ArrayList<>();
        for (Ad ad : ads) {
            // Ads with any other position value are skipped, so none of them appears on this
            // screen.
            if (ad.position == 0) {
                preparedAd.add(ad);
            }
        }
        AdsGridBuilder adViewManager = new AdsGridBuilder(context, preparedAd, adLayouts);
        adViewManager.distributeAds();
        adViewManager.setOnAdClickListener(new AdsListener(this));
    }



    /**
     * Routes a slider or ad banner by link_type. "cat" opens a category, "prod" a product and
     * "external" a URL. Any other type, or an empty target string, does nothing.
     */
    public final void onBannerClicked(BaseBanner banner) {
        switch (banner.option.link_type) {
            case "cat":
                if (!banner.option.getCat().equals("")) {
                    openCategory(banner.option.getCat());
                }
                break;
            case "prod":
                if (!banner.option.getProduct().equals("")) {
                    openProduct(banner.option.getProduct());
                }
                break;
            case "external":
                if (!banner.option.getExternal().equals("")) {
                    openExternalUrl(banner.option.getExternal());
                }
                break;
        }
    }

    public final void openCategory(String catId) {
        ShopUtils.navigateToCategory(this, 0, null, catId);
    }

    public final void openProduct(String productId) {
        ShopUtils.openProductDetail(context, null, productId);
    }

    public final void openExternalUrl(String url) {
        ShopUtils.openUrl(requireActivity(), url);
    }

    /**
     * The adapter is attached and auto-cycling starts before any data exists. loadSliders then
     * asks the view model for data, and the observer fills the list later. A disabled flag hides
     * the slider and starts no request.
     */
    public final void setupSlider() {
        if (!appOptions.sliders) {
            sliderLayout.setVisibility(View.GONE);
            return;
        }
        sliderAdapter = new BannerSliderAdapter(getContext(),banners, ImageView.ScaleType.CENTER_CROP);
        imageSlider.setSliderAdapter(sliderAdapter);
        imageSlider.startAutoCycle();
        homeViewModel.loadSliders();
        // The observer is bound to the view lifecycle, so it is removed with this view.
        homeViewModel.sliderItems.observe(getViewLifecycleOwner(), this::onSliderItemsLoaded);
        sliderAdapter.setClickListener(this::onBannerClicked);
    }

    /**
     * Null or an empty list hides the slider layout. Otherwise the banners are replaced in place
     * and the layout is shown, which also undoes an earlier hide.
     */
    private void onSliderItemsLoaded(List sliderItems) {
        if ((sliderItems == null) || !(sliderItems.size() > 0)) {
            sliderLayout.setVisibility(View.GONE);
            return;
        }
        // The list is cleared, not reassigned, so the field keeps pointing at the object given to
        // the adapter.
        banners.clear();
        banners.addAll(sliderItems);
        sliderAdapter.notifyDataSetChanged();
        sliderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The list becomes visible only after a non-empty result. An empty result leaves its
     * visibility as it was.
     */
    public final void setupSpecialList() {
        if (!appOptions.specialList) {
            specialListRv.setVisibility(View.GONE);
            return;
        }
        specialListAdapter = new SpecialItemsAdapter(context);
        specialListRv.setAdapter(specialListAdapter);
        specialListAdapter.setClickListener(new SpecialItemListener(this));
        homeViewModel.loadSpecialList();
        homeViewModel.specialListItems.observe(getViewLifecycleOwner(), this::onSpecialListLoaded);

    }

    private void onSpecialListLoaded(List specialListItems) {
        if (specialListItems.size() > 0) {
            specialListAdapter.setSpecialItems(specialListItems);
            specialListRv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While loading, the section has a white background and shows its loading layout. After a
     * non-empty first page arrives, the background switches to base_color and the loading layout
     * is hidden. An empty page hides the whole section.
     */
    public final void setupSpecialOffers() {
        if (!appOptions.special_offer) {
            amazingOfferLayout.setVisibility(View.GONE);
            return;
        }
        amazingOfferLayout.setBackgroundColor(Color.WHITE);
        specialOfferAdapter = new AmazingOfferAdapter(context);
        amazingOfferRv.setAdapter(specialOfferAdapter);
        specialOfferAdapter.setOnProductClickListener(this::openProductDetail);
        specialOfferAdapter.setOnSeeAllClickListener(new SeeAllListener(this));
        // Only page 1 is requested. The full list is reached through the see-all listener.
        ApiRequests.fetchProductsPage(context, 1, new ProductsCallback() {
            @Override
            public void onSuccess(GetProductsResponse response) {
                // Skips all view work if the response arrives after the fragment has left its
                // activity.
                if (isAdded()) {
                    if (response.products.size() > 0) {
                        specialOfferAdapter.setProducts(response.products);
                        amazingOfferLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.base_color));
                        amazingOfferLoadingLayout.setVisibility(View.GONE);
                    } else {
                        amazingOfferLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError() {
                // On failure only a toast is shown. The section and its loading layout keep their
                // current state.
                ToastUtils.showErrorToast(context);
            }
        });
    }

    private void openProductDetail(Product product) {
        ShopUtils.openProductDetail(context, product, "");
    }

    /**
     * Used by openAmazingOffers, which SeeAllListener can call on this fragment.
     */
    private void navigateToAmazingOffers() {
        Navigation.findNavController(rootView).navigate(R.id.action_homeFragment_to_amazingOffersFragment);
    }

    /**
     * Needs at least one selected category. For example, given a category whose first entry is
     * "12", the grid title gets the category name and the products of category 12 are shown in a
     * three-column grid. The fetch is skipped when products are already held.
     */
    public final void bindFirstCategory() {
        if (selectedCategories.size() < 1) {
            firstGridCategory.setVisibility(View.GONE);
            return;
        }
        firstGridCategory.setVisibility(View.VISIBLE);
        SelectedCategory selectedCategory = selectedCategories.get(0);
        // Only the first entry of the category list is used. Integer.parseInt throws
        // NumberFormatException if that entry is not a plain integer.
        int catId = Integer.parseInt(selectedCategory.category.get(0));
        firstGridTitle.setText(selectedCategory.name);
        firstGridAdapter = new ProductGridAdapter(getContext(), firstGridProducts);
        // Three columns per row, so six products form two rows.
        GridLayoutManager nineItemsLayoutManager = new GridLayoutManager(getContext(), 3);
        firstGridRv.setLayoutManager(nineItemsLayoutManager);
        firstGridRv.addItemDecoration(gridDecorationPrimary);
        firstGridRv.addItemDecoration(gridDecorationSecondary);
        firstGridRv.setAdapter(firstGridAdapter);
        firstGridAdapter.setOnGridItemClickListener(this::openFirstGridProduct);
        // The parsed catId is captured by the lambda, so the button keeps the id from this
        // binding.
        firstGridLoadMoreButton.setOnClickListener((view) -> onFirstGridMore(catId, view));
        // Products held from an earlier view are shown again without a new request.
        if (firstGridProducts.size() > 0) {
            return;
        }
        GetProductsParams params = new GetProductsParams();
        params.setCatId(catId, null);
        ApiRequests.fetchProducts(context, params, new ProductsCallback() {
            @Override
            public void onSuccess(GetProductsResponse response) {
                // Results are appended to the list given to the adapter, then the adapter is told
                // the whole data set changed.
                firstGridProducts.addAll(response.products);
                firstGridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(context);
            }
        });

    }

    private void openFirstGridProduct(Product product) {
        ShopUtils.openProductDetail(context, product, null);
    }

    /**
     * Opens search filtered to this grid's category with an empty query. openSearch adds no search
     * text for an empty query.
     */
    private void onFirstGridMore(int catId, View view) {
        openSearch("", catId);
    }

    /**
     * Same steps as bindFirstCategory, using entry 1. With fewer than two categories the second
     * grid is hidden.
     */
    public final void bindSecondCategory() {
        if (selectedCategories.size() < 2) {
            secondGridCategory.setVisibility(View.GONE);
            return;
        }
        secondGridCategory.setVisibility(View.VISIBLE);
        SelectedCategory selectedCategory = selectedCategories.get(1);
        int catId = Integer.parseInt(selectedCategory.category.get(0));
        secondGridTitle.setText(selectedCategory.name);
        secondGridAdapter = new ProductGridAdapter(getContext(), secondGridProducts);
        GridLayoutManager nineItemsLayoutManager = new GridLayoutManager(getContext(), 3);
        secondGridRv.setLayoutManager(nineItemsLayoutManager);
        secondGridRv.addItemDecoration(gridDecorationPrimary);
        secondGridRv.addItemDecoration(gridDecorationSecondary);
        secondGridRv.setAdapter(secondGridAdapter);
        secondGridAdapter.setOnGridItemClickListener(this::openSecondGridProduct);
        secondGridLoadMoreButton.setOnClickListener((View view) -> onSecondGridMore(catId,view));
        if (secondGridProducts.size() > 0) {
            return;
        }
        GetProductsParams params = new GetProductsParams();
        params.setCatId(catId, null);
        ApiRequests.fetchProducts(context, params, new ProductsCallback() {
            @Override
            public void onSuccess(GetProductsResponse response) {
                secondGridProducts.addAll(response.products);
                secondGridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(context);
            }
        });
    }
    private void openSecondGridProduct(Product product) {
        ShopUtils.openProductDetail(context, product, null);
    }

    private void onSecondGridMore(int catId, View view) {
        openSearch("",catId);
    }

    /**
     * Same steps as bindFirstCategory, using entry 2. With fewer than three categories the third
     * grid is hidden.
     */
    public final void bindThirdCategory() {
        if (selectedCategories.size() < 3) {
            thirdGridCategory.setVisibility(View.GONE);
            return;
        }
        thirdGridCategory.setVisibility(View.VISIBLE);
        SelectedCategory selectedCategory = selectedCategories.get(2);
        int catId = Integer.parseInt(selectedCategory.category.get(0));
        thirdGridTitle.setText(selectedCategory.name);
        thirdGridAdapter = new ProductGridAdapter(getContext(), thirdGridProducts);
        GridLayoutManager nineItemsLayoutManager = new GridLayoutManager(getContext(), 3);
        thirdGridRv.setLayoutManager(nineItemsLayoutManager);
        thirdGridRv.addItemDecoration(gridDecorationPrimary);
        thirdGridRv.addItemDecoration(gridDecorationSecondary);
        thirdGridRv.setAdapter(thirdGridAdapter);
        thirdGridAdapter.setOnGridItemClickListener(this::openThirdGridProduct);
        thirdGridLoadMoreButton.setOnClickListener((view) -> onThirdGridMore(catId, view));
        if (thirdGridProducts.size() > 0) {
            return;
        }
        GetProductsParams params = new GetProductsParams();
        params.setCatId(catId, null);
        ApiRequests.fetchProducts(context, params, new ProductsCallback() {
            @Override
            public void onSuccess(GetProductsResponse response) {
                thirdGridProducts.addAll(response.products);
                thirdGridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(context);
            }
        });

    }

    private void openThirdGridProduct(Product product) {
        ShopUtils.openProductDetail(context, product, null);
    }

    private void onThirdGridMore(int catId, View view) {
        openSearch("",catId);
    }

    /**
     * Fetches products sorted by SortBy.BEST_SELLS only when none are held. The click listener is
     * set in both cases, so a reused list stays clickable.
     */
    public final void setupBestSellers() {
        if (!appOptions.best_sells) {
            bestSellerLayout.setVisibility(View.GONE);
            return;
        }
        bestSellerAdapter = new BestItemsAdapter(getContext(), bestSellerProducts);
        bestSellerRv.setAdapter(bestSellerAdapter);
        if (bestSellerProducts.size() <= 0) {
            GetProductsParams params = new GetProductsParams();
            params.setSortType(SortBy.BEST_SELLS);
            ApiRequests.fetchProducts(context, params, new ProductsCallback() {
                @Override
                public void onSuccess(GetProductsResponse response) {
                    bestSellerProducts.addAll(response.products);
                    bestSellerAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(context);
                }
            });
        }
        bestSellerAdapter.setOnProductClickListener(this::openBestSellerProduct);
    }

    private void openBestSellerProduct(Product product) {
        ShopUtils.openProductDetail(context, product, null);
    }

    /**
     * Unlike the other sections, it checks no AppOptions flag, so the row is always set up.
     * Products sorted by SortBy.MOST_VISITED are fetched only when the list is empty.
     */
    public final void setupMostVisited() {
        mostVisitedAdapter = new BestItemsAdapter(getContext(), mostVisitedProducts);
        mostVisitedRv.setAdapter(mostVisitedAdapter);
        if (mostVisitedProducts.size() <= 0) {
            GetProductsParams params = new GetProductsParams();
            params.setSortType(SortBy.MOST_VISITED);
            ApiRequests.fetchProducts(context, params, new ProductsCallback() {
                @Override
                public void onSuccess(GetProductsResponse response) {
                    mostVisitedProducts.addAll(response.products);
                    mostVisitedAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(context);
                }
            });
        }
        mostVisitedAdapter.setOnProductClickListener(this::openMostVisitedProduct);
    }

    private void openMostVisitedProduct(Product product) {
        ShopUtils.openProductDetail(context, product, null);
    }

    /**
     * When brands is enabled, all brands are fetched once into the fragment's list. The list is
     * reused on later views, and taps go to openBrand.
     */
    public final void setupBrands() {
        if (!appOptions.brands) {
            brandsLayout.setVisibility(View.GONE);
            return;
        }
        brandAdapter = new BrandAdapter(context, brands);
        brandsRv.setAdapter(brandAdapter);
        if (brands.size() <= 0) {
            ApiRequests.fetchAllBrands(context, new BrandsCallback() {
                @Override
                public void onSuccess(List<Brand> brands) {
                    // The qualified name is needed because the callback parameter hides the brands
                    // field.
                    HomeFragment.this.brands.addAll(brands);
                    brandAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(context);
                }
            });
        }
        brandAdapter.setOnBrandClickListener(this::openBrand);

    }

    private void openBrand(Brand brand, int position) {
        // Passes the search destination id so ShopUtils can navigate from this fragment to the
        // brand's results.
        ShopUtils.navigateToBrand(this, brand, R.id.action_homeFragment_to_searchFragment2);
    }

    /**
     * Creates a new adapter and adds both sale decorations on each call. An empty list hides the
     * selected-offers section instead.
     */
    public final void bindSaleProducts() {
        if (saleProducts.size() < 1) {
            selectedOffersLayout.setVisibility(View.GONE);
            return;
        }
        selectedOffersLayout.setVisibility(View.VISIBLE);
        saleAdapter = new OnSaleAdapter(context, saleProducts);
        saleRv.addItemDecoration(saleDecorationPrimary);
        saleRv.addItemDecoration(saleDecorationSecondary);
        saleRv.setAdapter(saleAdapter);
        saleAdapter.setOnProductClickListener(this::openSaleProduct);

    }

    private void openSaleProduct(Product product) {
        ShopUtils.openProductDetail(context, product, null);
    }

    /**
     * Empty query and zero catId each mean "no filter". For example, openSearch("", 12) sends
     * params with only category 12. A search from the text field passes catId 0, so it has no
     * category.
     */
    public final void openSearch(String query, int catId) {
        GetProductsParams params = new GetProductsParams();
        if (!query.equals("")) {
            params.setSearch(query);
        }
        if (catId != 0) {
            params.setCatId(catId, null);
        }
        Bundle bundle = new Bundle();
        // The search destination reads the params from the bundle under the key "params".
        bundle.putSerializable("params", params);
        Navigation.findNavController(rootView).navigate(R.id.action_homeFragment_to_searchFragment2, bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ShopUtils.hideKeyboard(context, searchEditText);
            openSearch(searchEditText.getText().toString(), 0);
            searchEditText.setText("");
            return true; // consume.
        }
        return false;
    }

    /**
     * When the flag is off, the overlay hides only if no other counted request is open. Otherwise
     * the overlay is shown and one load is counted until the request succeeds or fails.
     */
    public final void loadSelectedCategories() {
        if (!appOptions.selectedCategory) {
            if (pendingLoads == 0) {
                hideLoading();
            }
            return;
        }
        loadingProgress.show();
        loadingLayout.setVisibility(View.VISIBLE);
        pendingLoads++;
        ApiRequests.fetchSelectedCategories(getActivity(), new SelectedCategoriesCallback() {
            @Override
            public void onSuccess(List<SelectedCategory> selectedCategories) {
                // Lowered before the isAdded check, so a late response still balances the earlier
                // increment.
                pendingLoads--;
                if (!isAdded()) return;
                ((App) getActivity().getApplication()).setSelectedCategories(selectedCategories);
                HomeFragment.this.selectedCategories = ((App) requireActivity().getApplication()).getSelectedCategories();
                bindFirstCategory();
                bindSecondCategory();
                bindThirdCategory();
                // For example, if ads and categories were both requested, the count went from 0 to
                // 1 to 2. The first reply brings it to 1 and the overlay stays, and the second
                // brings it to 0 and hides it.
                if (pendingLoads == 0) {
                    hideLoading();
                }
            }

            @Override
            public void onError() {
                // Lowered and checked before isAdded, so the overlay can still be cleared even
                // when no toast is shown.
                pendingLoads--;
                if (pendingLoads == 0) {
                    hideLoading();
                }
                if (!isAdded()) return;
                ToastUtils.showErrorToast(getActivity());
            }
        });
    }

    /**
     * Three paths: the ads flag is off, ads are already cached in App, or a fetch is needed. Only
     * the fetch path shows the overlay and raises pendingLoads.
     */
    public final void loadAds() {
        if (!appOptions.ads) {
            if (pendingLoads == 0) {
                hideLoading();
            }
            return;
        }
        List<Ad> ads = ((App) requireActivity().getApplication()).getAds();
        // Cached ads are bound, and the overlay hidden, only while no counted request is open.
        if (ads.size() > 0) {
            if (pendingLoads == 0) {
                bindAds();
                hideLoading();
            }
            return;
        }
        loadingProgress.show();
        loadingLayout.setVisibility(View.VISIBLE);
        // This counter is shared with loadSelectedCategories. Each counted request raises it once
        // and lowers it once when it succeeds or fails.
        pendingLoads++;
        ApiRequests.fetchAds(requireContext(), new AdsCallback() {
            @Override
            public void onSuccess(List<Ad> ads) {
                // Lowered before the isAdded check for the same balance reason as in
                // loadSelectedCategories.
                pendingLoads--;
                if (!isAdded()) return;
                ((App) requireActivity().getApplication()).setAds(ads);
                bindAds();
                if (pendingLoads == 0) {
                    hideLoading();
                }
            }

            @Override
            public void onError() {
                pendingLoads--;
                if (pendingLoads == 0) {
                    hideLoading();
                }
                if (!isAdded()) return;
                ToastUtils.showErrorToast(requireContext());
            }
        });

    }

    /**
     * Not counted in pendingLoads, so the loading overlay never waits for sale products. A
     * disabled flag hides the section without a request.
     */
    public final void loadSaleProducts() {
        if (!appOptions.selectedSale) {
            selectedOffersLayout.setVisibility(View.GONE);
            return;
        }
        ApiRequests.fetchHomeProducts(getActivity(), new HomeProductsCallback() {
            @Override
            public void onSuccess(List<Product> selectedProducts) {
                if (!isAdded()) return;
                ((App) getActivity().getApplication()).setSaleProducts(selectedProducts);
                // The field is taken back from the App cache, replacing the list object it held
                // before, and bindSaleProducts builds a new adapter for it.
                saleProducts = ((App) requireActivity().getApplication()).getSaleProducts();
               bindSaleProducts();
            }

            @Override
            public void onError() {
                if (!isAdded()) return;
                ToastUtils.showErrorToast(getActivity());
            }
        });

    }

    /**
     * Stops the dot animation and removes the overlay. Callers decide when, normally once
     * pendingLoads is zero.
     */
    public final void hideLoading() {
        loadingProgress.hide();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Static entry point for listeners that hold a fragment reference. Ad and special banners both
     * end in onBannerClicked.
     */
    public static void onAdBannerClicked(HomeFragment fragment, BaseBanner banner) {
        fragment.onBannerClicked(banner);
    }

    public static void onSpecialBannerClicked(HomeFragment fragment, BaseBanner banner) {
        fragment.onBannerClicked(banner);
    }

    /**
     * Public wrapper for the private navigation to the amazing-offers screen.
     */
    public void openAmazingOffers() {
        navigateToAmazingOffers();
    }

}
