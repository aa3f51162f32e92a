/*
 * Checked exception with a fixed message, for a recipient who cannot be removed from the
 * transaction.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;

@Keep
public class RoleDeletionException extends Exception {

    public RoleDeletionException() {
        super("This recipient cannot be removed from the transaction.");
    }
}
