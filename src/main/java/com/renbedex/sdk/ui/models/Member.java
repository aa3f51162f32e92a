/*
 * Holds one group member's id, pending flag, email, name and type as a serializable bean. Email is
 * the only field read back here; the rest are set through setters and travel with the instance
 * when it is serialized.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A member of a signing group.
 */
@Keep
public class Member implements Serializable {
    private String userId;
    private boolean pending;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * Stored as given; nothing here checks it against a fixed set of values.
     */
    private String memberType;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }
}
