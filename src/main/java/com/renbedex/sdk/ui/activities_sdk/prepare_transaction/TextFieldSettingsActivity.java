/*
 * Hosts the settings screen for a text field. onCreate inflates the layout, finds the settings
 * view, registers this activity as its listener, then binds the field whose unique ID comes in the
 * "FieldUniqueIdKey" extra, found in the shared static transaction. Both the close and confirm
 * callbacks go through navigateToPreviousActivity, which returns RESULT_CANCELED or RESULT_OK with
 * the field's ID and clears the static transaction. It must therefore be assigned anew before each
 * launch.
 */
package com.renbedex.sdk.ui.activities_sdk.prepare_transaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.TextFieldSettingsView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.ui.models.Transaction;

@Keep
public class TextFieldSettingsActivity extends AppCompatActivity implements TextFieldSettingsView.TextFieldSettingsViewListener {

    /**
     * Transaction in which the field is looked up. It is never set to non-null here, and when it
     * is null the lookup is skipped and the view stays without a field.
     */
    @Nullable
    public static Transaction transaction;

    private TextFieldSettingsView settingsView;

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_field_settings);

        getReferences();
        setupListeners();

        // Placed after getReferences, since both the binding and the early exit read settingsView.
        getReferenceToField(getIntent());
    }
    //endregion

    //region Initialization
    private void getReferences() {
        this.settingsView = (TextFieldSettingsView) findViewById(R.id.TextFieldSettingsActivity_settingsView);
    }

    private void setupListeners() {
        this.settingsView.setListener(this);
    }
    //endregion

    //region Private methods
    private void getReferenceToField(Intent intent) {
        Bundle bundle = intent.getExtras();

        // A missing ID extra leaves the screen open with no field bound.
        if (bundle.containsKey("FieldUniqueIdKey")) {
            if (this.transaction != null) {
                String fieldUniqueId = bundle.getString("FieldUniqueIdKey");
                Field field = this.transaction.findFieldByUniqueID(fieldUniqueId);

                if (field != null) {
                    this.settingsView.setCorrespondingField(field);
                }
                else {
                    // No match for the ID ends the screen as cancelled straight away, inside
                    // onCreate.
                    navigateToPreviousActivity(false);
                }
            }
        }
    }

    private void navigateToPreviousActivity(boolean userTappedOnCofirmButton) {
        // Confirm maps to RESULT_OK and close to RESULT_CANCELED, with nothing else affecting the
        // code.
        int resultCode = (userTappedOnCofirmButton) ? RESULT_OK : RESULT_CANCELED;
        Intent intent = new Intent();

        // Without a bound field, no ID is put into the intent, so the caller gets an empty result.
        if ((this.settingsView != null) && (this.settingsView.getCorrespondingField() != null)) {
            String fieldUniqueId = this.settingsView.getCorrespondingField().getUniqeID();
            intent.putExtra("FieldUniqueIdKey", fieldUniqueId);
        }

        setResult(resultCode, intent);
        // Cleared on every exit path, so the reference lasts for one visit only.
        this.transaction = null;
        finish();
    }
    //endregion

    //region TextFieldSettingsView.TextFieldSettingsViewListener
    @Override
    public void textFieldSettingsView_closeButtonTapped(TextFieldSettingsView settingsView) {
        navigateToPreviousActivity(false);
    }

    @Override
    public void textFieldSettingsView_confirmButtonTapped(TextFieldSettingsView settingsView) {
        navigateToPreviousActivity(true);
    }
    //endregion
}
