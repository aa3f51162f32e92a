/*
 * Acts as a static view model between the UI transaction models and the locally persisted
 * transaction store, with no instance state of its own. It loads transactions from the server or
 * from the local store and works out the display mode and the role lists a signing session shows.
 * It then drives each signing step (consent, click-to-accept, field edits, signature approvals,
 * document confirmation and completion). Each step writes the change to the UI model and to the
 * stored copy inside a beginTransaction/commitTransaction pair, and queues a matching action
 * through SyncQueueHandler. The UI is told what to do through Broadcaster messages on the
 * "com.renbedex.sdk.TransactionUpdate" channel, whose payload maps use the key constants below.
 * Most steps first check getDisplayMode and the transaction's current role, so the status and
 * current role of the UI transaction decide which path runs.
 */
package com.renbedex.sdk.app_view_model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.Log;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.TransactionListListener;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.esl.Document;
import com.renbedex.sdk.backend.datastore.esl.Transaction;
import com.renbedex.sdk.backend.datastore.eslRealmObject;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.backend.network.APICall;
import com.renbedex.sdk.backend.network.FileAPI;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.backend.sync.SyncProcessHandler;
import com.renbedex.sdk.backend.sync.SyncQueueHandler;
import com.renbedex.sdk.backend.tools.Broadcaster;
import com.renbedex.sdk.datamodel.TransactionsOverview;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.DocumentViewer;
import com.renbedex.sdk.ui.models.Approval;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.ui.models.Role;
import com.renbedex.sdk.ui.models.Signer;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and no field holds mutable state, so all behaviour depends on the
 * arguments, the PersistentDataManager singleton, the current Identity and the SDK's registered
 * listener.
 */
@Keep
public class TransactionViewModel {

    /**
     * UI state a transaction or document is shown in, computed by getDisplayMode. Its toString()
     * name is what broadcasts carry under DISPLAY_MODE_KEY, so renaming a constant changes the
     * string every receiver compares against.
     */
    public enum DisplayMode {
        NONE, EDIT, EDIT_DISABLED, SIGNING, COMPLETED, WAITING_FOR_COMPLETION
    }

    /**
     * Which in-person affidavit screens apply, derived only from the ceremony flags in
     * getAffidavitDisplayMode.
     */
    public enum AffidavitDisplayMode {
        DISPLAY_FOR_FIRST_PERSON, DISPLAY_FOR_SECOND_PERSON, DISPLAY_FOR_BOTH, DISPLAY_NONE
    }

    /**
     * Instruction sent to the UI in each broadcast, as its toString() name under ACTION_KEY.
     * Receivers switch on these names, so the constant names are part of the broadcast contract.
     */
    public enum UserInterfaceAction {
        NONE, REDRAW, REFRESH, CLOSE_SDK_IF_TRANSACTION_DELETED, CLOSE_SDK_AFTER_OPT_OUT, CLOSE_SDK_AFTER_SESSION_COMPLETED, GET_VALUE, TRANSACTION_STATE_UPDATED, CONSENT_APPROVAL_REQUESTED, SIGNER_SWITCH_REQUESTED, REQUIRED_FIELD_VALUE_NEEDED, FIELD_HAS_TOO_LONG_VALUE, SHOW_EVIDENCE_SUMMARY, SCROLL_TO_DOCUMENT_AND_PAGE
    }

    /**
     * Keys of the info maps passed to Broadcaster.broadcast. TRANSACTION_ID_KEY, ACTION_KEY and
     * DISPLAY_MODE_KEY are filled by every send method below except sendScrollToPageBroadcast,
     * which leaves out the display mode.
     */
    public static final String TRANSACTION_ID_KEY = "transactionId";
    /**
     * Set as keys in the map returned by getTransactionDisplayInfo. The second is also used as the
     * extra key of the ordered-signing broadcast in switchSigner.
     */
    public static final String IS_CONSENT_NECESSARY_KEY = "com.vasco.renbeDex.android.sdk.transactionViewModel.isConsentNecessary.key";
    public static final String TRANSACTION_DISPLAY_ERROR_KEY = "com.vasco.renbeDex.android.sdk.transactionViewModel.transactionDisplayError.key";
    /**
     * Holds the local PDF path in the SHOW_EVIDENCE_SUMMARY broadcast. The key is absent when the
     * download failed, which is how a receiver can tell the two outcomes apart.
     */
    public static final String EVIDENCE_SUMMARY_PDF_PATH_KEY = "EvidenceSummaryPathForPDF";
    public static final String ACTION_KEY = "action";
    public static final String DISPLAY_MODE_KEY = "displayMode";
    public static final String DOCUMENT_ID_KEY = "documentId";
    public static final String APPROVAL_ID_KEY = "approvalId";
    public static final String FIELD_ID_KEY = "fieldId";
    public static final String ROLE_ID_KEY = "roleId";
    public static final String SIGNER_NAME_KEY = "signerName";
    /**
     * The page number is stored as a String, not an Integer, by sendScrollToPageBroadcast.
     */
    public static final String PAGE_NUMBER_KEY = "pageNumberInDocument";

    /**
     * Looks the id up in the store as given. If nothing is found, it maps the id through
     * CreateTransactionViewModel.getServerTransactionId and tries once more, so either the locally
     * created id or the server id finds the record. It returns the stored object as the store
     * hands it back, without the copyObject step that getLocalTransaction adds. Null or empty ids
     * return null without touching the store.
     */
    public static Transaction getLocalTransactionObj(String transactionId) {

        if (transactionId == null || transactionId.isEmpty()) return null;
        Transaction transaction = PersistentDataManager.getInstance().getTransaction(transactionId);
        if (transaction == null) {
            final String id = CreateTransactionViewModel.getServerTransactionId(transactionId);
            // When the mapping returns the same id, a second lookup would only repeat the first,
            // so the miss is final.
            if (transactionId.equals(id)) return null;
            transaction = PersistentDataManager.getInstance().getTransaction(id);
        }
        return transaction;
    }

    /**
     * Builds the UI model from the object returned by eslRealmObject.copyObject rather than from
     * the stored object itself. Null is returned when there is no stored record or when the copy
     * fails.
     */
    public static com.renbedex.sdk.ui.models.Transaction getLocalTransaction(String transactionId) {
        Transaction transaction = getLocalTransactionObj(transactionId);
        if (transaction == null) return null;
        Transaction copiedTransaction = (Transaction) eslRealmObject.copyObject(transaction, Transaction.class);
        if (copiedTransaction != null) {
            return copiedTransaction.convertToUIModelObject();
        }
        return null;
    }

    /**
     * Reports the result through the listener with either a UI transaction or an error. The server
     * path runs only when the device is online and no TransactionUpdateAction is queued for this
     * guid; every other case answers from the local store. With downloadDocuments set, the
     * listener is called only after every document file has been fetched.
     */
    public static void getTransaction(String guid, boolean downloadDocuments, final TransactionFetchListener listener) {

        if (guid == null || guid.isEmpty()) {
            if (listener != null) {
                listener.transactionFetched(null, new com.renbedex.sdk.utility.Error(com.renbedex.sdk.utility.Error.TRANSACTION_ID_MISSING_ERROR, "GUID.missing.error", "Transaction guid can not be null or empty."));
            }
            return;
        }

        // Queued update actions are local edits not yet sent. The success path below deletes the
        // stored copy and stores the server version, so fetching now would replace those edits
        // with server state before they are synced; the local copy is served instead.
        if (Reachability.getSharedInstance().isConnected() && !hasActionsLeft(guid)) {
            // The map fills the {guid} placeholder of the endpoint path. The rawSignatureCapture
            // entry travels in the same map to APICall.execute.
            HashMap<String, String> replace = new HashMap<>();
            replace.put("guid", guid);
            replace.put("rawSignatureCapture", "true");

            APICall.execute("/api/packages/{guid}", APICall.Method.GET, replace, null, Map.class, new APICall.APICallListener() {
                @Override
                public void requestSucceeded(Object object) {

                    final Map<String, Object> transactionData = (Map<String, Object>) object;

                    if (transactionData != null) {

                        // Packages whose status is COMPLETED skip the unsupported-feature check,
                        // so a completed transaction with attachments or notarization still loads.
                        // For any other status, only the first error from
                        // getUnsupportedFeatureErrors is reported and nothing is stored.
                        if (!transactionData.get("status").equals("COMPLETED")) {
                            final ArrayList<com.renbedex.sdk.utility.Error> errors = getUnsupportedFeatureErrors(transactionData);
                            if (errors.size() > 0) {
                                if (listener != null) {
                                    listener.transactionFetched(null, errors.get(0));
                                }
                                return;
                            }
                        }

                        // Converts the raw response map into the store model.
                        // updateRolesInitialOrder runs before the object is persisted, so the
                        // stored copy keeps that order.
                        Transaction transaction = (Transaction) Util.convertObject(object, Transaction.class);
                        transaction.updateRolesInitialOrder();
                        // Every stored transaction with this id is deleted with its child objects,
                        // and the new one is created inside the same begin/commit pair. The store
                        // therefore ends with exactly one copy. createObjectNoTransaction relies
                        // on this surrounding transaction being open.
                        PersistentDataManager.getInstance().beginTransaction();
                        ArrayList<Transaction> allPreviousTransactions = (ArrayList<Transaction>) (ArrayList) PersistentDataManager.getInstance().fetchObjects(Transaction.class, "id == " + transaction.getId());
                        for (Transaction previousTransaction: allPreviousTransactions) {
                            PersistentDataManager.getInstance().deleteTransactionWithAllObjects(previousTransaction);
                        }
                        PersistentDataManager.getInstance().createObjectNoTransaction(transaction);
                        PersistentDataManager.getInstance().commitTransaction();
                        // Once the transaction counts as signed for the session, the recorder
                        // folder kept under its id is removed.
                        if (transaction.isSignedForSession()) {
                            ResourceManager.deleteFolder(ResourceManager.recorderFolderPath(transaction.getId()));
                        }

                        final com.renbedex.sdk.ui.models.Transaction uiTransaction = transaction == null ? null : transaction.convertToUIModelObject();
                        // One remote URL and one local path are built per document in the same
                        // order, so FileAPI.fetchFiles pairs them by position. On a download error
                        // the listener gets only the error, although the store has already been
                        // updated above.
                        if (downloadDocuments && transaction != null) {
                            ArrayList<String> remote = new ArrayList();
                            ArrayList<String> local = new ArrayList();
                            for (Document document : transaction.getDocuments()) {
                                remote.add(transaction.getDownloadURLforDocument(document, true));
                                local.add(ResourceManager.localDocumentPath(transaction.getId(), document.getId()));
                            }
                            FileAPI.fetchFiles(remote.toArray(new String[remote.size()]), local.toArray(new String[local.size()]), new FileAPI.FileDownloadAPIListener() {
                                @Override
                                public void downloadFinishedWithSuccess() {
                                    if (listener != null) {
                                        listener.transactionFetched(uiTransaction, null);
                                    }
                                }

                                @Override
                                public void downloadFinishedWithError(@Nullable com.renbedex.sdk.utility.Error error) {
                                    Log.d("APP", "*** DOWNLOAD FINISHED ***" + error.toString());
                                    if (listener != null) {
                                        listener.transactionFetched(null, error);
                                    }
                                }
                            });
                        } else if (listener != null) {
                            listener.transactionFetched(uiTransaction, null);
                        }
                    } else if (listener != null) {
                        listener.transactionFetched(null, new com.renbedex.sdk.utility.Error(com.renbedex.sdk.utility.Error.TRANSACTION_FETCH_FAILED, "transaction.fetch.failed", ""));
                    }

                }

                @Override
                public void requestFailed(com.renbedex.sdk.utility.Error error) {
                    // The specific request error is replaced by the generic unknownError before it
                    // reaches the listener.
                    if (listener != null) {
                        listener.transactionFetched(null, com.renbedex.sdk.utility.Error.unknownError);
                    }
                }
            });

        } else {
            // When offline or with pending local actions, provide saved data (if any)

            Transaction transaction = PersistentDataManager.getInstance().getTransaction(guid);
            // A missing stored copy is reported as NETWORK_DISCONNECTED whichever of the two
            // conditions (offline or pending actions) led to this branch.
            if (transaction == null) {
                if (listener != null) {
                    listener.transactionFetched(null, new com.renbedex.sdk.utility.Error(com.renbedex.sdk.utility.Error.NETWORK_DISCONNECTED, "transactionFetcher.network.error", "Can not fetch transaction while offline"));
                }
            } else {
                if (listener != null) {

                    // Return a copied version of the stored transaction
                    Transaction copiedTransaction = (Transaction) eslRealmObject.copyObject(transaction, Transaction.class);
                    if(copiedTransaction != null) {
                        listener.transactionFetched(copiedTransaction.convertToUIModelObject(), null);
                    }
                    else {
                        listener.transactionFetched(null, com.renbedex.sdk.utility.Error.unknownError);
                    }
                }
            }
        }
    }

