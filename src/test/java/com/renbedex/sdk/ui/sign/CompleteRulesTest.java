/*
 * Uses the HTTP API to make both Ann and Bob sign a package that does not complete itself. It then
 * opens the package as Bob and checks that he is offered no completion and only leaves, with the
 * package still SENT.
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
import static org.junit.Assert.assertTrue;

/** Only the owner completes a signed package: another signer sees it as done and just leaves. */
@RunWith(RobolectricTestRunner.class)
public class CompleteRulesTest {

    @Test
    public void aSignerWhoIsNotTheOwnerCannotComplete() throws Exception {
        // With autocomplete off, the last signature leaves the package waiting for the owner
        // instead of completing it.
        String id = expensesToAccept(true, false);
        Support.call("PUT", "/api/packages/" + id + "/documents/doc-expenses", session(ANN, ANN_PASSWORD), "{\"status\":\"accepted\"}");
        String bob = session(BOB, BOB_PASSWORD);
        // Bob accepts the default consent document before he signs, as the SDK would have him do.
        Support.call("PUT", "/api/packages/" + id + "/documents/default-consent", bob, "{\"status\":\"accepted\"}");
        Support.call("POST", "/api/packages/" + id + "/documents/doc-expenses/approvals/apr-exp-bob/sign", bob, "{}");
        Support.call("POST", "/api/packages/" + id + "/documents/doc-expenses/actions", bob, "{\"name\":\"sign\"}");
        // The server logs this event as soon as the last signer's sign action lands, so no wait is
        // needed.
        assertTrue(events(id).toString(), events(id).contains("server: every signer has signed; waiting for the owner to complete"));

        MainActivity main = open(BOB, BOB_PASSWORD, id);
        // An empty right button means no completion is offered to this signer.
        assertEquals("", text(main, R.id.mainActivitySDK_topBarRightButton));
        tap(main, R.id.mainActivitySDK_topBarLeftButton);
        assertTrue(main.isFinishing());
        // Leaving changes nothing: the package is still SENT on the server.
        assertEquals("SENT", Support.server().getPackage(id).get("status"));
    }
}
