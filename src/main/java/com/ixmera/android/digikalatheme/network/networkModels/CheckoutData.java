/*
 * Checkout body made of a billing and a shipping address of the same Data shape, plus the ship_to
 * flag. Both addresses stay null until assigned.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class CheckoutData {

    public Data billing;
    public Data shipping;
    public boolean ship_to;

    public CheckoutData() {
    }

    public static class Data {

        public String firstName;
        public String lastName;
        public String phone;
        public String email;
        public String city;
        public String address;
        public String postCode;
        public String province;

        public Data() {
        }
    }
}
