/*
 * Declares accessors for a sender: strings for id, first and last name, title, company, email,
 * phone, language, status and type, and created, activated and updated Date values. It also links
 * to a single Account, a single Address and a single Signature object rather than to lists of
 * them.
 */
package io.realm;

import com.renbedex.sdk.backend.datastore.esl.Account;
import com.renbedex.sdk.backend.datastore.esl.Address;
import com.renbedex.sdk.backend.datastore.esl.Signature;

import java.util.Date;

public interface SenderRealmProxyInterface {
    public Account realmGet$account();
    public void realmSet$account(Account value);
    public Date realmGet$activated();
    public void realmSet$activated(Date value);
    public Address realmGet$address();
    public void realmSet$address(Address value);
    public String realmGet$company();
    public void realmSet$company(String value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    /**
     * hasDelegates is the only primitive here, so it has no null state. Every String, Date and
     * linked object in this interface can be null.
     */
    public boolean realmGet$hasDelegates();
    public void realmSet$hasDelegates(boolean value);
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
    public String realmGet$status();
    public void realmSet$status(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public Date realmGet$updated();
    public void realmSet$updated(Date value);
}
