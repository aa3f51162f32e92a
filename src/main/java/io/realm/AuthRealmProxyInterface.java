/*
 * Declares accessors for an authentication scheme string and its Challenge entries, kept in a
 * RealmList.
 */
package io.realm;

import com.renbedex.sdk.backend.datastore.esl.Challenge;

public interface AuthRealmProxyInterface {
    public RealmList<Challenge> realmGet$challenges();
    public void realmSet$challenges(RealmList<Challenge> value);
    public String realmGet$scheme();
    public void realmSet$scheme(String value);
}
