/*
 * Settings for a label field: an optional writer label forwarded to FieldSettings and a text
 * value.
 */
package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class LabelSettings extends FieldSettings {

    String value;

    public LabelSettings(@Nullable String writerLabel, String value) {
        super(writerLabel);
        this.value = value;
    }
}
