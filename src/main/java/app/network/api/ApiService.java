/*
 * Declares the shop's HTTP endpoints for Retrofit, which generates the implementation. Each method
 * returns a Call that has not run yet, so nothing is sent until the caller runs execute() or
 * enqueue(), and a Call can run only once (clone() gives another). Paths have no leading slash, so
 * they are appended to the base URL's path; a leading "/" would resolve from the host root and
 * drop that path. Request and response objects go through whichever converter the Retrofit
 * instance was built with.
 */
package app.network.api;

import com.ixmera.android.digikalatheme.models.Ad;
import com.ixmera.android.digikalatheme.models.BaseBanner;
import com.ixmera.android.digikalatheme.models.Brand;
import com.ixmera.android.digikalatheme.models.Category;
import com.ixmera.android.digikalatheme.models.ExternalPages;
import com.ixmera.android.digikalatheme.models.Filter;
import com.ixmera.android.digikalatheme.models.Order;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.Province;
import com.ixmera.android.digikalatheme.models.SelectedCategory;
import com.ixmera.android.digikalatheme.models.UserDetails;
import com.ixmera.android.digikalatheme.network.networkModels.AddCartItemRequest;
import com.ixmera.android.digikalatheme.network.networkModels.AddCommentData;
import com.ixmera.android.digikalatheme.network.networkModels.AddCommentResponse;
import com.ixmera.android.digikalatheme.network.networkModels.AdvanceLoginData;
import com.ixmera.android.digikalatheme.network.networkModels.AdvanceLoginResponse;
import com.ixmera.android.digikalatheme.network.networkModels.AppOptions;
import com.ixmera.android.digikalatheme.network.networkModels.ChangePassData;
import com.ixmera.android.digikalatheme.network.networkModels.CheckoutData;
import com.ixmera.android.digikalatheme.network.networkModels.ForgotPassData;
import com.ixmera.android.digikalatheme.network.networkModels.GetCartResponse;
import com.ixmera.android.digikalatheme.network.networkModels.GetCheckoutUrlResponse;
import com.ixmera.android.digikalatheme.network.networkModels.GetCommentsResponse;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsResponse;
import com.ixmera.android.digikalatheme.network.networkModels.GetWishListResponse;
import com.ixmera.android.digikalatheme.network.networkModels.LoginData;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyCartResponse;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyPassResponse;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyWishListData;
import com.ixmera.android.digikalatheme.network.networkModels.ModifyWishListResponse;
import com.ixmera.android.digikalatheme.network.networkModels.RegisterAndLoginResponse;
import com.ixmera.android.digikalatheme.network.networkModels.RegisterData;
import com.ixmera.android.digikalatheme.network.networkModels.UpdateData;
import com.ixmera.android.digikalatheme.network.networkModels.UpdateUserDetailsData;
import com.ixmera.android.digikalatheme.network.networkModels.VerifyPhoneData;

import java.util.List;

import app.network.sort.SortBy;
import app.network.sort.SortOrder;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The shop server's API, relative to api_url + "wp-json/v1/appino/". Calls for a user send the
 * session token in the "token" header.
 */
public interface ApiService {

    @GET("banners/home")
    Call<List<BaseBanner>> getHomeBanners();

    @GET("banners/slider")
    Call<List<BaseBanner>> getSliderBanners();

    /**
     * Registration, login and phone verification all return RegisterAndLoginResponse, so callers
     * can read their results the same way.
     */
    @POST("register")
    Call<RegisterAndLoginResponse> register(@Body RegisterData registerData);

    @POST("login")
    Call<RegisterAndLoginResponse> login(@Body LoginData loginData);

    @GET("user")
    Call<UserDetails> getUserDetails(@Header("token") String token);

    @GET("options")
    Call<AppOptions> getAppOptions();

    @GET("categories")
    Call<List<Category>> getCategories();

    /**
     * It shares the "brands" path with getAllBrands; the only difference is the cat_id query
     * parameter.
     */
    @GET("brands")
    Call<List<Brand>> getBrandsByCategory(@Query("cat_id") int catId);

    @GET("brands")
    Call<List<Brand>> getAllBrands();

