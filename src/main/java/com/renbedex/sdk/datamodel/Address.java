package com.renbedex.sdk.datamodel;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Represents a physical address that contains country, state, city, zipcode and 2 optional address lines.
 */
@Keep
public class Address implements Serializable
{
    @Ignore
    private final String COUNTRY_CODE_KEY = "country";
    @Ignore
    private final String STATE_KEY = "state";
    @Ignore
    private final String CITY_KEY = "city";
    @Ignore
    private final String ZIP_CODE_KEY = "zipcode";

    @Ignore
    private final String ADDRESS_1_KEY = "address1";
    @Ignore
    private final String ADDRESS_2_KEY = "address2";

    /**
     * The "" defaults mean an address from the empty constructor yields six empty strings in
     * getMap. The setters and the other constructors store null exactly as given.
     */
    private String country = "";
    private String state = "";
    private String city = "";
    private String zipcode = "";
    private String address1 = "";
    private String address2 = "";

    /**
     * Constructor that creates an empty address.
     */
    public Address()
    {

    }

    /**
     * Constructor that creates the address with the given information; the address lines are left empty.
     *
     * @param country Country code.
     * @param state   State.
     * @param city    City.
     * @param zipcode Zip code.
     */
    public Address(String country, String state, String city, String zipcode)
    {
        this.country = country;
        this.state = state;
        this.city = city;
        this.zipcode = zipcode;
    }

    /**
     * Constructor that creates the address with the given information; the second address line is left empty.
     *
     * @param country  Country code.
     * @param state    State.
     * @param city     City.
     * @param zipcode  Zip code.
     * @param address1 Address Line 1.
     */
    public Address(String country, String state, String city, String zipcode, String address1)
    {
        this.country = country;
        this.state = state;
        this.city = city;
        this.zipcode = zipcode;
        this.address1 = address1;
    }

    /**
     * Constructor that creates the address with the given information.
     *
     * @param country  Country code.
     * @param state    State.
     * @param city     City.
     * @param zipcode  Zip code.
     * @param address1 Address Line 1.
     * @param address2 Address Line 2.
     */
    public Address(String country, String state, String city, String zipcode, String address1, String address2)
    {
        this.country = country;
        this.state = state;
        this.city = city;
        this.zipcode = zipcode;
        this.address1 = address1;
        this.address2 = address2;
    }

    /**
     * Creates the address with the data retrieved from a JSON mapping.
     *
     * @param map JSON mapping containing address information
     */
    public Address(Map<String, Object> map)
    {
        // Runs the empty constructor first, so every key that is missing or null in the map keeps
        // its "" default.
        this();

        // Each present value is cast to String. A number or nested object under one of these keys
        // throws ClassCastException.
        if (map.get(ADDRESS_1_KEY) != null)
            address1 = (String) map.get(ADDRESS_1_KEY);

        if (map.get(ADDRESS_2_KEY) != null)
            address2 = (String) map.get(ADDRESS_2_KEY);

        if (map.get(CITY_KEY) != null)
        {
            city = (String) map.get(CITY_KEY);
        }

        if (map.get(COUNTRY_CODE_KEY) != null)
            country = (String) map.get(COUNTRY_CODE_KEY);

        if (map.get(ZIP_CODE_KEY) != null)
            zipcode = (String) map.get(ZIP_CODE_KEY);

        if (map.get(STATE_KEY) != null)
            state = (String) map.get(STATE_KEY);
    }

    /**
     * Sets the country of this address know the name of the country.
     *
     * @param countryName The name of the country.
     * @return True if the country is supported, false otherwise.
     */
    public boolean setCountryByName(String countryName)
    {
        // The match is exact and case-sensitive against display names in the default locale's
        // language. For example, with a German default locale "Deutschland" yields "DE", while
        // "Germany" is not found and this returns false.
        String countryCode = countryCodeFromCountry(countryName);

        if (countryCode == null)
            return false;

        setCountry(countryCode);
        return true;
    }

    /**
     * Sets the country of this address providing the country code (ISO 3166-1 alpha-2, e.g. "DE" for
     * Germany or "US" for USA).
     *
     * @param country The country code.
     */
    public void setCountry(String country)
    {
        this.country = country;
    }

    /**
     * Sets the state of this address.
     *
     * @param state The state.
     */
    public void setState(String state)
    {
        this.state = state;
    }

    /**
     * Sets the city of this address.
     *
     * @param city The city.
     */
    public void setCity(String city)
    {
        this.city = city;
    }

    /**
     * Sets the ZIP code of this address.
     *
     * @param zipcode The ZIP code.
     */
    public void setZipcode(String zipcode)
    {
        this.zipcode = zipcode;
    }

    /**
     * Sets the first line of the address.
     *
     * @param address1 The first line of the address.
     */
    public void setAddress1(String address1)
    {
        this.address1 = address1;
    }

    /**
     * Sets the second line of the address.
     *
     * @param address2 The second line of the address.
     */
    public void setAddress2(String address2)
    {
        this.address2 = address2;
    }

    /**
     * @return country name in the default locale's language.
     */
    @Nullable
    public String getCountryName()
    {
        // Throws NullPointerException if the country was set to null. An empty country gives an
        // empty name.
        return countryFromCountryCode(getCountry());
    }

    /**
     * @return country code.
     */
    public String getCountry()
    {
        return country;
    }

    /**
     * Gets the address as RESTful API representation.
     *
     * @return This address as a HashMap.
     */
    public HashMap<String, String> getMap()
    {
        // A new map is built on each call. It always holds all six keys, including empty values.
        HashMap<String, String> map = new HashMap<>();

        map.put(COUNTRY_CODE_KEY, getCountry());
        map.put(STATE_KEY, getState());
        map.put(CITY_KEY, getCity());
        map.put(ZIP_CODE_KEY, getZipcode());
        map.put(ADDRESS_1_KEY, getAddress1());
        map.put(ADDRESS_2_KEY, getAddress2());

        return map;
    }

    /**
     * @return State.
     */
    public String getState()
    {
        return state;
    }

    /**
     * @return City.
     */
    public String getCity()
    {
        return city;
    }

    /**
     * @return Zip code.
     */
    public String getZipcode()
    {
        return zipcode;
    }

    /**
     * @return Address Line 1.
     */
    public String getAddress1()
    {
        return address1;
    }

    /**
     * @return Address Line 2.
     */
    public String getAddress2()
    {
        return address2;
    }

    /**
     * Gets the country name receiving as paramater its corresponding country code.
     *
     * @param countryCode The country code.
     * @return The country name.
     */
    @Nullable
    private String countryFromCountryCode(String countryCode)
    {
        // Only the language of the default locale is used, so the name follows the device language
        // and not the address's own country.
        Locale locale = new Locale(Locale.getDefault().getLanguage(), countryCode);
        return locale.getDisplayCountry();
    }

    /**
     * Gets the country code receiving as paramater its equivalent name.
     *
     * @param country The name of the country.
     * @return The country code, or null if no country has that name.
     */
    @Nullable
    private String countryCodeFromCountry(String country)
    {
        // This table of roughly 250 entries is rebuilt on every call. If two codes share a display
        // name, whichever code Locale.getISOCountries lists later wins.
        Map<String, String> countryLookup = new HashMap<>();

        // Build a mapping between country name and country code.
        for (String code : Locale.getISOCountries())
        {
            Locale l = new Locale(Locale.getDefault().getLanguage(), code);
            countryLookup.put(l.getDisplayCountry(), code);
        }

        return countryLookup.get(country);
    }
}
