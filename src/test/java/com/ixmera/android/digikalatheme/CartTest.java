/*
 * Drives the cart flow under Robolectric against the test server reached through port() and
 * server: products enter the cart from the product screen, the cart tab is reached the way the app
 * reaches it, and rows, totals and the Sugar Cart table are checked. The helpers build real
 * activities and lay them out so RecyclerView rows exist, and orders() reads the server directly
 * to confirm what a checkout posted. Guest lines live in the local Cart table; once signIn has
 * run, opening the cart moves them to the server cart.
 */
package com.ixmera.android.digikalatheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmera.android.digikalatheme.models.Cart;
import com.ixmera.android.digikalatheme.views.activities.FinishShoppingActivity;
import com.ixmera.android.digikalatheme.views.activities.MainActivity;
import com.ixmera.android.digikalatheme.views.activities.ProductDetailActivity;
import com.ixmera.android.digikalatheme.views.activities.SplashActivity;
import com.ixmera.android.digikalatheme.views.ui.cart.CartFragment;
import com.orm.SugarRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.ui.SessionManager;
import shopserver.ShopServer;

public class CartTest extends ShopTest {

    private MainActivity main;

    /**
     * Measures and lays out the whole window at 1080 × 1920 pixels; without a layout pass a
     * RecyclerView binds no rows and findViewHolderForAdapterPosition returns null.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Writes the token and the logged-in flag through SessionManager, the store the screens read;
     * each token selects a different server account, as the prefilled sara-token form shows.
     */
    private static void signIn(String token) {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.saveToken(token);
        session.setLoggedIn(true);
    }

    /** The app's start: the splash screen loads the options and hands over to MainActivity. */
    private static void startApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes itself after handing over; the started MainActivity is only checked
        // here, so later helpers build their own.
        waitUntil(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens a product screen as ShopUtils.openProductDetail does for an id, picks the option (if any), adds to the cart. */
    private static ProductDetailActivity addFromProductScreen(String id, int option) {
        // The id travels as a String extra named productId and the screen fetches the product
        // itself, which is why the wait polls detail.product.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", id);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        waitUntil(() -> detail.product != null);
        layout(detail);
        // A negative option skips picking; otherwise it is a position in the first attribute's
        // picker, so 2 on product 209 picks the size later shown as L.
        if (option >= 0) {
            RecyclerView attributes = detail.findViewById(R.id.variationsRv);
            RecyclerView options = attributes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.variation_picker_rv);
            options.findViewHolderForAdapterPosition(option).itemView.performClick();
        }
        detail.findViewById(R.id.add_to_cart_btn).performClick();
        return detail;
    }

    /** The product screen's cart icon: back to MainActivity, which opens the cart tab. */
    private CartFragment openCartFrom(ProductDetailActivity detail) {
        // onCartClick is called directly with a null View; the MainActivity intent it starts is
        // built into a real activity, whose bottom bar must already be on the cart tab.
        detail.onCartClick(null);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(R.id.nav_cart, ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getSelectedItemId());
        // Each tab has its own NavHostFragment tagged tab_ plus the menu id; its primary
        // navigation fragment is the screen that tab shows.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentByTag("tab_" + R.id.nav_cart);
        CartFragment cart = (CartFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The cart loads with the refresh spinner on, so cartItems and the summary texts are read
        // only after it stops.
        waitUntil(() -> !cart.swipeRefreshLayout.isRefreshing());
        layout(main);
        return cart;
    }

    /**
     * Lays out again before each lookup because clicks change rows and rebind holders; an unbound
     * position would give a NullPointerException.
     */
    private View row(CartFragment cart, int position) {
        layout(main);
        return cart.cartItemsRecycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the order list straight from the test server with the token header, outside the app,
     * so counts can be compared before and after a checkout.
     */
    private static JsonArray orders(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + ShopServer.BASE + "orders").openConnection();
        c.setRequestProperty("token", token);
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonArray();
        }
    }

