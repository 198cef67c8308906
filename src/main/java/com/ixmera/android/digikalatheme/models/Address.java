package com.ixmera.android.digikalatheme.models;

import java.io.Serializable;

/**
 * Billing or shipping address of a user or an order.
 */
public class Address implements Serializable {

    public String firstName;
    public String lastName;
    public String phone;
    public String email;
    public String city;
    public String address;
    public String postCode;
    /**
     * Province must also be Serializable, or serializing an Address that has one set fails.
     */
    public Province province;
}
