/*
 * Exercises the password form under the account menu. A valid change must show a success message,
 * update the stored password of the last logged-in user and allow logging in with the new value. A
 * wrong current password or a too-weak new one must show the matching error. openPassword opens
 * the form and submit fills and sends it; submit returns the same activity, so one form can be
 * tried more than once.
 */
package com.renbedex.app.account;

import android.widget.EditText;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Writes the same value into the new and confirm fields, so only the current-password and
     * complexity rules are exercised, then sends the form with the top bar's right button.
     */
    private static MainActivity submit(MainActivity home, String current, String next) {
        ((EditText) home.findViewById(R.id.view_account_password_current_password)).setText(current);
        ((EditText) home.findViewById(R.id.view_account_password_new_password)).setText(next);
        ((EditText) home.findViewById(R.id.view_account_password_confirm_password)).setText(next);
        Support.tap(home.findViewById(R.id.mainActivity_topBarRightButton));
        return home;
    }

    private static MainActivity openPassword(String email, String password) throws Exception {
        MainActivity home = Support.home(email, password);
        Support.openFromMenu(home, R.id.mainMenuView_accountBlock);
        Support.tap(home.findViewById(R.id.accountViewPhone_passwordTextView));
        return home;
    }

    @Test
    public void changesThePasswordAndLogsInWithTheNewOne() throws Exception {
        MainActivity home = submit(openPassword("bob.baker@bluewave.example", "Baker2024!"), "Baker2024!", "Harbour#2025");
        Support.waitFor("the confirmation", () -> Support.shows(home.getWindow().getDecorView(), home.getString(R.string.password_update_succeeded)));
        assertEquals("Harbour#2025", UserData.lastLoggedInUserData().getPassword());

        // Logs in again with the new password; the returned screen is not used.
        Support.home("bob.baker@bluewave.example", "Harbour#2025");
    }

    @Test
    public void refusesAWrongCurrentPasswordAndOneBreakingTheRules() throws Exception {
        // Archer2023! is not this account's password, so the wrong-password message and its field
        // error are expected.
        MainActivity home = submit(openPassword("ann.archer@bluewave.example", "Archer2024!"), "Archer2023!", "Harbour#2025");
        Support.waitFor("the wrong password message", () -> Support.shows(home.getWindow().getDecorView(), home.getString(R.string.wrong_password_error)));
        assertTrue(home.findViewById(R.id.view_account_password_old_password_error).isShown());

        // short1 is six characters with lowercase letters and a digit but no uppercase letter.
        submit(home, "Archer2024!", "short1");
        Support.waitFor("the complexity message", () -> Support.shows(home.getWindow().getDecorView(), home.getString(R.string.password_not_complex_enough_error)));
        assertTrue(home.findViewById(R.id.view_account_password_new_password_error).isShown());

        ((EditText) home.findViewById(R.id.view_account_password_new_password)).setText("short1");
        // With short1 in the field, the hint panel must colour red only the rules it breaks, which
        // are at least eight characters and one uppercase letter; the lowercase and number hints
        // stay in another colour.
        Support.tap(home.findViewById(R.id.view_account_password_info_btn));
        int red = home.getColor(R.color.textColorRed);
        assertEquals(red, ((TextView) home.findViewById(R.id.view_password_help_hint8moreChars_textView)).getCurrentTextColor());
        assertEquals(red, ((TextView) home.findViewById(R.id.view_password_help_hint1uppercase_textView)).getCurrentTextColor());
        assertFalse(red == ((TextView) home.findViewById(R.id.view_password_help_hint1lowercase_textView)).getCurrentTextColor());
        assertFalse(red == ((TextView) home.findViewById(R.id.view_password_help_hint1Number_textView)).getCurrentTextColor());
    }
}
