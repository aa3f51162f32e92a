package com.renbedex.sdk.backend.sync;

import android.support.annotation.Keep;

/**
 * Listener for setting update events on incoming transactions.
 */
@Keep
public interface TransactionUpdateActionListener
{
    /**
     * Method call to run when an operation on a transaction is completed successfully.
     *
     * @param packageId        Transaction ID.
     * @param logicIdentifier  The identifier of the sync operation.
     */
    void actionSucceeded(String packageId, SyncProcessHandler.LogicIdentifier logicIdentifier);

    /**
     * Method call to run when an operation on a transaction has failed.
     *
     * @param packageId        Transaction ID.
     * @param logicIdentifier  The identifier of the sync operation.
     */
    void actionFailed(String packageId, SyncProcessHandler.LogicIdentifier logicIdentifier);
}
