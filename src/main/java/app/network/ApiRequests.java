/*
 * Wraps each server endpoint in a static method that sends the request in the background and
 * reports the outcome to a callback object supplied by the caller. Each method builds an
 * ApiService from the Context and makes one call, adding the SessionManager token for
 * user-specific endpoints. When the reply arrives, the status code picks the callback method:
 * exactly 200 passes the parsed body on, and 403 has its own path in every call that sends the
 * token. Other statuses go to onError or to ErrorHandler. Failed transports mostly end in
 * showConnectionError, given a Retry object built from the same arguments. No state is shared
 * between calls, and results arrive only after the method has returned.
 */
package app.network;

import android.content.Context;
import android.widget.Toast;

import com.ixmera.android.digikalatheme.R;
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
import com.ixmera.android.digikalatheme.network.networkModels.GetCommentsParams;
import com.ixmera.android.digikalatheme.network.networkModels.GetCommentsResponse;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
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

import app.helpers.ErrorHandler;

import app.network.api.ApiService;
import app.network.api.RetryAction;

import app.network.api.callbacks.AddCommentCallback;
import app.network.api.callbacks.AdsCallback;
import app.network.api.callbacks.AdvanceLoginCallback;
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

import app.ui.SessionManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

/**
 * Has no fields and every method is static, so two calls share nothing except the Context they are
 * given and the token that SessionManager reads from it.
 */
public class ApiRequests {

    // Only shows a toast; the retry action is not run.
    public static void showConnectionError(final Context context, RetryAction retryAction) {
        showConnectionErrorToast(context);
    }

    /**
     * The message comes from the connection_error string resource, looked up through the given
     * Context, so that Context must be able to reach the app's resources; the toast uses the short
     * duration.
     */
    public static void showConnectionErrorToast(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only an exact 200 counts as success, here and in every method below, so a 201 or 204 also
     * takes the error branch. This callback has no error method on this path: a bad status only
     * shows the connection toast.
     */
    public static void fetchHomeBanners(final Context context, final HomeBannersCallback callback) {
        // A new Retrofit and ApiService are built from the Context on each request; the same two
        // steps open every method in this class.
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<List<BaseBanner>> call = apiService.getHomeBanners();
        // enqueue returns at once, so this method ends before any reply; the caller hears about
        // the result only through the callback.
        call.enqueue(new Callback<List<BaseBanner>>() {
            @Override
            public void onResponse(Call<List<BaseBanner>> call, Response<List<BaseBanner>> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    // A bad status passes RetryHomeBannersOnError, while a transport failure below
                    // passes RetryHomeBanners, so the two outcomes reach showConnectionError with
                    // different RetryAction types.
                    showConnectionError(context, new RetryHomeBannersOnError(context, callback));
                }

            }

            @Override
            public void onFailure(Call<List<BaseBanner>> call, Throwable t) {
                // Only an IOException, such as a dropped connection or a timeout, shows the toast
                // here; any other Throwable passed to onFailure is dropped and the callback hears
                // nothing.
                if (t instanceof IOException)
                    showConnectionError(context, new RetryHomeBanners(context, callback));
            }
        });
    }

