/*
 * Checks that a tap on a transaction row starts the SDK's signing screens exactly once, with that
 * row's package, while scrolls and slanted drags start nothing. opensOnce taps the row, waits for
 * a started activity, and checks its class and the transaction the SDK activity holds in its
 * static field. It then calls opensNothing to prove that no second start follows. opensNothing
 * lets pending work run out, then asserts that no loading message shows and no further activity
 * was started.
 */
package com.renbedex.app.home;

import android.content.Intent;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.app.user_interface.transactions_list.TransactionCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenTransactionTest {

    @Test
    public void tappingARowOpensItInTheSigningScreensOnce() throws Exception {
        MainActivity home = Lists.annAtHome();
        Support.openFromMenu(home, R.id.mainMenuView_transactionsBlock);
        TransactionCell row = Lists.row(home, "Consulting Agreement");
        // At rest the front view must sit at or above the delete button in z order, so the row
        // shows its front.
        assertTrue("the row at rest covers its delete button",
                row.findViewById(R.id.transactionCell_deleteButton).getZ() <= row.findViewById(R.id.transactionCell_frontView).getZ());
        int[] xy = Lists.at(row);
        // The finger travels 320 pixels up from where it went down, far past a tap's touch slop,
        // so the list scrolls and the row must not open.
        Lists.drag(home, xy[0] + 40, xy[1] + 20, xy[0] + 40, xy[1] - 60, xy[0] + 40, xy[1] - 300); // a scroll
        opensNothing(home, "a scroll");
        opensOnce(home, "Consulting Agreement", "pk-consulting");
        // Slanted moves on Ann's own row: the list takes the first step, or the row takes it sideways.
        xy = Lists.at(Lists.row(home, "Equipment Lease"));
        // The first step goes 20 right and 25 down, steeper than level.
        Lists.drag(home, xy[0] + 40, xy[1] + 20, xy[0] + 60, xy[1] + 45, xy[0] + 80, xy[1] + 120);
        xy = Lists.at(Lists.row(home, "Equipment Lease"));
        // The first step goes 20 right and only 2 down, nearly level.
        Lists.drag(home, xy[0] + 40, xy[1] + 20, xy[0] + 60, xy[1] + 22, xy[0] + 80, xy[1] + 120);
        opensNothing(home, "a slanted move");
        opensOnce(home, "Equipment Lease", "pk-lease");
    }

    private static void opensOnce(MainActivity home, String name, String id) throws Exception {
        Lists.tapRow(home, Lists.row(home, name));
        Support.waitFor("the signing screens of " + name, () -> shadowOf(home).peekNextStartedActivity() != null);

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(com.renbedex.sdk.ui.activities_sdk.MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, com.renbedex.sdk.ui.activities_sdk.MainActivity.transaction.getId());
        opensNothing(home, "the second start of " + name);
    }

    private static void opensNothing(MainActivity home, String what) throws Exception {
        Thread.sleep(1000); // any download begun meanwhile ends
        // Then the main looper runs its tasks that fall due within a second, so callbacks from
        // that download have run before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(what + " shows no loading message", Support.shows(home.getWindow().getDecorView(), home.getString(R.string.loading)));
        assertNull(what + " opens nothing", shadowOf(home).getNextStartedActivity());
    }
}
