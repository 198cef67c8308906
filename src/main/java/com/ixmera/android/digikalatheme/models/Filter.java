/*
 * A named filter group with its selectable values. GetProductsParams.modifyFilterParams files each
 * FilterValue's term_id under a param named by its taxonomy.
 */
package com.ixmera.android.digikalatheme.models;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    public String name;
    public String slug;
    public List<FilterValue> filterValues = new ArrayList<>();

    public Filter() {
    }

    public static class FilterValue {

        public String name;
        public int term_id;
        public String taxonomy;
        public boolean isSelected;

        public FilterValue() {
        }
    }
}
