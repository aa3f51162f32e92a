/*
 * Drafts of signing transactions are built, edited, validated and sent here through static methods
 * that keep two models in step: the stored objects reached through PersistentDataManager and the
 * UI model objects shown by the viewers. Most edits open a store write with beginTransaction,
 * change the stored objects, commit, then mirror the change onto the UI objects and queue the
 * matching server call on a new SyncQueueHandler. createTransaction makes a local draft with a
 * temporary ID and queues its creation, and the field methods add, update and remove fields on
 * approvals. sendTransaction validates fields and the due date, adds consent approvals, marks the
 * draft SENT and queues it. It reports its outcome as a map keyed by the constants below, and open
 * screens learn of changes through TransactionViewModel broadcasts.
 */
package com.renbedex.sdk.app_view_model;

import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.backend.datastore.ObjectPersistentManager;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.esl.Data;
import com.renbedex.sdk.backend.datastore.esl.RealmString;
import com.renbedex.sdk.backend.datastore.esl.Sender;
import com.renbedex.sdk.backend.datastore.esl.Settings;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.datastore.system.UserPreparationField;
import com.renbedex.sdk.backend.network.APICall;
import com.renbedex.sdk.backend.sync.SyncQueueHandler;
import com.renbedex.sdk.datamodel.manage.TransactionNotFoundException;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.DocumentViewer;
import com.renbedex.sdk.ui.models.Approval;
import com.renbedex.sdk.ui.models.Ceremony;
import com.renbedex.sdk.ui.models.Document;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.ui.models.Role;
import com.renbedex.sdk.ui.models.Signer;
import com.renbedex.sdk.ui.models.Transaction;
import com.renbedex.sdk.ui.models.Validation;
import com.renbedex.sdk.utility.Util;

import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds utility functions for dealing with Transaction drafts
 */

@Keep
public class DraftViewModel {

    /**
     * Key of the result map from sendTransaction whose value is a TransactionSendStatus name;
     * every map that method returns carries this key.
     */
    public static final String SEND_STATUS_KEY = "status";
    /**
     * Key holding a TransactionSendError name; it is present only on failed sends.
     */
    public static final String SEND_ERROR_KEY = "error";
    /**
     * Key holding the list of field unique IDs that failed validation; it is set only together
     * with TRANSACTION_HAS_ERROR_IN_FIELD.
     */
    public static final String SEND_ERROR_FIELD_LIST_KEY = "fieldsList";
    /**
     * Prefix of the local ID that createTransaction gives a draft, which is the ID callers use for
     * it from then on.
     */
    public static final String TEMPORARY_TRANSACTION_PREFIX = "temp_";


    /**
     * Reasons a send was refused, stored as their names under SEND_ERROR_KEY.
     */
    @Keep
    public enum TransactionSendError {
        /**
         * No non-consent document has any approval.
         */
        TRANSACTION_EMPTY,
        TRANSACTION_HAS_ERROR_IN_FIELD,
        /**
         * The due date falls before tomorrow, counted in UTC days.
         */
        DUE_DATE_IN_PAST
    }

    /**
     * Outcomes of sendTransaction, stored as their names under SEND_STATUS_KEY.
     */
    @Keep
    public enum TransactionSendStatus {
        /**
         * The draft was marked SENT and queued, and the current user has roles to sign now.
         */
        SUCCESSFUL_SEND_CAN_SIGN,
        /**
         * The draft was marked SENT and queued, but the current user cannot sign right away.
         */
        SUCCESSFUL_SEND_CAN_NOT_SIGN,
        /**
         * Validation refused the send; nothing was stored or queued.
         */
        FAILED_SEND,
    }

