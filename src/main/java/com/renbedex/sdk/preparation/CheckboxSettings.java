/*
 * Holds a checkbox's settings: an optional writer label kept by FieldSettings, the initial checked
 * state and whether the checkbox is required.
 */
package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class CheckboxSettings extends FieldSettings {

    boolean defaultValue, isRequired;

    public CheckboxSettings(@Nullable String writerLabel, boolean defaultValue, boolean isRequired) {
        super(writerLabel);
        this.defaultValue = defaultValue;
        this.isRequired = isRequired;
    }
}
