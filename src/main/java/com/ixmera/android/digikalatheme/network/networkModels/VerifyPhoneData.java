/*
 * Phone verification body holding the phone and its code.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class VerifyPhoneData {

    public String phone;
    public String code;

    public VerifyPhoneData() {
    }
}
