/*
 * Hosts an AuthenticationSMSView for the validation a caller places in the static validation field
 * before starting the activity. onCreate finds the view, registers this activity as its listener
 * and hands the view the validation, or finishes at once when none was set. Back, close and
 * confirm all leave through navigateToPreviousActivity, which clears the static field and reports
 * RESULT_OK.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;

/**
 * This is a base activity provided by the SDK to set SMS authentication.
 */
@Keep
public class AuthenticationSMSActivity extends AppCompatActivity implements AuthenticationSMSView.AuthenticationSMSViewListener {

    /**
     * Static, so it outlives the activity instance. It is cleared on every exit so that a later
     * launch does not reuse it.
     */
    @Nullable
    public static RecipientValidation validation;

    private AuthenticationSMSView smsAuthView;

    // -----------------------------------
    // ----------- Life cycle
    // -----------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_sms);

        getReferences();
        setupListeners();
        setupUI();
    }

    @Override
    public void onBackPressed() {
        navigateToPreviousActivity();
    }

    // -----------------------------------
    // ----------- Helpers
    // -----------------------------------

    private void getReferences() {
        smsAuthView = (AuthenticationSMSView) findViewById(R.id.authenticationSMSActivity_smsAuthView);
    }

    private void setupListeners() {
        smsAuthView.setListener(this);
    }

    private void setupUI() {
        if (validation == null) {
            navigateToPreviousActivity();
        }
        else {
            smsAuthView.setCurrentValidation(validation);
        }
    }

    private void navigateToPreviousActivity() {
        // Every exit reports the same result code with no data, and the confirmed validation is
        // not passed back here. Callers cannot tell confirm from close by the result alone.
        validation = null;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void sms_authView_didTapCloseButton(AuthenticationSMSView authenticationSMSView) {
        navigateToPreviousActivity();
    }

    @Override
    public void sms_authView_didTapConfirmButton(AuthenticationSMSView authenticationSMSView, RecipientValidation validation) {
        navigateToPreviousActivity();
    }
}
