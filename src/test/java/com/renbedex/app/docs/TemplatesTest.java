/*
 * Takes one template through its offline life. The offline filter starts empty and the mine filter
 * shows only the offer. Downloading marks the offer offline, and losing the network switches the
 * screen to the offline filter. A second download after a rename on the server picks up the new
 * name, and deleting the copy turns the mark back to mine.
 */
package com.renbedex.app.docs;

import android.view.View;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    private static final String OFFER = "Employment Offer Template";
    private static final String SUPPLIER = "Supplier Onboarding Template";

    @Test
    public void listsByFilterDownloadsForOfflineUseRefreshesAndRemovesTheCopy() throws Exception {
        MainActivity home = Support.home(Device.ANN, Device.ANN_PASSWORD);
        Support.openFromMenu(home, R.id.mainMenuView_templatesBlock);
        Device.showing(home, OFFER, SUPPLIER);
        Device.filter(home, R.string.template_filter_offline);
        Support.waitFor("nothing offline yet", () -> Support.shows(home.findViewById(R.id.templatesManageView_hintTextView), home.getString(R.string.emptyFolder)));
        Device.filter(home, R.string.template_filter_mine);
        Device.showing(home, OFFER);

        Device.act(home, OFFER, R.id.manageTemplateCell_downloadTextView);
        // The row's filter label shows its state: it reads offline once a copy is stored.
        Support.waitFor("the offline mark", () -> label(home, OFFER).equals(home.getString(R.string.template_filter_offline)));

        Device.network(false);
        // With the network off, the title is expected to switch to the offline filter without any
        // tap.
        Support.waitFor("the offline filter", () -> ((TextView) home.findViewById(R.id.mainActivity_topBarCenterButton)).getText().toString()
                .startsWith(home.getString(R.string.template_filter_offline)));
        Device.showing(home, OFFER);
        // A second of looper time and then a second check show that the offline list stays as it
        // is instead of being cleared.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Device.showing(home, OFFER);

        Device.network(true);
        // The rename goes through the web session; downloading the stored template again replaces
        // its row with the new name.
        Support.call("PUT", "/api/packages/tpl-offer", Device.webSession(), "{\"name\":\"Employment Offer 2027\"}");
        Device.act(home, OFFER, R.id.manageTemplateCell_downloadTextView);
        Device.showing(home, "Employment Offer 2027");

        Device.act(home, "Employment Offer 2027", R.id.manageTemplateCell_deleteTextView);
        // Delete removes only the local copy: the template stays, is labelled mine again, and
        // keeps that label in the all filter.
        Support.waitFor("the mark removed", () -> label(home, "Employment Offer 2027").equals(home.getString(R.string.template_filter_mine)));
        Device.filter(home, R.string.template_filter_all);
        Device.showing(home, "Employment Offer 2027", SUPPLIER);
        assertEquals(home.getString(R.string.template_filter_mine), label(home, "Employment Offer 2027"));
    }

    /**
     * Waits for the row showing this template, then reads its filter label.
     */
    private static String label(MainActivity home, String template) throws Exception {
        View row = Device.row(home, R.id.templatesManageView_listView, R.id.manageTemplateCell_templateNameTextView, template);
        return ((TextView) row.findViewById(R.id.manageTemplateCell_templateFilterNameTextView)).getText().toString();
    }
}
