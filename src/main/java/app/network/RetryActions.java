/*
 * Small command objects, one per request kind. Each captures the Context, the request's inputs and
 * its callback in final fields at construction, and its retry() calls the matching ApiRequests
 * method again with those same values. Instances share no state and never change after
 * construction, so one action can be retried any number of times, and each call re-invokes the
 * same method with identical arguments. All of these types and constructors are package-private,
 * so only code in app.network can build them.
 */
package app.network;

import android.content.Context;

import com.ixmera.android.digikalatheme.network.networkModels.AddCartItemRequest;
import com.ixmera.android.digikalatheme.network.networkModels.AddCommentData;
import com.ixmera.android.digikalatheme.network.networkModels.ChangePassData;
import com.ixmera.android.digikalatheme.network.networkModels.CheckoutData;
import com.ixmera.android.digikalatheme.network.networkModels.ForgotPassData;
import com.ixmera.android.digikalatheme.network.networkModels.GetCommentsParams;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
import com.ixmera.android.digikalatheme.network.networkModels.LoginData;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyWishListData;
import com.ixmera.android.digikalatheme.network.networkModels.RegisterData;
import com.ixmera.android.digikalatheme.network.networkModels.UpdateUserDetailsData;
import com.ixmera.android.digikalatheme.network.networkModels.VerifyPhoneData;

import app.network.api.RetryAction;
import app.network.api.callbacks.AddCommentCallback;
import app.network.api.callbacks.AdsCallback;
import app.network.api.callbacks.AppOptionsCallback;
import app.network.api.callbacks.BrandsCallback;
import app.network.api.callbacks.CartCallback;
import app.network.api.callbacks.CategoriesCallback;
import app.network.api.callbacks.CheckoutCallback;
import app.network.api.callbacks.CommentsCallback;
import app.network.api.callbacks.ExternalPagesCallback;
import app.network.api.callbacks.FavoritesCallback;
import app.network.api.callbacks.FiltersCallback;
import app.network.api.callbacks.HomeBannersCallback;
import app.network.api.callbacks.HomeProductsCallback;
import app.network.api.callbacks.LoginCallback;
import app.network.api.callbacks.ModifyCartCallback;
import app.network.api.callbacks.OrdersCallback;
import app.network.api.callbacks.PasswordCallback;
import app.network.api.callbacks.ProductsCallback;
import app.network.api.callbacks.ProvincesCallback;
import app.network.api.callbacks.RegisterCallback;
import app.network.api.callbacks.SelectedCategoriesCallback;
import app.network.api.callbacks.SliderBannersCallback;
import app.network.api.callbacks.UpdateCallback;
import app.network.api.callbacks.UpdateUserCallback;
import app.network.api.callbacks.UserDetailsCallback;
import app.network.api.callbacks.WishlistCallback;

/*
 * The retry actions that ApiRequests hands to showConnectionError: each one repeats its request
 * with the same arguments.
 */

class RetryHomeBannersOnError extends RetryHomeBanners {

    /**
     * It adds no fields or overrides, so retry() behaves exactly like RetryHomeBanners'; only the
     * runtime class differs. Java allows the subclass to appear in the file before its superclass.
     */
    RetryHomeBannersOnError(Context context, HomeBannersCallback callback) {
        super(context, callback);
    }
}

/**
 * Replays the home banner fetch, which takes no request arguments, only the context and the
 * callback passed back to ApiRequests.
 */
class RetryHomeBanners implements RetryAction {

    /**
     * Both fields are final and set only in the constructor, so a retry always goes to the same
     * context and callback as the first attempt.
     */
    private final Context context;
    private final HomeBannersCallback callback;

    RetryHomeBanners(Context context, HomeBannersCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        // Each call starts over with the same pair. retry() leaves this object unchanged, so
        // calling it twice simply issues the fetch twice.
        ApiRequests.fetchHomeBanners(context, callback);
    }
}

/**
 * It has the same shape as RetryHomeBannersOnError: no fields or overrides of its own, so it
 * retries exactly like RetrySliderBanners.
 */
class RetrySliderBannersOnError extends RetrySliderBanners {

    RetrySliderBannersOnError(Context context, SliderBannersCallback callback) {
        super(context, callback);
    }
}

class RetrySliderBanners implements RetryAction {

    private final Context context;
    private final SliderBannersCallback callback;

