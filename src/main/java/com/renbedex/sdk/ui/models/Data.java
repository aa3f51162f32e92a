/*
 * Serializable holder of where a transaction was made, whether its sender is visible, and two
 * progress counters. Every field is filled through its own setter with no checks, and only
 * senderVisible can be read back here.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * The data object of a transaction: where it was made and its progress counters.
 */
@Keep
public class Data implements Serializable {
    /**
     * Plain strings with no format check; any value, including null, is stored as given.
     */
    private String sdk;
    private String device;
    private String origin;
    private String version;
    /**
     * Boxed: null when the transaction does not say whether the sender is visible.
     */
    @Nullable
    private Boolean senderVisible;
    /**
     * Both progress setters accept null, so either counter can be cleared after it was set.
     */
    @Nullable
    private TransactionProgress currentSignerProgress;
    @Nullable
    private TransactionProgress overallProgress;

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the boxed value unchanged, so a caller must test for null before unboxing it, or a
     * NullPointerException follows.
     */
    @Nullable
    public Boolean isSenderVisible() {
        return senderVisible;
    }

    public void setSenderVisible(@Nullable Boolean senderVisible) {
        this.senderVisible = senderVisible;
    }

    public void setCurrentSignerProgress(@Nullable TransactionProgress currentSignerProgress) {
        this.currentSignerProgress = currentSignerProgress;
    }

    public void setOverallProgress(@Nullable TransactionProgress overallProgress) {
        this.overallProgress = overallProgress;
    }
}
