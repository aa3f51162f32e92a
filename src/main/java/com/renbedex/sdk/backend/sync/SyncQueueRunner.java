/*
 * Drains a persisted queue of transaction update actions to the server, one action per background
 * run. Each run picks the top action, sends it through APICall, deletes or keeps it by the
 * outcome, then posts a fresh run on the main thread through sync() until nothing eligible is
 * left. New actions arrive through addAction into an in-memory buffer, which the next run persists
 * after rewriting their transaction and signer ids. In auto-sync mode runs stay on the current
 * transaction until its actions are gone; in manual mode only actions with a nonzero priority
 * time, set by forceSync or forceSyncAll, are picked. All state is static and shared across runs:
 * the isRunning guard, the current transaction id, per-transaction priority times and the
 * SyncTransactionItem list reported to a weakly held SyncQueueListener.
 */
package com.renbedex.sdk.backend.sync;

import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.Log;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.SyncQueueException;
import com.renbedex.sdk.app_view_model.EvidenceViewModel;
import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.esl.Transaction;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction;
import com.renbedex.sdk.backend.network.APICall;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.datamodel.SyncQueueListener;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class manages running the list of TransactionUpdateActions and sending them to the server.
 * The order and priority of the <strong>TransactionUpdateActions</strong> determine the status of each queue item
 * (of class {@link SyncTransactionItem}).
 */
@Keep
public class SyncQueueRunner extends AsyncTask<String, Void, Throwable> {


    /**
     * Held weakly so the queue does not keep the listener alive; every use checks both the
     * reference and get() for null.
     */
    @Nullable
    private static WeakReference<SyncQueueListener> syncQueueListener;
    /**
     * Weak reference to the single action listener, told of each sent or failed action by
     * transaction id and LogicIdentifier.
     */
    @Nullable
    private static WeakReference<TransactionUpdateActionListener> actionListener;
    /**
     * Set by the run that starts and cleared by clearForExit or the completeIteration methods; a
     * run that finds it set exits without doing any work.
     */
    private static boolean isRunning = false;
    /**
     * Set by forceSyncAll and consumed by the next run's addPriorityTimeToAll; while set,
     * isAutoSyncAllowed reports true.
     */
    private static boolean isSyncForcedForAll = false;
    /**
     * Set by forceStopSync; while set, isAutoSyncAllowed reports false, and the next run zeroes
     * priority times and exits.
     */
    private static boolean isSyncForcedToStopForAll = false;
    /**
     * Transaction of the action last picked; kept across chained runs so auto mode drains one
     * transaction before moving on, and reset by clearForExit.
     */
    @Nullable
    private static String currentTransactionId = null;


    /**
     * Maps "transactionId_signerId" keys to the updated signer id.
     */
    public final static HashMap<String, String> signersUpdatesIds = new HashMap<>();

    /**
     * Transaction id to priority time (epoch milliseconds from forceSync, or the increasing values
     * from addPriorityTimeToAll); addAction copies an entry onto new actions so they join a forced
     * transaction's order. Locked on the map itself.
     */
    private static final HashMap<String, Long> priorityMap = new HashMap<>();

    /**
     * Transactions stopped one by one through forceStopTransactionSync, waiting for the next run
     * to zero their actions' priority.
     */
    private static Set<String> forceStopTransactionsSync = new HashSet<>();

    /**
     * Actions handed in by addAction, locked on the list itself and moved into the persistent
     * store in FIFO order at the start of each run.
     */
    private static List<TransactionUpdateAction> actionsToAdd = new ArrayList<>();

    /**
     * Goes to STARTED when a run picks an action and back to NOT_STARTED when a run finds nothing
     * to send, has no connection or may not auto sync.
     */
    public static SyncQueueStatus syncStatus = SyncQueueStatus.NOT_STARTED;

    /**
     * When true, a run still persists buffered actions but sends nothing.
     */
    public static boolean disableSync = false;

    /**
     * Built lazily from the persisted actions by getTransactionsSyncItems; set to null by
     * clearSyncItems to force a rebuild.
     */
    private static List<SyncTransactionItem> syncItems = null;

    /**
     * Outcome of one sent action: SUCCEEDED_CONTINUE_RUN leads the caller to delete the action and
     * chain a run, FAILED_CONTINUE_RUN keeps it and chains a run, FAILED_STOP_QUEUE keeps it and
     * chains nothing.
     */
    private enum QueueExecutionState {
        SUCCEEDED_CONTINUE_RUN,
        FAILED_CONTINUE_RUN,
        FAILED_STOP_QUEUE
    }

    static {
        // Builds the item list from the persisted actions as soon as the class loads.
        getTransactionsSyncItems();
    }

    /**
     * Overall status of the synchronization queue.
     */
    @Keep
    public enum SyncQueueStatus {

        NOT_STARTED,
        STARTED
    }

    /**
     * The set action listener.
     *
     * @param listener the listener. A single listener is supported
     * @see TransactionUpdateActionListener
     */
    public static void setActionListener(@Nullable TransactionUpdateActionListener listener) {
        // A null listener is still wrapped; callers check get() for null.
        actionListener = new WeakReference<>(listener);
    }

    /**
     * This method is used at renbeDex core level.
     */
    static void setListener(@Nullable SyncQueueListener listener) {
        // Replaces any earlier listener, so only one is kept.
        syncQueueListener = new WeakReference<>(listener);
    }


