/*
 * Shows a product search screen: it fetches result pages for the query held in a GetProductsParams
 * taken from the fragment arguments, lists them, and lets the user narrow them by category, price
 * range, stock, brand and category-specific filters, or re-sort them. Search, filter and sort
 * changes edit that shared params object and go through resetAndReload, which returns to page one,
 * empties the list and requests again. Scrolling to the bottom requests the next page instead. A
 * request counter drops answers to requests that a newer one replaced. Each answer sets the price
 * seekbar's bounds from its top price. While the filter list is empty, an answer also builds the
 * brand filter and fetches the category's own filters.
 */
package com.ixmera.android.digikalatheme.views.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Brand;
import com.ixmera.android.digikalatheme.models.Category;
import com.ixmera.android.digikalatheme.models.Filter;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsResponse;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.CategoriesCallback;
import app.network.api.callbacks.FiltersCallback;
import app.network.api.callbacks.ProductsCallback;
import app.network.sort.SortBy;
import app.ui.ShopUtils;
import app.ui.ViewUtils;
import app.ui.adapters.CategoriesAdapter2;
import app.ui.adapters.CustomFilterAdapter;
import app.ui.adapters.FilterValuesAdapter;
import app.ui.adapters.VerticalProductAdapter;
import app.views.listeners.CategorySelectHandler;
import app.views.listeners.CustomFilterClickListener;
import app.views.listeners.FilterSelectHandler;
import app.views.listeners.PriceRangeChangeListener;
import app.views.listeners.PriceRangeFinalListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the editor-action listener itself so the keyboard's search key submits the query; see
 * onEditorAction.
 */
public class SearchFragment extends Fragment implements TextView.OnEditorActionListener {
    /**
     * Set in onAttach, which runs before onCreateView, so the adapters and requests built from
     * onCreateView already have it.
     */
    public Context context;
    public View rootView;
    public ProgressBar secondLoadingPb, moreItemPb;
    public EditText searchEt;
    public TextView resultCountTv, resultCountTv2, minPriceTv, maxPriceTv, selectedCategoryTv, selectedPriceRangeTv;
    public View catSelectionStatus, priceRangeSelectionStatus;
    public LinearLayout filterByCatPage, filterByPricePage, contentLyt, customFilterPage;
    public CrystalRangeSeekbar priceRangeSeekbar;
    public DilatingDotsProgressBar dotedLoading;
    public Button filtersBtn, sortBtn, cleanFiltersBtn, cleanCatFilterBtn, cleanPriceFilterBtn, cleanCustomFilterBtn;
    public RecyclerView productsRv, filterItemsRv, filterCatsRv, catRv, customFiltersRv;
    public NestedScrollView nestedScrollContent;
    public RelativeLayout filtersPage, filterByCatsBtn, filterByPriceBtn, showListBtn, showListBtnLyt;
    public AppCompatImageButton clearTextBtn, filterByCatBackBtn, filterByPriceBackBtn, closeSortPageBtn, customFilterBackBtn;
    public SwitchCompat onlyInStockSwitch;
    public ImageButton backBtn;

    /**
     * When true, the next initPriceSeekbar moves both thumbs to the full range 0..maxPrice and
     * clears this flag. It is set again when the price filter is cleared or all filters are reset,
     * so later pages keep a range the user picked.
     */
    public boolean needsRangeReset = true;

    /**
     * Top price of the latest answer, parsed from the response; it is the seekbar's upper bound
     * and the value a selection is compared to when deciding whether a price filter is active.
     */
    public int maxPrice;
    /**
     * Tick icons in a fixed order filled by initViews: newest, alphabetical, best sells, most
     * expensive, cheapest, most popular, most visited. updateSortLabel indexes them by that
     * position.
     */
    public List<AppCompatImageView> sortTicks = new ArrayList<>();

    public RelativeLayout sortingPage, sortNewestBtn, sortAlphabeticalBtn, sortBestSellsBtn,
            sortMostExpensiveBtn,
            sortCheapestBtn,
            sortMostPopularBtn,
            sortMostVisitedBtn;


    /**
     * Query state shared by every request and listener: search text, category, filters, price
     * range, stock flag, sort type, and the next page to fetch with the total page count from the
     * last answer.
     */
    public GetProductsParams params;

