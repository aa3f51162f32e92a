package com.renbedex.sdk.backend.datastore.system;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A custom field defined for the account, with its value and its names per language.
 */
@Keep
public class CustomField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String value;
    private List<Translation> translations = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public List<Translation> getTranslations() {
        return translations;
    }
}
