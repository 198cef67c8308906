/*
 * Reply to a password change, carrying only a message in msg.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class ModifyPassResponse {

    public String msg;
}
