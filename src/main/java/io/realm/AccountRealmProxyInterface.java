/*
 * Declares the get and set pair for an account's string id.
 */
package io.realm;

public interface AccountRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
}
