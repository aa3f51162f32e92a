package com.renbedex.sdk.backend.datastore.system;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The name of a custom field in one language.
 */
@Keep
public class Translation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String language;
    private String name;

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }
}
