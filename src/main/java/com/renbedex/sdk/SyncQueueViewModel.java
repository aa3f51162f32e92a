package com.renbedex.sdk;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.backend.sync.SyncQueueListenersManager;
import com.renbedex.sdk.backend.sync.SyncQueueRunner;
import com.renbedex.sdk.backend.sync.SyncTransactionItem;
import com.renbedex.sdk.datamodel.SyncQueueListener;

import java.util.ArrayList;
import java.util.List;

/**
 * View model class for all things concerned with synchronization process to renbeDex server.
 *
 */
@Keep
public class SyncQueueViewModel {
    /**
     * Use this method to add SyncQueueListener which will notify the caller about the state
     * of the sync process.
     * @param listener
     */
    public static void addSyncQueueListener(SyncQueueListener listener) {
        // Every method here is a static pass-through or a read-only view over SyncQueueRunner and
        // SyncQueueListenersManager. This class keeps no state of its own.
        SyncQueueListenersManager.getInstance().addSyncQueueListener(listener);
    }

    /**
     * Removes a previously added SyncQueueListener.
     * @param listener
     */
    public static void removeSyncQueueListener(SyncQueueListener listener) {
        SyncQueueListenersManager.getInstance().removeSyncQueueListener(listener);
    }

    /**
     * Forces synchronization of the changes made on the particular transaction.
     * @param transactionId ID of the transaction that should be synced
     */
    public static void syncTransaction(String transactionId) {
        SyncQueueRunner.forceSync(transactionId);
    }

    /**
     * Starts syncing all the items in the queue immediately.
     */
    public static void syncAll() {
        SyncQueueRunner.forceSyncAll();
    }

    /**
     * Stops the current running synchronization of the particular transaction.
     * @param transactionId
     * @throws SyncQueueException
     */
    public static void stopTransactionSync(String transactionId) throws SyncQueueException {
        // A SyncQueueException from the runner is passed on to the caller unchanged.
        SyncQueueRunner.forceStopTransactionSync(transactionId);
    }

    /**
     * Stops the synchronization of all the items that are currently syncing.
     */
    public static void stopAll() {
        SyncQueueRunner.forceStopSync();
    }

    /**
     * @return All the SyncTransactionItem objects available for synchronization
     */
    public static List<SyncTransactionItem> getAllTransactionsSyncItems() {
        return SyncQueueRunner.getTransactionsSyncItems();
    }

    /**
     * @return ID's of all the items in the syncing queue
     */
    public static List<String> getAllTransactionsSyncIds() {
        // IDs keep the order of getAllTransactionsSyncItems(). An empty queue gives an empty list.
        List<String> transactionIDs = new ArrayList<>();

        for (SyncTransactionItem item : getAllTransactionsSyncItems()) {
            transactionIDs.add(item.getTransactionId());
        }

        return transactionIDs;
    }

    /**
     * Gets number of items waiting or still being synced.
     */
    public static int getNumberOfRemainingItems() {
        List<SyncTransactionItem> syncItems = getAllTransactionsSyncItems();

        // Counts every item except COMPLETED and FAILED ones. For example, 5 items with 2
        // completed and 1 failed give 2.
        int returnSize = syncItems.size();
        for (SyncTransactionItem item : syncItems) {
            if (item.getStatus().equals(SyncTransactionItem.SyncStatus.COMPLETED)
                    || item.getStatus().equals(SyncTransactionItem.SyncStatus.FAILED)) {
                returnSize--;
            }
        }

        return Math.max(0, returnSize);
    }

    /**
     * Current syncing transaction item.
     * @return Can be null if there is no item currently being synced
     */
    @Nullable
    public static SyncTransactionItem getCurrentSyncingItem() {
        // Returns null both when nothing is syncing and when the running ID is no longer in the
        // item list.
        String syncingTransactionId = SyncQueueRunner.getCurrentTransactionId();
        if (syncingTransactionId == null) {
            return null;
        }

        for (SyncTransactionItem item : getAllTransactionsSyncItems()) {
            if (item.getTransactionId().equals(syncingTransactionId)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Checks is syncing queue running.
     * @return True if the queue status is started
     */
    public static boolean isQueueRunning() {
        // Only STARTED counts as running; any other SyncQueueStatus gives false.
        return SyncQueueRunner.syncStatus == SyncQueueRunner.SyncQueueStatus.STARTED;
    }

    /**
     * Syncing of the particular transaction is completed or not.
     * @param transactionId ID of the transaction to be checked
     * @return True if syncing of the transaction is completed or it is not in the queue, false otherwise
     */
    public static boolean isSyncingCompletedForTransactionWithId(String transactionId) {
        // The first item with a matching ID decides. Any status other than COMPLETED, including
        // FAILED, gives false.
        for (SyncTransactionItem item : getAllTransactionsSyncItems()) {
            if (item.getTransactionId().equals(transactionId)) {
                return item.getStatus() == SyncTransactionItem.SyncStatus.COMPLETED;
            }
        }

        // An ID that is not in the queue counts as completed, so removed or never-queued
        // transactions report true.
        return true;
    }

    /**
     * Removes certain transaction from the syncing queue.
     * @param transactionId ID of the transaction to be removed from the queue
     */
    public static void clipTransaction(String transactionId) {
        // The runner does the removal; this class holds no queue copy that would need updating.
        SyncQueueRunner.removeTransactionFromQueue(transactionId);
    }
}
