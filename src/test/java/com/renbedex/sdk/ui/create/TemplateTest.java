/*
 * Picks a template on the SDK's template screens, narrows the list with a filter, and creates a
 * transaction from that template. After the log-in, the list should show two templates, and the
 * "My templates" filter leaves one. Selecting it fills the create screen. Naming and confirming
 * the transaction sends a package to the stub server, which should carry the template's document
 * and role. The local store's copy is checked last.
 */
package com.renbedex.sdk.ui.create;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.renbedex.Support;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static com.renbedex.sdk.ui.create.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Create a transaction from a template chosen on the SDK's template screens, with their filters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class TemplateTest {

    @Test
    public void createsATransactionFromAFilteredTemplate() throws Exception {
        Activity create = openCreateScreen(ANN, "Archer2024!");
        tap(create, "createTransactionMain_chooseTemplateButton");
        Activity templates = started(create);
        // Polls rather than counting at once, because the rows appear only after the list has
        // loaded. Two is the full count, before any filter is applied.
        Support.waitFor("the template list", () -> rows(templates, "AddFromTemplatesView_templatesListView", "templateCell_templateNameTextView").size() == 2);
        tap(templates, "AddFromTemplatesView_topBarCenterButton");
        Activity filters = started(templates);
        ListView filterList = view(filters, "templatesFilterView_listView");
        View mine = row(filters, "templatesFilterView_listView", "templateFilterCell_label", "My templates");
        // Choosing a filter is an item click at the row's adapter position; the filter screen then
        // finishes with the choice as its result.
        filterList.performItemClick(mine, filterList.getPositionForView(mine), 0);
        returnTo(templates, filters);
        Support.waitFor("my templates", () -> rows(templates, "AddFromTemplatesView_templatesListView", "templateCell_templateNameTextView").size() == 1);
        // The top bar's label starts with the active filter's name.
        assertTrue(text(templates, "AddFromTemplatesView_topBarCenterButton").startsWith("My templates"));

        // Tapping the info block selects the template and finishes the templates screen.
        tap(row(templates, "AddFromTemplatesView_templatesListView", "templateCell_templateNameTextView", "Employment Offer Template")
                .findViewById(id("templateCell_templateInfoBlock")));
        returnTo(create, templates);
        assertEquals("Employment Offer Template", text(create, "createTransactionMain_templateNameTextView"));
        type(create, "createTransactionMain_nameTextField", "Offer for Gail");
        tap(create, "createTransactionMain_confirmButton");
        // Any package with this name is enough, since the template's content is checked
        // afterwards.
        Map<String, Object> pkg = onServer("Offer for Gail", p -> true);
        assertTrue(each(pkg, "documents", "name").contains("Offer Letter"));
        assertTrue(each(pkg, "roles", "name").contains("Candidate"));
        Support.waitFor("the local copy", () -> PersistentDataManager.getInstance().getTransaction((String) pkg.get("id")) != null);
        // The Candidate role from the template has no signer with Gail's email, so no role is
        // found for it.
        assertNull(CreateTransactionViewModel.getRoleForEmail((String) pkg.get("id"), "gail.green@example.com"));
    }
}
