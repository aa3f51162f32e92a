/*
 * Checked exception with a fixed message, for a recipient who has no first name.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;

@Keep
public class FirstNameMissingException extends Exception {

    public FirstNameMissingException() {
        super("The recipient's first name is missing.");
    }
}
