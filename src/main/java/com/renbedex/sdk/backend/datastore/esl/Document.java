/*
 * Models one document of a record in Realm, with its metadata, approvals and pages.
 * getApprovalsForRole narrows the approvals to a set of roles, and isAcceptedAndNotSignedByRole
 * judges that subset; getApproval finds one approval by id. removeAllObjectsNoTransaction deletes
 * the stored approvals and pages, and convertToUiModelObject builds a UI model copy with each
 * approval and page converted in turn.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.eslRealmObject;
import com.renbedex.sdk.utility.Util;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Document extends RealmObject {

    private String id;

    private String name;

    private int index;

    private String description;

    private String status;

    private boolean extract;

    private double size;

    private RealmList<Approval> approvals;

    private RealmList<Page> pages;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RealmList<Approval> getApprovals() {
        return approvals;
    }

    public void setApprovals(RealmList<Approval> approvals) {
        this.approvals = approvals;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public RealmList<Page> getPages() {
        return pages;
    }

    public void setPages(RealmList<Page> pages) {
        this.pages = pages;
    }

    public boolean isExtract() {
        return extract;
    }

    public void setExtract(boolean extract) {
        this.extract = extract;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    /**
     * Builds a new list of the same Approval objects whose role is in roles, kept in stored order;
     * the stored list is not changed, and an empty roles list gives an empty result.
     */
    private RealmList<Approval> getApprovalsForRole(List<String> roles) {

        final RealmList<Approval> filteredApprovals = new RealmList<>();

        for (Approval approval : getApprovals()) {

            if (roles.contains(approval.getRole())) {
                filteredApprovals.add(approval);
            }
        }

        return filteredApprovals;
    }

    /**
     * True only when at least one approval matches the roles and every match has exactly one of
     * accepted or signed set; no matches gives false. For example, one approval accepted but
     * unsigned plus another signed but unaccepted gives true, while any match with both or neither
     * set gives false.
     */
    public boolean isAcceptedAndNotSignedByRole(List<String> roles) {

        final RealmList<Approval> approvals = getApprovalsForRole(roles);

        if (approvals.size() == 0)
            return false;

        for (Approval a : approvals) {

            boolean accepted = a.getAccepted() != null;
            boolean signed = a.getSigned() != null;

            if ((accepted && signed) || (!accepted && !signed)) {//both accepted and signed, or neither
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the first approval whose id equals approvalId, or null when none does.
     */
    Approval getApproval(String approvalId) {

        for (Approval approval : getApprovals()) {

            if (approval.getId().equals(approvalId))
                return approval;
        }

        return null;
    }

    /**
     * Opens no write transaction, so the caller must already be in one, as Realm deletions
     * require. Each approval first clears its own children through its
     * removeAllObjectsNoTransaction and is then deleted; both loops rely on a deleted object
     * dropping out of its list, and they end once the list is empty.
     */
    public void removeAllObjectsNoTransaction() {

        final RealmList<Approval> approvals = getApprovals();

        while (approvals.size() > 0) {

            final Approval approval = approvals.first();
            approval.removeAllObjectsNoTransaction();
            approval.deleteFromRealm();

        }

        while (getPages().size() > 0) {
            getPages().first().deleteFromRealm();
        }
    }

    /**
     * Sends only id, name and index, with an approvals array that is always empty whatever
     * approvals are stored.
     */
    public String getAddDocumentJson() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("id", getId());
        jsonMap.put("name", getName());
        jsonMap.put("index", getIndex());

        jsonMap.put("approvals", new ArrayList<>());

        return Util.convertToJSON(jsonMap);
    }

    @Override
    public RealmObject clone() {
        return eslRealmObject.copyObject(this, Document.class);
    }

    public com.renbedex.sdk.ui.models.Document convertToUiModelObject() {

        com.renbedex.sdk.ui.models.Document _document = new com.renbedex.sdk.ui.models.Document();

        _document.setId(getId());
        _document.setName(getName());
        _document.setDescription(getDescription());
        _document.setIndex(getIndex());
        _document.setStatus(getStatus());
        _document.setExtract(isExtract());
        _document.setSize(getSize());

        ArrayList<com.renbedex.sdk.ui.models.Approval> docApprovals = new ArrayList<>();
        ArrayList<com.renbedex.sdk.ui.models.Page> docPages = new ArrayList<>();

        // A null list is skipped, so the UI model gets an empty list rather than null.
        if (getApprovals() != null) {
            for (Approval a : getApprovals()) {
                docApprovals.add(a.convertToUiModelObject());
            }
        }

        if (getPages() != null) {
            for (Page p : getPages()) {
                docPages.add(p.convertToUiModelObject());
            }
        }

        _document.setApprovals(docApprovals);
        _document.setPages(docPages);

        return _document;
    }
}
