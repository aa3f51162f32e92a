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
        assertTrue("the row at rest covers its delete button",
                row.findViewById(R.id.transactionCell_deleteButton).getZ() <= row.findViewById(R.id.transactionCell_frontView).getZ());
        opensOnce(home, "Consulting Agreement", "pk-consulting");
        opensOnce(home, "Equipment Lease", "pk-lease"); // Ann's own
    }

    private static void opensOnce(MainActivity home, String name, String id) throws Exception {
        Lists.tapRow(home, Lists.row(home, name));
        Support.waitFor("the signing screens of " + name, () -> shadowOf(home).peekNextStartedActivity() != null);

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(com.renbedex.sdk.ui.activities_sdk.MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, com.renbedex.sdk.ui.activities_sdk.MainActivity.transaction.getId());
        assertFalse("the loading message is gone", Support.shows(home.getWindow().getDecorView(), home.getString(R.string.loading)));
        Thread.sleep(1000); // any other download the tap began ends meanwhile
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull("the signing screens of " + name + " start once", shadowOf(home).getNextStartedActivity());
    }
}
