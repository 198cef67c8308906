/*
 * One product image address; as a SugarRecord it can also be stored through Sugar.
 */
package com.ixmera.android.digikalatheme.models;

import com.orm.SugarRecord;

import java.io.Serializable;

public class ProductImage extends SugarRecord implements Serializable {

    public String src;

    public ProductImage() {
    }
}
