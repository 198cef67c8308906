/*
 * Result of posting a review: a status flag and a message.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class AddCommentResponse {

    public boolean status;
    public String message;
}
