/*
 * Checked exception with a fixed message, for a recipient who has no last name.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;

@Keep
public class LastNameMissingException extends Exception {

    public LastNameMissingException() {
        super("The recipient's last name is missing.");
    }
}
