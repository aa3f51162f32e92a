/*
 * Walks through an opt-out in MainActivity after consent. The left top-bar button shows three
 * options, each checked for readability, and the opt-out button starts OptOutActivity with confirm
 * disabled. Picking the first reason lets the signer confirm. The server must then mark
 * pk-consulting OPTED_OUT with the reason in a message, the host must hear didOptOutOfTransaction,
 * and MainActivity finishes.
 */
package com.renbedex.sdk.ui.sign;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.activities_sdk.signing_ceremony.OptOutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A signer opts out of signing electronically, giving one of the offered reasons. */
@RunWith(RobolectricTestRunner.class)
public class OptOutTest {

    @Test
    public void optsOutWithAReason() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-consulting");
        acceptConsent(main);
        tap(main, R.id.mainActivitySDK_topBarLeftButton);
        for (int id : new int[] {R.id.optOutOptions_optOutButton, R.id.optOutOptions_declineButton, R.id.optOutOptions_closeButton}) {
            readable(main.findViewById(id));
        }
        tap(main, R.id.optOutOptions_optOutButton);
        Activity optOut = started(main);
        assertTrue(optOut instanceof OptOutActivity);
        // Confirm stays disabled until a reason has been picked from the list.
        assertFalse(optOut.findViewById(R.id.optOutView_confirmButton).isEnabled());
        tap(optOut, R.id.optOutView_pickedReasonBlock);
        ListView reasons = (ListView) ((FrameLayout) optOut.findViewById(R.id.optOutView_listPlaceholder)).getChildAt(0);
        // Row 0 carries the reason that is asserted below in the server message and in the
        // callback.
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        idle(1000);
        tap(optOut, R.id.optOutView_confirmButton);
        returnTo(main, optOut);

        Map<String, Object> pkg = onServer("pk-consulting", p -> "OPTED_OUT".equals(p.get("status")));
        assertTrue(pkg.get("messages").toString().contains("content=I prefer to sign on paper"));
        // The callback lists the package id, the document name and the reason, in that order.
        assertTrue(heard.contains("didOptOutOfTransaction [pk-consulting, Consulting Agreement, I prefer to sign on paper]"));
        assertTrue(main.isFinishing());
    }
}
