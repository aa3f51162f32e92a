/*
 * Checked exception with a fixed message, for a recipient whose email address fails validation.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;

@Keep
public class EmailValidationException extends Exception {

    public EmailValidationException() {
        super("The recipient's email address is not valid.");
    }
}
