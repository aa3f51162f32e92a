/*
 * Checks that when the server stops accepting a live session, the app sends the user back to the
 * landing screen and does not log in again on the next launch. The stub server is stopped and
 * restarted on the same port from a copy of its seed with the password replaced. The old session
 * token is then unknown, and the stored password no longer matches.
 */
package com.renbedex.app.start;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForcedReLogInTest {

    private final User user = new User();
    /**
     * The replacement server, stopped in leave(); it stays null if the test fails before starting
     * it.
     */
    private StubServer restarted;

    @After
    public void leave() {
        user.leave();
        if (restarted != null) {
            restarted.stop();
        }
    }

    @Test
    public void aSessionTheServerNoLongerAcceptsSendsTheUserBackToTheLandingScreen() throws Exception {
        MainActivity home = user.logIn("ann.archer@bluewave.example", "Archer2024!");
        // The server restarts, forgetting its sessions, and the password was changed elsewhere.
        int port = Support.server().port();
        Support.server().stop();
        Path seed = Files.createTempFile("seed", ".json");
        Files.write(seed, new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_SEED)), StandardCharsets.UTF_8)
                .replace("Archer2024!", "Renewed2025!").getBytes(StandardCharsets.UTF_8));
        restarted = StubServer.start(seed.toString(), port);

        // Opening the transactions screen makes the app call the new server with the old session.
        Support.openFromMenu(home, R.id.mainMenuView_transactionsBlock);

        // Polled rather than asserted at once, because the refusal arrives asynchronously.
        Support.waitFor("the home screen to close", home::isFinishing);
        assertFalse(UserData.isUserLoggedIn());
        user.restart();
        // A launch that starts no activity means no automatic log-in happened.
        assertNull(shadowOf(user.launch()).getNextStartedActivity());
    }
}
