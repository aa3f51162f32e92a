/*
 * Covers the personal-information form for one account and checks the results against the account
 * data held by Support.server(). A valid edit of title, company, phone and country, with the
 * country picked from a dialog list, must reach the server with the country stored as its code and
 * show a confirmation. An empty first name or a malformed phone must raise only the matching field
 * error and leave the server unchanged. openAccount waits for the form to be filled from the
 * server before any test edits it.
 */
package com.renbedex.app.account;

import android.widget.EditText;
import android.widget.ListView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    private static final String ANN = "ann.archer@bluewave.example";

    /**
     * Waits until the title field equals the title stored on the server, so editing starts only
     * after the form holds the loaded profile.
     */
    private MainActivity openAccount() throws Exception {
        MainActivity home = Support.home(ANN, "Archer2024!");
        Support.openFromMenu(home, R.id.mainMenuView_accountBlock);
        String stored = (String) Support.server().getAccount(ANN).get("title");
        Support.waitFor("the profile", () -> stored.contentEquals(field(home, R.id.view_account_personal_info_title_editText).getText()));
        return home;
    }

    private static EditText field(MainActivity home, int id) {
        return home.findViewById(id);
    }

    @Test
    public void editsPersonalInformationWithTheCountryPicker() throws Exception {
        MainActivity home = openAccount();
        field(home, R.id.view_account_personal_info_title_editText).setText("Chief Operating Officer");
        field(home, R.id.view_account_personal_info_company_editText).setText("Bluewave Freight");
        field(home, R.id.view_account_personal_info_phNum_editText).setText("+1 438 555 0199");
        Support.tap(field(home, R.id.view_account_personal_info_country_editText));
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.countryPicker_listView);
        // Scans the picker adapter from position 0 until the item equals France, then clicks that
        // position, passing it as both position and id.
        int france = 0;
        while (!"France".equals(countries.getAdapter().getItem(france))) {
            france++;
        }
        countries.performItemClick(null, france, france);
        assertEquals("France", field(home, R.id.view_account_personal_info_country_editText).getText().toString());

        Support.tap(home.findViewById(R.id.mainActivity_topBarRightButton));
        // The title serves as the signal that the save arrived; the other fields are then read
        // from a fresh copy of the account.
        Support.waitFor("the update on the server", () -> "Chief Operating Officer".equals(Support.server().getAccount(ANN).get("title")));
        Map<String, Object> account = Support.server().getAccount(ANN);
        assertEquals("Bluewave Freight", account.get("company"));
        assertEquals("+1 438 555 0199", account.get("phone"));
        // The form shows the country name, but the server keeps its code, FR for France.
        assertEquals("FR", ((Map<?, ?>) account.get("address")).get("country"));
        Support.waitFor("the confirmation", () -> Support.shows(home.getWindow().getDecorView(), home.getString(R.string.personalInfoUpdateSucceeded)));
    }

    @Test
    public void refusesAnEmptyNameOrAMalformedPhone() throws Exception {
        MainActivity home = openAccount();
        Object title = Support.server().getAccount(ANN).get("title");
        field(home, R.id.view_account_personal_info_title_editText).setText("Refused title");
        field(home, R.id.view_account_personal_info_fn_editText).setText("");
        Support.tap(home.findViewById(R.id.mainActivity_topBarRightButton));
        // Each failed check shows only its own error: first the empty first name, then, once the
        // name is restored, the malformed phone.
        assertTrue(home.findViewById(R.id.view_account_personal_info_error_fn).isShown());
        assertFalse(home.findViewById(R.id.view_account_personal_info_error_phNum).isShown());

        field(home, R.id.view_account_personal_info_fn_editText).setText("Ann");
        field(home, R.id.view_account_personal_info_phNum_editText).setText("555-01x");
        Support.tap(home.findViewById(R.id.mainActivity_topBarRightButton));
        assertTrue(home.findViewById(R.id.view_account_personal_info_error_phNum).isShown());
        assertFalse(home.findViewById(R.id.view_account_personal_info_error_fn).isShown());

        // Leaves half a second for any request to reach the server before checking that the title
        // still holds its old value, which shows that neither refused save was sent.
        Thread.sleep(500);
        assertEquals(title, Support.server().getAccount(ANN).get("title"));
    }
}
