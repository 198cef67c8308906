/*
 * Runs the profile screen, which shows the user's name and their orders grouped by status, with
 * buttons that open the favorites, comments, address, user details, settings and orders screens.
 * onCreateView binds the views, attaches the adapter and listeners, and then starts two loads.
 * Orders come back through a callback and are sorted into one category per OrderCategoryType. User
 * details come back through the activity-shared view model's LiveData: loadUserDetails clears it,
 * disables the address and user-details buttons, and the observer turns them back on and shows the
 * name once a non-null value arrives. A swipe refresh, or RESULT_OK for request 1002, runs both
 * loads again without the full-screen loading, and a 403 from either load or result code 10 from
 * any started activity leads to login.
 */
package com.ixmera.android.digikalatheme.views.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Order;
import com.ixmera.android.digikalatheme.models.OrderCategory;
import com.ixmera.android.digikalatheme.models.UserDetails;
import com.ixmera.android.digikalatheme.views.activities.MyAddressActivity;
import com.ixmera.android.digikalatheme.views.activities.MyCommentsActivity;
import com.ixmera.android.digikalatheme.views.activities.MyFavoritesActivity;
import com.ixmera.android.digikalatheme.views.activities.MyOrdersActivity;
import com.ixmera.android.digikalatheme.views.activities.SettingsActivity;
import com.ixmera.android.digikalatheme.views.activities.UserDetailsActivity;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import app.ui.adapters.OrderCategoryAdapter;
import app.product.types.OrderCategoryType;
import app.network.ApiRequests;
import app.network.api.callbacks.OrdersCallback;
import app.network.api.callbacks.UserDetailsCallback;
import app.ui.ShopUtils;
import app.cart.ToastUtils;
import app.viewmodels.MainViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment of profile where most of the information related to the user is shown. It loads
 * the user details and all orders of the user in two separate requests.
 */
public class ProfileFragment extends Fragment {
    private MainViewModel profileViewModel;
    private View rootView;
    private OrderCategoryAdapter orderCategoryAdapter;
    /**
     * Assigned in onAttach, which runs before onCreate and onCreateView, so initViews and the load
     * callbacks get a non-null context.
     */
    private Context context;

    private RelativeLayout favoritesButton;
    private RelativeLayout commentsButton;
    private RelativeLayout addressButton;
    private RelativeLayout userDetailsButton;
    private RecyclerView orderCategoriesRecyclerView;
    private TextView userNameTv;
    private NestedScrollView scrollableContent;
    private DilatingDotsProgressBar loadingDots;
    private ImageButton settingsButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar ordersProgressBar;

    private UserDetails userDetails;
    /**
     * The observer is stored once as a field, so each call to observe passes the same instance.
     */
    private final Observer<UserDetails> userDetailsObserver = this::onUserDetailsLoaded;

    /**
     * The adapter and MyOrdersActivity both use this list object, so loadOrders clears and refills
     * it in place rather than replacing it.
     */
    private List<OrderCategory> orderCategories = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity rather than to this fragment, so every
        // fragment passing the same owner shares one MainViewModel and its user details data.
        profileViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked before the request code, so result 10 from any started
        // activity, for either 1001 or 1002, leads to login.
        if (resultCode == 10) {
            navigateToLogin();
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                refreshData();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // bindViews has to run first because initViews and the loads use the fields it fills.
        bindViews();
        initViews();

        return rootView;
    }