    /**
     * Follows the same steps as fetchHomeBanners for the slider list, with its own pair of retry
     * types for a bad status and for a failed transport.
     */
    public static void fetchSliderBanners(final Context context, final SliderBannersCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<List<BaseBanner>> call = apiService.getSliderBanners();
        call.enqueue(new Callback<List<BaseBanner>>() {
            @Override
            public void onResponse(Call<List<BaseBanner>> call, Response<List<BaseBanner>> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    showConnectionError(context, new RetrySliderBannersOnError(context, callback));
                }

            }

            @Override
            public void onFailure(Call<List<BaseBanner>> call, Throwable t) {
                if (t instanceof IOException)
                    showConnectionError(context, new RetrySliderBanners(context, callback));
            }
        });
    }

    /**
     * Both outcomes use the single onResult method: it gets the parsed body on 200 and null on any
     * other status, so the caller must check for null.
     */
    public static void register(final Context context, final RegisterData registerDataModel, final RegisterCallback callback) {

        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<RegisterAndLoginResponse> call = apiService.register(registerDataModel);

        call.enqueue(new Callback<RegisterAndLoginResponse>() {
            @Override
            public void onResponse(Call<RegisterAndLoginResponse> call, Response<RegisterAndLoginResponse> response) {

                // The whole RegisterAndLoginResponse is passed on, while login further down passes
                // only its token field.
                if (response.code() == 200) {
                    callback.onResult(response.body());
                } else {
                    // onResult(null) runs before the error body is read, so the caller learns of
                    // the failure even if reading that body throws.
                    callback.onResult(null);
                    try {
                        // string() reads and consumes the error body, so it can be read only once;
                        // ErrorHandler gets the raw text. An IOException while reading is printed
                        // and then swallowed.
                        ErrorHandler.handle(context, response.errorBody().string());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<RegisterAndLoginResponse> call, Throwable t) {
                // A failed transport gives the callback no onResult at all; only the toast is
                // shown, with a retry object holding the same RegisterData.
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryRegister(context, registerDataModel, callback));
                }
            }
        });

    }

    /**
     * Sends no token, as the user is not yet signed in. On 200 only the token field of the body
     * reaches onSuccess and the rest of the response is dropped.
     */
    public static void login(final Context context, final LoginData loginData, final LoginCallback callback) {

        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<RegisterAndLoginResponse> call = apiService.login(loginData);

        call.enqueue(new Callback<RegisterAndLoginResponse>() {
            @Override
            public void onResponse(Call<RegisterAndLoginResponse> call, Response<RegisterAndLoginResponse> response) {

                if (response.code() == 200) {
                    callback.onSuccess(response.body().token);
                } else {
                    // onError runs before ErrorHandler reads the error body, in the same order as
                    // register.
                    callback.onError();
                    try {
                        ErrorHandler.handle(context, response.errorBody().string());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<RegisterAndLoginResponse> call, Throwable t) {
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryLogin(context, loginData, callback));
                }
            }
        });

    }

    /**
     * The token is read from SessionManager once, when the call is built; a token stored after
     * that point does not change this request.
     */
    public static void fetchUserDetails(final Context context, final UserDetailsCallback callback) {

        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<UserDetails> call = apiService.getUserDetails(new SessionManager(context).getToken());

        call.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else if (response.code() == 403) {
                    callback.onForbidden();
                } else {
                    callback.onError();
                }

            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryUserDetails(context, callback));
                }
            }
        });

    }

    /**
     * Sends no token and has no 403 branch: every non-200 status goes to onError, and only an
     * IOException failure shows the toast.
     */
    public static void fetchAppOptions(final Context context, final AppOptionsCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<AppOptions> call = apiService.getAppOptions();
        // The request URL is built but not used.
        call.request().url().toString();
        call.enqueue(new Callback<AppOptions>() {
            @Override
            public void onResponse(Call<AppOptions> call, Response<AppOptions> response) {
                if (response.code() == 200)
                    callback.onSuccess(response.body());
                else
                    callback.onError();
            }

            @Override
            public void onFailure(Call<AppOptions> call, Throwable t) {
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryAppOptions(context, callback));
                }

            }
        });
    }

    /**
     * Fetches the full category list with no token; 200 goes to onSuccess and any other status to
     * onError.
     */
    public static void fetchCategories(final Context context, final CategoriesCallback callback) {

        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<List<Category>> call = apiService.getCategories();

        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryCategories(context, callback));
                }
            }
        });

    }

    /**
     * catId is passed to the call as given, and the same value is kept in the retry object for a
     * failed transport.
     */
    public static void fetchBrandsByCategory(final Context context, final int catId, final BrandsCallback callback) {

        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<List<Brand>> call = apiService.getBrandsByCategory(catId);

        call.enqueue(new Callback<List<Brand>>() {
            @Override
            public void onResponse(Call<List<Brand>> call, Response<List<Brand>> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<List<Brand>> call, Throwable t) {
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryBrandsByCategory(context, catId, callback));
                }
            }
        });

    }

    /**
     * Same steps as fetchBrandsByCategory with no category id, reporting through the same
     * BrandsCallback.
     */
    public static void fetchAllBrands(final Context context, final BrandsCallback callback) {

        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<List<Brand>> call = apiService.getAllBrands();

        call.enqueue(new Callback<List<Brand>>() {
            @Override
            public void onResponse(Call<List<Brand>> call, Response<List<Brand>> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<List<Brand>> call, Throwable t) {
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryAllBrands(context, callback));
                }
            }
        });

    }

    /**
     * Flattens one GetProductsParams object into the separate strings and values that getProducts
     * takes, then handles the reply like the other fetches without a token: 200 to onSuccess, any
     * other status to onError.
     */
    public static void fetchProducts(final Context context, final GetProductsParams getProductsParams, final ProductsCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);

        // The TypeTokens carry the generic element types to Gson, which a plain List class would
        // lose through erasure.
        Type filterParamsType = new TypeToken<List<GetProductsParams.FilterParam>>() {
        }.getType();
        Type includeIdsType = new TypeToken<List<Integer>>() {
        }.getType();

        // Gson writes the filter list as JSON array text; unlike the include ids, this list is
        // serialized without a null check first.
        String filterParamsString = new Gson().toJson(getProductsParams.getFilterParams(), filterParamsType);
        String includeIdsString = null;
        // includeIdsString stays null when the params hold no include ids. Example: ids 5 and 7
        // give the text [5,7].
        if (getProductsParams.getIncludeIds() != null)
            includeIdsString = new Gson().toJson(getProductsParams.getIncludeIds(), includeIdsType);
        // Each string is parsed into a JSONArray and printed again, so what is sent is the
        // org.json rendering of the array. On a JSONException the trace is printed and each string
        // keeps the value it had when the exception was thrown; if the filter text fails, the
        // include ids keep their Gson text.
        try {
            JSONArray jsonArray = new JSONArray(filterParamsString);
            filterParamsString = jsonArray.toString();
            if (includeIdsString != null) {
                JSONArray includeIdsArray = new JSONArray(includeIdsString);
                includeIdsString = includeIdsArray.toString();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The price range is sent through its own toString, or as null when the params hold none.
        String priceRangeString = null;
        if (getProductsParams.getPriceRange() != null)
            priceRangeString = getProductsParams.getPriceRange().toString();

        // A list holding only the id 0 sends null for the category. Any other list is sent through
        // List.toString: ids 3 and 8 give [3, 8], with a space after the comma, and an empty list
        // gives []. getCatId() must not return null, as size() is called on it.
        String catId = getProductsParams.getCatId().size() == 1 && getProductsParams.getCatId().get(0) == 0 ? null : getProductsParams.getCatId().toString();

        // Twelve values go by position, and at least four of them are Strings, so swapping two of
        // those would still compile while sending values to the wrong parameters.
        Call<GetProductsResponse> call = apiService.getProducts(getProductsParams.getSortType(), catId, getProductsParams.getSearch(),
                getProductsParams.getOrder(), getProductsParams.getPage(), includeIdsString, priceRangeString,
                filterParamsString, getProductsParams.getOnlyInStock(), getProductsParams.getTags(), getProductsParams.getOnlyOnSale(),
                getProductsParams.getPerPage());

        call.enqueue(new Callback<GetProductsResponse>() {
            @Override
            public void onResponse(Call<GetProductsResponse> call, Response<GetProductsResponse> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<GetProductsResponse> call, Throwable t) {
                if (t instanceof IOException) {
                    // The retry holds the original params object, not the strings built above, so
                    // a retry starts from the same params.
                    showConnectionError(context, new RetryProducts(context, getProductsParams, callback));
                }
            }
        });
    }

    /**
     * Reads productId and currentPage straight from the GetCommentsParams fields; 200 goes to
     * onSuccess and any other status to onError.
     */
    public static void fetchComments(final Context context, final GetCommentsParams getCommentsParams, final CommentsCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<GetCommentsResponse> call = apiService.getComments(getCommentsParams.productId, getCommentsParams.currentPage);
        call.enqueue(new Callback<GetCommentsResponse>() {
            @Override
            public void onResponse(Call<GetCommentsResponse> call, Response<GetCommentsResponse> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<GetCommentsResponse> call, Throwable t) {
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryComments(context, getCommentsParams, callback));
                }
            }
        });
    }

    /**
     * Asks for one page by its number alone, with none of the sorting, search or filter values of
     * fetchProducts, and reports through the same ProductsCallback.
     */
    public static void fetchProductsPage(final Context context, final int page, final ProductsCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<GetProductsResponse> call = apiService.getProductsPage(page);
        call.enqueue(new Callback<GetProductsResponse>() {
            @Override
            public void onResponse(Call<GetProductsResponse> call, Response<GetProductsResponse> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<GetProductsResponse> call, Throwable t) {
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryProductsPage(context, page, callback));
                }
            }
        });
    }

    /**
     * Tells whether the product is in the wish list, by product id with the session token. A 403
     * reply goes to onForbidden; any other non-200 reply goes to onError.
     */
    public static void checkWishList(final Context context, final int productId, final WishlistCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        // The token goes first and the product id second; the parsed ModifyWishListResponse on 200
        // is what tells the caller the answer.
        Call<ModifyWishListResponse> call = apiService.checkWishList(new SessionManager(context).getToken(), productId);
        call.enqueue(new Callback<ModifyWishListResponse>() {
            @Override
            public void onResponse(Call<ModifyWishListResponse> call, Response<ModifyWishListResponse> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else if (response.code() == 403) {
                    callback.onForbidden();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ModifyWishListResponse> call, Throwable t) {
                // As in every wish list call, only an IOException shows the toast, and the retry
                // keeps the same product id.
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryCheckWishList(context, productId, callback));
                }
            }
        });
    }

    /**
     * Sends the whole ModifyWishListData body with the token. The response rules match
     * checkWishList.
     */
    public static void modifyWishList(final Context context, final ModifyWishListData modifyWishListData, final WishlistCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<ModifyWishListResponse> call = apiService.modifyWishList(new SessionManager(context).getToken(), modifyWishListData);
        call.enqueue(new Callback<ModifyWishListResponse>() {
            @Override
            public void onResponse(Call<ModifyWishListResponse> call, Response<ModifyWishListResponse> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else if (response.code() == 403) {
                    callback.onForbidden();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ModifyWishListResponse> call, Throwable t) {
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryModifyWishList(context, modifyWishListData, callback));
                }
            }
        });
    }

    /**
     * Removes by product id. The response rules match checkWishList.
     */
    public static void removeFromWishList(final Context context, final int productId, final WishlistCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<ModifyWishListResponse> call = apiService.removeFromWishList(new SessionManager(context).getToken(), productId);
        call.enqueue(new Callback<ModifyWishListResponse>() {
            @Override
            public void onResponse(Call<ModifyWishListResponse> call, Response<ModifyWishListResponse> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else if (response.code() == 403) {
                    callback.onForbidden();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ModifyWishListResponse> call, Throwable t) {
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryRemoveFromWishList(context, productId, callback));
                }
            }
        });
    }

    /**
     * Uses the same token and 403 rules as the wish list calls above, but the 200 body is the
     * whole list, given to a FavoritesCallback.
     */
    public static void fetchWishList(final Context context, final FavoritesCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<GetWishListResponse> call = apiService.getWishList(new SessionManager(context).getToken());
        call.enqueue(new Callback<GetWishListResponse>() {
            @Override
            public void onResponse(Call<GetWishListResponse> call, Response<GetWishListResponse> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else if (response.code() == 403) {
                    callback.onForbidden();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<GetWishListResponse> call, Throwable t) {
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryWishList(context, callback));
                }
            }
        });
    }

    /**
     * Sends the token, product id and comment body together.
     */
    public static void addComment(final Context context, final int productId, final AddCommentData addCommentData, final AddCommentCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<AddCommentResponse> call = apiService.addComment(new SessionManager(context).getToken(), productId, addCommentData);
        call.enqueue(new Callback<AddCommentResponse>() {
            @Override
            public void onResponse(Call<AddCommentResponse> call, Response<AddCommentResponse> response) {
                // The reply body is not passed on: onSuccess takes no arguments, so the caller
                // learns only that the status was 200.
                if (response.code() == 200) {
                    callback.onSuccess();
                } else if (response.code() == 403) {
                    callback.onForbidden();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<AddCommentResponse> call, Throwable t) {
                if (t instanceof IOException) {
                    // The retry keeps the same product id and AddCommentData object.
                    showConnectionError(context, new RetryAddComment(context, productId, addCommentData, callback));
                }
            }
        });
    }

    /**
     * catId picks the category whose filters are asked for; every non-200 status goes to onError
     * and only an IOException shows the toast.
     */
    public static void fetchFilters(final Context context, final int catId, final FiltersCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<List<Filter>> call = apiService.getFilters(catId);
        // The request URL is built but not used.
        call.request().url().toString();
        call.enqueue(new Callback<List<Filter>>() {
            @Override
            public void onResponse(Call<List<Filter>> call, Response<List<Filter>> response) {
                if (response.code() == 200)
                    callback.onSuccess(response.body());
                else
                    callback.onError();
            }

            @Override
            public void onFailure(Call<List<Filter>> call, Throwable t) {
                if (t instanceof IOException) {
                    showConnectionError(context, new RetryFilters(context, catId, callback));
                }
            }
        });
    }

    /**
     * Sends no token; 200 gives the ad list to onSuccess and any other status goes to onError.
     */
    public static void fetchAds(final Context context, final AdsCallback callback) {

        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<List<Ad>> call = apiService.getAds();
        call.enqueue(new Callback<List<Ad>>() {
            @Override
            public void onResponse(Call<List<Ad>> call, Response<List<Ad>> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError();
                }

            }

            @Override
            public void onFailure(Call<List<Ad>> call, Throwable t) {
                // Unlike the methods above, any Throwable shows the toast here, not only an
                // IOException; each method from here through fetchUpdateInfo does the same.
                showConnectionError(context, new RetryAds(context, callback));
            }
        });

    }

    /**
     * Fetches one product by its String id and wraps it so that a ProductsCallback can take it in
     * the same shape as a page of results.
     */
    public static void fetchProduct(final Context context, final String id, final ProductsCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<Product> call = apiService.getProduct(id);
        call.enqueue(new Callback<Product>() {
            @Override
            public void onResponse(Call<Product> call, Response<Product> response) {
                if (response.code() == 200) {
                    // Only the products field is set, to a list of exactly one element; every
                    // other field of the new response keeps its default.
                    GetProductsResponse getProductsResponse = new GetProductsResponse();
                    List<Product> products = new ArrayList<>();
                    products.add(response.body());
                    getProductsResponse.products = products;
                    callback.onSuccess(getProductsResponse);
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<Product> call, Throwable t) {
                showConnectionError(context, new RetryProduct(context, id, callback));
            }
        });
    }

    /**
     * Uses the same wrapping for one category: the parsed body becomes a one-element list so
     * CategoriesCallback can take it.
     */
    public static void fetchCategory(final Context context, final String id, final CategoriesCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<Category> call = apiService.getCategory(id);
        call.enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {
                // On 200 the list holds exactly one element, the parsed body; nothing is added on
                // other statuses.
                if (response.code() == 200) {
                    List<Category> categories = new ArrayList<>();
                    categories.add(response.body());
                    callback.onSuccess(categories);
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<Category> call, Throwable t) {
                showConnectionError(context, new RetryCategory(context, id, callback));
            }
        });
    }

    /**
     * Sends the token; 200 gives the cart body, 403 goes to onForbidden and any other status to
     * onError.
     */
    public static void fetchCart(final Context context, final CartCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<GetCartResponse> call = apiService.getCart(new SessionManager(context).getToken());
        call.enqueue(new Callback<GetCartResponse>() {
            @Override
            public void onResponse(Call<GetCartResponse> call, Response<GetCartResponse> response) {
                if (response.code() == 200) {
                    // fillVariations runs on the body before onSuccess, so the caller receives the
                    // body only after that call; moving it below onSuccess would hand the body
                    // over before it has run.
                    response.body().fillVariations();
                    callback.onSuccess(response.body());
                } else if (response.code() == 403) {
                    callback.onForbidden();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<GetCartResponse> call, Throwable t) {
                showConnectionError(context, new RetryCart(context, callback));
            }
        });
    }

    /**
     * Posts the AddCartItemRequest with the token; 200 gives the ModifyCartResponse, 403 goes to
     * onForbidden and any other status to onError.
     */
    public static void addToCart(final Context context, final AddCartItemRequest addCartItemRequest, final ModifyCartCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<ModifyCartResponse> call = apiService.addToCart(new SessionManager(context).getToken(), addCartItemRequest);
        call.enqueue(new Callback<ModifyCartResponse>() {
            @Override
            public void onResponse(Call<ModifyCartResponse> call, Response<ModifyCartResponse> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else if (response.code() == 403) {
                    callback.onForbidden();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ModifyCartResponse> call, Throwable t) {
                showConnectionError(context, new RetryAddToCart(context, addCartItemRequest, callback));
            }
        });
    }

    /**
     * cartItemKey picks the line in the cart, and qty is sent as given; both go with the token and
     * are kept in the retry object.
     */
    public static void updateCartItem(final Context context, final String cartItemKey, final int qty, final ModifyCartCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<ModifyCartResponse> call = apiService.updateCartItem(new SessionManager(context).getToken(), cartItemKey, qty);
        call.enqueue(new Callback<ModifyCartResponse>() {
            @Override
            public void onResponse(Call<ModifyCartResponse> call, Response<ModifyCartResponse> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else if (response.code() == 403) {
                    callback.onForbidden();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ModifyCartResponse> call, Throwable t) {
                showConnectionError(context, new RetryUpdateCartItem(context, cartItemKey, qty, callback));
            }
        });
    }

    /**
     * Removes by cartItemKey, a String key from the cart, not by product id as removeFromWishList
     * does.
     */
    public static void removeFromCart(final Context context, final String cartItemKey, final ModifyCartCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<ModifyCartResponse> call = apiService.removeFromCart(new SessionManager(context).getToken(), cartItemKey);
        call.enqueue(new Callback<ModifyCartResponse>() {
            @Override
            public void onResponse(Call<ModifyCartResponse> call, Response<ModifyCartResponse> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else if (response.code() == 403) {
                    callback.onForbidden();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ModifyCartResponse> call, Throwable t) {
                showConnectionError(context, new RetryRemoveFromCart(context, cartItemKey, callback));
            }
        });
    }

    /**
     * For errors other than 403, onError runs first. The server's "msg" field, if any, is then
     * shown as a toast.
     */
    public static void requestCheckout(final Context context, final CheckoutData checkoutData, final CheckoutCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<GetCheckoutUrlResponse> call = apiService.getCheckoutUrl(new SessionManager(context).getToken(), checkoutData);
        call.enqueue(new Callback<GetCheckoutUrlResponse>() {
            @Override
            public void onResponse(Call<GetCheckoutUrlResponse> call, Response<GetCheckoutUrlResponse> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else if (response.code() == 403) {
                    callback.onForbidden();
                } else {
                    callback.onError();

                    // Parsing into JsonElement rather than into a model class lets any well-formed
                    // JSON through, whatever its fields are.
                    JsonElement jsonElement = null;
                    try {
                        // If reading or parsing the body fails, jsonElement stays null.
                        jsonElement = new Gson().fromJson(response.errorBody().string(), JsonElement.class);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                    }

                    // The message is shown only when the error body is a JSON object that holds a
                    // "msg" key.
                    if (jsonElement != null && jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("msg")) {
                        // Example: an error body {"msg":"Empty cart"} shows a toast reading Empty
                        // cart, while {"error":1} or plain text shows nothing.
                        JsonObject errorObj = jsonElement.getAsJsonObject();
                        // getAsString() gives the text itself, without quotes.
                        Toast.makeText(context, errorObj.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<GetCheckoutUrlResponse> call, Throwable t) {
                // A failed transport does not call any method of the CheckoutCallback; only the
                // toast is shown.
                showConnectionError(context, new RetryCheckout(context, checkoutData, callback));
            }
        });
    }

    /**
     * Sends no token; 200 gives the province list to onSuccess and any other status goes to
     * onError.
     */
    public static void fetchProvinces(final Context context, final ProvincesCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<List<Province>> call = apiService.getProvinces();
        call.enqueue(new Callback<List<Province>>() {
            @Override
            public void onResponse(Call<List<Province>> call, Response<List<Province>> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<List<Province>> call, Throwable t) {
                showConnectionError(context, new RetryProvinces(context, callback));
            }
        });
    }

    /**
     * The reply is typed as a raw ResponseBody and never read: 200 goes to onSuccess, 403 to
     * onForbidden and every other status to onError.
     */
    public static void updateUserDetails(final Context context, final UpdateUserDetailsData updateUserDetailsData, final UpdateUserCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<ResponseBody> call = apiService.updateUserDetails(new SessionManager(context).getToken(), updateUserDetailsData);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200)
                    callback.onSuccess();
                else if (response.code() == 403)
                    callback.onForbidden();
                else
                    callback.onError();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showConnectionError(context, new RetryUpdateUserDetails(context, updateUserDetailsData, callback));
            }
        });
    }

    /**
     * Sends the token; 200 gives the order list, 403 goes to onForbidden and any other status to
     * onError.
     */
    public static void fetchOrders(final Context context, final OrdersCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<List<Order>> call = apiService.getOrders(new SessionManager(context).getToken());
        call.enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else if (response.code() == 403) {
                    callback.onForbidden();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
                showConnectionError(context, new RetryOrders(context, callback));
            }
        });
    }

    /**
     * On an error status other than 403, the error body is parsed into a ModifyPassResponse, the
     * same type a 200 returns, and handed to onError so the caller reads both through one model.
     */
    public static void changePassword(final Context context, final ChangePassData changePassData, final PasswordCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<ModifyPassResponse> call = apiService.changePassword(new SessionManager(context).getToken(), changePassData);
        call.enqueue(new Callback<ModifyPassResponse>() {
            @Override
            public void onResponse(Call<ModifyPassResponse> call, Response<ModifyPassResponse> response) {
                if (response.code() == 200)
                    callback.onSuccess(response.body());
                else if (response.code() == 403)
                    callback.onForbidden();
                else {
                    ModifyPassResponse changePassResponse;
                    Gson gson = new Gson();
                    Type type = new TypeToken<ModifyPassResponse>() {}.getType();
                    // charStream() declares no checked exception, so unlike forgotPassword no try
                    // block is needed to read the body here.
                    changePassResponse = gson.fromJson(response.errorBody().charStream(), type);
                    callback.onError(changePassResponse);
                }
            }

            @Override
            public void onFailure(Call<ModifyPassResponse> call, Throwable t) {
                // Every failure calls both methods in this order: the toast first, then the
                // callback's onFailure.
                showConnectionError(context, new RetryChangePassword(context, changePassData, callback));
                callback.onFailure();
            }
        });
    }

    /**
     * Sends no token and has no 403 branch: every non-200 status is parsed into a
     * ModifyPassResponse for onError.
     */
    public static void forgotPassword(final Context context, final ForgotPassData forgotPassData, final PasswordCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<ModifyPassResponse> call = apiService.forgotPassword(forgotPassData);
        call.enqueue(new Callback<ModifyPassResponse>() {
            @Override
            public void onResponse(Call<ModifyPassResponse> call, Response<ModifyPassResponse> response) {
                if (response.code() == 200)
                    callback.onSuccess(response.body());
                else {
                    ModifyPassResponse changePassResponse;
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ModifyPassResponse>() {}.getType();
                        // string() throws IOException, so the parse and the onError call sit
                        // inside the try; if reading fails, the trace is printed and no callback
                        // method runs.
                        changePassResponse = gson.fromJson(response.errorBody().string(), type);
                        callback.onError(changePassResponse);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ModifyPassResponse> call, Throwable t) {
                showConnectionError(context, new RetryForgotPassword(context, forgotPassData, callback));
                callback.onFailure();
            }
        });
    }

    /**
     * Sends no token; 200 gives the list to onSuccess and any other status goes to onError.
     */
    public static void fetchSelectedCategories(final Context context, final SelectedCategoriesCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<List<SelectedCategory>> call = apiService.getSelectedCategories();
        call.enqueue(new Callback<List<SelectedCategory>>() {
            @Override
            public void onResponse(Call<List<SelectedCategory>> call, Response<List<SelectedCategory>> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<List<SelectedCategory>> call, Throwable t) {
                showConnectionError(context, new RetrySelectedCategories(context, callback));
            }
        });
    }

    /**
     * Sends no token; 200 gives the product list to onSuccess and any other status goes to
     * onError.
     */
    public static void fetchHomeProducts(final Context context, final HomeProductsCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<List<Product>> call = apiService.getHomeProducts();
        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                showConnectionError(context, new RetryHomeProducts(context, callback));
            }
        });
    }

    /**
     * Sends no token; 200 gives the ExternalPages body to onSuccess and any other status goes to
     * onError.
     */
    public static void fetchExternalPages(final Context context, final ExternalPagesCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<ExternalPages> call = apiService.getExternalPages();
        call.enqueue(new Callback<ExternalPages>() {
            @Override
            public void onResponse(Call<ExternalPages> call, Response<ExternalPages> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ExternalPages> call, Throwable t) {
                showConnectionError(context, new RetryExternalPages(context, callback));
            }
        });
    }

    /**
     * Takes the same RegisterCallback as register and handles the reply the same way: onResult
     * with the body on 200, or onResult with null followed by ErrorHandler otherwise.
     */
    public static void verifyPhone(final Context context, final VerifyPhoneData verifyPhoneData, final RegisterCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<RegisterAndLoginResponse> call = apiService.verifyPhone(verifyPhoneData);
        call.enqueue(new Callback<RegisterAndLoginResponse>() {
            @Override
            public void onResponse(Call<RegisterAndLoginResponse> call, Response<RegisterAndLoginResponse> response) {
                if (response.code() == 200) {
                    callback.onResult(response.body());
                } else {
                    // The caller sees null before ErrorHandler reads the raw error text, in the
                    // same order as register.
                    callback.onResult(null);
                    try {
                        ErrorHandler.handle(context, response.errorBody().string());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<RegisterAndLoginResponse> call, Throwable t) {
                showConnectionError(context, new RetryVerifyPhone(context, verifyPhoneData, callback));
            }
        });
    }

    /**
     * Sends no token; 200 gives the UpdateData body to onSuccess and any other status goes to
     * onError.
     */
    public static void fetchUpdateInfo(final Context context, final UpdateCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<UpdateData> call = apiService.getUpdateInfo();
        call.enqueue(new Callback<UpdateData>() {
            @Override
            public void onResponse(Call<UpdateData> call, Response<UpdateData> response) {
                if (response.code() == 200) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<UpdateData> call, Throwable t) {
                showConnectionError(context, new RetryUpdateInfo(context, callback));
            }
        });
    }

    /**
     * A non-200 error body is parsed as an AdvanceLoginResponse and given to onError. If reading
     * it throws, the call ends as a failed one.
     */
    public static void advanceLogin(final Context context, final AdvanceLoginData advanceLoginData, final AdvanceLoginCallback callback) {
        ApiService apiService = RetrofitFactory.createRetrofit(context).create(ApiService.class);
        Call<AdvanceLoginResponse> call = apiService.advanceLogin(advanceLoginData);
        call.enqueue(new Callback<AdvanceLoginResponse>() {
            @Override
            public void onResponse(Call<AdvanceLoginResponse> call, Response<AdvanceLoginResponse> response) {
                if (response.code() == 200)
                    callback.onSuccess(response.body());
                else {
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<AdvanceLoginResponse>() {}.getType();
                        // The error body is parsed into the same AdvanceLoginResponse type a 200
                        // returns, so onSuccess and onError carry one model.
                        AdvanceLoginResponse advanceLoginResponse = gson.fromJson(response.errorBody().string(), type);
                        callback.onError(advanceLoginResponse);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // Handing the IOException to this object's own onFailure gives the caller
                        // the same connection-error response a network failure would, so onError
                        // is called once on either path.
                        onFailure(call, ex);
                    }
                }
            }

            // A failed call reaches the caller's onError with the connection error as its message.
            @Override
            public void onFailure(Call<AdvanceLoginResponse> call, Throwable t) {
                // No toast is shown on this path, unlike the other methods; the connection_error
                // text goes only into message, and every other field keeps its default.
                AdvanceLoginResponse failed = new AdvanceLoginResponse();
                failed.message = context.getString(R.string.connection_error);
                callback.onError(failed);
            }
        });

    }
}
