/*
 * Declares get and set accessors for an approval: id, name and role strings, the accepted and
 * signed Date values, and its fields kept as a RealmList of Field objects.
 */
package io.realm;

import com.renbedex.sdk.backend.datastore.esl.Field;

import java.util.Date;

public interface ApprovalRealmProxyInterface {
    public Date realmGet$accepted();
    public void realmSet$accepted(Date value);
    public RealmList<Field> realmGet$fields();
    public void realmSet$fields(RealmList<Field> value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$role();
    public void realmSet$role(String value);
    public Date realmGet$signed();
    public void realmSet$signed(Date value);
}
