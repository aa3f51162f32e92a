/*
 * Holds a role's signer as a serializable bean: a person described by name, contact and profile
 * fields, or a signing group when a group is set. Id, name, email, title and company can be read
 * back, while delivery, signature and auth are optional and only set here. isSender ties the model
 * to the session by comparing the stored email with the identity logged in on the device.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.backend.datastore.system.Identity;

import java.io.Serializable;
import java.util.Date;

/**
 * A signer of a role: a person, or a group when getGroup is not null.
 */
@Keep
public class Signer implements Serializable {
    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String title;
    private String company;
    private String language;
    private String phone;
    private Date updated;
    private Date created;
    @Nullable
    private Delivery delivery;
    @Nullable
    private Signature signature;
    @Nullable
    private Auth auth;
    /**
     * Left null for a person. Code reading it must treat null as a single signer and non-null as a
     * group.
     */
    @Nullable
    private Group group;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setDelivery(@Nullable Delivery delivery) {
        this.delivery = delivery;
    }

    public void setSignature(@Nullable Signature signature) {
        this.signature = signature;
    }

    public void setAuth(@Nullable Auth auth) {
        this.auth = auth;
    }

    @Nullable
    public Group getGroup() {
        return group;
    }

    public void setGroup(@Nullable Group group) {
        this.group = group;
    }

    /**
     * True when this signer is the logged-in user, the one who sends from this device (the same
     * rule Role.getSignerType applies to a role's first signer).
     */
    public boolean isSender() {
        // Read on every call rather than kept, so the answer follows whoever is logged in at that
        // moment. A null identity means no one is logged in, which gives false.
        Identity identity = Identity.getIdentity();
        // A null email also gives false. The match is exact and case-sensitive, so two emails that
        // differ only in letter case, such as Ann and ann, do not match.
        return identity != null && email != null && email.equals(identity.getEmail());
    }
}
