package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;

/**
 * Thrown by ListSettings when the default value is not one of the list's values.
 */
@Keep
public class InvalidValueException extends Exception {

    public InvalidValueException() {
        super("The default value is not one of the list's values.");
    }
}
