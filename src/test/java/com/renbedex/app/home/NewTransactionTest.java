/*
 * Checks that tapping the start-transaction block on the home screen's dashboard starts the SDK's
 * create-transaction activity.
 */
package com.renbedex.app.home;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.CreateTransactionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewTransactionTest {

    @Test
    public void theDashboardStartsANewTransaction() throws Exception {
        MainActivity home = Lists.annAtHome();
        Support.tap(home.findViewById(R.id.dashboardView_startTransactionBlock));
        // getNextStartedActivity pops the next intent the activity started from Robolectric's
        // record, and that intent must name the SDK's create-transaction class.
        assertEquals(CreateTransactionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
