package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The settings of a transaction, which hold its ceremony options.
 */
@Keep
public class Settings implements Serializable {
    private Ceremony ceremony;

    public Ceremony getCeremony() {
        return ceremony;
    }

    public void setCeremony(Ceremony ceremony) {
        this.ceremony = ceremony;
    }
}
