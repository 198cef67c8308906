/*
 * Sign-up body holding the email, phone, password, and the device id, system version and model;
 * Serializable, so it can be passed whole.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

import java.io.Serializable;

public class RegisterData implements Serializable {

    public String email;
    public String phone;
    public String password;
    public String deviceId;
    public String system_version;
    public String deviceModel;

    public RegisterData() {
    }
}
