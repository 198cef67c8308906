/*
 * Drives the product screens the way a user would. Products come from the server through
 * ApiRequests and are opened through ShopUtils.openProductDetail, as the lists open them. Each
 * screen is laid out at a fixed 1080-pixel width before clicks or taps, and the test then checks
 * texts, visibility, started intents and cart lines. An intent a screen starts is read back with
 * next, and when the following screen matters it is launched by class name with start. Every test
 * begins as a guest with an empty local cart. Tests that read the shop options held by App first
 * run startApp.
 */
package com.ixmera.android.digikalatheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixmera.android.digikalatheme.application.App;
import com.ixmera.android.digikalatheme.models.Cart;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.GetCartResponse;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsResponse;
import com.ixmera.android.digikalatheme.utils.TouchImageView;
import com.ixmera.android.digikalatheme.views.activities.CommentsActivity;
import com.ixmera.android.digikalatheme.views.activities.GroupedProductDetailActivity;
import com.ixmera.android.digikalatheme.views.activities.MainActivity;
import com.ixmera.android.digikalatheme.views.activities.ProductDetailActivity;
import com.ixmera.android.digikalatheme.views.activities.ProductImageSliderActivity;
import com.ixmera.android.digikalatheme.views.activities.ProductReviewActivity;
import com.ixmera.android.digikalatheme.views.activities.ProductSpecActivity;
import com.ixmera.android.digikalatheme.views.activities.SelectProductForCompareActivity;
import com.ixmera.android.digikalatheme.views.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.cart.CartManager;
import app.network.ApiRequests;
import app.network.api.callbacks.CartCallback;
import app.network.api.callbacks.ProductsCallback;
import app.ui.SessionManager;
import app.ui.ShopUtils;

