/*
 * One page of reviews, with the total page count in pages.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

import com.ixmera.android.digikalatheme.models.Comment;

import java.util.List;

public class GetCommentsResponse {

    public List<Comment> comments;
    public int pages;
}
