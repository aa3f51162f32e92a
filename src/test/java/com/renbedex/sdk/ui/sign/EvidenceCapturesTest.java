/*
 * Counts the server's capture-upload events for the consulting package as Ann accepts the consent,
 * taps a field and enters text. Each step must add at least one more capture of the expected
 * document.
 */
package com.renbedex.sdk.ui.sign;

import com.renbedex.Support;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.renbedex.sdk.ui.sign.Ceremony.*;

/** What the signer saw is captured and uploaded as evidence: the consent, each page shown, each value entered. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceCapturesTest {

    /**
     * Event texts the server logs for each capture upload, per document.
     */
    private static final String CONSENT = "Ann Archer: uploaded a page capture of document default-consent";
    private static final String PAGE = "Ann Archer: uploaded a page capture of document doc-consulting";

    @Test
    public void uploadsCapturesOfTheConsentThePagesAndTheEnteredValues() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-consulting");
        acceptConsent(main);
        // Counts are cumulative: accepting the consent yields one consent capture and a first page
        // capture.
        awaitCaptures(CONSENT, 1);
        awaitCaptures(PAGE, 1);
        // The field tap adds a second page capture, and the entered value adds a third.
        tapField(main, field("fld-ann-notes"));
        awaitCaptures(PAGE, 2);
        enterText(main, "Weekly reports.");
        awaitCaptures(PAGE, 3);
    }

    private static void awaitCaptures(String capture, int count) throws Exception {
        // Uses at least, not exactly, so extra captures do not fail the wait.
        Support.waitFor(count + " x " + capture, () -> Collections.frequency(events("pk-consulting"), capture) >= count);
    }
}
