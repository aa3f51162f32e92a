/*
 * Serializable holder of a sender's postal address, kept as six plain strings. The fields are only
 * written through setters, each replacing its own value with no format check, and nothing here
 * reads them back.
 */
package com.renbedex.sdk.ui.models;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Postal address of a sender.
 */
@Keep
public class Address implements Serializable {
    private String country;
    private String state;
    private String city;
    private String zipcode;
    /**
     * The two address lines are kept apart; setAddress1 and setAddress2 each replace only their
     * own line.
     */
    private String address1;
    private String address2;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }
}
