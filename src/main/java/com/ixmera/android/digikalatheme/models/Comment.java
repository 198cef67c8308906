/*
 * One product review, with its text, author, date and rating all kept as strings.
 */
package com.ixmera.android.digikalatheme.models;

public class Comment {

    public String comment_content;
    public String comment_author;
    public String comment_date;
    public String rate;

    public Comment() {
    }
}
