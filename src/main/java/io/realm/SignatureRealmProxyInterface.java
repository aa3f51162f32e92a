/*
 * Declares one getter and one setter for a String value, handDrawn.
 */
package io.realm;

public interface SignatureRealmProxyInterface {
    public String realmGet$handDrawn();
    public void realmSet$handDrawn(String value);
}
