package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

@Keep
public class Approval {

    private String id;
    private String role;
    /**
     * Fully qualified because this package has its own List class.
     */
    private java.util.List<FormField> fields;

    public Approval(@Nullable String id, String role) {
        // A null id gets a generated unique id, so getId never returns null after construction.
        if (id != null) {
            this.id = id;
        } else {
            this.id = Util.generateUniqueId();
        }
        this.role = role;
        fields = new ArrayList<>();

    }
    /**
     * This method returns all fields which were added to this approval
     *
     * @return A list of all fields which were added so far to this approval
     */
    public java.util.List<FormField> getFields() {
        // Returns the live list, so changes made by the caller bypass the signature-first rule in
        // addField.
        return fields;
    }

    /**
     * Returns the role of the approval
     *
     * @return A string containing the role
     */
    public String getRole() {
        return role;
    }

    /**
     * Returns the id of the approval
     *
     * @return A string containing the id
     */
    public String getId() {
        return id;
    }

    /**
     * Set a list of fields for a signing session.
     * Note that any previous fields which were added to this approval will be overwritten
     *
     * @param fields A list of the fields which will be added to the document for this approval
     */
    public void setFields(java.util.List<FormField> fields) {
        // Replaces the list without the signature-first check that addField applies.
        this.fields = fields;
    }

    /**
     * Sets a role for the signature sesssion
     * @param role A string containing the role
     */
    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Sets an id for this approval
     * @param id An id for this approval
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Add a field to a signing session.
     *
     * @param field The field which will be added to the document for this approval
     * @throws SignatureMissingException If a field other than a signature field is added to an approval without signature field present
     */
    public void addField(FormField field) throws SignatureMissingException {
        // Only checks while the list is empty: the first field must be a signature, and later
        // fields of any type are accepted.
        if (fields.size() == 0 && !field.getType().equals("SIGNATURE")) {
            throw new SignatureMissingException();
        }
        fields.add(field);
    }

}
