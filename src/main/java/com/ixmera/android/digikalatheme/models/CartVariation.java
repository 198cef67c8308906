/*
 * One variation chosen for a cart line, holding a slug, name and value, all set by the
 * constructor.
 */
package com.ixmera.android.digikalatheme.models;

public class CartVariation {

    public String slug;
    public String name;
    public String value;

    public CartVariation(String slug, String name, String value) {
        this.slug = slug;
        this.name = name;
        this.value = value;
    }
}
