/*
 * Holds a signing group's details and its member list as a serializable bean. Fields are written
 * through setters, and only the member list can be read back here.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A signing group standing as the signer of a role.
 */
@Keep
public class Group implements Serializable {
    private String id;
    private String email;
    private String name;
    private Date created;
    private boolean reciprocalDelegation;
    private boolean emailMembers;
    /**
     * setMembers stores the list it is given as it is, and getMembers returns that same reference,
     * so a change made through either side shows in the group. The list is null until it is set.
     */
    private List<Member> members;

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setReciprocalDelegation(boolean reciprocalDelegation) {
        this.reciprocalDelegation = reciprocalDelegation;
    }

    public void setEmailMembers(boolean emailMembers) {
        this.emailMembers = emailMembers;
    }

    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }
}
