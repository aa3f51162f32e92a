/*
 * Represents one signer record persisted with Realm: profile strings, timestamps, an optional
 * Signature, and links to Delivery, Auth and Group objects. Accessors route through
 * realmGet$/realmSet$ so a managed proxy can override them. getAddRoleMap builds the request map
 * for adding this signer as a role, and convertToUiModelObject copies everything into the UI-layer
 * Signer. removeAllObjectsNoTransaction cascades deletion into the linked Delivery, Auth and
 * Group; it must run inside the caller's write transaction and before the Signer itself is
 * deleted.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.backend.datastore.eslRealmObject;
import com.renbedex.sdk.utility.Util;

import io.realm.RealmObject;
import io.realm.SignerRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Keep
public class Signer extends RealmObject implements SignerRealmProxyInterface
{
    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String company;
    private String title;
    private String language;
    private String phone;
    @Nullable
    private Signature signature;
    private Date updated;
    private Delivery delivery;
    private Date created;
    private Auth auth;
    private Group group;

    /**
     * On a Realm proxy the object context is injected first; a plain new Signer() is an unmanaged
     * holder that uses the fields directly.
     */
    public Signer()
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Like every public accessor here, this goes through realmGet$/realmSet$ so that a managed
     * proxy's overrides read the stored row.
     */
    public String getId()
    {
        return realmGet$id();
    }

    public void setId(String id)
    {
        realmSet$id(id);
    }

    public String getFirstName()
    {
        return realmGet$firstName();
    }

    public void setFirstName(String firstName)
    {
        realmSet$firstName(firstName);
    }

    public String getLastName()
    {
        return realmGet$lastName();
    }

    public void setLastName(String lastName)
    {
        realmSet$lastName(lastName);
    }

    public String getEmail()
    {
        return realmGet$email();
    }

    public void setEmail(String email)
    {
        realmSet$email(email);
    }

    public String getCompany()
    {
        return realmGet$company();
    }

    public void setCompany(String company)
    {
        realmSet$company(company);
    }

    public String getTitle()
    {
        return realmGet$title();
    }

    public void setTitle(String title)
    {
        realmSet$title(title);
    }

    public String getLanguage()
    {
        return realmGet$language();
    }

    public void setLanguage(String language)
    {
        realmSet$language(language);
    }

    public String getPhone()
    {
        return realmGet$phone();
    }

    public void setPhone(String phone)
    {
        realmSet$phone(phone);
    }

    @Nullable
    public Signature getSignature()
    {
        return realmGet$signature();
    }

    public void setSignature(@Nullable Signature signature)
    {
        realmSet$signature(signature);
    }

    public Date getUpdated()
    {
        return realmGet$updated();
    }

    public void setUpdated(Date updated)
    {
        realmSet$updated(updated);
    }

    public Delivery getDelivery()
    {
        return realmGet$delivery();
    }

    public void setDelivery(Delivery delivery)
    {
        realmSet$delivery(delivery);
    }

    public Date getCreated()
    {
        return realmGet$created();
    }

    public void setCreated(Date created)
    {
        realmSet$created(created);
    }

    public Auth getAuth()
    {
        return realmGet$auth();
    }

    public void setAuth(Auth auth)
    {
        realmSet$auth(auth);
    }

    /**
     * Passes the first and last names separately through Util.stringWithFirstLetterCapitalized and
     * joins the two results with a single space; nothing here substitutes a value for a null name.
     */
    public String getFullName()
    {
        return Util.stringWithFirstLetterCapitalized(getFirstName()) + " " +
                Util.stringWithFirstLetterCapitalized(getLastName());
    }

    public Group getGroup()
    {
        return realmGet$group();
    }

    public void setGroup(Group group)
    {
        realmSet$group(group);
    }

    /**
     * Turns a null last name into an empty string so the map built by getAddRoleMap always carries
     * a lastName value; the return type is Object because the result is only used as a map value.
     */
    private Object getLastNameNotNull()
    {
        if (realmGet$lastName() == null)
        {
            return "";
        }
        return realmGet$lastName();
    }

    /**
     * Deletes the linked Delivery, Auth and Group, but never the Signer or its Signature. Auth and
     * Group clear their own children first, because their links can no longer be read once
     * deleteFromRealm runs. No transaction is opened, so the caller must already hold a Realm
     * write transaction.
     */
    public void removeAllObjectsNoTransaction()
    {
        if (getDelivery() != null)
        {
            getDelivery().deleteFromRealm();
        }
        if (getAuth() != null)
        {
            getAuth().removeAllObjectsNoTransaction();
            getAuth().deleteFromRealm();
        }
        if (getGroup() != null)
        {
            getGroup().removeAllObjectsNoTransaction();
            getGroup().deleteFromRealm();
        }
    }

    @Override
    public RealmObject clone()
    {
        return eslRealmObject.copyObject(this, Signer.class);
    }

    /**
     * Builds the role request map. firstName, email, title and company are always present,
     * possibly as null values, and lastName is never null because of getLastNameNotNull. auth is
     * added only when set, through its getJsonMap. id is added only when a Group is present and
     * the id is non-null. For example, a signer with no group and no auth yields exactly five
     * keys: firstName, lastName, email, title, company.
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> getAddRoleMap()
    {
        Map<String, Object> role = new HashMap<>();
        role.put("firstName", getFirstName());
        role.put("lastName", getLastNameNotNull());
        role.put("email", getEmail());
        role.put("title", getTitle());
        role.put("company", getCompany());
        if (getAuth() != null)
        {
            role.put("auth", getAuth().getJsonMap());
        }
        if (getGroup() != null)
        {
            // Converts a clone of the stored Group, not the stored object itself, into a HashMap
            // with Util.convertObject; @SuppressWarnings covers the unchecked cast to Map<String,
            // Object>.
            role.put("group", (Map<String, Object>) Util.convertObject((Group) realmGet$group().clone(), HashMap.class));
            if (getId() != null)
            {
                role.put("id", getId());
            }
        }
        return role;
    }

    /**
     * Builds a detached UI Signer field by field. Linked Delivery, Signature, Auth and Group are
     * converted with their own convertToUiModelObject, and a null link becomes null instead of
     * throwing.
     */
    public com.renbedex.sdk.ui.models.Signer convertToUiModelObject()
    {
        com.renbedex.sdk.ui.models.Signer s = new com.renbedex.sdk.ui.models.Signer();
        s.setId(getId());
        s.setFirstName(getFirstName());
        s.setLastName(getLastName());
        s.setEmail(getEmail());
        s.setTitle(getTitle());
        s.setCompany(getCompany());
        s.setLanguage(getLanguage());
        s.setPhone(getPhone());
        s.setUpdated(getUpdated());
        s.setCreated(getCreated());
        s.setDelivery(getDelivery() == null ? null : getDelivery().convertToUiModelObject());
        s.setSignature(getSignature() == null ? null : getSignature().convertToUiModelObject());
        s.setAuth(getAuth() == null ? null : getAuth().convertToUiModelObject());
        s.setGroup(getGroup() == null ? null : getGroup().convertToUiModelObject());
        return s;
    }

    /**
     * Raw accessors implementing SignerRealmProxyInterface: each returns or assigns its field, and
     * those fields hold the data only for unmanaged instances.
     */
    @Override
    public Auth realmGet$auth() {
        return this.auth;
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
    public Delivery realmGet$delivery() {
        return this.delivery;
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
    public Group realmGet$group() {
        return this.group;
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
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public Date realmGet$updated() {
        return this.updated;
    }

    @Override
    public void realmSet$auth(Auth auth) {
        this.auth = auth;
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
    public void realmSet$delivery(Delivery delivery) {
        this.delivery = delivery;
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
    public void realmSet$group(Group group) {
        this.group = group;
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
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$updated(Date updated) {
        this.updated = updated;
    }
}
