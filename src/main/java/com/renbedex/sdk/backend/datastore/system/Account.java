/*
 * Value holder with getters only. The getters return the stored lists themselves, so a caller that
 * modifies one modifies the account.
 */
package com.renbedex.sdk.backend.datastore.system;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The account of the session reply, with its custom fields and licences.
 */
@Keep
public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Starts empty, so an account without custom fields gives an empty list; licenses has no
     * default and may be null.
     */
    private List<CustomField> customFields = new ArrayList<>();
    @Nullable
    private List<License> licenses;

    public String getId() {
        return id;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    @Nullable
    public List<License> getLicenses() {
        return licenses;
    }
}
