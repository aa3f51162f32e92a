/*
 * Edits one field of a Transaction through a LabelSettingsView. The launching screen assigns the
 * static transaction and puts the field's unique id under "FieldUniqueIdKey". onCreate looks that
 * field up and gives it to the view. Close, confirm, and an id not found in the transaction all
 * leave through navigateToPreviousActivity. That method returns the field id, when one was loaded,
 * with RESULT_OK or RESULT_CANCELED and sets the static transaction back to null.
 */
package com.renbedex.sdk.ui.activities_sdk.prepare_transaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.LabelSettingsView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.ui.models.Transaction;

@Keep
public class LabelSettingsActivity extends AppCompatActivity implements LabelSettingsView.LabelSettingsViewListener {

    private LabelSettingsView settingsView;

    /**
     * Static handoff slot, read in getIntentInfo and cleared on every exit, so it must be assigned
     * again before each launch.
     */
    @Nullable
    public static Transaction transaction;

    //----------------------------------------------------------------------------------------------
    // LifeCycle
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView comes first so the lookup in getReferences finds the settings view; the
        // field is loaded only after the listener is in place.
        setContentView(R.layout.activity_label_settings);

        // get references
        getReferences();

        // setup
        setupListeners();

        // get info from intent
        getIntentInfo(getIntent());
    }

    //----------------------------------------------------------------------------------------------
    // Setup
    //----------------------------------------------------------------------------------------------

    private void getReferences() {
        settingsView = findViewById(R.id.labelSettingsActivity_settingsView);
    }

    private void setupListeners() {
        settingsView.setListener(this);
    }

    //----------------------------------------------------------------------------------------------

    private void getIntentInfo(final Intent intent) {

        final Bundle bundle = intent.getExtras();

        // The field is loaded only when the key is present and a transaction was assigned;
        // otherwise the screen stays open with no field on the view.
        if (bundle.containsKey("FieldUniqueIdKey") && transaction != null) {

            final String fieldUniqueID = bundle.getString("FieldUniqueIdKey");

            final Field field = transaction.findFieldByUniqueID(fieldUniqueID);

            // An unknown id ends the screen as a cancel; the view then has no field, so no id goes
            // back.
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

    private void navigateToPreviousActivity(boolean didConfirm) {

        final int resultCode = didConfirm ? RESULT_OK : RESULT_CANCELED;

        Intent intent = new Intent();
        // The id is returned only if a field was loaded, letting the caller match the result to
        // its field.
        if (settingsView != null && settingsView.getCorrespondingField() != null) {
            intent.putExtra("FieldUniqueIdKey", settingsView.getCorrespondingField().getUniqeID());
        }

        // A result intent is attached on both confirm and cancel, with or without the id extra.
        setResult(resultCode, intent);

        // reset transaction
        transaction = null;

        finish();
    }

    //----------------------------------------------------------------------------------------------
    // LabelSettingsView Listener
    //----------------------------------------------------------------------------------------------

    @Override
    public void labelSettingsView_closeButtonTapped(LabelSettingsView view) {
        navigateToPreviousActivity(false);
    }

    @Override
    public void labelSettingsView_confirmButtonTapped(LabelSettingsView view) {
        // Only confirm reports RESULT_OK; close and a failed lookup both report RESULT_CANCELED.
        navigateToPreviousActivity(true);
    }

    //----------------------------------------------------------------------------------------------
}
