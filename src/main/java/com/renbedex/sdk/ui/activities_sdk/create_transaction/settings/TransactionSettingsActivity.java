/*
 * Hosts a TransactionSettingsView for a Transaction that the caller hands over through the public
 * static field rather than through the intent. The caller must assign transaction before starting
 * this activity. onCreate sets the layout, registers this activity as the view's listener, then
 * pushes the transaction into the view. If no transaction was set, it finishes at once as a
 * cancel. Back, close and confirm all leave through navigateToPreviousActivity, which sets the
 * result code and clears the static field so the next launch starts empty.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.settings;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;
import com.renbedex.sdk.datamodel.manage.Transaction;

@Keep
public class TransactionSettingsActivity extends AppCompatActivity implements TransactionSettingsView.TransactionSettingsViewListener {

    /**
     * Static handoff slot shared with the launching screen. It is read once in onCreate and set to
     * null on every exit, so each launch needs it assigned again.
     */
    @Nullable
    public static Transaction transaction;
    private TransactionSettingsView settingsView;

    //----------------------------------------------------------------------------------------------
    // LifeCycle
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before getReferences, because findViewById searches the content
        // view set here; otherwise settingsView would be null.
        setContentView(R.layout.activity_transaction_settings);

        // get references
        getReferences();

        // setup
        setupListeners();

        // update settings view for modified transaction
        updateSettingsViewForTransaction();
    }

    //----------------------------------------------------------------------------------------------
    // Update Settings View For Transaction
    //----------------------------------------------------------------------------------------------

    private void updateSettingsViewForTransaction() {

        // With no transaction there is nothing to show, so the screen closes as a cancel instead
        // of leaving the view empty.
        if (transaction == null) {
            navigateToPreviousActivity(false);
            return;
        }

        settingsView.updateUIForTransaction(transaction);
    }

    //----------------------------------------------------------------------------------------------
    // Back Button Redefinition
    //----------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back is handled as a cancel, going through the same exit path so the static transaction
        // is cleared as well.
        navigateToPreviousActivity(false);
    }

    //----------------------------------------------------------------------------------------------
    // Setup
    //----------------------------------------------------------------------------------------------

    private void getReferences() {
        settingsView = findViewById(R.id.transactionSettingsActivity_settingsView);
    }

    private void setupListeners() {
        // Registers this activity so the view's close and confirm taps reach the two callbacks
        // below.
        settingsView.setListener(this);
    }

    //----------------------------------------------------------------------------------------------
    // Navigation
    //----------------------------------------------------------------------------------------------

    private void navigateToPreviousActivity(final boolean didConfirm) {

        // Only a confirm gives RESULT_OK. No data intent is attached, so the caller learns the
        // outcome from the result code alone.
        setResult(didConfirm ? RESULT_OK : RESULT_CANCELED);

        // reset transaction
        transaction = null;

        finish();
    }

    //----------------------------------------------------------------------------------------------
    // TransactionSettingsView Listener
    //----------------------------------------------------------------------------------------------

    @Override
    public void transactionSettingsView_closeButtonTapped(final TransactionSettingsView view) {
        navigateToPreviousActivity(false);
    }

    @Override
    public void transactionSettingsView_confirmButtonTapped(final TransactionSettingsView view) {
        // Confirm is the only path that reports RESULT_OK.
        navigateToPreviousActivity(true);
    }

    //----------------------------------------------------------------------------------------------
}
