/*
 * Lets the user pick a second product to compare with the one passed in the "product" extra, by
 * listing products from that product's categories with search and endless scrolling. onCreate
 * builds the request parameters from the product's category ids, then setupContent attaches the
 * adapter and listeners and starts the first load. Each page goes through loadProducts into
 * onProductsLoaded, which appends to the shared products list and advances the page in
 * productsParams; a new search resets both through resetAndLoad. Tapping a listed product opens
 * CompareActivity with both products.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Category;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsResponse;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import app.ui.adapters.VerticalProductAdapter;
import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.ProductsCallback;
import app.ui.ShopUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is for selecting a second product to compare with the given one
 */
public class SelectProductForCompareActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Guards against overlapping page requests: set before each fetch and cleared when its
     * products or its error arrive.
     */
    public boolean loading = false;
    // Counts fresh searches, so a page reply asked for before the latest search is dropped.
    public int searchCount = 0;
    // init views
    public RecyclerView productsRecyclerView;
    public ProgressBar moreItemProgress;
    public DilatingDotsProgressBar dottedLoading;
    public TextView resultCountText;
    public LinearLayout contentLayout;
    public NestedScrollView nestedScrollContent;
    public EditText searchEditText;
    public AppCompatImageButton clearTextButton;
    /**
     * Backs the adapter directly, so it is cleared and appended in place and the adapter is told
     * to refresh instead of being given a new list.
     */
    public final List<Product> products = new ArrayList<>();

    /**
     * Holds the category filter, the search text and the paging state (current page and total
     * pages); each fetch sends it and each reply updates it.
     */
    public GetProductsParams productsParams;
    public VerticalProductAdapter productAdapter;
    // product for compare
    public Product product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product_for_compare);

        // The extras must hold a non-null "product"; its categories are read right below.
        product = (Product) getIntent().getExtras().get("product");

        // init product params
        productsParams = new GetProductsParams();

        // Make array list for categories
        List<Integer> catIds = new ArrayList<>();
        // Collects the term_id of each category of the given product to use as the category filter
        // of every fetch.
        for (Category cat : product.categories) {
            catIds.add(cat.term_id);
        }
        // set categories to params
        productsParams.setCatId(0, catIds);

        initViews();
        setupContent();
    }

    public final void initViews() {
        productsRecyclerView = findViewById(R.id.productsRv);
        moreItemProgress = findViewById(R.id.moreItemPb);
        dottedLoading = findViewById(R.id.doted_loading);
        resultCountText = findViewById(R.id.result_count_tv);
        contentLayout = findViewById(R.id.contentLyt);
        nestedScrollContent = findViewById(R.id.nestedScrollContent);
        searchEditText = findViewById(R.id.search_et);
        clearTextButton = findViewById(R.id.clear_text_btn);
    }

    public final void setupContent() {
        productAdapter = new VerticalProductAdapter(this, products);
        productsRecyclerView.setAdapter(productAdapter);

        // The first fetch uses whatever page a new params object starts with and shows the
        // full-screen loader.
        loadProducts(true);

        searchEditText.setOnEditorActionListener(this);

        attachScrollListener();

        // The lambda parameter shadows the product field, so the tapped item becomes the second
        // product while the field stays the first.
        productAdapter.setOnItemClickListener(product -> openCompareWith(product));


        clearTextButton.setOnClickListener(view -> onClearClick(view));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only toggles the clear button while the box holds text; typing alone never
                // starts a search.
                if (charSequence.length() > 0) {
                    clearTextButton.setVisibility(View.VISIBLE);
                } else {
                    clearTextButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void openCompareWith(Product selectedProduct) {
        Intent compareActivity = new Intent(this, CompareActivity.class);
        compareActivity.putExtra("firstProduct", product);
        compareActivity.putExtra("secProduct", selectedProduct);
        startActivity(compareActivity);
    }

    private void onClearClick(View view) {
        // Clearing an already empty box does nothing; otherwise the search re-runs with an empty
        // string and the list restarts at page one.
        if (!searchEditText.getText().toString().isEmpty()) {
            searchEditText.setText("");
            ShopUtils.hideKeyboard(this, searchEditText);
            searchProducts();
        }
    }


    public final void attachScrollListener() {
        ShopUtils.setOnScrollBottomListener(nestedScrollContent, () -> {
            loadMoreIfNeeded();
        });
    }

    private void loadMoreIfNeeded() {
        // Skips when nothing is listed yet (the first load is still running or returned nothing)
        // or a page request is still pending.
        if (products.size() > 0 && !loading) {
            moreItemProgress.setVisibility(View.GONE);
            // The page was already advanced past the last loaded one, so this allows fetching up
            // to the final page. Example: pages is 3; after page 3 arrives the page becomes 4, 4
            // <= 3 fails, and scrolling stops fetching.
            if (productsParams.getPage() <= productsParams.getTotalPage()) {
                loadProducts(false);
            }
        }
    }

    /**
     * isFirstTime picks the loader: the full-screen dots for a fresh list, the small bottom
     * spinner for a next page.
     */
    public final void loadProducts(boolean isFirstTime) {
        if (isFirstTime) {
            showFirstLoading();
        } else {
            moreItemProgress.setVisibility(View.VISIBLE);
        }
        loading = true;
        // Captures the search generation at request time; if resetAndLoad runs before the reply,
        // searchCount has moved on and the reply is ignored, so old results never mix into the new
        // list.
        int search = searchCount;
        ApiRequests.fetchProducts(this, productsParams, new ProductsCallback() {
            @Override
            public void onSuccess(GetProductsResponse response) {
                if (search != searchCount)
                    return;
                if (isFirstTime) {
                    // Only the first page swaps the dotted loader for the content; later pages
                    // leave the content showing.
                    showContent();
                }

                onProductsLoaded(response);

            }

            @Override
            public void onError() {
                if (search != searchCount)
                    return;
                // The loaders go and the flag clears, so a search or a scroll can ask again.
                loading = false;
                moreItemProgress.setVisibility(View.GONE);
                if (isFirstTime) {
                    showContent();
                }
                ToastUtils.showErrorToast(SelectProductForCompareActivity.this);
            }
        });
    }

    // get response of products
    public final void onProductsLoaded(GetProductsResponse response) {
        // totalPage is refreshed from every reply, so the limit checked in loadMoreIfNeeded
        // follows the latest search.
        loading = false;
        productsParams.setTotalPage(response.pages);
        // increase page count
        productsParams.setPage(productsParams.getPage() + 1);
        // add response to list
        products.addAll(response.products);
        productAdapter.notifyDataSetChanged();
        moreItemProgress.setVisibility(View.GONE);

        // Shows the server's total count, not the number of items listed so far.
        resultCountText.setText(getResources().getString(R.string.product_stock_text_format, response.totalCount));
    }

    public final void showFirstLoading() {
        dottedLoading.showNow();
        contentLayout.setVisibility(View.GONE);
    }

    public final void showContent() {
        dottedLoading.hideNow();
        contentLayout.setVisibility(View.VISIBLE);
    }

    public final void searchProducts() {
        String searchString = searchEditText.getText().toString();
        productsParams.setSearch(searchString);
        resetAndLoad();
    }

    public final void resetAndLoad() {
        // Bumped before the fetch so replies to earlier requests are dropped; the page goes back
        // to 1 and the list is emptied before the first-load loader appears.
        searchCount++;
        productsParams.setPage(1);
        products.clear();
        loadProducts(true);
    }


    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the keyboard's search action is handled; returning false leaves other actions to
        // their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ShopUtils.hideKeyboard(this, searchEditText);
            searchProducts();
            return true;
        }

        return false;
    }

    public void onBackClick(View view) {
        finish();
    }

}