    /**
     * Each run handles at most one action: it persists buffered actions, applies stop and force
     * requests, picks the top action and sends it. Every branch clears isRunning, only the
     * completeIterationAndStartQueue path chains another run, and every path returns null.
     */
    @Override
    protected Throwable doInBackground(String... params) {

        if (needToCancelIfAlreadyRunning())
            return null;

        // Buffered actions are written to the store before the disableSync check, so actions added
        // while sync is disabled still get persisted.
        addNewActionsIfNotPersistedYet();

        if (disableSync) {
            isRunning = false;
            return null;
        }

        Log.d("SYNC", "START QUEUE");

        // Runs before the top action is chosen, so actions it removes are never sent.
        SyncProcessHandler.deleteAllUnnecessaryActions();

        // Per-transaction stop requests are applied before the top-action query, so a stopped
        // transaction's zeroed actions fall out of manual mode's priorityTime > 0 filter.
        forceStopAllIfRequested();

        // Without a connection the run exits without chaining; a later sync() call starts the
        // queue again.
        if (needToExitBecauseOfMissingConnection()) {
            clearForExit();
            return null;
        }

        // At most one of the two force flags is set at a time, since forceSyncAll and
        // forceStopSync each clear the other.
        if (isSyncForcedForAll)
            addPriorityTimeToAll();

        if (isSyncForcedToStopForAll) {
            clearPriorityTimeIfNeeded();
            clearForExit();
            return null;
        }
        // In auto mode with a current transaction only its actions qualify; candidates are ordered
        // by priorityTime, then updateTime, both ascending.
        TransactionUpdateAction topItem = getTopAction(currentTransactionId);

        if (topItem == null) {
            // The current transaction is drained: clearing the id and chaining a run lets the next
            // query search all transactions.
            if (currentTransactionId != null) {
                currentTransactionId = null;
                return completeIterationAndStartQueue(null, false);
            }
            // Nothing left to send anywhere, so the status is reset and completion reported.
            if (syncStatus == SyncQueueStatus.STARTED) {
                syncStatus = SyncQueueStatus.NOT_STARTED;
            }
            if (syncQueueListener != null && syncQueueListener.get() != null) {
                syncQueueListener.get().synchronizationCompleted();
            }
            clearForExit();
            return null;
        }

        String itemId = topItem.getId();
        currentTransactionId = topItem.getTransactionId();

        if(syncStatus == SyncQueueStatus.NOT_STARTED)
            syncStatus = SyncQueueStatus.STARTED;

        if (syncQueueListener != null && syncQueueListener.get() != null) {
            syncQueueListener.get().syncQueueSyncStarted();
        }

        // Remembers a forced action's priority for its transaction, so actions added later through
        // addAction share it.
        updatePriorityTimeIfNeeded(topItem.getPriorityTime());

        // Stops when auto sync is not allowed and the picked action has no priority; the action
        // stays queued.
        if (hasToStopIfAutoSyncNotAllowed(topItem.getPriorityTime())) {
            clearForExit();
            return null;
        }


        return syncWithServer(itemId);
    }

    /**
     * Moves each buffered action into the store, first rewriting its transaction id to the current
     * one from CreateTransactionViewModel and its signer id from signersUpdatesIds, in its path as
     * well, then updates the matching SyncTransactionItem.
     */
    private void addNewActionsIfNotPersistedYet() {
        synchronized (actionsToAdd) {
            if (actionsToAdd.size() > 0) {
                PersistentDataManager.getInstance().remove();
                while (actionsToAdd.size() > 0) {
                    TransactionUpdateAction action = actionsToAdd.remove(0);
                    String oldTransactionId = action.getTransactionId();
                    String newTransactionId = CreateTransactionViewModel.getCurrentTransactionIdFromId(action.getTransactionId());


                    String oldSignId = action.getSignerId();

                    if (oldSignId != null) {
                        // Looks up by the id the action was made with, then by the current
                        // transaction id; for example transaction t1 now known as t9 with signer
                        // s1 tries key t1_s1, then t9_s1.
                        String newSignerId = signersUpdatesIds.get(oldTransactionId + "_" + oldSignId);
                        if (newSignerId == null && !newTransactionId.equals(oldTransactionId))
                            newSignerId = signersUpdatesIds.get(newTransactionId + "_" + oldSignId);
                        if (newSignerId != null) {
                            action.setSignerId(newSignerId);
                            // replace swaps every literal occurrence of the old signer id in the
                            // path.
                            if (action.getPath().contains(oldSignId))
                                action.setPath(action.getPath().replace(oldSignId, newSignerId));
                        }
                    }
                    action.setTransactionId(newTransactionId);
                    // The transaction id in the path is rewritten after the signer id, so both
                    // parts name the current ids before the action is stored.
                    action.setPath(action.getPath().replaceAll(oldTransactionId, newTransactionId));
                    // Each action is committed in its own store transaction.
                    PersistentDataManager.getInstance().beginTransaction();
                    PersistentDataManager.getInstance().createObjectNoTransaction(action);
                    PersistentDataManager.getInstance().commitTransaction();
                    addOrUpdateQueueItem(action);
                }
            }
        }
    }


    /**
     * Retrieves current transaction ID.
     *
     * @return current transaction ID
     */
    @Nullable
    public static String getCurrentTransactionId() {
        return currentTransactionId;
    }

    /**
     * Forces synchronization of all queued transactions, also when auto-sync is not allowed.
     */
    public static void forceSyncAll() {
        // Clears any pending stop request; the flag is only read by the run that sync() starts.
        isSyncForcedForAll = true;
        isSyncForcedToStopForAll = false;
        sync();
    }


    /**
     * Requests the queue to stop synchronizing all transactions.
     * The action that is currently being sent is not interrupted.
     */
    public static void forceStopSync() {
        // No run is started here; the flag takes effect when the next run begins, after the action
        // in flight.
        isSyncForcedForAll = false;
        isSyncForcedToStopForAll = true;
    }

    /**
     * This method is used at renbeDex core level and not intended to be used as SDK user.
     *
     * @param tId new transaction ID
     */
    static void updateTransactionId(String tId) {
        // Only acts while a run is active; otherwise nothing is moved.
        if (!isRunning)
            return;
        SyncTransactionItem currentItem;

        synchronized (syncObject) {
            currentItem = getItemFromList(currentTransactionId);
        }

        String oldId = currentTransactionId;
        // Moves any priority from the old id to the new one so the forced order survives the id
        // change.
        synchronized (priorityMap) {
            if (priorityMap.get(oldId) != null) {
                long priorityTime = priorityMap.remove(oldId);
                priorityMap.put(tId, priorityTime);
            }
        }
        if (currentItem != null)
            currentItem.transactionId = tId;
        currentTransactionId = tId;
    }


