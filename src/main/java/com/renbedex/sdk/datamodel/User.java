package com.renbedex.sdk.datamodel;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.backend.datastore.esl.Signature;
import com.renbedex.sdk.backend.datastore.system.UserInfo;
import com.renbedex.sdk.utility.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the currently signed in user's information.
 */
@Keep
public class User implements Serializable
{
    /**
     * Keys read by the map constructor. They are public so other classes can build or read the
     * same map.
     */
    public final static String ID_KEY = "id";
    public final static String FIRST_NAME_KEY = "firstName";
    public final static String LAST_NAME_KEY = "lastName";
    public final static String TITLE_KEY = "title";
    public final static String COMPANY_KEY = "company";
    public final static String LANGUAGE_KEY = "language";

    public final static String EMAIL_KEY = "email";
    public final static String PHONE_KEY = "phone";
    public final static String ADDRESS_KEY = "address";
    public final static String ACCOUNT_KEY = "account";

    public final static String SIGNATURE_KEY = "signature";
    public final static String USER_INFO_KEY = "userInfo";


    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;

    @Nullable
    private String title;
    @Nullable
    private String company;
    @Nullable
    private Address address;


    private Subscription subscription;
    private Signature signature;
    private String language;
    @Nullable
    private UserInfo userInfo;


    /**
     * Empty constructor.
     */
    public User()
    {

    }

    /**
     * Constructor that prepares the user object from the mapping received.
     *
     * @param map The received mapping with all the user's information.
     */
    public User(Map<String, Object> map)
    {
        // Every value is cast to String. A missing key leaves the field null, and a non-string
        // value throws ClassCastException.
        id = (String) map.get(ID_KEY);
        firstName = (String) map.get(FIRST_NAME_KEY);
        lastName = (String) map.get(LAST_NAME_KEY);
        email = (String) map.get(EMAIL_KEY);
        phoneNumber = (String) map.get(PHONE_KEY);

        title = (String) map.get(TITLE_KEY);
        company = (String) map.get(COMPANY_KEY);

        // After this constructor the address is never null; a missing key gives an empty Address.
        // It stays @Nullable because of the empty constructor and setAddress.
        address = map.get(ADDRESS_KEY) == null ? new Address() : new Address((Map<String, Object>) map.get(ADDRESS_KEY));

        // A missing account entry gives a FREE subscription whose 30-day trial starts at the
        // moment of parsing.
        subscription = map.get(ACCOUNT_KEY) == null ? new Subscription() : new Subscription((Map) map.get(ACCOUNT_KEY));
        signature = map.get(SIGNATURE_KEY) == null ? new Signature() : new Signature((Map) map.get(SIGNATURE_KEY));
        language = (String) map.get(LANGUAGE_KEY);
        // The value is cast directly to UserInfo, not parsed. If the map holds a plain JSON map
        // here, the cast throws ClassCastException.
        userInfo = (UserInfo) map.get(USER_INFO_KEY);
    }

    /**
     * Gets the user's ID from the server.
     *
     * @return The user's ID from the server.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Gets the first name of the user.
     *
     * @return The first name of the user.
     */
    public String getFirstName()
    {
        return firstName;
    }

    /**
     * Gets the registered email of the user.
     *
     * @return The registered email of the user.
     */
    public String getEmail()
    {
        return email;
    }

    /**
     * Gets the last name of the user.
     *
     * @return The last name of the user.
     */
    public String getLastName()
    {
        return lastName;
    }

    /**
     * Gets the registered phone number of the user.
     *
     * @return The registered phone number of the user.
     */
    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    /**
     * Gets the title of the user.
     *
     * @return The title of the user.
     */
    @Nullable
    public String getTitle()
    {
        return title;
    }

    /**
     * Gets the company the user is employed at.
     *
     * @return The company the user is employed at.
     */
    @Nullable
    public String getCompany()
    {
        return company;
    }

    /**
     * Gets the address of the user.
     *
     * @return The address of the user.
     */
    @Nullable
    public Address getAddress()
    {
        return address;
    }

    /**
     * Gets the subscription of the user.
     *
     * @return The subscription of the user.
     */
    public Subscription getSubscription()
    {
        return subscription;
    }