    /**
     * Counts the queued TransactionUpdateAction rows for the guid, using a query string built by
     * concatenation and sorted by updateTime. It returns true as soon as at least one exists.
     */
    private static boolean hasActionsLeft(String transactionGuid) {
        return PersistentDataManager.getInstance().fetchObjects(TransactionUpdateAction.class, "(transactionId == " + transactionGuid + ")", "updateTime ASC").size() > 0;
    }

    /**
     * Fetches one page of a filtered transaction list from the server; this method never reads the
     * local store. When offline, the listener gets NETWORK_DISCONNECTED at once. The filter
     * decides the predefined/query/type request parameters, and the listener receives the
     * converted simple transactions together with the server's total count.
     */
    public static void getTransactionList(final com.renbedex.sdk.datamodel.manage.Transaction.TransactionFilter transactionFilter, @Nullable String search, final int from, int pageSize, boolean useInternalApi, final TransactionListListener listener) {

        if (!Reachability.getSharedInstance().isConnected()) {
            if (listener != null) {
                listener.downloadTransactionListFailed(new com.renbedex.sdk.utility.Error(com.renbedex.sdk.utility.Error.NETWORK_DISCONNECTED, "transactionFetcher.network.error", "Can not fetch transaction while offline"));
            }
            return;
        }

        Identity userIdentity = Identity.getIdentity();
        // With useInternalApi the token is the identity's email, otherwise the main session token.
        // It is only checked for null here and is not passed to APICall.execute.
        String owner = userIdentity == null ? null : userIdentity.getEmail();
        String token = useInternalApi ? owner : SessionViewModel.getMainToken();

        String endpoint = useInternalApi ? "/mobile/transactions" : "/api/packages";

        if (token == null) {
            if (listener != null) {
                listener.downloadTransactionListFailed(new com.renbedex.sdk.utility.Error(com.renbedex.sdk.utility.Error.AUTHENTICATION_ERROR, "auth.error", "Wrong Authentication for fetching transaction list."));
            }
            return;
        }

        String predefined = null;
        String query = null;
        String type = null;

        // Maps each filter to request parameters. CREATED_BY_CURRENT_USER sets only predefined,
        // DRAFTS, INBOX and TRASHED set only query, and TEMPLATES sets only type. Any filter value
        // without a case ends in TRANSACTION_TYPE_NOT_SUPPORTED and no request is made.
        switch (transactionFilter) {
            case CREATED_BY_CURRENT_USER:
                predefined = "all";
                break;
            case REQUIRES_YOUR_SIGNATURE:
                query = "inbox";
                predefined = "awaitingSignature";
                break;
            case EXPIRING_SOON:
                query = "inbox";
                predefined = "expiringSoon";
                break;
            case COMPLETED:
                query = "inbox";
                predefined = "completed";
                break;
            case CANCELED:
                query = "drafts";
                predefined = "OPTED_OUT";
                break;
            case DRAFTS:
                query = "drafts";
                break;
            case TEMPLATES:
                type = "template";
                break;
            case INBOX: {
                query = "inbox";
            } break;
            case TRASHED: {
                query = "trashed";
            } break;
            case IN_PROGRESS:
                query = "inbox";
                predefined = "sent";
                break;
            default:
                if (listener != null) {
                    listener.downloadTransactionListFailed(new com.renbedex.sdk.utility.Error(com.renbedex.sdk.utility.Error.TRANSACTION_TYPE_NOT_SUPPORTED, "transactionType.not.supported.error", "Transation type not supported for fetching transaction list."));
                }
                return;
        }

        // Each optional parameter includes its own leading '&' and collapses to an empty string
        // when unset, so the fixed part of the query string below needs no extra separators.
        String predefinedParameter = predefined == null ? "" : "&predefined=" + predefined;
        String typeParameter = type == null ? "" : "&type=" + type;
        String queryParameter = query == null ? "" : "&query=" + query;

        String searchText = (search == null) ? "" : search;
        // The caller's from is zero-based while the request uses a one-based inclusive range. For
        // example, from=0 and pageSize=20 give from=1&to=20, and from=20 gives from=21&to=40.
        int fromIdx = from + 1;
        int toIdx = fromIdx + pageSize - 1;
        // The search text is inserted into the query exactly as given, and a null search becomes
        // an empty search= parameter.
        String params = "search="+searchText+"&from="+fromIdx+"&to="+toIdx+"&dir=desc&sort=updated"+predefinedParameter+typeParameter+queryParameter;

        APICall.execute(endpoint + "?" + params, APICall.Method.GET, null, null, Map.class, new APICall.APICallListener() {
            @Override
            public void requestSucceeded(Object object) {

                Map<String, Object> dict = (Map<String, Object>) object;
                ArrayList<Transaction> transactions = new ArrayList<>();

                // The count is expected as a Double in the parsed map and is truncated to int. A
                // response without count reports 0, and a response without results gives an empty
                // page.
                int totalCount = (dict.containsKey("count")) ? ((Double) dict.get("count")).intValue() : 0;
                ArrayList<Map<String, Object>> results = (dict.containsKey("results")) ? (ArrayList<Map<String, Object>>) dict.get("results") : new ArrayList<Map<String, Object>>();

                if (results != null) {
                    for (Map<String, Object> transactionMap: results) {
                        Transaction transaction = (Transaction) Util.convertObject(transactionMap, Transaction.class);
                        transactions.add(transaction);
                    }
                }

                if(listener != null) {
                    ArrayList<com.renbedex.sdk.datamodel.manage.Transaction> simpleTransactionList = new ArrayList<>();

                    for (Transaction transaction : transactions) {
                        // The flag passed to getSimpleTransaction is true only for the TEMPLATES
                        // filter. The listener receives the caller's zero-based from, not the
                        // one-based index sent to the server.
                        com.renbedex.sdk.datamodel.manage.Transaction simpleTransaction = transaction.getSimpleTransaction(transactionFilter == com.renbedex.sdk.datamodel.manage.Transaction.TransactionFilter.TEMPLATES);
                        simpleTransactionList.add(simpleTransaction);
                    }

                    listener.downloadTransactionListSucceeded(transactionFilter, from, simpleTransactionList, totalCount);
                }
            }

            @Override
            public void requestFailed(com.renbedex.sdk.utility.Error error) {
                if (listener != null) {
                    listener.downloadTransactionListFailed(error);
                }
            }
        });
    }

    /**
     * Removes the transaction files through ResourceManager first, then every transaction record
     * in the store.
     */
    public static void dropAllTransactions() {
        ResourceManager.dropAllTransactionsFiles();
        PersistentDataManager.getInstance().dropAllTransactions();
    }

    /**
     * A document that already has an accepted signature is shown as EDIT_DISABLED while the
     * transaction as a whole is in EDIT. Every other mode is passed through unchanged, and a null
     * document never changes the mode.
     */
    public static DisplayMode getDisplayMode(com.renbedex.sdk.ui.models.Transaction transaction, com.renbedex.sdk.ui.models.Document document) {
        DisplayMode mode = getDisplayMode(transaction);
        return (mode == DisplayMode.EDIT && document != null && document.hasAcceptedSignature()) ? DisplayMode.EDIT_DISABLED : mode;
    }

