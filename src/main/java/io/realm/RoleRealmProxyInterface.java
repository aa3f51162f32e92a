/*
 * Declares accessors for a role: id, name and type strings, int index and initialIndex, a reassign
 * flag, an EmailMessage object, and its signers as a RealmList of Signer.
 */
package io.realm;

import com.renbedex.sdk.backend.datastore.esl.EmailMessage;
import com.renbedex.sdk.backend.datastore.esl.Signer;

public interface RoleRealmProxyInterface {
    public EmailMessage realmGet$emailMessage();
    public void realmSet$emailMessage(EmailMessage value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public int realmGet$index();
    public void realmSet$index(int value);
    public int realmGet$initialIndex();
    public void realmSet$initialIndex(int value);
    /**
     * The locked value is a boxed Boolean, unlike the primitive reassign. It can therefore be
     * null, and unboxing it without a check would throw.
     */
    public Boolean realmGet$locked();
    public void realmSet$locked(Boolean value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public boolean realmGet$reassign();
    public void realmSet$reassign(boolean value);
    public RealmList<Signer> realmGet$signers();
    public void realmSet$signers(RealmList<Signer> value);
    public String realmGet$type();
    public void realmSet$type(String value);
}
