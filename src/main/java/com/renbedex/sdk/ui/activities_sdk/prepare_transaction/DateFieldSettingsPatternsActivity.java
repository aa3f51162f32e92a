/*
 * Lets the user pick a date format from a list and returns it to the caller. The caller may pass
 * the current pattern under SELECTED_PATTERN_KEY. onCreate gives it to
 * DateFieldSettingsFormatsView and then has the view rebuild its list. A pick returns RESULT_OK
 * with the pattern under the same key, while close returns RESULT_CANCELED with an empty intent.
 * Unlike the field screens, it holds no transaction and exchanges only a string.
 */
package com.renbedex.sdk.ui.activities_sdk.prepare_transaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.DateFieldSettingsFormatsView;

@Keep
public class DateFieldSettingsPatternsActivity extends AppCompatActivity implements DateFieldSettingsFormatsView.DateFieldSettingsFormatsViewListener {

    //----------------------------------------------------------------------------------------------
    // Keys
    //----------------------------------------------------------------------------------------------

    public static final String SELECTED_PATTERN_KEY = "SelectedPatternKey";

    //----------------------------------------------------------------------------------------------
    // Variables
    //----------------------------------------------------------------------------------------------

    private DateFieldSettingsFormatsView settingsView;

    //----------------------------------------------------------------------------------------------
    // LifeCycle
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before getReferences, and the listener wired before the intent is
        // read, so the view is ready when the pattern is applied.
        setContentView(R.layout.activity_date_field_settings_patterns);

        // get references
        getReferences();

        // setup
        setupListeners();

        // get information from intent
        getInformationFromIntent(getIntent());
    }

    //----------------------------------------------------------------------------------------------
    // Setup
    //----------------------------------------------------------------------------------------------

    private void getReferences() {
        settingsView = findViewById(R.id.dateFieldSettingsPatternsActivity_settingsView);
    }

    private void setupListeners() {
        settingsView.setListener(this);
    }

    //----------------------------------------------------------------------------------------------
    // Get Information From Intent
    //----------------------------------------------------------------------------------------------

    private void getInformationFromIntent(final Intent intent) {

        final Bundle bundle = intent.getExtras();

        // The current pattern is set before refreshPatternList so the rebuilt list already knows
        // it. Without the key, the list is rebuilt with no current pattern set.
        if (bundle.containsKey(SELECTED_PATTERN_KEY)) {
            settingsView.setCurrentPattern(bundle.getString(SELECTED_PATTERN_KEY));
        }

        // The list is refreshed whether or not a pattern was passed in.
        settingsView.refreshPatternList();
    }

    //----------------------------------------------------------------------------------------------
    // Navigation
    //----------------------------------------------------------------------------------------------

    private void navigateBackToPreviousActivity(@Nullable final String selectedPattern) {

        // Null is the cancel signal: close passes null and gets RESULT_CANCELED, while a pick such
        // as "dd.MM.yyyy" gets RESULT_OK. A null coming from the view's selection callback would
        // also read as a cancel.
        int resultCode = (selectedPattern == null) ? RESULT_CANCELED : RESULT_OK;

        Intent intent = new Intent();
        // The extra is set only for a pick, so a cancelled result's intent carries no key.
        if (selectedPattern != null) {
            intent.putExtra(SELECTED_PATTERN_KEY, selectedPattern);
        }

        setResult(resultCode, intent);

        finish();
    }

    //----------------------------------------------------------------------------------------------
    // DateFieldSettingsFormatsView Listener
    //----------------------------------------------------------------------------------------------

    @Override
    public void dateFieldSettingsFormatsView_userDidSelectDateFormat(final String selectedDateFormat, final DateFieldSettingsFormatsView settingsFormatsView) {
        // The chosen string is returned exactly as the view gives it; any upper-casing happens in
        // the receiving activity.
        navigateBackToPreviousActivity(selectedDateFormat);
    }

    @Override
    public void dateFieldSettingsFormatsView_userDidTapCloseButton(final DateFieldSettingsFormatsView settingsFormatsView) {
        // Close routes through the null path, so it always reports a cancel.
        navigateBackToPreviousActivity(null);
    }

    //----------------------------------------------------------------------------------------------
}