    /**
     * Checks run in order and stop at the first failure: field validation first, then the due
     * date, and either failure returns before anything is stored or queued. On success the map
     * starts as SUCCESSFUL_SEND_CAN_SIGN and may be downgraded below. If the stored transaction is
     * missing, the success map is returned with no status change, sync or broadcast, and
     * addConsentApprovals has likewise changed nothing.
     */
    public static Map<String, Object> sendTransaction(Transaction transaction) {
        // Check for fields with bad data in transaction
        Map<String, Object> responseMap = verifyTransactionFieldsBeforeSend(transaction);
        // The verifier returns null when all fields pass, so a non-null map means failure; the
        // status is added next to its error keys.
        if (responseMap != null) {
            responseMap.put(SEND_STATUS_KEY, TransactionSendStatus.FAILED_SEND.toString());
            return responseMap;
        }

        // Check due date
        Map<String, Object> dueDateReponseMap = verifyTransactionDueDateBeforeSend(transaction);
        // Same pattern as the field check: a non-null map carries DUE_DATE_IN_PAST and becomes the
        // failed result.
        if (dueDateReponseMap != null) {
            dueDateReponseMap.put(SEND_STATUS_KEY, TransactionSendStatus.FAILED_SEND.toString());
            return dueDateReponseMap;
        }

        // Start building success response
        Map<String, Object> successResponseMap = new HashMap<String, Object>();
        successResponseMap.put(SEND_STATUS_KEY, TransactionSendStatus.SUCCESSFUL_SEND_CAN_SIGN.toString());

        // Add roles for consent (if needed)
        DraftViewModel.addConsentApprovals(transaction);

        // Consent approvals were added before this lookup, so they are part of the stored
        // transaction that is marked SENT and queued below.
        com.renbedex.sdk.backend.datastore.esl.Transaction esignTransaction = PersistentDataManager.getInstance().getTransaction(transaction.getId());
        if (esignTransaction == null) {
            return successResponseMap;
        }

        // Prepare identity
        Identity identity = Identity.getIdentity();

        // Set status on transactions
        PersistentDataManager.getInstance().beginTransaction();
        // The stored status is written in its own write; the UI model's status is set separately
        // just after, so both models show SENT.
        esignTransaction.setStatus("SENT");
        PersistentDataManager.getInstance().commitTransaction();

        // Update group roles to get real email address
        transaction.setStatus("SENT");
        // For each group role the current user belongs to, the first signer's email is replaced
        // with the user's email on both the UI role and the stored role, each stored change in its
        // own write. Only the first signer is changed, so such a role needs at least one signer on
        // both models.
        for (Role role : transaction.getRoles()) {
            if (role.isGroup()) {
                boolean myRole = transaction.isMemberOfGroup(role, identity.getEmail());
                if (myRole) {
                    Signer signer = role.getSigners().get(0);
                    signer.setEmail(identity.getEmail());

                    com.renbedex.sdk.backend.datastore.esl.Role esignRole = esignTransaction.getRoleWithID(role.getId());
                    PersistentDataManager.getInstance().beginTransaction();
                    esignRole.getSigners().get(0).setEmail(identity.getEmail());
                    PersistentDataManager.getInstance().commitTransaction();
                }
            }
        }

        // Prepare transaction for presentation
        transaction.prepareForPresentation(DocumentViewer.PresentationMode.SHOW_ALL_BUT_CONSENT);
        // Fields are set up for signing mode, with the consent document left out of presentation,
        // before the signing-session roles are worked out below.
        TransactionViewModel.updateFieldsToDisplayInSignMode(transaction,false);

        // Verify we can sign
        List<Role> rolesForSigningSession = TransactionViewModel.rolesForSigningSession(transaction);
        // Signing is possible only when the session has at least one role and either the owner can
        // sign or the ceremony is in person. Example: one role for the session, owner cannot sign
        // and no in-person ceremony gives SUCCESSFUL_SEND_CAN_NOT_SIGN; the same with an in-person
        // ceremony keeps CAN_SIGN; no roles at all always gives CAN_NOT_SIGN.
        boolean canSign = true;
        if (rolesForSigningSession == null || rolesForSigningSession.size() == 0) {
            canSign = false;
        } else {
            if (!transaction.canOwnerSign()) {
                boolean isInPerson =  transaction.getSettings().getCeremony().isInPerson();
                if (!isInPerson) {
                    canSign = false;
                }
            }
        }

        if (!canSign) {
                successResponseMap.put(SEND_STATUS_KEY, TransactionSendStatus.SUCCESSFUL_SEND_CAN_NOT_SIGN.toString());
        }

        // The stored transaction is queued after every local write has committed, so the queued
        // object already holds SENT, the consent approvals and the updated group emails.
        SyncQueueHandler syncQueueHandler = new SyncQueueHandler();
        syncQueueHandler.sendTransaction(esignTransaction);

        // The host app listener is optional; when set it receives a simple form of the updated
        // stored transaction.
        if (RenbeDex.getInstance().getListener() != null) {
            RenbeDex.getInstance().getListener().didUpdateLocalTransaction(esignTransaction.getSimpleTransaction());
        }

        // Two broadcasts in signing mode: the first reports the state change, the second asks
        // views to redraw.
        TransactionViewModel.sendTransactionUpdateBroadcast(transaction.getId(), TransactionViewModel.UserInterfaceAction.TRANSACTION_STATE_UPDATED, TransactionViewModel.DisplayMode.SIGNING);
        TransactionViewModel.sendTransactionUpdateBroadcast(transaction.getId(), TransactionViewModel.UserInterfaceAction.REDRAW, TransactionViewModel.DisplayMode.SIGNING);

        return successResponseMap;
    }

    /**
     * This function sets consent approvals on the consent document for every role
     * that still has an unsigned approval, except the sender's own role
     *
     * @param transaction The {@link Transaction} to be sent to the server
     */
    private static void addConsentApprovals(Transaction transaction) {

        // Get esl transaction from transaction
        com.renbedex.sdk.backend.datastore.esl.Transaction esignTransaction = PersistentDataManager
                .getInstance()
                .getTransaction(transaction.getId());
        // Without a stored transaction there is nothing to attach approvals to, so the UI model is
        // left unchanged as well.
        if (esignTransaction == null) {
            return;
        }

        ArrayList<Document> documents = transaction.getListOfDocumentsForPresentationMode(DocumentViewer.PresentationMode.SHOW_CONSENT_ONLY);

        // Only the first consent-only document is used; when there is none, no approvals are made.
        if (documents.size() <= 0) {
            return;
        }
        Document consentDocument = documents.get(0);

        // Get roles
        List<Role> roles = transaction.getRoles();

        // Create approvals and add to document
        RealmList<com.renbedex.sdk.backend.datastore.esl.Approval> storedApprovals = new RealmList<com.renbedex.sdk.backend.datastore.esl.Approval>();
        // Stored and UI approvals are built in two lists in the same order, one pair for each
        // qualifying role.
        List<Approval> uiApprovals = new ArrayList<Approval>();
        for (Role role : roles) {
            // A role gets a consent approval only if it has an unsigned approval and its email
            // differs from the current user's. Example: the sender plus two signers, all with
            // unsigned approvals, yields two new approvals.
            if (role.hasUnsignedApproval(transaction)) {
                // Don't add for sender
                String email = Identity.getIdentity().getEmail();
                if (role.getEmail().equals(email)) {
                    continue;
                }

                // Add approvals
                com.renbedex.sdk.backend.datastore.esl.Approval approval = DraftViewModel.createApproval(role.getId());
                // The UI approval is read from the stored approval's prepare JSON, so both carry
                // the same ID and role, and it starts with an empty field list.
                Approval approvalObject = (Approval)Util.convertToObject(approval.getPrepareJson(), Approval.class);
                approvalObject.setFields(new ArrayList<Field>());
                storedApprovals.add(approval);
                uiApprovals.add(approvalObject);
            }
        }


        // Each createApproval call above committed its own write, so this write only sets the
        // consent document's approval lists on both models, stored and UI together.
        PersistentDataManager.getInstance().beginTransaction();
        com.renbedex.sdk.backend.datastore.esl.Document esignDocument = esignTransaction.getDocument(consentDocument.getId());
        esignDocument.setApprovals(storedApprovals);

        consentDocument.setApprovals(uiApprovals);

        PersistentDataManager.getInstance().commitTransaction();
    }

