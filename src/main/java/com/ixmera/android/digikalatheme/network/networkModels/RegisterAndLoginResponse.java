/*
 * Result of sign-up or login, with a status flag, a message and a token string.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class RegisterAndLoginResponse {

    public boolean status;
    public String message;
    public String token;
}
