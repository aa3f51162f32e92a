package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * Base of the settings a FormField carries. The writer label becomes the name of the field that
 * is stored for the transaction.
 */
@Keep
public class FieldSettings {

    @Nullable
    private String name;

    public FieldSettings(@Nullable String writerLabel) {
        this.name = writerLabel;
    }

    @Nullable
    public String getName() {
        return name;
    }
}
