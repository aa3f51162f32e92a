/*
 * Opens the completed NDA as its sender and taps the top-right button, which starts the evidence
 * summary screen. The test then reads the summary's PDF, whose path comes from the starting
 * intent, for the package name and status, and closes the screen.
 */
package com.renbedex.sdk.ui.sign;

import android.app.Activity;
import android.content.Intent;

import com.renbedex.Support;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.activities_sdk.signing_ceremony.EvidenceSummaryActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sender of a completed transaction opens its evidence summary. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceSummaryTest {

    @Test
    public void showsTheEvidenceSummaryOfACompletedTransaction() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-nda");
        // For a completed package, the right button opens the evidence summary instead of
        // completing.
        tap(main, R.id.mainActivitySDK_topBarRightButton);
        // The summary starts only after background work, so this polls the started intents.
        Support.waitFor("the summary", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The intent is peeked before started consumes it, so its DocumentPathKey extra can still
        // be read.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        Activity summary = started(main);
        assertTrue(summary instanceof EvidenceSummaryActivity);
        // PDFBox loads the file and the text stripper flattens every page to one string for the
        // checks.
        try (PDDocument pdf = PDDocument.load(new File(intent.getStringExtra("DocumentPathKey")))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("Package: Mutual NDA") && text.contains("Status: COMPLETED"));
        }
        tap(summary, R.id.EvidenceSummary_topBarLeftButton);
        assertTrue(summary.isFinishing());
    }
}
