/*
 * Shows the shopping cart and keeps it in step with two stores: rows saved on the device with
 * SugarRecord for guests, and the server cart for a logged-in user. onResume calls refreshCart,
 * which first shows the local rows. If the user is logged in, any local rows are pushed to the
 * server and the local cart is cleared, and then the server cart is fetched into the shared
 * cartItems list that the adapter displays. Quantity changes reported by the adapter go to the
 * server or to CartManager, depending on login state. After each change, updateSummary recomputes
 * the price totals and toggles the empty and filled layouts, but it leaves them alone while the
 * swipe-refresh spinner is on.
 */
package com.ixmera.android.digikalatheme.views.ui.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.Cart;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.Variation;
import com.ixmera.android.digikalatheme.network.networkModels.CheckoutData;
import com.ixmera.android.digikalatheme.network.networkModels.GetCartResponse;
import com.ixmera.android.digikalatheme.network.networkModels.GetCheckoutUrlResponse;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyCartResponse;
import com.ixmera.android.digikalatheme.views.activities.FinishShoppingActivity;
import com.orm.SugarRecord;

import app.ui.adapters.CartAdapter;
import app.cart.CartManager;
import app.cart.ToastUtils;
import app.network.ApiRequests;
import app.network.api.callbacks.CheckoutCallback;
import app.network.api.callbacks.CartCallback;
import app.network.api.callbacks.ModifyCartCallback;
import app.ui.SessionManager;
import app.ui.ShopUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart Fragment containing all our info.
 */

