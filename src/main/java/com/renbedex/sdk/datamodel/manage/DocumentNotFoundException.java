/*
 * Checked exception raised when a document id is not found within a transaction; the message names
 * both ids.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;

@Keep
public class DocumentNotFoundException extends Exception {

    public DocumentNotFoundException(String transactionId, String id) {
        super("Document with id: " + id + " was not found, for transaction with id " + transactionId + "!");
    }
}
