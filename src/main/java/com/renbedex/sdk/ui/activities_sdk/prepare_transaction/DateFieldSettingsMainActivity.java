/*
 * Edits a date field of a Transaction through DateFieldSettingsMainView, with
 * DateFieldSettingsPatternsActivity as a second screen for picking the format. Field lookup and
 * exit follow the other field settings screens: the static transaction and "FieldUniqueIdKey" come
 * in, and the field id and a result code go out, with the static cleared on exit. When the view
 * asks for the format list, the label's current text is sent to the patterns screen via
 * startActivityForResult. onActivityResult then writes the chosen pattern, upper-cased, into the
 * view's format label, enables confirm and refreshes the date label.
 */
package com.renbedex.sdk.ui.activities_sdk.prepare_transaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.DateFieldSettingsMainView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.ui.models.Transaction;

@Keep
public class DateFieldSettingsMainActivity extends AppCompatActivity implements DateFieldSettingsMainView.DateFieldSettingsMainViewListener {

    //----------------------------------------------------------------------------------------------
    // Variables
    //----------------------------------------------------------------------------------------------

    private DateFieldSettingsMainView settingsView;

    /**
     * Request code that onActivityResult matches to recognise the patterns screen's result;
     * results under any other code are passed over here.
     */
    public static final int REQUEST_PATTERNS_ACTIVITY = 2001;

    /**
     * Static handoff from the launching screen; it is cleared on every exit through
     * navigateToPreviousActivity.
     */
    @Nullable
    public static Transaction transaction;

    //----------------------------------------------------------------------------------------------
    // LifeCycle
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date_field_settings_main);

        // get references
        getReferences();

        // setup
        setupListeners();

        // get information from intent
        getIntentInformation(getIntent());
    }

    //----------------------------------------------------------------------------------------------
    // Setup
    //----------------------------------------------------------------------------------------------

    private void getReferences() {
        settingsView = findViewById(R.id.dateFieldSettingsMainActivity_settingsView);
    }

    private void setupListeners() {
        settingsView.setListener(this);
    }

    //----------------------------------------------------------------------------------------------
    // Get Intent Information
    //----------------------------------------------------------------------------------------------

    private void getIntentInformation(final Intent intent) {

        final Bundle bundle = intent.getExtras();

        // A missing key or unset transaction loads no field and leaves the screen open; a known
        // key with an unknown id cancels the screen below.
        if (bundle.containsKey("FieldUniqueIdKey") && transaction != null) {

            final String fieldUniqueID = bundle.getString("FieldUniqueIdKey");

            final Field field = transaction.findFieldByUniqueID(fieldUniqueID);

            if (field != null) {
                settingsView.setCorrespondingField(field);
            } else {
                // field is nil
                navigateToPreviousActivity(false);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Navigation
    //----------------------------------------------------------------------------------------------

    private void navigateToPreviousActivity(final boolean didConfirm) {

        final int resultCode = didConfirm ? RESULT_OK : RESULT_CANCELED;

        Intent intent = new Intent();
        // The field id goes back only if a field was loaded, so the caller can match the result to
        // its field.
        if (settingsView != null && settingsView.getCorrespondingField() != null) {
            intent.putExtra("FieldUniqueIdKey", settingsView.getCorrespondingField().getUniqeID());
        }

        setResult(resultCode, intent);

        // reset transaction
        transaction = null;

        finish();
    }

    private void navigateToPatternsActivity() {
        final Intent intent = new Intent(this, DateFieldSettingsPatternsActivity.class);

        // The text sent is whatever the label shows. After an earlier pick this is the upper-cased
        // pattern, so a returned "dd/MM/yyyy" comes back next time as "DD/MM/YYYY". The key
        // literal must stay equal to DateFieldSettingsPatternsActivity.SELECTED_PATTERN_KEY.
        if (settingsView.getSelectedDateFormatTextView() != null && settingsView.getSelectedDateFormatTextView().getText() != null) {
            intent.putExtra("SelectedPatternKey", settingsView.getSelectedDateFormatTextView().getText().toString());
        }

        startActivityForResult(intent, REQUEST_PATTERNS_ACTIVITY);
    }

    //----------------------------------------------------------------------------------------------
    // On Activity Result
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A close on the patterns screen returns RESULT_CANCELED, which leaves the label and the
        // confirm button as they were.
        if (requestCode == REQUEST_PATTERNS_ACTIVITY && resultCode == RESULT_OK) {

            final Bundle bundle = data.getExtras();

            // An OK result without extras changes nothing, and the date label is not refreshed
            // either.
            if (bundle == null) {
                return;
            }

            if (bundle.containsKey("SelectedPatternKey")) {
                final String newDateFormatString = bundle.getString("SelectedPatternKey");
                if (settingsView.getSelectedDateFormatTextView() != null && newDateFormatString != null) {
                    // The chosen pattern is shown upper-cased; for example, "yyyy-MM-dd" becomes
                    // "YYYY-MM-DD" in the label.
                    settingsView.getSelectedDateFormatTextView().setText(newDateFormatString.toUpperCase());
                    // Confirm is enabled only after a new pattern has arrived and been written to
                    // the label.
                    settingsView.enableConfirmButton();
                }
            }

            // The date label is refreshed for any OK result with extras, even when no pattern key
            // was present.
            settingsView.updateDateLabel();
        }
    }

    //----------------------------------------------------------------------------------------------
    // DateFieldSettingsMainView Listener
    //----------------------------------------------------------------------------------------------

    @Override
    public void dateFieldSettingsMainView_confirmButtonTapped(final DateFieldSettingsMainView view) {
        navigateToPreviousActivity(true);
    }

    @Override
    public void dateFieldSettingsMainView_closeButtonTapped(final DateFieldSettingsMainView view) {
        navigateToPreviousActivity(false);
    }

    @Override
    public void dateFieldSettingsMainView_shouldNavigateToFormatListView(final DateFieldSettingsMainView view, final String currentDateFormat) {
        // The format passed in by the view is not used; navigateToPatternsActivity reads the label
        // text itself.
        navigateToPatternsActivity();
    }

    //----------------------------------------------------------------------------------------------
}
