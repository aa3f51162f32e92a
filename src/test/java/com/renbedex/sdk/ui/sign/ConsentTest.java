/*
 * Checks that opening a package first shows the consent screen, and that accepting it brings the
 * first document's title into the top bar and logs the consent on the server.
 */
package com.renbedex.sdk.ui.sign;

import android.app.Activity;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.activities_sdk.signing_ceremony.ConsentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertTrue;

/** A signer accepts the electronic consent before the documents show. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void acceptsTheConsentBeforeTheDocuments() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-consulting");
        // The first screen the ceremony starts is the consent, opened for a result.
        Activity consent = started(main);
        assertTrue(consent instanceof ConsentActivity);
        tap(consent, R.id.acceptDocumentPanel_button);
        // Lets the accept finish so the child is finishing before its result is handed back.
        idle(1000);
        returnTo(main, consent);
        assertTrue(text(main, R.id.mainActivitySDK_topBarTitleButton).startsWith("Consulting Agreement"));
        awaitEvent("pk-consulting", "Ann Archer: accepted the electronic disclosures and signatures consent");
    }
}
