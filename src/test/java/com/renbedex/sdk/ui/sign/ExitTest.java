/*
 * Opens the consulting package as Ann, accepts the consent, and leaves through the opt-out
 * options. The test checks that the host hears the exit, the static transaction is cleared and the
 * server copy is untouched.
 */
package com.renbedex.sdk.ui.sign;

import com.renbedex.Support;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A signer leaves the ceremony without deciding; the host hears that the SDK closed. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void closesTheSdkAndTellsTheHost() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-consulting");
        acceptConsent(main);
        // The left button only opens the opt-out options; the close button there ends the session.
        tap(main, R.id.mainActivitySDK_topBarLeftButton);
        tap(main, R.id.optOutOptions_closeButton);
        assertTrue(main.isFinishing());
        // A proxy gets null args for a no-argument method, and Arrays.toString(null) gives "null".
        assertEquals("didExitSDK null", heard.get(heard.size() - 1));
        assertNull(MainActivity.transaction);
        assertEquals("SENT", Support.server().getPackage("pk-consulting").get("status"));
    }
}
