/*
 * Wraps one optional Ceremony persisted with Realm and turns it into a nested request map or a
 * UI-layer Settings object. The constructor always installs a fresh Ceremony, so a new instance
 * starts with a non-null one.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.RealmObject;
import io.realm.SettingsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.HashMap;
import java.util.Map;

@Keep
public class Settings extends RealmObject implements SettingsRealmProxyInterface
{
    @Nullable
    private Ceremony ceremony;

    public Settings()
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Runs after context injection so that, on a managed proxy, the assignment goes through
        // the overridden setter.
        realmSet$ceremony(new Ceremony());
    }

    @Nullable public Ceremony getCeremony() { return realmGet$ceremony(); }

    public void setCeremony(@Nullable Ceremony ceremony) { realmSet$ceremony(ceremony); }

    /**
     * Returns {"ceremony": <ceremony request map>}. The ceremony must be non-null here: it is
     * dereferenced without a check, so calling this after setCeremony(null) throws
     * NullPointerException.
     */
    Map<String, Object> getRequestMap()
    {
        Map<String, Object> settingsMap = new HashMap<>();
        settingsMap.put("ceremony", realmGet$ceremony().getRequestMap());
        return settingsMap;
    }

    @Override
    public RealmObject clone()
    {
        return eslRealmObject.copyObject(this, Settings.class);
    }

    public com.renbedex.sdk.ui.models.Settings convertToUiModelObject()
    {
        com.renbedex.sdk.ui.models.Settings s = new com.renbedex.sdk.ui.models.Settings();
        s.setCeremony(getCeremony() == null ? null : getCeremony().convertToUiModelObject());
        return s;
    }

    @Override
    public Ceremony realmGet$ceremony() {
        return this.ceremony;
    }

    @Override
    public void realmSet$ceremony(Ceremony ceremony) {
        this.ceremony = ceremony;
    }
}
