/*
 * Exercises the comments, add-comment and compare screens, each launched directly with a Product
 * fetched from the test server as the detail screen receives it. Helpers lay the window out at the
 * configured phone size, scroll a NestedScrollView to its end to trigger paging, and tap with raw
 * touch events where a rating SeekBar needs a position. Sign-in state is written through
 * SessionManager, and server.failing() makes chosen requests fail so the error paths run.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.network.networkModels.GetProductsResponse;
import com.ixmera.android.digikalatheme.views.activities.AddCommentActivity;
import com.ixmera.android.digikalatheme.views.activities.CommentsActivity;
import com.ixmera.android.digikalatheme.views.activities.CompareActivity;
import com.ixmera.android.digikalatheme.views.activities.ProductSpecActivity;
import com.ixmera.android.digikalatheme.views.activities.SelectProductForCompareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.network.ApiRequests;
import app.network.api.callbacks.ProductsCallback;
import app.ui.SessionManager;

/** A phone's screen: 1080 x 1920 pixels at xxhdpi. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CommentsTest extends ShopTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The product as the detail screen holds it: fetched from the server by id. */
    private Product product(int id) {
        // A one-slot array lets the anonymous callback hand the product out; onError stores
        // nothing, so a failed fetch never satisfies the wait.
        Product[] found = new Product[1];
        ApiRequests.fetchProduct(context, String.valueOf(id), new ProductsCallback() {
            @Override
            public void onSuccess(GetProductsResponse response) {
                found[0] = response.products.get(0);
            }

            @Override
            public void onError() {
            }
        });
        waitUntil(() -> found[0] != null);
        return found[0];
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The Product goes in as a Serializable extra under the key each screen reads: product,
     * firstProduct or secProduct.
     */
    private static Intent with(Class<?> type, String key, Product product) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, product);
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void scrollToBottom(Activity activity, NestedScrollView scroll) {
        layout(activity);
        // The largest scroll offset is content height minus visible height, e.g. 3000 − 1800 =
        // 1200; layout runs first so both heights are real.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void signIn(String token) {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.saveToken(token);
        session.setLoggedIn(true);
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at x across and halfway down the view; a SeekBar sets its progress from
        // the x of the touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void commentsPageAsTheListScrollsToItsBottom() {
        Product product = product(201);
        CommentsActivity activity = launch(CommentsActivity.class, with(CommentsActivity.class, "product", product));
        RecyclerView list = activity.findViewById(R.id.comments_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(context.getString(R.string.comments_count_format, product.rating_count),
                ((TextView) activity.findViewById(R.id.comments_count_tv)).getText().toString());
        layout(activity);
        assertEquals("الهام", text(list, 0, R.id.comment_author_tv));

        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollContent);
        scrollToBottom(activity, scroll);
        // Reaching the bottom loads the next page, one more comment; the second scroll lays out
        // the grown list so row 10 has a holder.
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        scrollToBottom(activity, scroll);
        assertEquals("مریم", text(list, 10, R.id.comment_author_tv));
        // Past the last page a scroll to the bottom starts no request: the footer spinner stays hidden.
        scroll.scrollTo(0, 0);
        scrollToBottom(activity, scroll);
        assertEquals(View.GONE, activity.findViewById(R.id.moreItemPb).getVisibility());
    }

    @Test
    public void sentCommentIsListedAndSendWaitsForTextAndRating() {
        CommentsActivity comments = launch(CommentsActivity.class, with(CommentsActivity.class, "product", product(210)));
        comments.findViewById(R.id.add_comment_btn).performClick();
        // Guests get a toast and no AddCommentActivity.
        assertEquals(context.getString(R.string.please_login_to_your_account_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(comments).getNextStartedActivity());
        signIn("demo-token");
        comments.findViewById(R.id.add_comment_btn).performClick();
        AddCommentActivity add = launch(AddCommentActivity.class, shadowOf(comments).getNextStartedActivity());
        layout(add);
        assertEquals(product(210).name, ((TextView) add.findViewById(R.id.product_name)).getText().toString());

        View send = add.findViewById(R.id.insert_cm_btn);
        EditText text = add.findViewById(R.id.comment_txt_et);
        View seekBar = add.findViewById(R.id.rateSeekbar);
        text.setText("Comfortable shoes");
        // Text alone does not enable sending; a rating is needed too, and clearing the text
        // disables it again.
        assertFalse(send.isEnabled());
        // A tap at 60% of the bar's width gives the middle rating, labelled usual and later shown
        // on the comment as 3.
        tap(seekBar, seekBar.getWidth() * 0.6f);
        assertEquals(context.getString(R.string.usual), ((TextView) add.findViewById(R.id.rate_tv)).getText().toString());
        assertTrue(send.isEnabled());
        text.setText("");
        assertFalse(send.isEnabled());
        text.setText("Comfortable shoes");
        assertTrue(send.isEnabled());

        send.performClick();
        waitUntil(add::isFinishing);
        assertEquals(context.getString(R.string.comment_inserted_successfully), ShadowToast.getTextOfLatestToast());
        // A fresh comments screen fetches again, so the sent comment is read back from the server.
        CommentsActivity after = launch(CommentsActivity.class, with(CommentsActivity.class, "product", product(210)));
        RecyclerView list = after.findViewById(R.id.comments_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(after);
        assertEquals("Comfortable shoes", text(list, 0, R.id.cm_desc));
        assertEquals("3", text(list, 0, R.id.comment_rate_tv));
    }

    @Test
    public void sendingFailsWithTheServersAnswer() {
        signIn("expired-token");
        AddCommentActivity add = launch(AddCommentActivity.class, with(AddCommentActivity.class, "product", product(212)));
        layout(add);
        View seekBar = add.findViewById(R.id.rateSeekbar);
        // A tap at the far right picks the top rating.
        tap(seekBar, seekBar.getWidth());
        EditText text = add.findViewById(R.id.comment_txt_et);
        text.setText("Good book");
        add.findViewById(R.id.insert_cm_btn).performClick();
        waitUntil(() -> context.getString(R.string.you_must_sign_in_again).equals(ShadowToast.getTextOfLatestToast()));
        // The rejected token signs the user out and clears the token, but the screen stays open
        // for another try.
        assertFalse(new SessionManager(context).isLoggedIn());
        assertEquals("", new SessionManager(context).getToken());
        assertFalse(add.isFinishing());

        signIn("demo-token");
        // Whitespace-only text ends in the generic send error; the screen stays open and the
        // button is enabled again.
        text.setText("   ");
        add.findViewById(R.id.insert_cm_btn).performClick();
        waitUntil(() -> context.getString(R.string.error_in_send_comment).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertTrue(add.findViewById(R.id.insert_cm_btn).isEnabled());
    }

    @Test
    public void compareCandidatesShareTheCategoryAndFollowTheSearch() {
        ProductSpecActivity spec = launch(ProductSpecActivity.class, with(ProductSpecActivity.class, "product", product(201)));
        spec.findViewById(R.id.compare_btn).performClick();
        SelectProductForCompareActivity select = launch(SelectProductForCompareActivity.class, shadowOf(spec).getNextStartedActivity());
        RecyclerView list = select.findViewById(R.id.productsRv);
        // Candidates share product 201's category; two are listed and counted in the result text.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(context.getString(R.string.product_stock_text_format, 2),
                ((TextView) select.findViewById(R.id.result_count_tv)).getText().toString());

        EditText search = select.findViewById(R.id.search_et);
        search.setText("نوین");
        assertEquals(View.VISIBLE, select.findViewById(R.id.clear_text_btn).getVisibility());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(select);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent_lyt).performClick();
        // Picking a candidate opens CompareActivity with the original product first and the chosen
        // one second.
        Intent compare = shadowOf(select).getNextStartedActivity();
        assertEquals(CompareActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals(201, ((Product) compare.getSerializableExtra("firstProduct")).product_id);
        assertEquals(202, ((Product) compare.getSerializableExtra("secProduct")).product_id);

        // Clearing the box reloads the unfiltered list of two.
        select.findViewById(R.id.clear_text_btn).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void compareShowsBothProductsSideBySideUntilTheSecondIsRemoved() {
        Product first = product(201);
        Product second = product(203);
        Intent intent = with(CompareActivity.class, "firstProduct", first).putExtra("secProduct", second);
        CompareActivity compare = launch(CompareActivity.class, intent);
        layout(compare);
        assertEquals(first.name, ((TextView) compare.findViewById(R.id.product_name1)).getText().toString());
        assertEquals(second.name, ((TextView) compare.findViewById(R.id.product_name2)).getText().toString());
        assertEquals(context.getString(R.string.price_format, 450000),
                ((TextView) compare.findViewById(R.id.product_price2)).getText().toString());
        RecyclerView rows = compare.findViewById(R.id.products_attrs_rv);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(first.attributes.get(0).name, text(rows, 0, R.id.detail_title));
        assertEquals(first.attributes.get(0).options.get(0).name, text(rows, 0, R.id.product_spec1));
        assertEquals(second.attributes.get(0).options.get(0).name, text(rows, 0, R.id.product_spec2));
        assertEquals(first.attributes.get(1).options.get(0).name, text(rows, 1, R.id.product_spec1));
        // The second product has no value for the second attribute, so its cell shows ---.
        assertEquals("---", text(rows, 1, R.id.product_spec2));

        // Removing the second product blanks its column to --- and hides its details, leaving the
        // add button, which finishes the screen.
        compare.findViewById(R.id.remove_btn).performClick();
        layout(compare);
        assertEquals("---", text(rows, 0, R.id.product_spec2));
        assertEquals(View.GONE, compare.findViewById(R.id.sec_product_details_lyt).getVisibility());
        assertEquals(View.VISIBLE, compare.findViewById(R.id.btn_add_product).getVisibility());
        compare.findViewById(R.id.btn_add_product).performClick();
        assertTrue(compare.isFinishing());
    }

    @Test
    public void aFailedCompareListCanBeSearchedAgain() {
        Intent intent = with(SelectProductForCompareActivity.class, "product", product(201));
        // The first products request fails; the failure list is cleared afterwards so the retry
        // below succeeds.
        server.failing().add("GET products");
        SelectProductForCompareActivity select = launch(SelectProductForCompareActivity.class, intent);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        server.failing().clear();
        // After the error loading is off and the content shown, so a search from the box runs
        // again and loads both candidates.
        assertFalse(select.loading);
        assertEquals(View.VISIBLE, select.contentLayout.getVisibility());
        select.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> select.products.size() == 2);
    }
}
