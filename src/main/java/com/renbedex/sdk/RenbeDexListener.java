package com.renbedex.sdk;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.utility.Error;

/**
 * Events the SDK reports to the host application. Set through RenbeDex.setListener.
 */
@Keep
public interface RenbeDexListener {

    /**
     * Called when the user leaves the SDK's screens.
     */
    void didExitSDK();

    /**
     * Called when a transaction has been sent for signing.
     */
    void didSendTransactionForSigning(String transactionId, String transactionName);

    /**
     * Called when the current signer opted out of a transaction.
     */
    void didOptOutOfTransaction(String transactionId, String transactionName, String reason);

    /**
     * Called when the current signer declined a transaction.
     */
    void didDeclineTransaction(String transactionId, String transactionName, String reason);

    /**
     * Called when a locally created transaction got its id from the server.
     */
    void didUpdateTransactionIdentifier(String oldTransactionId, String newTransactionId);

    /**
     * Called when the signing session of a transaction has been completed.
     */
    void didCompleteTransactionSigningSession(String transactionId, String transactionName);

    /**
     * Called when the locally stored copy of a transaction changed.
     */
    void didUpdateLocalTransaction(Transaction transaction);

    /**
     * Called when the session can't be renewed and the user has to log in again.
     */
    void loginNeeded();

    /**
     * Called when the SDK's screens for a transaction have been started.
     */
    void transactionStartedSuccessfully(String transactionId);

    /**
     * Called when the SDK's screens could not be started.
     * @param error The reason, or null when unknown
     */
    void transactionStartFailed(String transactionId, @Nullable Error error);

    /**
     * Called when a transaction has been deleted or moved to the trash.
     */
    void didDeleteTransaction(String transactionId, boolean isDeletedPermanently);

}
