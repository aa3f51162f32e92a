/*
 * Deletes the offer template on the server through a web session while the app still lists it,
 * then asks the app to download it. The download must fail with the template error message. The
 * offline filter must stay empty, so a failed download keeps no offline copy.
 */
package com.renbedex.app.docs;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class TemplateRulesTest {

    @Test
    public void aFailedDownloadSaysSoAndLeavesTheOfflineFilterEmpty() throws Exception {
        MainActivity home = Support.home(Device.ANN, Device.ANN_PASSWORD);
        Support.openFromMenu(home, R.id.mainMenuView_templatesBlock);
        Device.showing(home, "Employment Offer Template", "Supplier Onboarding Template");
        Support.call("DELETE", "/api/packages/tpl-offer", Device.webSession(), null);

        Device.act(home, "Employment Offer Template", R.id.manageTemplateCell_downloadTextView);
        View dialogs = home.findViewById(R.id.templatesManageView_dialogLayerView);
        Support.waitFor("the download error", () -> Support.shows(dialogs, home.getString(R.string.templateDownloadError)));
        Support.tap(dialogs.findViewById(R.id.GeneralDialogBoxCancelButton));

        Device.filter(home, R.string.template_filter_offline);
        Support.waitFor("an empty offline filter", () -> Support.shows(home.findViewById(R.id.templatesManageView_hintTextView),
                home.getString(R.string.emptyFolder)));
        // With no names given, showing waits for an empty list, not only for the hint.
        Device.showing(home);
    }
}
