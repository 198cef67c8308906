/*
 * One value of an attribute, made of server term fields plus two UI flags.
 */
package com.ixmera.android.digikalatheme.models;

import java.io.Serializable;

public class AttributeOption implements Serializable {

    public int term_id;
    public String name;
    public String slug;
    public String taxonomy;
    /**
     * New options start enabled, and isSelected starts false.
     */
    public boolean isEnabled = true;
    public boolean isSelected;

    public AttributeOption() {
    }
}
