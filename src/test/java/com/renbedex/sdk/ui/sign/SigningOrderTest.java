/*
 * Builds an ordered package through the server API, then opens it as BOB. Cloning pk-expenses
 * gives a fresh id, the two roles get indexes 1 and 2 in their listed order, and the package is
 * sent. BOB's consent is accepted by API beforehand. Opening then shows the ordered-signing
 * notice, and after it is dismissed, tapping BOB's signature field opens no dialog and his
 * approval stays unaccepted.
 */
package com.renbedex.sdk.ui.sign;

import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Ordered signing: a signer whose turn has not come is told so, and their fields do not respond. */
@RunWith(RobolectricTestRunner.class)
public class SigningOrderTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aSignerWaitsForTheRecipientsBefore() throws Exception {
        String ann = session(ANN, ANN_PASSWORD);
        String id = (String) Support.call("POST", "/api/packages/pk-expenses/clone", ann, "{\"name\":\"Ordered expenses\"}").get("id");
        List<Map<String, Object>> roles = (List<Map<String, Object>>) Support.server().getPackage(id).get("roles");
        // Index 1 goes to the first listed role and index 2 to the second, so whoever holds the
        // second role must wait for the first.
        Support.call("PUT", "/api/packages/" + id + "/roles", ann, "[{\"id\":\"" + roles.get(0).get("id") + "\",\"index\":1},"
                + "{\"id\":\"" + roles.get(1).get("id") + "\",\"index\":2}]");
        Support.call("PUT", "/api/packages/" + id, ann, "{\"status\":\"SENT\"}");
        String bob = session(BOB, BOB_PASSWORD);
        // Consent is accepted through the API here, so opening the package does not stop at the
        // consent screen.
        Support.call("PUT", "/api/packages/" + id + "/documents/default-consent", bob, "{\"status\":\"accepted\"}");

        MainActivity main = open(BOB, BOB_PASSWORD, id);
        GeneralDialogBoxView notice = dialog(main);
        assertEquals(main.getString(R.string.orderedSigning_message), ((TextView) notice.findViewById(R.id.GeneralDialogBoxBody)).getText().toString());
        tap(notice.findViewById(R.id.GeneralDialogBoxCancelButton));
        tapField(main, field("fld-exp-bob-sig"));
        // No dialog after the tap shows that the field did not respond.
        assertNull(dialog(main));
        assertTrue(events(id).contains("Bob Baker: accepted the electronic disclosures and signatures consent"));
        // A null accepted value on apr-exp-bob means no signature was recorded for that approval.
        assertNull(item(Support.server().getPackage(id), "apr-exp-bob").get("accepted"));
    }
}
