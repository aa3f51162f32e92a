package com.renbedex.app.start;

import android.app.Activity;

import com.renbedex.Support;
import com.renbedex.app.UserData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AutoLogInTest {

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

        assertTrue(home.getIntent().getBooleanExtra("com.eSgnLive.android.isLoginNeededOnHomeActivity.Key", false));
        Support.waitFor("the session", () -> UserData.hasSession);
        assertFalse(home.isFinishing());
    }
}
