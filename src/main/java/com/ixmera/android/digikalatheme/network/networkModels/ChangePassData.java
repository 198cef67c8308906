/*
 * Password change body; its fields are snake_case, filled from the constructor's camelCase
 * arguments.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class ChangePassData {

    public String current_password;
    public String new_password;

    public ChangePassData(String currentPass, String newPass) {
        this.current_password = currentPass;
        this.new_password = newPass;
    }
}
