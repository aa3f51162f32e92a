/*
 * Checks that the log-in screen's terms and privacy buttons stay disabled until a server is
 * picked, and afterwards open the public terms and privacy pages in a viewer.
 */
package com.renbedex.app.start;

import android.app.Activity;
import android.content.Intent;

import com.renbedex.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsAndPrivacyTest {

    private final User user = new User();

    @After
    public void leave() {
        user.leave();
    }

    @Test
    public void theLogInScreenOpensTermsAndPrivacyOnceAServerIsPicked() throws Exception {
        Activity carousel = user.launch();
        user.tap(carousel, R.id.carouselActivity_LoginButton);
        Activity login = user.follow(carousel);
        // Read before any pick: no server chosen yet.
        assertFalse(login.findViewById(R.id.loginView_termsAndConditionsButton).isEnabled());
        user.pickInstance(login, R.id.loginView_instanceButton);

        user.tap(login, R.id.loginView_termsAndConditionsButton);
        // Each intent is read straight after its tap, because getNextStartedActivity removes the
        // intent it returns from the queue.
        Intent terms = shadowOf(login).getNextStartedActivity();
        user.tap(login, R.id.loginView_privacyPolicyButton);
        Intent privacy = shadowOf(login).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.renbedex.com/terms-and-conditions", terms.getDataString());
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://www.renbedex.com/privacy-policy", privacy.getDataString());
    }
}
