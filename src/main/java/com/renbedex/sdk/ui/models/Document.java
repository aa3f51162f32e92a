/*
 * Models one document of a transaction, with its pages and approvals, and answers signing
 * questions about them for the UI. The transaction, current role, consent flag and thumbnail path
 * come from a DocumentListener. That listener is held weakly and is not serialized, so once it is
 * gone every query that needs it returns false or null. Pages ask through PageListener whether
 * they carry a signature field, and fields ask through FieldDocumentListener for their page offset
 * and their owning document.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.app_view_model.TransactionViewModel;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

@Keep
public class Document implements Page.PageListener, Field.FieldDocumentListener, Serializable {
    private String id;
    private String name;
    private List<Approval> approvals;
    private String description;
    private int index;
    private String status;
    private List<Page> pages;
    private boolean extract;
    private double size;
    /**
     * Transient, so the listener is lost on serialization and setListener must be called again
     * afterwards.
     */
    private transient WeakReference<DocumentListener> listener;


    @Keep
    interface DocumentListener {
        Transaction getTransaction(Document doc);

        @Nullable
        Role getCurrentRole(Document doc);

        boolean isConsentDocument(Document doc);

        String pathForThumbnails(Document doc);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setApprovals(List<Approval> approvals) {
        this.approvals = approvals;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public void setExtract(boolean extract) {
        this.extract = extract;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setListener(DocumentListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Approval> getApprovals() {
        return approvals;
    }

    public String getDescription() {
        return description;
    }

    public int getIndex() {
        return index;
    }

    public String getStatus() {
        return status;
    }

    public List<Page> getPages() {
        return pages;
    }

    public boolean isExtract() {
        return extract;
    }

    public double getSize() {
        return size;
    }

    /**
     * The && chain yields false, not null, when no listener is attached or it has been collected.
     */
    public @Nullable Boolean isConsent() {
        return listener != null && listener.get() != null && listener.get().isConsentDocument(this);
    }

    public WeakReference<DocumentListener> getListener() {
        return listener;
    }

    public @Nullable String getPathForThumbnails() {
        if (listener != null && listener.get() != null) {
            return listener.get().pathForThumbnails(this);
        }
        return null;
    }

    /**
     * Returns false at the first approval of roleId that has no accepted value. A role with no
     * approvals in this document counts as signed.
     */
    public boolean isSignedByRole(String roleId) {
        List<Approval> approvals = getApprovals();
        for (Approval approval: approvals) {
            if (approval.getRole().equals(roleId) && approval.getAccepted() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the transaction's current role and returns true if an approval with no signed value
     * belongs to any of that role's user role ids. This checks getSigned, whereas isSignedByRole
     * and hasAcceptedSignature check getAccepted.
     */
    public boolean hasUnsignedApprovalForCurrentRole() {
        if (listener != null && listener.get() != null) {
            Role role = getListener().get().getTransaction(this).getCurrentRole();
            if (role == null) {
                return false;
            }
            List<Approval> approvals = getApprovals();
            for (Approval approval: approvals) {
                if (approval.getSigned() == null) {
                    if (role.getUserRoleIds() != null) {
                        if (role.getUserRoleIds().contains(approval.getRole())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Nullable @Override
    public Float getPagePositionYForField(Field field) {
        // The field's page number is used as a position in the pages list. With three pages, page
        // 2 returns that page's offset, and page 3 or -1 returns null.
        int pageIndex = field.getPage();
        if (pageIndex >= 0 && pageIndex < getPages().size()) {
            return getPages().get(pageIndex).getPositionYinDocument();
        }
        return null;
    }

    @Override
    public boolean hasSignatureField(Page page) {
        if (listener != null && listener.get() != null) {
            TransactionViewModel.DisplayMode mode = TransactionViewModel.getDisplayMode(getListener().get().getTransaction(this));
            switch (mode) {
                case EDIT:
                    return hasSignatureFieldInEditMode(page);
                case EDIT_DISABLED:
                    return hasSignatureFieldInEditMode(page);
                case SIGNING:
                    return hasSignatureFieldInSigningMode(page);
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Matches a field's page number against the page's own index, across approvals of every role.
     */
    private boolean hasSignatureFieldInEditMode(Page page) {
        List<Approval> approvals = getApprovals();
        for (Approval approval: approvals) {
            List<Field> fields = approval.getFields();
            for (Field field: fields) {
                if (field.getPage() == page.getIndex() && field.isTypeSignature()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasSignatureFieldInSigningMode(Page page) {
        if (listener != null && listener.get() != null) {
            // The role comes from the listener's getCurrentRole, not from the transaction as in
            // hasUnsignedApprovalForCurrentRole.
            Role currentRole = getListener().get().getCurrentRole(this);
            if (currentRole == null) {
                return false;
            }
            List<Approval> approvals = getApprovals();
            // The last page is found by comparing page.getIndex() with pages.size() - 1, so page
            // indexes must equal list positions. With four pages, only the page with index 3
            // accepts a field-less approval.
            for (Approval approval : approvals) {
                // an approval without fields counts as a signature on the last page
                if (page.getIndex() == getPages().size() - 1 &&
                        (approval.getFields() == null || approval.getFields().size() == 0) &&
                        currentRole.getUserRoleIds().contains(approval.getRole())) {
                    return true;
                }
                List<Field> fields = approval.getFields();
                for (Field field : fields) {
                    if (field.getPage() == page.getIndex() && field.isTypeSignature()) {
                        if (currentRole.getUserRoleIds().contains(approval.getRole())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when any approval in this document, of any role, has an accepted value.
     */
    public boolean hasAcceptedSignature() {
        List<Approval> approvals = getApprovals();
        for (Approval approval: approvals) {
            if (approval.getAccepted() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Document getDocumentForField(Field field) {
        return this;
    }
}