    /**
     * Final so the adapter built in setupAdapters keeps reading the same list; it is changed in
     * place and the adapter notified. The list lives in the fragment, not the view, so
     * setupAdapters can show kept results again without a new request.
     */
    public final List<Product> products = new ArrayList<>();
    public final List<Category> categories = new ArrayList<>();
    public final List<Filter> filters = new ArrayList<>();

    public boolean isLoading = false;
    /**
     * Id of the newest products request; each loadProducts increments it, and a callback acts only
     * when its captured id still matches.
     */
    public int lastRequest = 0;

    public VerticalProductAdapter productAdapter;
    public CategoriesAdapter2 categoryAdapter;
    public CustomFilterAdapter filterAdapter;
    /**
     * Adapter of the open filter's values, replaced on each showCustomFilter. clearCustomFilters
     * reads its taxonomy, so a filter page must have been opened first.
     */
    public FilterValuesAdapter customFilterAdapter;


    /**
     * Only calls the superclass; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Inflates the layout, reads the query, binds the views, then wires the adapters;
     * setupAdapters uses the fields that initViews fills, so the order matters. The fragment must
     * be created with a GetProductsParams under the "params" argument key, because it is read here
     * and used later with no null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        params = (GetProductsParams) getArguments().getSerializable("params");

        initViews();
        setupAdapters();

        return rootView;
    }

    /**
     * Looks up each view the fragment uses in rootView and stores it in a field; the category list
     * starts hidden. sortTicks is cleared first so a call on a recreated view doesn't append a
     * second set of ticks.
     */
    public final void initViews() {
        catRv = rootView.findViewById(R.id.cat_rv);
        catRv.setVisibility(View.GONE);
        productsRv = rootView.findViewById(R.id.productsRv);
        TextView searchInTv = rootView.findViewById(R.id.search_in_tv);
        searchEt = rootView.findViewById(R.id.search_et);
        filtersBtn = rootView.findViewById(R.id.filters_btn);
        sortBtn = rootView.findViewById(R.id.sort_btn);
        filtersPage = rootView.findViewById(R.id.filters_page);
        cleanFiltersBtn = rootView.findViewById(R.id.clean_filters);
        dotedLoading = rootView.findViewById(R.id.doted_loading);

        contentLyt = rootView.findViewById(R.id.contentLyt);
        moreItemPb = rootView.findViewById(R.id.moreItemPb);
        nestedScrollContent = rootView.findViewById(R.id.nestedScrollContent);
        resultCountTv = rootView.findViewById(R.id.result_count_tv);
        resultCountTv2 = rootView.findViewById(R.id.result_count_tv2);
        clearTextBtn = rootView.findViewById(R.id.clear_text_btn);
        showListBtn = rootView.findViewById(R.id.showListBtn);
        showListBtnLyt = rootView.findViewById(R.id.showListBtnLyt);

        filterCatsRv = rootView.findViewById(R.id.filter_cats_recyclerview);
        filterByCatPage = rootView.findViewById(R.id.filter_by_cat_page);
        filterByCatsBtn = rootView.findViewById(R.id.filter_by_cats_btn);
        secondLoadingPb = rootView.findViewById(R.id.second_loading_pb);
        selectedCategoryTv = rootView.findViewById(R.id.selected_category_tv);
        catSelectionStatus = rootView.findViewById(R.id.cat_selection_status);
        cleanCatFilterBtn = rootView.findViewById(R.id.clean_cat_filter_btn);
        filterByPricePage = rootView.findViewById(R.id.filter_by_price_page);
        filterByPriceBtn = rootView.findViewById(R.id.filter_by_price_btn);
        priceRangeSeekbar = rootView.findViewById(R.id.price_range_seekbar);
        minPriceTv = rootView.findViewById(R.id.min_price_tv);
        maxPriceTv = rootView.findViewById(R.id.max_price_tv);
        cleanPriceFilterBtn = rootView.findViewById(R.id.clean_price_filter_btn);
        customFilterPage = rootView.findViewById(R.id.custom_filter_page);
        customFiltersRv = rootView.findViewById(R.id.custom_filters_rv);
        customFiltersRv.setHasFixedSize(true);
        filterItemsRv = rootView.findViewById(R.id.filter_items_rv);
        cleanCustomFilterBtn = rootView.findViewById(R.id.clean_custom_filter_btn);
        selectedPriceRangeTv = rootView.findViewById(R.id.selected_price_range_tv);
        priceRangeSelectionStatus = rootView.findViewById(R.id.price_range_selection_status);
        onlyInStockSwitch = rootView.findViewById(R.id.only_instock_switch);
        filterByCatBackBtn = rootView.findViewById(R.id.filter_by_cat_action_back);
        filterByPriceBackBtn = rootView.findViewById(R.id.filter_by_price_range_action_back);
        customFilterBackBtn = rootView.findViewById(R.id.custom_filter_page_action_back);


        sortingPage = rootView.findViewById(R.id.sorting_page);
        sortNewestBtn = rootView.findViewById(R.id.sort_newest_btn);
        sortAlphabeticalBtn = rootView.findViewById(R.id.sort_alphabetical_btn);
        sortBestSellsBtn = rootView.findViewById(R.id.sort_best_sells_btn);
        sortMostExpensiveBtn = rootView.findViewById(R.id.sort_most_expensive_btn);
        sortCheapestBtn = rootView.findViewById(R.id.sort_cheapest_btn);
        sortMostPopularBtn = rootView.findViewById(R.id.sort_most_popular_btn);
        sortMostVisitedBtn = rootView.findViewById(R.id.sort_most_visited_btn);
        closeSortPageBtn = rootView.findViewById(R.id.close_sort_page_btn);

        backBtn = rootView.findViewById(R.id.back_btn);

        sortTicks.clear();
        sortTicks.add(rootView.findViewById(R.id.newest_tick_ic));
        sortTicks.add(rootView.findViewById(R.id.alphabetical_tick_ic));
        sortTicks.add(rootView.findViewById(R.id.best_sells_tick_ic));
        sortTicks.add(rootView.findViewById(R.id.most_expensive_tick_ic));
        sortTicks.add(rootView.findViewById(R.id.cheapest_tick_ic));
        sortTicks.add(rootView.findViewById(R.id.most_popular_tick_ic));
        sortTicks.add(rootView.findViewById(R.id.most_visited_tick_ic));

    }

