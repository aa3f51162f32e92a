/*
 * Checked exception with a fixed message, for a recipient whose email address is already in the
 * transaction.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;

@Keep
public class RoleAlreadyAddedException extends Exception {

    public RoleAlreadyAddedException() {
        super("A recipient with this email address was already added to the transaction.");
    }
}
