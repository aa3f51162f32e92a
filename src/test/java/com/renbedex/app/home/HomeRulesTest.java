/*
 * Checks what offline deletes do. With the network off, two of the user's rows are swiped away.
 * They must leave the user's own list, filter 5's list must end up empty, and the trash must show
 * them next to the package already trashed, while the queue counts two pending items. Back online,
 * the queue works off both items. One of them fails because its package was deleted on the server
 * meanwhile, and the menu's pending count then hides.
 */
package com.renbedex.app.home;

import android.view.View;
import android.widget.ListView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.sdk.SyncQueueViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void offlineTrashMovesRowsToTheTrashListAndSyncedOrFailedItemsLeaveThePendingCount() throws Exception {
        MainActivity home = Lists.annAtHome();
        Support.openFromMenu(home, R.id.mainMenuView_transactionsBlock);
        // Visiting these filters while online lets each list load, so the offline checks further
        // down have something cached to show.
        for (int filter : new int[]{1, 5, 6, 0}) {
            Lists.pickFilter(home, filter);
            Lists.names(home);
        }

        Lists.network(false);
        for (String name : new String[]{"Mutual NDA", "Website Redesign Quote"}) {
            // Taken before each swipe, so only a queue run that ends after it counts; offline,
            // that run ends with the change still queued.
            Callable<Boolean> queued = Lists.queueRunEnded();
            Lists.swipeAndDelete(home, Lists.row(home, name));
            Support.waitFor(name + " queued", queued);
        }
        Lists.pickFilter(home, 1);
        List<String> mine = Lists.names(home);
        assertTrue(mine.toString(), !mine.contains("Mutual NDA") && !mine.contains("Website Redesign Quote") && mine.contains("Equipment Lease"));
        Lists.pickFilter(home, 5);
        assertEquals(Collections.emptyList(), Lists.names(home));
        Lists.pickFilter(home, 6);
        assertEquals(new HashSet<>(Arrays.asList("Old Memo", "Mutual NDA", "Website Redesign Quote")), new HashSet<>(Lists.names(home)));
        assertEquals(2, SyncQueueViewModel.getNumberOfRemainingItems());

        // Deleting the quote package from the server side, while its trash change waits in the
        // queue, makes that item fail once the network returns. The queue screen then shows the
        // cannot-access message for it.
        Support.call("DELETE", "/api/packages/pk-quote", Lists.annOnServer(), null);
        Support.openFromMenu(home, R.id.mainMenuView_syncQueueBlock);
        ListView queue = home.findViewById(R.id.syncQueueViewPhone_listView);
        Lists.network(true);
        Support.waitFor("the queue worked off", () -> SyncQueueViewModel.getNumberOfRemainingItems() == 0);
        assertEquals(true, Support.server().getPackage("pk-nda").get("trashed"));
        Lists.rowShowing(queue, "Mutual NDA");
        Lists.rowShowing(queue, home.getString(com.renbedex.sdk.R.string.cannotAccessDeletedPackage));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.mainMenuView_syncQueueRemainingItems).getVisibility());
    }
}
