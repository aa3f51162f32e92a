package com.renbedex.app.home;

import android.content.Intent;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenTransactionTest {

    @Test
    public void tappingARowOpensItInTheSigningScreens() throws Exception {
        MainActivity home = Lists.annAtHome();
        Support.openFromMenu(home, R.id.mainMenuView_transactionsBlock);
        Lists.tapRow(home, Lists.row(home, "Consulting Agreement"));
        Support.waitFor("the signing screens", () -> shadowOf(home).peekNextStartedActivity() != null);

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(com.renbedex.sdk.ui.activities_sdk.MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("pk-consulting", com.renbedex.sdk.ui.activities_sdk.MainActivity.transaction.getId());
        assertFalse("the loading message is gone", Support.shows(home.getWindow().getDecorView(), home.getString(R.string.loading)));
    }
}
