/*
 * Persists a signing role as a Realm model, holding its signers, an optional email message and
 * ordering data. isPlaceholder, isGroup and getEmail depend only on the signer list, mostly on its
 * first entry. groupContainsCurrentSigner goes from that first signer's Group to its members and
 * the signed-in Identity. removeAllObjectsNoTransaction deletes the email message and then each
 * signer, inside a write transaction the caller must already hold. convertToUiModelObject builds
 * the UI-layer Role by asking the message and each signer for their own UI copies.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.backend.datastore.eslRealmObject;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.utility.Util;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RoleRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Role extends RealmObject implements RoleRealmProxyInterface {
    private String id;
    private String type;
    private boolean reassign;
    private String name;
    private RealmList<Signer> signers;
    /**
     * Boxed Boolean, so locked can be null as well as true or false; isLocked and getLocked both
     * return it unchanged, null included.
     */
    private Boolean locked;
    private int index;
    /**
     * Stored apart from index, and copied by neither convertToUiModelObject nor getAddRoleJson.
     */
    private int initialIndex;
    @Nullable private EmailMessage emailMessage;

    public Role() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public boolean isReassign() {
        return realmGet$reassign();
    }

    public void setReassign(boolean reassign) {
        realmSet$reassign(reassign);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public RealmList<Signer> getSigners() {
        return realmGet$signers();
    }

    public void setSigners(RealmList<Signer> signers) {
        realmSet$signers(signers);
    }

    public Boolean isLocked() {
        return realmGet$locked();
    }

    public void setLocked(Boolean locked) {
        realmSet$locked(locked);
    }

    public int getIndex() {
        return realmGet$index();
    }

    public void setIndex(int index) {
        realmSet$index(index);
    }

    public Boolean getLocked() {
        return realmGet$locked();
    }

    @Nullable public EmailMessage getEmailMessage() {
        return realmGet$emailMessage();
    }

    public void setEmailMessage(@Nullable EmailMessage emailMessage) {
        realmSet$emailMessage(emailMessage);
    }

    public void removeAllObjectsNoTransaction() {
        // The message is deleted first. Signers are then removed one at a time from the head of
        // the list, each running its own removeAllObjectsNoTransaction before it is deleted. The
        // role object itself is not deleted, and the signer list must be non-null.
        if(getEmailMessage() != null) {
            getEmailMessage().deleteFromRealm();
        }
        RealmList<Signer> signers = getSigners();
        while(signers.size() > 0) {
            Signer signer = signers.first();
            signer.removeAllObjectsNoTransaction();
            signer.deleteFromRealm();
        }
    }

    public boolean isPlaceholder() {
        // A role with a null or empty signer list counts as a placeholder, for example a freshly
        // constructed Role.
        return getSigners() == null || getSigners().size() == 0;
    }

    public boolean isSender() {
        // Exact, case-sensitive match on the type text; the type must be set, since it is
        // dereferenced.
        return getType().equals("SENDER");
    }

    public int getInitialIndex() {
        return realmGet$initialIndex();
    }

    public void setInitialIndex(int initialIndex) {
        realmSet$initialIndex(initialIndex);
    }

    public boolean isGroup() {
        // Only the first signer decides: the role is a group role when that signer has a non-null
        // Group, whatever later signers hold.
        return getSigners() != null && getSigners().size() > 0 && getSigners().get(0).getGroup() != null;
    }

    public boolean groupContainsCurrentSigner() {
        if(isGroup()) {
            Group group = getSigners().get(0).getGroup();
            // The signed-in email is matched exactly against each member email, so case
            // differences count as different. A non-group role returns false without reading the
            // identity.
            String currentEmail = Identity.getIdentity().getEmail();
            for(Member member : group.getMembers()) {
                if(currentEmail.equals(member.getEmail())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable public String getEmail() {
        // TODO Only support single signer in a role.  Can we trust this as final and not make it an array?
        if(getSigners() != null && getSigners().size() > 0) {
            // Returns the first signer's email; further signers are ignored, and a null or empty
            // list gives null.
            return getSigners().get(0).getEmail();
        }
        return null;
    }

    public String getAddRoleJson() {
        Map<String, Object> roleMap = new HashMap<>();
        roleMap.put("type", getType());
        roleMap.put("id", getId());
        roleMap.put("index", getIndex());
        // The message is put in as an object, null included, and left to Util.convertToJSON to
        // serialise.
        roleMap.put("emailMessage", getEmailMessage());
        roleMap.put("reassign", isReassign());
        List<Object> signers = new ArrayList<>();
        // TODO only handles single signer roles
        if(getSigners().size() > 0) {
            signers.add(getSigners().get(0).getAddRoleMap());
            roleMap.put("signers", signers);
        }
        return Util.convertToJSON(roleMap);
    }

    @Override
    public RealmObject clone() {
        return eslRealmObject.copyObject(this, Role.class);
    }

    public com.renbedex.sdk.ui.models.Role convertToUiModelObject() {
        com.renbedex.sdk.ui.models.Role ui = new com.renbedex.sdk.ui.models.Role();
        ui.setId(getId());
        ui.setReassign(isReassign());
        ui.setType(getType());
        ui.setName(getName());
        // Passes the boxed locked value straight through, so a null lock state stays null in the
        // UI model.
        ui.setLocked(isLocked());
        ui.setIndex(getIndex());
        ui.setEmailMessage(getEmailMessage() == null ? null : getEmailMessage().convertToUiModelObject());
        ArrayList<com.renbedex.sdk.ui.models.Signer> signers = new ArrayList<>();
        if(getSigners() != null) {
            for (Signer signer : getSigners()) {
                signers.add(signer.convertToUiModelObject());
            }
        }
        ui.setSigners(signers);
        return ui;
    }

    @Override
    public EmailMessage realmGet$emailMessage() {
        return emailMessage;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$index() {
        return index;
    }

    @Override
    public int realmGet$initialIndex() {
        return initialIndex;
    }

    @Override
    public Boolean realmGet$locked() {
        return locked;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public boolean realmGet$reassign() {
        return reassign;
    }

    @Override
    public RealmList realmGet$signers() {
        return signers;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$emailMessage(EmailMessage emailMessage) {
        this.emailMessage = emailMessage;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$index(int index) {
        this.index = index;
    }

    @Override
    public void realmSet$initialIndex(int initialIndex) {
        this.initialIndex = initialIndex;
    }

    @Override
    public void realmSet$locked(Boolean locked) {
        this.locked = locked;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$reassign(boolean reassign) {
        this.reassign = reassign;
    }

    @Override
    public void realmSet$signers(RealmList signers) {
        this.signers = signers;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
