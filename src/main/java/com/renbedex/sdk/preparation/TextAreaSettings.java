package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * The settings subclass used by the TextArea FormField subclass.
 */
@Keep
public class TextAreaSettings extends TextFieldSettings {
    /**
     * @param id           A string identifier for the field
     * @param defaultValue The default value of the field to prefill it with when signing, set to null if none
     * @param required     A boolean value indicating whether the recipient has to fill the field when signing
     *                     the document.
     * @param maxLength    The maximum number of characters allowed by the input.
     */
    public TextAreaSettings(@Nullable String id, @Nullable String defaultValue, boolean required, int maxLength) {
        // This adds nothing. A null default still becomes an empty string in TextFieldSettings.
        super(id, defaultValue, required, maxLength);
    }
}
