/*
 * Stores three delivery flags (email, provider and download) as a Realm object and copies them
 * into a UI model Delivery through convertToUiModelObject; clone passes this object and its class
 * to eslRealmObject.copyObject.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.RealmObject;

@Keep
public class Delivery extends RealmObject {

    /**
     * Primitive booleans, so a flag that was never set reads as false rather than null.
     */
    private boolean email;

    private boolean provider;

    private boolean download;

    public boolean isEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public boolean isProvider() {
        return provider;
    }

    public void setProvider(boolean provider) {
        this.provider = provider;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    @Override
    public RealmObject clone() {
        return eslRealmObject.copyObject(this, Delivery.class);
    }

    public com.renbedex.sdk.ui.models.Delivery convertToUiModelObject() {

        com.renbedex.sdk.ui.models.Delivery _delivery = new com.renbedex.sdk.ui.models.Delivery();

        _delivery.setEmail(isEmail());
        _delivery.setProvider(isProvider());
        _delivery.setDownload(isDownload());

        return _delivery;
    }
}
