/*
 * Holds the signed-in user's details and saves them as one serialized record under USER_DATA_KEY
 * through ObjectPersistentManager. Setting the email or password encrypts it with AppSecurity and
 * records in a flag whether encryption worked, and the getters decrypt only when that flag is set.
 * The static helpers load the saved record, change it, and store it again. hasSession is a static
 * in-memory flag that only some of these helpers update.
 */
package com.renbedex.app;

import android.support.annotation.Nullable;

import com.renbedex.app.utility.AppSecurity;
import com.renbedex.app.utility.Util;
import com.renbedex.sdk.backend.datastore.ObjectPersistentManager;
import com.renbedex.sdk.backend.datastore.system.Account;

import java.io.Serializable;

public class UserData implements Serializable {

    /**
     * The single storage key for the record; it is public and not final.
     */
    public static String USER_DATA_KEY = "com.esl.app.userData";
    /**
     * Kept in memory only: set by the six-argument storeLoggedInUserDetails and cleared by
     * setUserNotLoggedIn, but not touched by the two-argument overload.
     */
    public static boolean hasSession = false;

    private String firstName;
    private String lastName;
    private String email = "";
    private String password = "";
    private boolean isLoggedIn = false;
    /**
     * The flags record whether the matching field holds encrypted text, so each getter knows
     * whether to decrypt.
     */
    private boolean isEmailEncrypted = false;
    private boolean isPasswordEncrypted = false;

    @Nullable
    private Account account;

    /**
     * If decryption throws, the stored value itself is returned, which may still be the encrypted
     * text.
     */
    public String getEmail() {
        try {
            if (isEmailEncrypted) {
                return AppSecurity.decrypt(email);

            } else {
                return email;
            }

        } catch (Exception e) {
            return email;
        }
    }

    public String getPassword() {
        try {
            if (isPasswordEncrypted) {
                return AppSecurity.decrypt(password);

            } else {
                return password;
            }

        } catch (Exception e) {
            return password;
        }
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The space is added only before the last name, so a record with no first name yields a
     * leading space, and one with neither part yields an empty string.
     */
    public String getFullName() {
        String fullName = "";

        if (firstName != null && !firstName.isEmpty())
            fullName += Util.stringWithFirstLetterCapitalized(firstName);

        if (lastName != null && !lastName.isEmpty())
            fullName += " " + Util.stringWithFirstLetterCapitalized(lastName);

        return fullName;
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    /**
     * If encryption throws, the plain value is stored and the flag is cleared, so the flag always
     * describes what the field holds.
     */
    public void setEmail(String email) {
        try {
            this.email = AppSecurity.encrypt(email);
            isEmailEncrypted = true;

        } catch (Exception e) {
            this.email = email;
            isEmailEncrypted = false;
        }
    }

    public void setPassword(String password) {
        try {
            this.password = AppSecurity.encrypt(password);
            isPasswordEncrypted = true;

        } catch (Exception e) {
            this.password = password;
            isPasswordEncrypted = false;
        }
    }

    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAccount(@Nullable Account account) {
        this.account = account;
    }

    public static void storeLoggedInUserDetails(String firstName,
                                                String lastName,
                                                String email,
                                                String password,
                                                Account account,
                                                boolean isUserLoggedIn) {

        // Reuses the saved record when one exists; every field is then overwritten before it is
        // stored again.
        UserData userData = lastLoggedInUserData();

        if (userData == null) {
            userData = new UserData();
        }

        userData.setFirstName(firstName);
        userData.setLastName(lastName);
        userData.setEmail(email);
        userData.setPassword(password);
        userData.setLoggedIn(isUserLoggedIn);
        userData.setAccount(account);
        ObjectPersistentManager.storeObject(userData, USER_DATA_KEY);
        hasSession = isUserLoggedIn;

    }
    /**
     * Keeps the name and account from the saved record, marks it logged in, and leaves hasSession
     * unchanged.
     */
    public static void storeLoggedInUserDetails(String email, String password) {

        UserData userData = lastLoggedInUserData();

        if (userData == null) {
            userData = new UserData();
        }

        userData.setEmail(email);
        userData.setPassword(password);
        userData.setLoggedIn(true);
        ObjectPersistentManager.storeObject(userData, USER_DATA_KEY);

    }

    public static UserData lastLoggedInUserData() {

        Object object = ObjectPersistentManager.getObject(USER_DATA_KEY);
        // The stored object is cast to UserData; callers treat a null result as no saved record.
        return (UserData) object;
    }

    public static boolean isUserLoggedIn() {

        UserData userData = lastLoggedInUserData();

        if (userData != null) {
            return userData.isLoggedIn();
        }
        return false;
    }

    public static void setUserNotLoggedIn() {

        UserData userData = lastLoggedInUserData();

        if (userData != null) {
            userData.setLoggedIn(false);
        }

        ObjectPersistentManager.storeObject(userData, USER_DATA_KEY);
        // hasSession is cleared even when no saved record was found.
        hasSession = false;
    }
}
