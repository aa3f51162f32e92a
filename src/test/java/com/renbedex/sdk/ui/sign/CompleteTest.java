/*
 * Builds a fresh copy of the lease in which Ann's approval is the last one left and the package
 * does not complete itself. Ann signs it, confirms, and gets a review dialog. Only after that
 * review is confirmed does the top bar offer completion, which drives the server copy to
 * COMPLETED.
 */
package com.renbedex.sdk.ui.sign;

import com.renbedex.Support;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The owner signs last in a package that does not complete itself, reviews it and completes it in the same session. */
@RunWith(RobolectricTestRunner.class)
public class CompleteTest {

    @Test
    public void ownerSignsLastThenReviewsAndCompletes() throws Exception {
        String ann = session(ANN, ANN_PASSWORD);
        // Cloning gives the test its own package, so the seeded pk-lease is left as other tests
        // expect it.
        String id = (String) Support.call("POST", "/api/packages/pk-lease/clone", ann, "{\"name\":\"Lease to complete\"}").get("id");
        // Dropping this approval leaves Ann's as the only signature still due.
        Support.call("DELETE", "/api/packages/" + id + "/documents/doc-lease/approvals/apr-lease-dana", ann, null);
        // Autocomplete must be off, otherwise the server would complete the package itself and no
        // review step would appear.
        Support.call("PUT", "/api/packages/" + id, ann, "{\"autocomplete\":false}");
        assertEquals("SENT", Support.call("PUT", "/api/packages/" + id, ann, "{\"status\":\"SENT\"}").get("status"));

        MainActivity main = open(ANN, ANN_PASSWORD, id);
        tapField(main, field("fld-lease-ann-click"));
        // The first dialog is the signature confirmation; confirming it is what makes Ann the last
        // signer.
        tap(dialog(main).findViewById(R.id.GeneralDialogBoxConfirmButton));
        GeneralDialogBoxView review = dialog(main);
        assertEquals(GeneralDialogBoxView.DialogType.REVIEW_AND_COMPLETE_TRANSACTION, review.getType());
        assertFalse(main.isFinishing());
        // Until the review is confirmed, the right button shows nothing.
        assertEquals("", text(main, R.id.mainActivitySDK_topBarRightButton));
        tap(review.findViewById(R.id.GeneralDialogBoxConfirmButton));
        // Once reviewed, the right button reads "C" and tapping it completes the package.
        assertEquals("C", text(main, R.id.mainActivitySDK_topBarRightButton));
        tap(main, R.id.mainActivitySDK_topBarRightButton);
        onServer(id, p -> "COMPLETED".equals(p.get("status")));
        assertTrue(events(id).contains("Ann Archer: completed the package"));
    }
}