    /**
     * Forces synchronization of the chosen transaction by giving all of its queued actions priority,
     * also when auto-sync is off.
     *
     * @param transactionId the transaction id to force synchronize
     * @see #forceStopTransactionSync(String)
     */
    public static void forceSync(String transactionId) {

        // Current time in milliseconds; a later forceSync gets a larger value, so with
        // priorityTime ASC the transaction forced first is sent first.
        Long priorityTime = (new Date()).getTime();
        synchronized (priorityMap) {
            // Stored before the actions are updated so actions added meanwhile through addAction
            // get the same priority.
            priorityMap.put(transactionId, priorityTime);
        }

        List<TransactionUpdateAction> allActions = (List<TransactionUpdateAction>) (List<?>) PersistentDataManager.getInstance().fetchObjects(TransactionUpdateAction.class,
                "(transactionId == " + transactionId + ")", "updateTime ASC");

        if (allActions.size() > 0) {
            SyncTransactionItem tItem = getItemFromList(transactionId);

            if (tItem != null) {
                tItem.status = SyncTransactionItem.SyncStatus.SYNCING_MANUAL;
                if (syncQueueListener != null && syncQueueListener.get() != null)
                    syncQueueListener.get().syncQueueItemChanged(tItem);
            }
        }
        for (TransactionUpdateAction action : allActions) {


            // The priority is set inside a store transaction for each action.
            PersistentDataManager.getInstance().beginTransaction();
            action.setPriorityTime(priorityTime);
            PersistentDataManager.getInstance().commitTransaction();
        }
        sync();
    }


    /**
     * Stops the forced synchronization of the transaction that is currently syncing by clearing its priority.
     * It is only allowed when auto-sync is off.
     *
     * @param transactionId the id of the transaction that is currently syncing
     * @throws SyncQueueException if auto-sync is on or the transaction is not the one currently syncing
     * @see #forceSync(String)
     */

    public static void forceStopTransactionSync(String transactionId) throws SyncQueueException {

        // Stopping a single transaction is only for manual mode.
        if (RenbeDex.getInstance().isAutoSync())
            throw new SyncQueueException("Can't force transaction to stop sync if auto sync is on");

        // Only the transaction currently syncing can be stopped; a null currentTransactionId fails
        // this check too.
        if (!transactionId.equals(currentTransactionId))
            throw new SyncQueueException("Can't force transaction to stop syncing on transaction different from the currently syncing");

        // Drops its priority now and queues it in forceStopTransactionsSync; the next run zeroes
        // its actions' priority.
        cleanTransactionPriority(transactionId);

    }


    /**
     * Starts a new run of the synchronization queue on the main thread if the user is logged in.
     * You do not need to call it to start the synchronization, this is being called automatically when there are some actions to be handled in
     * the queue. In case the sync is already in progress, the new run exits immediately.
     */
    public static void sync() {

        // Without a logged-in identity nothing is scheduled, and queued actions wait for a later
        // call.
        if(!Identity.isAlreadyLoggedIn())
        {
            Log.e("SYNC", "NOT LOGGED IN");
            Log.e("SYNC", "IDENTITY " + Identity.getIdentity());

            return;
        }

         // The task is created and executed on the main thread, as AsyncTask requires; a fresh
         // unique id is passed as the task parameter.
         Util.runOnMainThread(new Util.MainThreadListener() {
            @Override
            public void executeOnMainThread() {
                // Locking on syncObject serializes this with updateTransactionId's item lookup.
                synchronized (syncObject) {
                    new SyncQueueRunner().execute(Util.generateUniqueId());
                }
            }
        });
    }

    /**
     * This method is used at renbeDex core level and not intended to be used as SDK user.
     */
    static void addAction(TransactionUpdateAction action) {
        Log.d("SYNC", "addAction Start " + action.getAction() + ", Signer Id: " + action.getSignerId());
        Long priority;
        // A transaction already forced gives its priority to the new action; otherwise 0 leaves it
        // for auto mode only.
        synchronized (priorityMap) {
            priority = priorityMap.get(action.getTransactionId());
        }
        synchronized (actionsToAdd) {
            Log.d("SYNC", "addAction MIDDLE");
            if (priority != null)
                action.setPriorityTime(priority);
            else
                action.setPriorityTime(0l);

            if (action.getSignerId() != null) {
                // Maps the signer id through the same transactionId_signerId key;
                // addNewActionsIfNotPersistedYet tries again once the transaction id is current.
                String newSignerId = signersUpdatesIds.get(action.getTransactionId() + "_" + action.getSignerId());
                if (newSignerId != null)
                    action.setSignerId(newSignerId);
            }
            // Only buffered here; the store write happens in the next run on the background
            // thread.
            actionsToAdd.add(action);
        }
        sync();
        Log.d("SYNC", "addAction COMPLETED");
    }


    /**
     * Returns the first action of the filtered, ordered query, or null when none qualifies.
     */
    @Nullable
    private TransactionUpdateAction getTopAction(String currentId) {

        String topItemQueueString = getTopItemSearchQueueString(currentId);
        List<TransactionUpdateAction> queueItems = (List<TransactionUpdateAction>) (List<?>) PersistentDataManager.getInstance().fetchObjects(TransactionUpdateAction.class, topItemQueueString, "priorityTime ASC,updateTime ASC");

        if (queueItems.size() == 0)
            return null;
        return queueItems.get(0);
    }

