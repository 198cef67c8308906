/*
 * Body for posting a review: its text and an integer rate.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class AddCommentData {

    public String content;
    public int rate;

    public AddCommentData() {
    }
}
