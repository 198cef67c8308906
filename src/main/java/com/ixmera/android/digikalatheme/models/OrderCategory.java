/*
 * Puts orders under a name, a type and a drawableId. The order list starts empty rather than null,
 * so orders can be added at once.
 */
package com.ixmera.android.digikalatheme.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.product.types.OrderCategoryType;

public class OrderCategory implements Serializable {

    public String name;
    public OrderCategoryType type;
    public int drawableId;
    public List<Order> orders = new ArrayList<>();
}