    /**
     * Auto mode with a current transaction filters to it; auto mode without one uses an empty
     * filter for all actions; manual mode keeps only actions with a priority time.
     */
    private static String getTopItemSearchQueueString(String currentId) {
        String topItemQueueString = "";
        boolean isInAutoSync = isAutoSyncAllowed();

        if (isInAutoSync && currentId != null) {
            topItemQueueString = "(transactionId == " + currentId + ")";
        } else if (!isInAutoSync) {
            topItemQueueString = "(priorityTime > 0l)";
        }
        return topItemQueueString;
    }

    /**
     * Actions without a snapshot path are sent as they are; evidence actions get their body from
     * the snapshot file first, waiting for the file to appear if needed.
     */
    private Throwable syncWithServer(String itemId) {
        TransactionUpdateAction item = (TransactionUpdateAction) PersistentDataManager.getInstance().fetchObject(TransactionUpdateAction.class, "id == " + itemId);

        String evidencePath = item.getFullSnapshotPath();
        if (evidencePath == null) {

            String actionId = item.getId();
            QueueExecutionState result;
            try {
                result = executeAPICall(item);
            } catch (NullPointerException e) {
                // As in syncEvidence: the action's transaction is gone, for example dropped by a
                // log-out while the call was out, so the action is dropped and the run goes on.
                e.printStackTrace();
                PersistentDataManager.getInstance().remove();
                result = QueueExecutionState.SUCCEEDED_CONTINUE_RUN;
            }

            // Fetched again by id because manageError may have deleted it, for example on a reload
            // error after a connection error; a null result makes completeIterationAndStartQueue
            // skip the delete.
            TransactionUpdateAction refreshedItem = (TransactionUpdateAction) PersistentDataManager.getInstance().fetchObject(TransactionUpdateAction.class, "id == " + actionId);
            switch (result) {
                case SUCCEEDED_CONTINUE_RUN:
                    return completeIterationAndStartQueue(refreshedItem, true);

                case FAILED_CONTINUE_RUN:
                    return completeIterationAndStartQueue(refreshedItem, false);
                case FAILED_STOP_QUEUE:
                    return completeIterationAndStopQueue();
                default:
                    return completeIterationAndStartQueue(refreshedItem, result == QueueExecutionState.SUCCEEDED_CONTINUE_RUN);
            }
        } else {
            int retries = 0;
            // A filled body means the snapshot was converted in an earlier run, so it is sent
            // without reading the file again.
            if (item.getBody() != null && item.getBody().length() > 0) {
                QueueExecutionState result = executeAPICall(item);
                switch (result) {
                    case SUCCEEDED_CONTINUE_RUN:
                        return completeIterationAndStartQueue(item, true);
                    case FAILED_CONTINUE_RUN:
                        return completeIterationAndStartQueue(item, false);
                    case FAILED_STOP_QUEUE:
                        return completeIterationAndStopQueue();
                    default:
                        return completeIterationAndStartQueue(item, result == QueueExecutionState.SUCCEEDED_CONTINUE_RUN);
                }
            }
            if (new File(evidencePath).exists())
                return syncEvidence(item);
            // wait up to 20 x 100 ms for the evidence snapshot file to appear
            while (retries < 20) {
                try {
                    Thread.sleep(100l);
                    if (!(new File(evidencePath).exists())) {
                        retries++;
                    } else {
                        return syncEvidence(item);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // After 20 misses, or an interrupted wait, the action is deleted without being sent
            // and the queue moves on.
            return completeIterationAndStartQueue(item, true);
        }

    }


    /**
     * Stores the HTML conversion of the snapshot as the action body before sending, so a retry
     * finds a filled body and skips the conversion.
     */
    private Throwable syncEvidence(TransactionUpdateAction item) {

        QueueExecutionState result;
        try {
            String htmlPath = item.getFullSnapshotPath();
            PersistentDataManager.getInstance().beginTransaction();
            item.setBody(EvidenceViewModel.convertToHTML(htmlPath));
            PersistentDataManager.getInstance().commitTransaction();
            result = executeAPICall(item);

            switch (result) {
                case SUCCEEDED_CONTINUE_RUN:
                    return completeIterationAndStartQueue(item, true);

                case FAILED_CONTINUE_RUN:
                    return completeIterationAndStartQueue(item, false);
                case FAILED_STOP_QUEUE:
                    return completeIterationAndStopQueue();
                default:
                    return completeIterationAndStartQueue(item, result == QueueExecutionState.SUCCEEDED_CONTINUE_RUN);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            // After a NullPointerException this falls through to delete the action and chain the
            // next run.
            PersistentDataManager.getInstance().remove();

        }
        return completeIterationAndStartQueue(item, true);
    }

    /**
     * A response with an "error" entry goes to manageError; any other response, null included,
     * counts as success: the item's remaining count drops by one, the action listener is told, and
     * SyncProcessHandler.finishAction gets the response.
     */
    private QueueExecutionState executeAPICall(TransactionUpdateAction item) {
        String action = item.getAction();
        String evidencePath = item.getFullSnapshotPath();

        Map<String, Object> response;
        response = APICall.executeSync(item);

        if (response != null && response.get("error") != null)
            return manageError((Error) response.get("error"), item);

        SyncTransactionItem tItem = getItemFromList(item.getTransactionId());

        if (tItem != null)
            tItem.remainingOperations--;


        if (actionListener != null && actionListener.get() != null)
            actionListener.get().actionSucceeded(currentTransactionId, SyncProcessHandler.LogicIdentifier.valueOf(item.getAction()));

        SyncProcessHandler.finishAction(action, currentTransactionId, evidencePath, response);
        return QueueExecutionState.SUCCEEDED_CONTINUE_RUN;
    }


    /**
     * Sorts an error into the queue's next step; the checks run in order, so auth errors come
     * before connection errors, and both come before reload or delete handling.
     */
    private QueueExecutionState manageError(Error error, TransactionUpdateAction item) {

        // Read before anything else; in this class it is set to true only after this action ended
        // in a connection error.
        boolean expectingError = item.isExpectSyncError();

        Log.e("SYNC Error", "Manage error (code " + error.getCode() +"), message: " + error.getMessage());
        String transactionId = item.getTransactionId();
        String actionId = item.getAction();

        SyncTransactionItem syncItem = getItemFromList(transactionId);

        if (actionListener != null && actionListener.get() != null && actionId != null)
            actionListener.get().actionFailed(transactionId, SyncProcessHandler.LogicIdentifier.valueOf(actionId));
        // Auth failures stop the chain without deleting the action, so nothing more is sent until
        // sync() is called again.
        if (error.isSessionTokenExpiredSession() || error.isAuthError()) {
            return QueueExecutionState.FAILED_STOP_QUEUE;
        }

        // A lost connection keeps the action and marks it as expecting an error, so a later reload
        // error on the same action deletes it instead of reloading the transaction.
        if (error.isConnectionError())
        {
            if (syncItem != null) {
                syncItem.status = SyncTransactionItem.SyncStatus.PENDING;
                if (syncQueueListener != null && syncQueueListener.get() != null)
                    syncQueueListener.get().syncQueueItemChanged(syncItem);
            }
            PersistentDataManager.getInstance().beginTransaction();
            item.setExpectSyncError(true);
            PersistentDataManager.getInstance().commitTransaction();
            return QueueExecutionState.FAILED_CONTINUE_RUN;
        }

        boolean needTransactionReload = SyncProcessHandler.needTransactionReload(error);
        // Without a queue item the remaining cases are skipped and the action stays queued.
        if (syncItem == null)
            return QueueExecutionState.FAILED_CONTINUE_RUN;


        // First failure that needs a reload: the item is marked failed with zeroed counts, the
        // transaction is reloaded and the UI is told to refresh; the action stays in the store.
        if (needTransactionReload && !expectingError) {
            syncItem.status = SyncTransactionItem.SyncStatus.FAILED;
            syncItem.errorType = SyncTransactionItem.ErrorType.UNKNOWN;
            syncItem.remainingOperations = 0;
            syncItem.totalOperations = 0;
            SyncProcessHandler.forceTransactionReload(transactionId);

            if (syncQueueListener != null && syncQueueListener.get() != null)
                syncQueueListener.get().syncQueueItemChanged(syncItem);

            TransactionViewModel.sendTransactionUpdateBroadcast(transactionId, TransactionViewModel.UserInterfaceAction.REFRESH,
                    TransactionViewModel.DisplayMode.NONE);

            return QueueExecutionState.FAILED_CONTINUE_RUN;

        }
        else if (needTransactionReload && expectingError)
        {
            // The action had a connection error before, so it is deleted instead of reloading;
            // syncWithServer then finds no action left to delete.
            syncItem.remainingOperations--;
            PersistentDataManager.getInstance().beginTransaction();
            PersistentDataManager.getInstance().deleteObjectNoTransaction(item);
            PersistentDataManager.getInstance().commitTransaction();
            return QueueExecutionState.FAILED_CONTINUE_RUN;
        } else if (SyncProcessHandler.isTransactionDeleted(error) || SyncProcessHandler.isDocUploadError(error)) {
            syncItem.status = SyncTransactionItem.SyncStatus.FAILED;
            syncItem.remainingOperations = 0;
            syncItem.totalOperations = 0;
            String errorKey = error.getMessageKey();

            switch (errorKey) {

                case "error.forbidden.cannotAccessDeletedPkg":
                    syncItem.errorType = SyncTransactionItem.ErrorType.CAN_NOT_ACCESS_DELETED_PACKAGE;
                    break;
                case "error.forbidden.cannotEditDeletePkg":
                    syncItem.errorType = SyncTransactionItem.ErrorType.CAN_NOT_EDIT_DELETED_PACKAGE;
                    break;

                case "error.validation.verifyDocument.couldNotBeFlattened":
                    syncItem.errorType = SyncTransactionItem.ErrorType.DOCUMENT_UPLOAD_NOT_ALLOWED;
                    break;
                default:
                    syncItem.errorType = SyncTransactionItem.ErrorType.UNKNOWN;
                    break;
            }


            SyncProcessHandler.requestTransactionPermanentDelete(transactionId);
            if (syncQueueListener != null && syncQueueListener.get() != null)
                syncQueueListener.get().syncQueueItemChanged(syncItem);

            // Uses currentTransactionId, the transaction of the action being sent.
            PersistentDataManager.getInstance().deleteObjects(TransactionUpdateAction.class, "(transactionId == " + currentTransactionId + ")");

            return QueueExecutionState.FAILED_CONTINUE_RUN;
        }


        // Any other error keeps the action for the next run.
        return QueueExecutionState.FAILED_CONTINUE_RUN;
    }

    /**
     * Deletes the action when asked, refreshes its queue item, closes the store and chains the
     * next run; isRunning is cleared before sync() so the new run is not turned away.
     */
    private static Throwable completeIterationAndStartQueue(TransactionUpdateAction action, boolean delete) {
        if (action != null && delete) {

            // Any exception from the delete or the item refresh is swallowed so the chain
            // continues.
            try {
                String transactionItemId = action.getTransactionId();
                PersistentDataManager.getInstance().beginTransaction();
                PersistentDataManager.getInstance().deleteObjectNoTransaction(action);
                PersistentDataManager.getInstance().commitTransaction();
                callItemUpdateCallback(transactionItemId);
            } catch (Exception e) {
            }
        }

        PersistentDataManager.getInstance().closeRealm();
        isRunning = false;
        sync();
        return null;
    }


    /**
     * Ends the chain: the store is closed and the guard cleared, but currentTransactionId and the
     * action are kept for the next sync().
     */
    private static Throwable completeIterationAndStopQueue() {
        PersistentDataManager.getInstance().closeRealm();

        isRunning = false;
        return null;
    }

    /**
     * Recounts the transaction's actions after a delete: with none left the item is COMPLETED and
     * its priority dropped; otherwise its status follows the first action's priority. For example,
     * three actions left with priority 0, auto sync on and this transaction current give
     * SYNCING_AUTO and remainingOperations 3.
     */
    private static void callItemUpdateCallback(String transactionId) {
        List<TransactionUpdateAction> allActions = (List<TransactionUpdateAction>) (List<?>) PersistentDataManager.getInstance().fetchObjects(TransactionUpdateAction.class, "transactionId == " + transactionId, "priorityTime ASC,updateTime ASC");

        SyncTransactionItem tItem = getItemFromList(transactionId);

        if (allActions.size() == 0) {
            tItem.remainingOperations = 0;
            tItem.totalOperations = 0;
            tItem.status = SyncTransactionItem.SyncStatus.COMPLETED;
            synchronized (priorityMap) {
                // Removes the priority of currentTransactionId, which is the finished transaction
                // when this runs inside a queue run.
                priorityMap.remove(currentTransactionId);
            }
        } else {
            tItem.status = getStatus(transactionId, allActions.get(0).getPriorityTime() > 0);
            int remaining = 0;

            for (TransactionUpdateAction action : allActions) {
                String itemTransactionId = action.getTransactionId();
                if (itemTransactionId.equals(transactionId)) {
                    remaining++;
                }
            }
            tItem.remainingOperations = remaining;
        }
        if (syncQueueListener != null && syncQueueListener.get() != null)
            syncQueueListener.get().syncQueueItemChanged(tItem);
    }

    /**
     * Linear search by exact id; returns null when no item matches, including for a null id.
     */
    private static SyncTransactionItem getItemFromList(String transactionId) {
        for (SyncTransactionItem item : getTransactionsSyncItems()) {
            if (item.transactionId.equals(transactionId))
                return item;
        }
        return null;
    }


    /**
     * Adds a queue item for the action's transaction or raises the counts of an existing one,
     * telling the listener when the number of active items grows.
     */
    private static void addOrUpdateQueueItem(TransactionUpdateAction action) {

        String transactionId = action.getTransactionId();
        Transaction transaction = TransactionViewModel.getLocalTransactionObj(transactionId);
        SyncTransactionItem currentItem = getItemFromList(transactionId);

        // With neither a local transaction nor an item, only a trash action gets an item, named
        // from its additional data; any other action gets none.
        if (transaction == null && currentItem == null) {
            if (action.getAction().equals(SyncProcessHandler.LogicIdentifier.TRANSACTION_TRASH.toString())) {

                String trashTransName = action.getAdditionalData();
                currentItem = new SyncTransactionItem(transactionId, trashTransName, 1, 1, getStatus(transactionId, action.getPriorityTime() > 0));
                syncItems.add(currentItem);
                if (syncQueueListener != null && syncQueueListener.get() != null)
                    syncQueueListener.get().syncQueueItemsNumberChanged(syncItems.size());
                return;
            } else
                return;
        }


        boolean completeQueueAction = false;
        if (currentItem == null) {
            currentItem = new SyncTransactionItem(transactionId, transaction.getName(), 1, 1, getStatus(transactionId, action.getPriorityTime() > 0));
            syncItems.add(currentItem);
            completeQueueAction = true;
        } else {
            // A COMPLETED item that receives a new action counts as active again, so the listener
            // is told the item count.
            if (currentItem.status == SyncTransactionItem.SyncStatus.COMPLETED) {
                completeQueueAction = true;
            }
            // Both totals grow together; executeAPICall lowers only remainingOperations.
            currentItem.totalOperations++;
            currentItem.remainingOperations++;

            currentItem.status = getStatus(transactionId, action.getPriorityTime() > 0);
        }
        if (completeQueueAction && syncQueueListener != null && syncQueueListener.get() != null)
            syncQueueListener.get().syncQueueItemsNumberChanged(syncItems.size());
    }

    /**
     * Derived from whether the transaction is the current one, the auto-sync setting and whether
     * its action has a priority. For example manual mode, forced, but another transaction current
     * matches no earlier branch and gives PENDING. The setting is read raw, without the Wi-Fi and
     * force rules of isAutoSyncAllowed.
     */
    private static SyncTransactionItem.SyncStatus getStatus(String currId, boolean hasPriority) {
        boolean isAutoSync = RenbeDex.getInstance().isAutoSync();
        if (currId.equals(currentTransactionId) == true && isAutoSync)
            return SyncTransactionItem.SyncStatus.SYNCING_AUTO;
        else if (currId.equals(currentTransactionId) && !isAutoSync && hasPriority)
            return SyncTransactionItem.SyncStatus.SYNCING_MANUAL;
        else if (!isAutoSync && !hasPriority)
            return SyncTransactionItem.SyncStatus.PENDING;
        else if (!(currId.equals(currentTransactionId) == true) && isAutoSync)
            return SyncTransactionItem.SyncStatus.WAITING;
        else if (!(currId.equals(currentTransactionId) == true) && !isAutoSync && !hasPriority)
            return SyncTransactionItem.SyncStatus.PENDING;
        else return SyncTransactionItem.SyncStatus.PENDING;
    }


    /**
     * Lock shared by sync() and updateTransactionId.
     */
    private static final Object syncObject = new Object();


    /**
     * Only nonzero priorities are recorded, so auto-mode actions never create map entries.
     */
    private void updatePriorityTimeIfNeeded(long priority) {
        if (priority > 0) {
            synchronized (priorityMap) {
                priorityMap.put(currentTransactionId, priority);

            }
        }
    }

    /**
     * A null id stops everything: the force-stop flag is set and all priorities and pending stop
     * requests are dropped. Otherwise the transaction's priority goes now and its actions are
     * zeroed by the next run's forceStopAllIfRequested.
     */
    private static void cleanTransactionPriority(String transId) {
        if (transId == null) {
            isSyncForcedToStopForAll = true;
            synchronized (priorityMap) {
                priorityMap.clear();
                synchronized (forceStopTransactionsSync) {
                    forceStopTransactionsSync.clear();
                }
                return;
            }
        }
        synchronized (priorityMap) {
            priorityMap.remove(transId);
            synchronized (forceStopTransactionsSync) {
                forceStopTransactionsSync.add(transId);
            }
        }
    }

    /**
     * When offline, resets the status and reports completion; the caller then clears the run
     * state.
     */
    private boolean needToExitBecauseOfMissingConnection() {
        if (!Reachability.getSharedInstance().isConnected()) {
            Log.d("SYNC", "STOP - NO CONNECTION");
            if(syncStatus == SyncQueueStatus.STARTED)
                syncStatus = SyncQueueStatus.NOT_STARTED;

            if (syncQueueListener != null && syncQueueListener.get() != null)
                syncQueueListener.get().synchronizationCompleted();
            return true;
        }
        return false;
    }


    /**
     * Handles forceStopSync: zeroes every stored priority time, marks the affected items PENDING
     * and reports the stop. The flag is cleared first because while it is set isAutoSyncAllowed
     * always reports false; in auto mode nothing is zeroed.
     */
    private void clearPriorityTimeIfNeeded() {
        isSyncForcedToStopForAll = false;
        boolean autoSyncAllowed = isAutoSyncAllowed();
        if (autoSyncAllowed)
            return;

        if(syncStatus == SyncQueueStatus.STARTED)
            syncStatus = SyncQueueStatus.NOT_STARTED;

        List<TransactionUpdateAction> allActions = (List<TransactionUpdateAction>) (List<?>) PersistentDataManager.getInstance().fetchObjects(TransactionUpdateAction.class,
                "priorityTime > 0l", "updateTime ASC");
        // Tracks the last transaction seen, so consecutive actions of one transaction update its
        // item only once.
        String lastTransactionId = null;
        currentTransactionId = null;
        for (TransactionUpdateAction action : allActions) {
            PersistentDataManager.getInstance().beginTransaction();
            action.setPriorityTime(0l);
            PersistentDataManager.getInstance().commitTransaction();

            if (!action.getTransactionId().equals(lastTransactionId)) {
                lastTransactionId = action.getTransactionId();
                SyncTransactionItem tItem = getItemFromList(action.getTransactionId());

                if (tItem != null) {
                    tItem.status = SyncTransactionItem.SyncStatus.PENDING;
                    if (syncQueueListener != null && syncQueueListener.get() != null)
                        syncQueueListener.get().syncQueueItemChanged(tItem);
                }
            }
        }
        if (syncQueueListener != null && syncQueueListener.get() != null)
            syncQueueListener.get().syncQueueForceStopPerformed();

    }


    /**
     * Handles forceSyncAll in manual mode: every action without a priority gets one, one value per
     * transaction. The flag is cleared first so isAutoSyncAllowed reports the real setting rather
     * than true.
     */
    private void addPriorityTimeToAll() {
        isSyncForcedForAll = false;
        boolean autoSyncAllowed = isAutoSyncAllowed();
        if (autoSyncAllowed)
            return;

        if(syncStatus == SyncQueueStatus.NOT_STARTED)
            syncStatus = SyncQueueStatus.STARTED;

        List<TransactionUpdateAction> priorityActions = (List<TransactionUpdateAction>) (List<?>) PersistentDataManager.getInstance().fetchObjects(TransactionUpdateAction.class,
                "priorityTime == 0", "updateTime ASC");

        if (priorityActions.size() == 0)
            return;

        // Example: with now 1000 and zero-priority actions of t1, t2, t1 in update order and no
        // map entries, t1 gets 1001 and t2 1002, and the second t1 action finds 1001 in the map,
        // so transactions run in order of their oldest action.
        long lastPriority = (new Date()).getTime();

        for (TransactionUpdateAction action : priorityActions) {
            String trId = action.getTransactionId();
            long topPriority;
            if (priorityMap.get(trId) != null)
                topPriority = priorityMap.get(trId);
            else {
                topPriority = lastPriority + 1l;
                if (syncQueueListener != null && syncQueueListener.get() != null) {

                    SyncTransactionItem tItem = getItemFromList(trId);

                    if (tItem != null) {
                        tItem.status = SyncTransactionItem.SyncStatus.SYNCING_MANUAL;
                        syncQueueListener.get().syncQueueItemChanged(tItem);
                    }
                }
                lastPriority = topPriority;
            }
            priorityMap.put(action.getTransactionId(), topPriority);
            PersistentDataManager.getInstance().beginTransaction();
            action.setPriorityTime(topPriority);
            PersistentDataManager.getInstance().commitTransaction();

        }

    }

    /**
     * Ends the chain without scheduling: clears the current transaction and both force flags,
     * closes the store and releases the guard.
     */
    private static void clearForExit() {
        currentTransactionId = null;
        isSyncForcedForAll = false;
        isSyncForcedToStopForAll = false;
        PersistentDataManager.getInstance().closeRealm();

        isRunning = false;
    }


    /**
     * Takes the guard for this run, or reports that another run holds it.
     */
    private boolean needToCancelIfAlreadyRunning() {
        if (isRunning) {
            Log.d("SYNC", "START QUEUE DENIED - RUNNING");

            return true;
        }
        isRunning = true;
        return false;
    }

    /**
     * True when auto sync is not allowed and the action carries no priority.
     */
    private boolean hasToStopIfAutoSyncNotAllowed(long priority) {
        boolean autoSync = isAutoSyncAllowed();
        if (!autoSync && priority == 0) {
            Log.d("SYNC", "STOP - AUTO SYNC IS OFF");
            if(syncStatus == SyncQueueStatus.STARTED)
                syncStatus = SyncQueueStatus.NOT_STARTED;

            if (syncQueueListener != null && syncQueueListener.get() != null)
                syncQueueListener.get().synchronizationCompleted();
            return true;
        }
        return false;
    }

    /**
     * Resets the stored priority of each transaction stopped on its own, so manual mode no longer
     * picks its actions, and marks its item PENDING while it has actions left (one whose last
     * action went out while it was being stopped stays COMPLETED).
     */
    private void forceStopAllIfRequested() {
        if (forceStopTransactionsSync != null && forceStopTransactionsSync.size() > 0) {
            synchronized (forceStopTransactionsSync) {
            for (String transactionId : forceStopTransactionsSync) {


                List<TransactionUpdateAction> allActions = (List<TransactionUpdateAction>) (List<?>) PersistentDataManager.getInstance().fetchObjects(TransactionUpdateAction.class,
                        "transactionId == " + transactionId, "updateTime ASC");
                for (TransactionUpdateAction action : allActions) {
                    PersistentDataManager.getInstance().beginTransaction();
                    action.setPriorityTime(0l);
                    PersistentDataManager.getInstance().commitTransaction();
                }


                SyncTransactionItem item = getItemFromList(transactionId);

                if (item != null && allActions.size() > 0)
                    item.status = SyncTransactionItem.SyncStatus.PENDING;

            }
            // Cleared after every stopped transaction is handled, so each request is applied once.
            forceStopTransactionsSync.clear();
            }
        }
    }

    /**
     * @return all the items in the synchronization queue
     */
    public static List<SyncTransactionItem> getTransactionsSyncItems() {
        // Built once: the first action of each transaction creates an item with both counts at 1,
        // and each later action adds one to both. A transaction with no local copy is named from
        // the action's additional data, or else its persisted actions are deleted.
        if (syncItems == null) {

            syncItems = new ArrayList<>();

            List<TransactionUpdateAction> allActions = (List<TransactionUpdateAction>) (List<?>) PersistentDataManager.getInstance().fetchObjects(TransactionUpdateAction.class,
                    "", "updateTime ASC");
            Map<String, SyncTransactionItem> tempMap = new HashMap<>();
            for (TransactionUpdateAction action : allActions) {
                String transId = action.getTransactionId();

                SyncTransactionItem item = tempMap.get(transId);
                if (item == null) {
                    Transaction localTransaction = TransactionViewModel.getLocalTransactionObj(transId);
                    if (localTransaction != null) {
                        item = new SyncTransactionItem(transId, localTransaction.getName(), 1, 1, getStatus(transId, action.getPriorityTime() > 0));
                        tempMap.put(transId, item);
                        syncItems.add(item);
                    } else {
                        if (action.getAdditionalData() != null) {
                            item = new SyncTransactionItem(transId, action.getAdditionalData(), 1, 1, getStatus(transId, action.getPriorityTime() > 0));
                            tempMap.put(transId, item);
                            syncItems.add(item);
                            continue;
                        }
                        PersistentDataManager.getInstance().deleteObjects(TransactionUpdateAction.class, "transactionId == " + transId);
                    }
                }
                else
                {
                    item.totalOperations++;
                    item.remainingOperations++;

                }


            }
        }

        return syncItems;
    }

    /**
     * This method is used at renbeDex core level and not intended to be used as SDK user.
     *
     * @param pending status of the updated items. True sets WAITING, false sets PENDING
     */
    public static void updateAllItemsStatus(boolean pending) {

        // COMPLETED and FAILED items keep their status.
        SyncTransactionItem.SyncStatus statusToSet = pending ? SyncTransactionItem.SyncStatus.WAITING : SyncTransactionItem.SyncStatus.PENDING;


        if(syncItems == null)
            return;

        for (SyncTransactionItem item : syncItems) {
            if (item.status != SyncTransactionItem.SyncStatus.COMPLETED && item.status != SyncTransactionItem.SyncStatus.FAILED) {
                item.status = statusToSet;
                if (syncQueueListener != null && syncQueueListener.get() != null)
                    syncQueueListener.get().syncQueueItemChanged(item);
            }
        }
    }

    /**
     * This method is used at renbeDex core level and not intended to be used as SDK user.
     */
    public static void removeTransactionFromQueue(String id) {
        if (id == null || id.length() == 0)
            return;
        SyncTransactionItem item = getItemFromList(id);
        if (item == null) {
            // Falls back to the server id from CreateTransactionViewModel when the given id has no
            // item.
            String newId = CreateTransactionViewModel.getServerTransactionId(id);
            if (newId != null)
                item = getItemFromList(newId);
        }
        if (item != null)
            syncItems.remove(item);

    }

    /**
     * A stop request comes first, then a force request; otherwise the auto-sync setting decides,
     * limited to Wi-Fi when sync is Wi-Fi only. For example auto on, Wi-Fi only and on mobile data
     * gives false unless forceSyncAll is pending.
     */
    private static boolean isAutoSyncAllowed() {
        if (isSyncForcedToStopForAll)
            return false;
        boolean autoSync = RenbeDex.getInstance().isAutoSync();
        boolean syncOnlyWiFi = RenbeDex.getInstance().isSyncOnWifiOnly();

        if (syncOnlyWiFi && autoSync)
            autoSync = Reachability.getSharedInstance().isWiFi();

        if (isSyncForcedForAll)
            return true;

        if (autoSync) {
            return true;
        } else
            return false;
    }

    /**
     * This method is used at renbeDex core level and not intended to be used as SDK user.
     */
    public static void clearSyncItems() {
        // The next getTransactionsSyncItems call rebuilds the list from the store.
        syncItems = null;
    }

    /**
     * The result is not used; every path of doInBackground returns null.
     */
    @Override
    protected void onPostExecute(Throwable throwable) {
    }

    @Override
    protected void onCancelled() {
    }


}
