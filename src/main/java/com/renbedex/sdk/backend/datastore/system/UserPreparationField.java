/*
 * Serializable description of one field to prepare for a user: its Field.FieldType, its name,
 * whether it is required, and an optional default pattern and custom field ID.
 */
package com.renbedex.sdk.backend.datastore.system;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.ui.models.Field;

import java.io.Serializable;

@Keep
public class UserPreparationField implements Serializable {
    private Field.FieldType type;
    /**
     * Stays false unless setRequired is called.
     */
    private boolean required = false;
    private String name;
    @Nullable
    private String defaultPattern;
    @Nullable
    private String customFieldID;

    /**
     * Sets only type and name; the pattern and custom field ID start as null.
     */
    public UserPreparationField(Field.FieldType type, String name) {
        this.type = type;
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setDefaultPattern(@Nullable String pattern) {
        this.defaultPattern = pattern;
    }

    /**
     * Package-private, so only classes in this package can attach a custom field ID.
     */
    void setCustomFieldID(@Nullable String customFieldID) {
        this.customFieldID = customFieldID;
    }

    public Field.FieldType getType() {
        return this.type;
    }

    public boolean getRequired() {
        return this.required;
    }

    @Nullable
    public String getDefaultPattern() {
        return defaultPattern;
    }

    public String getName() {
        return this.name;
    }

    @Nullable
    public String getCustomFieldID() {
        return this.customFieldID;
    }
}