    RetrySliderBanners(Context context, SliderBannersCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchSliderBanners(context, callback);
    }
}

/**
 * Keeps the RegisterData reference it was given rather than a copy, so any edits made to that
 * object before retry() runs are what gets sent again.
 */
class RetryRegister implements RetryAction {

    private final Context context;
    private final RegisterData registerDataModel;
    private final RegisterCallback callback;

    RetryRegister(Context context, RegisterData registerDataModel, RegisterCallback callback) {
        this.context = context;
        this.registerDataModel = registerDataModel;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.register(context, registerDataModel, callback);
    }
}

/**
 * The LoginData is held by reference like the register body, so each retry sends the object's
 * state at the time of that retry.
 */
class RetryLogin implements RetryAction {

    private final Context context;
    private final LoginData loginData;
    private final LoginCallback callback;

    RetryLogin(Context context, LoginData loginData, LoginCallback callback) {
        this.context = context;
        this.loginData = loginData;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.login(context, loginData, callback);
    }
}

/**
 * No token is captured here, even though the user endpoint takes one, so nothing about the session
 * is frozen at construction.
 */
class RetryUserDetails implements RetryAction {

    private final Context context;
    private final UserDetailsCallback callback;

    RetryUserDetails(Context context, UserDetailsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchUserDetails(context, callback);
    }
}

/**
 * Like the other argument-free actions, it differs from its siblings only in which ApiRequests
 * method it calls.
 */
class RetryAppOptions implements RetryAction {

    private final Context context;
    private final AppOptionsCallback callback;

    RetryAppOptions(Context context, AppOptionsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchAppOptions(context, callback);
    }
}

class RetryCategories implements RetryAction {

    private final Context context;
    private final CategoriesCallback callback;

    RetryCategories(Context context, CategoriesCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchCategories(context, callback);
    }
}

/**
 * catId is an int, copied when the action is built, so later changes to the caller's variable
 * don't reach the retry. For example, an action built with 7 always asks for category 7.
 */
class RetryBrandsByCategory implements RetryAction {

    private final Context context;
    private final int catId;
    private final BrandsCallback callback;

    RetryBrandsByCategory(Context context, int catId, BrandsCallback callback) {
        this.context = context;
        this.catId = catId;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchBrandsByCategory(context, catId, callback);
    }
}

/**
 * It shares BrandsCallback with RetryBrandsByCategory but passes no category, so it repeats the
 * unfiltered brand fetch.
 */
class RetryAllBrands implements RetryAction {

    private final Context context;
    private final BrandsCallback callback;

    RetryAllBrands(Context context, BrandsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchAllBrands(context, callback);
    }
}

/**
 * GetProductsParams is held by reference. If the caller reuses and changes the same params object,
 * for example by moving to the next page, a retry sends those changed values, not the ones from
 * the failed attempt.
 */
class RetryProducts implements RetryAction {

    private final Context context;
    private final GetProductsParams getProductsParams;
    private final ProductsCallback callback;

    RetryProducts(Context context, GetProductsParams getProductsParams, ProductsCallback callback) {
        this.context = context;
        this.getProductsParams = getProductsParams;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchProducts(context, getProductsParams, callback);
    }
}

/**
 * The comment query is captured the same way, so the product and page that are retried are
 * whatever the shared params object holds when retry() runs.
 */
class RetryComments implements RetryAction {

    private final Context context;
    private final GetCommentsParams getCommentsParams;
    private final CommentsCallback callback;

    RetryComments(Context context, GetCommentsParams getCommentsParams, CommentsCallback callback) {
        this.context = context;
        this.getCommentsParams = getCommentsParams;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchComments(context, getCommentsParams, callback);
    }
}

/**
 * Unlike RetryProducts, the page number is a primitive fixed at construction; an action built for
 * page 3 always asks again for page 3.
 */
class RetryProductsPage implements RetryAction {

    private final Context context;
    private final int page;
    private final ProductsCallback callback;

    RetryProductsPage(Context context, int page, ProductsCallback callback) {
        this.context = context;
        this.page = page;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchProductsPage(context, page, callback);
    }
}

/**
 * Checking, modifying and removing wish list entries all report to a WishlistCallback, so one
 * callback type may receive results from any of the three retries.
 */
class RetryCheckWishList implements RetryAction {

    private final Context context;
    private final int productId;
    private final WishlistCallback callback;

