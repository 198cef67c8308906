/*
 * Password reset request carrying only the account email.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class ForgotPassData {

    public String email;

    public ForgotPassData(String email) {
        this.email = email;
    }
}