    /**
     * Checks are ordered, and the first match wins. For example, a trashed SENT package gives
     * EDIT_DISABLED because the trashed test comes before the SENT tests, and a trashed EXPIRED
     * package still gives EDIT because EXPIRED is tested first.
     */
    public static DisplayMode getDisplayMode(com.renbedex.sdk.ui.models.Transaction transaction) {
        try {
            if (transaction == null) {
                return DisplayMode.NONE;
            }

            if (transaction != null) {
                String status = transaction.getStatus();
                boolean trashed = transaction.isTrashed();
                boolean optedOutOrDeclined = transaction.getStatus().equals("OPTED_OUT") || transaction.getStatus().equals("DECLINED");

                // A non-trashed draft is editable until signing has started, after which it is
                // shown read-only.
                if (status != null && status.equals("DRAFT") && !trashed) {
                    if (transaction.isSigningStarted()) {
                        return DisplayMode.EDIT_DISABLED;
                    } else {
                        return DisplayMode.EDIT;
                    }
                } else if (status != null && status.equals("EXPIRED")) {
                    return DisplayMode.EDIT;
                } else if (trashed) {
                    return DisplayMode.EDIT_DISABLED;
                } else if (optedOutOrDeclined) {
                    return DisplayMode.EDIT;
                } else if (status != null && status.equals("COMPLETED")) {
                    return DisplayMode.COMPLETED;
                } else if (status != null && status.equals("SENT") && transaction.isFullySignedAndNotCompleted()) {
                    if (!transaction.getOwner().getEmail().equals(Identity.getIdentity().getEmail())) {
                        return DisplayMode.COMPLETED;
                    } else {
                        return DisplayMode.WAITING_FOR_COMPLETION;
                    }
                } else if (status != null && status.equals("SENT") && !trashed) {
                    return DisplayMode.SIGNING;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DisplayMode.NONE;
    }

    /**
     * Sends the basic transaction update. The action and mode go out as their enum names, so
     * receivers get strings, not enum values.
     */
    public static void sendTransactionUpdateBroadcast(String transactionGuid, UserInterfaceAction userInterfaceAction, DisplayMode displayMode) {
        Map<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put(TRANSACTION_ID_KEY, transactionGuid);
        infoMap.put(ACTION_KEY, userInterfaceAction.toString());
        infoMap.put(DISPLAY_MODE_KEY, displayMode.toString());
        Broadcaster.broadcast("com.renbedex.sdk.TransactionUpdate", infoMap);
    }

    /**
     * Same payload plus one extra Integer entry under the caller's key.
     */
    public static void sendTransactionUpdateBroadcast(String transactionGuid, UserInterfaceAction userInterfaceAction, DisplayMode displayMode, String key, int value) {
        Map<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put(TRANSACTION_ID_KEY, transactionGuid);
        infoMap.put(ACTION_KEY, userInterfaceAction.toString());
        infoMap.put(DISPLAY_MODE_KEY, displayMode.toString());
        infoMap.put(key, value);
        Broadcaster.broadcast("com.renbedex.sdk.TransactionUpdate", infoMap);
    }

    /**
     * Same payload plus one extra String entry under the caller's key, used for example for the
     * evidence summary PDF path.
     */
    public static void sendTransactionUpdateBroadcast(String transactionGuid, UserInterfaceAction userInterfaceAction, DisplayMode displayMode, String key, String value) {
        Map<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put(TRANSACTION_ID_KEY, transactionGuid);
        infoMap.put(ACTION_KEY, userInterfaceAction.toString());
        infoMap.put(DISPLAY_MODE_KEY, displayMode.toString());
        infoMap.put(key, value);
        Broadcaster.broadcast("com.renbedex.sdk.TransactionUpdate", infoMap);
    }

    /**
     * Adds document, approval and field ids to the payload, and any of them may be null. Callers
     * signalling FIELD_HAS_TOO_LONG_VALUE pass only the field's unique id, with null document and
     * approval.
     */
    public static void sendFieldUpdateBroadcast(String transactionGuid, String documentId, String approvalId, String fieldId, UserInterfaceAction userInterfaceAction, DisplayMode displayMode) {
        Map<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put(TRANSACTION_ID_KEY, transactionGuid);
        infoMap.put(ACTION_KEY, userInterfaceAction.toString());
        infoMap.put(DISPLAY_MODE_KEY, displayMode.toString());
        infoMap.put(DOCUMENT_ID_KEY, documentId);
        infoMap.put(APPROVAL_ID_KEY, approvalId);
        infoMap.put(FIELD_ID_KEY, fieldId);
        Broadcaster.broadcast("com.renbedex.sdk.TransactionUpdate", infoMap);
    }

    // Returns true if a "sendFieldUpdate" broadcast was sent
    private static boolean sendUpdateBroadcastAfterApproving(com.renbedex.sdk.ui.models.Transaction uiTransaction, Document document, Role role, boolean forceSync) {
        if (document.isAcceptedAndNotSignedByRole(role.getUserRoleIds()) || forceSync) {
            sendFieldUpdateBroadcast(uiTransaction.getId(), document.getId(), null, null, UserInterfaceAction.TRANSACTION_STATE_UPDATED, DisplayMode.SIGNING);
            return true;
        }
        return false;
    }

    /**
     * Asks the UI to change signer. The role id and display name let the receiver label and select
     * the next role, and the mode is always SIGNING.
     */
    private static void sendSignerSwitchBroadcast(String transactionGuid, String roleId, String signerName) {
        Map<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put(TRANSACTION_ID_KEY, transactionGuid);
        infoMap.put(ROLE_ID_KEY, roleId);
        infoMap.put(SIGNER_NAME_KEY, signerName);
        infoMap.put(ACTION_KEY, UserInterfaceAction.SIGNER_SWITCH_REQUESTED.toString());
        infoMap.put(DISPLAY_MODE_KEY, DisplayMode.SIGNING.toString());
        Broadcaster.broadcast("com.renbedex.sdk.TransactionUpdate", infoMap);
    }

    /**
     * Asks the UI to scroll to a page of a document. transactionCompletion always passes page 0,
     * the first page of the next document. This payload carries no DISPLAY_MODE_KEY.
     */
    private static void sendScrollToPageBroadcast(String transactionGuid, String documentGuid, int page) {
        Map<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put(ACTION_KEY, UserInterfaceAction.SCROLL_TO_DOCUMENT_AND_PAGE.toString());
        infoMap.put(TRANSACTION_ID_KEY, transactionGuid);
        infoMap.put(PAGE_NUMBER_KEY, Integer.valueOf(page).toString());
        infoMap.put(DOCUMENT_ID_KEY, documentGuid);
        Broadcaster.broadcast("com.renbedex.sdk.TransactionUpdate", infoMap);
    }

    /**
     * The master in-person affidavit switch overrides the two individual flags. Otherwise each
     * flag disables one screen. For example, first disabled and second enabled gives
     * DISPLAY_FOR_SECOND_PERSON, and both disabled gives DISPLAY_NONE.
     */
    public static AffidavitDisplayMode getAffidavitDisplayMode(com.renbedex.sdk.ui.models.Transaction transaction) {
        if (transaction.getSettings().getCeremony().isDisableInPersonAffidavit()) {
            return AffidavitDisplayMode.DISPLAY_NONE;
        }
        boolean isDisplayFirstAffidavit = !transaction.getSettings().getCeremony().isDisableFirstInPersonAffidavit();
        boolean isDisplaySecondAffidavit = !transaction.getSettings().getCeremony().isDisableSecondInPersonAffidavit();
        if (!isDisplayFirstAffidavit && !isDisplaySecondAffidavit) {
            return AffidavitDisplayMode.DISPLAY_NONE;
        } else if (!isDisplayFirstAffidavit) {
            return AffidavitDisplayMode.DISPLAY_FOR_SECOND_PERSON;
        } else if (!isDisplaySecondAffidavit) {
            return AffidavitDisplayMode.DISPLAY_FOR_FIRST_PERSON;
        } else {
            return AffidavitDisplayMode.DISPLAY_FOR_BOTH;
        }
    }

    /**
     * Returns null unless the transaction is in sign mode. A role passed in stays current while it
     * is unsigned. Otherwise the first suitable unsigned role is taken in the order of
     * rolesForSigningSession, which is null outside SIGNING and the EDIT modes.
     */
    @Nullable
    public static Role getCurrentRole(com.renbedex.sdk.ui.models.Transaction transaction, Role role) {
        if (transaction.isInSignMode()) {
            if (role != null && !role.isSigned()) {
                return role;
            }
            List<Role> roles = rolesForSigningSession(transaction);
            if (roles != null) {
                // In person: first unsigned role, skipping the package owner once it was shown
                if (transaction.getSettings().getCeremony().isInPerson()) {
                    for (Role currentRole: roles) {
                        // When the owner is hidden for in-person signing and has already been
                        // shown once, the sender's role is passed over, so the session moves on to
                        // the next unsigned signer.
                        if (transaction.getSettings().getCeremony().isHidePackageOwnerInPerson() && transaction.getSettings().getCeremony().isShowedPackageOwner() && transaction.isSender(currentRole)) {
                            continue;
                        }
                        if (currentRole.isSigned()) {
                            continue;
                        }
                        return currentRole;
                    }
                }
                // Match role from roles with signers matching identity role
                else {
                    // Remote signing: only a role whose email equals the identity's email can
                    // become current, so the user can never pick up another signer's turn.
                    String email = Identity.getIdentity().getEmail();
                    for (Role currentRole : roles) {
                        if (email.equals(currentRole.getEmail()) && !currentRole.isSigned()) {
                            return currentRole;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the roles in their list order. Every role before the given one must be signed;
     * reaching the given role unsigned returns true. For example, with roles A signed, B unsigned
     * and C, the call for B is true and the call for C is false because B is met first. An already
     * signed role, or one not in the list, gives false.
     */
    private static boolean canRoleSignOnlyForOrderedSigning(com.renbedex.sdk.ui.models.Transaction transaction, Role role) {
        if (role.isSigned()) {
            return false;
        }
        List<Role> roles = transaction.getRoles();
        for (Role currentRole: roles) {
            if (currentRole.isSigned() || currentRole.getId().equals(role.getId())) {
                if (!currentRole.isSigned() && currentRole.getId().equals(role.getId())) {
                    return true;
                }
            }
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * Changes nothing unless a current role exists and it is the owner's turn. Without ordered
     * signing and without hiding the owner in person, the identity's own role becomes current. The
     * loop does not stop at the first match, so when several roles are identity roles the last one
     * in the list is kept.
     */
    public static void setIdentityRoleToCurrentRoleIfPossible(com.renbedex.sdk.ui.models.Transaction transaction) {
        boolean isOrderedSigning = transaction.isOrderedSigning();
        boolean hasCurrentRole = transaction.getIfCurrentRoleExists();
        boolean ownerTurn = transaction.isOwnerTurn();
        if (!hasCurrentRole || !ownerTurn) {
            return;
        }


        if (transaction.isInSignMode()) {
            List<Role> roles = rolesForSigningSession(transaction);
            if (roles == null) {
                return;
            }
            for (Role role: roles) {
                if (!isOrderedSigning && !transaction.getSettings().getCeremony().isHidePackageOwnerInPerson() && role.isIdentityRole()) {
                    transaction.setCurrentRole(role);
                }
            }
        }
    }

    /**
     * Same as the overload below with no preselected role, so the current role is looked up there.
     */
    public static Map<String, Object> getTransactionDisplayInfo(com.renbedex.sdk.ui.models.Transaction transaction) {
        return getTransactionDisplayInfo(transaction, null);
    }

    /**
     * Outside SIGNING the map is empty, so callers must treat missing keys as "no consent needed,
     * no error". For ordered signing, an unsigned role whose turn has not come yet adds an
     * ORDER_SIGNING_VIOLATED error under TRANSACTION_DISPLAY_ERROR_KEY. The role is taken from
     * getCurrentRole when none is given.
     */
    public static Map<String, Object> getTransactionDisplayInfo(com.renbedex.sdk.ui.models.Transaction transaction, Role role) {
        Map<String, Object> infoMap = new HashMap<String, Object>();
        DisplayMode displayMode = getDisplayMode(transaction);
        if (displayMode != DisplayMode.SIGNING) {
            return infoMap;
        }
        boolean displayingConsentNecessary = isDisplayingConsentNecessary(transaction);
        infoMap.put(IS_CONSENT_NECESSARY_KEY, displayingConsentNecessary);
        if (transaction.isOrderedSigning()) {
            if (role == null) {
                role = getCurrentRole(transaction, null);
            }
            if (role != null && !role.isSigned() && !canRoleSignOnlyForOrderedSigning(transaction, role)) {
                infoMap.put(IS_CONSENT_NECESSARY_KEY, displayingConsentNecessary);
                infoMap.put(TRANSACTION_DISPLAY_ERROR_KEY, new com.renbedex.sdk.utility.Error(com.renbedex.sdk.utility.Error.ORDER_SIGNING_VIOLATED, "signing.order_violated", "Signing order violated"));
            }
        }

        return infoMap;
    }

    /**
     * Marks the stored copy COMPLETED inside a store transaction when it exists. The UI model is
     * updated and the completion is queued even without a stored copy. The state broadcast goes
     * out before the REDRAW so receivers see the new state before they redraw.
     */
    public static void completeTransaction(com.renbedex.sdk.ui.models.Transaction transaction) {
        Transaction localTransaction = PersistentDataManager.getInstance().getTransaction(transaction.getId());
        if (localTransaction != null) {
            PersistentDataManager.getInstance().beginTransaction();
            localTransaction.setStatus("COMPLETED");
            PersistentDataManager.getInstance().commitTransaction();
        }
        transaction.setStatus("COMPLETED");
        new SyncQueueHandler().completeTransaction(transaction.getId());
        sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.TRANSACTION_STATE_UPDATED, DisplayMode.COMPLETED);
        sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.COMPLETED);
    }

    /**
     * A null listener returns before any request is sent. The startDate substitution is the date
     * produced by Util.dateAdjustedWith with -30 as its third argument, formatted as yyyy-MM-dd.
     */
    public static void transactionsActivityOverview(final RenbeDex.TransactionsOverviewListener listener) {

        if (listener == null) return;

            HashMap<String, String> substitutions = new HashMap<>();
            substitutions.put("startDate", Util.stringFromDate(Util.dateAdjustedWith(0, 0, -30, 0, 0), "yyyy-MM-dd"));
            APICall.execute("/api/packages/overview", APICall.Method.GET, substitutions, null, new APICall.APICallListener() {

                @Override
                public void requestSucceeded(Object response) {
                    if (listener != null) {
                        Map<String, Object> responseMap = (Map<String, Object>) response;
                        TransactionsOverview overview = new TransactionsOverview();
                        // Each counter is expected as a Double in the response map and is
                        // truncated to int, in the same way as the list count in
                        // getTransactionList.
                        overview.setTransactions((int) ((double) (Double) responseMap.get("transactions")));
                        overview.setRequireMySignature((int) ((double) (Double) responseMap.get("require_my_signature")));
                        overview.setWaitingOnOthers((int) ((double) (Double) responseMap.get("waiting_on_others")));
                        overview.setAboutToExpire((int) ((double) (Double) responseMap.get("about_to_expire")));
                        overview.setExpired((int) ((double) (Double) responseMap.get("expired")));
                        overview.setCompleted((int) ((double) (Double) responseMap.get("completed")));
                        overview.setDraft((int) ((double) (Double) responseMap.get("draft")));
                        overview.setCancelled((int) ((double) (Double) responseMap.get("cancelled")));
                        overview.setInProgress((int) ((double) (Double) responseMap.get("in_progress")));
                        listener.transactionsOverviewFetchSucceeded(overview);
                    }
                }

                @Override
                public void requestFailed(com.renbedex.sdk.utility.Error error) {
                    if (listener != null) {
                        listener.transactionsOverviewFetchFailed(error);
                    }

                    // The error is logged after the listener has been told.
                    Log.e("SDK", error.toString());
                }
            });
    }

    /**
     * Clears one transaction's local data in three steps. First the transaction record and its
     * child objects go, inside a store transaction. Then its queued TransactionUpdateAction rows
     * are deleted, and finally its downloaded files. When no stored transaction matches the
     * resolved id, the method returns before any step, so leftover actions or files for that id
     * stay.
     */
    public static void clearLocalTransactionData(String transactionGuid) {
        // We don't know if the transactionGuid we got is the temporary or permanent guid.
        // If so, we must check and obtain the permanent one in order to properly clear it.

        String currentGuid = CreateTransactionViewModel.getCurrentTransactionIdFromId(transactionGuid);
        Transaction localTransaction = PersistentDataManager.getInstance().getTransaction(currentGuid);
        if (localTransaction == null) {
            return;
        }

        // Transaction object
        {
            PersistentDataManager.getInstance().beginTransaction();
            PersistentDataManager.getInstance().deleteTransactionWithAllObjects(localTransaction);
            PersistentDataManager.getInstance().commitTransaction();
        }

        // TransactionUpdateAction objects
        {
            PersistentDataManager.getInstance().deleteObjects(TransactionUpdateAction.class, "(transactionId == " + currentGuid + ")");
        }

        // Downloaded local files
        {
            ResourceManager.deleteFilesForTransactionWithId(currentGuid);
        }
    }

    /**
     * Runs after a document has been confirmed or accepted, and decides what the session does
     * next. A completed package with autocomplete closes the SDK at once. A completed package
     * without it waits for the owner. Otherwise the role's remaining unsigned approvals decide
     * whether the same signer continues, the signer switches, or the session ends. forceSync
     * suppresses the confirmDocument sync action; acceptDocument passes true because it has
     * already queued its own acceptDocument action.
     */
    public static void transactionCompletion(com.renbedex.sdk.ui.models.Transaction transaction, com.renbedex.sdk.ui.models.Document document, Role role, boolean forceSync) {
        Transaction currentTransaction = PersistentDataManager.getInstance().getTransaction(transaction.getId());
        String signerId = role.getSignerIdIfOtherThanCurrentUser(transaction.getSettings().getCeremony().isInPerson());
        // Completion is read from the stored copy, which the confirm and accept steps have already
        // updated, not from the UI model.
        boolean transactionCompleted = currentTransaction.isCompleted();
        boolean autoComplete = transaction.isAutocomplete();

        if (transactionCompleted && autoComplete) {
            transaction.setStatus("COMPLETED");
            PersistentDataManager.getInstance().beginTransaction();
            currentTransaction.setStatus("COMPLETED");
            PersistentDataManager.getInstance().commitTransaction();
            role.setSigned(true);
            // This branch returns early and skips the common tail below, so it queues its own
            // confirmDocument action and sends its own listener callbacks.
            if (!forceSync) {
                new SyncQueueHandler().confirmDocument(transaction.getId(), document.getId(), signerId);
            }
            if (RenbeDex.getInstance().getListener() != null) {
                RenbeDex.getInstance().getListener().didUpdateLocalTransaction(currentTransaction.getSimpleTransaction());
            }
            sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.CLOSE_SDK_AFTER_SESSION_COMPLETED, DisplayMode.COMPLETED);
            if (RenbeDex.getInstance().getListener() != null) {
                RenbeDex.getInstance().getListener().didCompleteTransactionSigningSession(transaction.getId(), transaction.getName());
            }
            return;
        } else if (transactionCompleted) {
            role.setSigned(true);
            sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.TRANSACTION_STATE_UPDATED, DisplayMode.WAITING_FOR_COMPLETION);
        } else {

            // In-person signing: the role is first marked signed. Any other document that still
            // holds an unsigned approval for this role id turns it back to unsigned. For documents
            // D1, D2 and D3 with D2 just confirmed: an open approval in D3 resets the role and
            // scrolls to D3. An open approval only in D1 resets the role without scrolling,
            // because D1 is checked before any next document is known.
            if (transaction.getSettings().getCeremony().isInPerson()) {

                if (getDisplayMode(transaction).equals(DisplayMode.SIGNING)) {

                    role.setSigned(true);
                    com.renbedex.sdk.ui.models.Document nextDocument = null;
                    boolean selectNextDocument = false;

                    for (com.renbedex.sdk.ui.models.Document currentDocument : transaction.getDocuments()) {

                        if (currentDocument.getId().equals(document.getId())) {
                            selectNextDocument = true;
                            continue;
                        }
                        if (selectNextDocument) {
                            selectNextDocument = false;
                            nextDocument = currentDocument;
                        }

                        for (Approval approval : currentDocument.getApprovals()) {
                            if (approval.getRole() != null && approval.getRole().equals(role.getId()) && approval.getSigned() == null) {
                                role.setSigned(false);
                                if (nextDocument != null) {
                                    sendScrollToPageBroadcast(transaction.getId(), nextDocument.getId(), 0);
                                }
                            }
                        }
                    }
                    // Keeps the id and the first signer's email before getCurrentRole may pick
                    // another role. The role is expected to have at least one signer.
                    String previouslySelectedRoleId = role.getId();
                    final String previouslySelectedSignerEmail = role.getSigners().get(0).getEmail();
                    role = getCurrentRole(transaction, role);
                    updateFieldsToDisplayInSignMode(transaction, false);
                    if (role != null && !previouslySelectedRoleId.equals(role.getId())) {

                        if (RenbeDex.getInstance().getListener() != null) {
                            RenbeDex.getInstance().getListener().didUpdateLocalTransaction(currentTransaction.getSimpleTransaction());
                        }

                        // When no affidavit is shown, or when ordered signing continues with the
                        // same signer email (one person holding consecutive roles), the switch is
                        // made directly. That path returns before the common tail, so it neither
                        // calls didCompleteTransactionSigningSession nor sends the close
                        // broadcast.
                        if (getAffidavitDisplayMode(transaction).equals(AffidavitDisplayMode.DISPLAY_NONE) || (transaction.isOrderedSigning() && previouslySelectedSignerEmail.equals(role.getSigners().get(0).getEmail()))) {
                            switchSigner(transaction, role.getId());
                            if (!forceSync) {
                                new SyncQueueHandler().confirmDocument(transaction.getId(), document.getId(), signerId);
                            }
                            return;
                        }
                        // Otherwise the UI is asked to perform the switch, passing the next role's
                        // id and name.
                        sendSignerSwitchBroadcast(transaction.getId(), role.getId(), role.getDisplayName());
                    } else if (role != null && previouslySelectedRoleId.equals(role.getId())) {
                        sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
                    } else if (role == null) {
                        sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.COMPLETED);
                    } else {
                        sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
                    }
                } else {
                    updateFieldsToDisplayInSignMode(transaction, false);
                    sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
                }
            } else {
                // Remote signing: the view is refreshed and redrawn first. Then the role counts as
                // signed only if no other document has an unsigned approval for this role id. The
                // break leaves only the approval loop, so the scan goes on through later documents
                // and may send more scroll broadcasts.
                if (getDisplayMode(transaction).equals(DisplayMode.SIGNING)) {
                    updateFieldsToDisplayInSignMode(transaction, false);
                    sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
                    com.renbedex.sdk.ui.models.Document nextDocument = null;
                    boolean selectNextDocument = false;
                    boolean currentlySelectedRoleSigned = true;
                    for (com.renbedex.sdk.ui.models.Document currentDocument : transaction.getDocuments()) {
                        if (currentDocument.getId().equals(document.getId())) {
                            selectNextDocument = true;
                            continue;
                        }
                        if (selectNextDocument) {
                            selectNextDocument = false;
                            nextDocument = currentDocument;
                        }
                        for (Approval approval : currentDocument.getApprovals()) {
                            if (approval.getRole().equals(role.getId()) && approval.getSigned() == null) {
                                if (nextDocument != null) {
                                    sendScrollToPageBroadcast(transaction.getId(), nextDocument.getId(), 0);
                                }
                                currentlySelectedRoleSigned = false;
                                break;
                            }
                        }
                    }
                    role.setSigned(currentlySelectedRoleSigned);
                } else {
                    updateFieldsToDisplayInSignMode(transaction, false);
                    sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
                }
            }
        }
        // A signed role means this signer's part of the session is over, which the SDK listener is
        // told before the sync and the final broadcasts.
        if (role != null && role.isSigned()) {
            if (RenbeDex.getInstance().getListener() != null) {
                RenbeDex.getInstance().getListener().didCompleteTransactionSigningSession(transaction.getId(), transaction.getName());
            }
        }
        if (!forceSync) {
            new SyncQueueHandler().confirmDocument(transaction.getId(), document.getId(), signerId);
        }
        if (RenbeDex.getInstance().getListener() != null) {
            RenbeDex.getInstance().getListener().didUpdateLocalTransaction(currentTransaction.getSimpleTransaction());
        }
        // A null role means no signer is left, so the session closes just as when the role is
        // signed; a transaction waiting for its owner's review stays open.
        if ((role == null || role.isSigned()) && !transactionCompleted) {
            sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.CLOSE_SDK_AFTER_SESSION_COMPLETED, DisplayMode.COMPLETED);
        }
        Log.i("SDK", "confirmDocument called");
    }


    /**
     * The deletion is queued under the server id when one is known, otherwise under the guid as
     * given. A hard delete, or a transaction with no stored copy, requests permanent removal. A
     * soft delete only sets the stored trashed flag, which getDisplayMode reads for every status
     * except EXPIRED.
     */
    public static void deleteTransaction(String transactionGuid, boolean hardDelete, String deletionRationale) {
        final String id = CreateTransactionViewModel.getServerTransactionId(transactionGuid);

        new SyncQueueHandler().deleteTransaction((id == null) ? transactionGuid : id, hardDelete, deletionRationale);
        Transaction localTransaction = getLocalTransactionObj((id == null) ? transactionGuid : id);
        if ((localTransaction == null) || hardDelete) {
            SyncProcessHandler.requestTransactionPermanentDelete((id == null) ? transactionGuid : id);
        } else {
            PersistentDataManager.getInstance().beginTransaction();
            localTransaction.setTrashed(true);
            PersistentDataManager.getInstance().commitTransaction();
        }
    }

    /**
     * Deletes Transaction records and files under the id exactly as given. Unlike
     * clearLocalTransactionData it does not resolve the id and leaves queued update actions in
     * place.
     */
    public static void deleteLocalTransaction(String transactionGuid) {
        PersistentDataManager.getInstance().deleteObjects(Transaction.class, "(" + "id" + " == " + transactionGuid + ")");
        ResourceManager.deleteFilesForTransactionWithId(transactionGuid);
    }

    /**
     * Only the sender, matched by email to the identity, may see the evidence summary, and only
     * when every queued action for the transaction is an evidence upload or a completion. For
     * example, pending EVIDENCE_UPLOAD and TRANSACTION_COMPLETE actions still allow it, while a
     * pending field update returns false. A null transaction gives false.
     */
    public static boolean canDisplayEvidenceSummary(com.renbedex.sdk.ui.models.Transaction transaction) {
        Boolean canDisplay = false;
        if ((transaction != null) && transaction.getSender().getEmail().equals(Identity.getIdentity().getEmail())) {
            canDisplay = true;
            List<TransactionUpdateAction> actionList = (List<TransactionUpdateAction>) (List) PersistentDataManager.getInstance().fetchObjects(TransactionUpdateAction.class, "(transactionId == " + transaction.getId() + ")");
            for (TransactionUpdateAction action: actionList) {
                if (!(action.getAction().equals(SyncProcessHandler.LogicIdentifier.EVIDENCE_UPLOAD.toString()) || action.getAction().equals(SyncProcessHandler.LogicIdentifier.TRANSACTION_COMPLETE.toString()))) {
                    return false;
                }
            }

        }
        return canDisplay;
    }

    /**
     * Only notifies the UI; unlike completeTransaction, neither the store nor the sync queue is
     * touched.
     */
    public static void markTransactionAsCompleted(String transactionGuid) {
        TransactionViewModel.sendTransactionUpdateBroadcast(transactionGuid, UserInterfaceAction.TRANSACTION_STATE_UPDATED, DisplayMode.COMPLETED);
    }

    /**
     * An affidavit is needed at the start only for in-person signing with a hidden sender, when
     * the current role is not the identity's own role. The current role must be set before this is
     * called.
     */
    public static boolean isAffidavitNeededOnTransactionStart(com.renbedex.sdk.ui.models.Transaction transaction) {
        Identity.getIdentity();
        return (transaction.getSettings().getCeremony().isInPerson()) && (!transaction.isSenderVisible()) && (!transaction.getCurrentRole().isIdentityRole());
    }


    // Document Views

    public static void confirmDocument(com.renbedex.sdk.ui.models.Transaction transaction) {
        Transaction localTransaction = null;
        localTransaction = PersistentDataManager.getInstance().getTransaction(transaction.getId());
        Document localDocumentNeedingConfirmation = TransactionViewModel.documentNeedingConfirmation(transaction);
        if ((localTransaction == null) || (localDocumentNeedingConfirmation == null)) {
            return;
        }
        com.renbedex.sdk.ui.models.Document displayDocument = null;
        boolean missingRequiredField = false;
        boolean isRadioField = false;
        Role role = transaction.getCurrentRole();
        for (com.renbedex.sdk.ui.models.Document document : transaction.getDocuments()) {
            if (!document.getId().equals(localDocumentNeedingConfirmation.getId())) continue;
            displayDocument = document;
            for (Approval approval : document.getApprovals()) {
                if (!role.getUserRoleIds().contains(approval.getRole())) continue;
                for (Field field : approval.getFields()) {
                    // Radio fields are left out of this test because their requirement applies per
                    // group and is checked after the loop by isRequiredFieldValueNeededForRadios.
                    if ((field.getValidation() != null) && field.getValidation().isRequired() && (field.getFieldType() != Field.FieldType.RADIO) && ((field.getValue() == null) || (field.getValue().length() == 0))) {
                        field.setMissingValue(true);
                        missingRequiredField = true;
                    }
                    String binding = field.getBinding();
                    // The three known placeholders take their UI value from the current role. The
                    // stored value is cleared to an empty string for every bound LABEL field,
                    // including fields whose binding matches none of the cases and whose UI value
                    // stays unchanged. The continue keeps labels out of the custom and radio
                    // checks.
                    if ((binding != null) && field.getSubtype().equals("LABEL")) {
                        com.renbedex.sdk.backend.datastore.esl.Field localField = localTransaction.getField(document.getId(), approval.getId(), field.getId());
                        switch (binding) {
                            case "{signer.name}": {
                                field.setValue(role.getDisplayName());
                            } break;
                            case "{signer.title}": {
                                field.setValue(role.getTitle());
                            } break;
                            case "{signer.company}": {
                                field.setValue(role.getCompany());
                            } break;
                        }
                        PersistentDataManager.getInstance().beginTransaction();
                        localField.setValue("");
                        PersistentDataManager.getInstance().commitTransaction();
                        continue;
                    }
                    // Custom fields are filled from the role's own custom value with the same name
                    // and written to both the UI model and the store, without any user input.
                    if (field.getFieldType().equals(Field.FieldType.CUSTOM)) {
                        String value = role.getCustomFieldValue(field.getName());
                        field.setValue(value);
                        com.renbedex.sdk.backend.datastore.esl.Field localField = localTransaction.getField(document.getId(), approval.getId(), field.getId());
                        PersistentDataManager.getInstance().beginTransaction();
                        localField.setValue(value);
                        PersistentDataManager.getInstance().commitTransaction();
                        continue;
                    }
                    if (field.getFieldType() != Field.FieldType.RADIO) continue;
                    isRadioField = true;
                }
                boolean missingValueInAtLeastOneRadio = false;
                if (isRadioField) {
                    missingValueInAtLeastOneRadio = TransactionViewModel.isRequiredFieldValueNeededForRadios(approval);
                }
                // missingRequiredField and isRadioField are not reset between approvals, so once
                // one approval misses a value, later approvals of the same document are also left
                // unsigned.
                if (missingRequiredField || missingValueInAtLeastOneRadio) continue;
                com.renbedex.sdk.backend.datastore.esl.Approval localApproval = localTransaction.getApproval(document.getId(), approval.getId());
                PersistentDataManager.getInstance().beginTransaction();
                // The same Date instance is given to the stored and the UI approval, so both
                // copies carry an identical signed time.
                Date now = new Date();
                localApproval.setSigned(now);
                approval.setSigned(now);
                PersistentDataManager.getInstance().commitTransaction();
            }
        }
        if (displayDocument == null) {
            return;
        }
        if (!missingRequiredField) {
            TransactionViewModel.sendFieldUpdateBroadcast(transaction.getId(), displayDocument.getId(), null, null, UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
            TransactionViewModel.sendFieldUpdateBroadcast(transaction.getId(), displayDocument.getId(), null, null, UserInterfaceAction.TRANSACTION_STATE_UPDATED, DisplayMode.SIGNING);
            TransactionViewModel.transactionCompletion(transaction, displayDocument, role, false);
        } else {
            sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.REQUIRED_FIELD_VALUE_NEEDED, DisplayMode.SIGNING);
        }
    }

    /**
     * Click-to-accept for a document whose approvals carry no fields. Every approval of the
     * current role's user role ids gets the same time as accepted and signed, in the UI model and
     * in the first stored approval with the same role. Nothing is queued unless at least one
     * approval matched. forceSync=true then keeps transactionCompletion from adding a
     * confirmDocument action after this acceptDocument one.
     */
    public static void acceptDocument(com.renbedex.sdk.ui.models.Transaction uiTransaction, com.renbedex.sdk.ui.models.Document document) {
        if (!canAcceptDocument(uiTransaction, document)) {
            return;
        }

        Transaction localTransaction = PersistentDataManager.getInstance().getTransaction(uiTransaction.getId());
        Document localDocument = (localTransaction == null) ? null : localTransaction.getDocument(document.getId());
        if ((localTransaction == null) || (localDocument == null)) {
            return;
        }
        boolean hasAcceptedAtLeastOne = false;
        Role role = uiTransaction.getCurrentRole();
        Date now = null;
        for (Approval approval : document.getApprovals()) {
            if (!role.getUserRoleIds().contains(approval.getRole())) continue;
            hasAcceptedAtLeastOne = true;
            now = new Date();
            approval.setAccepted(now);
            approval.setSigned(now);
            // The stored document is looked up again for each approval, and the inner break stops
            // at the first stored approval with a matching role.
            com.renbedex.sdk.backend.datastore.esl.Document synchedDocument = localTransaction.getDocument(document.getId());
            for (com.renbedex.sdk.backend.datastore.esl.Approval a : synchedDocument.getApprovals()) {
                if (!a.getRole().equals(approval.getRole())) continue;
                PersistentDataManager.getInstance().beginTransaction();
                a.setAccepted(now);
                a.setSigned(now);
                PersistentDataManager.getInstance().commitTransaction();
                break;
            }
        }
        if (!hasAcceptedAtLeastOne) {
            return;
        }
        new SyncQueueHandler().acceptDocument(uiTransaction.getId(), document.getId(), role.getSignerIdIfOtherThanCurrentUser(uiTransaction.getSettings().getCeremony().isInPerson()));
        TransactionViewModel.sendTransactionUpdateBroadcast(uiTransaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
        TransactionViewModel.transactionCompletion(uiTransaction, document, role, true);
    }

    /**
     * True at the first approval that belongs to the current role, has no fields and is not yet
     * accepted, but only for a non-consent document listed by
     * getDocumentsAvailableForSigningForCurrentRole. A null transaction or no current role gives
     * false.
     */
    public static boolean canAcceptDocument(com.renbedex.sdk.ui.models.Transaction transaction, com.renbedex.sdk.ui.models.Document document) {
        if (transaction == null) {
            return false;
        }
        if (document.isConsent()) {
            return false;
        }
        Role role = transaction.getCurrentRole();
        if (role == null) {
            return false;
        }
        List<com.renbedex.sdk.ui.models.Document> availableDocuments = getDocumentsAvailableForSigningForCurrentRole(transaction);
        for (Approval approval : document.getApprovals()) {
            if (!availableDocuments.contains(document) || ((approval.getFields() != null) && (approval.getFields().size() != 0)) || !role.getUserRoleIds().contains(approval.getRole()) || (approval.getAccepted() != null)) continue;
            return true;
        }
        return false;
    }

    /**
     * The first consent document is dropped from the available list, and the method returns true
     * when the given document's index is beyond the last remaining one. For example, available
     * indexes [1] and a document of index 3 give true. An empty list gives false.
     * getDocumentsAvailableForSigningForCurrentRole builds a new list on every call, so the
     * removal does not touch the transaction.
     */
    public static boolean hasPreviouslyUnsignedDocument(com.renbedex.sdk.ui.models.Transaction transaction, com.renbedex.sdk.ui.models.Document document) {
        List<com.renbedex.sdk.ui.models.Document> availableDocuments = getDocumentsAvailableForSigningForCurrentRole(transaction);
        com.renbedex.sdk.ui.models.Document toBeRemoved = null;
        for (com.renbedex.sdk.ui.models.Document availableDocument : availableDocuments) {
            if (!availableDocument.isConsent()) continue;
            toBeRemoved = availableDocument;
            break;
        }
        if (toBeRemoved != null) {
            availableDocuments.remove(toBeRemoved);
        }
        if (availableDocuments.size() > 0) {
            com.renbedex.sdk.ui.models.Document lastDocument = availableDocuments.get(availableDocuments.size() - 1);
            if (document.getIndex() > lastDocument.getIndex()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isConfirmationNeeded(com.renbedex.sdk.ui.models.Transaction transaction) {
        return TransactionViewModel.documentNeedingConfirmation(transaction) != null;
    }

    /**
     * Empty outside SIGNING. A document with an unsigned approval for the current role is added
     * only when its index is no greater than the smallest index added so far; 100000 is the
     * starting bound. For example, indexes 2, 3 and 1 in list order add 2, skip 3 and add 1.
     */
    public static List<com.renbedex.sdk.ui.models.Document> getDocumentsAvailableForSigningForCurrentRole(com.renbedex.sdk.ui.models.Transaction transaction) {
        ArrayList<com.renbedex.sdk.ui.models.Document> uiDocumentList = new ArrayList<>();
        if (transaction == null) {
            return uiDocumentList;
        }
        if (getDisplayMode(transaction) != DisplayMode.SIGNING) {
            return uiDocumentList;
        }
        int lowestIndex = 100000;
        for (com.renbedex.sdk.ui.models.Document document : transaction.getDocuments()) {
            if (!document.hasUnsignedApprovalForCurrentRole()) continue;
            if (lowestIndex >= document.getIndex()) {
                lowestIndex = document.getIndex();
                uiDocumentList.add(document);
            }
        }
        return uiDocumentList;
    }

    /**
     * Scans the stored documents, skipping the consent document and any document not
     * accepted-but-unsigned by the role. It returns the first one in which none of the role's
     * approvals has an empty required field; radio fields count here as well. Without a current
     * role nothing is returned.
     */
    @Nullable
    private static Document documentNeedingConfirmation(com.renbedex.sdk.ui.models.Transaction transaction) {
        if (transaction == null) {
            return null;
        }
        Transaction localTransaction = PersistentDataManager.getInstance().getTransaction(transaction.getId());
        if (localTransaction == null) {
            return null;
        }
        Role role = transaction.getCurrentRole();
        for (Document document : localTransaction.getDocuments()) {
            if ((role == null) || document.getId().equals(localTransaction.getConsent()) || !document.isAcceptedAndNotSignedByRole(role.getUserRoleIds())) continue;
            boolean someMissingRequired = false;
            for (com.renbedex.sdk.backend.datastore.esl.Approval approval : document.getApprovals()) {
                if (!role.getUserRoleIds().contains(approval.getRole())) continue;
                for (com.renbedex.sdk.backend.datastore.esl.Field field : approval.getFields()) {
                    if ((field.getValidation() == null) || !field.getValidation().isRequired()) continue;
                    if ((field.getValue() != null) && (field.getValue().length() != 0)) continue;
                    someMissingRequired = true;
                    break;
                }
            }
            if (someMissingRequired) continue;
            return document;
        }
        return null;
    }

    /**
     * Reuses a summary that has already been downloaded without a new request. Otherwise it
     * downloads from the server URL plus the package path to ResourceManager's evidence summary
     * path. Both outcomes send SHOW_EVIDENCE_SUMMARY, and only success carries the path under
     * EVIDENCE_SUMMARY_PDF_PATH_KEY.
     */
    public static void requestEvidenceSummaryPDF(com.renbedex.sdk.ui.models.Transaction transaction) {
        final String transactionId = transaction.getId(); ///!< Id of the transaction for which evidence summary is requested
        String path = "/packages/{transactionId}/evidence/summary".replace("{transactionId}", transactionId);
        String remote = APICall.getServerUrl() + path;
        final String local = ResourceManager.evidenceSummaryPath(transactionId);
        if (ResourceManager.isEvidenceSummaryAlreadyDownloaded(transactionId)) {
            TransactionViewModel.sendTransactionUpdateBroadcast(transactionId, UserInterfaceAction.SHOW_EVIDENCE_SUMMARY, DisplayMode.COMPLETED, EVIDENCE_SUMMARY_PDF_PATH_KEY, local);
            return;
        }

        FileAPI.fetchFile(remote, local, new FileAPI.FileDownloadAPIListener() {
            @Override
            public void downloadFinishedWithSuccess() {
                TransactionViewModel.sendTransactionUpdateBroadcast(transactionId, UserInterfaceAction.SHOW_EVIDENCE_SUMMARY, DisplayMode.COMPLETED, EVIDENCE_SUMMARY_PDF_PATH_KEY, local);
            }

            @Override
            public void downloadFinishedWithError(@Nullable com.renbedex.sdk.utility.Error error) {
                TransactionViewModel.sendTransactionUpdateBroadcast(transactionId, UserInterfaceAction.SHOW_EVIDENCE_SUMMARY, DisplayMode.COMPLETED);
            }
        });
    }

    /**
     * Consent has to be shown only in SIGNING, with a current role, when the first consent
     * document has an approval for one of that role's user role ids that is not yet accepted.
     */
    public static boolean isDisplayingConsentNecessary(com.renbedex.sdk.ui.models.Transaction transaction) {
        if (getDisplayMode(transaction) != DisplayMode.SIGNING) {
            return false;
        }
        Role role = transaction.getCurrentRole();
        if (role == null) {
            return false;
        }
        List<com.renbedex.sdk.ui.models.Document> consentDocuments = transaction.getListOfDocumentsForPresentationMode(DocumentViewer.PresentationMode.SHOW_CONSENT_ONLY);
        if (consentDocuments.size() > 0) {
            for (Approval approval : consentDocuments.get(0).getApprovals()) {
                if (!role.getUserRoleIds().contains(approval.getRole()) || (approval.getAccepted() != null)) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * The state broadcast goes out before any check, so it is sent even when there is no stored
     * copy or no consent document and the method stops early. Only the first consent document is
     * accepted. Unlike acceptDocument, every stored approval with a matching role is updated, not
     * just the first. A current role is expected to exist.
     */
    public static void acceptConsentForTransaction(com.renbedex.sdk.ui.models.Transaction uiTransaction) {
        if (uiTransaction == null) {
            return;
        }
        TransactionViewModel.sendTransactionUpdateBroadcast(uiTransaction.getId(), UserInterfaceAction.TRANSACTION_STATE_UPDATED, DisplayMode.SIGNING);
        Transaction localTransaction = PersistentDataManager.getInstance().getTransaction(uiTransaction.getId());
        if (localTransaction == null) {
            return;
        }
        Role role = uiTransaction.getCurrentRole();
        List<com.renbedex.sdk.ui.models.Document> consentDocumentList = uiTransaction.getListOfDocumentsForPresentationMode(DocumentViewer.PresentationMode.SHOW_CONSENT_ONLY);
        if ((consentDocumentList == null) || (consentDocumentList.size() == 0)) {
            return;
        }
        Date now = null;
        com.renbedex.sdk.ui.models.Document consentDocument = consentDocumentList.get(0);
        for (Approval approval : consentDocument.getApprovals()) {
            if (!role.getUserRoleIds().contains(approval.getRole())) continue;
            now = new Date();
            approval.setAccepted(now);
            approval.setSigned(now);
            com.renbedex.sdk.backend.datastore.esl.Document synchedDocument = localTransaction.getDocument(consentDocument.getId());
            for (com.renbedex.sdk.backend.datastore.esl.Approval a : synchedDocument.getApprovals()) {
                if (!a.getRole().equals(approval.getRole())) continue;
                PersistentDataManager.getInstance().beginTransaction();
                a.setAccepted(now);
                a.setSigned(now);
                PersistentDataManager.getInstance().commitTransaction();
            }
        }
        new SyncQueueHandler().acceptConsent(uiTransaction.getId(), role.getSignerIdIfOtherThanCurrentUser(uiTransaction.getSettings().getCeremony().isInPerson()));
        TransactionViewModel.sendTransactionUpdateBroadcast(uiTransaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
        Log.d("SDK", "Consent accepted for transaction with guid: " + uiTransaction.getId());
    }

    /**
     * Sets the DECLINED status through the shared opt-out path.
     */
    public static void declineTransaction(com.renbedex.sdk.ui.models.Transaction uiTransaction, String eventId, String comments) {
        TransactionViewModel.optOutOrDeclineTransaction(uiTransaction, eventId, "DECLINED", comments);
    }

    /**
     * Sets the OPTED_OUT status through the shared opt-out path.
     */
    public static void optOutForTransaction(com.renbedex.sdk.ui.models.Transaction uiTransaction, String eventId, String comments) {
        TransactionViewModel.optOutOrDeclineTransaction(uiTransaction, eventId, "OPTED_OUT", comments);
    }

    /**
     * Without a stored copy nothing changes and no broadcast is sent. Otherwise the new status
     * goes to both copies, which getDisplayMode then maps to EDIT. The sync action is queued only
     * when there is a current role. The UI is always told to close with mode NONE.
     */
    private static void optOutOrDeclineTransaction(com.renbedex.sdk.ui.models.Transaction uiTransaction, String eventId, String newStatus, String comments) {
        Transaction localTransaction = PersistentDataManager.getInstance().getTransaction(uiTransaction.getId());
        if (localTransaction == null) {
            return;
        }
        uiTransaction.setStatus(newStatus);
        PersistentDataManager.getInstance().beginTransaction();
        localTransaction.setStatus(uiTransaction.getStatus());
        PersistentDataManager.getInstance().commitTransaction();
        Role role = uiTransaction.getCurrentRole();
        if (role != null) {
            new SyncQueueHandler().optOutOrDelcineTransaction(uiTransaction.getId(), eventId, role.getId(), role.getSignerIdIfOtherThanCurrentUser(uiTransaction.getSettings().getCeremony().isInPerson()), newStatus, comments);
        }
        TransactionViewModel.sendTransactionUpdateBroadcast(localTransaction.getId(), UserInterfaceAction.CLOSE_SDK_AFTER_OPT_OUT, DisplayMode.NONE);
        Log.d("SDK", "Consent opted out for transaction with guid: " + uiTransaction.getId() + "\nReason: " + comments);
    }


    // Fields

    private static void acceptApproval(com.renbedex.sdk.ui.models.Transaction uiTransaction, Field field) {
        if (field.getApproval().getAccepted() == null) {
            Transaction localTransaction = PersistentDataManager.getInstance().getTransaction(uiTransaction.getId());
            if (localTransaction == null) {
                return;
            }
            boolean missingRequiredField = false;
            Role role = uiTransaction.getCurrentRole();
            boolean requiresRadioSelection = false;

            for (com.renbedex.sdk.ui.models.Document document : uiTransaction.getDocuments()) {
                for (Approval approval : document.getApprovals()) {
                    if (!role.getUserRoleIds().contains(approval.getRole())) continue;
                    for (Field f : approval.getFields()) {
                        f.setMissingValue(false);
                    }
                }
            }

            Approval approval = field.getApproval();
            boolean hasRadioFields = false;

            for (Field f : approval.getFields()) {
                if (f.equals(field)) continue;
                if (f.getValidation() == null) continue;
                if (f.getFieldType().equals(Field.FieldType.RADIO)) {
                    hasRadioFields = true;
                    continue;
                }
                if (f.getValidation().isRequired() && ((f.getValue() == null) || (f.getValue().length() == 0))) {
                    f.setMissingValue(true);
                    missingRequiredField = true;
                }
                // A value longer than a positive maxLength triggers FIELD_HAS_TOO_LONG_VALUE for
                // that field but does not block acceptance. For example, maxLength 10 with a
                // 12-character value broadcasts; a maxLength of 0 means no limit.
                if ((f.getValue() == null) || (f.getValidation().getMaxLength() <= 0) || (f.getValue().length() <= f.getValidation().getMaxLength())) continue;
                TransactionViewModel.sendFieldUpdateBroadcast(uiTransaction.getId(), null, null, f.getUniqeID(), UserInterfaceAction.FIELD_HAS_TOO_LONG_VALUE, DisplayMode.SIGNING);
            }

            if (hasRadioFields) {
                requiresRadioSelection = isRequiredFieldValueNeededForRadios(approval);
            }

            if (missingRequiredField || requiresRadioSelection) {
                TransactionViewModel.sendTransactionUpdateBroadcast(uiTransaction.getId(), UserInterfaceAction.REQUIRED_FIELD_VALUE_NEEDED, DisplayMode.SIGNING);
            } else {
                for (com.renbedex.sdk.ui.models.Document document : uiTransaction.getDocuments()) {
                    for (Approval a : document.getApprovals()) {
                        if (!role.getUserRoleIds().contains(a.getRole())) continue;
                        for (Field f : a.getFields()) {
                            if (!f.equals(field)) {
                                if (f.getFieldType() == Field.FieldType.CUSTOM) {
                                    String value = role.getCustomFieldValue(f.getName());
                                    f.setValue(value);
                                    com.renbedex.sdk.backend.datastore.esl.Field localField = localTransaction.getField(document.getId(), a.getId(), f.getId());
                                    PersistentDataManager.getInstance().beginTransaction();
                                    localField.setValue(value);
                                    PersistentDataManager.getInstance().commitTransaction();
                                    continue;
                                }
                                if ((f.getFieldType() == Field.FieldType.RADIO) || (f.getValidation() == null) || !f.getValidation().isRequired() || ((f.getValue() != null) && (f.getValue().length() != 0))) continue;
                                return;
                            }
                            String handDrawn;
                            // A signature capture without a value reuses the identity's hand-drawn
                            // signature when the role belongs to the identity by email. Otherwise
                            // it reuses a stored RAW_CAPTURE value from the role's approvals. With
                            // enforced capture, or when nothing is found, the UI is asked for a
                            // value via GET_VALUE and the method stops. signCaptureSignature later
                            // supplies that value and calls back in here.
                            if ((field.getFieldType() == Field.FieldType.SIGNATURE_CAPTURE) && ((field.getValue() == null) || field.getValue().equals(""))) {
                                handDrawn = Identity.getIdentity().getSignature().getHandDrawn();
                                if (role.getEmail().equals(Identity.getIdentity().getEmail()) && (handDrawn != null) && (handDrawn.length() > 0)) {
                                    // We do Nothing
                                } else {
                                    handDrawn = null;
                                    boolean valueAlreadySet = false;
                                    for (Document localDocument : localTransaction.getDocuments()) {
                                        // Once a stored capture has been found, the outer loops
                                        // keep iterating but skip every remaining document and
                                        // approval.
                                        if (valueAlreadySet) continue;
                                        for (com.renbedex.sdk.backend.datastore.esl.Approval localApproval : localDocument.getApprovals()) {
                                            if (valueAlreadySet) continue;
                                            if (localApproval.getRole().equals(role.getId())) {
                                                // Only the first signature field of the approval is considered
                                                for (com.renbedex.sdk.backend.datastore.esl.Field localField : localApproval.getFields()) {
                                                    if (!localField.isSignature()) continue;
                                                    if ((localField.getSubtype().equals("RAW_CAPTURE")) && (localField.getValue() != null) && (localField.getValue().length() > 0)) {
                                                        valueAlreadySet = true;
                                                        handDrawn = localField.getValue();
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                                boolean enforeRawCapture = false;
                                if ((uiTransaction != null) && (uiTransaction.getSettings() != null) && (uiTransaction.getSettings().getCeremony() != null)) {
                                    enforeRawCapture = uiTransaction.getSettings().getCeremony().isEnforceCaptureSignature();
                                }
                                if (enforeRawCapture) {
                                    handDrawn = null;
                                }
                                if (handDrawn == null) {
                                    TransactionViewModel.sendFieldUpdateBroadcast(uiTransaction.getId(), document.getId(), a.getId(), f.getId(), UserInterfaceAction.GET_VALUE, DisplayMode.SIGNING);
                                    return;
                                }

                            } else if ((field.getFieldType() == Field.FieldType.SIGNATURE_CAPTURE) && (field.getValue() != null)) {
                                handDrawn = field.getValue();
                            } else if (field.getFieldType() == Field.FieldType.SIGNATURE_CLICK) {
                                handDrawn = role.getDisplayName();
                            } else if (field.getFieldType() == Field.FieldType.SIGNATURE_INITIAL) {
                                handDrawn = role.getInitials();
                            } else {
                                handDrawn = null;
                            }
                            com.renbedex.sdk.backend.datastore.esl.Approval localApproval = localTransaction.getApproval(document.getId(), a.getId());
                            PersistentDataManager.getInstance().beginTransaction();
                            localApproval.setAccepted(new Date());
                            a.setAccepted(new Date());
                            // The value is written only to the stored field with the tapped
                            // field's id. f is the tapped field at this point, so the UI copy gets
                            // the same value.
                            for (com.renbedex.sdk.backend.datastore.esl.Field localField : localApproval.getFields()) {
                                if ((localField.getId() == null) || !localField.getId().equals(field.getId())) continue;
                                localField.setValue(handDrawn);
                                f.setValue(handDrawn);
                            }
                            PersistentDataManager.getInstance().commitTransaction();
                            // A REDRAW is sent only when sendUpdateBroadcastAfterApproving did not
                            // already send a state update, so the UI refreshes once.
                            boolean shouldRedraw = !TransactionViewModel.sendUpdateBroadcastAfterApproving(uiTransaction, localTransaction.getDocument(document.getId()), role, false);
                            if (shouldRedraw) {
                                TransactionViewModel.sendTransactionUpdateBroadcast(uiTransaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
                            }
                            new SyncQueueHandler().acceptApproval(uiTransaction.getId(), document.getId(), a.getId(), role.getSignerIdIfOtherThanCurrentUser(uiTransaction.getSettings().getCeremony().isInPerson()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Groups radio fields that have a validation by their first enum entry, or by the localized
     * DEFAULT string when there is none. A group is required when any of its radios is required,
     * and it is satisfied when any radio holds "X". Every field of an unsatisfied required group
     * is flagged missing and every other field is unflagged. For example, group A with two
     * required radios and no "X" flags both and returns true.
     */
    private static boolean isRequiredFieldValueNeededForRadios(Approval approval) {
        HashMap<String, Boolean> isGroup = new HashMap<String, Boolean>();
        HashMap<String, Boolean> hasChecked = new HashMap<String, Boolean>();
        HashMap<String, List<Field>> groupFields = new HashMap<String, List<Field>>();
        for (Field f : approval.getFields()) {


            String defaultGroupName;
            if (!f.getFieldType().equals(Field.FieldType.RADIO) || (f.getValidation() == null)) continue;
            defaultGroupName = RenbeDex.getApplicationContext().getResources().getString(R.string.DEFAULT);
            if ((f.getValidation() != null) && (f.getValidation().getEnum().size() > 0) && (f.getValidation().getEnum().get(0) != null)) {
                defaultGroupName = (String) f.getValidation().getEnum().get(0);
            }

            if ((isGroup.get(defaultGroupName) == null) && f.getValidation().isRequired()) {
                isGroup.put(defaultGroupName, true);
            }
            List<Field> fList = groupFields.get(defaultGroupName);
            if (fList == null) {
                fList = new ArrayList<Field>();
                groupFields.put(defaultGroupName, fList);
            }
            fList.add(f);
            if (!"X".equals(f.getValue())) continue;
            hasChecked.put(defaultGroupName, true);
        }
        boolean hasMissingValue = false;
        for (String key : groupFields.keySet()) {
            List<Field> fieldList = groupFields.get(key);
            Object missingGroupSelection = isGroup.get(key);
            boolean missingValue = false;
            if ((missingGroupSelection != null) && (hasChecked.get(key) == null)) {
                missingValue = true;
                hasMissingValue = true;
                for (Field f : fieldList) {
                    f.setMissingValue(true);
                }
            }
            for (Field f : fieldList) {
                f.setMissingValue(missingValue);
            }
        }
        return hasMissingValue;
    }

    /**
     * Looks for the field among the current role's approvals and acts only for SIGNATURE_CAPTURE.
     * The value is set on the field object passed in, so acceptApproval then takes its branch that
     * reuses an existing captured value. The loops do not stop at the first match.
     */
    public static void signCaptureSignature(com.renbedex.sdk.ui.models.Transaction uiTransaction, Field field, String value) {
        for (com.renbedex.sdk.ui.models.Document document : uiTransaction.getDocuments()) {
            for (Approval approval : document.getApprovals()) {
                if (!approval.getRole().equals(uiTransaction.getCurrentRole().getId())) continue;
                for (Field f : approval.getFields()) {
                    if (!f.getId().equals(field.getId())) continue;
                    if (field.getFieldType() != Field.FieldType.SIGNATURE_CAPTURE) continue;
                    field.setValue(value);
                    TransactionViewModel.acceptApproval(uiTransaction, field);
                }
            }
        }
    }

    /**
     * Dispatches on the field type, and the first matching test wins. Signatures go to
     * acceptApproval, auto-fill fields are ignored, checkboxes toggle, radios select within their
     * group, and other fields needing input ask the UI for a value through GET_VALUE.
     */
    public static void fieldInteraction(com.renbedex.sdk.ui.models.Transaction uiTransaction, Field field) {
        if (field.getFieldType().isSignature()) {
            TransactionViewModel.acceptApproval(uiTransaction, field);
        } else if (field.getFieldType().isAutoFill()) {
        } else if (field.getFieldType().equals(Field.FieldType.CHECKBOX)) {
            Transaction localTransaction = PersistentDataManager.getInstance().getTransaction(uiTransaction.getId());
            if (localTransaction == null) {
                return;
            }

            for (com.renbedex.sdk.ui.models.Document document : uiTransaction.getDocuments()) {
                for (Approval approval : document.getApprovals()) {
                    for (Field f : approval.getFields()) {
                        if (!f.equals(field)) continue;
                        // Toggles between "X" and null. "X" becomes null, and null or any other
                        // value becomes "X". The new value is stored, queued with the signer id of
                        // the approval's role, and redrawn.
                        String newValue = "X".equals(field.getValue()) ? null : "X";
                        field.setValue(newValue);
                        com.renbedex.sdk.backend.datastore.esl.Field localField = localTransaction.getField(document.getId(), approval.getId(), field.getId());
                        PersistentDataManager.getInstance().beginTransaction();
                        localField.setValue(newValue);
                        PersistentDataManager.getInstance().commitTransaction();
                        String signerId = uiTransaction.getRoleWithID(approval.getRole()).getSignerIdIfOtherThanCurrentUser(uiTransaction.getSettings().getCeremony().isInPerson());

                        new SyncQueueHandler().updateFieldValue(uiTransaction.getId(), document.getId(), approval.getId(), field.getId(), field.getValue(), signerId);
                        TransactionViewModel.sendTransactionUpdateBroadcast(uiTransaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
                        return;
                    }
                }
            }
        } else if (field.getFieldType().equals(Field.FieldType.RADIO)) {
            // Tapping an already selected radio changes nothing, so a radio cannot be cleared by
            // tapping it. A radio without a group is also left unchanged.
            if ("X".equals(field.getValue())) {
                // do nothing;
            } else if (field.hasGroup()) {
                String groupName = field.groupName();
                Transaction localTransaction = PersistentDataManager.getInstance().getTransaction(uiTransaction.getId());
                if (localTransaction == null) {
                    return;
                }

                String documentId = null;
                String approvalId = null;
                List<String> fieldIds = new ArrayList<String>();
                fieldIds.add(field.getId());

                // Clears every radio with the same group name in all documents of the UI model.
                // The stored fields are then fetched with the document and approval of the last
                // matching field, so a group is expected to lie within one approval.
                for (com.renbedex.sdk.ui.models.Document document : uiTransaction.getDocuments()) {
                    for (Approval approval : document.getApprovals()) {
                        for (Field f : approval.getFields()) {
                            if (!f.getFieldType().equals(Field.FieldType.RADIO) || !f.hasGroup() || !f.groupName().equals(groupName)) continue;
                            f.setValue(null);
                            fieldIds.add(f.getId());
                            documentId = document.getId();
                            approvalId = approval.getId();
                        }
                    }
                }
                field.setValue("X");
                List<com.renbedex.sdk.backend.datastore.esl.Field> fields = localTransaction.getFieldsForIds(documentId, approvalId, fieldIds);
                PersistentDataManager.getInstance().beginTransaction();
                // In the store, the tapped radio gets "X" and every other field of the group gets
                // null, matching the UI state set above.
                for (com.renbedex.sdk.backend.datastore.esl.Field f : fields) {
                    if (f.getId().equals(field.getId())) {
                        String value = "X";
                        f.setValue(value);
                        continue;
                    }
                    f.setValue(null);
                }
                PersistentDataManager.getInstance().commitTransaction();
                String signerId = uiTransaction.getRoleWithID(field.getApproval().getRole()).getSignerIdIfOtherThanCurrentUser(uiTransaction.getSettings().getCeremony().isInPerson());

                new SyncQueueHandler().updateFieldValue(uiTransaction.getId(), documentId, approvalId, field.getId(), field.getValue(), signerId);
                TransactionViewModel.sendTransactionUpdateBroadcast(uiTransaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
            }
        } else if (field.getFieldType().requireUserInput()) {
            for (com.renbedex.sdk.ui.models.Document document : uiTransaction.getDocuments()) {
                for (Approval approval : document.getApprovals()) {
                    for (Field f : approval.getFields()) {
                        if (!f.equals(field)) continue;
                        TransactionViewModel.sendFieldUpdateBroadcast(uiTransaction.getId(), document.getId(), approval.getId(), field.getId(), UserInterfaceAction.GET_VALUE, DisplayMode.SIGNING);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Rejects a String value longer than a positive maxLength with FIELD_HAS_TOO_LONG_VALUE and
     * stores nothing; for example, maxLength 5 and "abcdef" are rejected. Otherwise the field
     * needs its document, approval and a matching stored field. The value is then written to the
     * store and the UI, queued with the signer id of the approval's role, and a REDRAW is sent.
     * value must be a String or null because of the casts.
     */
    public static void setFieldValue(com.renbedex.sdk.ui.models.Transaction uiTransaction, Field field, @Nullable Object value) {
        if ((field.getValidation() != null) && (value != null) && (field.getValidation().getMaxLength() > 0) && (((String) value).length() > field.getValidation().getMaxLength())) {
            TransactionViewModel.sendFieldUpdateBroadcast(uiTransaction.getId(), null, null, field.getUniqeID(), UserInterfaceAction.FIELD_HAS_TOO_LONG_VALUE, DisplayMode.SIGNING);
            return;
        }
        com.renbedex.sdk.ui.models.Document document = field.getDocument();
        Approval approval = field.getApproval();
        if ((document == null) || (approval == null)) {
            return;
        }
        Transaction localTransaction = PersistentDataManager.getInstance().getTransaction(uiTransaction.getId());
        if ((localTransaction == null) || (field.getDocument() == null)) {
            return;
        }
        com.renbedex.sdk.backend.datastore.esl.Field localField = localTransaction.getField(field.getDocument().getId(), field.getApproval().getId(), field.getId());
        if (localField == null) {
            return;
        }
        PersistentDataManager.getInstance().beginTransaction();
        localField.setValue((String) value);
        PersistentDataManager.getInstance().commitTransaction();
        field.setValue((String) value);
        String signerId = uiTransaction.getRoleWithID(approval.getRole()).getSignerIdIfOtherThanCurrentUser(uiTransaction.getSettings().getCeremony().isInPerson());

        new SyncQueueHandler().updateFieldValue(uiTransaction.getId(), document.getId(), approval.getId(), field.getId(), (String) value, signerId);
        TransactionViewModel.sendTransactionUpdateBroadcast(uiTransaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
    }

    /**
     * Sets each field's colour and visibility for signing. In SIGNING, the current role's fields
     * take the palette colour at uiIndex modulo the palette length; for example, 5 colours and
     * uiIndex 7 give colour 2. Fields of the role in an available document are shown, except
     * custom fields when the role's email is not the identity's. Fields of signed approvals are
     * shown, and all others are hidden.
     */
    public static void updateFieldsToDisplayInSignMode(com.renbedex.sdk.ui.models.Transaction uiTransaction, boolean signingFinished) {
        Role currentRole = uiTransaction.getCurrentRole();
        DisplayMode displayMode = TransactionViewModel.getDisplayMode(uiTransaction);
        String userEmail = Identity.getIdentity().getEmail();
        List<com.renbedex.sdk.ui.models.Document> selectedDocuments = getDocumentsAvailableForSigningForCurrentRole(uiTransaction);
        for (com.renbedex.sdk.ui.models.Document document : uiTransaction.getDocuments()) {
            int[] colorPallet = Util.getColorPallet();
            for (Approval approval : document.getApprovals()) {
                for (Field field : approval.getFields()) {
                    if ((displayMode == DisplayMode.SIGNING) && (currentRole != null) && currentRole.getUserRoleIds().contains(approval.getRole())) {
                        field.prepareWithColor(colorPallet[currentRole.getUiIndex() % colorPallet.length]);
                    }
                    if (((currentRole != null) && (displayMode == DisplayMode.SIGNING) && currentRole.getUserRoleIds().contains(approval.getRole()) && selectedDocuments.contains(document))) {
                        // Do not display custom field signers if they are not current signer
                        if (field.getFieldType().equals(Field.FieldType.CUSTOM) && !currentRole.getEmail().equals(userEmail)) {
                            field.setNeedsDisplayInSigningMode(false);
                        } else {
                            field.setNeedsDisplayInSigningMode(true);
                            field.setSelected(false);
                        }
                    } else if (approval.getSigned() != null) {
                        field.setNeedsDisplayInSigningMode(true);
                        field.setSelected(false);
                    } else {
                        field.setNeedsDisplayInSigningMode(false);
                    }
                    // With signingFinished set, every field ends hidden, whatever the rules above
                    // decided.
                    if (!signingFinished || !field.needsDisplayInSigningMode()) continue;
                    field.setNeedsDisplayInSigningMode(false);
                }
            }
        }
    }

    /**
     * When the package owner has been shown, the index is the current role's position in
     * rolesDisplayList, matched by id and 0 if absent. Otherwise it is the role's uiIndex. Without
     * a current role it is 0.
     */
    public static int getRoleDisplayIndex(com.renbedex.sdk.ui.models.Transaction transaction) {
        int currentIndex = 0;
        Role currentRole = transaction.getCurrentRole();
        if (currentRole != null) {
            if (transaction.getSettings().getCeremony().isShowedPackageOwner()) {
                currentIndex = 0;
                List<Role> roles = TransactionViewModel.rolesDisplayList(transaction);
                for (int index = 0; index < roles.size(); ++index) {
                    if (!roles.get(index).getId().equals(currentRole.getId())) continue;
                    currentIndex = index;
                    break;
                }
            } else {
                currentIndex= transaction.getCurrentRole().getUiIndex();
            }
        }
        return currentIndex;
    }

    /**
     * Acts only in SIGNING. When owner hiding is on for in-person signing, uiIndex is renumbered
     * 0..n-1 in role-list order. On the matching role, the owner is marked as shown once a
     * non-sender takes over, and the role becomes current. The field display is then refreshed,
     * and a document awaiting confirmation is announced. Consent or ordered-signing checks decide
     * the last broadcast.
     */
    public static void switchSigner(com.renbedex.sdk.ui.models.Transaction transaction, String roleId) {
        if (!getDisplayMode(transaction).equals(DisplayMode.SIGNING)) {
            return;
        }
        Role newCurrentRole = null;
        int index = 0;

        for (Role role : transaction.getRoles()) {
            if (transaction.getSettings().getCeremony().isInPerson() && transaction.getSettings().getCeremony().isHidePackageOwnerInPerson()) {
                role.setUiIndex(index);
                index++;
            }
            if (role.getId().equals(roleId)) {
                if (transaction.getSettings().getCeremony().isHidePackageOwnerInPerson() && !transaction.getSettings().getCeremony().isShowedPackageOwner() && !transaction.isSender(role)) {
                    transaction.getSettings().getCeremony().setShowedPackageOwner(true);
                }
                transaction.setCurrentRole(role);
                updateFieldsToDisplayInSignMode(transaction, false);
                Document localDocumentNeedingConfirmation = TransactionViewModel.documentNeedingConfirmation(transaction);
                if (localDocumentNeedingConfirmation != null) {
                    sendFieldUpdateBroadcast(transaction.getId(), localDocumentNeedingConfirmation.getId(), null, null, UserInterfaceAction.TRANSACTION_STATE_UPDATED, DisplayMode.SIGNING);
                    // forceSync=true makes the state broadcast unconditional, so the announced
                    // document is refreshed even if its accepted-but-unsigned state has changed.
                    TransactionViewModel.sendUpdateBroadcastAfterApproving(transaction, localDocumentNeedingConfirmation, role, true);
                }
                newCurrentRole = role;
            }
        }

        // A role that still has to sign the consent document gets CONSENT_APPROVAL_REQUESTED.
        // Under ordered signing, a role whose turn has not come receives an extra broadcast
        // carrying the order error first.
        if (hasConsentToSign(transaction, newCurrentRole)) {
            if (transaction.isOrderedSigning()) {
                if (!canRoleSignOnlyForOrderedSigning(transaction, newCurrentRole)) {
                    TransactionViewModel.sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.CONSENT_APPROVAL_REQUESTED, DisplayMode.SIGNING, TRANSACTION_DISPLAY_ERROR_KEY, com.renbedex.sdk.utility.Error.ORDER_SIGNING_VIOLATED);
                }
            }
            TransactionViewModel.sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.CONSENT_APPROVAL_REQUESTED, DisplayMode.SIGNING);
        } else {
            if (transaction.isOrderedSigning()) {
                // Without pending consent, a role that is out of turn under ordered signing gets
                // every field hidden and a redraw, so nothing can be signed.
                if (!canRoleSignOnlyForOrderedSigning(transaction, newCurrentRole)) {
                    updateFieldsToDisplayInSignMode(transaction, true);
                    TransactionViewModel.sendTransactionUpdateBroadcast(transaction.getId(), UserInterfaceAction.REDRAW, DisplayMode.SIGNING);
                }
                return;
            }
        }
    }

    /**
     * Only the first consent document counts. True when it is not yet signed by the role's id,
     * false when there is no consent document. The role must not be null when a consent document
     * exists.
     */
    public static boolean hasConsentToSign(com.renbedex.sdk.ui.models.Transaction transaction, Role newCurrentRole) {
        List<com.renbedex.sdk.ui.models.Document> consentDocuments = transaction.getListOfDocumentsForPresentationMode(DocumentViewer.PresentationMode.SHOW_CONSENT_ONLY);
        if (consentDocuments.size() > 0) {
            return !consentDocuments.get(0).isSignedByRole(newCurrentRole.getId());
        }
        return false;
    }

    /**
     * Switching needs a current role different from the target, and both must share the same
     * signing-order index. Roles at different positions cannot be switched to.
     */
    public static boolean canSwitchToRole(com.renbedex.sdk.ui.models.Transaction transaction, Role role) {
        Role currentRole = transaction.getCurrentRole();
        if ((currentRole != null) && currentRole.getId().equals(role.getId())) {
            return false;
        }
        return currentRole != null && (currentRole.getIndex() == role.getIndex());
    }

    /**
     * Tells the sync layer that deletion may proceed for this transaction now that its UI is
     * closed.
     */
    public static void sdkClosedForTransaction(String transactionGuid) {
        SyncProcessHandler.transactionDeletionAllowed(transactionGuid);
    }

    /**
     * For ordered signing, the roles are copied through a JSON round trip before duplicates are
     * merged. This way removeDuplicateGroupRoles, which rewrites userRoleIds, changes only the
     * copies and not the transaction's own roles. Without ordered signing, the list from
     * rolesForSigningSession is returned as it is, since it was already merged there.
     */
    @Nullable
    public static List<Role> rolesDisplayList(com.renbedex.sdk.ui.models.Transaction transaction) {
        List<Role> roles = TransactionViewModel.rolesForSigningSession(transaction);
        if (transaction.isOrderedSigning()) {
            List<Role> newRoles = new ArrayList<Role>();
            for (Role r : roles) {
                Role newObject = (Role) Util.convertToObject(Util.convertToJSON(r), Role.class);
                newRoles.add(newObject);
            }
            roles = TransactionViewModel.removeDuplicateGroupRoles(newRoles, false);
        }
        return roles;
    }

    /**
     * Returns the roles a session can show. The EDIT modes give the transaction's roles, dropping
     * the sender when it is hidden, by removing it from the list getRoles returned. SIGNING builds
     * a new filtered list. NONE, COMPLETED and WAITING_FOR_COMPLETION give null, which callers
     * such as getCurrentRole treat as "no roles".
     */
    @Nullable
    public static List<Role> rolesForSigningSession(com.renbedex.sdk.ui.models.Transaction transaction) {
        List<Role> roles;

        switch (TransactionViewModel.getDisplayMode(transaction)) {
            case EDIT:
            case EDIT_DISABLED: {
                Transaction localTransaction = PersistentDataManager.getInstance().getTransaction(transaction.getId());
                com.renbedex.sdk.backend.datastore.esl.Role sender = localTransaction.getSenderRole();
                roles = transaction.getRoles();
                if (!localTransaction.isSenderVisible()) {
                    for (Role role : roles) {
                        if (!role.getId().equals(sender.getId())) continue;
                        roles.remove(role);
                        break;
                    }
                }
            } break;
            case SIGNING: {

                String userEmail;
                roles = new ArrayList<Role>();
                Identity identity = Identity.getIdentity();
                userEmail = identity.getEmail();
                List<Role> allRoles = transaction.getRoles();

                boolean isOrderedSigning = transaction.isOrderedSigning();
                for (Role role : allRoles) {
                    // A role is a candidate when it is signed, when signing is in person, or when
                    // it is the identity's own role. The sender's non-group role is skipped, and
                    // flagged via setSkipDisplaySender, when the sender is hidden or has already
                    // been shown under owner hiding.
                    if (role.isSigned() || transaction.getSettings().getCeremony().isInPerson() || role.getEmail().equals(userEmail)) {
                        if (transaction.isSender(role) && !role.isGroup()) {
                            if (!transaction.isSenderVisible() || (transaction.getSettings().getCeremony().isHidePackageOwnerInPerson() && transaction.getSettings().getCeremony().isShowedPackageOwner())) {
                                transaction.setSkipDisplaySender(true);
                                continue;
                            }
                        }
                        // Of the candidates, remote signing keeps only the identity's own roles
                        // and group roles, so another person's signed role is dropped. A group
                        // role is kept only when the identity is a member, and its first signer is
                        // renamed to the identity's first and last name.
                        if (!(!transaction.getSettings().getCeremony().isInPerson() && !role.getEmail().equals(userEmail) && !role.isGroup())) {
                            if (role.isGroup()) {
                                if (!transaction.isMemberOfGroup(role, userEmail)) {
                                    continue;
                                }
                                Signer signer = role.getSigners().get(0);
                                signer.setFirstName(Identity.getIdentity().getFirstName());
                                signer.setLastName(Identity.getIdentity().getLastName());
                            }
                            roles.add(role);
                        }
                    }
                }

                // Merges roles that share an email, except for ordered signing. Without ordered
                // signing, the identity's role is then moved to the front and the UI indexes are
                // recomputed. The break right after changing the list ends the iteration before
                // the modified list is walked further.
                List<Role> filteredRoles = removeDuplicateGroupRoles(roles, isOrderedSigning);
                roles = filteredRoles;
                if (!transaction.isOrderedSigning()) {
                    for (Role role : filteredRoles) {
                        if (!role.getEmail().equals(userEmail)) {
                            continue;
                        }
                        filteredRoles.remove(role);
                        filteredRoles.add(0, role);
                        transaction.getStringIntegerMapAndUpdateUIIndexes(DisplayMode.SIGNING, filteredRoles);
                        break;
                    }
                }
            } break;
            case NONE:
            case COMPLETED:
            case WAITING_FOR_COMPLETION: {
                return null;
            }
            default: {
                return null;
            }
        }
        return roles;
    }

    /**
     * Without ordered signing, roles sharing an email collapse into one entry whose userRoleIds
     * collect every merged id. A non-group role replaces a group role as the representative.
     * Output follows the first appearance of each email. For example, group R1 (a), R2 (a) and R3
     * (b) give [R2 with ids R1, R2; R3 with id R3]. The input roles' userRoleIds are overwritten
     * in the process.
     */
    private static List<Role> removeDuplicateGroupRoles(List<Role> roles, boolean isOrderedSigning) {
        if (isOrderedSigning) {
            return roles;
        }
        List<Role> newRoles = new ArrayList<Role>();
        Map<String, Role> hashMap = new HashMap<String, Role>();
        List<String> emailList = new ArrayList<String>();

        for (Role role: roles) {
            Role thisRole = hashMap.get(role.getEmail());
            if (thisRole == null) {
                List<String> roleList = new ArrayList<String>();
                roleList.add(role.getId());
                role.setUserRoleIds(roleList);
                hashMap.put(role.getEmail(), role);
                emailList.add(role.getEmail());
            } else {
                if (thisRole.isGroup() && !role.isGroup()) {

                    List<String> list = thisRole.getUserRoleIds();
                    list.add(role.getId());
                    role.setUserRoleIds(list);
                    hashMap.put(role.getEmail(), role);
                } else {
                    List<String> list = thisRole.getUserRoleIds();
                    list.add(role.getId());
                    thisRole.setUserRoleIds(list);
                    hashMap.put(role.getEmail(), thisRole);
                }
            }
        }

        for (String email: emailList) {
            newRoles.add(hashMap.get(email));
        }
        return newRoles;
    }

    /**
     * True only for a non-null empty role list, for example in SIGNING when no role is left for
     * this user. Null lists outside SIGNING and the EDIT modes give false.
     */
    public static boolean isWaitingForOthers(com.renbedex.sdk.ui.models.Transaction transaction) {
        List<Role> roleList = rolesForSigningSession(transaction);

        return (roleList != null && roleList.size() == 0);
    }

    /**
     * EDIT always allows switching, and the read-only and finished modes never do. SIGNING allows
     * it only for in-person signing with a non-null role list. The list is computed before the
     * mode is checked, even in modes that never use it.
     */
    public static boolean isRoleSwitchingAvailable(com.renbedex.sdk.ui.models.Transaction transaction) {
        DisplayMode displayMode = getDisplayMode(transaction);
        List<Role> roleList = rolesForSigningSession(transaction);

        switch (displayMode) {
            case EDIT: {
                return true;
            }
            case EDIT_DISABLED:
            case COMPLETED:
            case WAITING_FOR_COMPLETION:
            case NONE: {
                return false;
            }
            case SIGNING: {
                if (!transaction.getSettings().getCeremony().isInPerson() || (roleList == null)) {
                    return false;
                }
                return true;
            }
            default: return false;
        }
    }

    /**
     * Collects the mobile-unsupported features in a fixed order, attachments before notarization.
     * getTransaction reports only the first one.
     */
    private static ArrayList<com.renbedex.sdk.utility.Error> getUnsupportedFeatureErrors(Map<String, Object> transactionData) {
        ArrayList<com.renbedex.sdk.utility.Error> errors = new ArrayList<com.renbedex.sdk.utility.Error>();

        if (transactionHasAttachments(transactionData)) {
            errors.add(new com.renbedex.sdk.utility.Error(com.renbedex.sdk.utility.Error.TRANSACTION_WITH_ATTACHMENT_NOT_SUPPORTED, "transaction.attachment.not_supported", "Transactions with attachments are not currently supported by mobile."));
        }
        if (transactionHasNotarizationEnabled(transactionData)) {
            errors.add(new com.renbedex.sdk.utility.Error(com.renbedex.sdk.utility.Error.TRANSACTION_WITH_NOTARIZATION_NOT_SUPPORTED, "transaction.notarization.not_supported", "Transactions with notarization enabled are not currently supported by mobile."));
        }
        return errors;
    }

    /**
     * True when any role map has a non-empty attachmentRequirements list. Every role is expected
     * to carry that key, and the data to carry a roles list.
     */
    private static boolean transactionHasAttachments(Map<String, Object> transactionData) {
        if (transactionData == null) {
            return false;
        }
        for (Map<String, Object> role: (List<Map<String, Object>>) transactionData.get("roles")) {
            if (((List) role.get("attachmentRequirements")).size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the notarized entry is present and is Boolean true. A missing entry counts as
     * not notarized.
     */
    private static boolean transactionHasNotarizationEnabled(Map<String, Object> transactionData) {
        return ((transactionData != null) && (transactionData.get("notarized") != null) && (Boolean) transactionData.get("notarized"));
    }

    /**
     * Every call made in this class passes null for one of the two arguments: a result with no
     * error, or no result with an error.
     */
    public interface TransactionFetchListener {
        void transactionFetched(@Nullable com.renbedex.sdk.ui.models.Transaction result, @Nullable com.renbedex.sdk.utility.Error error);
    }
}
