/*
 * Persists a group of members as a Realm model and turns it into the separate UI-layer Group. Each
 * public getter and setter goes through the matching realmGet$/realmSet$ method. When Realm hands
 * out a managed proxy subclass that overrides those methods, reads and writes reach the database;
 * on a plain unmanaged instance they only touch the private fields. convertToUiModelObject walks
 * the member list and asks each Member for its own UI copy. removeAllObjectsNoTransaction deletes
 * those members from the database inside a write transaction the caller has already opened.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.GroupRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;

@Keep
public class Group extends RealmObject implements GroupRealmProxyInterface
{
    /**
     * Owned list of members. It may be null on an unmanaged instance that was never given one;
     * convertToUiModelObject allows that, but removeAllObjectsNoTransaction needs a non-null list.
     */
    private RealmList<Member> members;
    private boolean reciprocalDelegation;
    private boolean emailMembers;
    private String id;
    private String email;
    private Date created;
    private String name;

    public Group() {
        // Only a Realm-created proxy subclass passes this check, and it then binds itself to its
        // database context; a plain new Group skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public RealmList<Member> getMembers() {
        return realmGet$members();
    }

    public boolean isReciprocalDelegation() {
        return realmGet$reciprocalDelegation();
    }

    public boolean isEmailMembers() {
        return realmGet$emailMembers();
    }

    public String getId() {
        return realmGet$id();
    }

    public String getEmail() {
        return realmGet$email();
    }

    public Date getCreated() {
        return realmGet$created();
    }

    public String getName() {
        return realmGet$name();
    }

    public void setMembers(RealmList<Member> members) {
        realmSet$members(members);
    }

    public void setReciprocalDelegation(boolean reciprocalDelegation) {
        realmSet$reciprocalDelegation(reciprocalDelegation);
    }

    public void setEmailMembers(boolean emailMembers) {
        realmSet$emailMembers(emailMembers);
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public void setCreated(Date created) {
        realmSet$created(created);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    @Override
    public RealmObject clone() {
        // Delegates to the shared eslRealmObject.copyObject helper, passing Group.class so the
        // result is of this type.
        return eslRealmObject.copyObject(this, Group.class);
    }

    public void removeAllObjectsNoTransaction() {
        // Re-reads the list on each pass and always deletes the first member. Deleting a managed
        // object also drops it from its list, so the size shrinks toward zero. The group itself is
        // kept.
        while(getMembers().size() > 0) {
            getMembers().first().deleteFromRealm();
        }
    }

    public com.renbedex.sdk.ui.models.Group convertToUiModelObject() {
        com.renbedex.sdk.ui.models.Group ui = new com.renbedex.sdk.ui.models.Group();
        ui.setReciprocalDelegation(isReciprocalDelegation());
        ui.setEmailMembers(isEmailMembers());
        ui.setId(getId());
        ui.setEmail(getEmail());
        ui.setCreated(getCreated());
        ui.setName(getName());
        ArrayList<com.renbedex.sdk.ui.models.Member> members = new ArrayList<>();
        // A null list yields an empty UI member list rather than null. For example, two stored
        // members become two UI members in the same order.
        if(getMembers() != null) {
            for (Member member : getMembers()) {
                members.add(member.convertToUiModelObject());
            }
        }
        ui.setMembers(members);
        return ui;
    }

    @Override
    public Date realmGet$created() {
        return created;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public boolean realmGet$emailMembers() {
        return emailMembers;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public RealmList realmGet$members() {
        return members;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public boolean realmGet$reciprocalDelegation() {
        return reciprocalDelegation;
    }

    @Override
    public void realmSet$created(Date created) {
        this.created = created;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$emailMembers(boolean emailMembers) {
        this.emailMembers = emailMembers;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$members(RealmList members) {
        this.members = members;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$reciprocalDelegation(boolean reciprocalDelegation) {
        this.reciprocalDelegation = reciprocalDelegation;
    }
}
