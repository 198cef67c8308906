/*
 * Settings sent by the server. They give the splash image, which home sections to show, the login
 * and SMS switches and the update dialog switch. They also give the text and action used for a
 * product without a price.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

import com.ixmera.android.digikalatheme.models.Image;

public class AppOptions {

    public Image splash;
    public boolean showSplashLogo;
    public boolean showUpdateDialog;
    public boolean advanceLogin;
    public boolean smsOpt;
    public boolean sliders;
    public boolean specialList;
    public boolean special_offer;
    public boolean best_sells;
    public boolean brands;
    public boolean selectedCategory;
    public boolean ads;
    public boolean selectedSale;
    public String emptyPriceText;
    public EmptyPriceData emptyPriceData;

    /**
     * What a product without a price offers instead: type is an ActionType code.
     */
    public static class EmptyPriceData {

        public int type;
        /**
         * The value that the action chosen by type works on.
         */
        public String data;
    }
}
