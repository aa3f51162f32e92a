/*
 * Declares get and set accessors for a group: id, name and email strings, a created Date, its
 * Member entries as a RealmList, and two flags, emailMembers and reciprocalDelegation. Those flags
 * are primitive booleans and so have no null state.
 */
package io.realm;

import com.renbedex.sdk.backend.datastore.esl.Member;

import java.util.Date;

public interface GroupRealmProxyInterface {
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public boolean realmGet$emailMembers();
    public void realmSet$emailMembers(boolean value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public RealmList<Member> realmGet$members();
    public void realmSet$members(RealmList<Member> value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public boolean realmGet$reciprocalDelegation();
    public void realmSet$reciprocalDelegation(boolean value);
}
