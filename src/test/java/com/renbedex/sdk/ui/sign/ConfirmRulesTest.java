/*
 * Opens the seeded consulting package as Ann. A signature tap while required fields are empty is
 * refused with a notice and no capture screen. A too-long name is cut short on the server, and
 * emptying the name again leaves the signature approval unaccepted.
 */
package com.renbedex.sdk.ui.sign;

import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The checks before a signature is accepted and confirmed: required fields first, values within their limits. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmRulesTest {

    @Test
    public void aSignatureWaitsForTheRequiredFieldsAndValuesKeepToTheirLimits() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-consulting");
        acceptConsent(main);
        // The required fields are still empty, so this tap yields a failure notice instead of the
        // signature capture.
        tapField(main, field("fld-ann-sig"));
        GeneralDialogBoxView notice = dialog(main);
        assertEquals(GeneralDialogBoxView.DialogType.FAILURE_NOTIFICATION, notice.getType());
        assertEquals(main.getString(R.string.Required_fields), ((TextView) notice.findViewById(R.id.GeneralDialogBoxTitle)).getText().toString());
        // No capture activity was started, which shows the tap was refused outright.
        assertNull(shadowOf(main).peekNextStartedActivity());
        tap(notice.findViewById(R.id.GeneralDialogBoxCancelButton));

        tapField(main, field("fld-ann-fullname"));
        // A char array is all '\0', so replacing it gives 70 copies of 'a'.
        enterText(main, new String(new char[70]).replace('\0', 'a'));
        // The expected stored value is a shorter run of 'a' than the 70 typed, so the value is
        // held to a length limit.
        onServer("pk-consulting", p -> "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa".equals(item(p, "fld-ann-fullname").get("value")));
        tapField(main, field("fld-ann-fullname"));
        enterText(main, "");
        Map<String, Object> pkg = onServer("pk-consulting", p -> "".equals(item(p, "fld-ann-fullname").get("value")));
        // With the required name cleared, the signature approval still records no acceptance.
        assertNull(item(pkg, "apr-ann-sign").get("accepted"));
    }
}
