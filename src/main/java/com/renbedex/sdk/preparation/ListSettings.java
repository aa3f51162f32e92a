/*
 * Settings for a list field: the selectable values, an optional default and a required flag. The
 * default is checked against the values before it is stored.
 */
package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class ListSettings extends FieldSettings {

    java.util.List<String> values;
    String defaultValue;
    boolean isRequired;


    public ListSettings(@Nullable String writerLabel, @Nullable String defaultValue, boolean isRequired, java.util.List<String> values) throws InvalidValueException{
        super(writerLabel);
        // A non-empty default must appear in values, or InvalidValueException is thrown. For
        // example, default "B" with values [A, B] passes, but with null values it throws.
        if (defaultValue != null) {
            if (defaultValue.length() > 0) {
                if (!(values != null && values.contains(defaultValue))) {
                    throw new InvalidValueException();
                }
            }
        }
        // Both null and an empty string are stored as null, meaning no default.
        this.defaultValue = (defaultValue == null || defaultValue.length() <= 0) ? null : defaultValue;
        this.isRequired = isRequired;
        this.values = values;
    }
}
