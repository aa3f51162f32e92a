package com.renbedex.sdk.backend.sync;

import android.support.annotation.Keep;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.esl.Role;
import com.renbedex.sdk.backend.datastore.esl.Signer;
import com.renbedex.sdk.backend.datastore.esl.Transaction;
import com.renbedex.sdk.backend.datastore.eslRealmObject;
import com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is called once a transaction update action from the sync queue has been processed.
 * The class will carry out all the necessary changes in local DB to keep the data up to date
 * with what's in the backend
 * */

@Keep
public class SyncProcessHandler implements TransactionUpdateActionListener
{
    /**
     * Constant names are stored as strings in queued actions, parsed with valueOf and matched with
     * toString, so renaming a constant stops already stored actions from matching.
     */
    @Keep
    public enum LogicIdentifier
    {
        TRANSACTION_CREATE,
        TRANSACTION_CREATE_ONE_CALL,
        TRANSACTION_UPDATE_AFTER_CREATION,
        TRANSACTION_UPDATE_SETTINGS,
        TRANSACTION_SEND,
        TRANSACTION_COMPLETE,
        TRANSACTION_TRASH,
        TRANSACTION_DELETE,
        TRANSACTION_DOCUMENT_UPLOAD,
        TRANSACTION_UPDATE_DATA_OBJECT,
        OPT_OUT,
        CONSENT_ACCEPT,
        FIELD_UPDATE_VALUE,
        APPROVAL_DELETE,
        APPROVAL_ACCEPT,
        DOCUMENT_CONFIRM,
        DOCUMENT_ACCEPT,
        DOCUMENT_DELETE,
        UPDATE_DOCUMENTS_ORDER,
        EVIDENCE_UPLOAD,

        DRAFT_FIELD_UPDATE,
        DRAFT_FIELD_DELETE,
        DRAFT_FIELD_CREATE,
        DRAFT_APPROVAL_CREATE,

        UPDATE_ROLES_ORDER,
        ROLE_DELETE,
        ROLE_ADD,
        ROLE_UPDATE
    }

    // Transactions listed in this Map wait for the user to acknowledge transaction deletion
    // before they are deleted locally
    private static Map<String, String> waitingForDelete = new ConcurrentHashMap<>();

    // The single static instance
    private static SyncProcessHandler instance = new SyncProcessHandler();

    // A single instance of the class is created since it can also be used as a listener for updates
    // related to transaction update actions. Static constructor will register the listener.
    static
    {
        // Set the listener for the sync queue runner
        SyncQueueRunner.setActionListener(instance);
    }

    /**
     * These callbacks do no work; results are applied in finishAction.
     */
    @Override
    public void actionSucceeded(String transactionId, LogicIdentifier identifier)
    {
    }

    @Override
    public void actionFailed(String transactionId, LogicIdentifier identifier)
    {
    }