    private void bindViews() {
        favoritesButton = rootView.findViewById(R.id.btn_favorites);
        commentsButton = rootView.findViewById(R.id.btn_comments);
        addressButton = rootView.findViewById(R.id.btn_address);
        userDetailsButton = rootView.findViewById(R.id.btn_userDetail);
        loadingDots = rootView.findViewById(R.id.doted_loading);
        scrollableContent = rootView.findViewById(R.id.scrollableContent);
        userNameTv = rootView.findViewById(R.id.user_name);
        settingsButton = rootView.findViewById(R.id.btn_settings);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_lyt);
        orderCategoriesRecyclerView = rootView.findViewById(R.id.my_order_cats_rv);
        ordersProgressBar = rootView.findViewById(R.id.my_orders_pb);
    }

    private void initViews() {
        orderCategoryAdapter = new OrderCategoryAdapter(context, orderCategories);
        orderCategoriesRecyclerView.setAdapter(orderCategoryAdapter);

        setListeners();
        // true shows the full-screen loading dots on the first load, while refreshes pass false.
        loadUserDetails(true);
        loadOrders();
    }

    private void loadOrders() {

        // The category list is hidden and the progress bar shown until a successful response, and
        // onError leaves them as they are.
        ordersProgressBar.setVisibility(View.VISIBLE);
        orderCategoriesRecyclerView.setVisibility(View.GONE);

        ApiRequests.fetchOrders(context, new OrdersCallback() {
            @Override
            public void onSuccess(List<Order> myOrders) {
                // The response can arrive after the fragment is gone, so views are only touched
                // while isAdded() holds.
                if (isAdded()) {
                    orderCategories.clear();
                    orderCategories.addAll(buildOrderCategories(myOrders));
                    orderCategoryAdapter.notifyDataSetChanged();

                    ordersProgressBar.setVisibility(View.GONE);
                    orderCategoriesRecyclerView.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onForbidden() {
                // No isAdded() check here, because navigateToLogin checks it itself.
                navigateToLogin();
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(context);
            }
        });

    }

    private List<OrderCategory> buildOrderCategories(List<Order> myOrders) {
        List<OrderCategory> categoryList = new ArrayList<>();

        // Each enum constant, in declared order, becomes one category, and its index also picks
        // the status name and the icon; for example, the third constant takes order_status[2] and
        // icon [2], so both arrays need at least as many entries as there are constants.
        for (int i = 0; i < OrderCategoryType.values().length; i++) {
            String[] orderStatusNames = getResources().getStringArray(R.array.order_status);
            OrderCategory category = new OrderCategory();
            category.name = orderStatusNames[i];
            category.type = OrderCategoryType.values()[i];

            // The typed array is read fully into categoryIcons before recycle, since it must not
            // be used after being recycled.
            TypedArray tArray = getResources().obtainTypedArray(R.array.order_categories_icons);
            int count = tArray.length();
            int[] categoryIcons = new int[count];
            for (int ii = 0; ii < categoryIcons.length; ii++) {
                // A missing or non-resource entry gives 0 as its icon id.
                categoryIcons[ii] = tArray.getResourceId(ii, 0);
            }
            tArray.recycle();
            category.drawableId = categoryIcons[i];
            for (Order order : myOrders) {
                // An order goes into each category whose type status equals its own, and an order
                // whose status matches no type is left out of all of them.
                if (order.status.equals(category.type.status)) {
                    category.orders.add(order);
                }
            }
            categoryList.add(category);
        }
        return categoryList;
    }

    private void loadUserDetails(boolean showProgress) {
        if (showProgress) showLoading();
        // Clearing the shared value first means the old details, which onUserDetailsLoaded ignores
        // as null, aren't shown again, and the buttons stay disabled until fresh details arrive.
        profileViewModel.userDetailsData.setValue(null);

        // These two buttons send userDetails to the screens they open, so they stay unclickable
        // until details are loaded.
        disableAddressButtons();

        profileViewModel.fetchUserDetails(new UserDetailsCallback() {

            // Nothing happens here; the screen changes only when the observer sees a non-null
            // value in userDetailsData.
            @Override
            public void onSuccess(UserDetails userDetails) {
            }


            @Override
            public void onError() {
                hideLoading();
                ToastUtils.showErrorToast(context);
            }

            @Override
            public void onForbidden() {
                hideLoading();
                navigateToLogin();
            }
        });

        // The one observer is registered with the view as its lifecycle owner, so a refresh adds
        // no second one and it goes with the view.
        profileViewModel.userDetailsData.observe(getViewLifecycleOwner(), userDetailsObserver);

    }

    private void onUserDetailsLoaded(UserDetails userDetails) {

        // The null value set by loadUserDetails reaches the observer too and is skipped, leaving
        // the loading state and disabled buttons unchanged.
        if (userDetails != null) {
            hideLoading();
            this.userDetails = userDetails;
            showUserName();
            enableAddressButtons();
        }
    }

    private void showUserName() {
        userNameTv.setText(userDetails.username);
    }

    private void setListeners() {

        orderCategoryAdapter.setOnCategoryClickListener(this::openOrdersForCategory);
        favoritesButton.setOnClickListener(this::openFavorites);
        commentsButton.setOnClickListener(this::openComments);
        addressButton.setOnClickListener(this::openAddress);
        userDetailsButton.setOnClickListener(this::openUserDetails);
        settingsButton.setOnClickListener(this::openSettings);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void openOrdersForCategory(OrderCategory orderCategory, int position) {
        // Only the tapped position is passed on; MyOrdersActivity receives that index together
        // with the whole category list.
        openOrders(position);
    }

    private void openFavorites(View view) {
        Intent myFavActivity = new Intent(getActivity(), MyFavoritesActivity.class);
        // Request 1001 never triggers a refresh; onActivityResult handles it only for result 10.
        startActivityForResult(myFavActivity, 1001);
    }

    private void openComments(View view) {
        Intent myCommentsActivity = new Intent(getActivity(), MyCommentsActivity.class);
        startActivity(myCommentsActivity);
    }

    private void openAddress(View view) {
        Intent myAddressActivity = new Intent(getActivity(), MyAddressActivity.class);
        myAddressActivity.putExtra("userDetails", userDetails);
        // Returning RESULT_OK for 1002 reloads details and orders, so changes made there appear on
        // this screen.
        startActivityForResult(myAddressActivity, 1002);
    }

    private void openUserDetails(View view) {
        Intent userDetailsActivity = new Intent(getActivity(), UserDetailsActivity.class);
        userDetailsActivity.putExtra("userDetails", userDetails);
        startActivityForResult(userDetailsActivity, 1002);
    }

    private void openSettings(View view) {
        Intent settingsActivity = new Intent(getActivity(), SettingsActivity.class);
        startActivityForResult(settingsActivity, 1001);
    }

    private void onRefresh() {
        refreshData();
    }

    private void disableAddressButtons() {
        addressButton.setClickable(false);
        userDetailsButton.setClickable(false);
    }

    private void enableAddressButtons() {
        addressButton.setClickable(true);
        userDetailsButton.setClickable(true);
    }

    private void openOrders(int index) {
        Intent myOrdersActivity = new Intent(getActivity(), MyOrdersActivity.class);
        myOrdersActivity.putExtra("index", index);
        // ArrayList is Serializable, and its elements must be too for the intent extra to hold
        // them.
        myOrdersActivity.putExtra("orders", (Serializable) orderCategories);
        startActivity(myOrdersActivity);
    }


    private void showLoading() {
        loadingDots.show();
        scrollableContent.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingDots.hide();
        scrollableContent.setVisibility(View.VISIBLE);
        // The swipe spinner stops when the user details finish loading or fail, without waiting
        // for the orders load.
        swipeRefreshLayout.setRefreshing(false);
    }


    private void navigateToLogin() {
        // Navigation needs the fragment to still be in place; without isAdded() the user is
        // neither redirected nor logged out. When orders and details both answer 403, the second
        // answer finds the login screen already current and stops here.
        if (isAdded() && NavHostFragment.findNavController(this).getCurrentDestination().getId() == R.id.profileFragment2) {
            NavHostFragment.findNavController(this)
                    .navigate(R.id.action_profileFragment2_to_loginFragment);
            ToastUtils.showSignInAgainToast(context);
            ShopUtils.logout(context);
        }
    }

    private void refreshData() {
        // false keeps the content visible during a refresh; the swipe spinner is the only loading
        // sign.
        loadUserDetails(false);
        loadOrders();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, the API requests and the toasts.
        this.context = context;
    }
}
