/*
 * Pairs an attribute slug with the option a variation carries.
 */
package com.ixmera.android.digikalatheme.models;

import java.io.Serializable;

public class VariationAttribute implements Serializable {

    public String slug;
    public AttributeOption option;
}