    /**
     * Attaches the product and filter adapters, then either requests the first page or shows
     * products kept from before. categoryAdapter must exist before setupListeners, which is why
     * loadCategories or the kept adapter comes first. It also restores the search text, the sort
     * label and the tick from params.
     */
    public final void setupAdapters() {
        productAdapter = new VerticalProductAdapter(context, products);
        productsRv.setAdapter(productAdapter);

        filterAdapter = new CustomFilterAdapter(context, filters);
        customFiltersRv.setAdapter(filterAdapter);
        // An empty list means no page was kept, so the first page is requested. Otherwise the
        // count shown is the kept list's size, not the server's total.
        if (products.size() <= 0) {
            loadProducts(true);
        } else {
            resultCountTv.setText(context.getResources().getString(R.string.product_stock_text_format, products.size()));
            resultCountTv2.setText(context.getResources().getString(R.string.product_stock_text_format, products.size()));
            showContent();
        }

        // loadCategories creates categoryAdapter before its request starts, so setupCategoryFilter
        // can use it on either branch.
        if (categories.size() <= 0) {
            loadCategories();
        } else {
            filterCatsRv.setAdapter(categoryAdapter);
            categoryAdapter.initCategories(categories, params.getCatId().get(0));
        }


        setupScrollPaging();
        setupListeners();

        searchEt.setOnEditorActionListener(this);

        // Done after setupListeners, so the text watcher sees the restored text and shows the
        // clear button; the request has already used params.
        if (!params.getSearch().isEmpty()) {
            searchEt.setText(params.getSearch());

        }

        // Marks the tick and label for the sort kept in params.
        updateSortLabel(params.sortType);


    }

