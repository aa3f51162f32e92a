package com.renbedex.app.user_interface.signup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.app.EnvironmentsViewModel;
import com.renbedex.app.R;
import com.renbedex.app.models.PasswordConditions;
import com.renbedex.app.user_interface.esl_instances.InstancesActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;
import com.renbedex.sdk.utility.Util;

/**
 * This {@link Activity} handles the Sign-Up operation.
 *
 */
public class SignUpActivity extends AppCompatActivity
        implements SignUpView.SignUpViewListener {
    // Request Codes
    private final int REQUEST_INSTANCES = 2001;

    // References
    private SignUpView signupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getReferences(), because findViewById only searches the
        // inflated content.
        setContentView(R.layout.activity_signup);

        // get references to UI elements
        getReferences();

        // setup listeners
        setupListeners();
    }

    @Override
    public void onBackPressed() {
        // Back is treated as a cancelled sign-up.
        navigateToPreviousActivity(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the instance picker's result is handled. Any other request code falls through and
        // is ignored.
        switch (requestCode) {
            case REQUEST_INSTANCES: {
                // if the result was received
                if (resultCode == RESULT_OK) {
                    // try to get the result
                    Bundle result = data.getExtras();
                    // Both keys must be present. If either is missing, the result is ignored and
                    // the current instance stays as it was.
                    if (result != null && result.containsKey("com.renbeDex.android.app.SelectedInstance.key")
                            && result.containsKey("com.renbeDex.android.app.isSandbox.key")) {
                        // get the URL from result
                        String newInstanceURL = result.getString("com.renbeDex.android.app.SelectedInstance.key");

                        // see if it's a sandbox instance
                        boolean isSandbox = result.getBoolean("com.renbeDex.android.app.isSandbox.key");

                        // checking for possible ellipsizing
                        if (signupView.getInstanceTextView() != null) {
                            // A non-sandbox instance needs no label, so the URL may use the full
                            // width.
                            int padding = 0;
                            if (isSandbox) {
                                // Reserves room for the sandbox label plus 2 more characters, so
                                // the trimmed URL still fits beside it. A 7-character label gives
                                // a padding of 9.
                                padding = 2 + getResources().getString(R.string.sandbox).length();
                            }

                            // removing the part of the string that does not fit in the available width,
                            // which is decided by testing with the TextView object which displays the given text
                            newInstanceURL = Util.getStringThatFitsView(signupView.getInstanceTextView(), newInstanceURL, padding);
                        }

                        // actually set the new instance in signupView
                        signupView.setCurrentInstance(newInstanceURL);

                        // and validate all fields if possible in order to enable the button that continues to the next step of the signup
                        if (signupView.validateAllFields()) {
                            // The button is only enabled here, never disabled. If validation
                            // fails, it keeps whatever state it already had.
                            signupView.enableSignUpButtonAnimated(true);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * A method which gets references to UI elements.
     */
    private void getReferences() {
        signupView = findViewById(R.id.signUpActivity_signUpView);
    }

    /**
     * A method which sets up UI listeners.
     */
    private void setupListeners() {
        signupView.setListener(this);
    }

    /**
     * A method which returns to the previous activity.
     * @param result <i>boolean - wheter there was a result from the signup or not.</i>
     */
    private void navigateToPreviousActivity(boolean result) {
        // The caller reads RESULT_OK as a finished sign-up and RESULT_CANCELED as close, back or
        // abandon.
        setResult(result ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * A method which requests an instance picker.
     */
    private void navigateToInstancePickerActivity() {
        Intent intent = new Intent(this, InstancesActivity.class);

        // states that secondaries should not be shown
        intent.putExtra("SHOULD_SHOW_SECONDARY_KEY", false);
        // The same request code is matched in onActivityResult to pick up the chosen instance.
        startActivityForResult(intent, REQUEST_INSTANCES);
    }

    /**
     * A method which takes the user to the Terms & conditions.
     */
    private void navigateToTermsAndConditions() {
        String termsAndConditionsURL = EnvironmentsViewModel.getTermsAndConditions();

        if (EnvironmentsViewModel.getCurrentEnvironment() != null) {
            // When a current environment exists, its URL replaces the default even if it is null.
            // In that case nothing is opened.
            termsAndConditionsURL = EnvironmentsViewModel.getCurrentEnvironment().getTermsAndConditions();
        }

        // A null URL opens nothing, so the tap has no visible effect.
        if (termsAndConditionsURL != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(termsAndConditionsURL));
            startActivity(i);
        }
    }

    /**
     * A method which takes the user to the privacy policy.
     */
    private void navigateToPrivacyPolicy() {
        String privacyPolicyURL = EnvironmentsViewModel.getPrivacyPolicy();

        if (EnvironmentsViewModel.getCurrentEnvironment() != null) {
            // Same rule as for terms: the current environment's value wins over the default,
            // including when it is null.
            privacyPolicyURL = EnvironmentsViewModel.getCurrentEnvironment().getPrivacyPolicy();
        }

        if (privacyPolicyURL != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(privacyPolicyURL));
            startActivity(i);
        }
    }

    // signupView
    @Override
    public void signUpView_signUpSucceeded(SignUpView sender) {
        navigateToPreviousActivity(true);
    }

    @Override
    public void signUpView_signUpFailed(SignUpView sender, com.renbedex.sdk.utility.Error error) {
        // Every failure shows the general message except an already-used email address.
        String errorString = this.getResources().getString(R.string.generalError);

        // check to see if the account exists already
        if (error.getMessageKey().equals("error.validation.createAccount.emailUsed"))
            errorString = this.getResources().getString(R.string.accountAlreadyExists);

        // creates an alert and adds it to the Dialog Layer
        GeneralDialogBoxView newDialog = GeneralDialogBoxView.failureNotification(this, null,
                errorString, GeneralDialogBoxView.ButtonType.OK);

        // The dialog layer receives the dialog's button events, so it owns the dialog once it is
        // built in.
        newDialog.setListener(signupView.getDialogLayerView());
        signupView.getDialogLayerView().buildInDialogView(newDialog, true, null);
    }

    @Override
    public void signUpView_passwordHelpViewRequested(SignUpView sender, PasswordConditions passwordConditions) {
    }

    @Override
    public void signUpView_instanceRequested(SignUpView sender) {
        navigateToInstancePickerActivity();
    }

    @Override
    public void signUpView_closeButtonTapped(SignUpView sender) {
        navigateToPreviousActivity(false);
    }

    @Override
    public void signUpView_termsAndConditionsButtonTapped(SignUpView sender) {
        navigateToTermsAndConditions();
    }

    @Override
    public void signUpView_privacyPolicyButtonTapped(SignUpView sender) {
        navigateToPrivacyPolicy();
    }
}