    /**
     * Returns null when there is no due date or it is far enough ahead, otherwise a map holding
     * DUE_DATE_IN_PAST.
     */
    private static Map<String, Object> verifyTransactionDueDateBeforeSend(Transaction transaction) {
        if (transaction.getDue() == null) {
            return null;
        }

        Map<String, Object> responseMap = new HashMap<String, Object>();

        // Both dates are cut to midnight UTC and today is moved one day forward, so the due date
        // must be tomorrow or later. Example: when today is day D the threshold is midnight of
        // D+1; a due date on D fails, while one on D+1 passes because equal times are not greater.
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        todayCalendar.set(Calendar.HOUR_OF_DAY,0);
        todayCalendar.set(Calendar.MINUTE,0);
        todayCalendar.set(Calendar.SECOND,0);
        todayCalendar.set(Calendar.MILLISECOND,0);
        todayCalendar.add(Calendar.DAY_OF_MONTH,1);
        Calendar dueCalendar = Calendar.getInstance();
        dueCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        dueCalendar.setTimeInMillis(transaction.getDue().getTime());
        dueCalendar.set(Calendar.HOUR_OF_DAY,0);
        dueCalendar.set(Calendar.MINUTE,0);
        dueCalendar.set(Calendar.SECOND,0);
        dueCalendar.set(Calendar.MILLISECOND,0);

        // A strictly later threshold than the due midnight means the due day is today or earlier.
        if (todayCalendar.getTimeInMillis() > dueCalendar.getTimeInMillis()) {
            responseMap.put(SEND_ERROR_KEY, TransactionSendError.DUE_DATE_IN_PAST.toString());
            return responseMap;
        }

        return null;
    }

