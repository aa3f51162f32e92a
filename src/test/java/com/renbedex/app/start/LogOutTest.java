/*
 * Checks that logging out ends the session and that the next launch stays on the landing screen,
 * from which the log-in screen can still be reached.
 */
package com.renbedex.app.start;

import android.app.Activity;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.app.user_interface.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

    private final User user = new User();

    @After
    public void leave() {
        user.leave();
    }

    @Test
    public void logOutEndsTheSessionAndTheNextLaunchStaysOnTheLandingScreen() throws Exception {
        MainActivity home = user.logIn("ann.archer@bluewave.example", "Archer2024!");
        Support.openFromMenu(home, R.id.mainMenuView_accountBlock);
        user.tap(home, R.id.view_account_personal_info_logoutTextview);

        // Asserted at once, with no wait: the logout tap finishes the home screen synchronously.
        assertTrue(home.isFinishing());
        assertFalse(UserData.isUserLoggedIn());
        user.restart();
        Activity carousel = user.launch();
        // The launch starts nothing by itself, so no automatic log-in comes from leftover state.
        assertNull(shadowOf(carousel).getNextStartedActivity());
        user.tap(carousel, R.id.carouselActivity_LoginButton);
        assertEquals(LoginActivity.class, user.follow(carousel).getClass());
    }
}
