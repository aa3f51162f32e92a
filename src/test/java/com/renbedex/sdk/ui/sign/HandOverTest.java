/*
 * Drives an in-person handover in MainActivity. The owner taps the far end of the next signer's
 * row in the side panel, then confirms two affidavit dialogs in turn and accepts the consent. The
 * test then waits for both the session-opening event and the in-person consent event to reach the
 * pk-lease log.
 */
package com.renbedex.sdk.ui.sign;

import android.view.View;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** In person, the owner switches to the next signer in the side panel and hands the device over. */
@RunWith(RobolectricTestRunner.class)
public class HandOverTest {

    @Test
    public void handsTheDeviceOverToTheNextSigner() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-lease");
        View dana = rowShowing(main.findViewById(R.id.SidePanel_expandableListView), "Dana Diaz");
        // The tap lands 20 pixels in from the row's right edge, at half its height, so it hits the
        // trailing end of the row rather than its centre.
        tapAt(dana, dana.getWidth() - 20, dana.getHeight() / 2f);
        GeneralDialogBoxView affidavit = dialog(main);
        assertEquals(GeneralDialogBoxView.DialogType.HANDOVER_FIRST_PERSON_AFFIDAVIT, affidavit.getType());
        assertTrue(((TextView) affidavit.findViewById(R.id.GeneralDialogBoxBody)).getText().toString().contains("Dana Diaz"));
        tap(affidavit.findViewById(R.id.GeneralDialogBoxConfirmButton));
        // The dialog is read again after the confirm tap, because the type check below expects a
        // different dialog, the second affidavit.
        affidavit = dialog(main);
        assertEquals(GeneralDialogBoxView.DialogType.HANDOVER_SECOND_PERSON_AFFIDAVIT, affidavit.getType());
        tap(affidavit.findViewById(R.id.GeneralDialogBoxConfirmButton));
        acceptConsent(main);
        // The two events are awaited in the order of the flow, and the second one is credited to
        // the new signer marked as in person.
        awaitEvent("pk-lease", "Ann Archer: opened an in-person session for Dana Diaz");
        awaitEvent("pk-lease", "Dana Diaz (in person): accepted the electronic disclosures and signatures consent");
    }
}
