/*
 * Checks the plain log-in path from launch to the home screen and what the app records about the
 * logged-in user.
 */
package com.renbedex.app.start;

import com.renbedex.app.UserData;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    private final User user = new User();

    @After
    public void leave() {
        user.leave();
    }

    @Test
    public void logInWithEmailAndPasswordLandsOnHome() throws Exception {
        // The email is typed with capitals, and the last assertion expects it stored in lower
        // case.
        MainActivity home = user.logIn("Ann.Archer@bluewave.example", "Archer2024!");

        // The default is true, so this fails if the extra is missing as well as if it is true.
        assertFalse(home.getIntent().getBooleanExtra("com.eSgnLive.android.isLoginNeededOnHomeActivity.Key", true));
        assertTrue(UserData.isUserLoggedIn());
        assertEquals("ann.archer@bluewave.example", UserData.lastLoggedInUserData().getEmail());
    }
}
