/*
 * Checks sign-up end to end: the form's fields are filled, a server is picked, and the button is
 * tapped. The test then expects the home screen, flagged to show a success banner, and an account
 * on the stub server holding the typed names.
 */
package com.renbedex.app.start;

import android.app.Activity;

import com.renbedex.Support;
import com.renbedex.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private final User user = new User();

    @After
    public void leave() {
        user.leave();
    }

    @Test
    public void aNewAccountIsCreatedOnTheServerAndHomeOpens() throws Exception {
        Activity carousel = user.launch();
        user.tap(carousel, R.id.carouselActivity_SignupButton);
        Activity signUp = user.follow(carousel);
        user.type(signUp, R.id.signUpView_firstNameTextEdit, "Dana");
        user.type(signUp, R.id.signUpView_lastNameTextEdit, "Diaz");
        user.type(signUp, R.id.signUpView_emailTextEdit, "Dana.Diaz@fernway.example");
        user.type(signUp, R.id.signUpView_passwordEditText, "Fernway2025!");
        // The instance is picked after the fields are filled; the sign-up screen stays open while
        // the picker runs.
        user.pickInstance(signUp, R.id.signUpView_instanceButton);
        user.tap(signUp, R.id.signUpView_signUpButton);
        // Sign-up's result goes back to the carousel, which then starts home.
        user.back(signUp);
        Activity home = user.follow(carousel);

        // The default is false, so the extra must be present and true.
        assertTrue(home.getIntent().getBooleanExtra("com.eSgnLive.android.shouldShowRegistrationSuccessBanner.Key", false));
        // The lookup uses the lower-cased form of the typed email.
        Map<String, Object> account = Support.server().getAccount("dana.diaz@fernway.example");
        assertEquals("Dana", account.get("firstName"));
        assertEquals("Diaz", account.get("lastName"));
    }
}
