/*
 * Builds a category screen with a category list, a grid of popular categories for picking brands,
 * a four-column brand grid and a search box. onCreateView binds the views, then setupAdapters
 * creates the adapters, starts observing the categories held by the activity-scoped MainViewModel
 * and wires the listeners. When categories arrive, both category adapters are refreshed from one
 * shared list, the loading overlay is hidden and brands are fetched for the first category. Taps
 * lead to navigation: a category opens subcategories or a product search, a popular category
 * reloads the brand grid, a brand opens a brand search, and the keyboard search action submits the
 * typed text.
 */
package com.ixmera.android.digikalatheme.views.ui.category;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Brand;
import com.ixmera.android.digikalatheme.models.Category;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import app.ui.adapters.BrandAdapter;
import app.ui.adapters.CategoriesAdapter;
import app.ui.adapters.CategoryAdapter;
import app.network.ApiRequests;
import app.network.api.callbacks.BrandsCallback;
import app.ui.ShopUtils;
import app.shop.theme.core.utils.EightItemGridHorizontalDividerItemDecorator;
import app.shop.theme.core.utils.EightItemGridVerticalDividerItemDecorator;
import app.cart.ToastUtils;
import app.viewmodels.MainViewModel;
import app.shop.theme.core.views.category.listeners.CategoryItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment implements TextView.OnEditorActionListener {


    public RecyclerView categoriesRecyclerView, popularBrandsCatsRecyclerView, brandsRecyclerView;
    public CategoriesAdapter categoriesAdapter;
    public CategoryAdapter popularBrandsCatsAdapter;
    public ProgressBar popularBrandsProgressBar;
    public BrandAdapter brandsAdapter;
    public LinearLayout wholeView;
    public DilatingDotsProgressBar dottedLoadingBar;
    /**
     * One list instance is handed to both category adapters, so filling it once and notifying both
     * updates both lists.
     */
    public List<Category> categories = new ArrayList<>();
    /**
     * Handed to BrandAdapter and refilled in place by loadBrands, so the adapter keeps seeing the
     * current brands.
     */
    public List<Brand> brands = new ArrayList<>();
    public EditText searchEditText;

    public View rootView;

    /**
     * Captured in onAttach, which runs before onCreateView, so setupAdapters and the network
     * callbacks can use it.
     */
    public Context context;
    public MainViewModel viewModel;


    public CategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the provider to the activity returns the same MainViewModel instance to every
        // caller in that activity, so the category data outlives this fragment's view.
        viewModel  = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_category, container, false);

        // Must run before setupAdapters, which uses every view found here.
        initViews();

        setupAdapters();

        return rootView;
    }

    public final void initViews() {

        dottedLoadingBar = rootView.findViewById(R.id.doted_loading);
        wholeView = rootView.findViewById(R.id.whole_view);

        categoriesRecyclerView = rootView.findViewById(R.id.categories_rv);
        popularBrandsCatsRecyclerView = rootView.findViewById(R.id.popular_brands_cats_rv);

        brandsRecyclerView = rootView.findViewById(R.id.brands_rv);
        popularBrandsProgressBar = rootView.findViewById(R.id.popularBrandsPb);

        searchEditText = rootView.findViewById(R.id.search_et);

    }

    public final void setupAdapters() {


        categoriesAdapter = new CategoriesAdapter(categories, context);
        categoriesRecyclerView.setAdapter(categoriesAdapter);

        // Gets the same categories list as categoriesAdapter.
        popularBrandsCatsAdapter = new CategoryAdapter(context, categories, 0);
        popularBrandsCatsRecyclerView.setAdapter(popularBrandsCatsAdapter);

        // Shows the loading overlay and starts observing categories; the listeners set up next
        // need both category adapters to exist already.
        loadCategories();
        setupListeners();


        // Brands are laid out four per row, and both divider decorators draw with the same
        // drawable.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        RecyclerView.ItemDecoration horizontal = new EightItemGridHorizontalDividerItemDecorator(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        RecyclerView.ItemDecoration vertical = new EightItemGridVerticalDividerItemDecorator(ContextCompat.getDrawable(getContext(), R.drawable.divider));

        brandsRecyclerView.setLayoutManager(layoutManager);
        brandsRecyclerView.addItemDecoration(horizontal);
        brandsRecyclerView.addItemDecoration(vertical);

        brandsAdapter = new BrandAdapter(context, brands);
        brandsRecyclerView.setAdapter(brandsAdapter);

        brandsAdapter.setOnBrandClickListener(this::openBrandSearch);

    }

    public final void setupListeners() {
        categoriesAdapter.setClickListener((view, category, position) -> {

            onCategoryClick(view, category, position);

        });
        // Popular category taps go through a listener holding this fragment rather than through
        // openCategory.
        popularBrandsCatsAdapter.setOnItemClickListener(new CategoryItemClickListener(this));

        searchEditText.setOnEditorActionListener(this);

    }

    private void onCategoryClick(View view, Category category, int position) {
        openCategory(category);
    }

    private void openBrandSearch(Brand brand, int position) {
        ShopUtils.navigateToBrand(this, brand, R.id.action_global_searchFragment);
    }

    /**
     * Only the brand grid changes; no navigation happens.
     */
    private void onCategoryBrandsClick(View view, Category category, int position) {
        loadBrands(category.term_id);
    }

    /**
     * Picks one of three destinations. A category with parent 0 and at least one sub goes to the
     * subcategory screen with the Category object. A category with a nonzero parent and subs goes
     * to the detail screen with only its term_id as a string. Any category whose sub is null or
     * empty opens the search screen filtered by term_id, whatever its parent.
     */
    public final void openCategory(Category category) {

        if (category.parent != 0) {
            if (category.sub != null && category.sub.size() > 0) {
                ShopUtils.navigateToCategory(this, R.id.action_global_subCatDetailFragment, null, String.valueOf(category.term_id));
            } else {
                GetProductsParams params = new GetProductsParams();
                params.setCatId(category.term_id, null);
                Bundle bundle = new Bundle();
                bundle.putSerializable("params", params);
                NavHostFragment.findNavController(this).navigate(R.id.action_global_searchFragment, bundle);
            }
        } else {
            if (category.sub != null && category.sub.size() > 0) {
                ShopUtils.navigateToCategory(this, R.id.action_categoryFragment_to_subCategoryFragment2, category, null);
            } else {
                GetProductsParams params = new GetProductsParams();
                params.setCatId(category.term_id, null);
                Bundle bundle = new Bundle();
                bundle.putSerializable("params", params);
                NavHostFragment.findNavController(this).navigate(R.id.action_global_searchFragment, bundle);
            }
        }
    }

    public final void loadCategories() {
        showLoading();
        // Observes with this view's lifecycle, so the observer goes with the view; the categories
        // still come from the MainViewModel shared through the activity.
        viewModel.categories.observe(getViewLifecycleOwner(), list -> {
            onCategoriesLoaded(list);
        });
    }

    private void onCategoriesLoaded(List list) {
        // Copies only into an empty list, so a later emission, such as the latest value being
        // delivered again to the observer of a recreated view, does not add the categories a
        // second time.
        if (categories.size() == 0) {
            categories.addAll(list);
            categoriesAdapter.notifyDataSetChanged();
            popularBrandsCatsAdapter.notifyDataSetChanged();
        }
        hideLoading();
        // Always loads brands for the first category in the emitted list, even when the shared
        // list was already filled; an empty emitted list loads no brands.
        if (list.size() > 0)
            loadBrands(((Category) list.get(0)).term_id);


    }

    /**
     * Hides the brand grid behind its progress bar and fetches the brands for cat_id; the grid
     * comes back only on success.
     */
    public final void loadBrands(int cat_id) {


        showBrandsLoading();

        ApiRequests.fetchBrandsByCategory(context, cat_id, new BrandsCallback() {
            @Override
            public void onSuccess(List<Brand> brands) {

                // Clears and refills the existing list instead of assigning a new one, because
                // brandsAdapter holds this instance.
                CategoryFragment.this.brands.clear();
                CategoryFragment.this.brands.addAll(brands);

                CategoryFragment.this.brandsAdapter.notifyDataSetChanged();

                CategoryFragment.this.showBrandsList();

            }

            @Override
            public void onError() {
                // Shows an error toast.
                ToastUtils.showErrorToast(CategoryFragment.this.context);
            }
        });
    }

    public final void showBrandsLoading() {
        popularBrandsProgressBar.setVisibility(View.VISIBLE);
        brandsRecyclerView.setVisibility(View.GONE);
    }

    public final void showBrandsList() {
        popularBrandsProgressBar.setVisibility(View.GONE);
        brandsRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all content while the category list loads; hideLoading reverses both steps.
     */
    public final void showLoading() {
        wholeView.setVisibility(View.GONE);
        dottedLoadingBar.show();
    }

    public final void hideLoading() {
        wholeView.setVisibility(View.VISIBLE);
        dottedLoadingBar.hide();
    }

    /**
     * Adds a filter only for non-default inputs: empty text sets no search term and a catId of 0
     * sets no category. For example, ("shoe", 0) sends params with only the search set.
     */
    public final void searchProducts(String text, int catId) {
        GetProductsParams params = new GetProductsParams();
        if (!text.equals(""))
            params.setSearch(text);
        if (catId != 0)
            params.setCatId(catId, null);
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        NavHostFragment.findNavController(this).navigate(R.id.action_global_searchFragment, bundle);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the keyboard's search action is handled; returning true consumes it, and false lets
        // other actions get their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            ShopUtils.hideKeyboard(context, searchEditText);
            searchProducts(searchEditText.getText().toString(), 0);
            // Clears the box after the search has been sent, so the field is empty when the user
            // comes back.
            searchEditText.setText("");
            return true;
        }

        return false;
    }

    // Called by CategoryItemClickListener when a popular category is tapped
    public void onPopularCategoryClick(View view, Category category, int position) {
        onCategoryBrandsClick(view, category, position);
    }


}
