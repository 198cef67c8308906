package com.ixmera.android.digikalatheme.network.networkModels;

/**
 * Fields left null are not sent, so the server keeps their values.
 */
public class UpdateUserDetailsData {

    public String firstName;
    public String lastName;
    public String phone;
    public String email;
    public String address;
    public String city;
    public String postcode;
    public String province;

    public UpdateUserDetailsData() {
    }
}
