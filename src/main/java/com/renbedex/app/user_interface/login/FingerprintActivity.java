/*
 * Shows the fingerprint login view full screen and turns its outcome into an activity result for
 * the caller. onCreate inflates the layout, finds the FingerprintDialog and registers this
 * activity as its listener. Each listener callback, like the back button, ends in
 * navigateToPreviousActivity, which finishes with RESULT_OK only after a successful login. A
 * failed login also attaches its Error under FINGERPRINT_ERROR_KEY so that the caller can show it.
 */
package com.renbedex.app.user_interface.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.app.R;
import com.renbedex.sdk.utility.Error;

public class FingerprintActivity extends AppCompatActivity implements FingerprintDialog.FingerprintDialogListener {
    /**
     * Extra key under which a login Error travels back to the caller; LoginActivity reads it
     * through this constant.
     */
    public static final String FINGERPRINT_ERROR_KEY = "com.vasco.renbeDex.android.app.fingerprintDialog.error.key";

    private FingerprintDialog fingerprintDialog;

    /* Overrides */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        getReferences();
        setupListeners();
    }

    @Override
    public void onBackPressed() {
        navigateToPreviousActivity(false, null);
    }

    /* Private methods */

    private void getReferences() {
        this.fingerprintDialog = (FingerprintDialog) findViewById(R.id.fingerprintActivity_view);
    }

    private void setupListeners() {
        this.fingerprintDialog.setListener(this);
    }

    /**
     * A result Intent is attached on every exit from this screen, even without an error, so the
     * caller's data is never null for results set here.
     */
    private void navigateToPreviousActivity(boolean wasUserLoggedIn, @Nullable Error fingerprintDialogError) {
        int result = wasUserLoggedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        Intent intent = new Intent();
        if (fingerprintDialogError != null) {
            intent.putExtra(FINGERPRINT_ERROR_KEY, fingerprintDialogError);
        }
        setResult(result, intent);
        finish();
    }

    /* FingerprintDialogListener interface */

    @Override
    public void fingerprintDialog_closeButtonTapped(FingerprintDialog fingerprintDialog) {
        navigateToPreviousActivity(false, null);
    }

    @Override
    public void fingerprintDialog_authenticationSucceeded(FingerprintDialog fingerprintDialog) {
        navigateToPreviousActivity(true, null);
    }

    @Override
    public void fingerprintDialog_authenticationFailed(FingerprintDialog fingerprintDialog, Error error) {
        navigateToPreviousActivity(false, error);
    }
}
