/*
 * Wraps a country code that is kept in lower case and derives from it a display name, a drawable
 * resource id named after the code, and the first letter of the localized country name. The two
 * reserved codes are shown as environment names instead of countries.
 */
package com.renbedex.app.models;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Country {

    // The reserved codes are stored in upper case and compared in lower case, to match the
    // normalized countryCode.
    private static final String COUNTRY_CODE_QA = "XX";
    private static final String COUNTRY_CODE_PREVIEW = "XY";

    private String countryCode;

    public Country(String countryCode) {
        // Lower-casing here means a null code throws a NullPointerException.
        this.countryCode = countryCode.toLowerCase();
    }

    public static String getCountryCodePreview() {
        return COUNTRY_CODE_PREVIEW;
    }

    public static String getCountryCodeQa() {
        return COUNTRY_CODE_QA;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode.toLowerCase();
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Nullable
    public String getDisplayName() {
        if (countryCode != null && !countryCode.isEmpty()) {
            if (countryCode.equals(COUNTRY_CODE_QA.toLowerCase())) {
                return "QA Environment";
            } else if (countryCode.equals(COUNTRY_CODE_PREVIEW.toLowerCase())) {
                return "Preview Environment";
            } else {
                // A Locale with an empty language and this region gives the country name in the
                // device's default locale.
                return new Locale("", countryCode).getDisplayCountry();
            }
        } else {
            return null;
        }
    }

    @Nullable
    public Integer getResourceID(Context context) {
        // Returns null only when there is no display name, which means an empty code.
        if (getDisplayName() == null) {
            return null;
        } else {
            // Looks up a drawable named after the code in the app's own package; Android returns 0
            // when no such resource exists.
            return context.getResources().getIdentifier("drawable/"
                            + countryCode.toLowerCase(),
                    null,
                    context.getPackageName());
        }
    }

    @Nullable
    public String getSectionLetter() {
        if (countryCode != null && !countryCode.isEmpty()) {
            // The reserved codes are not treated specially here, unlike in getDisplayName, so they
            // go straight to Locale.
            String displayName = new Locale("", countryCode).getDisplayCountry().toUpperCase();
            if (displayName.length() > 0) {
                return displayName.substring(0, 1);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
