/*
 * Holds one signing transaction (its documents, roles, sender and settings) and readies it for
 * display in a document viewer. prepareForPresentation is the main entry point. It may switch the
 * ceremony's in-person flag based on the current identity, then filters documents by presentation
 * mode and gives each role a UI index. It then lays out page offsets, colours and wires the fields
 * of the shown documents, recomputes each role's signed state, and sets prepared, which
 * findFieldByUniqueID requires. The object registers itself as listener on documents and fields so
 * they can look up their role, this transaction and the consent document. The remaining helpers
 * answer signing-state questions by scanning approvals, where a null signed or accepted value
 * means that step is still pending.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.backend.datastore.system.Features;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.datastore.system.UserInfo;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.DocumentViewer;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Representation of the Transaction object
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
@Keep
public class Transaction implements Field.FieldRoleListener, Document.DocumentListener {

    // Local id that getId may overwrite with a server-side id mapped by
    // CreateTransactionViewModel.
    private String id;

    private String name;

    private boolean autocomplete;

    @Nullable
    private Date due;

    @Nullable
    private Date completed;

    // Id of the consent document, matched against document ids by isConsentDocument and
    // getConsentDocument; null or empty means there is no consent document.
    private String consent;

    private boolean trashed;

    private String emailMessage;

    @Nullable
    private Date updated;

    private List<Role> roles;

    private String type;

    private String status;

    private String description;

    private String language;

    private List<Document> documents;

    private Sender sender;

    private String visibility;

    private boolean bulkSendable;

    private Settings settings;

    private boolean notarized;

    private Data data;

    private boolean skipDisplaySender;

    // Filled during prepareForPresentation from the display name of the last role whose type is
    // SENDER.
    private String senderDisplayName;

    // Lazily filled by getCurrentRole, and cleared at the end of prepareForPresentation when that
    // role is already signed so that the next lookup resolves it again.
    @Nullable
    private Role currentRole;
    // Set to true only at the end of prepareForPresentation; until then findFieldByUniqueID
    // returns null.
    private boolean prepared;

    public static final String TRANSACTION_ID_KEY = "UI_Transaction_ID_Key";

    // Setters
    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAutocomplete(boolean autocomplete) {
        this.autocomplete = autocomplete;
    }

    public void setDue(@Nullable Date due) {
        this.due = due;
    }

    public void setCompleted(@Nullable Date completed) {
        this.completed = completed;
    }

    public void setConsent(String consent) {
        this.consent = consent;
    }

    public void setTrashed(boolean trashed) {
        this.trashed = trashed;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public void setUpdated(@Nullable Date updated) {
        this.updated = updated;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setBulkSendable(boolean bulkSendable) {
        this.bulkSendable = bulkSendable;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setCurrentRole(@Nullable Role currentRole) {
        this.currentRole = currentRole;
    }

    public void setNotarized(boolean notarized) {
        this.notarized = notarized;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    // Property getters
    public String getId() {
        // Asks for a server id mapped to the current id; when one exists it replaces the stored
        // id, so later calls and paths built from getId use it, otherwise the id is returned
        // unchanged.
        String mappedID = CreateTransactionViewModel.getServerTransactionId(this.id);
        if (mappedID != null)
            this.id = mappedID;

        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean isAutocomplete() {
        return this.autocomplete;
    }

    public String getEmailMessage() {
        return this.emailMessage;
    }

    @Nullable
    public Date getCompleted() {
        return completed;
    }

    public String getConsent() {
        return this.consent;
    }

    public boolean isTrashed() {
        return this.trashed;
    }

    @Nullable
    public Date getUpdated() {
        return this.updated;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public Sender getSender() {
        return this.sender;
    }

    public String getVisibility() {
        return this.visibility;
    }

    public Settings getSettings() {
        return this.settings;
    }

    public Date getDue() {
        return this.due;
    }

    // Checks only the cached field, without the lazy lookup that getCurrentRole performs.
    public boolean getIfCurrentRoleExists() {
        return this.currentRole != null;
    }

    public Role getCurrentRole() {
        // Resolves the role through TransactionViewModel and caches it; a null result leaves the
        // field null, so the next call tries again.
        if (this.currentRole == null)
            currentRole = TransactionViewModel.getCurrentRole(this, null);

        return this.currentRole;
    }

    public boolean isInSignMode() {
        // Calling equals on the literal makes a null status yield false instead of throwing.
        return "SENT".equals(status);
    }

    @Nullable
    public Role getRoleWithID(String roleID) {
        // Linear scan that returns the first role whose id matches, or null when none does.
        for (Role role : this.getRoles()) {
            if (role.getId().equals(roleID)) {
                return role;
            }
        }
        return null;
    }

    /* Presentation */

    public void prepareForPresentation(@NonNull DocumentViewer.PresentationMode presentationMode) {
        // Palette that prepareFieldForPresentation indexes by the role's position; the in-person
        // adjustments below must run before fields are prepared because they change the ceremony
        // settings.
        int[] colorPallet = Util.getColorPallet();

        Identity identity = Identity.getIdentity();

        // True when the sender's email equals the logged-in identity's email; a missing sender
        // leaves it false.
        boolean isCompletedEditWithSenderIdentity = false;
        Sender sender = getSender();
        if (sender != null) {
            isCompletedEditWithSenderIdentity = sender.getEmail().equals(identity.getEmail());
        }

        boolean isInPersonSet = false;
        // In-person counts as set only when settings, ceremony and the in-person flag are all
        // present.
        if (getSettings() != null && getSettings().getCeremony() != null &&
                getSettings().getCeremony().isInPerson()) {
            isInPersonSet = true;
        }

        // In-person transaction viewed by someone other than the sender.
        if (!isCompletedEditWithSenderIdentity && isInPersonSet) {
            if (identity == null || sender == null) {
                // Nothing to check without an identity and a sender.
            } else {
                UserInfo identityInfo = identity.getUserInfo();
                // In-person stays on only when the sender belongs to the viewer's own account and
                // that account's features allow in-person for account senders; any other case
                // turns it off.
                if (identityInfo != null && identityInfo.getAccount() != null) {
                    com.renbedex.sdk.backend.datastore.system.Account currentUserAccount = identityInfo.getAccount();
                    Features features = identityInfo.getFeatures();
                    if (sender.getAccount().getId().equals(currentUserAccount.getId()) && features.isAllowInPersonForAccountSenders()) {
                    } else {
                        // Sender is from another account or in-person is not allowed for account senders:
                        // turn in-person mode off.
                        getSettings().getCeremony().setInPerson(false);
                    }
                }
            }
        } else if (isOrderedSigning() && !isInPersonSet) {
            // Enable in-person if the ordered signing workflow
            // includes multiple roles with the same email.
            Boolean firstTurn = null;
            // firstTurn is null before any of the identity's roles is seen, false while inside a
            // run of the identity's roles, and true once another role follows that run. For roles
            // me, me, other, the second role makes the count 2 and turns in-person on. For me,
            // other, me, the scan stops at the second role with a count of 1 and changes nothing.
            int numberOfMyEmails = 0;
            List<Role> roleList = getRoles();
            for (Role role : roleList) {
                if (role.getEmail().equals(identity.getEmail())) {
                    firstTurn = false;
                    numberOfMyEmails++;
                } else if (firstTurn != null && !firstTurn)
                    firstTurn = true;

                if (firstTurn != null && firstTurn)
                    break;
                else if (numberOfMyEmails > 1) {
                    getSettings().getCeremony().setInPerson(true);
                    break;
                }
            }
        }

        // Each document, shown or not, gets this transaction as its listener inside this call.
        ArrayList<Document> documentList = getListOfDocumentsForPresentationMode(presentationMode);
        TransactionViewModel.DisplayMode mode = TransactionViewModel.getDisplayMode(this);

        // In signing mode only roles in the signing session get UI indexes and colour positions;
        // every other mode uses all roles.
        List<Role> rolesToKeep;
        if (mode == TransactionViewModel.DisplayMode.SIGNING)
            rolesToKeep = TransactionViewModel.rolesForSigningSession(this);
        else
            rolesToKeep = roles;

        // Maps role id to the role's position in rolesToKeep, not to its UI index; that position
        // drives the field colour.
        Map<String, Integer> stringIntegerMap = getStringIntegerMapAndUpdateUIIndexes(mode, rolesToKeep);

        // lastPageTopOffset keeps growing across documents while offset restarts for each
        // document. For example, with pages of 100 and 200 in the first document and 150 in the
        // second, the second document's page sits at 0 in its document and at 300 in the
        // transaction.
        float lastPageTopOffset = 0;
        float offset;

        // Update documents
        for (Document document : documentList) {
            // Set the Page listener
            for (Page page : document.getPages())
                page.setListener(document);

            offset = 0;
            // Update offsets
            for (Page page : document.getPages()) {
                page.setPositionYinDocument(offset);
                page.setPositionYinTransaction(lastPageTopOffset);
                offset += page.getHeight();
                lastPageTopOffset += page.getHeight();
            }

            // Update fields
            for (Approval approval : document.getApprovals()) {
                for (Field field : approval.getFields()) {
                    // Clears any earlier missing-value marker before the field is prepared again.
                    field.setMissingValue(false);

                    // Roles absent from the map, such as roles outside the signing session, fall
                    // back to position 0 and so to the first palette colour.
                    int index = -1;
                    if (stringIntegerMap.get(approval.getRole()) != null) {
                        index = stringIntegerMap.get(approval.getRole());
                    }
                    if (index < 0) {
                        index = 0;
                    }

                    prepareFieldForPresentation(colorPallet, index, document, approval, field);
                }
            }
        }

        // Prepare roles
        updateRolesIsSigned(documents);

        // Get the transaction sender display name
        for (Role role : this.roles) {
            // Each SENDER role overwrites the name, so the last one wins; with none, the earlier
            // value stays.
            if (role.getType().equals("SENDER")) {
                this.senderDisplayName = role.getDisplayName();
            }
        }

        // A cached role that has finished signing is dropped so the next getCurrentRole call picks
        // the next one.
        if (currentRole != null && currentRole.isSigned()) {
            this.currentRole = null;
        }

        TransactionViewModel.updateFieldsToDisplayInSignMode(this, false);

        // Marks the transaction ready; field lookups by unique id depend on this flag.
        this.prepared = true;
    }

    @NonNull
    public Map<String, Integer> getStringIntegerMapAndUpdateUIIndexes(TransactionViewModel.DisplayMode mode, List<Role> rolesToPrepare) {
        Identity identity = Identity.getIdentity();
        Map<String, Integer> stringIntegerMap = new HashMap<>();
        int i = 0;
        int identityIndex = -1;
        int roleIndex = 0;
        for (Role role : rolesToPrepare) {
            switch (mode) {
                case EDIT_DISABLED:
                case EDIT: {
                    role.setUiIndex(i);
                    i++;
                    break;
                }
                case SIGNING: {
                    boolean showedPackageOwner = getSettings().getCeremony().isShowedPackageOwner();
                    if (showedPackageOwner) {
                        // continue also skips the map entry, so the caller falls back to position
                        // 0 for this role.
                        continue;
                    }
                    if (role.isGroup() && !isMemberOfGroup(role, identity.getEmail())) {
                        role.setUiIndex(-1);
                        break;
                    }
                    role.setUiIndex(i);
                    if (identityIndex == -1 && role.isIdentityRole()) {
                        identityIndex = i;
                    } else if (role.isIdentityRole()) {
                        role.setUiIndex(identityIndex);
                        break;
                    }
                    i++;
                }
            }
            stringIntegerMap.put(role.getId(), roleIndex);
            roleIndex++;
        }
        return stringIntegerMap;
    }

    // Collects the ids of roles that have any approval with no signed value; a role counts as
    // signed when its id is not in that set. The set grows per document and roles are updated
    // after each one, so the state after the last document reflects all of them, and an empty
    // document list leaves roles untouched.
    private void updateRolesIsSigned(List<Document> documents) {
        // Roles that still have unsigned approvals
        Set<String> needsToSignSet = new HashSet<>();
        for (Document document : documents) {
            for (Approval approval : document.getApprovals()) {
                if (approval.getSigned() == null) {
                    needsToSignSet.add(approval.getRole());
                }
            }

            // A role is signed only if it has no unsigned approval
            for (Role role : roles) {
                if (needsToSignSet.contains(role.getId())) {
                    role.setSigned(false);
                } else {
                    role.setSigned(true);
                }
            }
        }
    }

    // Checks only the members of the first signer's group, with case-sensitive email equality;
    // non-group roles are never members.
    public boolean isMemberOfGroup(Role role, String memberEmail) {
        if (!role.isGroup()) {
            return false;
        }
        List<Member> members = role.getSigners().get(0).getGroup().getMembers();
        for (Member member : members) {
            if (member.getEmail().equals(memberEmail)) {
                return true;
            }
        }

        return false;
    }

    // Wires the field to this transaction for role lookup, to its approval and to its document.
    // The colour wraps around the palette: with 5 colours, index 7 uses entry 2.
    public void prepareFieldForPresentation(int[] colorPallet, int idColor, Document document, Approval approval, Field field) {
        // Set field listeners
        field.setRoleListener(this);
        field.setApprovalListener(approval);
        field.setDocumentListener(document);

        field.prepareWithColor(colorPallet[idColor % colorPallet.length]);
        field.setSignatureLogo(Util.getSilanisLogo());
    }


    // SHOW_ALL_DOCUMENTS keeps every document. The two consent modes both drop documents whose
    // consent flag is null, so such a document appears only in the show-all mode.
    public ArrayList<Document> getListOfDocumentsForPresentationMode(@NonNull DocumentViewer.PresentationMode mode) {
        ArrayList<Document> documentList = new ArrayList<>();

        for (Document document : getDocuments()) {
            document.setListener(this);
            switch (mode) {
                case SHOW_ALL_DOCUMENTS:
                    documentList.add(document);
                    break;
                case SHOW_CONSENT_ONLY:
                    if (document.isConsent() != null && document.isConsent())
                        documentList.add(document);
                    break;
                case SHOW_ALL_BUT_CONSENT:
                    if (document.isConsent() != null && !document.isConsent())
                        documentList.add(document);
                    break;
            }
        }
        return documentList;
    }

    // Same filter as getListOfDocumentsForPresentationMode, but returns positions in getDocuments
    // instead of the documents themselves.
    public ArrayList<Integer> getListOfDocumentIndexesForPresentationMode(DocumentViewer.PresentationMode mode) {
        ArrayList<Integer> documentList = new ArrayList<>();
        for (int i = 0; i < getDocuments().size(); i++) {
            Document document = getDocuments().get(i);
            document.setListener(this);

            switch (mode) {
                case SHOW_ALL_DOCUMENTS:
                    documentList.add(i);
                    break;
                case SHOW_CONSENT_ONLY:
                    if (document.isConsent() != null && document.isConsent())
                        documentList.add(i);
                    break;
                case SHOW_ALL_BUT_CONSENT:
                    if (document.isConsent() != null && !document.isConsent())
                        documentList.add(i);
                    break;
            }
        }
        return documentList;
    }

    @SuppressWarnings("unused")
    public void deselectAllFields() {
        for (Document document : getDocuments()) {
            for (Approval approval : document.getApprovals()) {
                for (Field field : approval.getFields()) {
                    field.setSelected(false);
                }
            }
        }
    }

    @Nullable
    public Field findFieldByUniqueID(@NonNull String uniqueID) {
        // Fields are only searched after prepareForPresentation has run; fields with a null unique
        // id are never matched.
        if (!prepared)
            return null;

        for (Document document : getDocuments()) {
            for (Approval approval : document.getApprovals()) {
                for (Field field : approval.getFields()) {
                    if (field.getUniqeID() != null && field.getUniqeID().equals(uniqueID))
                        return field;
                }
            }
        }
        return null;
    }

    @Nullable
    public Integer getIndexForDocument(@NonNull Document document) {
        // Uses Document.equals, and returns null when the document is not in this transaction.
        for (int i = 0; i < getDocuments().size(); i++) {
            if (getDocuments().get(i).equals(document))
                return i;
        }

        return null;
    }

    /* Field.FieldRoleListener methods */
    @Override
    @Nullable
    public Role getRoleForField(@NonNull Field field) {
        // A field without an approval has no role; otherwise the approval's role id is resolved
        // through getRoleWithID.
        Approval approval = field.getApproval();

        if (approval != null)
            return getRoleWithID(approval.getRole());
        else
            return null;
    }

    /* Field.FieldRoleListener ends */

    /* Document.DocumentListener Methods */

    @SuppressWarnings("deprecation")
    @Override
    public Transaction getTransaction(Document document) {
        return this;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Transaction getTransactionForField(Field field) {
        return this;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean isConsentDocument(Document document) {
        // A document is the consent document only when the consent id is non-empty and equals its
        // id.
        return consent != null && !consent.isEmpty() && document.getId().equals(consent);
    }

    @SuppressWarnings("deprecation")
    @Override
    public String pathForThumbnails(Document document) {
        // The path follows getId, so it changes once a server id has been mapped.
        return ResourceManager.localThumbnailsPath(this.getId());
    }

    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public Role getCurrentRole(Document document) {
        return getCurrentRole();
    }

    /* Document.DocumentListener ends */

    /* General Methods */
    public boolean isOrderedSigning() {
        // Ordered signing means at least one role has a non-zero index; an empty role list gives
        // false.
        for (Role role : this.getRoles()) {
            if (role.getIndex() != 0)
                return true;
        }

        return false;
    }

    // Skips roles whose first signer has no group, and returns the first role that is not yet
    // signed and whose group lists the email; the signed state comes from the last
    // prepareForPresentation run.
    public Role getFirstNotSignedGroupForMemberWithEmail(String email) {
        for (Role role : this.getRoles()) {
            if (role.getSigners().get(0).getGroup() == null)
                continue;

            for (Member member : role.getSigners().get(0).getGroup().getMembers()) {
                if (email.equals(member.getEmail())) {
                    if (role.isSigned())
                        continue;

                    return role;
                }
            }
        }

        return null;
    }

    public List<Role> getGroupRolesForEmail(String groupEmail) {
        return new ArrayList<>();
    }

    @SuppressWarnings("deprecation")
    public String getPathForRecorder() {
        return ResourceManager.recorderFolderPath(this.getId());
    }

    @SuppressWarnings("deprecation")
    public boolean isCompletedForRole(Role role) {
        // Returns false at the first approval of this role with no signed value; a transaction
        // with no such approvals counts as completed.
        for (Document document : this.getDocuments()) {
            for (Approval approval : document.getApprovals()) {
                if (approval.getRole().equals(role.getId()) && approval.getSigned() == null) {
                    return false;
                }
            }
        }
        return true;
    }

    public String getSenderDisplayName() {
        return this.senderDisplayName;
    }

    public void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public boolean isEditable() {
        TransactionViewModel.DisplayMode mode = TransactionViewModel.getDisplayMode(this);

        // only can edit if we are in edit mode
        return mode.equals(TransactionViewModel.DisplayMode.EDIT) || mode.equals(TransactionViewModel.DisplayMode.EDIT_DISABLED);
    }

    public boolean isSenderVisible() {
        // The sender is visible unless data explicitly says false; missing data or a null flag
        // counts as visible.
        return this.getData() == null || this.getData().isSenderVisible() == null || this.getData().isSenderVisible();
    }

    public boolean hasConsent() {
        for (Document document : this.getDocuments()) {
            if (this.isConsentDocument(document)) {
                return true;
            }
        }
        return false;
    }

    // True only when there are no documents beyond an optional consent document, the sender is
    // hidden and there is at most one role. For example, a consent document plus one other gives 2
    // documents against a minimum of 1, so the result is false.
    public boolean canPrepareFromTemplates() {
        int numberOfDocuments = this.getDocuments().size();
        int minNumberOfDocuments = 0;

        if (this.hasConsent()) {
            minNumberOfDocuments++;
        }

        boolean checkDocuments = numberOfDocuments <= minNumberOfDocuments;
        boolean checkSender = !this.isSenderVisible();
        boolean checkRoles = !(this.getRoles().size() > 1);

        return checkDocuments && checkSender && checkRoles;
    }

    public Document getConsentDocument() {
        if (this.getConsent() != null) {
            for (Document document : this.getDocuments()) {
                if (document.getId().equals(this.getConsent())) {
                    return document;
                }
            }
        }
        return null;
    }

    public boolean isSkipDisplaySender() {
        return this.skipDisplaySender;
    }

    public void setSkipDisplaySender(boolean skipDisplaySender) {
        this.skipDisplaySender = skipDisplaySender;
    }

    public Role getOwner() {
        // The owner is a SENDER role whose email matches the logged-in identity; returns null when
        // none does.
        String email = Identity.getIdentity().getEmail();
        for (Role role : this.getRoles()) {
            if (role.getEmail().equals(email) && role.getType().equals("SENDER")) {
                return role;
            }
        }
        return null;
    }

    public boolean canOwnerSign() {
        Role owner = this.getOwner();
        return this.canRoleSign(owner);
    }

    // A role can sign when any pending approval belongs to one of its user role ids; a null role,
    // such as a missing owner, never can.
    public boolean canRoleSign(Role role) {
        if (role == null) {
            return false;
        }
        for (Document document : this.getDocuments()) {
            for (Approval approval : document.getApprovals()) {
                if ((approval.getSigned() == null) && (role.getUserRoleIds().contains(approval.getRole()))) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isOwnerTurn() {
        Sender sender = this.getSender();
        boolean isOrderedSigning = this.isOrderedSigning();

        // Only the first role of the signing session matters; with no signing roles it is never
        // the owner's turn.
        List<Role> signingRoles = TransactionViewModel.rolesForSigningSession(this);
        Role firstRole = null;
        if (signingRoles != null && signingRoles.size() > 0) {
            firstRole = signingRoles.get(0);
        }

        if (firstRole == null) {
            return false;
        }

        // In ordered signing, a first role that is not the sender and has no pending approval
        // means it is not the owner's turn; any other ordered case returns true. In unordered
        // signing it is the owner's turn only when the first role's email is the sender's.
        if (isOrderedSigning && !firstRole.getEmail().equals(sender.getEmail()) && !this.canRoleSign(firstRole)) {
            return false;
        }

        return isOrderedSigning || firstRole.getEmail().equals(sender.getEmail());
    }

    public boolean isSender(Role role) {
        return this.getSender().getEmail().equals(role.getEmail());
    }

    // Signing counts as started once any approval has an accepted value.
    public boolean isSigningStarted() {
        for (Document document : this.getDocuments()) {
            for (Approval approval : document.getApprovals()) {
                if (approval.getAccepted() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    // Requires every approval to be both accepted and signed; a transaction with no approvals
    // counts as fully signed.
    public boolean isFullySignedAndNotCompleted() {
        for (Document document : this.getDocuments()) {
            for (Approval approval : document.getApprovals()) {
                if ((approval.getAccepted() == null) || (approval.getSigned() == null)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Returns the first non-group role whose email matches exactly, or null.
    public Role getRoleNotGroupWithEmail(String email) {
        for (Role role : this.getRoles()) {
            if (!role.isGroup() && role.getEmail().equals(email)) {
                return role;
            }
        }
        return null;
    }
}
