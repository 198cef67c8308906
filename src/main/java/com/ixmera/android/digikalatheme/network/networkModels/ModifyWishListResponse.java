/*
 * Reply to a wish list change: an integer status and a notice text.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class ModifyWishListResponse {

    public int status;
    public String notice;
}
