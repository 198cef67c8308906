/*
 * A product attribute holding a name, a slug, its list of options, a variation flag and the option
 * currently held in selectedOption.
 */
package com.ixmera.android.digikalatheme.models;

import java.io.Serializable;
import java.util.List;

public class Attribute implements Serializable {

    public String name;
    public String slug;
    public boolean variation;
    public List<AttributeOption> options;
    public AttributeOption selectedOption;
}