    /**
     * Gets the signature of the user.
     *
     * @return The signature of the user.
     */
    public Signature getSignature()
    {
        return signature;
    }

    /**
     * Gets the currently used language by the user.
     *
     * @return The currently used language by the user.
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * Gets the signature (name and initials) map of the user.
     *
     * @return The signature map of the user.
     */
    public HashMap<String, String> getSignatureMap()
    {
        // signature is null only after the empty constructor or setSignature(null). The map
        // constructor always sets one.
        if (signature == null)
            return null;

        return signature.getMap();
    }

    /**
     * Gets the full name of the user. First name first, then last name.
     *
     * @return The full name of the user.
     */
    public String getFullName()
    {
        // If only the last name is present, the result starts with a space. If neither name is
        // present, the result is "".
        String fullName = "";

        if (getFirstName() != null && !getFirstName().isEmpty())
            fullName += Util.stringWithFirstLetterCapitalized(getFirstName());

        if (getLastName() != null && !getLastName().isEmpty())
            fullName += " " + Util.stringWithFirstLetterCapitalized(getLastName());

        return fullName;
    }

    /**
     * Gets the initials of the user, by the first letter of the first and last name.
     *
     * @return The initials of the user.
     */
    public String getInitials()
    {
        // For example, "ada" and "lovelace" give "A L", with a space between the initials.
        // toUpperCase uses the default locale, so a Turkish locale turns "i" into a dotted capital
        // I.
        String fullName = "";

        if (getFirstName() != null && !getFirstName().isEmpty())
            fullName += getFirstName().substring(0, 1).toUpperCase();

        if (getLastName() != null && !getLastName().isEmpty())
            fullName += " " + getLastName().substring(0, 1).toUpperCase();

        return fullName;
    }

    /**
     * Gets the address of the user in a map.
     *
     * @return The address mapping of the user.
     */
    public Object getAddressMap()
    {
        // The return type is Object even though the value is the HashMap<String, String> from
        // Address.getMap.
        if (address == null)
            return null;

        return address.getMap();
    }

    /**
     * Gets the userinfo of the user.
     *
     * @return The user's user info.
     */
    @Nullable
    public UserInfo getUserInfo()
    {
        return userInfo;
    }


    /**
     * Sets the user ID.
     *
     * @param id The user ID to set.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Sets the user first name.
     *
     * @param firstName First name to set.
     */
    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    /**
     * Sets the user email.
     *
     * @param email User email to set.
     */
    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * Sets the user last name.
     *
     * @param lastName Last name to set.
     */
    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    /**
     * Sets the user phone number.
     *
     * @param phoneNumber User phone number to set.
     */
    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Sets the user title.
     *
     * @param title User title to set.
     */
    public void setTitle(@Nullable String title)
    {
        this.title = title;
    }

    /**
     * Sets the user company.
     *
     * @param company User company to set.
     */
    public void setCompany(@Nullable String company)
    {
        this.company = company;
    }

    /**
     * Sets the user address.
     *
     * @param address User address to set.
     */
    public void setAddress(@Nullable Address address)
    {
        this.address = address;
    }

    /**
     * Sets the user subscription.
     *
     * @param subscription User subscription to set.
     */
    public void setSubscription(Subscription subscription)
    {
        this.subscription = subscription;
    }

    /**
     * Sets the user signature.
     *
     * @param signature User signature to set.
     */
    public void setSignature(Signature signature)
    {
        this.signature = signature;
    }

    /**
     * Sets the user language.
     *
     * @param language User language to set.
     */
    public void setLanguage(String language)
    {
        this.language = language;
    }

    /**
     * Sets the user's user info.
     *
     * @param userInfo User Info to set.
     */
    public void setUserInfo(@Nullable UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }

    @Override
    public String toString()
    {
        // Missing fields print as "null". The output includes the email and phone number.
        return "User Info:\n----------\n" +
                "id: " + getId() + "\n" +
                "Full name: " + getFirstName() + " " + getLastName() + "\n" +
                "email: " + getEmail() + "\n" +
                "Phone number: " + getPhoneNumber();
    }


}
