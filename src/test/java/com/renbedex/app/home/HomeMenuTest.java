/*
 * Walks every entry of the side menu on the home screen. For each one, it opens the menu with the
 * top bar's left button, taps the entry, and checks which view the container presents, how the
 * top-bar title begins, and that the menu slid shut again. Whether the menu is open is read from
 * the front layer's horizontal translation: above zero when open, exactly zero when closed.
 */
package com.renbedex.app.home;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.account.AccountViewPhone;
import com.renbedex.app.user_interface.dashboard.DashboardView;
import com.renbedex.app.user_interface.help.HelpView;
import com.renbedex.app.user_interface.library.LibraryView;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.app.user_interface.manage_templates.ManageTemplatesView;
import com.renbedex.app.user_interface.settings.SettingsViewPhone;
import com.renbedex.app.user_interface.sync_queue.SyncQueueViewPhone;
import com.renbedex.app.user_interface.transactions_list.TemplatesManager;
import com.renbedex.app.user_interface.transactions_list.TransactionListView;
import com.renbedex.sdk.datamodel.manage.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Test
    public void eachMenuEntryOpensItsView() throws Exception {
        MainActivity home = Lists.annAtHome();
        // Each row holds the entry's view id, the view class it must present and the text the
        // title must begin with. The title check uses startsWith because a title can carry more,
        // such as the count in brackets the transaction list adds.
        Object[][] entries = {
                {R.id.mainMenuView_transactionsBlock, TransactionListView.class, Transaction.TransactionFilter.INBOX.toString()},
                {R.id.mainMenuView_templatesBlock, ManageTemplatesView.class, TemplatesManager.filters[0].toString()},
                {R.id.mainMenuView_libraryBlock, LibraryView.class, home.getString(R.string.library)},
                {R.id.mainMenuView_accountBlock, AccountViewPhone.class, home.getString(R.string.account)},
                {R.id.mainMenuView_syncQueueBlock, SyncQueueViewPhone.class, home.getString(R.string.syncQueue)},
                {R.id.mainMenuView_settingsBlock, SettingsViewPhone.class, home.getString(R.string.Settings)},
                {R.id.mainMenuView_helpBlock, HelpView.class, home.getString(R.string.help)},
                {R.id.mainMenuView_dashboardBlock, DashboardView.class, home.getString(R.string.dashboard)},
        };
        for (Object[] entry : entries) {
            // The menu is reopened every round because choosing an entry closes it, as the last
            // check in the loop asserts.
            Support.tap(home.findViewById(R.id.mainActivity_topBarLeftButton));
            assertTrue("the menu slid open", home.findViewById(R.id.mainActivity_frontLayer).getTranslationX() > 0);
            Support.tap(home.findViewById((Integer) entry[0]));
            assertEquals(entry[1], Lists.presented(home).getClass());
            assertTrue(Lists.title(home) + " starts with " + entry[2], Lists.title(home).startsWith((String) entry[2]));
            // A delta of zero demands a translation of exactly 0 once the menu has closed.
            assertEquals("the menu closed", 0f, home.findViewById(R.id.mainActivity_frontLayer).getTranslationX(), 0f);
        }
    }
}
