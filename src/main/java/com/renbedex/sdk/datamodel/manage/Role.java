package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.esl.Auth;
import com.renbedex.sdk.backend.datastore.esl.Signer;
import com.renbedex.sdk.backend.datastore.system.Identity;

@Keep
public class Role {

    @Keep
    public enum Type {
        PLACEHOLDER, SIGNER, GROUP;

        /** Returns a symbol with icon, that represents a role type as a String. */
        public String getIconString() {
            switch (this) {
                case PLACEHOLDER:   return "5";
                case SIGNER:        return "p";
                case GROUP:         return ">";
                default:            return "";
            }
        }
    }

    private String id;
    private String displayName;
    private String firstName;
    private String lastName;
    private Type type;
    private boolean isSender;
    private boolean allowChangeRecipient;

    private String email;
    private String emailMessage;
    private String company;
    private String title;
    private String groupId;

    private Validation validation;
    private String transactionId;

    /**
     * Internal constructor
     * @param role An instance of backend's role model
     * @param transactionId Id of the transaction role belongs to
     */
    public Role(com.renbedex.sdk.backend.datastore.esl.Role role, String transactionId) {

        this.id = role.getId();
        this.transactionId = transactionId;


        // Placeholder role
        if (role.getSigners() == null || role.getSigners().size() == 0) {
            this.displayName = role.getName();
            this.type = Type.PLACEHOLDER;
            return;
        }

        // Signer role
        Signer signer = role.getSigners().get(0);
        isSender = false;

        // SIGNER needs both names non-empty and no group. A signer with an empty name and no group
        // matches neither branch, so its type stays null.
        if  (signer.getFirstName() != null && signer.getLastName() != null &&
                signer.getFirstName().length() > 0 && signer.getLastName().length() > 0 &&
                signer.getGroup() == null){

            this.displayName = signer.getFullName();
            this.type = Type.SIGNER;
            // isSender is true only when this signer's email exactly equals the logged-in
            // identity's email.
            isSender = signer.getEmail().equals(Identity.getIdentity().getEmail());
            company = signer.getCompany();
            title = signer.getTitle();
            email = signer.getEmail();
            lastName = signer.getLastName();

            // Validation is built only for SIGNER roles; for placeholder and group roles
            // getValidation returns null.
            updateValidation(signer.getAuth());
        }

        // Role with group association
        else if (signer.getGroup() != null) {
            // For a group, the display name comes from the signer's first name and the email is
            // the group's address.
            this.displayName = signer.getFirstName();
            this.type = Type.GROUP;
            this.email = signer.getGroup().getEmail();
            groupId = signer.getGroup().getId();
        }

        // These fields are set for every role that has a signer, including one whose type stayed
        // null.
        this.firstName = signer.getFirstName();
        this.emailMessage = role.getEmailMessage() == null ? null : role.getEmailMessage().getContent();
        this.allowChangeRecipient = role.isReassign();
    }

    /** An id of the role. */
    public String getId() {
        return id;
    }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public boolean isAllowChangeRecipient() { return allowChangeRecipient; }

    /** A display name of role's assigned signer.
     * For a placeholder role, it returns the role name.
     * For a group role, it returns group name.*/
    public String getDisplayName() {
        return displayName;
    }

    /** Company of role's assigned signer. */
    public String getCompany() {
        return company;
    }

    /** Title of role's assigned signer. */
    public String getTitle() {
        return title;
    }

    /** Role type. */
    public Type getType() {
        return type;
    }

    /** Returns <code>true</code> if assigned user with the role is currently logged in sender of the transaction, otherwise <code>FALSE</code>. */
    public boolean isSender() {
        return isSender;
    }

    /** Email of the role's assigned signer or a group alias for group role. */
    public String getEmail() {
        return email;
    }

    /** Optional custom message from sender to assigned signer or group. */
    public String getEmailMessage() {
        return emailMessage;
    }

    /** Validation information. */
    public Validation getValidation() {
        return validation;
    }

    /** Id of transaction role belongs to. */
    public String getTransactionId() { return transactionId; }

    /* Get Group id. */
    public String getGroupId() {return groupId; }

    /** Builds a Validation field for the role. */
    public void updateValidation(Auth auth){
        // Replaces any earlier Validation, so a later call overrides what the constructor built.
        validation = new Validation(auth);
    }
}
