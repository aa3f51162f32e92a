/*
 * A Realm-persisted record of one HTTP action, holding its path, HTTP method, body and snapshot
 * path, keyed by a string id. As with the other Realm models, the getters and setters go through
 * the realmGet$/realmSet$ accessors. A managed proxy overrides those accessors to use the
 * database, while an unmanaged instance uses the plain fields.
 */
package com.renbedex.sdk.backend.datastore.system;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.RecorderActionRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

@Keep
public class RecorderAction extends RealmObject implements RecorderActionRealmProxyInterface {
    private String path;
    /**
     * Realm requires primary-key values to be unique within the table, so two actions with the
     * same id cannot both be stored as separate rows.
     */
    @PrimaryKey
    private String id;
    private String body;
    private String snapshotPath;
    private String httpMethod;

    /**
     * The instanceof test succeeds only for a Realm-generated proxy, which needs its object
     * context injected before its accessors are used.
     */
    public RecorderAction() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getPath() {
        return realmGet$path();
    }

    public void setPath(String path) {
        realmSet$path(path);
    }

    public String getBody() {
        return realmGet$body();
    }

    public void setBody(String body) {
        realmSet$body(body);
    }

    public String getSnapshotPath() {
        return realmGet$snapshotPath();
    }

    public void setSnapshotPath(String snapshotPath) {
        realmSet$snapshotPath(snapshotPath);
    }

    public String getHttpMethod() {
        return realmGet$httpMethod();
    }

    public void setHttpMethod(String httpMethod) {
        realmSet$httpMethod(httpMethod);
    }

    public String getId() {
        return realmGet$id();
    }

    /**
     * Realm rejects a change to the primary key of an object it already manages, so the id must be
     * set before the object is added.
     */
    public void setId(String id) {
        realmSet$id(id);
    }

    /**
     * These accessors serve unmanaged instances only and use no transaction; the generated proxy
     * replaces each of them.
     */
    @Override
    public String realmGet$body() {
        return body;
    }

    @Override
    public String realmGet$httpMethod() {
        return httpMethod;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public String realmGet$snapshotPath() {
        return snapshotPath;
    }

    @Override
    public void realmSet$body(String value) {
        this.body = value;
    }

    @Override
    public void realmSet$httpMethod(String value) {
        this.httpMethod = value;
    }

    @Override
    public void realmSet$id(String value) {
        this.id = value;
    }

    @Override
    public void realmSet$path(String value) {
        this.path = value;
    }

    @Override
    public void realmSet$snapshotPath(String value) {
        this.snapshotPath = value;
    }
}
