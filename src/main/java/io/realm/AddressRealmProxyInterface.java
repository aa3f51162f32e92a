/*
 * Declares get and set accessors for six string fields of an address: two address lines, city,
 * country, state and zip code.
 */
package io.realm;

public interface AddressRealmProxyInterface {
    public String realmGet$address1();
    public void realmSet$address1(String value);
    public String realmGet$address2();
    public void realmSet$address2(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public String realmGet$country();
    public void realmSet$country(String value);
    public String realmGet$state();
    public void realmSet$state(String value);
    public String realmGet$zipcode();
    public void realmSet$zipcode(String value);
}
