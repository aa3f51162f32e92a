/*
 * Checks that a signer whose approval has no fields accepts the document from the bottom panel.
 * The test then checks that the acceptance reaches the server's package, its event log and the
 * host's listener, and that the screen closes.
 */
package com.renbedex.sdk.ui.sign;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A document with nothing to fill for the signer is accepted from the bottom panel. */
@RunWith(RobolectricTestRunner.class)
public class AcceptDocumentTest {

    @Test
    public void acceptsADocumentWithoutFields() throws Exception {
        // Bob's approval is kept and autocomplete is on, so Ann's acceptance alone leaves the
        // package SENT.
        String id = expensesToAccept(true, true);
        MainActivity main = open(ANN, ANN_PASSWORD, id);
        assertEquals(main.getString(R.string.Accept), text(main, R.id.acceptDocumentPanel_descriptionTextView));
        tap(main, R.id.acceptDocumentPanel_button);
        // Sync runs in the background, so this polls until Ann's approval gains a "signed" entry.
        Map<String, Object> pkg = onServer(id, p -> item(p, "apr-exp-ann").get("signed") != null);
        assertEquals("SENT", pkg.get("status"));
        assertTrue(events(id).contains("Ann Archer: accepted document 'Expense Claim'"));
        // The proxy listener records "name [args]", so the id and the cloned name appear
        // bracketed.
        assertTrue(heard.toString(), heard.contains("didCompleteTransactionSigningSession [" + id + ", Expense acceptance]"));
        assertTrue(main.isFinishing());
    }
}
