/*
 * Holds the owner of a transaction as a serializable bean: profile strings, status and type, three
 * timestamps, a delegates flag and three optional nested objects. Values go in only through
 * setters, and email and the account are the only ones read back here. Nothing is checked or
 * derived on the way in, so each getter returns exactly what was last set, or null before any set.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;

/**
 * The sender (owner) of a transaction.
 */
@Keep
public class Sender implements Serializable {
    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String status;
    private String language;
    private boolean hasDelegates;
    @Nullable
    private Signature signature;
    private String company;
    private String title;
    private String phone;
    /**
     * type and status are plain strings, and any value is accepted.
     */
    private String type;
    private Date created;
    private Date updated;
    /**
     * created, updated and activated are separate Date values, and no order between them is
     * enforced.
     */
    private Date activated;
    @Nullable
    private Address address;
    @Nullable
    private Account account;

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setHasDelegates(boolean hasDelegates) {
        this.hasDelegates = hasDelegates;
    }

    public void setSignature(@Nullable Signature signature) {
        this.signature = signature;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setActivated(Date activated) {
        this.activated = activated;
    }

    public void setAddress(@Nullable Address address) {
        this.address = address;
    }

    /**
     * Returns null when no account was set or it was cleared, so callers must check it before use.
     */
    @Nullable
    public Account getAccount() {
        return account;
    }

    public void setAccount(@Nullable Account account) {
        this.account = account;
    }
}
