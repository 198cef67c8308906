/*
 * Shows a two-column grid of discounted products, loading them from the shop API one page at a
 * time. The first page uses a full-screen spinner, and later pages show a progress item inside the
 * list. onCreateView colors the status bar, finds the views, and wires the back button, the
 * adapter with its grid and the scroll listener, in that order. It then loads page one if the list
 * is empty. The scroll listener and loadProducts share the paging state isLoading, hasMore,
 * currentPage and totalPages, and each successful page is appended to the shared products list and
 * handed back to the adapter.
 */
package com.ixmera.android.digikalatheme.views.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsResponse;

import app.ui.adapters.ProductAdapter;
import app.network.ApiRequests;
import app.network.api.callbacks.ProductsCallback;
import app.ui.DividerItemDecoration;
import shop.client.core.app.ui.SpacingItemDecoration;
import app.ui.ShopUtils;
import app.cart.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AmazingOffersFragment extends Fragment {

    //views
    public RecyclerView productsRecycler;
    /**
     * Shown in place of the list only while the first page loads.
     */
    public ProgressBar loadingBar;
    public ImageButton backButton;

    // others

    public ProductAdapter adapter;
    /**
     * This list lives on the fragment rather than on the view, so a recreated view reuses the
     * items already fetched.
     */
    public List<Product> products = new ArrayList<>();
    /**
     * isLoading blocks overlapping requests while one is in flight, and hasMore turns false once a
     * page comes back empty.
     */
    public boolean isLoading = false, hasMore = true;
    /**
     * Example with a server reporting 3 pages: after page 3 loads, currentPage is 3, which still
     * passes currentPage <= totalPages, so page 4 is requested, and only its empty reply sets
     * hasMore to false.
     */
    public int currentPage = 1, totalPages = 1;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_amazing_offers, container, false);
        // Colors the status bar for this screen; onDestroyView sets it back to white, so both
        // places must be kept in step.
        Window window = requireActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(requireContext(),R.color.base_color));
        findViews();
        setupViews();
        return rootView;
    }

    // Restores the default status bar color
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Window window = requireActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(requireContext(),R.color.white));
    }

    public final void findViews() {
        productsRecycler = rootView.findViewById(R.id.amazing_offers_rv);
        loadingBar = rootView.findViewById(R.id.amazing_offers_pb);
        backButton = rootView.findViewById(R.id.back_btn);
    }

    public final void setupViews() {
        setBackClickListener();
        setupRecyclerView();
        setScrollListener();
        // Skipped when products already holds items from an earlier view, so returning to this
        // screen shows the kept list without a new request.
        if (products.size() <= 0) {
            loadProducts(true);
        }
    }

    public final void setBackClickListener() {
        backButton.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        NavHostFragment.findNavController(this).navigateUp();
    }

    public final void setScrollListener() {
        productsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // diff is how far the bottom of the last attached child lies below the visible
                // bottom. For example, a child bottom of 1200 with height 1200 and scrollY 0 gives
                // 0, which triggers the next page.
                if (recyclerView.getChildCount() > 0) {
                    View v = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int diff = (v.getBottom() - (recyclerView.getHeight() + recyclerView.getScrollY()));

                    if (diff <= 0 && hasMore && !isLoading && currentPage <= totalPages) {
                        // The page number is advanced before the request, and onError rolls it
                        // back, so a failed page is asked again on the next scroll.
                        currentPage++;
                        // loadProducts(false) also calls addProgressItem; the adapter adds no second
                        // progress item, so the one removal in onSuccess or onError clears it.
                        adapter.addProgressItem();
                        loadProducts(false);
                    }
                }
            }
        });
    }

    public final void setupRecyclerView() {
        adapter = new ProductAdapter(requireContext());
        // The adapter gets the shared list before any request, so items kept from an earlier view
        // show at once.
        adapter.loadProducts(products);
        productsRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.divider)));
        productsRecycler.addItemDecoration(new SpacingItemDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.divider)));
        productsRecycler.setAdapter(adapter);
        // No layout manager is set in this code, so the RecyclerView must already carry a
        // GridLayoutManager; a null one throws AssertionError.
        GridLayoutManager gm = (GridLayoutManager) productsRecycler.getLayoutManager();
        if (gm == null) throw new AssertionError();
        gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 spans both columns
                if (adapter.getItemViewType(position) == 1)
                    return 2;
                // All other view types take a single span.
                return 1;


            }

        });
        adapter.setOnProductClickListener(this::openProduct);

    }

    private void openProduct(Product product) {
        ShopUtils.openProductDetail(requireContext(),product,"");
    }

    /**
     * Requests currentPage. firstTime chooses the full-screen spinner or an in-list progress item,
     * and the callbacks use the same flag to decide which one to remove.
     */
    public final void loadProducts(final boolean firstTime) {
        if (firstTime) {
            showLoading();
        } else {
            adapter.addProgressItem();
        }
        isLoading = true;
        ApiRequests.fetchProductsPage(requireContext(), currentPage, new ProductsCallback() {
            @Override
            public void onSuccess(GetProductsResponse productResponse) {
                isLoading = false;
                if (firstTime) hideLoading();
                else
                    adapter.removeProgressItem();
                // A non-empty page is appended and the whole list is given to the adapter again.
                // An empty page ends paging and leaves totalPages unchanged.
                if (productResponse.products.size() > 0) {
                    products.addAll(productResponse.products);
                    adapter.loadProducts(products);
                    totalPages = productResponse.pages;
                }else {
                    hasMore = false;
                }
            }

            @Override
            public void onError() {
                if (firstTime) hideLoading();
                else
                    adapter.removeProgressItem();
                if (!firstTime) currentPage--;
                isLoading = false;
                // The toast needs an attached context, so a failure that arrives after the
                // fragment has left only resets the loading and paging state.
                if (!isAdded()) return;
                ToastUtils.showErrorToast(AmazingOffersFragment.this.requireContext());
            }
        });
    }

    /**
     * Hides the list while the spinner shows; hideLoading reverses both.
     */
    public final void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        productsRecycler.setVisibility(View.GONE);
    }

    public final void hideLoading() {
        loadingBar.setVisibility(View.GONE);
        productsRecycler.setVisibility(View.VISIBLE);
    }


}
