/*
 * Serializable plan data with getters and no setters. Each getter returns its string as stored,
 * and the cycle is not checked against its two expected values, so callers must handle other
 * values or null.
 */
package com.renbedex.sdk.backend.datastore.system;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The plan of a licence. The cycle is "MONTH" or "YEAR".
 */
@Keep
public class Plan implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String group;
    private String description;
    private String cycle;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getDescription() {
        return description;
    }

    public String getCycle() {
        return cycle;
    }
}
