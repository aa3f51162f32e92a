/*
 * Represents one sender record persisted with Realm: plain profile strings, a delegates flag,
 * optional dates, and links to a Signature, an Address and an Account. Every public getter and
 * setter goes through the realmGet$/realmSet$ pair for its field, so a managed proxy subclass can
 * override that pair while unmanaged instances simply use the fields. convertToUiModelObject
 * copies the record, including the three linked objects, into the UI-layer Sender.
 * removeAllObjectsNoTransaction deletes the linked Address and Signature so they are not left
 * behind when a Sender is removed.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.RealmObject;
import io.realm.SenderRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

@Keep
public class Sender extends RealmObject implements SenderRealmProxyInterface
{
    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String status;
    private String language;
    /**
     * Linked objects: removeAllObjectsNoTransaction deletes signature and address, but it never
     * deletes account.
     */
    @Nullable
    private Signature signature;
    @Nullable
    private Address address;
    private boolean hasDelegates;
    @Nullable
    private String company;
    @Nullable
    private String title;
    @Nullable
    private String phone;
    @Nullable
    private String type;
    @Nullable
    private Date created;
    @Nullable
    private Date updated;
    @Nullable
    private Date activated;
    private Account account;

    /**
     * When the instance is a Realm proxy, its object context is injected before any accessor runs;
     * a plain new Sender() skips this and is an unmanaged holder whose accessors read and write
     * the fields above.
     */
    public Sender()
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each getter/setter pair delegates to the matching realmGet$/realmSet$ rather than touching
     * the field, so a managed proxy that overrides those methods reads and writes the stored row
     * instead of this object's fields.
     */
    public String getId() { return realmGet$id(); }

    public void setId(String id) { realmSet$id(id); }

    public String getFirstName() { return realmGet$firstName(); }

    public void setFirstName(String firstName) { realmSet$firstName(firstName); }

    public String getLastName() { return realmGet$lastName(); }

    public void setLastName(String lastName) { realmSet$lastName(lastName); }

    public String getEmail() { return realmGet$email(); }

    public void setEmail(String email) { realmSet$email(email); }

    public String getStatus() { return realmGet$status(); }

    public void setStatus(String status) { realmSet$status(status); }

    public String getLanguage() { return realmGet$language(); }

    public void setLanguage(String language) { realmSet$language(language); }

    @Nullable
    public Signature getSignature() { return realmGet$signature(); }

    public void setSignature(@Nullable Signature signature) { realmSet$signature(signature); }

    @Nullable
    public Address getAddress() { return realmGet$address(); }

    public void setAddress(@Nullable Address address) { realmSet$address(address); }

    /**
     * The "is" prefix on a field already named hasDelegates gives isHasDelegates;
     * convertToUiModelObject passes its value to setHasDelegates.
     */
    public boolean isHasDelegates() { return realmGet$hasDelegates(); }

    public void setHasDelegates(boolean hasDelegates) { realmSet$hasDelegates(hasDelegates); }

    @Nullable
    public String getCompany() { return realmGet$company(); }

    public void setCompany(@Nullable String company) { realmSet$company(company); }

    @Nullable
    public String getTitle() { return realmGet$title(); }

    public void setTitle(@Nullable String title) { realmSet$title(title); }

    @Nullable
    public String getPhone() { return realmGet$phone(); }

    public void setPhone(@Nullable String phone) { realmSet$phone(phone); }

    @Nullable
    public String getType() { return realmGet$type(); }

    public void setType(@Nullable String type) { realmSet$type(type); }

    @Nullable
    public Date getCreated() { return realmGet$created(); }

    public void setCreated(@Nullable Date created) { realmSet$created(created); }

    @Nullable
    public Date getUpdated() { return realmGet$updated(); }

    public void setUpdated(@Nullable Date updated) { realmSet$updated(updated); }

    @Nullable
    public Date getActivated() { return realmGet$activated(); }

    public void setActivated(@Nullable Date activated) { realmSet$activated(activated); }

    /**
     * Deletes the owned Address and Signature rows but leaves the Sender itself and its Account
     * untouched. It opens no transaction, so the caller must already be inside a Realm write
     * transaction, since deleteFromRealm throws otherwise. Run it before deleting the Sender,
     * because a deleted Sender's links can no longer be read.
     */
    public void removeAllObjectsNoTransaction()
    {
        // Null links are skipped, so for a Sender with neither an address nor a signature the call
        // does nothing.
        if (getAddress() != null)
        {
            getAddress().deleteFromRealm();
        }
        if (getSignature() != null)
        {
            getSignature().deleteFromRealm();
        }
    }

    /**
     * Copies through eslRealmObject.copyObject with the Sender class token; the result is declared
     * as RealmObject, so callers must cast it back to Sender.
     */
    @Override
    public RealmObject clone()
    {
        return eslRealmObject.copyObject(this, Sender.class);
    }

    /**
     * Builds a detached UI Sender field by field. Linked Signature, Address and Account are
     * converted with their own convertToUiModelObject. A null link becomes null in the result
     * instead of throwing, e.g. a Sender with no address yields a UI Sender whose address is null.
     */
    public com.renbedex.sdk.ui.models.Sender convertToUiModelObject()
    {
        com.renbedex.sdk.ui.models.Sender s = new com.renbedex.sdk.ui.models.Sender();
        s.setId(getId());
        s.setFirstName(getFirstName());
        s.setLastName(getLastName());
        s.setEmail(getEmail());
        s.setStatus(getStatus());
        s.setLanguage(getLanguage());
        s.setHasDelegates(isHasDelegates());
        s.setSignature(getSignature() == null ? null : getSignature().convertToUiModelObject());
        s.setCompany(getCompany());
        s.setTitle(getTitle());
        s.setPhone(getPhone());
        s.setType(getType());
        s.setCreated(getCreated());
        s.setUpdated(getUpdated());
        s.setActivated(getActivated());
        s.setAddress(getAddress() == null ? null : getAddress().convertToUiModelObject());
        s.setAccount(getAccount() == null ? null : getAccount().convertToUiModelObject());
        return s;
    }

    public Account getAccount() { return realmGet$account(); }
    public void setAccount(Account account) { realmSet$account(account); }

    /**
     * Raw accessors implementing SenderRealmProxyInterface: each just returns or assigns its
     * field, and those fields hold the data only for unmanaged instances.
     */
    @Override
    public Account realmGet$account() {
        return this.account;
    }

    @Override
    public Date realmGet$activated() {
        return this.activated;
    }

    @Override
    public Address realmGet$address() {
        return this.address;
    }

    @Override
    public String realmGet$company() {
        return this.company;
    }

    @Override
    public Date realmGet$created() {
        return this.created;
    }

    @Override
    public String realmGet$email() {
        return this.email;
    }

    @Override
    public String realmGet$firstName() {
        return this.firstName;
    }

    @Override
    public boolean realmGet$hasDelegates() {
        return this.hasDelegates;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$language() {
        return this.language;
    }

    @Override
    public String realmGet$lastName() {
        return this.lastName;
    }

    @Override
    public String realmGet$phone() {
        return this.phone;
    }

    @Override
    public Signature realmGet$signature() {
        return this.signature;
    }

    @Override
    public String realmGet$status() {
        return this.status;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    @Override
    public Date realmGet$updated() {
        return this.updated;
    }

    @Override
    public void realmSet$account(Account account) {
        this.account = account;
    }

    @Override
    public void realmSet$activated(Date activated) {
        this.activated = activated;
    }

    @Override
    public void realmSet$address(Address address) {
        this.address = address;
    }

    @Override
    public void realmSet$company(String company) {
        this.company = company;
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
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$hasDelegates(boolean hasDelegates) {
        this.hasDelegates = hasDelegates;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$language(String language) {
        this.language = language;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    @Override
    public void realmSet$signature(Signature signature) {
        this.signature = signature;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$updated(Date updated) {
        this.updated = updated;
    }
}
