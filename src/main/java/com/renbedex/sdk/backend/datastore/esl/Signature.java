/*
 * Holds one optional hand-drawn signature string persisted with Realm and converts it to and from
 * a map keyed by "handdrawn", and to the UI-layer Signature. The map constructor and getMap use
 * the same key, so a map returned by getMap and passed back into the constructor restores the
 * value.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.RealmObject;
import io.realm.SignatureRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Keep
public class Signature extends RealmObject implements Serializable, SignatureRealmProxyInterface
{
    @Ignore
    private static final String HAND_DRAWN_KEY = "handdrawn";
    @Nullable
    private String handDrawn;

    public Signature()
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setHandDrawn(null);
    }

    /**
     * A missing key gives a null handDrawn, and a non-String value throws ClassCastException from
     * the cast.
     */
    public Signature(Map<String, Object> map)
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setHandDrawn((String) map.get(HAND_DRAWN_KEY));
    }

    @Nullable public String getHandDrawn() { return realmGet$handDrawn(); }

    public void setHandDrawn(@Nullable String handDrawn) { realmSet$handDrawn(handDrawn); }

    /**
     * Returns null rather than an empty map when nothing is drawn, so callers must check for it;
     * otherwise returns a one-entry map such as {"handdrawn": value}.
     */
    public HashMap<String, String> getMap()
    {
        if (getHandDrawn() == null)
        {
            return null;
        }
        HashMap<String, String> signature = new HashMap<>();
        signature.put(HAND_DRAWN_KEY, getHandDrawn());
        return signature;
    }

    @Override
    public RealmObject clone()
    {
        return eslRealmObject.copyObject(this, Signature.class);
    }

    public com.renbedex.sdk.ui.models.Signature convertToUiModelObject()
    {
        com.renbedex.sdk.ui.models.Signature s = new com.renbedex.sdk.ui.models.Signature();
        s.setHandDrawn(getHandDrawn());
        return s;
    }

    @Override
    public String realmGet$handDrawn() {
        return this.handDrawn;
    }

    @Override
    public void realmSet$handDrawn(String handDrawn) {
        this.handDrawn = handDrawn;
    }
}
