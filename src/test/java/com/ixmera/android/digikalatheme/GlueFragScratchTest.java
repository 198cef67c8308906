package com.ixmera.android.digikalatheme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixmera.android.digikalatheme.application.App;
import com.ixmera.android.digikalatheme.network.networkModels.AppOptions;
import com.ixmera.android.digikalatheme.views.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ui.ShopUtils;

public class GlueFragScratchTest extends ShopTest {

    static Fragment current(MainActivity a) {
        NavHostFragment host = (NavHostFragment) a.getSupportFragmentManager().getPrimaryNavigationFragment();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static void opts() {
        AppOptions o = new AppOptions();
        o.sliders = o.specialList = o.special_offer = o.best_sells = o.brands = o.selectedCategory = o.ads = o.selectedSale = true;
        ((App) RuntimeEnvironment.getApplication()).setAppOptions(o);
    }

    @Test
    public void tabsAndFlows() {
        opts();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        waitUntil(() -> current(a) != null);
        System.out.println("HOME: " + current(a));
        BottomNavigationView nav = a.findViewById(R.id.bottom_nav);
        nav.setSelectedItemId(R.id.nav_category);
        waitUntil(() -> current(a) != null && current(a).getClass().getSimpleName().equals("CategoryFragment"));
        RecyclerView cats = a.findViewById(R.id.categories_rv);
        waitUntil(() -> cats.getAdapter() != null && cats.getAdapter().getItemCount() > 0);
        System.out.println("CATS: " + cats.getAdapter().getItemCount());
        nav.setSelectedItemId(R.id.nav_cart);
        waitUntil(() -> current(a).getClass().getSimpleName().equals("CartFragment"));
        nav.setSelectedItemId(R.id.nav_profile);
        waitUntil(() -> current(a).getClass().getSimpleName().equals("LoginFragment"));
        nav.setSelectedItemId(R.id.nav_home);
        waitUntil(() -> current(a).getClass().getSimpleName().equals("HomeFragment"));
        // deep link into category tab
        ShopUtils.navigateToCategory(current(a), 0, null, "13");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("NEXT: " + next);
        assertNotNull(next);
        MainActivity b = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(() -> current(b) != null && current(b).getClass().getSimpleName().equals("SubCategoryFragment"));
        BottomNavigationView nav2 = b.findViewById(R.id.bottom_nav);
        assertEquals(R.id.nav_category, nav2.getSelectedItemId());
        b.onBackPressed();
        waitUntil(() -> current(b).getClass().getSimpleName().equals("CategoryFragment"));
        // open cart flag
        ((App) RuntimeEnvironment.getApplication()).setOpenCartTab(true);
        c.pause().resume();
        waitUntil(() -> current(a).getClass().getSimpleName().equals("CartFragment"));
        assertFalse(((App) RuntimeEnvironment.getApplication()).isOpenCartTab());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchAndCategories() throws Exception {
        opts();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        BottomNavigationView nav = a.findViewById(R.id.bottom_nav);
        nav.setSelectedItemId(R.id.nav_category);
        waitUntil(() -> current(a).getClass().getSimpleName().equals("CategoryFragment"));
        RecyclerView cats = a.findViewById(R.id.categories_rv);
        waitUntil(() -> cats.getAdapter() != null && cats.getAdapter().getItemCount() > 0);
        android.widget.EditText et = current(a).getView().findViewById(R.id.search_et);
        et.setText("");
        et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> current(a).getClass().getSimpleName().equals("SearchFragment"));
        com.ixmera.android.digikalatheme.views.ui.SearchFragment sf = (com.ixmera.android.digikalatheme.views.ui.SearchFragment) current(a);
        waitUntil(() -> sf.products.size() > 0);
        System.out.println("SF products " + sf.products.size() + " page " + sf.params.getPage() + "/" + sf.params.getTotalPage() + " count " + sf.resultCountTv.getText());
        System.out.println("SF cats adapter rows " + sf.categoryAdapter.getItemCount());
        sf.filtersBtn.performClick();
        sf.showListBtn.performClick();
        sf.sortBtn.performClick();
        sf.sortCheapestBtn.performClick();
        waitUntil(() -> !sf.isLoading && sf.products.size() > 0);
        System.out.println("sorted " + sf.sortBtn.getText() + " first " + sf.products.get(0).name + " " + sf.products.get(0).price);
        sf.showListBtn.performClick();
        java.lang.reflect.Field f = View.class.getDeclaredField("mListenerInfo");
        f.setAccessible(true);
        Object li = f.get(sf.nestedScrollContent);
        Object tl = null;
        if (li != null) { java.lang.reflect.Field g = li.getClass().getDeclaredField("mOnTouchListener"); g.setAccessible(true); tl = g.get(li);} 
        System.out.println("touch listener after list shown: " + tl);
        assertNull(tl);
        a.onBackPressed();
        waitUntil(() -> current(a).getClass().getSimpleName().equals("CategoryFragment"));
        // open a top category
        cats.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        com.ixmera.android.digikalatheme.views.ui.category.CategoryFragment cf = (com.ixmera.android.digikalatheme.views.ui.category.CategoryFragment) current(a);
        cf.openCategory(cf.categories.get(0));
        waitUntil(() -> current(a).getClass().getSimpleName().equals("SubCategoryFragment"));
        com.ixmera.android.digikalatheme.models.Category sub = cf.categories.get(0).sub.get(0);
        System.out.println("sub " + sub.name + " subs " + (sub.sub == null ? 0 : sub.sub.size()));
        ShopUtils.navigateToCategory(current(a), R.id.action_global_subCatDetailFragment, sub, null);
        waitUntil(() -> current(a).getClass().getSimpleName().equals("SubCatDetailFragment"));
        android.widget.EditText et2 = current(a).getView().findViewById(R.id.search_et);
        et2.setText("x");
        et2.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> current(a).getClass().getSimpleName().equals("SearchFragment"));
        // cart checkout
        nav.setSelectedItemId(R.id.nav_home);
        waitUntil(() -> current(a).getClass().getSimpleName().equals("HomeFragment"));
        android.widget.LinearLayout ad1 = current(a).getView().findViewById(R.id.first_ad_layout);
        waitUntil(() -> ad1.getChildCount() > 0);
        int n = 0;
        for (int id : new int[]{R.id.first_ad_layout, R.id.second_ad_layout, R.id.third_ad_layout, R.id.quad_ad_layout}) {
            android.widget.LinearLayout l = current(a).getView().findViewById(id);
            n += l.getChildCount();
        }
        System.out.println("ad rows " + n);
    }

