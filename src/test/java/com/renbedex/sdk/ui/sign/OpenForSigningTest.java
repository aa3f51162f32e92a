/*
 * Opens transactions through the RenbeDex facade. The first test checks that a known package
 * starts with a single transactionStartedSuccessfully callback and shows its name in the title. It
 * also checks that the stored document bytes equal the server's, and that a date field opens
 * DateInputActivity while the package stays SENT. The second test checks that an unknown id yields
 * a transactionStartFailed callback and starts no activity.
 */
package com.renbedex.sdk.ui.sign;

import com.renbedex.Support;
import com.renbedex.sdk.R;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.activities_sdk.signing_ceremony.DateInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host opens a transaction waiting for the user's signature through the facade. */
@RunWith(RobolectricTestRunner.class)
public class OpenForSigningTest {

    @Test
    public void opensTheDocumentsOfATransactionForSigning() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-expenses");
        // heard records each facade callback as a string, so this exact match means the start was
        // the only callback.
        assertEquals("[transactionStartedSuccessfully [pk-expenses]]", heard.toString());
        assertTrue(text(main, R.id.mainActivitySDK_topBarTitleButton).startsWith("Expense Claim"));
        assertArrayEquals(Support.server().getDocumentFile("pk-expenses", "doc-expenses"),
                Files.readAllBytes(Paths.get(ResourceManager.localDocumentPath("pk-expenses", "doc-expenses"))));
        tapField(main, field("fld-exp-ann-date"));
        assertTrue(started(main) instanceof DateInputActivity);
        // Opening the package and tapping a field must leave its status on the server unchanged.
        assertEquals("SENT", Support.server().getPackage("pk-expenses").get("status"));
    }

    @Test
    public void reportsATransactionTheServerDoesNotHold() throws Exception {
        logIn(ANN, ANN_PASSWORD);
        RenbeDex.getInstance().startTransactionWithId("pk-unknown", false);
        // The failure is reported asynchronously, so the test polls until the first callback
        // arrives before checking it.
        Support.waitFor("the failure", () -> !heard.isEmpty());
        assertTrue(heard.toString(), heard.get(0).startsWith("transactionStartFailed [pk-unknown"));
        assertNull(shadowOf(root).getNextStartedActivity());
    }
}
