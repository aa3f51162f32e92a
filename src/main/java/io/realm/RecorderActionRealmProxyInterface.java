/*
 * Declares string accessors for an action's id, HTTP method, path, body and snapshot path. Every
 * value is a String, so each may be null.
 */
package io.realm;

public interface RecorderActionRealmProxyInterface {
    public String realmGet$body();
    public void realmSet$body(String value);
    public String realmGet$httpMethod();
    public void realmSet$httpMethod(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$path();
    public void realmSet$path(String value);
    public String realmGet$snapshotPath();
    public void realmSet$snapshotPath(String value);
}
