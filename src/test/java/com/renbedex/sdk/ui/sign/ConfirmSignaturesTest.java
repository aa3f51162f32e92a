/*
 * Opens the seeded lease as Ann and taps her click-to-sign field, which raises the
 * confirm-signatures dialog. Confirming it must reach the server as an event, a signed approval
 * and a field whose value is her name.
 */
package com.renbedex.sdk.ui.sign;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Once every field of the signer is done, the signatures are confirmed. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmSignaturesTest {

    @Test
    public void confirmsTheSignaturesOfADocument() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-lease");
        tapField(main, field("fld-lease-ann-click"));
        GeneralDialogBoxView confirm = dialog(main);
        assertEquals(GeneralDialogBoxView.DialogType.CONFIRM_SIGNATURES, confirm.getType());
        // Checks that the confirm button's text and its background (or tint) have a contrast of at
        // least 3 to 1.
        readable(confirm.findViewById(R.id.GeneralDialogBoxConfirmButton));
        tap(confirm.findViewById(R.id.GeneralDialogBoxConfirmButton));
        awaitEvent("pk-lease", "Ann Archer: confirmed 1 signature(s) on document 'Equipment Lease'");
        // The awaited event already shows sync has landed, so the package is taken as it is.
        Map<String, Object> lease = onServer("pk-lease", p -> true);
        assertNotNull(item(lease, "apr-lease-ann").get("signed"));
        assertEquals("Ann Archer", item(lease, "fld-lease-ann-click").get("value"));
    }
}
