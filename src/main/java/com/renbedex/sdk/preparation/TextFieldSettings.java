package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * The settings subclass used by the TextField FormField subclass.
 */
@Keep
public class TextFieldSettings extends FieldSettings {
    private String defaultValue;
    private boolean isRequired;
    private int maxLength;

    /**
     * @param id           A string identifier for the field
     * @param defaultValue The default value of the field to prefill it with when signing, set to null if none
     * @param required     A boolean value indicating whether the recipient has to fill the field when signing
     *                     the document.
     * @param maxLength    The maximum number of characters allowed by the input.
     */
    public TextFieldSettings(@Nullable String id, @Nullable String defaultValue, boolean required, int maxLength) {
        super(id);
        // A null default is stored as an empty string, so right after construction the getter
        // never returns null.
        this.defaultValue = defaultValue == null ? "" : defaultValue;
        isRequired = required;
        // maxLength is stored as given, with no check on zero or negative values.
        this.maxLength = maxLength;
    }

    /**
     * Returns the default value of this text field.
     * @return The default value of this field.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns whether or not this field has to be filled by the recipient when signing the document.
     * @return {@code true} if this field has to be filled by the signer, otherwise {@code false}.
     */
    public boolean isRequired() {
        return isRequired;
    }

    /**
     * Returns the maximum number of characters allowed for this text field.
     * @return The maximum number of characters for this field.
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Sets the default value of this text field.
     * @param defaultValue The default value to set for this field.
     */
    public void setDefaultValue(String defaultValue) {
        // Unlike the constructor, this stores null as is, so getDefaultValue can return null
        // afterwards.
        this.defaultValue = defaultValue;
    }

    /**
     * Sets whether or not this field has to be filled by signer.
     * @param required {@code true} if this field has to be filled by signer, otherwise {@code false}.
     */
    public void setRequired(boolean required) {
        isRequired = required;
    }

    /**
     * Sets the maximum allowed number of characters for this field.
     * @param maxLength The maximum allowed number of characters to set for this field.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

}