    /**
     * Applies the server result of a processed queue action to local data. identifierStr must be
     * the exact name of a LogicIdentifier; valueOf throws otherwise. Identifiers with no case
     * below, such as FIELD_UPDATE_VALUE or the DRAFT_ ones, change nothing.
     */
    static void finishAction(String identifierStr, String transactionId, String path, Map result)
    {
        // From json we get the string, now convert to enum
        LogicIdentifier identifier = LogicIdentifier.valueOf(identifierStr);

        // Fetch the related transaction to this action - it can be null if transaction was deleted
        final Transaction transaction = PersistentDataManager.getInstance().getTransaction(transactionId);

        switch (identifier)
        {
            case TRANSACTION_CREATE_ONE_CALL:
            case TRANSACTION_CREATE:
            {
                // If normal transaction creation, we need to change its ID to server ID and handle initialization
                // Store the temp ID
                final String tempTransactionId = transactionId;

                // Get the new ID assigned by the server
                String newTransactionId = (String)result.get("id");

                // Change the reference temp_<date> to server ID in the related tasks and update viewmodel
                CreateTransactionViewModel.setServerTransactionId(tempTransactionId, newTransactionId);

                // Update all the pending transaction updates to match the new transaction id
                updateTransactionDependentObjects(transaction, newTransactionId);

                // Update the resource id in the folder that is managed by resources manager
                ResourceManager.updateFolderReffernce(transactionId, newTransactionId);

                // Notify client app that new transaction ID is assigned
                if (RenbeDex.getInstance().getListener() != null)
                    RenbeDex.getInstance().getListener().didUpdateTransactionIdentifier(transactionId, newTransactionId);

                break;
            }

            case TRANSACTION_UPDATE_AFTER_CREATION:
            {
                // Now we have full transaction fromm within which we only need roles
                List<Map> roles = (List<Map>)result.get("roles");
                // The first role in the server response is taken as the sender role.
                String newSenderRoleId = (String)roles.get(0).get("id");

                // Now using new role id, update all references to role ID in local pending actions
                Role senderRole = transaction.getSenderRole();
                String oldSenderRoleId = senderRole.getId();

                // Transaction begin
                PersistentDataManager.getInstance().beginTransaction();
                // The role id and the action rewrites commit together in one DB transaction.
                senderRole.setId(newSenderRoleId);

                // Get all remaining actions and update accordingly
                List<TransactionUpdateAction> actions = (List<TransactionUpdateAction>) PersistentDataManager.getInstance().fetchObjects(
                        TransactionUpdateAction.class, "(transactionId == " + transactionId + ")");
                for (TransactionUpdateAction action : actions)
                {
                    String url = action.getPath();
                    // Any occurrence of the old sender role id is replaced, not only whole path
                    // segments.
                    if (url.contains(oldSenderRoleId))
                    {
                        url = url.replace(oldSenderRoleId, newSenderRoleId);
                        action.setPath(url);
                    }

                    String json = action.getBody();
                    // Actions without a body are skipped.
                    if (json != null && action.getBody().contains(oldSenderRoleId))
                    {
                        json = json.replace(oldSenderRoleId, newSenderRoleId);
                        action.setBody(json);
                    }
                }

                // Transaction complete
                PersistentDataManager.getInstance().commitTransaction();
                break;
            }

            // Simple actions that are successfully handled by backend and their processing
            // result does not need additional handling
            case TRANSACTION_UPDATE_SETTINGS:
            case TRANSACTION_UPDATE_DATA_OBJECT:
            {
                break;
            }

            case TRANSACTION_SEND:
            {
                // Update status to SENT
                if (transaction == null)
                    break;
                PersistentDataManager.getInstance().beginTransaction();
                transaction.setStatus("SENT");
                PersistentDataManager.getInstance().commitTransaction();

                break;
            }

            case TRANSACTION_COMPLETE:
            {
                Util.runOnMainThread(new Util.MainThreadListener()
                {
                    @Override
                    public void executeOnMainThread()
                    {
                        // Mark completed
                        TransactionViewModel.markTransactionAsCompleted(transactionId);
                    }
                });

                break;
            }

            case DOCUMENT_CONFIRM:
            case DOCUMENT_ACCEPT:
            {
                // Only a stored transaction whose status is already COMPLETED is considered. A
                // null transaction or any other status leaves everything unchanged.
                if (transaction == null || !transaction.getStatus().equals("COMPLETED"))
                    break;

                // The transaction is marked as completed only if nothing but evidence uploads
                // and a single document confirmation remain pending in the queue

                // Get all actions pending in queue for this transaction
                List<TransactionUpdateAction> evidenceUploadActions = (List<TransactionUpdateAction>) PersistentDataManager.getInstance()
                        .fetchObjects(TransactionUpdateAction.class, "(transactionId == " + transactionId + ")");

                boolean finalConfirmationPending = false;
                // At most one pending DOCUMENT_CONFIRM is allowed. [DOCUMENT_CONFIRM,
                // EVIDENCE_UPLOAD, EVIDENCE_UPLOAD] marks the transaction completed; a second
                // DOCUMENT_CONFIRM or any other action type returns without marking. An empty
                // queue also marks it completed.
                for (int i = 0; i < evidenceUploadActions.size(); i++)
                {
                    TransactionUpdateAction action = evidenceUploadActions.get(i);

                    // The first pending document confirmation is allowed
                    if (!finalConfirmationPending && action.getAction().equals(LogicIdentifier.DOCUMENT_CONFIRM.toString()))
                        finalConfirmationPending = true;

                    else if (!action.getAction().equals(LogicIdentifier.EVIDENCE_UPLOAD.toString()))
                    {
                        // There is still something that blocks marking transaction as complete, just return
                        return;
                    }
                }

                // Only evidence uploads remain, just mark transaction as complete
                Util.runOnMainThread(new Util.MainThreadListener()
                {
                    @Override
                    public void executeOnMainThread()
                    {
                        // Mark completed
                        TransactionViewModel.markTransactionAsCompleted(transactionId);
                    }
                });

                break;
            }

            case TRANSACTION_TRASH:
            {
                // Trash transaction
                if (transaction != null)
                {
                    PersistentDataManager.getInstance().beginTransaction();
                    // Only the local trashed flag changes, and a missing transaction is skipped.
                    transaction.setTrashed(true);
                    PersistentDataManager.getInstance().commitTransaction();
                }

                break;
            }

            case TRANSACTION_DELETE:
            {
                // Delete transaction
                PersistentDataManager.getInstance().deleteObject(transaction);

                break;
            }

            case EVIDENCE_UPLOAD:
            {
                // Delete the uploaded file unless its path contains the "_|_" separator
                if (!path.contains("_|_"))
                    ResourceManager.deleteFile(path);

                break;
            }

            case ROLE_UPDATE:
            case ROLE_ADD:
            {
                // Now we got a new signer, we will need to replace all actions pending
                // in the queue belonging to signerId temp_<date> with new signer id
                List<Map> signers = (List<Map>) result.get("signers");
                // A missing or empty signers list leaves the queue untouched.
                if (signers != null)
                {
                    // Any exception here is printed and swallowed, so it does not propagate to the
                    // caller of finishAction.
                    boolean transactionBegun = false;
                    try
                    {
                        if (signers.size() > 0)
                        {
                            // We only have one signer in this signers array
                            Map signerData = signers.get(0);

                            // This is the role ID
                            String newRoleId = (String) result.get("id");

                            // This is the new ID of the signer that was assigned by backend
                            String newSignerId = (String) signerData.get("id");

                            // Now replace signer id in all actions that reference signer id
                            PersistentDataManager.getInstance().beginTransaction();
                            transactionBegun = true;

                            // Get the temp signer id that needs to be replaced. It was stored in the
                            // role that was already shown in UI
                            Role role = transaction.getRoleWithID(newRoleId);

                            if (role.getSigners() == null)
                                return;

                            // Only the first signer of the role is matched against the first
                            // signer in the result.
                            String oldSignerId = ((Signer) role.getSigners().get(0)).getId();

                            // Update the map that will map old ID to new ID of the signers
                            synchronized (SyncQueueRunner.signersUpdatesIds)
                            {
                                if (oldSignerId != null && newSignerId != null)
                                    SyncQueueRunner.signersUpdatesIds.put(transactionId + "_" + oldSignerId, newSignerId);
                            }

                            // Now update the signer id in the current role object with encompassing signer
                            ((Signer) role.getSigners().get(0)).setId(newSignerId);

                            // Get all remaining actions and update accordingly
                            List<TransactionUpdateAction> actions = (List<TransactionUpdateAction>) PersistentDataManager.getInstance().fetchObjects(
                                    TransactionUpdateAction.class, "(transactionId == " + transactionId + ")");

                            for (TransactionUpdateAction action : actions)
                            {
                                // Change the body of the role update action
                                if (action.getAction().equals(LogicIdentifier.ROLE_UPDATE.toString()) && action.getPath().contains("/" + newRoleId))
                                {
                                    // If this action belonged to the same role, update role json body
                                    String json = Util.convertToJSON((Role) eslRealmObject.copyObject(role));
                                    action.setBody(json);
                                }

                                // Change the link to signer in all other actions
                                if (action.getSignerId() != null && action.getSignerId().equals(oldSignerId))
                                    action.setSignerId(newSignerId);

                                // The path match is a substring match, so any occurrence of the
                                // old signer id is replaced.
                                if (oldSignerId != null && action.getPath().contains(oldSignerId))
                                {
                                    String url = action.getPath().replace(oldSignerId, newSignerId);
                                    action.setPath(url);
                                }
                            }

                            // Transaction complete
                            PersistentDataManager.getInstance().commitTransaction();
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        if (transactionBegun)
                            PersistentDataManager.getInstance().commitTransaction();
                    }
                }

                break;
            }
        }
    }

    /**
     * Updates the transaction id and all other objects that depend on transaction id, such as
     * all pending actions related to this transaction
     * */
    private static void updateTransactionDependentObjects(final Transaction transaction, String newTransactionId)
    {
        // Nothing to update without a transaction
        if (transaction == null)
            return;

        // If we have new ID as parameter, handle this
        String oldTransactionId = transaction.getId();
        if (newTransactionId != null)
        {
            if (transaction == null)
                return;

            // Notify subscribers of the change
            SyncQueueListenersManager.getInstance().transactionIdUpdated(oldTransactionId, newTransactionId);

            // Update transaction ID
            PersistentDataManager.getInstance().beginTransaction();
            // The id change and the rewrites of the pending actions sit in one DB transaction and
            // commit together.
            transaction.setId(newTransactionId);

            // Get all remaining actions and update accordingly
            List<TransactionUpdateAction> actions = (List<TransactionUpdateAction>) PersistentDataManager.getInstance().fetchObjects(
                    TransactionUpdateAction.class, "(transactionId == " + oldTransactionId + ")");

            for (TransactionUpdateAction action : actions)
            {
                // Skip the TRANSACTION_CREATE action
                if (action.getAction().equals(LogicIdentifier.TRANSACTION_CREATE.toString()))
                    continue;

                // Change the link to transaction in all other actions
                action.setTransactionId(newTransactionId);

                // Replace occurrence of old ID in the URL with new transaction ID
                String url = action.getPath();
                // This is a plain substring replace: every occurrence of the old id in the path
                // changes, e.g. "/api/packages/temp_1/documents" becomes "/api/packages/<new
                // id>/documents".
                if (url.contains(oldTransactionId))
                {
                    url = url.replace(oldTransactionId, newTransactionId);
                    action.setPath(url);
                }

                // Replace occurrence of old ID in the BODY with new transaction ID
                String json = action.getBody();
                if (json != null && json.contains(oldTransactionId))
                {
                    json = json.replace(oldTransactionId, newTransactionId);
                    action.setBody(json);
                }
            }

            // Transaction complete
            PersistentDataManager.getInstance().commitTransaction();

            // Now update the transaction ID in all related resources
            SyncQueueRunner.updateTransactionId(newTransactionId);

            // Now add an action TRANSACTION_UPDATE_AFTER_CREATION so we'll get new transaction JSON
            // and be able to update signer ID and other server specific stuff
            TransactionUpdateAction newAction = new TransactionUpdateAction();
            newAction.setAction(LogicIdentifier.TRANSACTION_UPDATE_AFTER_CREATION.toString());
            newAction.setHttpMethod("GET");
            newAction.setTransactionId(newTransactionId);
            newAction.setPath("/api/packages/{guid}".replace("{guid}", newTransactionId));
            newAction.setId(Util.generateUniqueId());
            // An epoch update time places this action ahead of any action stamped with a later
            // time whenever actions are ordered by updateTime ascending, as the fetches in
            // deleteAllUnnecessaryActions are.
            newAction.setUpdateTime(new Date(0)); // Set time to Jan 1, 1970
            newAction.setSignerId(null);

            // When this GET is processed it comes back through finishAction as
            // TRANSACTION_UPDATE_AFTER_CREATION, which swaps the local sender role id for the
            // server one.
            SyncQueueRunner.addAction(newAction);
        }
    }

    /**
     * Clears local transaction data and drops any pending delete marker, so a later
     * transactionDeletionAllowed call for this id does nothing.
     */
    static void forceTransactionReload(String transactionId)
    {
        TransactionViewModel.clearLocalTransactionData(transactionId);

        if (waitingForDelete.get(transactionId) != null)
            waitingForDelete.remove(transactionId);
    }

    /**
     * Will wipe off all unnecessary transaction modification actions for transactions that
     * are marked as deleted, or role update actions that could have multiple same action
     * requests
     * */
    static void deleteAllUnnecessaryActions()
    {
        // 1. Get all transaction delete actions
        List<TransactionUpdateAction> actions = (List<TransactionUpdateAction>) PersistentDataManager.getInstance().fetchObjects(
                TransactionUpdateAction.class, "(action == " + LogicIdentifier.TRANSACTION_DELETE + ")", "updateTime ASC");
        for (TransactionUpdateAction action : actions)
        {
            String transactionId = action.getTransactionId();

            if (transactionId == null)
            {
                PersistentDataManager.getInstance().deleteObject(action);
                continue;
            }

            List<TransactionUpdateAction> allTransactionActions = (List<TransactionUpdateAction>) PersistentDataManager.getInstance().fetchObjects(
                    TransactionUpdateAction.class, "(transactionId == " + transactionId + ") AND (id != " + action.getId()+ ")", "updateTime ASC");

            PersistentDataManager.getInstance().deleteObjects(allTransactionActions);

            // If this was local transaction, get rid of it as well
            if (transactionId != null && transactionId.indexOf("temp_") == 0)
            {
                PersistentDataManager.getInstance().deleteObject(action);
                TransactionViewModel.deleteLocalTransaction(transactionId);
            }
        }

        // 2. Do similar for all role updates that could have multiple same requests.
        // Only the most recent will be left
        actions = (List<TransactionUpdateAction>) PersistentDataManager.getInstance().fetchObjects(
                TransactionUpdateAction.class, "(action == " + LogicIdentifier.ROLE_UPDATE + ")", "updateTime DESC");

        Map<String, List<TransactionUpdateAction>> actionsMap = new HashMap<>();
        // Actions arrive newest first, so the first one seen for a path is kept and every later
        // one with the same path is older and is collected for deletion. For example, three
        // ROLE_UPDATE actions on one path stamped 3, 2 and 1 leave only the one stamped 3.
        for (TransactionUpdateAction action : actions)
        {
            String path = action.getPath();

            List<TransactionUpdateAction> theSameActions = actionsMap.get(path);
            if (theSameActions == null)
            {
                // If it's the first action from this role, nothing to delete
                actionsMap.put(path, new ArrayList<TransactionUpdateAction>());
                continue;
            }

            // If we have action for this role, this action is older and unnecessary
            theSameActions.add(action);
        }

        Set<String> keys = actionsMap.keySet();
        for (String key : keys)
        {
            List<TransactionUpdateAction> theSameActions = actionsMap.get(key);
            PersistentDataManager.getInstance().deleteObjects(theSameActions);
        }
    }

    /**
     * Permanently deletes specified transaction and all related resources.
     * @param transactionId The id of the transaction been delted
     * */
    public static void requestTransactionPermanentDelete(String transactionId)
    {
        // The stored value only marks presence. transactionDeletionAllowed does nothing for an id
        // without this marker.
        waitingForDelete.put(transactionId, "waitingToDelete");

        // When the open transaction is the one being deleted, deletion waits until
        // transactionDeletionAllowed is called with this id.
        if (MainActivity.transaction != null && MainActivity.transaction.getId().equals(transactionId))
        {
            // The transaction is currently open, notify the UI and wait for the user
            // before the transaction data is deleted
            TransactionViewModel.sendTransactionUpdateBroadcast(transactionId, TransactionViewModel.UserInterfaceAction.CLOSE_SDK_IF_TRANSACTION_DELETED,
                    TransactionViewModel.DisplayMode.NONE);
        }
        else
        {
            // There is no need to wait, just delete immediately
            transactionDeletionAllowed(transactionId);
        }
    }

    /**
     * Deletes in local DB all data related to the deleted transaction
     * */
    public static void transactionDeletionAllowed(String transactionId)
    {
        // Calls without a pending marker do nothing, so a repeated call deletes only once, and
        // forceTransactionReload cancels a pending delete.
        if (waitingForDelete.get(transactionId) == null)
            return;

        TransactionViewModel.deleteLocalTransaction(transactionId);

        // We will leave delete and trash transaction actions in order to do the request during next
        // synchronization, but we will delete all other actions for that transaction
        PersistentDataManager.getInstance().deleteObjects(TransactionUpdateAction.class, "(transactionId == " + transactionId + ") " +
                "AND (action != " + SyncProcessHandler.LogicIdentifier.TRANSACTION_DELETE + ") " +
                "AND (action != " + SyncProcessHandler.LogicIdentifier.TRANSACTION_TRASH + ")");

        waitingForDelete.remove(transactionId);
    }

    /**
     * The range is inclusive: codes 400 through 500 reload and 501 does not. Deleted-package 403s
     * and document-flattening 400s are excluded first.
     */
    static boolean needTransactionReload(Error error)
    {
        // A deleted transaction is not reloaded
        if (isTransactionDeleted(error))
            return false;

        // If error due to bad content of files
        if (isDocUploadError(error))
            return false;

        // Other errors in the 400-500 range require a reload
        return error.getCode() >= 400 && error.getCode() <= 500;
    }

    static boolean isTransactionDeleted(Error error)
    {
        // Only these two message keys count as deleted. Any other 403 falls through to the reload
        // range in needTransactionReload.
        if (error.getCode() == 403 && error.getMessageKey().equals("error.forbidden.cannotAccessDeletedPkg"))
            return true;

        return error.getCode() == 403 && error.getMessageKey().equals("error.forbidden.cannotEditDeletePkg");
    }

    static boolean isDocUploadError(Error error)
    {
        return error.getCode() == Error.ERROR_400 && error.getMessageKey().equals("error.validation.verifyDocument.couldNotBeFlattened");
    }
}
