/*
 * Declares accessors for validation rules: an int maxLength, a pattern string, a required flag,
 * and the allowed values as a RealmList of RealmString wrappers.
 */
package io.realm;

import com.renbedex.sdk.backend.datastore.esl.RealmString;

public interface ValidationRealmProxyInterface {
    public RealmList<RealmString> realmGet$_enum();
    public void realmSet$_enum(RealmList<RealmString> value);
    public int realmGet$maxLength();
    public void realmSet$maxLength(int value);
    public String realmGet$pattern();
    public void realmSet$pattern(String value);
    public boolean realmGet$required();
    public void realmSet$required(boolean value);
}
