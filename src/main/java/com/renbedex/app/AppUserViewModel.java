package com.renbedex.app;

import com.renbedex.app.user_interface.transactions_list.TemplatesManager;
import com.renbedex.app.utility.TransactionsListManager;
import com.renbedex.sdk.AuthenticationListener;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.SignUpListener;
import com.renbedex.sdk.app_view_model.UserViewModel;

/**
 * The app's log-in, sign-up and log-out, on the server of the selected environment (see
 * EnvironmentsViewModel.selectEnvironment).
 */
public class AppUserViewModel {

    private static AppUserViewModel instance;

    public static synchronized AppUserViewModel getInstance() {
        if (instance == null) {
            instance = new AppUserViewModel();
        }
        return instance;
    }

    public void login(String email, String password, AuthenticationListener listener) {
        RenbeDex.getInstance().login(email, password, listener);
    }

    public void signUp(String firstName, String lastName, String email, String password, SignUpListener listener) {
        UserViewModel.signup(firstName, lastName, email, password, listener);
    }

    /**
     * Ends the session in the SDK and marks the stored user as logged out, so the next launch asks
     * for a log-in again (the e-mail and password stay stored for the log-in form and fingerprint
     * log-in). The cached transaction and template lists are dropped with the session.
     */
    public void logout() {
        UserViewModel.logout(true);
        UserData.setUserNotLoggedIn();
        UserData.hasSession = false;
        TransactionsListManager.clearData();
        TemplatesManager.clearData();
    }
}
