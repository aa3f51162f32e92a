/*
 * Opens the consulting package as Ann and fills each kind of her fields through its own screen or
 * dialog: text, multi-line text, date, list and check boxes. It then draws her signature and taps
 * her initials. The values are read back from the server once the initials approval is accepted,
 * which is the last step to sync.
 */
package com.renbedex.sdk.ui.sign;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.ListView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each kind of field filled and a signature drawn, as Ann signs the consulting agreement. */
@RunWith(RobolectricTestRunner.class)
public class FillAndSignTest {

    @Test
    public void fillsEveryKindOfFieldAndDrawsTheSignature() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-consulting");
        acceptConsent(main);

        tapField(main, field("fld-ann-fullname"));
        enterText(main, "Ann Archer");
        tapField(main, field("fld-ann-notes"));
        enterText(main, "Weekly reports.\nOn site Mondays.");
        tapField(main, field("fld-ann-start"));
        // A date field opens its own activity, whose result must be handed back to the main
        // screen.
        Activity date = started(main);
        tap(date, R.id.DialogDateInputMultiActionButton);
        ((DatePicker) date.findViewById(R.id.DialogDateInputDatePicker)).updateDate(2031, 0, 15);
        // DatePicker counts months from zero, so updateDate(2031, 0, 15) picks 15 January 2031,
        // stored as "2031-01-15".
        tap(date, R.id.DialogDateInputAcceptButton);
        returnTo(main, date);
        tapField(main, field("fld-ann-rate"));
        Activity list = started(main);
        ListView items = list.findViewById(R.id.DialogList_ListView);
        // Clicks the second row, index 1, whose value the server later holds as "Daily".
        items.performItemClick(items.getChildAt(1), 1, 1);
        idle(1000);
        returnTo(main, list);
        // A check box is set by one tap, with no dialog, and is stored as "X".
        tapField(main, field("fld-ann-confidential"));
        tapField(main, field("fld-ann-remote"));
        tapField(main, field("fld-ann-sig"));
        drawSignature(main);
        tapField(main, field("fld-ann-init"));

        // The initials approval is the last one done, so its acceptance means every earlier value
        // has synced.
        Map<String, Object> pkg = onServer("pk-consulting", p -> item(p, "apr-ann-initials").get("accepted") != null);
        assertEquals("Ann Archer", item(pkg, "fld-ann-fullname").get("value"));
        assertEquals("Weekly reports.\nOn site Mondays.", item(pkg, "fld-ann-notes").get("value"));
        assertEquals("2031-01-15", item(pkg, "fld-ann-start").get("value"));
        assertEquals("Daily", item(pkg, "fld-ann-rate").get("value"));
        assertEquals("X", item(pkg, "fld-ann-confidential").get("value"));
        assertEquals("X", item(pkg, "fld-ann-remote").get("value"));
        // The onsite box was never tapped, so its local value stays null.
        assertNull(field("fld-ann-onsite").getValue());
        // The stored signature comes from the drawn stroke, so it is checked only by its shape: a
        // fixed start, then underscore-separated numbers ending in an apostrophe.
        assertTrue((String) item(pkg, "fld-ann-sig").get("value"), ((String) item(pkg, "fld-ann-sig").get("value")).matches("2_0_0_\\d+_\\d+!0_0(_\\d+)+'"));
        assertNotNull(item(pkg, "apr-ann-sign").get("accepted"));
    }
}
