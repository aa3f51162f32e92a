package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * A hand-drawn signature, kept as the string the server stores.
 */
@Keep
public class Signature implements Serializable {
    @Nullable
    private String handDrawn;

    public void setHandDrawn(@Nullable String handDrawn) {
        this.handDrawn = handDrawn;
    }
}
