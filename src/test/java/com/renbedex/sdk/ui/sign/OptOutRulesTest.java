/*
 * Checks who is offered opting out, and what a decline needs. The sender of pk-expenses who leaves
 * through the left top-bar button finishes MainActivity without seeing the opt-out options, and
 * the package stays SENT. BOB, a signer, closes the consent instead and picks decline, then
 * chooses the last offered reason, which keeps confirm disabled until a reason is typed. The
 * decline must reach the server with that text and add one more page-capture event.
 */
package com.renbedex.sdk.ui.sign;

import android.app.Activity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renbedex.Support;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Who may opt out or decline, and the reason it needs. */
@RunWith(RobolectricTestRunner.class)
public class OptOutRulesTest {

    @Test
    public void theSenderLeavesWithoutBeingOfferedToOptOut() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-expenses");
        tap(main, R.id.mainActivitySDK_topBarLeftButton);
        assertNull(main.findViewById(R.id.optOutOptions_optOutButton));
        assertTrue(main.isFinishing());
        assertEquals("SENT", Support.server().getPackage("pk-expenses").get("status"));
    }

    @Test
    public void aSignerDeclinesAtTheConsentWithAReasonOfTheirOwn() throws Exception {
        MainActivity main = open(BOB, BOB_PASSWORD, "pk-expenses");
        Activity consent = started(main);
        String capture = "Bob Baker: uploaded a page capture of document default-consent";
        awaitEvent("pk-expenses", capture);
        // This count of captures taken before declining is the baseline, and the final wait needs
        // it to grow, since an identical capture event is already in the log.
        int captures = Collections.frequency(events("pk-expenses"), capture);
        tap(consent, R.id.consentActivity_closeButton);
        tap(consent, R.id.optOutOptions_declineButton);
        Activity decline = started(consent);
        tap(decline, R.id.optOutView_pickedReasonBlock);
        ListView reasons = (ListView) ((FrameLayout) decline.findViewById(R.id.optOutView_listPlaceholder)).getChildAt(0);
        // The last row of the reason list is the one that asks for a reason in the signer's own
        // words.
        reasons.performItemClick(reasons.getChildAt(reasons.getCount() - 1), reasons.getCount() - 1, 0);
        idle(1000);
        assertFalse(decline.findViewById(R.id.optOutView_confirmButton).isEnabled());
        ((EditText) decline.findViewById(R.id.optOutView_reasonEditText)).setText("Wrong hotel total");
        idle(500);
        tap(decline, R.id.optOutView_confirmButton);
        // Each returnTo passes control from a child activity back to its parent, first decline to
        // consent and then consent to main, unwinding the stack in order.
        returnTo(consent, decline);
        returnTo(main, consent);

        Map<String, Object> pkg = onServer("pk-expenses", p -> "DECLINED".equals(p.get("status")));
        assertTrue(pkg.get("messages").toString(), pkg.get("messages").toString().contains("content=Wrong hotel total"));
        // The decline must trigger a further capture of the consent page, seen as one more
        // occurrence of the same event.
        Support.waitFor("the capture of the decline", () -> Collections.frequency(events("pk-expenses"), capture) > captures);
    }
}
