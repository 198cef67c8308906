/*
 * A named group together with its list of category strings.
 */
package com.ixmera.android.digikalatheme.models;

import java.util.List;

public class SelectedCategory {

    public String name;
    public List<String> category;
}
