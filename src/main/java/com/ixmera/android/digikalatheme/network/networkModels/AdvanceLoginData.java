/*
 * Phone login body holding the phone, the code, and the device id, model and system version.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

import java.io.Serializable;

public class AdvanceLoginData implements Serializable {

    public String phone;
    public String code;
    public String deviceId;
    public String deviceModel;
    public String system_version;

    public AdvanceLoginData() {
    }
}
