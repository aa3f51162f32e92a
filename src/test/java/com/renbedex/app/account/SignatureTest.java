/*
 * Draws a signature on the capture screen, saves it from the account's signatures page and deletes
 * it again, checking each step against the server copy of the account. The capture runs as a
 * separate activity started for result. The test builds that activity from the recorded intent,
 * feeds it touch events and passes its result back to the main screen by hand.
 */
package com.renbedex.app.account;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.sdk.ui.activities_sdk.signing_ceremony.CaptureSignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    private static final String ANN = "ann.archer@bluewave.example";

    /**
     * Reads the handdrawn field of the account's signature map; if the signature map is absent,
     * the get call on null throws a NullPointerException.
     */
    private static String storedSignature() {
        return (String) ((Map<?, ?>) Support.server().getAccount(ANN).get("signature")).get("handdrawn");
    }

    @Test
    public void drawsSavesAndDeletesTheSignature() throws Exception {
        MainActivity home = Support.home(ANN, "Archer2024!");
        Support.openFromMenu(home, R.id.mainMenuView_accountBlock);
        Support.tap(home.findViewById(R.id.accountViewPhone_signaturesTextView));
        Support.tap(home.findViewById(R.id.accountViewSignatures_tapToSignTextView));

        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity pad = Robolectric.buildActivity(CaptureSignatureActivity.class, capture).setup().get();
        View canvas = pad.findViewById(R.id.captureSignatureDialog_captureView);
        // One stroke: down at (40, 60), moves to (120, 90) and then (200, 50) at 50 ms steps, and
        // up at (200, 50), all sharing the down time t.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, 50, 0));
        Support.tap(pad.findViewById(R.id.captureSignatureDialog_acceptButton));
        ShadowActivity padShadow = shadowOf(pad);
        assertTrue(pad.isFinishing());
        // The two activities were built separately, so the pad's result code and intent are handed
        // to the main screen explicitly.
        shadowOf(home).receiveResult(capture, padShadow.getResultCode(), padShadow.getResultIntent());

        Support.tap(home.findViewById(R.id.mainActivity_topBarRightButton));
        // The expected value is the string the pad returned, so the server must hold exactly what
        // was drawn.
        String drawn = padShadow.getResultIntent().getStringExtra(CaptureSignatureActivity.CAPTURED_SIGNATURE_STRING_KEY);
        Support.waitFor("the signature on the server", () -> drawn.equals(storedSignature()));
        Support.waitFor("the confirmation", () -> Support.shows(home.getWindow().getDecorView(), home.getString(R.string.signatureUpdateSucceeded)));
        assertTrue(home.findViewById(R.id.accountViewSignatures_captureSignatureView).isShown());

        Support.tap(home.findViewById(R.id.accountViewSignatures_deleteButton));
        assertTrue(Support.shows(home.getWindow().getDecorView(), home.getString(R.string.deleteSignatureWarning)));
        Support.tap(home.findViewById(R.id.GeneralDialogBoxConfirmButton));
        // Deletion may leave the field null or empty; either counts as deleted.
        Support.waitFor("the signature deleted on the server", () -> storedSignature() == null || storedSignature().isEmpty());
        assertTrue(home.findViewById(R.id.accountViewSignatures_tapToSignTextView).isShown());
        // After deletion the capture view is hidden but keeps its layout space.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.accountViewSignatures_captureSignatureView).getVisibility());
    }
}
