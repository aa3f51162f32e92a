/*
 * Declares accessors for a member's email, first name, last name, member type and user id strings,
 * plus a pending flag. That flag is a primitive boolean and so is never null.
 */
package io.realm;

public interface MemberRealmProxyInterface {
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$memberType();
    public void realmSet$memberType(String value);
    public boolean realmGet$pending();
    public void realmSet$pending(boolean value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
}
