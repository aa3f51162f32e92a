/*
 * Checks the two-step delete of a transaction the user owns. A first swipe-delete in the default
 * list marks the package trashed on the stub server. A second one, made from the trash filter,
 * asks for confirmation and then removes the package from the server.
 */
package com.renbedex.app.home;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeleteTransactionTest {

    @Test
    public void trashesAnOwnTransactionThenDeletesItForGoodFromTheTrash() throws Exception {
        MainActivity home = Lists.annAtHome();
        Support.openFromMenu(home, R.id.mainMenuView_transactionsBlock);
        // The condition is taken before the swipe, so only a sync-queue run that ends after it
        // counts. Taken afterwards, a quick run could already have ended and the wait would never
        // see it.
        Callable<Boolean> sent = Lists.queueRunEnded();
        Lists.swipeAndDelete(home, Lists.row(home, "Mutual NDA"));
        Support.waitFor("the change sent", sent);
        Support.waitFor("the package trashed on the server", () -> Boolean.TRUE.equals(Support.server().getPackage("pk-nda").get("trashed")));
        assertFalse(Lists.names(home).contains("Mutual NDA"));

        // Row 6 of the filter screen is the trash list, where the trashed row still shows.
        Lists.pickFilter(home, 6);
        Lists.swipeAndDelete(home, Lists.row(home, "Mutual NDA"));
        assertTrue(Support.shows(home.getWindow().getDecorView(), home.getString(R.string.deleteTransactionPermanently)));
        Support.tap(home.findViewById(com.renbedex.sdk.R.id.GeneralDialogBoxConfirmButton));
        Support.waitFor("the package gone from the server", () -> Support.server().getPackage("pk-nda") == null);
        assertFalse(Lists.names(home).contains("Mutual NDA"));
    }
}
