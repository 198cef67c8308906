/*
 * A brand term with an id, name, taxonomy and logo string.
 */
package com.ixmera.android.digikalatheme.models;

import java.io.Serializable;

public class Brand implements Serializable {

    public int term_id;
    public String name;
    public String taxonomy;
    public String logo;
}
