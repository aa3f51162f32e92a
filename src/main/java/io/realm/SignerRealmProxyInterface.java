/*
 * Declares accessors for a signer: strings for id, first and last name, title, company, email,
 * phone and language, and created and updated Date values. Unlike the sender interface, it has no
 * status, type, address or account accessors.
 */
package io.realm;

import com.renbedex.sdk.backend.datastore.esl.Auth;
import com.renbedex.sdk.backend.datastore.esl.Delivery;
import com.renbedex.sdk.backend.datastore.esl.Group;
import com.renbedex.sdk.backend.datastore.esl.Signature;

import java.util.Date;

public interface SignerRealmProxyInterface {
    /**
     * The Auth, Delivery, Group and Signature values are each a single linked object, not a
     * RealmList. A signer therefore holds at most one of each, and any of them may be null.
     */
    public Auth realmGet$auth();
    public void realmSet$auth(Auth value);
    public String realmGet$company();
    public void realmSet$company(String value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public Delivery realmGet$delivery();
    public void realmSet$delivery(Delivery value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public Group realmGet$group();
    public void realmSet$group(Group value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$language();
    public void realmSet$language(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public Signature realmGet$signature();
    public void realmSet$signature(Signature value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public Date realmGet$updated();
    public void realmSet$updated(Date value);
}