    /**
     * Make sure a transaction is complete before send
     *
     * @param transaction The {@link Transaction} to validate
     * @return Map with error details related to validation failure
     */
    @Nullable
    private static Map<String, Object> verifyTransactionFieldsBeforeSend(Transaction transaction) {

        // Returns null when the transaction passes; otherwise a map under SEND_ERROR_KEY, with the
        // invalid field IDs added for field errors.
        Map<String,Object> responseMap = new HashMap<String,Object>();
        List<String> invalidIDList = new ArrayList<String>();


        // Stays true unless some non-consent document has at least one approval, even an approval
        // with no fields.
        boolean isEmpty = true;

        for (Document document : transaction.getListOfDocumentsForPresentationMode(DocumentViewer.PresentationMode.SHOW_ALL_BUT_CONSENT)) {
            for (Approval approval : document.getApprovals()) {
                isEmpty = false;

                for (Field field : approval.getFields()) {

                    // Every field's missing-value flag is cleared first, so only fields failing
                    // this run stay marked for the UI.
                    field.setMissingValue(false);

                    // Only LIST fields are checked: each needs a validation with at least one enum
                    // option, and a missing validation or an empty or null option list marks it
                    // invalid. Every other type passes.
                    switch(field.getFieldType()) {
                        case LIST: {
                            // A list field needs at least one option
                            Validation validation = field.getValidation();
                            if (validation != null) {
                                if (validation.getEnum() == null || validation.getEnum().size() == 0) {
                                    invalidIDList.add(field.getUniqeID());
                                    field.setMissingValue(true);
                                }
                            } else {
                                invalidIDList.add(field.getUniqeID());
                                field.setMissingValue(true);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }

        // Emptiness is reported before field errors; an empty transaction has no fields that could
        // fail.
        if (isEmpty) {
            responseMap.put(SEND_ERROR_KEY, TransactionSendError.TRANSACTION_EMPTY.toString());
            return responseMap;
        } else {
            if (invalidIDList.size() > 0) {
                responseMap.put(SEND_ERROR_KEY, TransactionSendError.TRANSACTION_HAS_ERROR_IN_FIELD.toString());
                responseMap.put(SEND_ERROR_FIELD_LIST_KEY, invalidIDList);
                return responseMap;
            }
        }

        return null;
    }

    /**
     * Deletes the server package with the given ID, filling the {guid} part of the path from the
     * parameters map, and passes the result or error to the listener when one is given.
     */
    public static void removeTempTransaction(String tempTransactionID, final APICall.APICallListener listener) {
        Map<String,String> parameters = new HashMap<String,String>();
        parameters.put("guid", tempTransactionID);
        APICall.execute("/api/packages/{guid}", APICall.Method.DELETE, parameters, null, new APICall.APICallListener() {
            @Override
            public void requestSucceeded(Object result) {
                if (listener != null) {
                    listener.requestSucceeded(result);
                }
            }

            @Override
            public void requestFailed(com.renbedex.sdk.utility.Error error) {
                if (listener != null) {
                    listener.requestFailed(error);
                }
            }
        });

    }

    /**
     * Creates a server package in two requests: a POST with the name and type PACKAGE, then a GET
     * of the new package. The listener receives a reduced map, not the raw response, and a failure
     * at either step reaches requestFailed.
     */
    public static void createTempTransaction(String name, final APICall.APICallListener listener) {

        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put("name",name);
        parameters.put("type","PACKAGE");
        APICall.execute("/api/packages", APICall.Method.POST, null, parameters, new APICall.APICallListener() {
            @Override
            public void requestSucceeded(Object result)
            {
                // The POST response's id is renamed to guid so the same map can serve as the path
                // parameters of the GET.
                Map<String,Object>map = (Map<String,Object>)result;
                map.put("guid",(String) map.get("id"));
                map.remove("id");

                APICall.execute("/api/packages/{guid}", APICall.Method.GET, (Map) map, null, new APICall.APICallListener() {
                    @Override
                    public void requestSucceeded(Object result) {

                        // The map passed on holds id and, when present, the consent path, ID, name
                        // and description and the ceremony settings.
                        Map<String,Object>map = (Map<String,Object>)result;
                        Map<String,Object>newMap = new HashMap<String,Object>();


                        // Set ID
                        String packageID = (String) map.get("id");
                        newMap.put("id",packageID);

                        // Get consent data
                        String consentID = (String) map.get("consent");
                        // Consent name and description are read from the first entry of the
                        // documents list; the path points at that document's original file on the
                        // server. Example: package P and consent C give the server URL followed by
                        // /api/packages/P/documents/C/original.
                        if (consentID != null) {
                            String consentURL = APICall.getServerUrl() + "/api/packages/{guid}/documents/{docId}/original";
                            consentURL = consentURL.replace("{guid}",packageID);
                            consentURL = consentURL.replace("{docId}",consentID);

                            // An empty consent ID adds no consent keys at all, so the listener's
                            // map has only id and possibly ceremony.
                            if (consentID != null && consentID.length() > 0) {
                                List<Map<String,Object>> documents = (List<Map<String,Object>>)map.get("documents");
                                Map<String,Object> consentMap = documents.get(0);

                                newMap.put("consentPath",consentURL);
                                newMap.put("consentId",consentID);
                                newMap.put("consentName",consentMap.get("name"));
                                newMap.put("consentDescription",consentMap.get("description"));
                            }
                        }

                        // Get ceremony
                        Map<String,Object> settings = (Map<String,Object>)map.get("settings");
                        // The ceremony map is copied as it is, and only when settings and ceremony
                        // both exist.
                        if (settings != null) {
                            Map<String,Object> ceremony = (Map<String,Object>)settings.get("ceremony");
                            if (ceremony != null) {
                                newMap.put("ceremony",ceremony);
                            }
                        }

                        if (listener != null) {
                            listener.requestSucceeded(newMap);
                        }
                    }

                    @Override
                    public void requestFailed(com.renbedex.sdk.utility.Error error) {
                        if (listener != null) {
                            listener.requestFailed(error);
                        }
                    }
                });
            }

            // A failed POST goes straight to the listener and the GET is never made.
            @Override
            public void requestFailed(com.renbedex.sdk.utility.Error error) {
                if (listener != null) {
                    listener.requestFailed(error);
                }
            }
        });

    }

    /**
     * This function create a draft transaction
     *
     * @param name name of the transaction
     * @return Unique ID of the transaction
     */
    public static String createTransaction(final String name) {
        // Shorthand for a draft with only a name: no description, email message or due date, and
        // autocomplete on.
        return DraftViewModel.createTransaction(name, null, null, true, null);
    }

    /**
     *
     * @param name Name of the transaction
     * @param description Description of the transaction
     * @param emailMessage Email message of the transaction
     * @param autocomplete Autocomplete of the transaction
     * @param due Due date of the transaction
     * @return Unique ID of the transaction
     */
    public static String createTransaction(final String name, final String description, final String emailMessage, final boolean autocomplete, final Date due) {

        // Generate package ID
        String tempTransactionID = TEMPORARY_TRANSACTION_PREFIX + Util.generateUniqueId();

        // Create the transaction in the database.
        PersistentDataManager.getInstance().beginTransaction();
        // The stored draft and everything attached to it below are built in several short writes,
        // each opened and committed around one group of objects.
        com.renbedex.sdk.backend.datastore.esl.Transaction newTransaction = new com.renbedex.sdk.backend.datastore.esl.Transaction();
        newTransaction.setId(tempTransactionID);
        newTransaction.setName(name);
        newTransaction.setDescription(description);
        newTransaction.setEmailMessage(emailMessage);
        newTransaction.setAutocomplete(autocomplete);
        newTransaction.setDue(due);

        Identity identity = Identity.getIdentity();

        // Create the object
        com.renbedex.sdk.backend.datastore.esl.Transaction transactionObject = PersistentDataManager.getInstance().createObjectNoTransaction(newTransaction);
        // Later changes go through transactionObject, the object returned by the store, not
        // through newTransaction.
        PersistentDataManager.getInstance().commitTransaction();

        // Add consent document if needed
        String consentPath = UserViewModel.getConsentPath();
        // A consent document is attached only when the user has a consent path; a missing
        // transaction there is printed and otherwise ignored, so the draft is still created.
        if (consentPath != null) {
            File consentFile = new File(consentPath);

            try {
                CreateTransactionViewModel.addDocument(transactionObject.getId(), Uri.fromFile(consentFile), UserViewModel.getConsentId(), UserViewModel.getConsentName(), UserViewModel.getConsentDescription(),null);
            } catch (TransactionNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Build data object
        try {
            {
                // The draft's data object takes default origin, SDK, version and device values,
                // with the sender hidden.
                Map<String, Object> dataDictionary = Data.getDefaultJsonMap();
                PersistentDataManager.getInstance().beginTransaction();
                Data data = new Data();
                data.setOrigin((String) dataDictionary.get("origin"));
                data.setSdk((String) dataDictionary.get("sdk"));
                data.setVersion((String) dataDictionary.get("version"));
                data.setDevice((String) dataDictionary.get("device"));
                data.setSenderVisible(false);

                Data dataObject = PersistentDataManager.getInstance().createObjectNoTransaction(data);
                transactionObject.setData(dataObject);
                // A new draft starts with status DRAFT, type PACKAGE and account visibility.
                transactionObject.setStatus("DRAFT");
                transactionObject.setType("PACKAGE");
                transactionObject.setVisibility("ACCOUNT");
                PersistentDataManager.getInstance().commitTransaction();
                {
                    // An Owner role of type SENDER at index 0 is made first, so the sender is role
                    // zero of the new draft.
                    PersistentDataManager.getInstance().beginTransaction();
                    com.renbedex.sdk.backend.datastore.esl.Role role = new com.renbedex.sdk.backend.datastore.esl.Role();
                    role.setId(Util.generateUniqueId());
                    role.setName("Owner");
                    role.setType("SENDER");
                    role.setInitialIndex(0);
                    com.renbedex.sdk.backend.datastore.esl.Role newRole = PersistentDataManager.getInstance().createObjectNoTransaction(role);
                    // The index is set on the stored role, inside the same write that created it.
                    newRole.setIndex(0);

                    PersistentDataManager.getInstance().commitTransaction();

                    PersistentDataManager.getInstance().beginTransaction();
                    // The role is linked to the draft in a separate write before its signer is
                    // added.
                    transactionObject.getRoles().add(newRole);
                    PersistentDataManager.getInstance().commitTransaction();

                    // The owner signer is filled from the signed-in identity with an empty phone
                    // and added to the stored role's signer list in its own write.
                    RealmList<com.renbedex.sdk.backend.datastore.esl.Signer> signers = newRole.getSigners();
                    com.renbedex.sdk.backend.datastore.esl.Signer signer = new com.renbedex.sdk.backend.datastore.esl.Signer();
                    signer.setId(Util.generateUniqueId());
                    signer.setFirstName(identity.getFirstName());
                    signer.setLastName(identity.getLastName());
                    signer.setEmail(identity.getEmail());
                    signer.setCompany(identity.getCompany());
                    signer.setTitle(identity.getTitle());
                    signer.setPhone("");

                    PersistentDataManager.getInstance().beginTransaction();
                    com.renbedex.sdk.backend.datastore.esl.Signer newSigner = PersistentDataManager.getInstance().createObjectNoTransaction(signer);
                    signers.add(newSigner);
                    PersistentDataManager.getInstance().commitTransaction();
                }

                {
                    // This write stays open through the sender block below, whose commit closes
                    // it, so settings, ceremony and sender are stored in one write.
                    PersistentDataManager.getInstance().beginTransaction();
                    Settings settings = new Settings();
                    Settings newSettings = PersistentDataManager.getInstance().createObjectNoTransaction(settings);

                    // A ceremony saved in object storage under this key is converted to a stored
                    // ceremony; otherwise a default ceremony is stored.
                    Object object = ObjectPersistentManager.getObject("com.esl.settings.ceremony");
                    if (object != null) {
                        Ceremony ceremony = (Ceremony)object;
                        com.renbedex.sdk.backend.datastore.esl.Ceremony newCeremony = Util.convertObject(ceremony, com.renbedex.sdk.backend.datastore.esl.Ceremony.class);
                        newSettings.setCeremony(PersistentDataManager.getInstance().createObjectNoTransaction(newCeremony));
                    } else {
                        com.renbedex.sdk.backend.datastore.esl.Ceremony ceremony = new com.renbedex.sdk.backend.datastore.esl.Ceremony();
                        newSettings.setCeremony(PersistentDataManager.getInstance().createObjectNoTransaction(ceremony));
                    }
                    transactionObject.setSettings(newSettings);
                }

                {
                    // The sender also comes from the identity, with a fresh unique ID.
                    Sender sender = new Sender();
                    sender.setId(Util.generateUniqueId());
                    sender.setEmail(identity.getEmail());
                    sender.setFirstName(identity.getFirstName());
                    sender.setLastName(identity.getLastName());
                    sender.setCompany(identity.getCompany());
                    sender.setTitle(identity.getTitle());

                    Sender newSender = PersistentDataManager.getInstance().createObjectNoTransaction(sender);
                    transactionObject.setSender(newSender);

                    PersistentDataManager.getInstance().commitTransaction();
                }

                transactionObject.setSenderVisible(false);

            }
        } catch (Exception e) {
            // Any failure while building the draft is printed and not rethrown, so the draft is
            // still queued and its ID returned.
            e.printStackTrace();
        }

        // Queue transaction for creation on the server
        SyncQueueHandler syncQueueHandler = new SyncQueueHandler();
        // The draft is queued for creation on the server; until then the temporary ID is the only
        // one it has.
        syncQueueHandler.createTransaction(transactionObject);

        return tempTransactionID;
    }

    /**
     * Delete a transaction
     *
     * @param transaction The transaction to delete
     * @param completely Whether or not to remove the object entirely
     */
    public static void deleteTransaction(Transaction transaction, boolean completely) {

        // Get esl transaction from transaction
        com.renbedex.sdk.backend.datastore.esl.Transaction esignTransaction = PersistentDataManager
                .getInstance()
                .getTransaction(transaction.getId());

        // The delete is queued by ID and name before the local lookup, so the server delete is
        // requested even when no stored copy exists.
        SyncQueueHandler syncQueueHandler = new SyncQueueHandler();
        syncQueueHandler.deleteTransaction(transaction.getId(), completely, transaction.getName());

        if (esignTransaction == null) {
            return;
        }

        // A full delete first tells the UI to close the SDK if it shows this transaction, then
        // removes the stored object; otherwise the stored copy stays and views redraw in the
        // transaction's current display mode.
        if (completely) {
            TransactionViewModel.sendTransactionUpdateBroadcast(esignTransaction.getId(), TransactionViewModel.UserInterfaceAction.CLOSE_SDK_IF_TRANSACTION_DELETED, TransactionViewModel.DisplayMode.NONE);
            PersistentDataManager.getInstance().deleteObject(esignTransaction);
        }else {
            TransactionViewModel.DisplayMode mode = TransactionViewModel.getDisplayMode(transaction);
            TransactionViewModel.sendTransactionUpdateBroadcast(esignTransaction.getId(), TransactionViewModel.UserInterfaceAction.REDRAW, mode);
        }
    }

    /**
     * This function verifies if a transaction has been set up
     * @param transactionID ID of the transaction
     */
    public static boolean isTransactionReadyForPrepare(String transactionID) {

        // Returns true only when the stored draft exists, has a non-blank name, at least one
        // non-consent document, no placeholder role and at least one role besides a hidden sender.
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction =
                PersistentDataManager.getInstance().getTransaction(transactionID);

        if (transaction == null) {
            return false;
        }
        // Verify name
        if (transaction.getName() == null || transaction.getName().trim().isEmpty()) {
            return false;
        }

        // Verify number of documents
        int documentCount = transaction.getDocuments().size();
        // The consent document does not count. Example: three documents with a consent ID set
        // count as two.
        if (transaction.getConsent() != null && transaction.getConsent().length() > 0) {
            documentCount--;
        }
        if (documentCount <= 0) {
            return false;
        }

        // Verify number of roles
        int signerCount = transaction.getRoles().size();
        // A hidden sender's role does not count. Example: only the owner role with the sender
        // hidden gives zero, so the draft is not ready.
        if (!transaction.isSenderVisible()) {
            signerCount--;
        }

        // Any placeholder role makes the draft not ready, whatever the counts.
        for (com.renbedex.sdk.backend.datastore.esl.Role role : transaction.getRoles()) {
            if (role.isPlaceholder()) {
                return false;
            }
        }

        if (signerCount <= 0) {
            return false;
        }

        return true;
    }


    /**
     * Deletes a document from a transaction
     *
     * @param transaction The transaction {@link Transaction} to remove the document from
     * @param document The document {@link Document} to remove
     */
    public static void deleteDocument(Transaction transaction, Document document) {


        // Only the first document equal to the given one is removed; if none matches, nothing
        // changes and no broadcast is sent.
        for (Document documentInList : transaction.getDocuments()) {
            if (documentInList.equals(document)) {
                // Get esl transaction from transaction
                List<Document> documents = transaction.getDocuments();
                // The stored document is deleted when the stored transaction exists; the UI list
                // is updated either way and views redraw in edit mode.
                com.renbedex.sdk.backend.datastore.esl.Transaction esignTransaction = PersistentDataManager.getInstance().getTransaction(transaction.getId());
                if (esignTransaction != null) {
                    com.renbedex.sdk.backend.datastore.esl.Document esignDocument = esignTransaction.getDocument(documentInList.getId());
                    PersistentDataManager.getInstance().deleteObject(esignDocument);
                }
                documents.remove(document);
                transaction.setDocuments(documents);
                TransactionViewModel.sendTransactionUpdateBroadcast(transaction.getId(), TransactionViewModel.UserInterfaceAction.REDRAW, TransactionViewModel.DisplayMode.EDIT);
                return;
            }
        }
    }

    /**
     * Helper function: Creates an approval in the persistent data store for a role
     *
     * @param roleID The ID of the {@link Role} to associate with the approval
     * @return The newly created {@link com.renbedex.sdk.backend.datastore.esl.Approval} object
     */
    private static com.renbedex.sdk.backend.datastore.esl.Approval createApproval(String roleID) {

        // Opens and commits its own write, so callers in this class call it before opening a write
        // of their own.
        PersistentDataManager.getInstance().beginTransaction();

        // Create a new approval for the role
        String approvalId = Util.generateUniqueId();
        com.renbedex.sdk.backend.datastore.esl.Approval persistentApproval =
                new com.renbedex.sdk.backend.datastore.esl.Approval();
        persistentApproval.setId(approvalId);
        persistentApproval.setRole(roleID);
        // The approval gets a new unique ID, is tied to the role by role ID and starts with an
        // empty field list.
        persistentApproval.setFields(new RealmList<com.renbedex.sdk.backend.datastore.esl.Field>());

        persistentApproval =
                PersistentDataManager.getInstance().createObjectNoTransaction(persistentApproval);

        PersistentDataManager.getInstance().commitTransaction();

        // Return approval object
        return persistentApproval;
    }

    /**
     * This function adds a field to document
     * @param transaction {@link Transaction} to change
     * @param roleID Role ID that applies to new field
     * @param document Document that applies to new field
     * @param approvalIndex Page the field is placed on
     * @param approval Approval to add the field to. Signature fields always get a new approval
     * @param fieldPropertiesDefinition User field
     * @param fieldXY XY coordinates
     * @param fieldWidth Width of the field
     * @param fieldHeight Height of the field
     * @return The approval that the field was added to, or null if there is none
     */
    @Nullable
    public static Approval addFieldToTransaction(Transaction transaction, String roleID, Document document, int approvalIndex, @Nullable Approval approval, UserPreparationField fieldPropertiesDefinition, Point fieldXY, double fieldWidth, double fieldHeight) {

        // The field is stored under an approval: signature types always get a new approval for the
        // role, other types join the given approval, and the method returns null without storing
        // anything when no approval was given or it is not in the store.
        com.renbedex.sdk.backend.datastore.esl.Transaction esignTransaction = PersistentDataManager
                .getInstance()
                .getTransaction(transaction.getId());

        com.renbedex.sdk.backend.datastore.esl.Document esignDocument = esignTransaction.getDocument(document.getId());

        boolean createdApproval = false;
        com.renbedex.sdk.backend.datastore.esl.Approval persistentApproval = null;

        Approval approvalObject = approval;

        switch (fieldPropertiesDefinition.getType()) {

            case SIGNATURE:
            case SIGNATURE_CLICK:
            case SIGNATURE_INITIAL:
            case SIGNATURE_CAPTURE: {
                // createApproval commits its write before the field's write opens below.
                persistentApproval = DraftViewModel.createApproval(roleID);
                approvalObject = (Approval)Util.convertToObject(persistentApproval.getPrepareJson(), Approval.class);
                approvalObject.setFields(new ArrayList<Field>());
                createdApproval = true;
                break;
            }
            default: {
                // A null approval leaves persistentApproval null, which ends the method below.
                if (approvalObject != null) {
                    persistentApproval = esignTransaction.getApproval(document.getId(), approvalObject.getId());
                }
                break;
            }
        }

        if (persistentApproval == null) {
            return null;
        }

        // Create the field
        com.renbedex.sdk.backend.datastore.esl.Field persistentField = new com.renbedex.sdk.backend.datastore.esl.Field();

        // The field, its validation and both models' lists are changed inside this one write,
        // which commits before the field is queued.
        PersistentDataManager.getInstance().beginTransaction();

        // Set the field properties
        persistentField.setId(Util.generateUniqueId());
        RealmList<com.renbedex.sdk.backend.datastore.esl.Field> fields = persistentApproval.getFields();
        List<Field> fieldArray = approvalObject.getFields();
        if (fieldArray == null) {
            fieldArray = new ArrayList<Field>();
        }

        // The point's y becomes the field's top and its x the left; the page comes from
        // approvalIndex.
        int fieldX = fieldXY.x;
        int fieldY = fieldXY.y;
        // Binding, initial value, server type and subtype all come from the field type.
        String binding = fieldPropertiesDefinition.getType().getBinding();
        persistentField.setValue(fieldPropertiesDefinition.getType().getInitValue());
        persistentField.setBinding(binding);
        persistentField.setType(fieldPropertiesDefinition.getType().getServerType());
        persistentField.setSubtype(fieldPropertiesDefinition.getType().getSubType());
        persistentField.setTop(fieldY);
        persistentField.setLeft(fieldX);
        persistentField.setWidth(fieldWidth);
        persistentField.setHeight(fieldHeight);
        // Only a CUSTOM field with a custom field ID gets a name; every other field gets an empty
        // name.
        if (fieldPropertiesDefinition.getType().equals(Field.FieldType.CUSTOM) && fieldPropertiesDefinition.getCustomFieldID() != null) {
            persistentField.setName(fieldPropertiesDefinition.getCustomFieldID());
        } else {
            persistentField.setName("");
        }
        persistentField.setPage(approvalIndex);

        // These input types get a validation whose required flag comes from the designer settings
        // for the type; other types get no validation.
        if (fieldPropertiesDefinition.getType() == Field.FieldType.TEXTFIELD ||
                fieldPropertiesDefinition.getType() == Field.FieldType.TEXTAREA ||
                fieldPropertiesDefinition.getType() == Field.FieldType.CHECKBOX ||
                fieldPropertiesDefinition.getType() == Field.FieldType.DATE_FIELD ||
                fieldPropertiesDefinition.getType() == Field.FieldType.LIST ||
                fieldPropertiesDefinition.getType() == Field.FieldType.RADIO) {

            com.renbedex.sdk.backend.datastore.esl.Validation validation = new com.renbedex.sdk.backend.datastore.esl.Validation();
            validation.setRequired(DesignerHelper.getInstance().getFieldSettings(fieldPropertiesDefinition.getType()).getRequired());

            // Per-type extras: date fields get the designer's default pattern, text fields and
            // areas a 4000 character limit, and radio fields one option from the DEFAULT string
            // resource. List and checkbox fields get nothing more, so a list field still has no
            // options, which verifyTransactionFieldsBeforeSend reports at send time.
            switch (fieldPropertiesDefinition.getType()) {
                case DATE_FIELD:
                    validation.setPattern(DesignerHelper.getInstance().getFieldSettings(Field.FieldType.DATE_FIELD).getDefaultPattern());
                    break;
                case TEXTFIELD:
                    validation.setMaxLength(4000);
                    break;
                case TEXTAREA:
                    validation.setMaxLength(4000);
                    break;
                case RADIO:
                    RealmList<RealmString> options = new RealmList<RealmString>();
                    String defaultOption = RenbeDex.getApplicationContext().getResources().getString(R.string.DEFAULT);
                    options.add(PersistentDataManager.getInstance().createObjectNoTransaction(new RealmString(defaultOption)));
                    validation.setEnum(options);
                    break;
            }
            persistentField.setValidation(validation);
        }

        // The stored copy of the field, not the unsaved object, is what joins the approval's field
        // list.
        fields.add(PersistentDataManager.getInstance().createObjectNoTransaction(persistentField));

        // Now set the designer field
        Field newField = (Field)Util.objectFromJsonString(persistentField.getPrepareJson(), Field.class);

        // The binding is set again on the UI field after it is read back from the prepare JSON.
        newField.setBinding(binding);

        RealmList<com.renbedex.sdk.backend.datastore.esl.Approval> approvals = esignDocument.getApprovals();
        List<Approval> approvalsArray = document.getApprovals();

        fieldArray.add(newField);
        approvalObject.setFields(fieldArray);

        // The role's place among the transaction's roles picks its colour from the palette.
        int[] colorPallet = Util.getColorPallet();
        // Index of the role in the transaction, or the role count if it isn't found
        int colorIndex = 0;
        // Example: with roles A, B and C and roleID B the index is 1; a role not in the list gives
        // 3.
        for (Role transactionRole : transaction.getRoles()) {
            if (transactionRole.getId().equals(roleID)) {
                break;
            }
            colorIndex++;
        }

        if (approvalsArray == null) {
            approvalsArray = new ArrayList<Approval>();
        }
        // A new approval is appended to both lists; an existing one replaces the entry at the
        // stored approval's position, so both approval lists must be in the same order.
        if (createdApproval) {
            approvals.add(persistentApproval);
            approvalsArray.add(approvalObject);
        } else {
            int index = approvals.indexOf(persistentApproval);
            approvals.set(index, persistentApproval);
            approvalsArray.set(index, approvalObject);
        }

        transaction.prepareFieldForPresentation(colorPallet,colorIndex,document,approvalObject,newField);

        document.setApprovals(approvalsArray);

        // The document goes back into the UI list at the stored document's position, so both
        // document lists must also share one order.
        int index = esignTransaction.getDocuments().indexOf(esignDocument);

        List<Document> documentList = transaction.getDocuments();
        documentList.set(index, document);
        transaction.setDocuments(documentList);

        PersistentDataManager.getInstance().commitTransaction();

        // The field is queued together with its stored approval only after the write has
        // committed.
        SyncQueueHandler handler = new SyncQueueHandler();
        handler.createField(transaction.getId(), document.getId(), persistentApproval, persistentField);

        return approvalObject;
    }


    /**
     * Copies position, size, subtype, value and name from the UI field onto the stored field,
     * replaces its validation when the UI field has one, then queues the update. Any exception,
     * including a missing stored transaction or field, is printed and the update is not queued.
     */
    public static void updateField(Transaction transaction, Field field) {

        com.renbedex.sdk.backend.datastore.esl.Transaction esignTransaction =
                PersistentDataManager.getInstance().getTransaction(transaction.getId());
        try {
            com.renbedex.sdk.backend.datastore.esl.Field persistentField = esignTransaction.getField(field.getDocument().getId(), field.getApproval().getId(), field.getId());
            PersistentDataManager.getInstance().beginTransaction();
            persistentField.setTop(field.getTop());
            persistentField.setLeft(field.getLeft());
            persistentField.setWidth(field.getWidth());
            persistentField.setHeight(field.getHeight());
            persistentField.setSubtype(field.getSubtype());
            persistentField.setValue(field.getValue());
            persistentField.setName(field.getName());
            PersistentDataManager.getInstance().commitTransaction();

            // The old stored validation is deleted and a converted copy of the UI validation
            // stored in its place; a null UI validation leaves the stored one as it was.
            if (field.getValidation() != null) {
                com.renbedex.sdk.backend.datastore.esl.Validation fieldValidator = persistentField.getValidation();
                if (fieldValidator != null) {
                    PersistentDataManager.getInstance().deleteObject(fieldValidator);
                }

                PersistentDataManager.getInstance().beginTransaction();
                com.renbedex.sdk.backend.datastore.esl.Validation object = (com.renbedex.sdk.backend.datastore.esl.Validation) Util.convertObject(field.getValidation(), com.renbedex.sdk.backend.datastore.esl.Validation.class);
                persistentField.setValidation((com.renbedex.sdk.backend.datastore.esl.Validation) PersistentDataManager.getInstance().createObjectNoTransaction(object));
                PersistentDataManager.getInstance().commitTransaction();

            }

            // Queued after all local writes, so the sync sees the final stored field.
            SyncQueueHandler handler = new SyncQueueHandler();
            handler.updateField(transaction.getId(), field.getDocument().getId(), field.getApproval().getId(), persistentField);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first field equal to the given one across all documents and approvals, then
     * removes either its whole approval or only that field, both locally and through the sync
     * queue; nothing happens when no field matches.
     */
    public static void deleteField(Transaction transaction, Field field) {

        // Remove from DB
        com.renbedex.sdk.backend.datastore.esl.Transaction esignTransaction = PersistentDataManager
                .getInstance()
                .getTransaction(transaction.getId());

        if (esignTransaction == null) {
            return;
        }

        // Find the approval to remove the field from
        for (Document document : transaction.getDocuments()) {
            for (Approval approval : document.getApprovals()) {
                for (Field approvalField : approval.getFields()) {
                    if (!approvalField.equals(field)) {
                        continue;
                    }
                    // If signature field, delete entire approval
                    if (approvalField.getType().equals("SIGNATURE")) {
                        SyncQueueHandler handler = new SyncQueueHandler();
                        handler.deleteApproval(transaction.getId(), document.getId(), approval.getId());

                        com.renbedex.sdk.backend.datastore.esl.Approval esignApproval = esignTransaction.getApproval(document.getId(), approval.getId());
                        RealmList<com.renbedex.sdk.backend.datastore.esl.Field> fieldArray = esignApproval.getFields();
                        // Removing from index 0 until the list is empty unlinks every field
                        // whatever the count.
                        while (fieldArray.size() > 0) {
                            PersistentDataManager.getInstance().beginTransaction();
                            com.renbedex.sdk.backend.datastore.esl.Field ff = fieldArray.remove(0);
                            PersistentDataManager.getInstance().commitTransaction();
                            PersistentDataManager.getInstance().deleteObject(ff);
                        }
                        PersistentDataManager.getInstance().deleteObject(esignApproval);
                        List<Approval> approvalArray = document.getApprovals();
                        approvalArray.remove(approval);
                        document.setApprovals(approvalArray);
                        return;
                    } else {
                        // Any other field is deleted alone from the store and from its approval's
                        // UI field list; returning right away keeps the loops from going on over a
                        // list that just changed.
                        SyncQueueHandler handler = new SyncQueueHandler();
                        handler.deleteField(transaction.getId(), document.getId(), approval.getId(), approvalField.getId());

                        com.renbedex.sdk.backend.datastore.esl.Field esignField = esignTransaction.getField(document.getId(), approval.getId(), approvalField.getId());

                        PersistentDataManager.getInstance().deleteObject(esignField);
                        approval.getFields().remove(field);
                        return;
                    }
                }
            }
        }
    }
        /**
         * Returns a list of all roles that can be edited in a transaction
         *
         * @param transaction The {@link Transaction} to get roles from
         * @return List of transaction roles
         */
        public static List<Role> rolesForEditSession (Transaction transaction){

            // Only the edit modes return roles; NONE, completed, waiting and signing modes return
            // null.
            List<Role> roles;

            TransactionViewModel.DisplayMode mode = TransactionViewModel.getDisplayMode(transaction);
            switch (mode) {
                case NONE: {
                    return null;
                }
                case EDIT_DISABLED:
                case EDIT: {
                    String myEmail = Identity.getIdentity().getEmail();
                    // The roles are copied so removing the sender leaves the transaction's own
                    // list unchanged.
                    roles = new ArrayList<Role>(transaction.getRoles());

                    com.renbedex.sdk.ui.models.Data transactionData = transaction.getData();

                    // When the data marks the sender as hidden, the first role with the current
                    // user's email is dropped; missing data or a null flag keeps every role.
                    if ((transactionData != null) &&
                            (transactionData.isSenderVisible() != null) &&
                            (!transactionData.isSenderVisible())) {
                        for (Role role : roles) {
                            if (role.getEmail().equals(myEmail)) {
                                // The loop stops right after the removal, so the copied list is
                                // not iterated further once it has changed.
                                roles.remove(role);
                                break;
                            }
                        }
                    }
                    return roles;
                }
                case COMPLETED:
                case WAITING_FOR_COMPLETION:
                case SIGNING: {
                    return null;
                }
            }
            // Reached only for a mode not listed above.
            return null;
        }

    }
