/*
 * Checked exception with a fixed message, for a recipient who has no email address.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;

@Keep
public class EmailMissingException extends Exception {

    public EmailMissingException() {
        super("The recipient's email address is missing.");
    }
}
