package com.renbedex.sdk.datamodel;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.sync.SyncTransactionItem;

/**
 * Listener for updating the UI about how the synchronization queue is processed.
 */
@Keep
public interface SyncQueueListener
{
    /**
     * Triggered when the total number of manual synchronized order items changed.
     *
     * @param newTotal The total number of changed items.
     */
    void syncQueueItemsNumberChanged(int newTotal);

    /**
     * Triggered once any of the synchronization order and status are changed,
     * or a new item is added to the manual synchronization order list.
     *
     * @param syncTransactionItem The changed item to be treated or re-inserted to be treated.
     */
    void syncQueueItemChanged(SyncTransactionItem syncTransactionItem);

    /**
     * Triggered when a transaction was processed in the manual synchronization order
     * queue and has the new ID instead.
     *
     * @param oldTransactionID Old transaction ID.
     * @param newTransactionID New transaction ID.
     */
    void transactionIdUpdated(String oldTransactionID, String newTransactionID);

    /**
     * Called when the user pauses/resumes the sync of a transaction.
     */
    void syncQueueForceStopPerformed();

    /**
     * Called once the synchronization of all transactions is completed or errors happened for all transactions.
     */
    void synchronizationCompleted();

    /**
     * Triggered when a synchronization process started.
     */
    void syncQueueSyncStarted();
}
