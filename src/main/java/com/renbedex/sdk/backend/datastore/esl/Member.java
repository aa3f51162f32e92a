/*
 * Persists one member of a group as a Realm model and copies it into the UI-layer Member. The
 * public getters and setters route through the realmGet$/realmSet$ accessors. A managed Realm
 * proxy overrides these to reach the database, while an unmanaged instance just uses its fields.
 * Group.convertToUiModelObject calls convertToUiModelObject here once per member, and
 * Group.removeAllObjectsNoTransaction deletes these objects one by one.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.MemberRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

@Keep
public class Member extends RealmObject implements MemberRealmProxyInterface {
    private String userId;
    /**
     * Primitive flag, so it reads false until set, unlike the String fields, which start as null.
     */
    private boolean pending;
    private String firstName;
    private String lastName;
    private String memberType;
    private String email;

    public Member() {
        // Binds a Realm-created proxy to its database context; a Member built with new skips this
        // and stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public boolean isPending() {
        return realmGet$pending();
    }

    public String getFirstName() {
        return realmGet$firstName();
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    public String getMemberType() {
        return realmGet$memberType();
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public void setPending(boolean pending) {
        realmSet$pending(pending);
    }

    public void setFirstName(String firstName) {
        realmSet$firstName(firstName);
    }

    public void setLastName(String lastName) {
        realmSet$lastName(lastName);
    }

    public void setMemberType(String memberType) {
        realmSet$memberType(memberType);
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    @Override
    public RealmObject clone() {
        // Passes Member.class to the shared copy helper so the copy comes back as this type.
        return eslRealmObject.copyObject(this, Member.class);
    }

    public com.renbedex.sdk.ui.models.Member convertToUiModelObject() {
        // Copies all six fields one to one with no conversion, so null strings stay null in the UI
        // model.
        com.renbedex.sdk.ui.models.Member ui = new com.renbedex.sdk.ui.models.Member();
        ui.setUserId(getUserId());
        ui.setPending(isPending());
        ui.setEmail(getEmail());
        ui.setFirstName(getFirstName());
        ui.setLastName(getLastName());
        ui.setMemberType(getMemberType());
        return ui;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public String realmGet$memberType() {
        return memberType;
    }

    @Override
    public boolean realmGet$pending() {
        return pending;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    /**
     * Plain field accessors that satisfy the proxy interface; they are used as they stand only
     * when the instance is unmanaged.
     */
    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$memberType(String memberType) {
        this.memberType = memberType;
    }

    @Override
    public void realmSet$pending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }
}
