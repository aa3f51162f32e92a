/*
 * Checks log-in on later launches, driven through the User helper. After a log-in and a restart, a
 * launch goes from the carousel to home with the log-in flag set, and a session follows. The
 * second test launches once offline, then reloads the profile online after its title was changed
 * on the server through a separate session. It then checks that a further offline launch still
 * gets a session instead of finishing.
 */
package com.renbedex.app.start;

import android.app.Activity;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.home.Lists;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AutoLogInTest {

    private static final String ANN = "ann.archer@bluewave.example";

    /**
     * leave() runs after each test, whether the test passes or fails.
     */
    private final User user = new User();

    @After
    public void leave() {
        user.leave();
    }

    @Test
    public void theNextLaunchLogsStraightBackIn() throws Exception {
        user.logIn("bob.baker@bluewave.example", "Baker2024!");
        user.restart();

        Activity carousel = user.launch();
        Activity home = user.follow(carousel);

        // The home intent must carry this extra as true; getBooleanExtra falls back to false when
        // the extra is absent, so a missing extra fails the check.
        assertTrue(home.getIntent().getBooleanExtra("com.eSgnLive.android.isLoginNeededOnHomeActivity.Key", false));
        Support.waitFor("the session", () -> UserData.hasSession);
        assertFalse(home.isFinishing());
    }

    @Test
    public void anOfflineLaunchStillLogsInAfterTheProfileWasReloadedOnline() throws Exception {
        user.logIn(ANN, "Archer2024!");
        Lists.network(false);
        user.restart();
        MainActivity home = (MainActivity) user.follow(user.launch());
        Support.waitFor("the offline session", () -> UserData.hasSession);
        Lists.network(true);
        String web = (String) Support.call("POST", "/auth", null, "{\"email\":\"" + ANN + "\",\"password\":\"Archer2024!\"}").get("sessionToken");
        // A separate session changes the sender title on the server, so only a profile reload can
        // bring "Fleet Manager" to the account screen.
        Support.call("POST", "/api/account/senders/" + Support.server().getAccount(ANN).get("id"), web, "{\"title\":\"Fleet Manager\"}");
        Support.openFromMenu(home, R.id.mainMenuView_accountBlock);
        Support.waitFor("the reloaded profile", () -> Support.shows(home.getWindow().getDecorView(), "Fleet Manager"));

        Lists.network(false);
        user.restart();
        Activity next = user.follow(user.launch());
        // The wait ends on either outcome, a session or the activity finishing, so a failed
        // offline log-in fails the assert at once instead of timing out.
        Support.waitFor("the offline log-in", () -> UserData.hasSession || next.isFinishing());
        assertFalse(next.isFinishing());
    }
}
