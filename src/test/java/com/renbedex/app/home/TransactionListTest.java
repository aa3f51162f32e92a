/*
 * Checks each filter of the transaction list against the stub server's data, plus paging and
 * pull-to-refresh. The user first gets 21 new drafts from the server side, 22 drafts in all, so
 * the drafts filter needs a second page. Each filter row is picked in turn: the names shown must
 * all come from the expected list, and there must be min(20, size) of them, since a page holds at
 * most 20. The list is then scrolled until more than 20 load. Finally, a package trashed on the
 * server shows in the trash after a pull.
 */
package com.renbedex.app.home;

import android.widget.ListView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransactionListTest {

    private static final List<String> SENT = Arrays.asList("Consulting Agreement", "Equipment Lease", "Travel Expense Claim");

    @Test
    public void listsEachFilterPagesOnAndRefreshesOnPull() throws Exception {
        String ann = Lists.annOnServer();
        List<String> drafts = new ArrayList<>(Arrays.asList("Purchase Order 2024-117"));
        // The 21 new drafts plus the existing one make 22, two more than a page of 20.
        for (int i = 1; i <= 21; i++) {
            Support.call("POST", "/api/packages", ann, "{\"name\":\"Work Order " + i + "\"}");
            drafts.add("Work Order " + i);
        }
        MainActivity home = Lists.annAtHome();
        Support.openFromMenu(home, R.id.mainMenuView_transactionsBlock);

        List<String> mine = new ArrayList<>(drafts);
        mine.addAll(Arrays.asList("Equipment Lease", "Travel Expense Claim", "Mutual NDA", "Website Redesign Quote", "Customer Survey Consent"));
        List<?>[] filters = {
                Arrays.asList("Consulting Agreement", "Equipment Lease", "Travel Expense Claim", "Mutual NDA", "Website Redesign Quote", "Customer Survey Consent"),
                mine, SENT, SENT, Arrays.asList("Equipment Lease"), Arrays.asList("Mutual NDA"), Arrays.asList("Old Memo"), drafts};
        // Filters are indexed by their row in the filter screen. For example, drafts at row 7 has
        // 22 names, so exactly min(20, 22) = 20 show before paging.
        for (int i = 0; i < filters.length; i++) {
            Lists.pickFilter(home, i);
            List<String> shown = Lists.names(home);
            assertTrue("filter " + i + ": " + shown, filters[i].containsAll(shown));
            assertEquals("filter " + i + ": " + shown, Math.min(20, filters[i].size()), shown.size());
        }
        // After the drafts filter, the title carries its total of 22 although only 20 are loaded.
        assertTrue(Lists.title(home), Lists.title(home).contains(" (22)"));
        ListView list = home.findViewById(R.id.transactionListView);
        Support.waitFor("the next page", () -> {
            // Each try scrolls 60 pixels further, until the list comes near its end and the next
            // page loads.
            list.scrollListBy(60);
            return Lists.names(home).size() > 20;
        });
        assertEquals(new HashSet<>(drafts), new HashSet<>(Lists.names(home)));

        Lists.pickFilter(home, 6);
        // The package is trashed from the server side after the trash list has loaded, so its row
        // can only show once the pull reloads the list.
        Support.call("POST", "/api/packages/pk-nda", ann, "{\"trashed\":true}");
        Lists.pull(home, home.findViewById(R.id.transactionListView_swipeRefreshLayout), 200);
        Support.waitFor("the refreshed trash", () -> Lists.names(home).contains("Mutual NDA"));
    }
}
