/*
 * Represents a signing role and derives the names, titles and type the UI shows for it. Most
 * values come from the first entry of the signers list. Several methods compare that signer's
 * email with the logged-in identity's email to decide whether the role belongs to the current
 * user. When it does, title, company and custom field lookups switch to the identity's own record.
 * Approval matching uses ids that default to the role's own id.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.backend.datastore.system.Identity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class Role implements Serializable {
    private String id;
    private String type;
    private boolean reassign;
    private String name;
    private List<Signer> signers;
    private Boolean locked;
    private int index;
    private @Nullable
    EmailMessage emailMessage;
    private int uiIndex;
    private List<String> userRoleIds;
    /**
     * Set by callers and not derived from the approvals that hasUnsignedApproval inspects.
     */
    private boolean signed;

    @Keep
    public enum SignerType {
        SENDER,
        SIGNER,
        GROUP,
        PLACEHOLDER;

        public String getFilledIcon() {
            switch (this) {
                case SENDER:
                    return "v";
                case SIGNER:
                    return "p";
                case GROUP:
                    return ">";
                case PLACEHOLDER:
                    return "5";

                default:
                    return "";
            }
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setReassign(boolean reassign) {
        this.reassign = reassign;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSigners(List<Signer> signers) {
        this.signers = signers;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEmailMessage(@Nullable EmailMessage emailMessage) {
        this.emailMessage = emailMessage;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public boolean isReassign() {
        return reassign;
    }

    public String getName() {
        return name;
    }

    public List<Signer> getSigners() {
        return signers;
    }

    public Boolean isLocked() {
        return locked;
    }

    public int getIndex() {
        return index;
    }

    public @Nullable
    EmailMessage getEmailMessage() {
        return emailMessage;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public boolean isSigned() {
        return signed;
    }

    public String getEmail() {
        if (this.getSigners() != null && this.getSigners().size() != 0) {
            return this.getSigners().get(0).getEmail();
        }
        return null;
    }

    /**
     * Joins first and last name with a space, leaving out an empty or null last name. No signers
     * gives an empty string.
     */
    public String getDisplayName() {
        if (this.getSigners() != null && this.getSigners().size() != 0) {
            Signer signer = this.getSigners().get(0);
            String displayName = signer.getFirstName();
            if (signer.getLastName() != null && signer.getLastName().length() > 0) {
                displayName += " " + signer.getLastName();
            }
            return displayName;
        }
        return "";
    }

    /**
     * First name Ann and last name Lee give "A. L.", and without a last name only "A." is
     * returned. The first name must be non-empty, since substring(0, 1) is taken unconditionally.
     */
    public String getInitials() {
        if (this.getSigners() != null && this.getSigners().size() != 0) {
            Signer signer = this.getSigners().get(0);
            String initials = signer.getFirstName().substring(0, 1) + ".";
            if (signer.getLastName() != null && signer.getLastName().length() > 0) {
                initials += " " + signer.getLastName().substring(0, 1) + ".";
            }
            initials = initials.toUpperCase();
            return initials;
        }
        return "";
    }

    public @Nullable
    String getTitle() {
        // For the logged-in user's own role, the title comes from the identity's user record. Any
        // exception, such as from an empty signers list, becomes an empty string.
        try {
            if (isIdentityRole()) {
                return Identity.getIdentity().getUserInfo().getUser().getTitle();
            } else {
                return signers.get(0).getTitle();
            }
        } catch (Exception e) {
            return "";
        }
    }

    public @Nullable
    String getCompany() {
        try {
            if (isIdentityRole()) {
                return Identity.getIdentity().getUserInfo().getUser().getCompany();
            } else {
                return signers.get(0).getCompany();
            }
        } catch (Exception e) {
            return "";
        }
    }

    public
    @Nullable
    String getSignerIdIfOtherThanCurrentUser(boolean isConsent) {
        // Only consent documents ask for another signer's id. For them the first signer's id is
        // returned unless that signer is the logged-in user. Signers must be non-empty when
        // isConsent is true.
        if (!isConsent) {
            return null;
        }
        String signerEmail = getSigners().get(0).getEmail();
        if (Identity.getIdentity().getEmail().equals(signerEmail)) {
            return null;
        } else {
            return getSigners().get(0).getId();
        }
    }

    public List<String> getUserRoleIds() {
        // Lazily caches a mutable list holding only the role's id. Calling this before setId
        // therefore caches a list containing null until setUserRoleIds replaces it.
        if (userRoleIds == null) {
            userRoleIds = new ArrayList<>();
            userRoleIds.add(getId());
        }
        return userRoleIds;
    }

    public void setUserRoleIds(List<String> userRoleIds) {
        this.userRoleIds = userRoleIds;
    }

    public boolean isGroup() {
        return getSigners() != null &&
                !getSigners().isEmpty() &&
                getSigners().get(0).getGroup() != null;
    }

    public int getUiIndex() {
        return uiIndex;
    }

    public void setUiIndex(int uiIndex) {
        this.uiIndex = uiIndex;
    }

    /**
     * Get custom field value only if the role's email matches the email of current logged in user, otherwise return "".
     */
    public String getCustomFieldValue(String key) {
        if (Identity.getIdentity().getEmail().equals(getEmail())) {
            return Identity.getIdentity().getCustomFieldValue(key);
        } else {
            return "";
        }
    }

    /**
     * Get custom field display name only if the role's email matches the email of current logged in user, otherwise return "".
     */
    String getCustomFieldDisplayName(String key) {
        if (Identity.getIdentity().getEmail().equals(getEmail())) {
            return Identity.getIdentity().getCustomFieldDisplayName(key);
        } else {
            return "";
        }
    }

    public SignerType getSignerType(Transaction transaction) {
        // No signers gives PLACEHOLDER, and a group signer gives SENDER in signing mode and GROUP
        // otherwise. A first signer with the logged-in email gives SENDER, and anyone else gives
        // SIGNER.
        if (getSigners() != null &&
                getSigners().size() != 0) {
            //is group
            if (getSigners().get(0).getGroup() != null) {
                if (TransactionViewModel.getDisplayMode(transaction) == TransactionViewModel.DisplayMode.SIGNING) {
                    return SignerType.SENDER;
                } else {
                    return SignerType.GROUP;
                }
            } else if (getSigners().get(0).getEmail().equals(Identity.getIdentity().getEmail())) {
                return SignerType.SENDER;
            } else {
                return SignerType.SIGNER;
            }
        } else {
            return SignerType.PLACEHOLDER;
        }
    }

    public boolean isIdentityRole() {
        return Identity.getIdentity().getEmail().equals(getEmail());
    }

    public boolean hasUnsignedApproval(Transaction transaction) {
        // Matches approvals by this role's own id only, not by getUserRoleIds. The first approval
        // with a null accepted value in any document returns true.
        List<Document> docs = transaction.getDocuments();
        for (Document doc: docs) {
            List<Approval> approvals = doc.getApprovals();
            for (Approval approval: approvals) {
                if (approval.getRole().equals(getId()) && approval.getAccepted() == null) {
                    return true;
                }
            }
        }
        return false;
    }
}
