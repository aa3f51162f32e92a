/*
 * Checks the sync queue screen against three trash changes made offline, after the auto-sync
 * switch is toggled in settings. Back online, Sync all followed by Stop all, both tapped while the
 * stub server's store is locked, lets only the first change land. Syncing one row and tapping its
 * button again while it is in flight still sends it. A final Sync all sends the rest. Pending
 * counts are read from the menu's remaining-items label, which pads the number with spaces.
 */
package com.renbedex.app.home;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.sdk.SyncQueueViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SyncQueueScreenTest {

    @Test
    public void changesMadeOfflineWaitAndGoOutWhenSynced() throws Exception {
        MainActivity home = Lists.annAtHome();
        Support.openFromMenu(home, R.id.mainMenuView_settingsBlock);
        // Toggling auto-sync here is what lets the changes wait once online, so each later step
        // moves only the changes the test asks for.
        Support.tap(Lists.rowShowing(home.findViewById(R.id.generalSettings_listView), home.getString(R.string.generalSettings_title_autoSync))
                .findViewById(R.id.generalSettingsSwitcherCell_switch));
        Support.openFromMenu(home, R.id.mainMenuView_transactionsBlock);
        Lists.names(home);

        Lists.network(false);
        for (String name : new String[]{"Mutual NDA", "Website Redesign Quote", "Travel Expense Claim"}) {
            Callable<Boolean> queued = Lists.queueRunEnded();
            Lists.swipeAndDelete(home, Lists.row(home, name));
            Support.waitFor(name + " queued", queued);
            assertFalse(Lists.names(home).contains(name));
        }
        Support.openFromMenu(home, R.id.mainMenuView_syncQueueBlock);
        ListView queue = home.findViewById(R.id.syncQueueViewPhone_listView);
        Lists.rowShowing(queue, "Mutual NDA");
        Lists.rowShowing(queue, "Website Redesign Quote");
        assertEquals(" 3 ", ((TextView) home.findViewById(R.id.mainMenuView_syncQueueRemainingItems)).getText().toString());

        Lists.network(true);
        // The enabled top-bar right button is taken as the sign that the app has seen the network
        // return.
        Support.waitFor("online", () -> home.findViewById(R.id.mainActivity_topBarRightButton).isEnabled());
        // The stub server's private store is reached by reflection; holding its lock below keeps
        // any server code that synchronizes on it waiting, so a change stays in flight while the
        // taps happen.
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(Support.server())) {
            // the server busy with the first change: stop all while it is on its way
            Support.tap(home.findViewById(R.id.mainActivity_topBarRightButton));
            Support.tap(home.findViewById(R.id.syncQueueViewPhone_syncAllBlock));
            Support.waitFor("the queue running", SyncQueueViewModel::isQueueRunning);
            Support.tap(home.findViewById(R.id.mainActivity_topBarRightButton));
            Support.tap(home.findViewById(R.id.syncQueueViewPhone_stopAllBlock));
        }
        TextView remaining = home.findViewById(R.id.mainMenuView_syncQueueRemainingItems);
        // Stop all lets the request already out finish: the first trash lands and two stay queued,
        // so the label reads " 2 ". contentEquals is used because getText returns a CharSequence.
        Support.waitFor("the queue stopped, two changes left", () -> !SyncQueueViewModel.isQueueRunning() && " 2 ".contentEquals(remaining.getText()));
        assertEquals(true, trashed("pk-nda"));
        assertFalse("stopped before it went out", trashed("pk-quote"));

        synchronized (store.get(Support.server())) {
            // the one change synced on its own, stopped while it is on its way: it still goes, and counts as done
            View button = Lists.rowShowing(queue, "Website Redesign Quote").findViewById(R.id.syncQueueCell_syncButton);
            Support.tap(button);
            // A non-null current item shows this change has started, so the second tap lands while
            // it is on its way.
            Support.waitFor("the change on its way", () -> SyncQueueViewModel.getCurrentSyncingItem() != null);
            Support.tap(button);
        }
        Support.waitFor("the second change on the server", () -> trashed("pk-quote"));
        Support.waitFor("the queue stopped, one change left", () -> !SyncQueueViewModel.isQueueRunning() && " 1 ".contentEquals(remaining.getText()));
        assertFalse(trashed("pk-expenses"));

        Support.tap(home.findViewById(R.id.mainActivity_topBarRightButton));
        Support.tap(home.findViewById(R.id.syncQueueViewPhone_syncAllBlock));
        Support.waitFor("the last change on the server", () -> trashed("pk-expenses"));
        Support.waitFor("no change left", () -> SyncQueueViewModel.getNumberOfRemainingItems() == 0);
    }

    /**
     * Reads the package's trashed flag on the stub server; Boolean.TRUE.equals makes an absent
     * flag count as false.
     */
    private static boolean trashed(String id) {
        return Boolean.TRUE.equals(Support.server().getPackage(id).get("trashed"));
    }
}