    @Test
    public void guestCartShowsLocalRowsAndChangesThem() {
        startApp();
        addFromProductScreen("201", -1);
        ProductDetailActivity shirt = addFromProductScreen("209", 2);
        assertEquals(2, SugarRecord.listAll(Cart.class).size());
        CartFragment cart = openCartFrom(shirt);

        assertEquals(2, cart.cartItems.size());
        View phone = row(cart, 0);
        assertEquals("گوشی موبایل آلفا مدل X1", text(phone, R.id.product_name));
        assertEquals("12500000 Toman", text(phone, R.id.price_tv));
        View shirtRow = row(cart, 1);
        assertEquals("320000 Toman", text(shirtRow, R.id.price_tv));
        View option = ((ViewGroup) shirtRow.findViewById(R.id.options_lyt)).getChildAt(0);
        assertEquals("سایز", text(option, R.id.attribute_name_tv));
        assertEquals("L", text(option, R.id.attr_option_name_tv));
        // Regular prices 14000000 (phone) + 350000 (shirt) = 14350000, discounts 1500000 + 30000 =
        // 1530000, payable 14350000 − 1530000 = 12820000, the same as the sale prices 12500000 +
        // 320000.
        assertEquals("14350000 Toman", cart.allPricesText.getText().toString());
        assertEquals("1530000 Toman", cart.profitPriceText.getText().toString());
        assertEquals("12820000 Toman", cart.totalPriceText.getText().toString());
        assertEquals("2 products", cart.cartItemsCountText.getText().toString());

        // add_btn raises the shirt to 2 × 320000 = 640000 in the list and the Cart table, so the
        // total becomes 12500000 + 640000 = 13140000.
        shirtRow.findViewById(R.id.add_btn).performClick();
        assertEquals("2", text(row(cart, 1), R.id.quantity_tv));
        assertEquals(2, SugarRecord.listAll(Cart.class).get(1).quantity);
        assertEquals("13140000 Toman", cart.totalPriceText.getText().toString());
        // remove_btn on a row of quantity 1 deletes the line from both the list and the table.
        row(cart, 0).findViewById(R.id.remove_btn).performClick();
        assertEquals(1, cart.cartItems.size());
        assertEquals(1, SugarRecord.listAll(Cart.class).size());
        assertEquals("640000 Toman", cart.totalPriceText.getText().toString());

        // A guest cannot check out: the button shows a toast and starts no activity.
        cart.continueShoppingButton.performClick();
        assertEquals(main.getString(R.string.please_login_to_your_account_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The shirt, at quantity 2, needs two presses: the first lowers it to 1, the second
        // deletes it, and the empty label then replaces the summary.
        row(cart, 0).findViewById(R.id.remove_btn).performClick();
        row(cart, 0).findViewById(R.id.remove_btn).performClick();
        assertEquals(0, SugarRecord.listAll(Cart.class).size());
        assertEquals(View.VISIBLE, cart.emptyCartLabel.getVisibility());
        assertEquals(View.GONE, cart.cartSummaryLayout.getVisibility());
    }

    @Test
    public void signingInMovesLocalRowsToTheServerCart() throws Exception {
        startApp();
        // The same product and option added twice as a guest; opening the cart after signing in
        // leaves one server line of quantity 2 and an empty local table.
        addFromProductScreen("209", 2);
        ProductDetailActivity detail = addFromProductScreen("209", 2);
        signIn("demo-token");
        CartFragment cart = openCartFrom(detail);

        assertEquals(0, SugarRecord.listAll(Cart.class).size());
        assertEquals(1, cart.cartItems.size());
        View shirt = row(cart, 0);
        assertEquals("2", text(shirt, R.id.quantity_tv));
        assertEquals("L", text(((ViewGroup) shirt.findViewById(R.id.options_lyt)).getChildAt(0), R.id.attr_option_name_tv));
        assertEquals("640000 Toman", cart.totalPriceText.getText().toString());
        assertEquals("60000 Toman", cart.profitPriceText.getText().toString());

        shirt.findViewById(R.id.remove_btn).performClick();
        // Server-side quantity changes answer later; quantityLoading stays set until then, so the
        // new quantity is read only after it clears.
        waitUntil(() -> !cart.cartItems.get(0).quantityLoading);
        assertEquals("1", text(row(cart, 0), R.id.quantity_tv));
        row(cart, 0).findViewById(R.id.remove_btn).performClick();
        waitUntil(() -> cart.cartItems.isEmpty());
        assertEquals(View.VISIBLE, cart.emptyCartLabel.getVisibility());

        // Pull to refresh, as the widget calls the listener: a line added on the product screen shows up.
        ShadowToast.reset();
        addFromProductScreen("201", -1);
        // Waiting for the toast makes sure the server holds the new line before the refresh asks
        // for it.
        waitUntil(() -> "added to cart".equals(ShadowToast.getTextOfLatestToast()));
        // SwipeRefreshLayout keeps its listener in the private mListener field; setRefreshing
        // alone would not call it, so onRefresh is invoked on it directly as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(cart.swipeRefreshLayout)).onRefresh();
        waitUntil(() -> cart.cartItems.size() == 1 && !cart.swipeRefreshLayout.isRefreshing());
        assertEquals("12500000 Toman", cart.totalPriceText.getText().toString());
    }

    /**
     * Builds a signed-in checkout: product 212 is added and confirmed, the cart's continue button
     * must start FinishShoppingActivity, and the form counts as ready once provinces have loaded.
     */
    private FinishShoppingActivity openCheckoutForm() {
        startApp();
        signIn("sara-token");
        ProductDetailActivity detail = addFromProductScreen("212", -1);
        waitUntil(() -> "added to cart".equals(ShadowToast.getTextOfLatestToast()));
        CartFragment cart = openCartFrom(detail);
        cart.continueShoppingButton.performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(FinishShoppingActivity.class.getName(), form.getComponent().getClassName());
        FinishShoppingActivity finish = Robolectric.buildActivity(FinishShoppingActivity.class, form).setup().get();
        waitUntil(() -> finish.provinces.size() > 0);
        return finish;
    }

    @Test
    public void checkoutFormPostsBillingAndOpensThePaymentLink() throws Exception {
        FinishShoppingActivity form = openCheckoutForm();
        assertEquals("سارا", form.nameInput.getText().toString());
        assertEquals("8123456789", form.postalCodeInput.getText().toString());
        assertEquals(1, form.provinceSpinner.getSelectedItemPosition());
        form.cityInput.setText("کاشان");
        // A separate receiver is filled with one value throughout, so the posted shipping block is
        // easy to tell from billing.
        form.receiverCheckBox.performClick();
        EditText[] receiver = {form.receiverNameInput, form.receiverLastNameInput, form.receiverEmailInput,
                form.receiverCityInput, form.receiverPostAddressInput, form.receiverPostalCodeInput};
        for (EditText field : receiver)
            field.setText("شیراز");
        form.receiverProvinceSpinner.setSelection(2);
        // Counted before submitting so exactly one new order can be asserted.
        int before = orders("sara-token").size();

        ((View) form.buttonText.getParent()).performClick();
        waitUntil(form::isFinishing);
        Intent pay = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        JsonArray orders = orders("sara-token");
        assertEquals(before + 1, orders.size());
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        // The payment link ends in /pay/ and the newest order's number, tying the opened page to
        // the order just posted.
        assertTrue(pay.getData().toString().endsWith("/pay/" + order.get("number").getAsString()));
        assertEquals("کاشان", order.getAsJsonObject("billing").get("city").getAsString());
        // Billing's province position 1 is stored by the server as ESF; the receiver's position 2
        // as FRS.
        assertEquals("ESF", order.getAsJsonObject("billing").getAsJsonObject("province").get("slug").getAsString());
        assertEquals("شیراز", order.getAsJsonObject("shipping").get("city").getAsString());
        assertEquals("FRS", order.getAsJsonObject("shipping").getAsJsonObject("province").get("slug").getAsString());
    }

    @Test
    public void missingFieldGivesFillAllFieldsAndPostsNothing() {
        FinishShoppingActivity form = openCheckoutForm();
        View button = (View) form.buttonText.getParent();
        // Each field in turn is emptied, submitted and restored, so only one is missing at a time.
        EditText[] required = {form.lastNameInput, form.emailInput};
        for (EditText field : required) {
            String saved = field.getText().toString();
            field.setText("");
            ShadowToast.reset();
            button.performClick();
            assertEquals(form.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, form.buttonProgressBar.getVisibility());
            field.setText(saved);
        }
        // A separate receiver must fill the receiver's fields too.
        form.receiverCheckBox.performClick();
        assertEquals(View.VISIBLE, form.shippingInputsLayout.getVisibility());
        button.performClick();
        assertEquals(form.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.buttonProgressBar.getVisibility());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
    }

    @Test
    public void forbiddenSignsTheUserOut() {
        startApp();
        signIn("stale-token");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_cart);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.you_must_sign_in_again), ShadowToast.getTextOfLatestToast());
        // The rejected token signs the user out: the flag is cleared and the stored token becomes
        // an empty string.
        assertFalse(new SessionManager(main).isLoggedIn());
        assertEquals("", new SessionManager(main).getToken());
    }

    @Test
    public void checkoutFormClosesWhenTheDetailsFail() {
        signIn("sara-token");
        // The key makes the test server fail that request; the finally block clears it so later
        // tests see a working server.
        server.failing().add("GET user");
        try {
            FinishShoppingActivity form = Robolectric.buildActivity(FinishShoppingActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FinishShoppingActivity.class)).setup().get();
            waitUntil(form::isFinishing);
            assertEquals(form.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        } finally {
            server.failing().clear();
        }
    }

    @Test
    public void leavingTheCartBeforeTheServerAnswersKeepsTheAppRunning() {
        startApp();
        signIn("demo-token");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_cart);
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentByTag("tab_" + R.id.nav_cart);
        CartFragment cart = (CartFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The cart request is still pending here, the window this test needs.
        assertTrue(cart.swipeRefreshLayout.isRefreshing());
        main.onBackPressed();
        // The activity is destroyed with the request outstanding; the late answer must still stop
        // the spinner without crashing on the gone screen.
        screen.pause().stop().destroy();
        waitUntil(() -> !cart.swipeRefreshLayout.isRefreshing());
    }
}
