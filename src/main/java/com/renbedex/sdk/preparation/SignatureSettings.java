/*
 * Settings for a signature field that hold only the optional writer label passed to FieldSettings.
 */
package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class SignatureSettings extends FieldSettings {

    public SignatureSettings(@Nullable String writerLabel) {
        super(writerLabel);
    }
}
