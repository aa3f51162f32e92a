/*
 * Holds one approval of a package, with its accepted and signed dates and its fields, and answers
 * the approval queries those fields make as their listener. Setting either date tells every field
 * to update its appearance. The fields then read the state back through the listener methods,
 * which answer from this object's own dates whatever field is passed in.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Keep
public class Approval implements Field.FieldApprovalListener, Serializable {

    private String id;
    private @Nullable Date accepted;
    private List<Field> fields;
    private String name;
    private String role;
    private @Nullable Date signed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public @Nullable Date getAccepted() {
        return accepted;
    }

    public void setAccepted(@Nullable Date accepted) {
        this.accepted = accepted;
        refreshAppearanceOfAllFields();
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public @Nullable Date getSigned() {
        return signed;
    }

    public void setSigned(@Nullable Date signed) {
        this.signed = signed;
        refreshAppearanceOfAllFields();
    }

    public Field.FieldState getState() {
        // Signed takes precedence: with both dates set the state is SIGNED, with only accepted it
        // is ACCEPTED, and with neither it is NORMAL.
        Field.FieldState state = Field.FieldState.NORMAL;
        if (this.accepted != null)
            state = Field.FieldState.ACCEPTED;

        if (this.signed != null)
            state = Field.FieldState.SIGNED;

        return state;
    }

    private void refreshAppearanceOfAllFields() {
        // A null field list is skipped, so the dates can be set before setFields without failing.
        if (getFields() == null)
            return;

        for (Field f : getFields()) {
            f.updateAppearance();
        }
    }

    /*
    * Field Approval listener interface
    * */

    @Override
    public @Nullable Date getSignDateForField(Field field) {
        // Returns the signed date of the whole approval for any field, or null while it is
        // unsigned.
        return this.signed;
    }

    @Override
    public Field.FieldState getFieldStateForField(Field field) {
        return getState();
    }

    @Override
    public @Nullable Approval getApprovalForField(Field field) {
        return this;
    }

}
