/*
 * Wraps a single image URL, as AppOptions does for the splash image.
 */
package com.ixmera.android.digikalatheme.models;

public class Image {

    public String url;
}