    @Test
    public void profileCartSearchPaging() {
        opts();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        BottomNavigationView nav = a.findViewById(R.id.bottom_nav);
        nav.setSelectedItemId(R.id.nav_profile);
        waitUntil(() -> current(a).getClass().getSimpleName().equals("LoginFragment"));
        View v = current(a).getView();
        ((android.widget.EditText) v.findViewById(R.id.email_et)).setText("demo@example.com");
        ((android.widget.EditText) v.findViewById(R.id.pass_et)).setText("demo1234");
        v.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> current(a).getClass().getSimpleName().equals("ProfileFragment"));
        android.widget.TextView name = current(a).getView().findViewById(R.id.user_name);
        waitUntil(() -> name.getText().length() > 0);
        RecyclerView orderCats = current(a).getView().findViewById(R.id.my_order_cats_rv);
        waitUntil(() -> orderCats.getAdapter().getItemCount() > 0);
        System.out.println("profile " + name.getText() + " cats " + orderCats.getAdapter().getItemCount());
        a.onBackPressed();
        System.out.println("after back finishing=" + a.isFinishing() + " frag=" + current(a));
        // cart: logged in, open checkout
        nav.setSelectedItemId(R.id.nav_cart);
        waitUntil(() -> current(a).getClass().getSimpleName().equals("CartFragment"));
        com.ixmera.android.digikalatheme.views.ui.cart.CartFragment cf = (com.ixmera.android.digikalatheme.views.ui.cart.CartFragment) current(a);
        waitUntil(() -> !cf.swipeRefreshLayout.isRefreshing());
        System.out.println("cart items " + cf.cartItems.size());
        cf.continueShoppingButton.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("checkout -> " + next);
        // search paging from home
        nav.setSelectedItemId(R.id.nav_home);
        waitUntil(() -> current(a).getClass().getSimpleName().equals("HomeFragment"));
        ((com.ixmera.android.digikalatheme.views.ui.home.HomeFragment) current(a)).openSearch("", 0);
        waitUntil(() -> current(a).getClass().getSimpleName().equals("SearchFragment"));
        com.ixmera.android.digikalatheme.views.ui.SearchFragment sf = (com.ixmera.android.digikalatheme.views.ui.SearchFragment) current(a);
        waitUntil(() -> sf.products.size() > 0 && !sf.isLoading);
        sf.setFiltersVisible(true);
        sf.setFiltersVisible(false);
        androidx.core.widget.NestedScrollView sv = sf.nestedScrollContent;
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int before = sf.products.size();
        View last = sv.getChildAt(sv.getChildCount() - 1);
        sv.scrollTo(0, last.getBottom() - sv.getHeight());
        waitUntil(() -> sf.products.size() > before);
        System.out.println("paged " + before + " -> " + sf.products.size());
    }
}
