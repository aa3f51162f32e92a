/*
 * Checked exception raised when a role id is not found within a transaction; the message quotes
 * both ids.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;

@Keep
public class RoleNotFoundException extends Exception {

    public RoleNotFoundException(String transactionId, String roleId) {
        super("There is no role with id '" + roleId + "' for transaction with id d '" + transactionId + "'");
    }
}
