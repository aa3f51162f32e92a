/*
 * Runs two flows under the sw600dp qualifier, where inputs open inside MainActivity rather than as
 * new activities. The first flow fills the start date through the date dialog, picks the third
 * list entry as the rate, types a full name, and draws and accepts a one-stroke signature. It then
 * waits until the server records the approval with each value. The second flow declines as BOB
 * through an OptOutView in the dialog layer, picks the second reason, and expects DECLINED with
 * that reason and a finishing activity.
 */
package com.renbedex.sdk.ui.sign;

import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.OptOutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Filling and signing, and declining, on a tablet, where the inputs and the decline open in the screen's dialog layer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletTest {

    @Test
    public void fillsADateAListAndDrawsTheSignatureInTheDialogLayer() throws Exception {
        MainActivity main = open(ANN, ANN_PASSWORD, "pk-consulting");
        acceptConsent(main);
        tapField(main, field("fld-ann-start"));
        tap(main, R.id.DialogDateInputMultiActionButton);
        ((DatePicker) main.findViewById(R.id.DialogDateInputDatePicker)).updateDate(2031, 0, 15);
        tap(main, R.id.DialogDateInputAcceptButton);
        tapField(main, field("fld-ann-rate"));
        ListView items = main.findViewById(R.id.DialogList_ListView);
        // Position 2 is the third entry, which is the one expected below as the rate value.
        items.performItemClick(items.getChildAt(2), 2, 2);
        idle(1000);
        tapField(main, field("fld-ann-fullname"));
        enterText(main, "Ann Archer");
        tapField(main, field("fld-ann-sig"));
        View pad = main.findViewById(R.id.captureSignatureDialog_captureView);
        // A down, a move and an up give the pad one stroke, so accepting has a signature to keep.
        touch(pad, MotionEvent.ACTION_DOWN, 30, 30);
        touch(pad, MotionEvent.ACTION_MOVE, 120, 60);
        touch(pad, MotionEvent.ACTION_UP, 220, 40);
        tap(main, R.id.captureSignatureDialog_acceptButton);
        // No started activity confirms that the signature pad stayed in the dialog layer.
        assertNull(shadowOf(main).peekNextStartedActivity());

        Map<String, Object> pkg = onServer("pk-consulting", p -> item(p, "apr-ann-sign").get("accepted") != null);
        assertEquals("2031-01-15", item(pkg, "fld-ann-start").get("value"));
        assertEquals("Fixed fee", item(pkg, "fld-ann-rate").get("value"));
        // Only the leading part of the stored signature value is compared.
        assertTrue(((String) item(pkg, "fld-ann-sig").get("value")).startsWith("2_0_0_"));
    }

    @Test
    public void declinesInTheDialogLayer() throws Exception {
        MainActivity main = open(BOB, BOB_PASSWORD, "pk-expenses");
        acceptConsent(main);
        tap(main, R.id.mainActivitySDK_topBarLeftButton);
        tap(main, R.id.optOutOptions_declineButton);
        // The decline view is searched for under the dialog layer, which shows it opened there
        // rather than in a new activity.
        assertNotNull(find(main.findViewById(R.id.mainActivitySDK_dialogLayer), OptOutView.class));
        tap(main, R.id.optOutView_pickedReasonBlock);
        ListView reasons = (ListView) ((FrameLayout) main.findViewById(R.id.optOutView_listPlaceholder)).getChildAt(0);
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        idle(1000);
        tap(main, R.id.optOutView_confirmButton);
        assertNull(shadowOf(main).peekNextStartedActivity());

        Map<String, Object> pkg = onServer("pk-expenses", p -> "DECLINED".equals(p.get("status")));
        assertTrue(pkg.get("messages").toString(), pkg.get("messages").toString().contains("content=I was not expecting this document"));
        assertTrue(main.isFinishing());
    }
}
