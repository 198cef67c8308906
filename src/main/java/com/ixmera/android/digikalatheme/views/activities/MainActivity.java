package com.ixmera.android.digikalatheme.views.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixmera.android.digikalatheme.R;
import com.ixmera.android.digikalatheme.application.App;
import com.ixmera.android.digikalatheme.views.base.BaseActivity;

import app.viewmodels.MainViewModel;

/**
 * The main screen: a bottom navigation bar over one navigation host per tab. Each tab keeps its
 * own back stack; switching tabs shows that tab's host and hides the others.
 */
public class MainActivity extends BaseActivity {

    // Bottom navigation item ids, which are also the root ids of the tab graphs below
    private static final int[] TABS = {R.id.nav_home, R.id.nav_category, R.id.nav_cart, R.id.nav_profile};
    /**
     * Same order as TABS: GRAPHS[i] is the graph of TABS[i].
     */
    private static final int[] GRAPHS = {R.navigation.nav_home, R.navigation.nav_category, R.navigation.nav_cart, R.navigation.nav_profile};

    // The extra under which NavDeepLinkBuilder stores the destination ids (NavController's key);
    // the first id is the graph, and so the tab, that the link leads into.
    private static final String DEEP_LINK_IDS = "android-support-nav:controller:deepLinkIds";

    public BottomNavigationView bottomNav;
    public MainViewModel viewModel;
    /**
     * Set in onNewIntent, then read and cleared in onResume.
     */
    public Intent pendingDeepLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Scoped to this activity, so all the tabs' fragments share one model. It is made here,
        // before any fragment asks for it, with a factory bound to this activity's application
        // (the shared default factory keeps the first application it was ever given).
        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(MainViewModel.class);

        bottomNav = findViewById(R.id.bottom_nav);
        // A recreated activity gets its hosts, their visibility and the primary one back from the
        // fragment manager, so the tab is only chosen on a fresh start.
        if (savedInstanceState == null) {
            int deepLinkTab = deepLinkTab(getIntent());
            if (deepLinkTab != 0) {
                // The tab's host handles the deep link of the activity's intent when it is created
                bottomNav.setSelectedItemId(deepLinkTab);
            }
            // The listener is not set yet, so setSelectedItemId above only moved the highlight.
            // This call builds and shows the host of the selected tab, which is the menu's first
            // item unless a deep link chose another.
            selectTab(bottomNav.getSelectedItemId());
        }
        // Set after the first selection so that it does not fire for it.
        bottomNav.setOnItemSelectedListener(item -> {
            selectTab(item.getItemId());
            return true;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent, which a host created afterwards reads its deep
        // link from.
        setIntent(intent);
        // Handled in onResume, when fragment transactions are allowed again
        if (deepLinkTab(intent) != 0) {
            // Only links into one of the four tab graphs are kept.
            pendingDeepLink = intent;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingDeepLink != null) {
            Intent deepLink = pendingDeepLink;
            // Cleared before use, so a later resume does not replay the link.
            pendingDeepLink = null;
            int tab = deepLinkTab(deepLink);
            // Looked up before the tab switch, because the switch may create the host.
            NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentByTag(tag(tab));
            // With the listener set, this runs selectTab.
            bottomNav.setSelectedItemId(tab);
            // A host made just now has read the link already; an existing one is told here
            if (host != null) {
                host.getNavController().handleDeepLink(deepLink);
            }
        }
        // A product screen asks for the cart tab before it returns here
        App app = (App) getApplication();
        if (app.isOpenCartTab()) {
            // The flag is cleared first, so the cart is opened only once per request.
            app.setOpenCartTab(false);
            bottomNav.setSelectedItemId(R.id.nav_cart);
        }
    }

    /**
     * Back goes back within the shown tab; on the tab's first screen it closes the app.
     */
    @Override
    public void onBackPressed() {
        Fragment primary = getSupportFragmentManager().getPrimaryNavigationFragment();
        if (primary instanceof NavHostFragment) {
            NavController navController = ((NavHostFragment) primary).getNavController();
            // Pops only when another screen lies under the current one, so the tab's start screen
            // is never popped.
            if (navController.getPreviousBackStackEntry() != null) {
                navController.popBackStack();
                return;
            }
        }
        // Closes the activity even when other tabs still have screens stacked.
        finish();
    }

    /**
     * Shows the host of the given tab, creating it on first use, and hides the other hosts. The
     * shown host becomes the primary navigation fragment, so it receives back presses. Hidden
     * hosts are held at STARTED, so a tab's screen is paused while hidden and resumed (and so
     * refreshed, like the cart) each time its tab is shown.
     */
    public final void selectTab(int tabId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment selected = fragmentManager.findFragmentByTag(tag(tabId));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (selected == null) {
            // The graph's start destination becomes the tab's first screen.
            selected = NavHostFragment.create(graphOf(tabId));
            transaction.add(R.id.nav_host_container, selected, tag(tabId));
        }
        for (int tab : TABS) {
            Fragment host = fragmentManager.findFragmentByTag(tag(tab));
            // Every other existing host is hidden, so only one tab is ever visible.
            if (host != null && host != selected) {
                transaction.hide(host);
                transaction.setMaxLifecycle(host, Lifecycle.State.STARTED);
            }
        }
        transaction.show(selected);
        transaction.setMaxLifecycle(selected, Lifecycle.State.RESUMED);
        transaction.setPrimaryNavigationFragment(selected);
        // Lets the add, hide and show above be applied together as one change.
        transaction.setReorderingAllowed(true);
        // Committed synchronously, so the host exists and is primary when this returns. onResume
        // finds it by tag and onBackPressed reads the primary. commitNow also rules out
        // addToBackStack, so tab switches never enter the back stack.
        transaction.commitNow();
    }

    private static String tag(int tabId) {
        // One tag per tab id. The fragment manager restores hosts under these tags after
        // recreation.
        return "tab_" + tabId;
    }

    private static int graphOf(int tabId) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == tabId) {
                return GRAPHS[i];
            }
        }
        // An unknown id falls back to the home graph.
        return GRAPHS[0];
    }

    /**
     * The tab whose graph a NavDeepLinkBuilder intent leads into, or 0 for any other intent.
     */
    private static int deepLinkTab(Intent intent) {
        // getIntArrayExtra gives null when the extra is absent, and 0 is then returned.
        int[] ids = intent != null ? intent.getIntArrayExtra(DEEP_LINK_IDS) : null;
        if (ids != null && ids.length > 0) {
            for (int tab : TABS) {
                // Only the first id, the graph's, decides the tab.
                if (tab == ids[0]) {
                    return tab;
                }
            }
        }
        return 0;
    }
}