    RetryCheckWishList(Context context, int productId, WishlistCallback callback) {
        this.context = context;
        this.productId = productId;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.checkWishList(context, productId, callback);
    }
}

/**
 * Holds the ModifyWishListData body by reference for the repeated call.
 */
class RetryModifyWishList implements RetryAction {

    private final Context context;
    private final ModifyWishListData modifyWishListData;
    private final WishlistCallback callback;

    RetryModifyWishList(Context context, ModifyWishListData modifyWishListData, WishlistCallback callback) {
        this.context = context;
        this.modifyWishListData = modifyWishListData;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.modifyWishList(context, modifyWishListData, callback);
    }
}

/**
 * Only the product id is needed, copied as an int, so the same product is removed on every retry.
 */
class RetryRemoveFromWishList implements RetryAction {

    private final Context context;
    private final int productId;
    private final WishlistCallback callback;

    RetryRemoveFromWishList(Context context, int productId, WishlistCallback callback) {
        this.context = context;
        this.productId = productId;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.removeFromWishList(context, productId, callback);
    }
}

/**
 * It reports through FavoritesCallback rather than WishlistCallback, unlike the three wish list
 * actions above.
 */
class RetryWishList implements RetryAction {

    private final Context context;
    private final FavoritesCallback callback;

    RetryWishList(Context context, FavoritesCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchWishList(context, callback);
    }
}

/**
 * Both the product id and the comment body are captured, and retry() passes them back in the same
 * order addComment takes them.
 */
class RetryAddComment implements RetryAction {

    private final Context context;
    private final int productId;
    private final AddCommentData addCommentData;
    private final AddCommentCallback callback;

    RetryAddComment(Context context, int productId, AddCommentData addCommentData, AddCommentCallback callback) {
        this.context = context;
        this.productId = productId;
        this.addCommentData = addCommentData;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.addComment(context, productId, addCommentData, callback);
    }
}

/**
 * catId is fixed at construction, so the filters requested again are always those of the original
 * category.
 */
class RetryFilters implements RetryAction {

    private final Context context;
    private final int catId;
    private final FiltersCallback callback;

    RetryFilters(Context context, int catId, FiltersCallback callback) {
        this.context = context;
        this.catId = catId;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchFilters(context, catId, callback);
    }
}

class RetryAds implements RetryAction {

    private final Context context;
    private final AdsCallback callback;

    RetryAds(Context context, AdsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchAds(context, callback);
    }
}

/**
 * The product id is kept as the String it was given; the same text goes back to fetchProduct
 * unchanged.
 */
class RetryProduct implements RetryAction {

    private final Context context;
    private final String id;
    private final ProductsCallback callback;

    RetryProduct(Context context, String id, ProductsCallback callback) {
        this.context = context;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchProduct(context, id, callback);
    }
}

/**
 * It mirrors RetryProduct for a single category and shares CategoriesCallback with
 * RetryCategories.
 */
class RetryCategory implements RetryAction {

    private final Context context;
    private final String id;
    private final CategoriesCallback callback;

    RetryCategory(Context context, String id, CategoriesCallback callback) {
        this.context = context;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchCategory(context, id, callback);
    }
}

/**
 * Needs no arguments beyond the context and callback, like the other fetch-only actions.
 */
class RetryCart implements RetryAction {

    private final Context context;
    private final CartCallback callback;

    RetryCart(Context context, CartCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchCart(context, callback);
    }
}

/**
 * Each retry() calls addToCart again with the same AddCartItemRequest object, so every call is a
 * new submission of that item, not a resumption of the first one.
 */
class RetryAddToCart implements RetryAction {

    private final Context context;
    private final AddCartItemRequest addCartItemRequest;
    private final ModifyCartCallback callback;

    RetryAddToCart(Context context, AddCartItemRequest addCartItemRequest, ModifyCartCallback callback) {
        this.context = context;
        this.addCartItemRequest = addCartItemRequest;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.addToCart(context, addCartItemRequest, callback);
    }
}

/**
 * Both the cart key and the quantity are fixed at construction: an action built with qty 2 sends 2
 * again even if the count shown has changed since.
 */
class RetryUpdateCartItem implements RetryAction {

    private final Context context;
    private final String cartItemKey;
    private final int qty;
    private final ModifyCartCallback callback;

    RetryUpdateCartItem(Context context, String cartItemKey, int qty, ModifyCartCallback callback) {
        this.context = context;
        this.cartItemKey = cartItemKey;
        this.qty = qty;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.updateCartItem(context, cartItemKey, qty, callback);
    }
}

