/*
 * Checked exception for an unknown group id; its message tells callers to load the current user's
 * groups through CreateTransactionViewModel first.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;

@Keep
public class GroupNotFoundException extends Exception {

    public GroupNotFoundException (String id) {
        super("Group with id " + id + " was not found. Please make sure, you are calling " +
                "CreateTransactionViewModel.getAllGroupsForCurrentUser(Runnable r) before " +
                "you are trying to add group as signer.");
    }
}
