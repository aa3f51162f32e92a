package com.renbedex.app.user_interface.country_picker;

import com.renbedex.app.models.Country;

/**
 * Callbacks fired when interacting with the CountryPicker.
 */
public interface CountryPickerCallbacks {

    /**
     * Fired when a country was selected from the list.
     *
     * @param country  The country clicked.
     * @param position The position of said country.
     */
    void onCountrySelected(Country country, int position);

}
