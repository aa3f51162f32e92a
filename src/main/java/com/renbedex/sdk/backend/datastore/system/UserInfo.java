package com.renbedex.sdk.backend.datastore.system;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * The body of the session reply (GET /api/session/), filled by Gson. It is kept inside the
 * Serializable Identity and User, so it and everything it holds are Serializable.
 */
@Keep
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Nullable
    private User user;
    @Nullable
    private Account account;
    private Features features = new Features();

    @Nullable
    public User getUser() {
        return user;
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    public Features getFeatures() {
        return features;
    }

    /**
     * The session's "user" object.
     */
    @Keep
    public static class User implements Serializable {

        private static final long serialVersionUID = 1L;

        @Nullable
        private String title;
        @Nullable
        private String company;
        @Nullable
        private Signature signature;

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getCompany() {
            return company;
        }

        /**
         * Never null: a user without a signature gets an empty one, which the sender's
         * hand-drawn signature is then copied into.
         */
        public Signature getSignature() {
            if (signature == null) {
                signature = new Signature();
            }
            return signature;
        }
    }

    /**
     * The user's signature; the server's key for the drawing is "handdrawn".
     */
    @Keep
    public static class Signature implements Serializable {

        private static final long serialVersionUID = 1L;

        @Nullable
        private String handdrawn;

        public void setHanddrawn(@Nullable String handdrawn) {
            this.handdrawn = handdrawn;
        }
    }
}
