package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The personal message sent to a role's signer.
 */
@Keep
public class EmailMessage implements Serializable {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
