/*
 * Checks the log-in screen's input rules: an empty email and a malformed email each show the email
 * error and keep the log-in button disabled. A well-formed email with a wrong password shows the
 * server's mismatch message. After all three attempts, the screen stays open and nobody is logged
 * in.
 */
package com.renbedex.app.start;

import android.app.Activity;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.UserData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LogInRulesTest {

    private final User user = new User();

    @After
    public void leave() {
        user.leave();
    }

    @Test
    public void anEmptyOrMalformedEmailAndAWrongPasswordEachShowTheirMessageAndStay() throws Exception {
        Activity carousel = user.launch();
        user.tap(carousel, R.id.carouselActivity_LoginButton);
        Activity login = user.follow(carousel);
        user.pickInstance(login, R.id.loginView_instanceButton);

        // Typing into the password field right after moves focus off the email field.
        user.type(login, R.id.loginView_emailTextEdit, "");
        user.type(login, R.id.loginView_passwordEditText, "Archer2024!");
        shows(login, R.id.loginView_emailErrorTextView, "Enter a valid email address.");
        assertFalse(login.findViewById(R.id.loginView_loginButton).isEnabled());

        user.type(login, R.id.loginView_emailTextEdit, "ann.archer@");
        // type() leaves focus in the email field, so focus is moved away again to have the
        // malformed address checked.
        login.findViewById(R.id.loginView_passwordEditText).requestFocus();
        shows(login, R.id.loginView_emailErrorTextView, "Enter a valid email address.");
        assertFalse(login.findViewById(R.id.loginView_loginButton).isEnabled());

        user.type(login, R.id.loginView_emailTextEdit, "ann.archer@bluewave.example");
        user.type(login, R.id.loginView_passwordEditText, "Archer2023!");
        // Unlike the cases above, this attempt reaches the server, and its refusal is shown under
        // the password field.
        user.tap(login, R.id.loginView_loginButton);
        shows(login, R.id.loginView_passwordErrorTextView, "The email and password do not match.");

        assertFalse(login.isFinishing());
        assertFalse(UserData.isUserLoggedIn());
    }

    /**
     * Polls until the view is visible and holds exactly this text; contentEquals compares the
     * CharSequence directly, spans and all.
     */
    private static void shows(Activity screen, int id, String message) throws Exception {
        TextView text = screen.findViewById(id);
        Support.waitFor("\"" + message + "\"", () -> text.isShown() && message.contentEquals(text.getText()));
    }
}
