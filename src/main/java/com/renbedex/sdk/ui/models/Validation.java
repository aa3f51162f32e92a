package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

/**
 * The input rules of a field: required, the maximum length (-1 for no limit), a pattern, and for
 * lists and radio groups the options in "enum". Converted to and from JSON by ValidationConverter.
 */
@Keep
public class Validation implements Serializable {
    private boolean required;
    private int maxLength = -1;
    @Nullable
    private String pattern;
    @Nullable
    private List<String> enumeration;

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Nullable
    public String getPattern() {
        return pattern;
    }

    public void setPattern(@Nullable String pattern) {
        this.pattern = pattern;
    }

    @Nullable
    public List<String> getEnum() {
        return enumeration;
    }

    public void setEnum(@Nullable List<String> enumeration) {
        this.enumeration = enumeration;
    }
}
