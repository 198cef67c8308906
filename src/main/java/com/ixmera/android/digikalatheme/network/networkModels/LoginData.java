/*
 * Password login body holding the user field, the password, and the device id, system version and
 * model.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class LoginData {

    public String user;
    public String password;
    public String deviceId;
    public String system_version;
    public String deviceModel;

    public LoginData() {
    }
}