    /// loading products
    public final void loadProducts(boolean isFirstTime) {
        // A first page swaps the whole content for the full-screen loading views; a later page
        // only shows the small progress bar under the list.
        if (isFirstTime) {
            showLoading();
        } else {
            moreItemPb.setVisibility(View.VISIBLE);
        }

        // This stays true until appendProducts runs or the request fails. The scroll-paging
        // listener reads it, so it won't start a second request for the same page.
        isLoading = true;
        // A request that a newer one (a changed query) has replaced is answered with nothing.
        final int request = ++lastRequest;

        ApiRequests.fetchProducts(context, params, new ProductsCallback() {
            @Override
            public void onSuccess(GetProductsResponse response) {
                // isAdded keeps a late answer from touching views after the fragment has left its
                // activity.
                if (isAdded() && request == lastRequest) {
                    if (isFirstTime) {
                        showContent();
                    }
                    // The page is advanced before appendProducts, so it holds the next page to ask
                    // for. After page 1 it is 2, which buildBrandFilter uses to spot a first page.
                    params.setPage(params.getPage() + 1);

                    if (params.getPage() <= 1 && response.products.size() == 0) {
                        products.clear();

                    }


                    appendProducts(response);
                }

            }

            @Override
            public void onError() {
                // On error the page is not advanced; isLoading is cleared and the loading views
                // hidden, so scrolling to the bottom or a new query asks again.
                if (request == lastRequest) {
                    isLoading = false;
                    moreItemPb.setVisibility(View.GONE);
                    if (isFirstTime) {
                        showContent();
                    }
                }
                ToastUtils.showErrorToast(context);
            }
        });


    }

    /**
     * Adds one page of results and refreshes what depends on the answer. It clears isLoading and
     * stores the total page count used by scroll paging. Both count labels get the server's total,
     * and the price seekbar's bounds come from the answer's top price.
     */
    public final void appendProducts(GetProductsResponse res) {
        isLoading = false;
        params.setTotalPage(res.pages);

        products.addAll(res.products);
        productAdapter.notifyDataSetChanged();
        moreItemPb.setVisibility(View.GONE);

        buildBrandFilter(res.brands);

        resultCountTv.setText(context.getResources().getString(R.string.product_stock_text_format, res.totalCount));
        resultCountTv2.setText(context.getResources().getString(R.string.product_stock_text_format, res.totalCount));

        // maxPrice arrives as a string and must hold an integer, or parseInt throws
        // NumberFormatException.
        maxPrice = Integer.parseInt(res.maxPrice);
        initPriceSeekbar();
    }

    /**
     * Builds the brand filter only while the filter list is empty, so later pages of the same
     * query don't add it again; it becomes the first entry of filters.
     */
    public final void buildBrandFilter(List<Brand> brands) {
        if (brands.size() > 0) {
            if (filters.size() == 0) {
                Filter filter = new Filter();
                // The filter's slug comes from the first brand, while each value keeps its own
                // taxonomy, which is what is matched against params below.
                filter.slug = brands.get(0).taxonomy;
                filter.name = getString(R.string.brand);
                for (Brand brand : brands) {
                    Filter.FilterValue filterValue = new Filter.FilterValue();
                    filterValue.name = brand.name;
                    filterValue.term_id = brand.term_id;
                    filterValue.taxonomy = brand.taxonomy;

                    // Values already chosen in params stay ticked when the filter is rebuilt.
                    // Example: a param with that slug and ids [12, 40] ticks the brands whose
                    // term_id is 12 or 40.
                    for (GetProductsParams.FilterParam param : params.getFilterParams()) {
                        if (param.slug.equals(filterValue.taxonomy)) {
                            for (int id : param.ids) {
                                if (id == filterValue.term_id) {
                                    filterValue.isSelected = true;
                                    break;
                                }
                            }
                        }
                    }

                    filter.filterValues.add(filterValue);
                }

                filters.add(filter);

                // With brands, category filters are fetched only after the brand filter is added,
                // so they always come after it in the list.
                loadCategoryFilters();


                filterAdapter.notifyDataSetChanged();
            }
        } else if (filters.size() == 0 && params.getPage() == 2) {
            // With no brands, the category filters are still fetched on the query's first page.
            loadCategoryFilters();
        }
    }

