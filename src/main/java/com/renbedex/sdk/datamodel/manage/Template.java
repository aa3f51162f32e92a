/*
 * Wraps a backend transaction as a template and adds list-display details on top of what
 * Transaction holds. Both constructors let the superclass read the backend object first, then
 * updateTemplateDetails derives cache state, ownership, sharing and a joined signer email string.
 * updateFromCached repeats that derivation later from the persisted copy stored under the same id.
 * A template found in PersistentDataManager counts as cached and mine, and markAsCleared drops the
 * cache state without touching ownership. TemplateFilter supplies localized labels for choosing
 * between the mine, all and offline lists.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.esl.Signer;
import com.renbedex.sdk.backend.datastore.system.Identity;

import io.realm.RealmList;

import java.io.Serializable;
import java.util.Date;

@Keep
public class Template extends Transaction implements Serializable {

    /**
     * Holds a date only while a stored copy exists; it is null for templates that are not cached.
     */
    @Nullable
    private Date lastLocalUpdate;

    /**
     * First-signer emails of the non-group roles, joined with ", "; it is an empty string when no
     * role qualifies.
     */
    private String signerEmails;
    private boolean isMine;
    private boolean isCached;
    private boolean isShared;

    @Keep
    public enum TemplateFilter {
        MY_TEMPLATES, ALL_TEMPLATES, OFFLINE_TEMPLATES;

        /**
         * Labels come from app resources, so toString needs RenbeDex's application context and
         * returns localized text rather than the constant name.
         */
        @Override
        public String toString() {
            switch (this) {
                case MY_TEMPLATES:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.template_filter_mine);
                case ALL_TEMPLATES:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.template_filter_all);
                case OFFLINE_TEMPLATES:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.template_filter_offline);
                default:
                    return "";
            }
        }
    }

    public Template(com.renbedex.sdk.backend.datastore.esl.Transaction template) {
        super(template);
        updateTemplateDetails(template);
    }

    public Template(com.renbedex.sdk.backend.datastore.esl.Transaction template, boolean isOfflineContent) {
        super(template, isOfflineContent);
        updateTemplateDetails(template);
    }

    /** Local updated date */
    @Nullable
    public Date getLastLocalUpdate() {
        return lastLocalUpdate;
    }

    /** Signer's emails */
    public String getSignerEmails() {
        return signerEmails;
    }

    /** Indicates whether template is mine or not */
    public boolean isMine() { return isMine; }

    /** Indicates whether template is cached or not */
    public boolean isCached() { return isCached; }

    /** Indicates whether template is shared or not. */
    public boolean isShared() { return isShared; }

    /**
     * Presence in the local store decides the branch: a stored copy marks the template cached and
     * mine without comparing emails. The date is read from the passed object, not from the stored
     * copy.
     */
    private void updateTemplateDetails(com.renbedex.sdk.backend.datastore.esl.Transaction template) {

        if (PersistentDataManager.getInstance().getTransaction(template.getId()) != null) {
            lastLocalUpdate = template.getLastLocalUpdate();
            isCached = true;
            isMine = true;
        } else {
            lastLocalUpdate = null;
            isCached = false;
            // An uncached template is mine only when the logged-in identity's email equals the
            // sender's email exactly, which is a case-sensitive String.equals.
            isMine = Identity.getIdentity().getEmail().equals(template.getSender().getEmail());
        }

        isShared = template.isTemplateShared();
        signerEmails = formattedSignersEmails(template);
    }

    /**
     * Re-reads the persisted transaction by this template's id, so call it after the local store
     * changes. A found copy supplies the local update date, the sharing flag and the signer
     * emails.
     */
    public void updateFromCached() {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = PersistentDataManager.getInstance().getTransaction(getId());

        if (transaction != null) {
            lastLocalUpdate = transaction.getLastLocalUpdate();
            isCached = true;
            isMine = true;
        } else {
            lastLocalUpdate = null;
            isCached = false;
            isMine = Identity.getIdentity().getEmail().equals(transaction.getSender().getEmail());
        }

        isShared = transaction.isTemplateShared();
        signerEmails = formattedSignersEmails(transaction);
    }

    private String formattedSignersEmails(com.renbedex.sdk.backend.datastore.esl.Transaction template) {

        RealmList<com.renbedex.sdk.backend.datastore.esl.Role> roleList = template.getRoles();

        StringBuffer emails = new StringBuffer("");

        for (com.renbedex.sdk.backend.datastore.esl.Role role : roleList) {
            // Roles without signers are placeholders, and group roles carry a group alias instead
            // of a person, so both are skipped. Only the first signer of each role is used.
            if (role.getSigners() != null && role.getSigners().size() != 0 && role.getSigners().get(0).getGroup() == null) {
                emails.append(role.getSigners().get(0).getEmail() + ", ");
            }
        }

        if (emails.length() > 0) {
            emails.delete(emails.length() - 2, emails.length());
        }

        return emails.toString();
    }

    /**
     * Clears only the cache state; isMine, isShared and signerEmails keep their current values.
     */
    public void markAsCleared(){
        isCached = false;
        lastLocalUpdate = null;
    }
}
