/*
 * Reply holding the address to open for checkout.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class GetCheckoutUrlResponse {

    public String url;
}
