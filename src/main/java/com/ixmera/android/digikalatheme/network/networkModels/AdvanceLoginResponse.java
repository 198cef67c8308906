/*
 * Phone login result with a status flag, a message and a token string.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class AdvanceLoginResponse {

    public boolean status;
    public String message;
    public String token;
}
