package com.renbedex.sdk;

import android.app.Activity;
import android.support.annotation.Keep;

/**
 * Lets the host application replace the SDK's file picker when a document is added to a
 * transaction being created. The added document comes back through the
 * "com.renbedex.sdk.createTransaction.addDocumentNotification" broadcast.
 */
@Keep
public interface CreateTransactionAddDocumentListener {

    /**
     * Called when the add-document button is pressed on the SDK's create-transaction screen.
     * @param currentActivity The SDK activity currently shown
     * @param transactionId ID of the transaction the document is for
     * @param requestCode The request code the SDK would use for its own picker
     */
    void addFileButtonPressed(Activity currentActivity, String transactionId, int requestCode);

}
