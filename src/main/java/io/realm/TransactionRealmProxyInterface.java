/*
 * Declares accessors for a transaction. Its strings are id, name, description, status, type,
 * language, consent, visibility and email message. Its Date values are completed, due, updated and
 * lastLocalUpdate. It holds four boolean flags, single links to Data, Sender and Settings, and
 * RealmLists of Document and Role. Through the role list, transactions reach the Role and Signer
 * interfaces declared alongside.
 */
package io.realm;

import com.renbedex.sdk.backend.datastore.esl.Data;
import com.renbedex.sdk.backend.datastore.esl.Document;
import com.renbedex.sdk.backend.datastore.esl.Role;
import com.renbedex.sdk.backend.datastore.esl.Sender;
import com.renbedex.sdk.backend.datastore.esl.Settings;

import java.util.Date;

public interface TransactionRealmProxyInterface {
    /**
     * The four flags (autocomplete, bulkSendable, notarized and trashed) are primitive booleans
     * with no null state. The Date, String and linked values can be null.
     */
    public boolean realmGet$autocomplete();
    public void realmSet$autocomplete(boolean value);
    public boolean realmGet$bulkSendable();
    public void realmSet$bulkSendable(boolean value);
    public Date realmGet$completed();
    public void realmSet$completed(Date value);
    public String realmGet$consent();
    public void realmSet$consent(String value);
    public Data realmGet$data();
    public void realmSet$data(Data value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public RealmList<Document> realmGet$documents();
    public void realmSet$documents(RealmList<Document> value);
    public Date realmGet$due();
    public void realmSet$due(Date value);
    /**
     * emailMessage here is a plain String. Role's emailMessage is an EmailMessage object, so the
     * two cannot be assigned to each other.
     */
    public String realmGet$emailMessage();
    public void realmSet$emailMessage(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$language();
    public void realmSet$language(String value);
    /**
     * lastLocalUpdate is a Date kept separately from updated, so the two timestamps can differ.
     */
    public Date realmGet$lastLocalUpdate();
    public void realmSet$lastLocalUpdate(Date value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public boolean realmGet$notarized();
    public void realmSet$notarized(boolean value);
    public RealmList<Role> realmGet$roles();
    public void realmSet$roles(RealmList<Role> value);
    public Sender realmGet$sender();
    public void realmSet$sender(Sender value);
    public Settings realmGet$settings();
    public void realmSet$settings(Settings value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public boolean realmGet$trashed();
    public void realmSet$trashed(boolean value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public Date realmGet$updated();
    public void realmSet$updated(Date value);
    public String realmGet$visibility();
    public void realmSet$visibility(String value);
}
