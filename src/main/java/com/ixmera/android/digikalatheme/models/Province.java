/*
 * A province, given as a display name plus a slug.
 */
package com.ixmera.android.digikalatheme.models;

import java.io.Serializable;

public class Province implements Serializable {

    public String name;
    public String slug;
}