public class ProductTest extends ShopTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so no login or cart line carries over. Checks such as
     * Cart.listAll(...).get(0) and Cart.count == 0 depend on this empty start.
     */
    @Before
    public void guest() {
        ShopUtils.logout(context);
        CartManager.clearCart();
    }

    /**
     * Sets both the token that requests send and the logged-in flag. The stale-token case later
     * expects that flag to be cleared.
     */
    private void signIn(String token) {
        SessionManager session = new SessionManager(context);
        session.saveToken(token);
        session.setLoggedIn(true);
    }

    /** The product as the server sends it, fetched through the app's own request. */
    private Product fetch(int id) {
        // A one-element array lets the anonymous callback hand the result back. onError leaves it
        // null, so the wait below is never satisfied for a product the server lacks.
        Product[] got = new Product[1];
        ApiRequests.fetchProduct(context, String.valueOf(id), new ProductsCallback() {
            @Override
            public void onSuccess(GetProductsResponse response) {
                got[0] = response.products.get(0);
            }

            @Override
            public void onError() {
            }
        });
        waitUntil(() -> got[0] != null);
        return got[0];
    }

    /** Opens a product as the product lists do, through ShopUtils.openProductDetail. */
    private Activity open(Product product, String productId) {
        // A bare Activity gives openProductDetail a context to start from. The intent it records
        // decides the screen class, so the later casts also check which screen the helper chooses
        // for each product type.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ShopUtils.openProductDetail(list, product, productId);
        return start(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Passes no id, so the screen receives the fetched product itself; open(null, id) is the by-id
     * path instead.
     */
    private Activity open(int id) {
        return open(fetch(id), null);
    }

    /** Starts the activity an intent names and lays it out. */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            // The intent carries only a class name, so the class is loaded reflectively. The
            // unchecked cast holds as long as the intent names an Activity subclass.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return layout(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Measures the decor view at exactly 1080 by 1920 so lists bind their rows and views get a
     * position and size; screens re-run this after content changes.
     */
    private static Activity layout(Activity activity) {
        return layout(activity, 1920);
    }

    private static Activity layout(Activity activity, int height) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
        return activity;
    }

    /**
     * Lays out first so the row at that position is bound; findViewHolderForAdapterPosition
     * returns null for an unbound row, and the call then throws.
     */
    private static View row(Activity activity, RecyclerView list, int position) {
        layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap at the middle of the view, sent through the window as a touch is. */
    private static void tap(Activity activity, View view) {
        // Layout comes first so the location and size are current. The tap point is the view's
        // centre in window coordinates: a view at x 100 that is 200 wide is tapped at x 200.
        layout(activity);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        // Sent from the decor view, down then up 50 ms later, so every parent along the way sees
        // the touch. Idling the main looper runs the click that the view posts when the finger
        // lifts.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The splash screen loads the shop's options into App, as at the app's start. */
    private static void startApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A finished splash is taken as the signal that the options have been loaded into App.
        waitUntil(splash::isFinishing);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Like fetch, but for the signed-in user's cart on the server; a forbidden or error reply
     * leaves the result null.
     */
    private GetCartResponse serverCart() {
        GetCartResponse[] cart = new GetCartResponse[1];
        ApiRequests.fetchCart(context, new CartCallback() {
            public void onSuccess(GetCartResponse response) {
                cart[0] = response;
            }

            public void onForbidden() {
            }

            public void onError() {
            }
        });
        waitUntil(() -> cart[0] != null);
        return cart[0];
    }

    @Test
    public void simpleProductShowsServerData() {
        // Product 201 is expected to show a sale price below its regular price, so both price
        // views and the offer layout are visible.
        ProductDetailActivity detail = (ProductDetailActivity) open(201);
        assertEquals(fetch(201).name, text(detail.productNameTv));
        assertEquals("آلفا", text(detail.brandNameTv));
        assertEquals(ShopUtils.formatPrice(context, "12500000"), text(detail.priceTv));
        assertEquals(ShopUtils.formatPrice(context, "14000000"), text(detail.regularPriceTv));
        assertEquals(View.VISIBLE, detail.offerLayout.getVisibility());
        assertEquals(View.VISIBLE, detail.addToCartLayout.getVisibility());
        assertEquals(3, detail.attributesRv.getAdapter().getItemCount());
        // Expanding the description lifts the line limit to Integer.MAX_VALUE.
        detail.expandDescBtn.performClick();
        assertEquals(Integer.MAX_VALUE, detail.productDescTv.getMaxLines());
        // Related products and comments arrive after the screen opens, so the test waits for both
        // before tapping their rows.
        waitUntil(() -> detail.relatedProducts.size() == 2 && detail.comments.size() > 0);
        row(detail, detail.commentsRv, 0).findViewById(R.id.parent_lyt).performClick();
        assertEquals(CommentsActivity.class.getName(), next(detail).getComponent().getClassName());
        // The first row of the related list is expected to open product 202 through an intent
        // carrying the product as the "product" extra.
        row(detail, detail.groupProductsRv, 0).performClick();
        Intent related = next(detail);
        assertEquals(202, ((Product) related.getSerializableExtra("product")).product_id);

        // Opened by id only (a home banner), the screen fetches the product itself
        ProductDetailActivity byId = (ProductDetailActivity) open(null, "203");
        // The screen loads the product itself, so both the product and the visible content views
        // must be waited for.
        waitUntil(() -> byId.product != null && byId.contentViews.getVisibility() == View.VISIBLE);
        assertEquals(fetch(203).name, text(byId.productNameTv));
    }

    @Test
    public void variationPickNarrowsShowsPriceAndResets() {
        // Product 202 has variations, and the cart button stays hidden until a full combination is
        // chosen.
        ProductDetailActivity detail = (ProductDetailActivity) open(202);
        assertEquals(View.GONE, detail.addToCartLayout.getVisibility());
        RecyclerView colors = row(detail, detail.variationsRv, 0).findViewById(R.id.variation_picker_rv);
        // Picking the second colour narrows the storage choices shown in the next picker.
        row(detail, colors, 1).performClick();
        RecyclerView storage = row(detail, detail.variationsRv, 1).findViewById(R.id.variation_picker_rv);
        // Only 128 GB comes in the second colour
        assertFalse(row(detail, storage, 1).isEnabled());
        // The first storage option, with the second colour, resolves to variation 302. Laying out
        // again picks up the changed price and button.
        row(detail, storage, 0).performClick();
        layout(detail);
        assertEquals(302, detail.selectedVariation.variation_id);
        assertEquals(ShopUtils.formatPrice(context, "10000000"), text(detail.priceTv));
        assertEquals(View.VISIBLE, detail.addToCartLayout.getVisibility());

        // A guest's variation goes to the local cart with its choices
        detail.addToCartBtn.performClick();
        // The only line, because guest() emptied the local cart before this test.
        Cart line = Cart.listAll(Cart.class).get(0);
        assertEquals(302, line.variation_id);
        assertEquals("10000000", line.variationModel.price);
        assertTrue(line.selectedVariations.contains("pa_storage"));

        // Reset clears the choice, hides the cart button again and puts back the product-level
        // price text.
        row(detail, detail.variationsRv, 0).findViewById(R.id.reset_btn).performClick();
        assertNull(detail.selectedVariation);
        assertEquals(View.GONE, detail.addToCartLayout.getVisibility());
        assertEquals(ShopUtils.formatProductPrice(context, detail.product), text(detail.priceTv));
    }

    @Test
    public void guestAddToCartKeepsOneLineAndRaisesIt() {
        ProductDetailActivity detail = (ProductDetailActivity) open(201);
        // The second click raises the quantity of the same line instead of adding another, with a
        // different toast for each case.
        detail.addToCartBtn.performClick();
        assertEquals(context.getString(R.string.cart_item_added), ShadowToast.getTextOfLatestToast());
        detail.addToCartBtn.performClick();
        assertEquals(context.getString(R.string.cart_item_quantity_increased), ShadowToast.getTextOfLatestToast());
        List<Cart> lines = Cart.listAll(Cart.class);
        assertEquals(1, lines.size());
        assertEquals(2, lines.get(0).quantity);
        assertEquals(201, lines.get(0).product.product_id);
        // The local line keeps the product's first image.
        assertEquals(detail.product.images.get(0).src, lines.get(0).productImage.src);
    }

    @Test
    public void signedInAddToCartReachesServerCart() {
        signIn("sara-token");
        ProductDetailActivity detail = (ProductDetailActivity) open(201);
        // A signed-in add goes to the server while buttonProgress shows. The wait for it to hide
        // comes before the server cart is read, and the local table is expected to stay empty.
        detail.addToCartBtn.performClick();
        waitUntil(() -> detail.buttonProgress.getVisibility() == View.GONE);
        List<Cart> lines = serverCart().cartItemList;
        assertEquals(1, lines.size());
        assertEquals(201, lines.get(0).productId);
        assertEquals(0, Cart.count(Cart.class));
    }

    @Test
    public void wishlistHeartFollowsAndTogglesServer() {
        // A guest tapping the heart gets a sign-in toast instead of a request.
        ProductDetailActivity guest = (ProductDetailActivity) open(212);
        guest.favBtn.performClick();
        assertEquals(context.getString(R.string.please_login_to_your_account_first), ShadowToast.getTextOfLatestToast());

        signIn("demo-token");
        ProductDetailActivity detail = (ProductDetailActivity) open(212);
        // The heart state comes from the server after opening, so it is waited for.
        waitUntil(() -> detail.isFavorite);
        detail.favBtn.performClick();
        // The button hides while the toggle request runs, so its return marks the end of the
        // request.
        waitUntil(() -> !detail.isFavorite && detail.favBtn.getVisibility() == View.VISIBLE);
        // A fresh screen shows whether the server kept the removal; the favourite progress is
        // waited on before isFavorite is read.
        ProductDetailActivity again = (ProductDetailActivity) open(212);
        waitUntil(() -> again.favProgress.getVisibility() == View.GONE);
        assertFalse(again.isFavorite);
        again.favBtn.performClick();
        waitUntil(() -> again.isFavorite);

        // A token the server no longer knows signs the user out
        signIn("stale-token");
        // Opening a product with an unknown token is expected to log the user out and show the
        // sign-in-again toast.
        open(212);
        waitUntil(() -> !new SessionManager(context).isLoggedIn());
        assertEquals(context.getString(R.string.you_must_sign_in_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPriceCallsAndOutOfStockIsGrey() {
        // emptyPriceText lives in App's options, which only startApp loads.
        startApp();
        String callText = ((App) context).getAppOptions().emptyPriceText;
        ProductDetailActivity noPrice = (ProductDetailActivity) open(205);
        assertEquals(callText, text(noPrice.textAddToCart));
        // For a product with no price the button opens the dialler instead of adding, so the cart
        // stays empty.
        noPrice.addToCartBtn.performClick();
        Intent dial = next(noPrice);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getDataString());
        assertEquals(0, Cart.count(Cart.class));

        ProductDetailActivity none = (ProductDetailActivity) open(204);
        // An out-of-stock product shows the no-stock label on a disabled button.
        assertEquals(context.getString(R.string.no_stock), text(none.textAddToCart));
        assertFalse(none.addToCartBtn.isEnabled());
    }

    @Test
    public void groupedProductListsChildrenThatOpen() {
        // A grouped product hides its own cart button and lists its children; the second child is
        // expected to be product 204.
        GroupedProductDetailActivity grouped = (GroupedProductDetailActivity) open(207);
        assertEquals(fetch(207).name, text(grouped.productNameTv));
        assertEquals(2, grouped.groupProductsRv.getAdapter().getItemCount());
        assertEquals(View.GONE, grouped.addToCartLyt.getVisibility());
        row(grouped, grouped.groupProductsRv, 1).performClick();
        Intent child = next(grouped);
        assertEquals(ProductDetailActivity.class.getName(), child.getComponent().getClassName());
        assertEquals(204, ((Product) child.getSerializableExtra("product")).product_id);
    }

    @Test
    public void externalProductBuysAtItsLink() {
        // An external product shows its button_text, has no child list, and its button opens
        // external_url with ACTION_VIEW.
        Product product = fetch(208);
        GroupedProductDetailActivity external = (GroupedProductDetailActivity) open(product, null);
        assertEquals(product.button_text, text(external.addToCartTxt));
        assertEquals(View.GONE, external.groupProductsLyt.getVisibility());
        external.addToCartBtn.performClick();
        Intent buy = next(external);
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(product.external_url, buy.getDataString());
    }

    /** A toolbar button, found by its content description. */
    private View toolbarButton(Activity screen, int description) {
        // Toolbar items are matched by content description. get(0) throws when nothing matches,
        // which fails the test.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, context.getString(description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void toolbarSharesAndOpensTheCartTab() {
        startApp();
        // Runs for a simple product and a grouped one, since both screens carry the toolbar. The
        // share intent is a chooser, so the real intent sits in EXTRA_INTENT.
        for (int id : new int[]{201, 207}) {
            Activity screen = open(id);
            tap(screen, toolbarButton(screen, R.string.act_share));
            Intent share = next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(fetch(id).permalink, share.getStringExtra(Intent.EXTRA_TEXT));

            tap(screen, toolbarButton(screen, R.string.act_cart));
            Intent main = next(screen);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // CLEAR_TOP is expected so the existing main screen is reused; building MainActivity
            // from that intent checks that it opens on the cart tab.
            assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            MainActivity shown = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            assertEquals(R.id.nav_cart, ((BottomNavigationView) shown.findViewById(R.id.bottom_nav)).getSelectedItemId());
        }
    }

    @Test
    public void imageViewerPagesWithItsThumbnails() {
        ProductDetailActivity detail = (ProductDetailActivity) open(201);
        // Clicking the slider opens the image viewer. Its pager and thumbnail list are checked for
        // syncing both ways: a thumbnail click moves the page, and a page change moves the
        // selection.
        detail.productSlider.findViewById(R.id.parent_lyt).performClick();
        ProductImageSliderActivity viewer = (ProductImageSliderActivity) start(next(detail));
        assertEquals(2, viewer.imagesPager.getAdapter().getCount());
        row(viewer, viewer.thumbnailList, 1).performClick();
        assertEquals(1, viewer.imagesPager.getCurrentItem());
        viewer.imagesPager.setCurrentItem(0);
        assertEquals(0, viewer.thumbnailAdapter.selectedIndex);

        // A double tap zooms the page's image, so the pager stops taking sideways drags
        TouchImageView image = viewer.imagesPager.getChildAt(0).findViewById(R.id.product_image);
        // A bitmap gives the image something to zoom; unzoomed, it must not claim sideways
        // scrolling.
        image.setImageBitmap(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        assertFalse(image.canScrollHorizontally(1));
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs 100 ms apart at the same point form a double tap.
        for (int i = 0; i < 2; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, 300, 300, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 40, MotionEvent.ACTION_UP, 300, 300, 0));
        }
        assertTrue(image.canScrollHorizontally(1));

        // The close button finishes the viewer.
        viewer.findViewById(R.id.close_btn).performClick();
        assertTrue(viewer.isFinishing());
    }

    // A short screen, so that the review list has to scroll to its second section
    @Test
    @Config(qualifiers = "h300dp")
    public void specAndReviewOpenFromTheirButtons() {
        ProductDetailActivity detail = (ProductDetailActivity) open(201);
        // The button row holds the spec button first and the review button second.
        View row = detail.findViewById(R.id.product_review_btn);
        View specButton = ((ViewGroup) row).getChildAt(0);
        View reviewButton = ((ViewGroup) row).getChildAt(1);

        tap(detail, specButton);
        Intent specIntent = next(detail);
        assertEquals(ProductSpecActivity.class.getName(), specIntent.getComponent().getClassName());
        // The spec screen lists three attributes, and its compare button passes product 201 on.
        ProductSpecActivity spec = (ProductSpecActivity) start(specIntent);
        assertEquals(3, spec.specList.getAdapter().getItemCount());
        spec.compareButton.performClick();
        Intent compare = next(spec);
        assertEquals(SelectProductForCompareActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals(201, ((Product) compare.getSerializableExtra("product")).product_id);

        tap(detail, reviewButton);
        ProductReviewActivity review = (ProductReviewActivity) start(next(detail));
        assertEquals(2, review.tabsList.getAdapter().getItemCount());
        assertEquals(2, review.reviewList.getAdapter().getItemCount());
        // The review screen is laid out at the short 300-pixel height, so its list has room to
        // scroll. Tapping the second tab and idling two seconds lets the scroll run before the
        // offset is checked.
        layout(review, 300);
        review.tabsList.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(review.reviewList.computeVerticalScrollOffset() > 0);
    }

    @Test
    public void anOnSaleVariationAfterAPlainOneShowsItsRegularPrice() {
        ProductDetailActivity detail = (ProductDetailActivity) open(202);
        // Storage is picked first and colour second. This order leads to 302, which shows no
        // regular price; switching to the first colour then gives 301, whose regular price must
        // appear rather than stay hidden.
        row(detail, row(detail, detail.variationsRv, 1).findViewById(R.id.variation_picker_rv), 0).performClick();
        row(detail, row(detail, detail.variationsRv, 0).findViewById(R.id.variation_picker_rv), 1).performClick();
        assertEquals(302, detail.selectedVariation.variation_id);
        assertEquals(View.GONE, detail.regularPriceTv.getVisibility());
        row(detail, row(detail, detail.variationsRv, 0).findViewById(R.id.variation_picker_rv), 0).performClick();
        assertEquals(301, detail.selectedVariation.variation_id);
        assertEquals(View.VISIBLE, detail.regularPriceTv.getVisibility());
        assertEquals(ShopUtils.formatPrice(context, "10000000"), text(detail.regularPriceTv));
    }

    @Test
    public void aPricedVariationAfterAnUnpricedOneShowsTheCartLabel() {
        startApp();
        // A shirt whose small size has no price yet
        Product shirt = fetch(209);
        // The price is blanked on the fetched object only, so the screen sees the small size as
        // unpriced.
        shirt.variations.get(0).price = "";
        ProductDetailActivity detail = (ProductDetailActivity) open(shirt, null);
        RecyclerView sizes = row(detail, detail.variationsRv, 0).findViewById(R.id.variation_picker_rv);
        // The unpriced size shows the call label. Moving to a priced size must bring back the
        // add-to-cart label, and the add must reach the local cart.
        row(detail, sizes, 0).performClick();
        assertEquals(((App) context).getAppOptions().emptyPriceText, text(detail.textAddToCart));
        row(detail, sizes, 2).performClick();
        assertEquals(context.getString(R.string.act_add_to_cart), text(detail.textAddToCart));
        detail.addToCartBtn.performClick();
        assertEquals(1, Cart.count(Cart.class));
    }
}
