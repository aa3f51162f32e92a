/*
 * Checks the dashboard counters against the server. One draft is added before the app opens and
 * another after it, and the second only shows once the dashboard is pulled to refresh.
 */
package com.renbedex.app.home;

import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void countsThePackagesOnTheServerAndRefreshesOnPull() throws Exception {
        String ann = Lists.annOnServer();
        Support.call("POST", "/api/packages", ann, "{\"name\":\"Office Lease\"}");
        MainActivity home = Lists.annAtHome();
        // The drafts count, the last of the five, reaching 2 shows that the server's answer has
        // arrived.
        Support.waitFor("the counts from the server", () -> counts(home).get(4).equals("2"));
        // requires my signature, expiring soon, waiting on others, completed, drafts (seed plus the new draft)
        assertEquals(Arrays.asList("3", "1", "0", "1", "2"), counts(home));

        Support.call("POST", "/api/packages", ann, "{\"name\":\"Parking Lease\"}");
        // The refresh layout is pulled so the counts reload, and the drafts count is then awaited
        // at 3.
        Lists.pull(home, home.findViewById(R.id.dashboardView_swipeToRefreshLayout), 150);
        Support.waitFor("the refreshed counts", () -> counts(home).get(4).equals("3"));
    }

    private static List<String> counts(MainActivity home) {
        List<String> counts = new ArrayList<>();
        // The ids are read in the same order as the expected list above.
        for (int id : new int[]{R.id.dashboardView_transactionsCountRequire, R.id.dashboardView_transactionsCountExpireSoon,
                R.id.dashboardView_transactionsCountInProgress, R.id.dashboardView_transactionsCountCompleted, R.id.dashboardView_transactionsCountDrafts}) {
            counts.add(((TextView) home.findViewById(id)).getText().toString());
        }
        return counts;
    }
}
