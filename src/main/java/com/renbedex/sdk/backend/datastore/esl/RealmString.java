/*
 * Wraps a single String in a Realm model so a lone string can be kept as a Realm object.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.RealmObject;
import io.realm.RealmStringRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@Keep
public class RealmString extends RealmObject implements RealmStringRealmProxyInterface {
    private String value;

    public String getValue() {
        return realmGet$value();
    }

    public void setValue(String value) {
        realmSet$value(value);
    }

    /**
     * Runs proxy context injection first, then stores the value through the accessor so a managed
     * proxy writes it to the database.
     */
    public RealmString(String value) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$value(value);
    }

    /**
     * Realm needs a public no-argument constructor; this one leaves the value null.
     */
    public RealmString() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$value(null);
    }

    @Override
    public RealmObject clone() {
        return eslRealmObject.copyObject(this, RealmString.class);
    }

    @Override
    public String toString() {
        // Returns the wrapped value itself, so it is null when no value was set.
        return realmGet$value();
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
