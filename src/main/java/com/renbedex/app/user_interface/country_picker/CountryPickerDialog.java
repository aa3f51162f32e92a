/*
 * Builds the country list when the dialog is created: one Country for each ISO code from
 * Locale.getISOCountries, sorted by display name with the default locale's Collator, then copied
 * as plain strings into a ListView. A tap maps the row position back into the sorted list.
 */
package com.renbedex.app.user_interface.country_picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renbedex.app.R;
import com.renbedex.app.models.Country;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists every country by name, in alphabetical order. A tap reports the country to the callbacks
 * and closes the dialog.
 */
public class CountryPickerDialog extends Dialog implements AdapterView.OnItemClickListener {

    private final CountryPickerCallbacks callbacks;
    private final List<Country> countries = new ArrayList<>();

    public CountryPickerDialog(Context context, CountryPickerCallbacks callbacks) {
        super(context);
        this.callbacks = callbacks;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.countryPicker_title);
        setContentView(R.layout.view_country_picker);

        for (String isoCode : Locale.getISOCountries()) {
            countries.add(new Country(isoCode));
        }
        // A Collator orders names by the rules of the device's language rather than by raw
        // character codes, under which an accented first letter such as Å would fall after Z.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country first, Country second) {
                return collator.compare(first.getDisplayName(), second.getDisplayName());
            }
        });

        // Built from the sorted list in the same order, so a row position is also an index into
        // countries.
        List<String> names = new ArrayList<>();
        for (Country country : countries) {
            names.add(country.getDisplayName());
        }

        ListView listView = (ListView) findViewById(R.id.countryPicker_listView);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (callbacks != null) {
            callbacks.onCountrySelected(countries.get(position), position);
        }
        // Dismisses even when no callbacks were given.
        dismiss();
    }
}
