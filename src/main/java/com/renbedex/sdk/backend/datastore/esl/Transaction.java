/*
 * Stores a signing transaction as a Realm object that owns its roles, documents, sender, settings
 * and extra data, and it derives other forms from them: UI and simple model copies, JSON request
 * bodies for creation and settings updates, and document download URLs. Every public getter and
 * setter goes through a realmGet$ or realmSet$ accessor, so a Realm-managed instance reads and
 * writes the database rather than the plain fields. Status checks scan every approval of every
 * document. setSenderVisible and updateRolesInitialOrder open their own PersistentDataManager
 * transactions, while removeAllObjectsNoTransaction and resetRolesToInitialOrder write without
 * opening one, so their caller must already be in a write transaction.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.Log;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.eslRealmObject;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.utility.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.TransactionRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Transaction extends RealmObject implements TransactionRealmProxyInterface {
    /**
     * Status string values; the shown code never compares getStatus() against them.
     */
    public final static String STATUS_DRAFT    = "DRAFT";
    public final static String STATUS_SENT     = "SENT";
    public final static String STATUS_COMPLETED = "COMPLETED";
    public final static String STATUS_EXPIRED  = "EXPIRED";
    public final static String STATUS_DECLINED = "DECLINED";
    public final static String STATUS_OPTED_OUT= "OPTED_OUT";

    private String id;
    private String name;
    private boolean autocomplete;

    @Nullable
    private Date due;

    private String emailMessage;

    @Nullable
    private Date completed;


    private String consent;
    private boolean trashed;

    @Nullable
    private Date updated;

    private RealmList<Role> roles;
    private String type;

    private Data data;
    private String status;
    private String description;
    private String language;
    private RealmList<Document> documents;
    private Sender sender;
    private String visibility;

    private boolean bulkSendable;

    private Settings settings;


    private boolean notarized;

    /**
     * Local-only timestamp kept apart from the server's updated date; no shown method other than
     * its setter touches it.
     */
    @Nullable
    private Date lastLocalUpdate;


    @Ignore
    private static final String PATH_RETRIEVE_PDF_RENBEDEX = "/api/packages/${guid}/documents/${docName}/original";
    @Ignore
    private static final String PATH_RETRIEVE_PDF_ESEP = "/mobile/transactions/${guid}/documents/${docName}/original";

    public Transaction() {
        // A Realm proxy subclass must have its object context injected when it is constructed; a
        // plain unmanaged instance skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public boolean isAutocomplete() {
        return realmGet$autocomplete();
    }

    public void setAutocomplete(boolean autoComplete) {
        realmSet$autocomplete(autoComplete);
    }

    @Nullable
    public Date getDue() {
        return realmGet$due();
    }

    public void setDue(@Nullable Date due) {
        realmSet$due(due);
    }

    public String getEmailMessage() {
        return realmGet$emailMessage();
    }

    public void setEmailMessage(String emailMessage) {
        realmSet$emailMessage(emailMessage);
    }

    @Nullable
    public Date getCompleted() {
        return realmGet$completed();
    }

    public void setCompleted(@Nullable Date completed) {
        realmSet$completed(completed);
    }

    public String getConsent() {
        return realmGet$consent();
    }

    public void setConsent(String consent) {
        realmSet$consent(consent);
    }

    public boolean isTrashed() {
        return realmGet$trashed();
    }

    public void setTrashed(boolean trashed) {
        realmSet$trashed(trashed);
    }

    @Nullable
    public Date getUpdated() {
        return realmGet$updated();
    }

    public void setUpdated(@Nullable Date updated) {
        realmSet$updated(updated);
    }

    public RealmList<Role> getRoles() {
        return realmGet$roles();
    }

    public void setRoles(RealmList<Role> roles) {
        realmSet$roles(roles);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public Data getData() {
        return realmGet$data();
    }

    public void setData(Data data) {
        realmSet$data(data);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getLanguage() {
        // default language
        if ( realmGet$language() == null ){
            // A null stored language reads as "en", so both request builders and the UI copy
            // always carry a language.
            return "en";
        }
        return realmGet$language();
    }

    public void setLanguage(String language) {
        realmSet$language(language);
    }

    public RealmList<Document> getDocuments() {
        return realmGet$documents();
    }

    public void setDocuments(RealmList<Document> documents) {
        realmSet$documents(documents);
    }

    public Sender getSender() {
        return realmGet$sender();
    }

    public void setSender(Sender sender) {
        realmSet$sender(sender);
    }

    public String getVisibility() {
        return realmGet$visibility();
    }

    public void setVisibility(String visibility) {
        realmSet$visibility(visibility);
    }

    public boolean isBulkSendable() {
        return realmGet$bulkSendable();
    }

    public void setBulkSendable(boolean bulkSendable) {
        realmSet$bulkSendable(bulkSendable);
    }

    public Settings getSettings() {
        return realmGet$settings();
    }

    public void setSettings(Settings settings) {
        realmSet$settings(settings);
    }

    public boolean isNotarized() {
        return  realmGet$notarized();
    }

    public void setNotarized(boolean notarized) {
        realmSet$notarized(notarized);
    }

    //<editor-fold desc="Util Methods">

    public boolean isTemplate() {
        // Compares against the literal "TEMPLATE"; a null type is not a template.
        return ( getType() != null && getType().equals("TEMPLATE"));
    }

    public boolean isTemplateShared() {
        // Shared means an account-visible template; a non-template with "ACCOUNT" visibility still
        // returns false.
        return isTemplate() && getVisibility() != null && getVisibility().equals("ACCOUNT");
    }

    public com.renbedex.sdk.datamodel.manage.Transaction getSimpleTransaction() {
        // The no-argument form passes true, the same as calling getSimpleTransaction(false).
        return new com.renbedex.sdk.datamodel.manage.Transaction(this, true);
    }

    public com.renbedex.sdk.datamodel.manage.Transaction getSimpleTransaction(boolean lite) {
        // The flag is inverted, so lite=true passes false to the model's constructor.
        return new com.renbedex.sdk.datamodel.manage.Transaction(this, !lite);
    }

    public Template getSimpleTemplate(boolean lite){
        return new Template(this,!lite);
    }

    /**
     * @param doc the order doc to fetch
     * @param useDashboardServer true for renbedex, false for esep.
     * @return final formatted url
     */
    public String getDownloadURLforDocument(final Document doc, boolean useDashboardServer) {
        // Example: with id "abc", document id "d1" and useDashboardServer true, the result is the
        // server address followed by "/api/packages/abc/documents/d1/original".
        String path = useDashboardServer ? PATH_RETRIEVE_PDF_RENBEDEX : PATH_RETRIEVE_PDF_ESEP;
        return (RenbeDex.getInstance().getServerAddress() + path).replace("${guid}", getId()).replace("${docName}", doc.getId());
    }

    @Nullable
    public Role getRoleWithID(final String id) {
        // Linear scan returning the first role whose id equals the argument, or null if none
        // matches.
        for (Role role : getRoles()) {
            if (role.getId().equals(id)) {
                return role;
            }
        }
        return null;
    }

    @Nullable
    public com.renbedex.sdk.ui.models.Transaction convertToUIModelObject() {
        // Copies scalar fields one by one. Language goes through getLanguage, so a null stored
        // language becomes "en".
        com.renbedex.sdk.ui.models.Transaction trans = new com.renbedex.sdk.ui.models.Transaction();
        trans.setId(getId());
        trans.setName(getName());
        trans.setAutocomplete(isAutocomplete());
        trans.setEmailMessage(getEmailMessage());
        trans.setConsent(getConsent());
        trans.setTrashed(isTrashed());
        trans.setType(getType());
        trans.setStatus(getStatus());
        trans.setDescription(getDescription());
        trans.setLanguage(getLanguage());
        trans.setVisibility(getVisibility());
        trans.setBulkSendable(isBulkSendable());
        trans.setDue(getDue());
        trans.setUpdated(getUpdated());
        trans.setCompleted(getCompleted());
        trans.setNotarized((isNotarized()));
        // The UI copy always starts unprepared, whatever its source was.
        trans.setPrepared(false);

        ArrayList<com.renbedex.sdk.ui.models.Role> uiRoles = new ArrayList<>();
        // A null roles list yields an empty UI list rather than null; documents are handled the
        // same way below.
        if ( getRoles() != null ){
            for ( Role role : getRoles() ) {
                uiRoles.add( role.convertToUiModelObject() );
            }
        }
        trans.setRoles(uiRoles);

        // Nested single objects stay null when missing and are otherwise converted through their
        // own convertToUiModelObject.
        trans.setData(getData() == null ? null : getData().convertToUiModelObject());

        ArrayList<com.renbedex.sdk.ui.models.Document> uiDocuments = new ArrayList<>();
        if ( getDocuments() != null ) {
            for (Document document : getDocuments()) {
                uiDocuments.add(document.convertToUiModelObject());
            }
        }
        trans.setDocuments(uiDocuments);

        trans.setSender( getSender() == null ? null : getSender().convertToUiModelObject());
        trans.setSettings(getSettings() == null ? null : getSettings().convertToUiModelObject());

        return trans;
    }

    public Field getField(String docId, String roleId, String fieldId) {
        // docId must match a document, because getDocument returns null on no match and the
        // chained call would then throw a NullPointerException; getApproval below has the same
        // precondition.
        return getDocument(docId).getApproval(roleId).getField(fieldId);
    }

    public Document getDocument(String id) {
        for (Document document : getDocuments()) {
            if (document.getId().equals(id)) {
                return document;
            }
        }
        return null;
    }

    public Approval getApproval(String docId,String roleId){
        return getDocument(docId).getApproval(roleId);
    }

    @Override
    public RealmObject clone() {
        Log.i("SDK", "clone");
        // Delegates the copy to eslRealmObject.copyObject, passing this class as the target type.
        return eslRealmObject.copyObject(this, Transaction.class);
    }

    public String getCreationRequestJson() {
        Map<String, Object> paramsMap = new HashMap<>();

        paramsMap.put("name", getName());
        paramsMap.put("description", getDescription());
        paramsMap.put("emailMessage",getEmailMessage());
        paramsMap.put("autocomplete",isAutocomplete() );
        // due is put in as a Date object, and Util.convertToJSON decides its format;
        // getSettingsRequestJson instead formats it as a string itself.
        paramsMap.put("due", getDue());
        paramsMap.put("notarized", isNotarized());
        paramsMap.put("type", getType());
        paramsMap.put("language", getLanguage());

        Map<String, Object> dataMap = new HashMap<>();
        // When data exists, its own JSON map replaces the empty map, so the senderVisible flag is
        // sent only in the no-data case.
        if (getData() != null) {
            dataMap = getData().getJsonMap();
        } else {
            // without data, send the sender as hidden
            dataMap.put("senderVisible", false);
        }
        paramsMap.put("data", dataMap);

        Settings settings = getSettings();
        if (settings == null) {
            // Default settings holding an empty Ceremony are built only for this request body;
            // they are not persisted or attached to the transaction.
            settings = new Settings();

            Ceremony ceremony = new Ceremony();
            settings.setCeremony(ceremony);
        }

        paramsMap.put("settings", settings.getRequestMap());

        return Util.convertToJSON(paramsMap);
    }

    public String getSettingsRequestJson() {
        Map<String, Object> paramsMap = new HashMap<>();

        paramsMap.put("autocomplete", isAutocomplete());

        // The date keeps only its day and adds a fixed time, so any due date becomes
        // "<yyyy-MM-dd>T04:00:00Z" and its time of day is dropped.
        String dueDateStr = getDue() == null ? null : Util.stringFromDate(getDue(), "yyyy-MM-dd") + "T04:00:00Z";
        paramsMap.put("due",  dueDateStr);

        paramsMap.put("notarized", isNotarized());
        paramsMap.put("language", getLanguage());
        paramsMap.put("name", getName());


        // missing values are sent as empty strings, not null
        paramsMap.put("description", getDescription() != null ? getDescription() : "");
        paramsMap.put("emailMessage", getEmailMessage() != null ? getEmailMessage() : "");

        // Unlike getCreationRequestJson, no default is built here, so settings must be present.
        paramsMap.put("settings",getSettings().getRequestMap());

        // serializeNulls keeps a missing due date in the body as an explicit null instead of
        // dropping the key.
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(paramsMap);
    }

    public boolean isCompleted() {
        // True only when every approval in every document has a signed value; with no documents or
        // no approvals it returns true.
        for ( Document document : getDocuments() ) {
            for (Approval approval : document.getApprovals()) {
                if ( approval.getSigned() == null ) {
                    return false;
                }
            }
        }
        return true;
    }


    public List<Field> getFieldsForIds(String docID, String roleID, List<String> fieldIDs) {
        // Fields come back in the approval's order, not the order of fieldIDs, and ids that match
        // no field are skipped.
        Approval approval = getApproval(docID, roleID);
        List<Field> fields = new ArrayList<>();
        for (Field field : approval.getFields()) {
            if (fieldIDs.contains(field.getId())) {
                fields.add(field);
            }
        }
        return fields;
    }

    public boolean isSignedForSession() {
        // userEmail and signerEmail are both read from the same identity here.
        final String userEmail = Identity.getIdentity().getEmail();
        String signerEmail = Identity.getIdentity().getEmail();
        boolean inPerson = getSettings().getCeremony().isInPerson();

        List<String> roleIds = new ArrayList<>();
        // in person with the same email: every role belongs to this session
        if (inPerson && userEmail.equals(signerEmail)) {
            // A null signerEmail makes the loop below collect every role's id.
            signerEmail = null;
        }
        for (Role role : getRoles()) {
            if (signerEmail == null) {
                roleIds.add(role.getId());
            } else {
                // Only a role's first signer is compared, and the loop stops at the first matching
                // role, so at most one role is collected in this branch.
                if (role.getSigners().size() > 0) {
                    String nextRoleSignerEmail = role.getSigners().get(0).getEmail();
                    // pick the approvals in this session
                    if (nextRoleSignerEmail.equals(signerEmail)) {
                        roleIds.add(role.getId());
                        break;
                    }
                }
            }
        }

        // Returns false as soon as one collected role has an unsigned approval; if no role was
        // collected it returns true.
        for (Document document : getDocuments()) {
            for (Approval approval : document.getApprovals()) {
                if (approval.getSigned() == null && roleIds.contains(approval.getRole())) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isOrderedSigning() {
        for(Role role : getRoles()) {
            // Any role with a non-zero index means signing is ordered; after
            // resetRolesToInitialOrder sets every index to 0 this returns false.
            if ( role.getIndex() != 0 ) {
                return true;
            }
        }
        return false;
    }

    public Role getSenderRole() {
        for ( Role role : getRoles() ) {
            // skip roles without signers
            if ( role.getSigners().size() == 0 ) {
                continue;
            }

            // find the sender role
            if ( role.getType().equals("SENDER")) {
                return role;
            }
        }
        return null;
    }

    public String getDataJsonString(){
        Map<String,Object> myMap = new HashMap<>();
        // Data must be non-null here; the map is wrapped under a single "data" key.
        myMap.put("data",getData().getJsonMap());
        return Util.toJsonString(myMap);
    }

    /** Set if sender visible, in realm transaction
     * @param senderVisible
     */
    public void setSenderVisible(final boolean senderVisible) {
        // create data first for null one
        if ( getData() == null ){
            // The new Data is created and attached in its own transaction first, so getData()
            // below returns a non-null object.
            PersistentDataManager.getInstance().beginTransaction();
            Data data = new Data();
            setData((Data) PersistentDataManager.getInstance().createObjectNoTransaction(data));
            PersistentDataManager.getInstance().commitTransaction();
        }

        // visible is stored as null, hidden as false
        final Boolean value = (senderVisible ? null : false);
        // set sender visible, in transaction
        PersistentDataManager.getInstance().beginTransaction();
        getData().setSenderVisible(value);
        PersistentDataManager.getInstance().commitTransaction();
    }

    public boolean isSenderVisible() {
        // null counts as visible
        return getData() == null || getData().isSenderVisible() == null || getData().isSenderVisible();
    }

    /**
     * Deletes roles, documents and the sender, each after its own children. It opens no
     * transaction, so it must run inside one.
     */
    public void removeAllObjectsNoTransaction() {
        RealmList<Role> roles = getRoles();
        // Always takes the first element until the list is empty: deleting a managed object from
        // Realm also removes it from the RealmList, and that shrinking is what ends each loop.
        while (roles.size() > 0) {
            Role role = roles.first();
            role.removeAllObjectsNoTransaction();
            role.deleteFromRealm();
        }

        RealmList<Document> docs = getDocuments();
        while (docs.size() > 0) {
            Document doc = docs.first();
            doc.removeAllObjectsNoTransaction();
            doc.deleteFromRealm();
        }

        if (getSender() != null) {
            getSender().removeAllObjectsNoTransaction();
            getSender().deleteFromRealm();
        }
    }

    public void resetRolesToInitialOrder() {
        // Empties the list from the front and places each role in the array slot given by its
        // initial index. Example: roles whose initial indexes are 2, 0, 1 come back in the order
        // second, third, first.
        Role roleArr[] = new Role[realmGet$roles().size()];
        for(int i = 0; i < roleArr.length; i++) {
            Role role = (Role) realmGet$roles().remove(0);
            int initialIndex = role.getInitialIndex();
            // When two roles share an initial index, the later one goes to the slot matching its
            // position in the removal loop instead.
            if (roleArr[initialIndex] != null) {
                initialIndex = i;
            }
            roleArr[initialIndex] = role;
        }
        RealmList<Role> roleList = getRoles();
        for(Role role : roleArr) {
            // Every index is reset to 0 as the roles are re-added in array order, so the list
            // order alone now carries the order.
            role.setIndex(0);
            roleList.add(role);
        }
    }

    public void updateRolesInitialOrder() {
        // Runs in its own transaction and records the current list order as the initial order that
        // resetRolesToInitialOrder restores later.
        PersistentDataManager.getInstance().beginTransaction();
        int index = 1;
        for(Role role : getRoles()) {
            // The sender always gets 0 and the other roles count up from 1 in list order. Example:
            // signer, sender, signer becomes 1, 0, 2.
            if (role.isSender()) {
                // sender index is always 0
                role.setInitialIndex(0);
            } else {
                role.setInitialIndex(index);
                index++;
            }
        }
        PersistentDataManager.getInstance().commitTransaction();
    }

    public boolean canDeleteRole(String roleId) {
        // Checked per document: deletion is refused when one document has both an accepted
        // approval from any role and an approval for this role. An accepted approval in one
        // document and this role in another does not block it.
        for(Document d : getDocuments()) {
            boolean hasAcceptedApproval = false;
            boolean hasRole = false;
            for(Approval a : d.getApprovals()) {
                if (a.getAccepted() != null) {
                    hasAcceptedApproval = true;
                }
                if (roleId.equals(a.getRole())) {
                    hasRole = true;
                }
            }
            if (hasAcceptedApproval && hasRole) {
                return false;
            }
        }
        return true;
    }

    public @Nullable Date getLastLocalUpdate() {
        return realmGet$lastLocalUpdate();
    }

    public void setLastLocalUpdate(@Nullable final Date lastLocalUpdate) {
        realmSet$lastLocalUpdate(lastLocalUpdate);
    }//</editor-fold>

    /**
     * Plain field accessors used by an unmanaged instance; the Realm-generated proxy overrides
     * them on managed objects to read and write the database.
     */
    @Override
    public boolean realmGet$autocomplete() {
        return autocomplete;
    }

    @Override
    public boolean realmGet$bulkSendable() {
        return bulkSendable;
    }

    @Override
    public Date realmGet$completed() {
        return completed;
    }

    @Override
    public String realmGet$consent() {
        return consent;
    }

    @Override
    public Data realmGet$data() {
        return data;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public RealmList realmGet$documents() {
        return documents;
    }

    @Override
    public Date realmGet$due() {
        return due;
    }

    @Override
    public String realmGet$emailMessage() {
        return emailMessage;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$language() {
        return language;
    }

    @Override
    public Date realmGet$lastLocalUpdate() {
        return lastLocalUpdate;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public boolean realmGet$notarized() {
        return notarized;
    }

    @Override
    public RealmList realmGet$roles() {
        return roles;
    }

    @Override
    public Sender realmGet$sender() {
        return sender;
    }

    @Override
    public Settings realmGet$settings() {
        return settings;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public boolean realmGet$trashed() {
        return trashed;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public Date realmGet$updated() {
        return updated;
    }

    @Override
    public String realmGet$visibility() {
        return visibility;
    }

    @Override
    public void realmSet$autocomplete(boolean autocomplete) {
        this.autocomplete = autocomplete;
    }

    @Override
    public void realmSet$bulkSendable(boolean bulkSendable) {
        this.bulkSendable = bulkSendable;
    }

    @Override
    public void realmSet$completed(Date completed) {
        this.completed = completed;
    }

    @Override
    public void realmSet$consent(String consent) {
        this.consent = consent;
    }

    @Override
    public void realmSet$data(Data data) {
        this.data = data;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$documents(RealmList documents) {
        this.documents = documents;
    }

    @Override
    public void realmSet$due(Date due) {
        this.due = due;
    }

    @Override
    public void realmSet$emailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$language(String language) {
        this.language = language;
    }

    @Override
    public void realmSet$lastLocalUpdate(Date lastLocalUpdate) {
        this.lastLocalUpdate = lastLocalUpdate;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$notarized(boolean notarized) {
        this.notarized = notarized;
    }

    @Override
    public void realmSet$roles(RealmList roles) {
        this.roles = roles;
    }

    @Override
    public void realmSet$sender(Sender sender) {
        this.sender = sender;
    }

    @Override
    public void realmSet$settings(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$trashed(boolean trashed) {
        this.trashed = trashed;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$updated(Date updated) {
        this.updated = updated;
    }

    @Override
    public void realmSet$visibility(String visibility) {
        this.visibility = visibility;
    }

}
