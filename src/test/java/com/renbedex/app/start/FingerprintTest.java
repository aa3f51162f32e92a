/*
 * Drives the app as a device user would, through the User helper, to check that a user who turns
 * on fingerprint log-in in settings can later log in by fingerprint alone. Robolectric's shadow
 * fingerprint manager plays the sensor. The test logs in with a password, flips the settings
 * switch, logs out and restarts the process. It then walks from the carousel to the log-in screen
 * and on to the fingerprint screen, and reports a matching finger.
 */
package com.renbedex.app.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.user_interface.login.FingerprintActivity;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    /**
     * A fresh User for each test; leave() destroys its activities afterwards so their timers and
     * receivers do not carry into the next test.
     */
    private final User user = new User();

    @After
    public void leave() {
        user.leave();
    }

    @Test
    public void onceEnabledInSettingsAFingerprintLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission, detected hardware and one enrolled fingerprint are all set before the
        // app first starts, so every screen sees a usable sensor.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        MainActivity home = user.logIn("ann.archer@bluewave.example", "Archer2024!");
        Support.openFromMenu(home, R.id.mainMenuView_settingsBlock);
        user.tapNear(home, "Log in with fingerprint", R.id.generalSettingsSwitcherCell_switch);
        Support.openFromMenu(home, R.id.mainMenuView_accountBlock);
        user.tap(home, R.id.view_account_personal_info_logoutTextview);
        // The restart drops the in-memory session, so the fingerprint log-in below cannot ride on
        // the earlier password log-in.
        user.restart();

        Activity carousel = user.launch();
        user.tap(carousel, R.id.carouselActivity_LoginButton);
        Activity login = user.follow(carousel);
        user.tap(login, R.id.loginView_touchIdBlock);
        Activity fingerprint = user.follow(login);
        assertEquals(FingerprintActivity.class, fingerprint.getClass());
        // Success is reported only once the fingerprint screen has been set up by follow().
        sensor.authenticationSucceeds();
        // Results are handed back one step at a time, fingerprint screen to log-in screen, then
        // log-in screen to carousel, before the carousel is expected to have started home.
        user.back(fingerprint);
        user.back(login);
        assertEquals(MainActivity.class, user.follow(carousel).getClass());
        assertTrue(UserData.isUserLoggedIn());
        assertTrue(UserData.hasSession);
    }
}