    /**
     * Retrofit leaves out null object query values, but primitives are always sent. For example,
     * getProducts(null, "12", null, null, 2, null, null, null, 0, null, false, 10) requests
     * products?category=12&page=2&in_stock=0&on_sale=false&per_page=10.
     */
    @GET("products")
    Call<GetProductsResponse> getProducts(@Query("sort") SortBy sort, @Query("category") String catIds,
                                          @Query("search") String search, @Query("order") SortOrder order,
                                          @Query("page") int page, @Query("include") String includeIds,
                                          @Query("price_range") String priceRange, @Query("filters") String filterParams,
                                          @Query("in_stock") int onlyInStock, @Query("tags") String tags,
                                          @Query("on_sale") boolean onlyOnSale, @Query("per_page") int perPage);

    /**
     * The product id goes into the path and the page into the query.
     */
    @GET("comments/{product_id}")
    Call<GetCommentsResponse> getComments(@Path("product_id") int productId, @Query("page") int page);

    @GET("offers")
    Call<GetProductsResponse> getProductsPage(@Query("page") int page);

    /**
     * Tells whether the product is in the user's wish list; it changes nothing.
     */
    @GET("wishlist/check")
    Call<ModifyWishListResponse> checkWishList(@Header("token") String token, @Query("product_id") int productId);

    /**
     * Adding goes through a POST with a body, while removing below uses DELETE with the id in the
     * path.
     */
    @POST("wishlist")
    Call<ModifyWishListResponse> modifyWishList(@Header("token") String token, @Body ModifyWishListData modifyWishListData);

    @DELETE("wishlist/{product_id}")
    Call<ModifyWishListResponse> removeFromWishList(@Header("token") String token, @Path("product_id") int productId);

    @GET("wishlist")
    Call<GetWishListResponse> getWishList(@Header("token") String token);

    /**
     * The product id is taken from the path, not from the AddCommentData body.
     */
    @POST("comments/{product_id}")
    Call<AddCommentResponse> addComment(@Header("token") String token, @Path("product_id") int productId, @Body AddCommentData addCommentData);

    @GET("filters")
    Call<List<Filter>> getFilters(@Query("cat_id") int catId);

    @GET("ads")
    Call<List<Ad>> getAds();

    /**
     * Retrofit URL-encodes path values, so "a/b" becomes "a%2Fb", and a null id makes it throw
     * IllegalArgumentException when the Call is created.
     */
    @GET("products/{id}")
    Call<Product> getProduct(@Path("id") String id);

    @GET("categories/{id}")
    Call<Category> getCategory(@Path("id") String id);

    @GET("cart")
    Call<GetCartResponse> getCart(@Header("token") String token);

    @POST("cart")
    Call<ModifyCartResponse> addToCart(@Header("token") String token, @Body AddCartItemRequest addCartItemRequest);

    /**
     * The new quantity goes in the query string; this PUT has no body.
     */
    @PUT("cart/{key}")
    Call<ModifyCartResponse> updateCartItem(@Header("token") String token, @Path("key") String cartItemKey, @Query("quantity") int qty);

    @DELETE("cart/{key}")
    Call<ModifyCartResponse> removeFromCart(@Header("token") String token, @Path("key") String cartItemKey);

    @POST("checkout")
    Call<GetCheckoutUrlResponse> getCheckoutUrl(@Header("token") String token, @Body CheckoutData checkoutData);

    @GET("provinces")
    Call<List<Province>> getProvinces();

    /**
     * Returns the raw ResponseBody, so no converter runs on the reply and the caller reads it
     * directly.
     */
    @POST("user")
    Call<ResponseBody> updateUserDetails(@Header("token") String token, @Body UpdateUserDetailsData updateUserDetailsData);

    @GET("orders")
    Call<List<Order>> getOrders(@Header("token") String token);

    @POST("password/change")
    Call<ModifyPassResponse> changePassword(@Header("token") String token, @Body ChangePassData changePassData);

    /**
     * This is one of the few account calls sent without a token header.
     */
    @POST("password/forgot")
    Call<ModifyPassResponse> forgotPassword(@Body ForgotPassData forgotPassData);

    @GET("selected-categories")
    Call<List<SelectedCategory>> getSelectedCategories();

    @GET("home-products")
    Call<List<Product>> getHomeProducts();

    @GET("pages")
    Call<ExternalPages> getExternalPages();

    @POST("verify-phone")
    Call<RegisterAndLoginResponse> verifyPhone(@Body VerifyPhoneData verifyPhoneData);

    @GET("update")
    Call<UpdateData> getUpdateInfo();

    /**
     * The request and response use their own AdvanceLogin types, apart from login and register.
     */
    @POST("advance-login")
    Call<AdvanceLoginResponse> advanceLogin(@Body AdvanceLoginData advanceLoginData);
}