public class CartFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView; the SessionManager, the adapter and every
     * request use it.
     */
    public Context context;
    public View rootView;
    public RecyclerView cartItemsRecycler;
    public TextView allPricesText, profitPriceText, totalPriceText;
    public CartAdapter cartAdapter;
    public TextView cartItemsCountText, cartTotalPriceText;
    public LinearLayout continueShoppingButton;
    public NestedScrollView wholeCartScroll;
    public RelativeLayout continueShoppingLayout;
    public LinearLayout cartSummaryLayout;
    public TextView checkoutButtonText, emptyCartLabel;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ProgressBar checkoutProgress;
    /**
     * Rows last read from the local SugarRecord table by loadLocalCart; refreshCart uses their
     * count to decide whether a sync to the server is needed.
     */
    public List<Cart> localCartItems;
    /**
     * The one list the adapter shows and calculateTotal sums; each load clears and refills it in
     * place, so the adapter keeps the same reference.
     */
    public List<Cart> cartItems = new ArrayList<>();
    /**
     * Guards startCheckout against a second request while one is running; each of its callbacks
     * clears it.
     */
    public boolean checkingOut = false;
    public SessionManager userSession;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cart, container, false);

        // Created only the first time the view is built, and reused if the view is built again
        // later.
        if (userSession == null) {
            userSession = new SessionManager(context);
        }


        // bindViews must run before setupListeners, which sets the adapter and the listeners on
        // views found here.
        bindViews();
        setupListeners();
        return rootView;
    }

    /**
     * Binds views.
     */
    public final void bindViews() {
        cartItemsRecycler = rootView.findViewById(R.id.cart_items_rv);
        wholeCartScroll = rootView.findViewById(R.id.whole_cart);
        emptyCartLabel = rootView.findViewById(R.id.empty_cart_label);
        allPricesText = rootView.findViewById(R.id.all_prices_tv);
        profitPriceText = rootView.findViewById(R.id.profit_price_tv);
        totalPriceText = rootView.findViewById(R.id.total_price_tv);
        cartTotalPriceText = rootView.findViewById(R.id.cart_total_price);
        continueShoppingLayout = rootView.findViewById(R.id.continue_shopping_lyt);
        cartItemsCountText = rootView.findViewById(R.id.cart_items_count);
        checkoutButtonText = rootView.findViewById(R.id.button_txt);
        checkoutProgress = rootView.findViewById(R.id.button_progress);
        continueShoppingButton = rootView.findViewById(R.id.continue_shopping_btn);
        cartSummaryLayout = rootView.findViewById(R.id.cart_summary_lyt);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_lyt);
    }

    /**
     * Listens to logical actions.
     */
    public final void setupListeners() {
        // The adapter gets the cartItems list itself, so any change to that list shows in the
        // recycler once a notify call follows.
        cartAdapter = new CartAdapter(context, cartItems);
        cartItemsRecycler.setAdapter(cartAdapter);

        // The adapter reports a plus or minus tap with the row's item and its position at the time
        // of the tap.
        cartAdapter.setOnCartItemsChangedListener(
                (cartItem, isIncrementing, position) -> changeQuantity(cartItem, isIncrementing, position));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCart();
            }
        });

        continueShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checkout needs a server session; a guest only gets a toast and the local cart is
                // left as it is. A logged-in user goes on to the checkout form.
                if (userSession.isLoggedIn()) {
                    startActivity(new Intent(context, FinishShoppingActivity.class));
                } else {
                    ToastUtils.showToast(context, getString(R.string.please_login_to_your_account_first));
                }
            }
        });
    }

    /**
     * Changes quantity of a cart item.
     */
    public final void changeQuantity(Cart cartItem, boolean isIncrementing, int position) {
        // Routes by login state at the moment of the tap: a logged-in user's change goes to the
        // server, a guest's change goes to the local store.
        if (userSession.isLoggedIn()) {
            changeOnlineQuantity(cartItem, isIncrementing, position);
        } else {
            changeLocalQuantity(cartItem, isIncrementing, position);
        }
    }

    /**
     * Changes online quantity.
     */
    public final void changeOnlineQuantity(Cart cartItem, boolean isIncrementing, int position) {
        // Example: a minus tap on a row at quantity 1 gives 0, which removes the item on the
        // server instead of updating it; a plus tap at quantity 3 sends 4.
        int quantity = cartItem.quantity;
        int updated_quantity = isIncrementing ? quantity + 1 : quantity - 1;

        // The row stays in its loading state until a callback clears it; a successful removal
        // drops the row instead of clearing the flag.
        cartItem.quantityLoading = true;
        cartAdapter.notifyDataSetChanged();

        if (updated_quantity > 0) {
            updateServerQuantity(cartItem, updated_quantity, position);
        } else {
            removeServerItem(cartItem, position);
        }
    }

    /**
     * Updates a cart item.
     */
    public final void updateServerQuantity(Cart cartItem, int updated_quantity, int position) {
        // The local quantity changes only after the server answers with a true status, so a failed
        // request leaves the row as it was.
        ApiRequests.updateCartItem(context, cartItem.key, updated_quantity, new ModifyCartCallback() {
            @Override
            public void onSuccess(ModifyCartResponse modifyCartResponse) {
                ToastUtils.showToast(context, modifyCartResponse.message);

                // With a false status only the message is shown and the row leaves its loading
                // state with its old quantity.
                if (modifyCartResponse.status) {
                    cartItem.quantity = updated_quantity;
                    cartItem.quantityLoading = false;
                    // Only this row is redrawn, by the position captured at tap time, and
                    // updateSummary then recomputes totals from the new quantity.
                    cartAdapter.notifyItemChanged(position);
                    updateSummary();
                } else {
                    cartItem.quantityLoading = false;
                    cartAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(context);
                cartItem.quantityLoading = false;
                cartAdapter.notifyItemChanged(position);
            }

            @Override
            public void onForbidden() {
                // A forbidden answer releases the row from its loading state, asks the user to
                // sign in again and logs them out locally.
                cartItem.quantityLoading = false;
                cartAdapter.notifyItemChanged(position);
                ToastUtils.showSignInAgainToast(context);
                ShopUtils.logout(context);
            }
        });
    }

    /**
     * Removes a cart item.
     */
    public final void removeServerItem(Cart cartItem, int position) {
        ApiRequests.removeFromCart(context, cartItem.key, new ModifyCartCallback() {
            @Override
            public void onSuccess(ModifyCartResponse modifyCartResponse) {
                ToastUtils.showToast(context, modifyCartResponse.message);

                if (modifyCartResponse.status) {
                    // Removes the item where it is now, as the list may have changed while the
                    // request was running; an item no longer listed is left alone.
                    int index = cartItems.indexOf(cartItem);
                    if (index >= 0) {
                        cartItems.remove(index);
                        cartAdapter.notifyItemRemoved(index);
                        // Rebinds the rows after the removed one, since each of them has moved up
                        // by one position.
                        cartAdapter.notifyItemRangeChanged(index, cartItems.size());
                    }

                    updateSummary();
                } else {
                    cartItem.quantityLoading = false;
                    cartAdapter.notifyItemChanged(position);
                }

            }

            @Override
            public void onError() {
                ToastUtils.showErrorToast(context);
                cartItem.quantityLoading = false;
                cartAdapter.notifyItemChanged(position);
            }

            @Override
            public void onForbidden() {
                cartItem.quantityLoading = false;
                cartAdapter.notifyItemChanged(position);
                ToastUtils.showSignInAgainToast(context);
                ShopUtils.logout(context);
            }
        });
    }

    /**
     * Changes offline quantity.
     */
    public final void changeLocalQuantity(Cart cartItem, boolean isIncrementing, int position) {
        // CartManager returns the new quantity. Zero or less means the item has left the cart, so
        // the row is removed at its tap-time position. Unlike the server path, the list changes at
        // once, with no loading state.
        int updated_quantity = CartManager.updateQuantity(cartItem, isIncrementing);
        if (updated_quantity > 0) {
            cartItem.quantity = updated_quantity;
            cartAdapter.notifyItemChanged(position);
        } else {
            cartItems.remove(position);
            cartAdapter.notifyItemRemoved(position);
            cartAdapter.notifyItemRangeChanged(position, cartItems.size());
        }

        // Runs on both branches, so the totals and the empty-cart layout follow the change.
        updateSummary();
    }

    /**
     * Loads online and offline cart items.
     */
    public final void refreshCart() {
        showSyncing();
        // For a guest this is the whole refresh, and loadLocalCart itself stops the spinner; for a
        // logged-in user the next step starts it again.
        loadLocalCart();
        if (userSession.isLoggedIn()) {
            // Local rows left from guest use are merged into the server cart before it is fetched;
            // with no local rows, the fetch runs directly.
            if (localCartItems != null && localCartItems.size() > 0) {
                syncLocalCartToServer();
            } else {
                loadServerCart();
            }
        }
    }

    /**
     * Loads offline cart, and adds it to the main list.
     */
    public final void loadLocalCart() {
        // If the table is empty, cartItems keeps what it already held, such as server rows from an
        // earlier load, rather than being cleared.
        localCartItems = SugarRecord.listAll(Cart.class);
        if (localCartItems != null && localCartItems.size() > 0) {
            cartItems.clear();
            cartItems.addAll(localCartItems);
            cartAdapter.notifyDataSetChanged();
        }

        // The spinner is turned off before updateSummary, because updateSummary skips all layout
        // changes while refreshing is shown.
        resetContinueButton();
        updateSummary();
    }

    /**
     * Syncs local cart items to server, then removes all offline cart items,
     * and calls {@link #loadServerCart()}
     */
    public final void syncLocalCartToServer() {
        showSyncing();
        // Sends all local rows in one request built by ShopUtils.buildCartRequest. Any success
        // answer, whatever its status, empties the list, has CartManager clear the local cart and
        // reloads the server cart. On error or forbidden the local rows stay, so the next refresh
        // sends them again.
        ApiRequests.addToCart(context, ShopUtils.buildCartRequest(localCartItems), new ModifyCartCallback() {
            @Override
            public void onSuccess(ModifyCartResponse modifyCartResponse) {
                ToastUtils.showToast(context, modifyCartResponse.message);
                cartItems.clear();
                cartAdapter.notifyDataSetChanged();
                // Hidden directly here, because updateSummary would not hide the summary while the
                // spinner is still on.
                cartSummaryLayout.setVisibility(View.GONE);
                CartManager.clearCart();
                loadServerCart();
            }

            @Override
            public void onError() {
                resetContinueButton();
                ToastUtils.showErrorToast(context);
            }

            @Override
            public void onForbidden() {
                resetContinueButton();
                ToastUtils.showSignInAgainToast(context);
                ShopUtils.logout(context);
            }
        });

    }

    /**
     * Loads Online cart items.
     */
    public final void loadServerCart() {
        showSyncing();
        ApiRequests.fetchCart(context, new CartCallback() {
            @Override
            public void onSuccess(GetCartResponse getCartResponse) {
                resetContinueButton();
                cartItems.clear();
                // Replaces the whole list with the server's items, so rows shown from the local
                // table are dropped.
                cartItems.addAll(getCartResponse.cartItemList);
                cartAdapter.notifyDataSetChanged();
                updateSummary();
            }

            @Override
            public void onError() {
                // On failure the list keeps what it held, and with the spinner now off,
                // updateSummary shows either those rows or the empty label.
                resetContinueButton();
                updateSummary();
                ToastUtils.showErrorToast(context);
            }

            @Override
            public void onForbidden() {
                resetContinueButton();
                updateSummary();
                ToastUtils.showSignInAgainToast(context);
                ShopUtils.logout(context);
            }
        });
    }

    /**
     * Shows the syncing state while cart items are refreshing.
     */
    public final void showSyncing() {
        // The empty label is hidden at once; updateSummary brings it back once resetContinueButton
        // has stopped the spinner.
        emptyCartLabel.setVisibility(View.GONE);
        checkoutButtonText.setText(context.getString(R.string.synchronizing));
        checkoutProgress.setVisibility(View.VISIBLE);
        continueShoppingButton.setClickable(false);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Resets continue button to original state.
     */
    public final void resetContinueButton() {
        checkoutButtonText.setText(context.getString(R.string.continue_shopping));
        checkoutProgress.setVisibility(View.GONE);
        continueShoppingButton.setClickable(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Updates summary and shows or hides cart items.
     */
    public final void updateSummary() {
        // Both branches need the spinner off; while a refresh is shown, neither branch runs and
        // the layouts stay as they were.
        if (cartItems.size() == 0 && !swipeRefreshLayout.isRefreshing()) {
            wholeCartScroll.setVisibility(View.GONE);
            emptyCartLabel.setVisibility(View.VISIBLE);
            continueShoppingLayout.setVisibility(View.GONE);
            cartSummaryLayout.setVisibility(View.GONE);
        } else if (cartItems.size() > 0 && !swipeRefreshLayout.isRefreshing()) {
            wholeCartScroll.setVisibility(View.VISIBLE);
            emptyCartLabel.setVisibility(View.GONE);
            continueShoppingLayout.setVisibility(View.VISIBLE);

            allPricesText.setText(ShopUtils.formatPrice(context, String.valueOf(calculateTotal(false))));
            // Savings are the total without discount minus the discounted total. Example: one item
            // with regular price 120, on sale at 100, quantity 2, gives 240, 40 and 200.
            profitPriceText.setText(ShopUtils.formatPrice(context, String.valueOf(calculateTotal(false) - calculateTotal(true))));
            totalPriceText.setText(ShopUtils.formatPrice(context, String.valueOf(calculateTotal(true))));
            cartTotalPriceText.setText(ShopUtils.formatPrice(context, String.valueOf(calculateTotal(true))));
            // The count is the number of rows, not the sum of their quantities.
            cartItemsCountText.setText(context.getString(R.string.product_stock_text_format, cartItems.size()));
            cartSummaryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calculate total based on a parameter (whether it'll be with discount or not).
     */
    public final int calculateTotal(boolean  withDiscount) {
        // Sums price times quantity over every row. A row with a variation id uses its attached
        // variationModel if it has one, otherwise each variation of its product with a matching
        // id. A row with id 0 uses the product's own price. Prices are strings parsed as whole
        // numbers.
        int totalPrice = 0;
        for (Cart cartItem : cartItems) {
            if (cartItem.variation_id != 0) {

                if (cartItem.variationModel != null) {
                    totalPrice += Integer.parseInt(getItemPrice(null, cartItem.variationModel, withDiscount)) * cartItem.quantity;
                    continue;
                }

                // A row whose product has no variation with a matching id adds nothing to the
                // total.
                for (Variation variation : cartItem.product.variations) {
                    if (variation.variation_id == cartItem.variation_id) {
                        totalPrice += Integer.parseInt(getItemPrice(null, variation, withDiscount)) * cartItem.quantity;
                    }
                }
            } else {
                totalPrice += Integer.parseInt(getItemPrice(cartItem.product, null, withDiscount)) * cartItem.quantity;
            }
        }

        return totalPrice;
    }

    public final String getItemPrice(Product product, Variation variation, boolean withDiscount) {
        // With withDiscount false the price before discount is wanted: regular_price for an item
        // on sale, price otherwise. With true the result is always price.
        if (product != null) {
            if (!withDiscount) {
                return product.on_sale ? product.regular_price : product.price;
            } else {
                return product.price;
            }
        } else if (variation != null) {
            if (!withDiscount) {
                return variation.on_sale ? variation.regular_price : variation.price;
            } else {
                return variation.price;
            }
        } else {
            return "";
        }
    }

    /**
     * Starts checkout process.
     */
    public final void startCheckout() {
        // A call made while a request is still running does nothing.
        if (!checkingOut) {
            checkingOut = true;

            checkoutProgress.setVisibility(View.VISIBLE);
            checkoutButtonText.setText(getString(R.string.please_wait));

            // The server answers with a checkout URL, which ShopUtils.openUrl opens; every
            // callback restores the button text and clears checkingOut.
            ApiRequests.requestCheckout(context, new CheckoutData(), new CheckoutCallback() {
                @Override
                public void onSuccess(GetCheckoutUrlResponse checkoutUrlResponse) {
                    ShopUtils.openUrl(context, checkoutUrlResponse.url);

                    checkoutProgress.setVisibility(View.GONE);
                    checkoutButtonText.setText(context.getString(R.string.continue_shopping));

                    checkingOut = false;
                }

                @Override
                public void onError() {
                    ToastUtils.showErrorToast(context);

                    checkoutProgress.setVisibility(View.GONE);
                    checkoutButtonText.setText(context.getString(R.string.continue_shopping));

                    checkingOut = false;
                }

                @Override
                public void onForbidden() {
                    checkoutProgress.setVisibility(View.GONE);
                    checkoutButtonText.setText(context.getString(R.string.continue_shopping));

                    ToastUtils.showSignInAgainToast(context);
                    ShopUtils.logout(context);
                    checkingOut = false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the cart shown follows changes made while the fragment was
        // in the background.
        refreshCart();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host context for the view setup and the requests in this fragment.
        this.context = context;
    }
}
