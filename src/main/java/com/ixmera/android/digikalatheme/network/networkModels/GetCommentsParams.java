/*
 * Paging state for one product's reviews; both page counters start at 1.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class GetCommentsParams {

    public int productId;
    public int currentPage = 1;
    public int totalPage = 1;

    public GetCommentsParams(int productId) {
        this.productId = productId;
    }
}
