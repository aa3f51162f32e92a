/*
 * Hosts the credential login screen, routes its listener callbacks to other screens, and reports
 * back to its own caller through the activity result. Instance picking and fingerprint login run
 * as child activities started for a result, and onActivityResult tells them apart by
 * REQUEST_INSTANCES and REQUEST_FINGERPRINT. The activity finishes with RESULT_OK after a password
 * or fingerprint login succeeds, and with RESULT_CANCELED on back or close.
 */
package com.renbedex.app.user_interface.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.app.EnvironmentsViewModel;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.esl_instances.InstancesActivity;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;

public class LoginActivity extends AppCompatActivity implements LoginView.LoginViewListener {
    /**
     * The two request codes only need to differ from each other, so that onActivityResult can
     * route each result.
     */
    private final int REQUEST_INSTANCES = 1001;
    private final int REQUEST_FINGERPRINT = 1002;

    private LoginView loginView;

    /* Overrides */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getUIReferences();
        setupListeners();
        this.loginView.populateUIWithLastLoginInfo();
    }

    @Override
    public void onBackPressed() {
        navigateToCarouselActivity(false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_INSTANCES) {
            if (resultCode == RESULT_OK) { //user has selected instance
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    // Both extras must be present; otherwise the result is dropped and the form
                    // keeps its previous instance.
                    if (bundle.containsKey("com.renbeDex.android.app.SelectedInstance.key") &&
                            bundle.containsKey("com.renbeDex.android.app.isSandbox.key")) {
                        String instance = bundle.getString("com.renbeDex.android.app.SelectedInstance.key");
                        boolean isSandbox = bundle.getBoolean("com.renbeDex.android.app.isSandbox.key");

                        if (this.loginView.getInstanceTextView() != null) {
                            // Non-zero only for a sandbox instance: 2 plus the length of the
                            // sandbox string, so a 7-character string gives 9. The value is passed
                            // with the text view and the name to getStringThatFitsView, and the
                            // instance name is then set from its result.
                            int currentTextSize = 0;
                            if (isSandbox) {
                                currentTextSize = 2;
                                currentTextSize += getResources().getString(R.string.sandbox).length();
                            }
                            instance = Util.getStringThatFitsView(this.loginView.getInstanceTextView(), instance,
                                    currentTextSize);
                        }

                        this.loginView.setCurrentInstance(instance);

                        // Choosing an instance may complete the form, so the login button is
                        // enabled once every field validates.
                        if (this.loginView.validateAllFields()) {
                            this.loginView.enableLoginButtonAnimated(true);
                        }
                    }
                }
            }
        }

        if (requestCode == REQUEST_FINGERPRINT) { //fingerprint auth completed
            if (resultCode == RESULT_OK) {
                // A fingerprint login that succeeded finishes this screen with success, just like
                // a password login.
                navigateToCarouselActivity(true);
            }
            else {
                Bundle bundle = data.getExtras();

                // Back and close in FingerprintActivity send no error extra, so nothing is shown;
                // only a failed login carries one.
                if (bundle == null || ! bundle.containsKey(FingerprintActivity.FINGERPRINT_ERROR_KEY)) {
                    return;
                }

                // The Error that FingerprintActivity stored under this key with putExtra is read
                // back and cast here.
                Error error = (Error) bundle.get(FingerprintActivity.FINGERPRINT_ERROR_KEY);

                this.loginView.showLoginFailure(error);
            }
        }
    }

    /* Private methods */

    private void getUIReferences() {
        this.loginView = (LoginView) findViewById(R.id.loginActivity_loginView);
    }

    private void setupListeners() {
        this.loginView.setListener(this);
    }

    private void navigateToTermsAndConditionsActivity() {
        // Starts from the default link and replaces it with the current environment's link when
        // one is set, then opens it with ACTION_VIEW; the privacy policy below follows the same
        // rule.
        String termsAndConditionsUrl = EnvironmentsViewModel.getTermsAndConditions();

        if (EnvironmentsViewModel.getCurrentEnvironment() != null) {
            termsAndConditionsUrl = EnvironmentsViewModel.getCurrentEnvironment().getTermsAndConditions();
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(termsAndConditionsUrl)));
    }

    private void navigateToPrivacyPolicyActivity() {
        String privacyPolicyPageUrl = EnvironmentsViewModel.getPrivacyPolicy();

        if (EnvironmentsViewModel.getCurrentEnvironment() != null) {
            privacyPolicyPageUrl = EnvironmentsViewModel.getCurrentEnvironment().getPrivacyPolicy();
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyPageUrl)));
    }

    private void navigateToCarouselActivity(boolean wasUserLoggedIn) {
        // Only sets the result and finishes; the caller decides what comes next.
        setResult(wasUserLoggedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    private void navigateToInstancePickerActivity() {
        Intent instancesActivityIntent = new Intent(this, InstancesActivity.class);
        startActivityForResult(instancesActivityIntent, this.REQUEST_INSTANCES);
    }

    private void navigateToFingerprintActivity() {
        Intent fingerPrintActivityIntent = new Intent(this, FingerprintActivity.class);
        startActivityForResult(fingerPrintActivityIntent, this.REQUEST_FINGERPRINT);
    }

    /* LoginViewListener interface */

    @Override
    public void loginView_loginProcessStarted(LoginView loginView) {
    }

    @Override
    public void loginView_loginSucceeded(LoginView loginView) {
        navigateToCarouselActivity(true);
    }

    /**
     * This screen does not finish on failure, so the user stays on the form and can retry.
     */
    @Override
    public void loginView_loginFailed(LoginView loginView, Error error) {
        // Nothing to do
    }

    @Override
    public void loginView_instanceRequested(LoginView loginView) {
        navigateToInstancePickerActivity();
    }

    @Override
    public void loginView_closeButtonTapped(LoginView loginView) {
        navigateToCarouselActivity(false);
    }

    @Override
    public void loginView_termsAndConditionsButtonTapped(LoginView loginView) {
        navigateToTermsAndConditionsActivity();
    }

    @Override
    public void loginView_privacyPolicyButtonTapped(LoginView loginView) {
        navigateToPrivacyPolicyActivity();
    }

    @Override
    public void loginView_loginWithFingerprintTapped(LoginView loginView) {
        navigateToFingerprintActivity();
    }
}
