package com.ixmera.android.digikalatheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.UserDetails;
import com.ixmera.android.digikalatheme.views.activities.AddCommentActivity;
import com.ixmera.android.digikalatheme.views.activities.ChangePasswordActivity;
import com.ixmera.android.digikalatheme.views.activities.MainActivity;
import com.ixmera.android.digikalatheme.views.activities.MyAddressActivity;
import com.ixmera.android.digikalatheme.views.activities.MyCommentsActivity;
import com.ixmera.android.digikalatheme.views.activities.MyFavoritesActivity;
import com.ixmera.android.digikalatheme.views.activities.MyOrdersActivity;
import com.ixmera.android.digikalatheme.views.activities.OrderDetailsActivity;
import com.ixmera.android.digikalatheme.views.activities.ProductDetailActivity;
import com.ixmera.android.digikalatheme.views.activities.SettingsActivity;
import com.ixmera.android.digikalatheme.views.activities.SplashActivity;
import com.ixmera.android.digikalatheme.views.activities.UserDetailsActivity;
import com.ixmera.android.digikalatheme.views.ui.home.HomeFragment;
import com.ixmera.android.digikalatheme.views.ui.profile.LoginFragment;
import com.ixmera.android.digikalatheme.views.ui.profile.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.ui.SessionManager;
import app.viewmodels.MainViewModel;
import shopserver.ShopServer;

/**
 * Drives the profile tab, and the screens it opens, against the shop server on port(). Robolectric
 * only records a started activity and does not launch it, so each test builds the next screen by
 * hand from the intent that a click recorded.
 */
public class ProfileTest extends ShopTest {

    private MainActivity main;

    /** Signs in with the token as the login screen leaves it, starts the app and shows the profile tab. */
    private void start(String token) {
        // The token and the logged-in flag are both stored before the splash is built, so the app
        // starts already signed in.
        SessionManager session = new SessionManager(app());
        session.saveToken(token);
        session.setLoggedIn(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes once it has started the next screen. Its recorded intent builds
        // MainActivity, so any extras it carries arrive as they would on a device.
        waitUntil(splash::isFinishing);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_profile);
    }

    /**
     * Returns only when the order categories are on screen and the details button is clickable.
     * The tests below treat that state as the profile's data having loaded.
     */
    private View openProfile(String token) {
        start(token);
        waitUntil(() -> shown() instanceof ProfileFragment);
        View profile = shown().requireView();
        waitUntil(() -> profile.findViewById(R.id.my_order_cats_rv).isShown() && profile.findViewById(R.id.btn_userDetail).isClickable());
        return profile;
    }

