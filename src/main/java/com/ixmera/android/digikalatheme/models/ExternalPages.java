/*
 * One string for each of five info pages: about, contact, FAQ, privacy and terms.
 */
package com.ixmera.android.digikalatheme.models;

public class ExternalPages {

    public String about_us;
    public String contact_us;
    public String faq;
    public String privacy;
    public String terms;
}
