/*
 * A banner that also carries slide and single flags and an int position.
 */
package com.ixmera.android.digikalatheme.models;

public class Ad extends BaseBanner {

    public boolean slide;
    public boolean isSingle;
    public int position;
}
