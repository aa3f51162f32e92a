/*
 * Turns each sync operation on a transaction into a queued TransactionUpdateAction instead of
 * calling the server directly. Operations include create, send, complete, trash or delete,
 * document upload and order, acceptances, role, approval and field edits, opt-out or decline, and
 * evidence upload. Each public method picks an HTTP method, builds a REST path by replacing
 * placeholders in one of the path templates, and prepares a JSON body. All of them except
 * createEvidenceAction then go through the createAction overloads or straight into
 * createUploadAction, which reports the action to EvidenceViewModel and hands it to
 * SyncQueueRunner. Every queued action gets a fresh unique id and a stamp from nextUpdateTime, a
 * static counter shared by all instances, so each later call carries a strictly later updateTime.
 */
package com.renbedex.sdk.backend.sync;

import android.support.annotation.Keep;
import android.util.Log;

import com.renbedex.sdk.app_view_model.EvidenceViewModel;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.esl.Approval;
import com.renbedex.sdk.backend.datastore.esl.Document;
import com.renbedex.sdk.backend.datastore.esl.Field;
import com.renbedex.sdk.backend.datastore.esl.Role;
import com.renbedex.sdk.backend.datastore.esl.Signer;
import com.renbedex.sdk.backend.datastore.esl.Transaction;
import com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.utility.Util;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class SyncQueueHandler {
    /**
     * Package-private, unlike the other templates, so other classes in this package can build
     * paths from it. Here {guid} becomes the transaction id for send, complete, settings, trash or
     * delete, opt-out and data-object updates.
     */
    static final String TRANSACTION_ACTION_PATH = "/api/packages/{guid}";

    private static final String PATH_PACKAGES = "/api/packages";
    private static final String DOCUMENTS_PATH = "/api/packages/{guid}/documents/";
    private static final String DOCUMENT_PATH = "/api/packages/{guid}/documents/{docId}";
    private static final String ACTIONS_PATH = "/api/packages/{guid}/documents/{docId}/actions?";
    /**
     * Used only by createEvidenceAction; the document id goes into the query string here, not into
     * a path segment as in the other document templates.
     */
    private static final String PATH_RECORDER_PAGELOGS = "/api/packages/{guid}/pagelogs?document={docId}&context=esignroom";

    private static final String FIELD_CREATE_PATH =
            "/api/packages/{guid}/documents/{docId}/approvals/{approvalId}/fields";
    private static final String FIELD_ACTION_PATH =
            "/api/packages/{guid}/documents/{docId}/approvals/{approvalId}/fields/{fieldId}";

    private static final String PATH_ROLES = "/api/packages/{guid}/roles";
    private static final String ROLE_ACTION_PATH = "/api/packages/{guid}/roles/{roleId}";

    private static final String APPROVAL_CREATION_PATH =
            "/api/packages/{guid}/documents/{docId}/approvals";
    private static final String APPROVAL_ACTION_PATH =
            "/api/packages/{guid}/documents/{docId}/approvals/{approvalId}";

    /**
     * Only ever used with String.replace, which substitutes every literal occurrence; the
     * approval, field and role placeholders are written inline where they are replaced.
     */
    private final String PLACEHOLDER_GUID = "{guid}";
    private final String PLACEHOLDER_DOCID = "{docId}";

    private static final String TRANSACTION_CREATE_ACTION_FROM_TEMPLATE_PATH =
            "/api/packages/{guid}/clone?";
    private static final String TRANSACTION_CREATE_PATH = "/api/packages";

    private static String HTTP_METHOD_GET = "GET";
    private static String HTTP_METHOD_POST = "POST";
    private static String HTTP_METHOD_PUT = "PUT";
    private static String HTTP_METHOD_DELETE = "DELETE";

    /**
     * Creates the package from its creation JSON alone; no file path is attached, in contrast to
     * createTransactionFromLocal.
     */
    public void createTransaction(Transaction transaction) {
        String method = HTTP_METHOD_POST;
        String body = transaction.getCreationRequestJson();

        createAction(SyncProcessHandler.LogicIdentifier.TRANSACTION_CREATE,
                TRANSACTION_CREATE_PATH,
                method,
                body,
                transaction.getId(),
                null,
                null);
    }

    /**
     * Creates the package in one queued upload: the whole transaction is converted to a map and
     * its "id" key removed from the body. The file paths of every document except the consent
     * document are joined into the action's file path.
     */
    public void createTransactionFromLocal(Transaction transaction) {
        String method = HTTP_METHOD_POST;
        Map<String, Object> mapValue = (Map<String, Object>) Util.convertObject(transaction, Map.class);
        mapValue.remove("id");
        String body = Util.convertToJSON(mapValue);
        // Writes the full request body to the debug log.
        Log.d("SDK", body);
        SyncProcessHandler.LogicIdentifier action = SyncProcessHandler.LogicIdentifier.TRANSACTION_CREATE_ONE_CALL;
        StringBuilder stringBuilder = new StringBuilder();
        for (Document document : transaction.getDocuments()) {
            // The consent document is matched by id and never contributes a file path.
            if (document.getId().equals(transaction.getConsent()))
                continue;
            String documentExtraData = ResourceManager.localDocumentPath(transaction.getId(), document.getId());
            // For documents A and B (neither the consent) the result is "pathA_|_pathB".
            stringBuilder.append(documentExtraData).append("_|_");
        }
        if (stringBuilder.length() > 0) {
            // Drops the trailing three-character separator; when every document was skipped the
            // builder is empty and the file path stays an empty string.
            stringBuilder.delete(stringBuilder.length() - 3, stringBuilder.length());
        }
        String documentExtraData = stringBuilder.toString();

        createUploadAction(action,
                TRANSACTION_CREATE_PATH,
                documentExtraData,
                method,
                body,
                transaction.getId(),
                null,
                null,
                null);
    }

    /**
     * Looks the stored transaction up by id, then the overload below reads the id back from it for
     * the path.
     */
    public void sendTransaction(String transactionId) {
        Transaction transaction = PersistentDataManager.getInstance()
                .getTransaction(transactionId);
        sendTransaction(transaction);
    }

    /**
     * Status changes are POSTed to the package path with a hand-written one-key body;
     * completeTransaction has the same shape with COMPLETED.
     */
    public void sendTransaction(Transaction transaction) {
        String transactionID = transaction.getId();
        String method = HTTP_METHOD_POST;
        String path = TRANSACTION_ACTION_PATH.replace(PLACEHOLDER_GUID, transactionID);
        String body = "{\"status\":\"SENT\"}";

        createAction(SyncProcessHandler.LogicIdentifier.TRANSACTION_SEND,
                path,
                method,
                body,
                transactionID,
                null,
                null);
    }

    public void completeTransaction(String transactionId) {
        String method = HTTP_METHOD_POST;
        String path = TRANSACTION_ACTION_PATH.replace(PLACEHOLDER_GUID, transactionId);
        String body = "{\"status\":\"COMPLETED\"}";

        createAction(SyncProcessHandler.LogicIdentifier.TRANSACTION_COMPLETE,
                path,
                method,
                body,
                transactionId,
                null,
                null);
    }

    /**
     * Unlike status changes, settings go out as a PUT to the same package path, with the body
     * taken from the transaction's settings JSON.
     */
    public void updateTransactionSettings(Transaction transaction) {
        String method = HTTP_METHOD_PUT;
        String transactionId = transaction.getId();
        String path = TRANSACTION_ACTION_PATH.replace(PLACEHOLDER_GUID, transaction.getId());
        String body = transaction.getSettingsRequestJson();

        createAction(SyncProcessHandler.LogicIdentifier.TRANSACTION_UPDATE_SETTINGS,
                path,
                method,
                body,
                transactionId,
                null,
                null);
    }

    /**
     * Sends each role's own stored index, not its list position (contrast updateDocsOrder). With
     * no roles or a single role, nothing is queued at all.
     */
    public void updateRolesOrder(Transaction transaction) {
        List<Role> roles = transaction.getRoles();

        if (roles == null || roles.size() < 2) {
            return;
        }

        List<Map<String, Object>> mapsList = new ArrayList<>();

        for(Role role: roles) {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("id", role.getId());
            tempMap.put("index", role.getIndex());

            mapsList.add(tempMap);
        }

        String body = Util.convertToJSON(mapsList);

        String method = HTTP_METHOD_PUT;

        String path = PATH_ROLES.replace(PLACEHOLDER_GUID, transaction.getId());

        createAction(SyncProcessHandler.LogicIdentifier.UPDATE_ROLES_ORDER,
                path,
                method,
                body,
                transaction.getId(),
                null,
                null);
    }

    /**
     * creationDocumentID is first resolved to the real transaction id through
     * CreateTransactionViewModel; if no stored transaction matches, nothing is queued.
     */
    public void uploadDocument(String creationDocumentID, String currentDocumentId) {
        String transactionId =
                CreateTransactionViewModel.getCurrentTransactionIdFromId(creationDocumentID);

        Transaction transaction =
                PersistentDataManager.getInstance().getTransaction(transactionId);

        if (transaction == null) {
            return;
        }

        Document document = transaction.getDocument(currentDocumentId);

        String method = HTTP_METHOD_POST;
        // The file on disk is located from the transaction and document ids and travels as the
        // action's file path, while the body carries only the document's metadata JSON.
        String documentExtraData =
                ResourceManager.localDocumentPath(transactionId, currentDocumentId);

        String path = DOCUMENTS_PATH.replace(PLACEHOLDER_GUID, transaction.getId());
        String body = document.getAddDocumentJson();

        createUploadAction(SyncProcessHandler.LogicIdentifier.TRANSACTION_DOCUMENT_UPLOAD,
                path,
                documentExtraData,
                method,
                body,
                transaction.getId(),
                null,
                null,
                null);
    }

    /**
     * Removal sends DELETE with an empty body and no signer or document, so the evidence recording
     * gets only the transaction id.
     */
    public void deleteDocument(String transactionId, String documentId) {
        String method = HTTP_METHOD_DELETE;
        String path = DOCUMENT_PATH
                .replace(PLACEHOLDER_GUID, transactionId)
                .replace(PLACEHOLDER_DOCID, documentId);
        String body = "";

        createAction(SyncProcessHandler.LogicIdentifier.DOCUMENT_DELETE,
                path,
                method,
                body,
                transactionId,
                null,
                null);
    }

    /**
     * Reads the approval from the stored transaction to get its accept JSON, then POSTs it to the
     * approval path with "/sign?" appended. The id is queued as the signer id, and documentId is
     * passed on to evidence recording.
     */
    public void acceptApproval(String transactionId,
                               String documentId,
                               String approvalId,
                               String id) {
        PersistentDataManager dataManager = PersistentDataManager.getInstance();
        Transaction transaction = dataManager.getTransaction(transactionId);
        Approval approval = transaction.getApproval(documentId, approvalId);

        String body = approval.getAcceptJson();

        String method = HTTP_METHOD_POST;
        String path = APPROVAL_ACTION_PATH
                .replace(PLACEHOLDER_GUID, transactionId)
                .replace(PLACEHOLDER_DOCID, documentId)
                .replace("{approvalId}", approvalId) + "/sign?";

        createAction(SyncProcessHandler.LogicIdentifier.APPROVAL_ACCEPT,
                path,
                method,
                body,
                transactionId,
                id,
                documentId);
    }

    /**
     * Accepts the transaction's consent document, found through the consent id stored on the
     * transaction. It is PUT with status accepted under the same APPROVAL_ACCEPT identifier that
     * acceptApproval uses, with id as the signer.
     */
    public void acceptConsent(String transactionId, String id) {
        PersistentDataManager dataManager = PersistentDataManager.getInstance();
        Transaction transaction = dataManager.getTransaction(transactionId);
        Document consentDocument = transaction.getDocument(transaction.getConsent());

        String method = HTTP_METHOD_PUT;
        String path = DOCUMENT_PATH.replace(PLACEHOLDER_GUID, transactionId)
                .replace(PLACEHOLDER_DOCID, consentDocument.getId());
        String body = "{\"status\": \"accepted\"}";

        createAction(SyncProcessHandler.LogicIdentifier.APPROVAL_ACCEPT,
                path,
                method,
                body,
                transactionId,
                id,
                consentDocument.getId());
    }

    /**
     * action must be non-null. Only the exact string "OPTED_OUT" gives that status; any other
     * value, including "opted_out", gives DECLINED. Both cases are queued as OPT_OUT.
     */
    public void optOutOrDelcineTransaction(
            String transaction,
            String document,
            String from,
            String id,
            String action,
            String message) {
        Map<String, Object> mapOptOut = new HashMap<>();
        mapOptOut.put("id", transaction);
        if (action.equals("OPTED_OUT")) {
            mapOptOut.put("status", "OPTED_OUT");
        } else {
            mapOptOut.put("status", "DECLINED");
        }

        Map<String, Object> tempMap = new HashMap<>();
        Map<String, Object> fromMap = new HashMap<>();
        fromMap.put("id", from);
        tempMap.put("from", fromMap);
        tempMap.put("content", message);

        Map<String, Object> docMap = new HashMap<>();
        docMap.put("id", document);
        List<Map<String, Object>> docMapList = new ArrayList<>();
        docMapList.add(docMap);

        tempMap.put("documents", docMapList);

        List<Map<String, Object>> mapsList = new ArrayList<>();
        mapsList.add(tempMap);

        // Resulting body:
        // {"id":tx,"status":...,"messages":[{"from":{"id":from},"content":message,"documents":[{"id":document}]}]},
        // with key order left to the HashMaps and the JSON converter.
        mapOptOut.put("messages", mapsList);

        String body = Util.convertToJSON(mapOptOut);

        String method = HTTP_METHOD_POST;
        String path = TRANSACTION_ACTION_PATH.replace(PLACEHOLDER_GUID, transaction);

        createAction(SyncProcessHandler.LogicIdentifier.OPT_OUT,
                path,
                method,
                body,
                transaction,
                id,
                null);
    }

    /**
     * Confirming POSTs a sign action to the document's actions path, whereas acceptDocument PUTs a
     * status of accepted to the document path itself.
     */
    public void confirmDocument(String transactionId, String docId, String id) {
        String method = HTTP_METHOD_POST;
        String path = ACTIONS_PATH
                .replace(PLACEHOLDER_GUID, transactionId)
                .replace(PLACEHOLDER_DOCID, docId);
        String body = "{\"name\":\"sign\"}";

        createAction(SyncProcessHandler.LogicIdentifier.DOCUMENT_CONFIRM,
                path,
                method,
                body,
                transactionId,
                id,
                docId);
    }

    public void acceptDocument(String transactionId, String documentId, String id) {
        String method = HTTP_METHOD_PUT;
        String path = DOCUMENT_PATH.replace(PLACEHOLDER_GUID, transactionId)
                .replace(PLACEHOLDER_DOCID, documentId);
        String body = "{\"status\": \"accepted\"}";

        createAction(SyncProcessHandler.LogicIdentifier.DOCUMENT_ACCEPT,
                path,
                method,
                body,
                transactionId,
                id,
                documentId);
    }

    /**
     * A permanent delete sends DELETE with an empty body; otherwise the package is only trashed by
     * a POST of {"trashed":true}. The six-argument createAction is used, so actionId travels as
     * additionalData and no signer or document is set.
     */
    public void deleteTransaction(String transactionId, boolean deletePermanently, String actionId) {
        String method;
        String path = TRANSACTION_ACTION_PATH.replace(PLACEHOLDER_GUID, transactionId);
        String body;
        SyncProcessHandler.LogicIdentifier action;

        if (deletePermanently) {
            method = HTTP_METHOD_DELETE;
            action = SyncProcessHandler.LogicIdentifier.TRANSACTION_DELETE;
            body = "";
        } else {
            method = HTTP_METHOD_POST;
            action = SyncProcessHandler.LogicIdentifier.TRANSACTION_TRASH;
            body = "{\"trashed\":true}";
        }

        createAction(action,
                path,
                method,
                body,
                transactionId,
                actionId);
    }

    /**
     * Fields are addressed under their approval and document, so all four ids are needed to build
     * the path.
     */
    public void deleteField(String transactionId,
                            String documentId,
                            String approvalId,
                            String fieldId) {
        String method = HTTP_METHOD_DELETE;
        String path = FIELD_ACTION_PATH
                .replace(PLACEHOLDER_GUID, transactionId)
                .replace(PLACEHOLDER_DOCID, documentId)
                .replace("{approvalId}", approvalId)
                .replace("{fieldId}", fieldId);
        String body = "";

        createAction(SyncProcessHandler.LogicIdentifier.DRAFT_FIELD_DELETE,
                path,
                method,
                body,
                transactionId,
                null,
                null);
    }

    /**
     * Deletes the whole approval by its path; it is queued with no signer or document id.
     */
    public void deleteApproval(String transactionId,
                               String documentId,
                               String approvalId) {
        String method = HTTP_METHOD_DELETE;
        String path = APPROVAL_ACTION_PATH
                .replace(PLACEHOLDER_GUID, transactionId)
                .replace(PLACEHOLDER_DOCID, documentId)
                .replace("{approvalId}", approvalId);
        String body = "";

        createAction(SyncProcessHandler.LogicIdentifier.APPROVAL_DELETE,
                path,
                method,
                body,
                transactionId,
                null,
                null);
    }

    /**
     * Builds the JSON body by hand. Backslashes are escaped before the other replacements,
     * otherwise the backslashes those add would be doubled again, and newlines are left for the
     * split below. Example: the value a"b, newline, c becomes {"value":"a\"b\nc"}. signerId and
     * documentId are passed on for evidence recording.
     */
    public void updateFieldValue(String transactionId,
                                 String documentId,
                                 String approvalId,
                                 String fieldId,
                                 String value,
                                 String signerId) {
        // The body is built by hand, so backslashes and quotes must be escaped
        String escapedValue = value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\r", "\\r").replace("\t", "\\t").replace("\b", "\\b").replace("\f", "\\f");
        // A negative limit keeps trailing empty strings, so trailing line breaks are kept: "a\n\n"
        // is sent as "a\n\n". An empty value still yields one empty line and the body {"value":""}.
        String[] linesArray = escapedValue.split("\n", -1);
        StringBuilder newValue = new StringBuilder();

        // Rejoins the pieces with the two-character escape \n between them and never after the
        // last piece, so n pieces get n-1 escapes.
        for (int i = 0; i < linesArray.length; i++) {
            String aLine = linesArray[i];
            newValue.append(aLine);

            if (i < linesArray.length - 1) {
                newValue.append("\\n");
            }
        }

        String body = "{\"value\":\"" + newValue.toString() + "\"}";
        String method = HTTP_METHOD_POST;
        String path = FIELD_ACTION_PATH
                .replace(PLACEHOLDER_GUID, transactionId)
                .replace(PLACEHOLDER_DOCID, documentId)
                .replace("{approvalId}", approvalId)
                .replace("{fieldId}", fieldId);

        createAction(SyncProcessHandler.LogicIdentifier.FIELD_UPDATE_VALUE,
                path,
                method,
                body,
                transactionId,
                signerId,
                documentId);
    }

    /**
     * The PUT body is the field's prepare JSON; documentId is passed on for evidence recording
     * while the signer stays null.
     */
    public void updateField(String transactionId,
                            String documentId,
                            String approvalId,
                            Field field) {
        String body = field.getPrepareJson();
        String method = HTTP_METHOD_PUT;
        String fieldId = field.getId();
        String path = FIELD_ACTION_PATH
                .replace(PLACEHOLDER_GUID, transactionId)
                .replace(PLACEHOLDER_DOCID, documentId)
                .replace("{approvalId}", approvalId)
                .replace("{fieldId}", fieldId);

        createAction(SyncProcessHandler.LogicIdentifier.DRAFT_FIELD_UPDATE,
                path,
                method,
                body,
                transactionId,
                null,
                documentId);
    }

    /**
     * A signature field is sent as a new approval, posting the approval's JSON to the approvals
     * path. Any other field is POSTed under the given approval's id and reuses the
     * DRAFT_FIELD_UPDATE identifier that updateField queues.
     */
    public void createField(String transactionId,
                            String documentId,
                            Approval approval,
                            Field field) {
        String path;
        String body;
        SyncProcessHandler.LogicIdentifier identifier;

        if (field.isSignature()) {
            body = approval.getPrepareJson();
            path = APPROVAL_CREATION_PATH
                    .replace(PLACEHOLDER_GUID, transactionId)
                    .replace(PLACEHOLDER_DOCID, documentId);
            identifier = SyncProcessHandler.LogicIdentifier.DRAFT_APPROVAL_CREATE;
        } else {
            body = field.getPrepareJson();
            path = FIELD_CREATE_PATH
                    .replace(PLACEHOLDER_GUID, transactionId)
                    .replace(PLACEHOLDER_DOCID, documentId)
                    .replace("{approvalId}", approval.getId());
            identifier = SyncProcessHandler.LogicIdentifier.DRAFT_FIELD_UPDATE;
        }

        String method = HTTP_METHOD_POST;

        createAction(identifier,
                path,
                method,
                body,
                transactionId,
                null,
                documentId);
    }

    /**
     * The role is removed with DELETE and an empty body on its role path.
     */
    public void deleteRole(String transactionId, String roleId) {
        String method = HTTP_METHOD_DELETE;
        String path = ROLE_ACTION_PATH
                .replace(PLACEHOLDER_GUID, transactionId)
                .replace("{roleId}", roleId);
        String body = "";

        createAction(SyncProcessHandler.LogicIdentifier.ROLE_DELETE,
                path,
                method,
                body,
                transactionId,
                null,
                null);
    }

    /**
     * Sends each document's position in the list as its index, starting at 0: documents [A, B, C]
     * give indexes 0, 1, 2. Unlike updateRolesOrder, this queues even for zero or one document.
     */
    public void updateDocsOrder(Transaction transaction) {
        RealmList<Document> documents = transaction.getDocuments();

        List<Map<String, Object>> mapsList = new ArrayList<>();
        int count = 0;

        for(Document document: documents) {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("id", document.getId());
            tempMap.put("index", count++);

            mapsList.add(tempMap);
        }

        String body = Util.convertToJSON(mapsList);

        String method = HTTP_METHOD_PUT;

        String path = DOCUMENTS_PATH.replace(PLACEHOLDER_GUID, transaction.getId());

        createAction(SyncProcessHandler.LogicIdentifier.UPDATE_DOCUMENTS_ORDER,
                path,
                method,
                body,
                transaction.getId(),
                null,
                null);
    }

    /**
     * fakeTransactionId is resolved to the transaction id used in the path and queue entry; the
     * body is the role's add JSON.
     */
    public void addRole(String fakeTransactionId, Role selectedRole) {
        String transactionId =
                CreateTransactionViewModel.getCurrentTransactionIdFromId(fakeTransactionId);

        String body = selectedRole.getAddRoleJson();

        String method = HTTP_METHOD_POST;

        String path = PATH_ROLES.replace(PLACEHOLDER_GUID, transactionId);

        createAction(SyncProcessHandler.LogicIdentifier.ROLE_ADD,
                path,
                method,
                body,
                transactionId,
                null,
                null);
    }

    /**
     * Serializes a clone of the role after clearing the first signer's created and updated stamps
     * and its group's created stamp to null; signers after the first are left untouched.
     */
    public void updateRole(String fakeTransactionId, Role selectedRole) {
        String transactionId =
                CreateTransactionViewModel.getCurrentTransactionIdFromId(fakeTransactionId);

        Role role = (Role)selectedRole.clone();

        if (role.getSigners().size() > 0) {
            Signer signer = role.getSigners().get(0);
            signer.setUpdated(null);
            signer.setCreated(null);
            if (signer.getGroup() != null) {
                signer.getGroup().setCreated(null);
            }
        }

        String body = Util.convertToJSON(role);

        // Runs after the body is built, so the queued body keeps the group id it had before. The
        // new unique id is written inside a data-manager begin/commit pair.
        if (role.getSigners().size() > 0) {
            Signer signer = role.getSigners().get(0);

            if (signer.getGroup() != null) {
                PersistentDataManager dataManager = PersistentDataManager.getInstance();
                dataManager.beginTransaction();

                signer.getGroup().setId(Util.generateUniqueId());

                dataManager.commitTransaction();
            }
        }

        String method = HTTP_METHOD_PUT;

        String path = ROLE_ACTION_PATH
                .replace(PLACEHOLDER_GUID, transactionId)
                .replace("{roleId}", role.getId());

        createAction(SyncProcessHandler.LogicIdentifier.ROLE_UPDATE,
                path,
                method,
                body,
                transactionId,
                null,
                null);
    }

    public void updateTransactionDataObject(Transaction transaction) {
        String transactionId = transaction.getId();
        String method = HTTP_METHOD_PUT;
        String path = TRANSACTION_ACTION_PATH.replace(PLACEHOLDER_GUID, transactionId);
        String body = transaction.getDataJsonString();

        createAction(SyncProcessHandler.LogicIdentifier.TRANSACTION_UPDATE_DATA_OBJECT,
                path,
                method,
                body,
                transactionId,
                null,
                null);
    }

    /**
     * Single sink for every public method except createEvidenceAction. It fills the queue entry,
     * reports the action to EvidenceViewModel and only then adds it to SyncQueueRunner.
     */
    private void createUploadAction(SyncProcessHandler.LogicIdentifier action,
                                    String path,
                                    String filePath,
                                    String method,
                                    String body,
                                    String transactionId,
                                    String signerId,
                                    String documentId,
                                    String additionalData) {
        TransactionUpdateAction actionObject = new TransactionUpdateAction();
        actionObject.setAction(action.toString());
        actionObject.setHttpMethod(method);
        actionObject.setFilePath(filePath);
        // A null body leaves the action's body unset instead of assigning null.
        if (body != null) {
            actionObject.setBody(body);
        }
        actionObject.setTransactionId(transactionId);
        actionObject.setPath(path);
        actionObject.setId(Util.generateUniqueId());
        actionObject.setUpdateTime(nextUpdateTime());
        actionObject.setSignerId(signerId);
        actionObject.setAdditionalData(additionalData);

        EvidenceViewModel.getInstance().recordForAction(action, transactionId, documentId, signerId);

        SyncQueueRunner.addAction(actionObject);
    }

    /**
     * Shared by every instance and guarded by the synchronized nextUpdateTime; it starts at 0, so
     * the first stamp is the current clock.
     */
    private static long lastUpdateTime;

    /**
     * Each action's stamp is later than the one before, also for actions queued in the same
     * millisecond, so ordering by updateTime keeps the order they were queued in.
     */
    private static synchronized Date nextUpdateTime() {
        // Example: last stamp 1000 with the clock still at 1000 gives 1001; if the clock then
        // reads 990, the next stamp is 1002. Once the clock passes the counter, the clock value is
        // used again.
        lastUpdateTime = Math.max(System.currentTimeMillis(), lastUpdateTime + 1);
        return new Date(lastUpdateTime);
    }

    /**
     * For actions without a file: signer and document are passed through and additionalData is
     * null.
     */
    private void createAction(SyncProcessHandler.LogicIdentifier action,
                              String path,
                              String method,
                              String body,
                              String transactionId,
                              String signerId,
                              String documentId) {
        createUploadAction(action,
                path,
                null,
                method,
                body,
                transactionId,
                signerId,
                documentId,
                null);
    }

    /**
     * Carries additionalData instead of signer and document. The overloads differ only in argument
     * count, so adding or dropping one String argument at a call site changes which field the
     * trailing value lands in.
     */
    private void createAction(SyncProcessHandler.LogicIdentifier action,
                              String path,
                              String method,
                              String body,
                              String transactionId,
                              String additionalData) {
        createUploadAction(action,
                path,
                null,
                method,
                body,
                transactionId,
                null,
                null,
                additionalData);
    }

    /**
     * Queues a page-log snapshot upload: the zip path goes into the snapshot path rather than the
     * file path, and no body is set. Unlike createUploadAction, nothing is reported to
     * EvidenceViewModel. The signer id is set only when one is given.
     */
    public void createEvidenceAction(String zipPath,
                                     String transactionId,
                                     String documentId,
                                     String signerId) {
        TransactionUpdateAction actionObject = new TransactionUpdateAction();
        String path = PATH_RECORDER_PAGELOGS.replace(PLACEHOLDER_GUID, transactionId)
                .replace(PLACEHOLDER_DOCID, documentId);

        actionObject.setId(Util.generateUniqueId());
        actionObject.setAction(SyncProcessHandler.LogicIdentifier.EVIDENCE_UPLOAD.toString());
        actionObject.setPath(path);

        if (signerId != null) {
            actionObject.setSignerId(signerId);
        }

        actionObject.setTransactionId(transactionId);
        actionObject.setHttpMethod(HTTP_METHOD_POST);
        actionObject.setSnapshotPath(zipPath);
        actionObject.setUpdateTime(nextUpdateTime());

        SyncQueueRunner.addAction(actionObject);
    }
}
