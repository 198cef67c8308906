/*
 * Shows a user's orders grouped by category as horizontal pages with a matching strip of tabs. The
 * category list and the starting index come from intent extras. Each category yields one tab,
 * built from its name and order count, and one OrderListFragment, added in the same order, so a
 * tab index equals its page index. Tab clicks move the pager, and page changes update the selected
 * tab and scroll the strip to it.
 */
package com.ixmera.android.digikalatheme.views.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.models.OrderCategory;
import com.ixmera.android.digikalatheme.models.Tab;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;

import shop.app.base.core.adapters.OrdersPagerAdapter;
import app.ui.adapters.TabsAdapter;
import app.ui.orders.OrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersActivity extends BaseActivity {

    public ImageButton backButton;
    public ViewPager2 viewPager;
    public RecyclerView tabsRecycler;
    public List<Tab> tabs;
    public List<OrderCategory> orderCategories;
    public TabsAdapter tabsAdapter;
    public OrdersPagerAdapter pagerAdapter;
    public int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        // Both extras are read from a bundle that must be non-null; a missing "index" key gives 0.
        selectedIndex = getIntent().getExtras().getInt("index");
        // Unchecked cast: the "orders" extra must hold a serialized list of OrderCategory.
        orderCategories = (List<OrderCategory>) getIntent().getExtras().getSerializable("orders");
        bindViews();
        setupListeners();
    }

    public void bindViews() {
        backButton = findViewById(R.id.back_btn);
        viewPager = findViewById(R.id.viewpager);
        tabsRecycler = findViewById(R.id.tabs_rv);
    }

    public void setupListeners() {
        backButton.setOnClickListener(view -> goBack(view));
        tabs = new ArrayList<>();
        // The tabs are built before setupPagers because the TabsAdapter created there receives
        // this list.
        for (OrderCategory category : orderCategories)
                tabs.add(new Tab(category.name, category.orders.size()));
        setupPagers();
        // tabsAdapter only exists after setupPagers returns, so the click listener has to be
        // attached afterwards.
        tabsAdapter.setOnItemClickListener(index -> selectPage(index));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Runs for swipes and for setCurrentItem calls from tab clicks, which keeps the
                // highlighted tab in step with the page.
                tabsAdapter.setSelectedIndex(position);
                tabsRecycler.smoothScrollToPosition(position);
            }
        });
    }

    private void selectPage(int pos) {
        viewPager.setCurrentItem(pos);
    }

    public void setupPagers() {
        pagerAdapter = new OrdersPagerAdapter(getSupportFragmentManager()
                , getLifecycle());
        for (OrderCategory category : orderCategories)
                pagerAdapter.addFragment(OrderListFragment.newInstance(category.orders));
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.setAdapter(pagerAdapter);
        // The page callback is registered only after this method returns, so the starting index
        // reaches the tabs through the TabsAdapter constructor instead.
        viewPager.setCurrentItem(selectedIndex);
        tabsAdapter = new TabsAdapter(this, tabs, selectedIndex);
        tabsRecycler.setAdapter(tabsAdapter);
        tabsRecycler.smoothScrollToPosition(selectedIndex);
    }

    private void goBack(View view) {
        onBackPressed();
    }
}