/**
 * Removal needs only the cart item key, held as the same String for every retry.
 */
class RetryRemoveFromCart implements RetryAction {

    private final Context context;
    private final String cartItemKey;
    private final ModifyCartCallback callback;

    RetryRemoveFromCart(Context context, String cartItemKey, ModifyCartCallback callback) {
        this.context = context;
        this.cartItemKey = cartItemKey;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.removeFromCart(context, cartItemKey, callback);
    }
}

/**
 * The checkout body is held by reference, so its contents when retry() runs are what
 * requestCheckout receives.
 */
class RetryCheckout implements RetryAction {

    private final Context context;
    private final CheckoutData checkoutData;
    private final CheckoutCallback callback;

    RetryCheckout(Context context, CheckoutData checkoutData, CheckoutCallback callback) {
        this.context = context;
        this.checkoutData = checkoutData;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.requestCheckout(context, checkoutData, callback);
    }
}

class RetryProvinces implements RetryAction {

    private final Context context;
    private final ProvincesCallback callback;

    RetryProvinces(Context context, ProvincesCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchProvinces(context, callback);
    }
}

/**
 * Holds the update body by reference and reports through UpdateUserCallback.
 */
class RetryUpdateUserDetails implements RetryAction {

    private final Context context;
    private final UpdateUserDetailsData updateUserDetailsData;
    private final UpdateUserCallback callback;

    RetryUpdateUserDetails(Context context, UpdateUserDetailsData updateUserDetailsData, UpdateUserCallback callback) {
        this.context = context;
        this.updateUserDetailsData = updateUserDetailsData;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.updateUserDetails(context, updateUserDetailsData, callback);
    }
}

class RetryOrders implements RetryAction {

    private final Context context;
    private final OrdersCallback callback;

    RetryOrders(Context context, OrdersCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchOrders(context, callback);
    }
}

/**
 * Changing and recovering a password both report to PasswordCallback, so a shared callback can
 * receive either result.
 */
class RetryChangePassword implements RetryAction {

    private final Context context;
    private final ChangePassData changePassData;
    private final PasswordCallback callback;

    RetryChangePassword(Context context, ChangePassData changePassData, PasswordCallback callback) {
        this.context = context;
        this.changePassData = changePassData;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.changePassword(context, changePassData, callback);
    }
}

/**
 * The ForgotPassData is kept and sent again as is; no token is involved.
 */
class RetryForgotPassword implements RetryAction {

    private final Context context;
    private final ForgotPassData forgotPassData;
    private final PasswordCallback callback;

    RetryForgotPassword(Context context, ForgotPassData forgotPassData, PasswordCallback callback) {
        this.context = context;
        this.forgotPassData = forgotPassData;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.forgotPassword(context, forgotPassData, callback);
    }
}

class RetrySelectedCategories implements RetryAction {

    private final Context context;
    private final SelectedCategoriesCallback callback;

    RetrySelectedCategories(Context context, SelectedCategoriesCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchSelectedCategories(context, callback);
    }
}

class RetryHomeProducts implements RetryAction {

    private final Context context;
    private final HomeProductsCallback callback;

    RetryHomeProducts(Context context, HomeProductsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchHomeProducts(context, callback);
    }
}

class RetryExternalPages implements RetryAction {

    private final Context context;
    private final ExternalPagesCallback callback;

    RetryExternalPages(Context context, ExternalPagesCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchExternalPages(context, callback);
    }
}

/**
 * Reports through RegisterCallback, the same callback type RetryRegister uses.
 */
class RetryVerifyPhone implements RetryAction {

    private final Context context;
    private final VerifyPhoneData verifyPhoneData;
    private final RegisterCallback callback;

    RetryVerifyPhone(Context context, VerifyPhoneData verifyPhoneData, RegisterCallback callback) {
        this.context = context;
        this.verifyPhoneData = verifyPhoneData;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.verifyPhone(context, verifyPhoneData, callback);
    }
}

/**
 * Like the other argument-free fetches, repeated calls repeat the same request with the same
 * callback.
 */
class RetryUpdateInfo implements RetryAction {

    private final Context context;
    private final UpdateCallback callback;

    RetryUpdateInfo(Context context, UpdateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void retry() {
        ApiRequests.fetchUpdateInfo(context, callback);
    }
}
