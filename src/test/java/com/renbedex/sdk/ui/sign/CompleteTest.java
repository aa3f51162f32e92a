package com.renbedex.sdk.ui.sign;

import com.renbedex.Support;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renbedex.sdk.ui.sign.Ceremony.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A7: the owner opens a package every signer has signed but that does not complete itself, and completes it. */
@RunWith(RobolectricTestRunner.class)
public class CompleteTest {

    @Test
    public void ownerCompletesASignedTransaction() throws Exception {
        String id = expensesToAccept(false, false);
        Support.call("PUT", "/api/packages/" + id + "/documents/doc-expenses", session(ANN, ANN_PASSWORD), "{\"status\":\"accepted\"}");
        assertTrue(events(id).contains("server: every signer has signed; waiting for the owner to complete"));
        MainActivity main = open(ANN, ANN_PASSWORD, id);
        assertEquals("C", text(main, R.id.mainActivitySDK_topBarRightButton));
        tap(main, R.id.mainActivitySDK_topBarRightButton);
        onServer(id, p -> "COMPLETED".equals(p.get("status")));
        assertTrue(events(id).contains("Ann Archer: completed the package"));
    }
}
