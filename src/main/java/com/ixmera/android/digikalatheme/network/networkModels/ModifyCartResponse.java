/*
 * Result of a cart change: a status flag and a message.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class ModifyCartResponse {

    public boolean status;
    public String message;
}
