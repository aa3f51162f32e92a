/*
 * Checks the three general-settings switches: fingerprint login, auto sync and Wi-Fi-only sync.
 * Each must start at its default, change the RenbeDex singleton when tapped, and keep its new
 * state after the app is re-created. The fingerprint row needs the shadow fingerprint manager to
 * report hardware and one enrolled fingerprint, plus a granted USE_FINGERPRINT permission. toggle
 * finds each switch by the title text of its row.
 */
package com.renbedex.app.account;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.sdk.RenbeDex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String ANN = "ann.archer@bluewave.example";

    /**
     * Searches only the rows the list currently holds as children and returns the switch inside
     * the first row showing the title; if none does, it fails with an AssertionError naming the
     * title.
     */
    private static Switch toggle(MainActivity home, int title) {
        ListView rows = home.findViewById(R.id.generalSettings_listView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (Support.shows(row, home.getString(title))) {
                return row.findViewById(R.id.generalSettingsSwitcherCell_switch);
            }
        }
        throw new AssertionError("no settings row " + home.getString(title));
    }

    @Test
    public void togglesAreKeptAfterARestartAndObeyed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        MainActivity home = Support.home(ANN, "Archer2024!");
        Support.openFromMenu(home, R.id.mainMenuView_settingsBlock);
        // Opening settings requests the fingerprint permission; the test grants it in the shadow
        // application, then delivers the result to the activity by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.USE_FINGERPRINT, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The list grows to three rows once the fingerprint row is added after the grant.
        Support.waitFor("the fingerprint row", () -> ((ViewGroup) home.findViewById(R.id.generalSettings_listView)).getChildCount() == 3);

        assertFalse(toggle(home, R.string.generalSettings_title_touchID).isChecked());
        assertTrue(toggle(home, R.string.generalSettings_title_autoSync).isChecked());
        assertFalse(toggle(home, R.string.generalSettings_title_wifiOnly).isChecked());
        Support.tap(toggle(home, R.string.generalSettings_title_touchID));
        Support.tap(toggle(home, R.string.generalSettings_title_autoSync));
        Support.tap(toggle(home, R.string.generalSettings_title_wifiOnly));
        assertFalse(RenbeDex.getInstance().isAutoSync());
        assertTrue(RenbeDex.getInstance().isSyncOnWifiOnly());

        home.finish();
        // Sets the singleton back to the defaults in memory, so the values read after app.onCreate
        // can only come from what was persisted.
        RenbeDex.getInstance().setAutoSync(true);
        RenbeDex.getInstance().setSyncOnWifiOnly(false);
        app.onCreate();
        assertFalse(RenbeDex.getInstance().isAutoSync());
        assertTrue(RenbeDex.getInstance().isSyncOnWifiOnly());
        // A fresh login must show each switch in its tapped state.
        MainActivity again = Support.home(ANN, "Archer2024!");
        Support.openFromMenu(again, R.id.mainMenuView_settingsBlock);
        assertTrue(toggle(again, R.string.generalSettings_title_touchID).isChecked());
        assertFalse(toggle(again, R.string.generalSettings_title_autoSync).isChecked());
        assertTrue(toggle(again, R.string.generalSettings_title_wifiOnly).isChecked());
    }
}
