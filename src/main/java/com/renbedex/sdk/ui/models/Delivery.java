/*
 * Serializable set of three delivery flags for a signer, each written only through its setter.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * How the signed documents are delivered to a signer.
 */
@Keep
public class Delivery implements Serializable {
    /**
     * Primitive booleans, so a flag that was never set stays false rather than null.
     */
    private boolean email;
    private boolean provider;
    private boolean download;

    public void setEmail(boolean email) {
        this.email = email;
    }

    public void setProvider(boolean provider) {
        this.provider = provider;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
