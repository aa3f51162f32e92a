/*
 * Declares one getter and one setter for a Ceremony value, ceremony.
 */
package io.realm;

import com.renbedex.sdk.backend.datastore.esl.Ceremony;

public interface SettingsRealmProxyInterface {
    public Ceremony realmGet$ceremony();
    public void realmSet$ceremony(Ceremony value);
}
