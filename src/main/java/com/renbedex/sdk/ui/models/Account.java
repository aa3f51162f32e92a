/*
 * Serializable holder of an account id, stored and read back as given, with no checks on the
 * value.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The account a sender belongs to.
 */
@Keep
public class Account implements Serializable {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