    /**
     * Fetches the filters defined for the first selected category and appends them after any brand
     * filter. Nothing is requested when there is no category list or when its first id is 0, the
     * value the code uses for no category.
     */
    public final void loadCategoryFilters() {

        if (params.getCatId() != null) {
            int catId = params.getCatId().get(0);

            if (catId != 0) {
                ApiRequests.fetchFilters(context, catId, new FiltersCallback() {
                    @Override
                    public void onSuccess(List<Filter> fetchedFilters) {
                        // Filters of a category left meanwhile are not added.
                        if (fetchedFilters.size() > 0 && catId == params.getCatId().get(0)) {
                            filters.addAll(fetchedFilters);
                            filterAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError() {
                        ToastUtils.showErrorToast(context);

                    }
                });
            }

        }


    }

    /**
     * Creates categoryAdapter and attaches it before the request, so the adapter exists while
     * categories load. The answer is kept in categories and handed to the adapter along with the
     * current category id.
     */
    public final void loadCategories() {
        categoryAdapter = new CategoriesAdapter2(context);
        filterCatsRv.setAdapter(categoryAdapter);
        ApiRequests.fetchCategories(context, new CategoriesCallback() {
            @Override
            public void onSuccess(List<Category> cats) {
                categories.addAll(cats);
                categoryAdapter.initCategories(categories, params.getCatId().get(0));
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(context);
            }
        });
    }


    /**
     * Requests the next page when the scroll view reaches its bottom, but only while some products
     * are shown, no request is running and pages are left. Example: with totalPage 3, after page 3
     * loads the page becomes 4, so 4 <= 3 fails and paging stops.
     */
    public final void setupScrollPaging() {
        ShopUtils.setOnScrollBottomListener(nestedScrollContent, () -> {
            if (products.size() > 0) {
                if (!isLoading) {
                    moreItemPb.setVisibility(View.GONE);

                    if (params.getPage() <= params.getTotalPage()) {
                        loadProducts(false);
                    }
                }
            }
        });
    }

    /// ///// SETUP LISTENERS
    public final void setupListeners() {
        setupFilterListeners();
        setupSortListeners();
        // Does nothing on an empty box; otherwise empties it and searches with the empty text,
        // which reloads the list from page one.
        clearTextBtn.setOnClickListener(v -> {
            if (!searchEt.getText().toString().isEmpty()) {
                searchEt.setText("");
                ShopUtils.hideKeyboard(context, searchEt);
                submitSearch();
            }
        });
        productAdapter.setOnItemClickListener(product -> {
            ShopUtils.openProductDetail(context, product, "");
        });
        // Closes both the filter and sort overlays, along with their subpages, and turns list
        // scrolling back on.
        showListBtn.setOnClickListener(v -> {
            setFiltersVisible(false);
            setSortVisible(false);
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearTextBtn.setVisibility(View.VISIBLE);

                } else {
                    clearTextBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Stores the stock flag as 1 or 0 and reloads. setChecked also fires this listener when
        // the state changes, which resetAllFilters relies on.
        onlyInStockSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                params.setOnlyInStock(1);
            } else {
                params.setOnlyInStock(0);
            }
            resetAndReload();

        });

        // Taps on a filter row go to a CustomFilterClickListener that holds this fragment.
        filterAdapter.setClickListener(new CustomFilterClickListener(this));

        backBtn.setOnClickListener(v -> requireActivity().onBackPressed());


    }

    //////// sort setup listeners
    public final void setupSortListeners(){
        // Each sort button below goes through applySort, which stores the choice, moves the tick
        // and reloads from page one.
        sortBtn.setOnClickListener(v -> setSortVisible(true));
        closeSortPageBtn.setOnClickListener(v -> setSortVisible(false));

        sortNewestBtn.setOnClickListener(v -> {
            applySort(SortBy.NEWEST);

        });

        sortAlphabeticalBtn.setOnClickListener(v -> {
            applySort(SortBy.ALPHABETICAL);

        });

        sortBestSellsBtn.setOnClickListener(v -> {
            applySort(SortBy.BEST_SELLS);

        });

        sortMostExpensiveBtn.setOnClickListener(v -> {
            applySort(SortBy.MOST_EXPENSIVE);

        });


        sortCheapestBtn.setOnClickListener(v -> {
            applySort(SortBy.CHEAPEST);

        });

        sortMostPopularBtn.setOnClickListener(v -> {
            applySort(SortBy.MOST_POPULAR);

        });

        sortMostVisitedBtn.setOnClickListener(v -> {
            applySort(SortBy.MOST_VISITED);


        });



    }

    /// filters setup listeners
    public final void setupFilterListeners() {
        // setupCategoryFilter uses categoryAdapter, so this must run after setupAdapters has
        // created it.
        setupCategoryFilter();
        setupPriceFilter();
        setupCustomFilters();

        filtersBtn.setOnClickListener(v -> setFiltersVisible(true));
        cleanFiltersBtn.setOnClickListener(v -> resetAllFilters());
        // The category and price pages open over the filters page; their back buttons only hide
        // them.
        filterByCatsBtn.setOnClickListener(v -> ViewUtils.showView(filterByCatPage));
        filterByPriceBtn.setOnClickListener(v -> ViewUtils.showView(filterByPricePage));
    }

    public final void setupCategoryFilter() {
        categoryAdapter.setOnCategorySelectListener(new CategorySelectHandler(this));

        // Clearing sets the category to 0 and reloads only when a category list exists; the page
        // is hidden either way. The brand and category filters already built are kept.
        cleanCatFilterBtn.setOnClickListener(v -> {
            if (params.getCatId() != null) {
                params.setCatId(0, null);
                categoryAdapter.selectAll();
                resetAndReload();

            }
            ViewUtils.hideView(filterByCatPage);


        });

        filterByCatBackBtn.setOnClickListener(v -> ViewUtils.hideView(filterByCatPage));


    }

    public final void setupPriceFilter() {
        priceRangeSeekbar.setOnRangeSeekbarChangeListener(new PriceRangeChangeListener(this));
        priceRangeSeekbar.setOnRangeSeekbarFinalValueListener(new PriceRangeFinalListener(this));

        cleanPriceFilterBtn.setOnClickListener(
                (v) -> {
                    // Resets only when the selection differs from the full range 0..maxPrice, so
                    // clearing an unused price filter starts no request.
                    if ((priceRangeSeekbar.getSelectedMinValue().intValue() != 0) || (priceRangeSeekbar.getSelectedMaxValue().intValue() != maxPrice)) {

                        params.setPriceRange();
                        // Lets the next initPriceSeekbar, run when the reload's answer arrives,
                        // move the thumbs back to the full range.
                        needsRangeReset = true;
                        resetAndReload();
                    }

                    hidePriceRange();

                    ViewUtils.hideView(filterByPricePage);


                }
        );

        filterByPriceBackBtn.setOnClickListener(v -> ViewUtils.hideView(filterByPricePage));


    }

    /**
     * Called while a thumb moves; only the two labels change and no request is made.
     */
    public void onRangeChanged(Number minValue, Number maxValue){
        updatePriceLabels(minValue, maxValue);
    }

    private void updatePriceLabels(Number minValue, Number maxValue){
        minPriceTv.setText(ShopUtils.formatPrice(context, minValue.toString()));
        maxPriceTv.setText(ShopUtils.formatPrice(context, maxValue.toString()));
    }

    /**
     * Called when a thumb is released; only here does the range reach params and start a reload.
     */
    public void onRangeFinal(Number minValue, Number maxValue){
        applyPriceRange(minValue, maxValue);
    }

    private void applyPriceRange(Number minVal, Number maxVal){
        params.setPriceRange(minVal.toString(), maxVal.toString());
        resetAndReload();
        // A range equal to the full span counts as no filter, so the summary row is hidden.
        // Example: with maxPrice 500000, 0..500000 hides it and 0..200000 shows it.
        if ((minVal.intValue() == 0) && (maxVal.intValue() == maxPrice)) {
            hidePriceRange();
        } else {
            showPriceRange();
        }
    }

    public final void setupCustomFilters() {
        cleanCustomFilterBtn.setOnClickListener(v -> clearCustomFilters());
        customFilterBackBtn.setOnClickListener(v -> ViewUtils.hideView(customFilterPage));

    }


    /**
     * Adds or removes one value in params, redraws the filter list so its rows reflect the change,
     * and reloads from page one.
     */
    public final void toggleFilterValue(Filter.FilterValue value, boolean checked) {
        params.modifyFilterParams(value, checked);
        filterAdapter.notifyDataSetChanged();
        resetAndReload();
    }

    /**
     * Unticks each value of the filters whose slug matches the open adapter's taxonomy, then drops
     * that taxonomy from params and reloads. It reads customFilterAdapter, so showCustomFilter
     * must have run first.
     */
    public final void clearCustomFilters(){
        for (Filter filter : filters) {
            if (filter.slug.equals(customFilterAdapter.taxonomy)) {
                for (Filter.FilterValue filterValue : filter.filterValues) {
                    filterValue.isSelected = false;
                }
            }
        }


        params.clearFilterParam(customFilterAdapter.taxonomy);
        ViewUtils.hideView(customFilterPage);
        filterAdapter.notifyDataSetChanged();
        resetAndReload();
    }

    /**
     * The category is changed and reloaded only when it differs from the current one. A request
     * still running is replaced by the reload.
     */
    public final void onCategorySelected(Category category) {
        if (params.getCatId().get(0) != category.term_id) {
            params.setCatId(category.term_id, null);
            // The filters and their ticks belong to the old category; the new first page
            // rebuilds them, brands first, then the new category's filters.
            params.clearFilterParam(null);
            filters.clear();
            filterAdapter.notifyDataSetChanged();

            resetAndReload();
        }

        // A term_id of 0 is treated as no category, so the selected-category label and status mark
        // are hidden for it.
        if (category.term_id != 0) {
            selectedCategoryTv.setText(category.name);
            selectedCategoryTv.setVisibility(View.VISIBLE);
            catSelectionStatus.setVisibility(View.VISIBLE);
        } else {
            selectedCategoryTv.setVisibility(View.GONE);
            catSelectionStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the seekbar to 0..maxPrice in 20 steps. Example: maxPrice 1000000 gives a step of
     * 1000000 / 20 = 50000. The thumbs move only when needsRangeReset is set, so later pages of
     * the same query keep the user's range.
     */
    public final void initPriceSeekbar() {



        priceRangeSeekbar.setMinValue(0f);
        priceRangeSeekbar.setMaxValue(maxPrice);


        int hitCount = 20;

        // The float division keeps a fractional step when maxPrice is not a multiple of 20; for
        // example, maxPrice 30 gives 1.5.
        priceRangeSeekbar.setSteps(Math.round(maxPrice) / (float) hitCount);
        if (needsRangeReset) {
            // Each start value is followed by apply() so the seekbar takes it up before the next
            // one is set.
            priceRangeSeekbar.setMinStartValue(0f);
            priceRangeSeekbar.apply();
            priceRangeSeekbar.setMaxStartValue(maxPrice);
            priceRangeSeekbar.apply();
            needsRangeReset = false;
        }



    }

    public final void hidePriceRange() {
        priceRangeSelectionStatus.setVisibility(View.GONE);
        selectedPriceRangeTv.setVisibility(View.GONE);
    }

    /**
     * The summary text is built from the seekbar's selected values, cut to ints, so it matches
     * what the thumbs show.
     */
    public final void showPriceRange() {
        priceRangeSelectionStatus.setVisibility(View.VISIBLE);
        selectedPriceRangeTv.setVisibility(View.VISIBLE);

        selectedPriceRangeTv.setText(
                getString(R.string.price_range_format, priceRangeSeekbar.getSelectedMinValue().intValue(),
                        priceRangeSeekbar.getSelectedMaxValue().intValue())
        );
    }

    /**
     * Showing the filters page stops the list from scrolling underneath. Hiding it also hides
     * every filter subpage, so none is still open the next time.
     */
    public final void setFiltersVisible(boolean b) {
        if (b) {
            ViewUtils.showView(filtersPage);
            ViewUtils.showView(showListBtnLyt);
            ViewUtils.disableScrolling(nestedScrollContent);
        } else {
            ViewUtils.hideView(filtersPage);
            ViewUtils.hideView(filterByCatPage);
            ViewUtils.hideView(filterByPricePage);
            ViewUtils.hideView(customFilterPage);
            ViewUtils.hideView(showListBtnLyt);
            ViewUtils.enableScrolling(nestedScrollContent);
        }
    }

    /**
     * Works like setFiltersVisible for the sort page: the list can't scroll while it is open.
     */
    public final void setSortVisible(boolean b) {
        if (b) {
            ViewUtils.showView(sortingPage);
            ViewUtils.disableScrolling(nestedScrollContent);
            ViewUtils.showView(showListBtnLyt);


        } else {
            ViewUtils.hideView(sortingPage);
            ViewUtils.hideView(showListBtnLyt);
            ViewUtils.enableScrolling(nestedScrollContent);

        }
    }




    /**
     * Opens the values page for one filter. A fresh adapter is given the filter's own value list,
     * not a copy, and its selections go to a FilterSelectHandler holding this fragment.
     */
    public final void showCustomFilter(Filter filter) {

        customFilterAdapter = new FilterValuesAdapter(context, filter.filterValues);
        filterItemsRv.setAdapter(customFilterAdapter);
        customFilterAdapter.setOnFilterValueSelectListener(new FilterSelectHandler(this));
        ViewUtils.showView(customFilterPage);

    }

    /**
     * Hides the list area and the second count label behind both loading indicators; showContent
     * reverses each step.
     */
    public final void showLoading() {
        dotedLoading.show();

        secondLoadingPb.setVisibility(View.VISIBLE);
        contentLyt.setVisibility(View.GONE);
        resultCountTv2.setVisibility(View.GONE);

    }

    public final void showContent() {
        dotedLoading.hide();
        secondLoadingPb.setVisibility(View.GONE);
        contentLyt.setVisibility(View.VISIBLE);
        resultCountTv2.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the context for adapters, resources and requests; this runs before onCreateView.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Takes the field's current text as the query, even when it is empty, and reloads from page
     * one.
     */
    public final void submitSearch() {
        String term = searchEt.getText().toString();
        params.setSearch(term);
        resetAndReload();

    }

    /**
     * Common restart path. It goes back to page 1 and empties and redraws the list before the
     * request, so old results aren't shown. loadProducts(true) takes a new request id, so any
     * answer still pending for the old query is dropped.
     */
    public final void resetAndReload(){
        params.setPage(1);
        products.clear();
        productAdapter.notifyDataSetChanged();
        loadProducts(true);

    }

    /**
     * Changes params and the UI, then reloads: through the switch listener when the switch was
     * on, otherwise here.
     */
    public final void resetAllFilters(){
        params.setCatId(0, null);
        params.clearFilterParam(null);
        params.setOnlyInStock(0);
        params.setPriceRange();
        // When the reload's answer arrives, initPriceSeekbar puts the thumbs back to the full
        // range.
        needsRangeReset = true;
        categoryAdapter.selectAll();
        filterAdapter.clearSelections();
        hidePriceRange();
        if (!onlyInStockSwitch.isChecked()) {
            resetAndReload();
        }
        onlyInStockSwitch.setChecked(false);
        setFiltersVisible(false);

    }

    /// sort methods
    public final void applySort(SortBy sortBy){
        // Stores the sort, updates the button label and tick, then reloads from page one.
        params.setSortType(sortBy);
        updateSortLabel(sortBy);
        resetAndReload();
    }

    /**
     * Maps the sort to its label and to its tick's position in sortTicks, shows that tick and
     * hides the rest. Example: CHEAPEST gives index 4, the cheapest tick. A value no case matches
     * keeps index 0, the newest tick, and leaves the label as it was.
     */
    public final void updateSortLabel(SortBy sortBy){
        int s = 0;
        switch (sortBy){
            case NEWEST:
                sortBtn.setText(getString(R.string.newest));

                break;
            case MOST_VISITED:
                s = 6;
                sortBtn.setText(getString(R.string.most_visited));


                break;
            case MOST_POPULAR:
                s = 5;
                sortBtn.setText(getString(R.string.most_popular));


                break;
            case CHEAPEST:
                sortBtn.setText(getString(R.string.cheapest));
                s = 4;


                break;
            case MOST_EXPENSIVE:
                s = 3;

                sortBtn.setText(getString(R.string.most_expensive));


                break;
            case BEST_SELLS:
                s = 2;

                sortBtn.setText(getString(R.string.best_sells));


                break;
            case ALPHABETICAL:
                s = 1;

                sortBtn.setText(getString(R.string.alphabetical));


                break;
        }

        sortTicks.get(s).setVisibility(View.VISIBLE);

        for (int i = 0; i < sortTicks.size(); i++){
            if (i != s) {
                sortTicks.get(i).setVisibility(View.GONE);

            }

        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled: it hides the keyboard, submits the query
        // and returns true to mark the event consumed. Other actions return false, so default
        // handling goes on.
        boolean result = false;

        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                ShopUtils.hideKeyboard(context, searchEt);
                submitSearch();

                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    // Entry points used by the listener classes in app.views.listeners.
    public static void dispatchCustomFilter(SearchFragment fragment, Filter filter) {
        fragment.showCustomFilter(filter);
    }

    public static void dispatchFilterValue(SearchFragment fragment, Filter.FilterValue value, boolean selected) {
        fragment.toggleFilterValue(value, selected);
    }

    public static void dispatchCategorySelected(SearchFragment fragment, Category category) {
        fragment.onCategorySelected(category);
    }
}
