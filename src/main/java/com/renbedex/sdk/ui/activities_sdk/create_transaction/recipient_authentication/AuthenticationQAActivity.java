/*
 * Shows the question-and-answer authentication view as its own screen, using a static
 * RecipientValidation slot set by the caller before launch. A null slot finishes the activity at
 * once. Close, confirm and back all clear the slot and finish with RESULT_OK, so the caller cannot
 * tell a cancel from a confirm by result code. The validation passed to the confirm callback is
 * not stored here.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;

@Keep public class AuthenticationQAActivity extends AppCompatActivity implements AuthenticationQAView.AuthenticationQAViewListener {

    private AuthenticationQAView authView;

    /**
     * Filled by AuthenticationMethodsActivity just before it starts this activity; only this
     * class's slot is cleared on exit, not the caller's.
     */
    public static @Nullable RecipientValidation validation;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authetication_qa);
        getReferences();
        setupListeners();
        setupUI();
    }

    @Override public void onBackPressed() {
        navigateToPreviousActivity();
    }

    private void getReferences() {
        authView = findViewById(R.id.authenticationQAActivity_authView);
    }

    private void setupListeners() {
        authView.setListener(this);
    }

    private void setupUI() {
        // Runs after the listener is set, so the view is ready to receive the validation; without
        // one there is nothing to edit, so the activity closes.
        if (validation == null) navigateToPreviousActivity();
        else authView.setCurrentValidation(validation);
    }

    private void navigateToPreviousActivity() {
        validation = null;
        // RESULT_OK makes AuthenticationMethodsActivity re-read its own slot and redraw its
        // checkmarks.
        setResult(RESULT_OK);
        finish();
    }

    @Override public void QA_authView_didTapCloseButton(@NonNull AuthenticationQAView authenticationQAView) {
        navigateToPreviousActivity();
    }

    @Override public void QA_authView_didTapConfirmButton(@NonNull AuthenticationQAView authenticationQAView, @NonNull RecipientValidation recipientValidation) {
        // The confirmed object goes unused here; the caller refreshes from its own reference to
        // the validation instead.
        navigateToPreviousActivity();
    }
}
