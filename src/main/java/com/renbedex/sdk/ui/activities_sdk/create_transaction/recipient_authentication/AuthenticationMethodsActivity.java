/*
 * Hosts the recipient authentication method picker as its own screen and hands each choice back
 * through a static RecipientValidation slot rather than intent extras. The caller must fill
 * validation before starting this activity, or onCreate finishes at once. Choosing Q&A or SMS
 * copies the same reference into the static slot of the child activity and starts it for a result.
 * On RESULT_OK the picker re-reads its own slot to refresh the checkmarks. Closing, picking email
 * or pressing back clears the slot and finishes with RESULT_OK.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;

@Keep public class AuthenticationMethodsActivity extends AppCompatActivity implements AuthenticationMethodsView.AuthenticationMethodsViewListener {

    private AuthenticationMethodsView methodsView;
    /**
     * Both request codes only tell the children apart when they start; onActivityResult ignores
     * requestCode.
     */
    private final int REQUEST_QA_ACTIVITY = 3001;
    private final int REQUEST_SMS_ACTIVITY = 3002;

    /**
     * Static handoff slot shared with the caller and read in updateForValidation; it is cleared in
     * navigateToPreviousActivity, so callers cannot read it after this activity finishes.
     */
    public static @Nullable RecipientValidation validation;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipient_validation_methods);
        // References must be found before listeners are set and before updateForValidation touches
        // methodsView.
        getReferences();
        setupListeners();
        updateForValidation();
    }

    /**
     * Back behaves like the close button, so the slot is cleared and RESULT_OK is returned either
     * way.
     */
    @Override public void onBackPressed() {
        navigateToPreviousActivity();
    }

    private void getReferences() {
        methodsView = findViewById(R.id.validationMethodsActivity_methodsView);
    }

    private void setupListeners() {
        methodsView.setListener(this);
    }

    private void updateForValidation() {
        // A missing validation means there is nothing to show, so the screen closes instead of
        // showing an empty picker.
        if (validation != null) methodsView.setCurrentValidation(validation);
        else navigateToPreviousActivity();
    }

    private void navigateToPreviousActivity() {
        validation = null;
        setResult(RESULT_OK);
        finish();
    }

    private void navigateToActivityQA() {
        Intent intent = new Intent(this, AuthenticationQAActivity.class);
        // Shares the same object rather than a copy, so whatever the child leaves in it is visible
        // here later.
        AuthenticationQAActivity.validation = this.validation;
        startActivityForResult(intent, REQUEST_QA_ACTIVITY);
    }

    private void navigateToActivitySMS() {
        Intent intent = new Intent(this, AuthenticationSMSActivity.class);
        AuthenticationSMSActivity.validation = this.validation;
        startActivityForResult(intent, REQUEST_SMS_ACTIVITY);
    }

    /**
     * Any child returning RESULT_OK triggers a refresh; the child only clears its own static slot,
     * so this activity's validation is still set and the checkmarks are redrawn from it.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            updateForValidation();
        }
    }

    /* AUTH METHODS VIEW */
    @Override public void authenticationMethodsView_closeButtonTapped(@NonNull AuthenticationMethodsView validationMethodsView) {
        navigateToPreviousActivity();
    }

    @Override public void authenticationMethodsView_emailButtonTapped(@NonNull AuthenticationMethodsView validationMethodsView) {
        // Marks the shared object as email before the slot is cleared; the view has already done
        // the same to its own currentValidation.
        if (validation != null) validation.setValidationEmail();
        navigateToPreviousActivity();
    }

    @Override public void authenticationMethodsView_questionAndAnswerButtonTapped(@NonNull AuthenticationMethodsView validationMethodsView) {
        navigateToActivityQA();
    }

    @Override public void authenticationMethodsView_smsButtonTapped(@NonNull AuthenticationMethodsView validationMethodsView) {
        navigateToActivitySMS();
    }

    @Override public void authenticationMethodsView_shouldDismissQuestionAnswerView(@NonNull AuthenticationMethodsView validationMethodsView, @NonNull AuthenticationQAView validationQAView, @Nullable RecipientValidation recipientValidation) {

    }

    @Override public void authenticationMethodsView_shouldDismissSMSView(@NonNull AuthenticationMethodsView validationMethodsView, @NonNull AuthenticationSMSView validationSMSView, @Nullable RecipientValidation recipientValidation) {

    }

}
