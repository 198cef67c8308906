/*
 * Checks the app's network layer against the server: that fetchUserDetails and fetchProduct
 * deliver each kind of reply to the matching callback method, that ErrorHandler turns an error
 * body into a toast, and that GetProductsParams groups filter values by taxonomy and holds a price
 * range. Every reply callback appends a tag to the shared list reached. Each request therefore
 * waits for the list to grow by one before it reads the newest entry. The three requests must run
 * in this order, because each assert reads the index its predecessors leave free.
 */
package com.ixmera.android.digikalatheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixmera.android.digikalatheme.models.Filter;
import com.ixmera.android.digikalatheme.models.UserDetails;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsParams;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.helpers.ErrorHandler;
import app.network.ApiRequests;
import app.network.api.callbacks.ProductsCallback;
import app.network.api.callbacks.UserDetailsCallback;
import app.ui.SessionManager;

public class NetworkTest extends ShopTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records which callback method a reply reached. */
    private final List<String> reached = new ArrayList<>();

    /**
     * One callback object serves both user-detail requests. onSuccess also records the email, so a
     * reply for the wrong user fails the assert as well as a reply on the wrong path.
     */
    private final UserDetailsCallback userCallback = new UserDetailsCallback() {
        @Override
        public void onSuccess(UserDetails userDetails) {
            reached.add("success " + userDetails.email);
        }

        @Override
        public void onForbidden() {
            reached.add("forbidden");
        }

        @Override
        public void onError() {
            reached.add("error");
        }
    };

    @Test
    public void repliesReachTheirCallbackMethod() {
        // The saved token is what the request sends. A known token is expected to succeed, and an
        // unknown one to come back as forbidden rather than as a general error.
        new SessionManager(context).saveToken("demo-token");
        ApiRequests.fetchUserDetails(context, userCallback);
        // The reply arrives asynchronously, so the assert has to wait; a size of 1 means the first
        // reply, and only that one, has been recorded.
        waitUntil(() -> reached.size() == 1);
        assertEquals("success demo@example.com", reached.get(0));

        new SessionManager(context).saveToken("no-such-token");
        ApiRequests.fetchUserDetails(context, userCallback);
        waitUntil(() -> reached.size() == 2);
        assertEquals("forbidden", reached.get(1));

        // The product callback has no forbidden method, so an id the server does not have is
        // expected to land in onError as the third entry.
        ApiRequests.fetchProduct(context, "9999", new ProductsCallback() {
            @Override
            public void onSuccess(GetProductsResponse response) {
                reached.add("success");
            }

            @Override
            public void onError() {
                reached.add("error");
            }
        });
        waitUntil(() -> reached.size() == 3);
        assertEquals("error", reached.get(2));
    }

    @Test
    public void errorHandlerShowsTheServersMessage() {
        // The message is expected from either a message or a msg field, and a body that is not
        // such JSON falls back to the generic error string.
        ErrorHandler.handle(context, "{\"message\":\"wrong credentials\"}");
        assertEquals("wrong credentials", ShadowToast.getTextOfLatestToast());
        ErrorHandler.handle(context, "{\"msg\":\"cart is empty\"}");
        assertEquals("cart is empty", ShadowToast.getTextOfLatestToast());
        ErrorHandler.handle(context, "<html>");
        assertEquals(context.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterParamsGroupValuesByTaxonomy() {
        GetProductsParams params = new GetProductsParams();
        Filter.FilterValue red = value("pa_color", 1);
        Filter.FilterValue blue = value("pa_color", 2);
        Filter.FilterValue brand = value("pa_brand", 50);
        // red is added twice but appears once, so duplicates are ignored. Groups keep the order in
        // which their taxonomy first appeared: pa_color is group 0 with ids [1, 2], and pa_brand
        // is group 1.
        params.modifyFilterParams(red, true);
        params.modifyFilterParams(blue, true);
        params.modifyFilterParams(red, true);
        params.modifyFilterParams(brand, true);
        assertEquals(2, params.getFilterParams().size());
        assertEquals(List.of(1, 2), params.getFilterParams().get(0).ids);

        // Removing both colour values drops the now-empty pa_color group, leaving pa_brand alone
        // at index 0.
        params.modifyFilterParams(red, false);
        params.modifyFilterParams(blue, false);
        assertEquals(1, params.getFilterParams().size());
        assertEquals("pa_brand", params.getFilterParams().get(0).slug);
        params.clearFilterParam(null);
        assertTrue(params.getFilterParams().isEmpty());

        // Two strings are stored as a two-element list, and the no-argument overload resets the
        // range to null.
        params.setPriceRange("100", "900");
        assertEquals(List.of("100", "900"), params.getPriceRange());
        params.setPriceRange();
        assertEquals(null, params.getPriceRange());
    }

    /**
     * Sets only the taxonomy and term id, the two fields these tests rely on.
     */
    private static Filter.FilterValue value(String taxonomy, int id) {
        Filter.FilterValue value = new Filter.FilterValue();
        value.taxonomy = taxonomy;
        value.term_id = id;
        return value;
    }
}
