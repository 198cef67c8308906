/*
 * Holds one shop category, with its child categories nested in sub to form a tree, plus count,
 * image and two boolean flags.
 */
package com.ixmera.android.digikalatheme.models;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {

    public int term_id;
    public String name;
    public int parent;
    public List<Category> sub;
    public int count;
    public String image;
    public boolean showSubs;
    public boolean isSelected;

    public Category() {
    }
}
