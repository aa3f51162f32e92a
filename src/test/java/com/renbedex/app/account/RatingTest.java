/*
 * Sets the remote-config launch threshold to one, logs in and waits for the rating prompt. It then
 * checks that tapping the fifth star starts an ACTION_VIEW intent for the app's Play Store market
 * URI.
 */
package com.renbedex.app.account;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void promptsAtTheLaunchRemoteConfigSetsAndOpensThePlayStore() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(FirebaseRemoteConfig.LOCAL_SETTINGS_NAME, 0)
                .edit().putString("app_rating_open_after_logins", "1").commit();
        MainActivity home = Support.home("ann.archer@bluewave.example", "Archer2024!");
        // The star view may not exist until the prompt is inflated, so the wait checks for null
        // before calling isShown.
        Support.waitFor("the rating prompt", () -> home.findViewById(R.id.rateView_star5) != null && home.findViewById(R.id.rateView_star5).isShown());
        assertEquals(home.getString(R.string.notNow), ((android.widget.TextView) home.findViewById(R.id.rateViewRejectButton)).getText().toString());

        Support.tap(home.findViewById(R.id.rateView_star5));
        // Waits with peekNextStartedActivity, which leaves the intent queued for the
        // getNextStartedActivity call below.
        Support.waitFor("the Play Store", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.renbedex.app"), store.getData());
    }
}
