package io.realm;

/**
 * Wraps one String value with a get and set pair.
 */
public interface RealmStringRealmProxyInterface {
    public String realmGet$value();
    public void realmSet$value(String value);
}
