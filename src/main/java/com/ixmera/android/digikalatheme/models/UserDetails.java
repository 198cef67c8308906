/*
 * Account profile with username, names, email and billing address; Serializable, so it can be
 * passed whole.
 */
package com.ixmera.android.digikalatheme.models;

import java.io.Serializable;

public class UserDetails implements Serializable {

    public String username;
    public String firstName;
    public String lastName;
    public String email;
    public Address billing;
}
