/*
 * A placed order: its status, amounts kept as strings, date, payment method, billing and shipping
 * addresses, and line items. The nested LineItem and Meta are Serializable too, like the enclosing
 * class.
 */
package com.ixmera.android.digikalatheme.models;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

    public String number;
    public String status;
    public String total;
    public String shipping_total;
    public String date_created;
    public String payment_method_title;
    public Address billing;
    public Address shipping;
    public List<LineItem> line_items;
    public List<Product> products;

    public static class LineItem implements Serializable {

        public int product_id;
        public int variation_id;
        public String name;
        public int quantity;
        public String total;
        /**
         * Extra label and value pairs for this line, each one a Meta.
         */
        public List<Meta> metaList;
    }

    public static class Meta implements Serializable {

        public String label;
        public String value;
    }
}
