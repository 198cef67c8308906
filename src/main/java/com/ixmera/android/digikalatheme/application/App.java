package com.ixmera.android.digikalatheme.application;

import android.app.Application;

import com.ixmera.android.digikalatheme.models.Ad;
import com.ixmera.android.digikalatheme.models.Product;
import com.ixmera.android.digikalatheme.models.SelectedCategory;
import com.ixmera.android.digikalatheme.network.networkModels.AppOptions;
import com.orm.SugarContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts Sugar and keeps what the screens share while the app runs: the app options, the home
 * lists loaded once, and the flags set before the main screen opens.
 */
public class App extends Application {

    /**
     * Null until setAppOptions is called, so callers must check it.
     */
    private AppOptions appOptions;
    /**
     * Starts as an empty list, so getAds returns non-null unless setAds is given null. The other
     * lists start as null.
     */
    private List<Ad> ads = new ArrayList<>();
    private List<SelectedCategory> selectedCategories;
    private List<Product> saleProducts;
    /**
     * Stays set until setOpenCartTab(false) is called, because reading it does not clear it.
     */
    private boolean openCartTab;
    private boolean deepLinkOpened;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any Sugar record, such as Cart, is read or saved.
        SugarContext.init(this);
    }

    public AppOptions getAppOptions() {
        return appOptions;
    }

    public void setAppOptions(AppOptions appOptions) {
        this.appOptions = appOptions;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public void setAds(List<Ad> ads) {
        this.ads = ads;
    }

    public List<SelectedCategory> getSelectedCategories() {
        return selectedCategories;
    }

    public void setSelectedCategories(List<SelectedCategory> selectedCategories) {
        this.selectedCategories = selectedCategories;
    }

    public List<Product> getSaleProducts() {
        return saleProducts;
    }

    public void setSaleProducts(List<Product> saleProducts) {
        this.saleProducts = saleProducts;
    }

    /**
     * Asks the main screen to open on the cart tab.
     */
    public void setOpenCartTab(boolean openCartTab) {
        this.openCartTab = openCartTab;
    }

    public boolean isOpenCartTab() {
        return openCartTab;
    }

    public void setDeepLinkOpened(boolean deepLinkOpened) {
        this.deepLinkOpened = deepLinkOpened;
    }
}
