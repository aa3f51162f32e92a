/*
 * Logs in with a second account whose plan has lapsed. The licence message must appear after the
 * log-in, close when dismissed, and come back when the user tries to start a transaction, with no
 * screen started.
 */
package com.renbedex.app.home;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CancelledPlanTest {

    @Test
    public void aCancelledPlanIsStoppedBeforeTheCreateScreen() throws Exception {
        MainActivity home = Support.home("carl.carter@contoso.example", "Carter2024!");
        String licence = home.getString(R.string.licenseExpiredMessage);
        Support.waitFor("the licence message after the log-in", () -> Support.shows(home.getWindow().getDecorView(), licence));
        // The dialog's cancel button comes from the SDK's resources, not from the app's.
        Support.tap(home.findViewById(com.renbedex.sdk.R.id.GeneralDialogBoxCancelButton));
        Support.waitFor("the message closed", () -> !Support.shows(home.getWindow().getDecorView(), licence));

        Support.tap(home.findViewById(R.id.dashboardView_startTransactionBlock));
        assertTrue(Support.shows(home.getWindow().getDecorView(), licence));
        // A null next started activity means the create screen was never launched.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