    private Fragment shown() {
        // Each bottom-navigation tab has its own NavHostFragment, tagged "tab_" plus the menu item
        // id. The screen on show is that host's primary navigation fragment.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentByTag("tab_" + R.id.nav_profile);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Measures and lays out the window at 1080 x 1920 so that RecyclerViews bind their rows.
     * Without this, findViewHolderForAdapterPosition returns null and row() throws.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /**
     * Runs every task already posted to the main looper, such as layout passes and adapter
     * updates.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws on a row that is not laid out or lies outside the 1920-pixel window, because the view
     * holder is null there.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a profile button and returns the intent it started. */
    private Intent open(View profile, int id) {
        profile.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call yields a different
        // started activity.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String str(int id) {
        return app().getString(id);
    }

    /**
     * Calls the server directly as the token's user and bypasses the app. The app only sees the
     * change on its next load.
     */
    private static void post(String route, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + ShopServer.BASE + route).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("token", token);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    private static String badge(RecyclerView list, int position) {
        TextView badge = row(list, position).findViewById(R.id.badge_count_tv);
        // A hidden badge reads as "", so "no orders" compares equal whether the badge is hidden or
        // empty.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void profileShowsTheUsersOrderCountsPerStatus() {
        View profile = openProfile("demo-token");
        assertEquals("demo", text(profile.findViewById(R.id.user_name)));
        layout(main);
        RecyclerView list = profile.findViewById(R.id.my_order_cats_rv);
        String[] names = app().getResources().getStringArray(R.array.order_status);
        // The demo user has one order in each of the first five statuses and none in the last two.
        String[] counts = {"1", "1", "1", "1", "1", "", ""};
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(list, i).findViewById(R.id.my_order_cat_name)));
            assertEquals(counts[i], badge(list, i));
        }
    }

    @Test
    public void pullToRefreshShowsANewOrder() throws Exception {
        View profile = openProfile("sara-token");
        layout(main);
        RecyclerView list = profile.findViewById(R.id.my_order_cats_rv);
        assertEquals("", badge(list, 0));
        // These two calls create a new order for sara on the server. Until a refresh, the profile
        // still shows the first status as empty.
        post("cart", "{\"products\":[{\"productId\":201,\"quantity\":1}]}", "sara-token");
        post("checkout", "{}", "sara-token");
        SwipeRefreshLayout swipe = profile.findViewById(R.id.swipe_refresh_lyt);
        // SwipeRefreshLayout keeps its listener in the private field mListener and has no public
        // way to fire it. Reflection calls it as a swipe would. Refreshing is set first, so seeing
        // it go false proves that this refresh finished.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> !swipe.isRefreshing() && list.getVisibility() == View.VISIBLE);
        layout(main);
        assertEquals("1", badge(list, 0));
    }

    @Test
    public void aCategoryOpensItsOrdersAndAnOrderShowsItsProducts() {
        View profile = openProfile("demo-token");
        layout(main);
        // Row 3 opens the orders screen on the pager page with the same index, as the assertion
        // below checks.
        row(profile.findViewById(R.id.my_order_cats_rv), 3).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        MyOrdersActivity orders = launch(MyOrdersActivity.class, sent);
        layout(orders);
        assertEquals(3, orders.viewPager.getCurrentItem());
        // ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, which by default
        // is its position.
        RecyclerView list = orders.getSupportFragmentManager().findFragmentByTag("f3").requireView().findViewById(R.id.orders_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        // The order's intent is taken before the tab click so it pairs with this row. It is
        // launched only after the empty tab has been checked.
        Intent details = shadowOf(orders).getNextStartedActivity();
        // Tab 5 is a status with no orders for this user, so its page shows the empty text.
        row(orders.findViewById(R.id.tabs_rv), 5).performClick();
        layout(orders);
        assertEquals(5, orders.viewPager.getCurrentItem());
        Fragment empty = orders.getSupportFragmentManager().findFragmentByTag("f5");
        assertEquals(View.VISIBLE, empty.requireView().findViewById(R.id.no_item_tv).getVisibility());

        OrderDetailsActivity order = launch(OrderDetailsActivity.class, details);
        layout(order);
        // Order 1001 has status 3 and two products; the second one is product 203 with quantity 2.
        assertEquals("1001", text(order.findViewById(R.id.order_code_tv)));
        assertEquals(app().getResources().getStringArray(R.array.order_status)[3],
                text(order.findViewById(R.id.order_status_tv)));
        RecyclerView products = order.findViewById(R.id.order_products_rv);
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("2", text(row(products, 1).findViewById(R.id.quantity_tv)));
        row(products, 1).findViewById(R.id.add_comment_btn).performClick();
        Intent comment = shadowOf(order).getNextStartedActivity();
        assertEquals(AddCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(203, ((Product) comment.getSerializableExtra("product")).product_id);
    }

    @Test
    public void savedUserDetailsReadBackFromTheServer() {
        View profile = openProfile("demo-token");
        Intent sent = open(profile, R.id.btn_userDetail);
        UserDetailsActivity details = launch(UserDetailsActivity.class, sent);
        // The form opens filled with the stored first name.
        assertEquals("علی", text(details.findViewById(R.id.name_et)));
        type(details, R.id.name_et, "Reza");
        type(details, R.id.email_et, "reza@example.com");
        details.findViewById(R.id.submitBtn).performClick();
        waitUntil(details::isFinishing);
        // Robolectric does not return results by itself. The finished screen's code is handed to
        // MainActivity as onActivityResult, which makes the profile reload.
        shadowOf(main).receiveResult(sent, shadowOf(details).getResultCode(), null);
        waitUntil(() -> profile.findViewById(R.id.btn_userDetail).isClickable());
        // The reopened screen gets the reloaded UserDetails as an extra, so this reads the
        // server's copy and not the form.
        UserDetails read = (UserDetails) open(profile, R.id.btn_userDetail).getSerializableExtra("userDetails");
        assertEquals("Reza", read.firstName);
        assertEquals("reza@example.com", read.email);
    }

    @Test
    public void savedAddressReadsBackFromTheServer() {
        View profile = openProfile("demo-token");
        Intent sent = open(profile, R.id.btn_address);
        MyAddressActivity address = launch(MyAddressActivity.class, sent);
        Spinner provinces = address.findViewById(R.id.province_spinner);
        waitUntil(() -> provinces.getVisibility() == View.VISIBLE);
        // The stored address preselects its province, whose slug is THR.
        assertEquals("THR", address.provinceAdapter.getItem(provinces.getSelectedItemPosition()).slug);
        // An empty city is refused with a toast before anything is sent.
        type(address, R.id.city_et, "");
        address.findViewById(R.id.submitBtn).performClick();
        assertEquals(str(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        // The province is chosen by slug, because its position depends on the list the server
        // returns.
        for (int i = 0; i < provinces.getCount(); i++)
            if (address.provinceAdapter.getItem(i).slug.equals("ESF")) provinces.setSelection(i);
        type(address, R.id.city_et, "Kashan");
        type(address, R.id.post_address_et, "Street 7");
        type(address, R.id.postal_code_et, "8765432100");
        address.findViewById(R.id.submitBtn).performClick();
        waitUntil(address::isFinishing);
        shadowOf(main).receiveResult(sent, shadowOf(address).getResultCode(), null);
        waitUntil(() -> profile.findViewById(R.id.btn_address).isClickable());
        UserDetails read = (UserDetails) open(profile, R.id.btn_address).getSerializableExtra("userDetails");
        // All four fields are joined so that one failure reports every value.
        assertEquals("Kashan Street 7 8765432100 ESF", read.billing.city + " " + read.billing.address + " "
                + read.billing.postCode + " " + read.billing.province.slug);
    }

    @Test
    public void changedPasswordWorksAtTheNextSignInAndAWrongCurrentOneIsRefused() {
        View profile = openProfile("sara-token");
        Intent sentDetails = open(profile, R.id.btn_userDetail);
        UserDetailsActivity details = launch(UserDetailsActivity.class, sentDetails);
        details.findViewById(R.id.btn_password).performClick();
        Intent sentChange = shadowOf(details).getNextStartedActivity();
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, sentChange);
        // refusals[i] belongs to inputs[i], and each row fails exactly one local check, in the
        // order the screen applies them. The last row passes every local check and gets the
        // server's own message.
        String[][] inputs = {{"", "", ""}, {"sara1234", "", ""}, {"sara1234", "sara1234", ""},
                {"sara1234", "sara1234", "other"}, {"sara1234", "sara1234", "sara1234"}, {"wrong", "sara5678", "sara5678"}};
        int[] refusals = {R.string.fillCurrentPass, R.string.fillNewPass, R.string.fillRepeatPass,
                R.string.newPassAndRepeatNotMatch, R.string.currentPassAndNewPassAreSame};
        for (int i = 0; i < inputs.length; i++) {
            type(change, R.id.current_pass_et, inputs[i][0]);
            type(change, R.id.newpass_et, inputs[i][1]);
            type(change, R.id.repeat_newpass_et, inputs[i][2]);
            change.findViewById(R.id.submitBtn).performClick();
            String expected = i < refusals.length ? str(refusals[i]) : "current password is wrong";
            // The code waits rather than asserts, because the server's refusal arrives
            // asynchronously.
            waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(change.isFinishing());
        // Only the current password changes. The new and repeated fields still hold sara5678 from
        // the last row.
        type(change, R.id.current_pass_et, "sara1234");
        change.findViewById(R.id.submitBtn).performClick();
        waitUntil(change::isFinishing);

        // Results are delivered from the innermost screen outward. After the password change, the
        // profile gives way to the login screen.
        shadowOf(details).receiveResult(sentChange, shadowOf(change).getResultCode(), null);
        shadowOf(main).receiveResult(sentDetails, shadowOf(details).getResultCode(), null);
        waitUntil(() -> shown() instanceof LoginFragment);
        View login = shown().requireView();
        ((EditText) login.findViewById(R.id.email_et)).setText("sara@example.com");
        ((EditText) login.findViewById(R.id.pass_et)).setText("sara5678");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> shown() instanceof ProfileFragment);
    }

    @Test
    public void aRemovedFavouriteDisappears() {
        View profile = openProfile("demo-token");
        Intent sent = open(profile, R.id.btn_favorites);
        MyFavoritesActivity favorites = launch(MyFavoritesActivity.class, sent);
        RecyclerView list = favorites.findViewById(R.id.favListRv);
        // The demo user starts with two favourites.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(favorites);
        row(list, 0).findViewById(R.id.remove_btn).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("removed", ShadowToast.getTextOfLatestToast());
        layout(favorites);
        // The remaining row must show product 212's own name. This proves the list rebound to the
        // survivor and not the removed item.
        assertEquals(212, favorites.favorites.get(0).product.product_id);
        assertEquals(favorites.favorites.get(0).product.name, text(row(list, 0).findViewById(R.id.product_name)));
        row(list, 0).findViewById(R.id.remove_btn).performClick();
        waitUntil(() -> favorites.findViewById(R.id.no_fav_tv).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        // A fresh screen loads from the server again, so an empty list shows that the removals
        // were stored there.
        MyFavoritesActivity again = launch(MyFavoritesActivity.class, sent);
        waitUntil(() -> again.findViewById(R.id.no_fav_tv).getVisibility() == View.VISIBLE);
        assertEquals(0, again.favorites.size());
    }

    @Test
    public void settingsShowTheServersPagesAndSignOutReturnsToLogin() {
        // An empty "faq" page hides its button. Pages with content, such as terms, stay visible.
        server.pages().addProperty("faq", "");
        View profile = openProfile("demo-token");
        Intent sent = open(profile, R.id.btn_settings);
        SettingsActivity settings = launch(SettingsActivity.class, sent);
        waitUntil(() -> settings.findViewById(R.id.external_pages_pb).getVisibility() == View.GONE);
        assertFalse(text(settings.findViewById(R.id.version_tv)).isEmpty());
        assertEquals(View.GONE, settings.findViewById(R.id.btn_usual_questions).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_terms).getVisibility());
        settings.findViewById(R.id.btn_about_us).performClick();
        // About us opens an intent whose data is the page's value exactly as the server serves it.
        assertEquals(server.pages().get("about_us").getAsString(), shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog; the session and the screen stay.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(settings.isFinishing() || dialog.isShowing());
        settings.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(sent, shadowOf(settings).getResultCode(), null);
        waitUntil(() -> shown() instanceof LoginFragment);
        SessionManager session = new SessionManager(app());
        assertFalse(session.isLoggedIn());
        // Signing out clears both the flag and the token, which reads back as "".
        assertEquals("", session.getToken());
    }

    @Test
    public void aRefusedTokenSignsOutToLogin() {
        // The server refuses this token, so the app drops the session and shows the sign-in toast.
        start("stale-token");
        waitUntil(() -> shown() instanceof LoginFragment);
        assertEquals(str(R.string.you_must_sign_in_again), ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(app()).isLoggedIn());
    }

    @Test
    public void commentsBackButtonLeaves() {
        MyCommentsActivity comments = launch(MyCommentsActivity.class, open(openProfile("demo-token"), R.id.btn_comments));
        comments.findViewById(R.id.back_btn).performClick();
        assertTrue(comments.isFinishing());
    }

    @Test
    public void ordersStayWhenTheScreenIsRecreated() {
        View profile = openProfile("demo-token");
        layout(main);
        row(profile.findViewById(R.id.my_order_cats_rv), 3).performClick();
        // recreate() destroys and rebuilds the activity, as a rotation does. The chosen page and
        // its single order must survive.
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().recreate().get();
        layout(orders);
        RecyclerView list = orders.getSupportFragmentManager().findFragmentByTag("f3").requireView().findViewById(R.id.orders_rv);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void productsWithoutImagesShowInOrdersAndProductLists() throws Exception {
        // Every product and variation gets an empty image list, so lists must cope with products
        // that have no image.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/shop-server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement p : seed.getAsJsonArray("products")) {
            p.getAsJsonObject().add("images", new JsonArray());
            if (p.getAsJsonObject().has("variations"))
                for (JsonElement v : p.getAsJsonObject().getAsJsonArray("variations"))
                    v.getAsJsonObject().add("image", new JsonArray());
        }
        Path file = Files.write(Files.createTempFile("seed", ".json"), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The running server is stopped first. The seed property is set before the new server
        // starts, so that server loads the altered file.
        server.stop();
        System.setProperty("shopserver.seed", file.toString());
        try {
            server = ShopServer.start(port());
            View profile = openProfile("demo-token");
            layout(main);
            // order 1002: a variation and a simple product
            row(profile.findViewById(R.id.my_order_cats_rv), 1).performClick();
            MyOrdersActivity orders = launch(MyOrdersActivity.class, shadowOf(main).getNextStartedActivity());
            layout(orders);
            RecyclerView list = orders.getSupportFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.orders_rv);
            // Each product of the order still gets its own image slot, so there are two even
            // without images.
            assertEquals(2, ((ViewGroup) row(list, 0).findViewById(R.id.order_products_image_list)).getChildCount());

            ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_home);
            NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentByTag("tab_" + R.id.nav_home);
            waitUntil(() -> ((HomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()).saleProducts.size() > 0);
            layout(main);
            assertNotNull(((HomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()).saleRv.findViewHolderForAdapterPosition(0));

            ProductDetailActivity detail = launch(ProductDetailActivity.class,
                    new Intent(app(), ProductDetailActivity.class).putExtra("productId", "201"));
            waitUntil(() -> detail.relatedProducts.size() > 0);
            layout(detail);
            assertNotNull(detail.groupProductsRv.findViewHolderForAdapterPosition(0));
        } finally {
            // The property is cleared before the restart, so the standard seed comes back for the
            // tests that follow.
            System.clearProperty("shopserver.seed");
            Files.delete(file);
            server.stop();
            server = null;
            startServer();
        }
    }

    @Test
    public void twoQuickRemovalsTakeTheirOwnFavourites() throws Exception {
        // Sara gets three favourites through the API: 201, 203 and 205.
        for (int id : new int[]{201, 203, 205})
            post("wishlist", "{\"product_id\":" + id + "}", "sara-token");
        MyFavoritesActivity favorites = launch(MyFavoritesActivity.class, open(openProfile("sara-token"), R.id.btn_favorites));
        RecyclerView list = favorites.findViewById(R.id.favListRv);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        layout(favorites);
        // The second button is taken before the first click. Rows shift once the first removal
        // lands, so holding the view keeps it on product 203.
        View second = row(list, 1).findViewById(R.id.remove_btn);
        row(list, 0).findViewById(R.id.remove_btn).performClick();
        second.performClick();
        // Both removals are sent without waiting. Only 205 may remain, and it must not be marked
        // as removing.
        waitUntil(() -> favorites.favorites.size() == 1 && !favorites.favorites.get(0).is_removing);
        assertEquals(205, favorites.favorites.get(0).product.product_id);
    }

    @Test
    public void aProfileLeftForLoginKeepsNoDetailsObserver() {
        start("stale-token");
        waitUntil(() -> shown() instanceof LoginFragment);
        // MainViewModel belongs to the activity and outlives the profile fragment. The profile's
        // observer must go with it when the tab switches to login.
        assertFalse(new ViewModelProvider(main).get(MainViewModel.class).userDetailsData.hasObservers());
    }
}
