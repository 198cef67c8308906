/*
 * The label and badge count for one tab, both set by the constructor.
 */
package com.ixmera.android.digikalatheme.models;

public class Tab {

    public String name;
    public int badgeCount;

    public Tab(String name, int badgeCount) {
        this.name = name;
        this.badgeCount = badgeCount;
    }
}
