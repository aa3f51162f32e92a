/*
 * Drives RatingManager through its rules with remote-config values written straight into the local
 * settings preferences. With these values the prompt becomes due after two launches, becomes due
 * again zero days after a dismissal, and is blocked after two dismissals. Each
 * needToShowRatingView call is checked right after the action that should change its answer.
 */
package com.renbedex.app.account;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.app.utility.RatingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RatingRulesTest {

    @Test
    public void countsLaunchesThenDaysAfterADismissalUntilBlocked() throws Exception {
        // commit writes synchronously, so the values are in place before the main screen is
        // created.
        SharedPreferences.Editor remote = RuntimeEnvironment.getApplication().getSharedPreferences(FirebaseRemoteConfig.LOCAL_SETTINGS_NAME, 0).edit();
        remote.putString("app_rating_open_after_logins", "2").putString("app_rating_open_after_days", "0")
                .putString("app_rating_primary_count", "app_rating_open_after_logins")
                .putString("app_rating_secondary_count", "app_rating_open_after_days")
                .putString("app_rating_max_number_dismissals", "2").commit();
        MainActivity home = Support.home("ann.archer@bluewave.example", "Archer2024!");
        RatingManager rating = RatingManager.sharedInstance();
        assertNull(home.findViewById(R.id.rateViewRejectButton));
        // Right after login, no prompt view exists and the prompt is not yet due.
        assertFalse(rating.needToShowRatingView(home));

        rating.countForRating(home);
        // One more counted launch makes the prompt due, and asking again returns false, so a due
        // answer is given only once.
        assertTrue(rating.needToShowRatingView(home));
        assertFalse(rating.needToShowRatingView(home));

        home.presentRateAppDialog();
        TextView notNow = home.findViewById(R.id.rateViewRejectButton);
        assertEquals(home.getString(R.string.notNow), notNow.getText().toString());
        Support.tap(notNow);
        Thread.sleep(5);
        assertTrue(rating.needToShowRatingView(home));

        home.presentRateAppDialog();
        TextView dontAsk = home.findViewById(R.id.rateViewRejectButton);
        // The second dialog offers the permanent refusal in place of not now; once it is tapped,
        // further counted launches no longer make the prompt due.
        assertEquals(home.getString(R.string.dontShowAgain), dontAsk.getText().toString());
        Support.tap(dontAsk);
        Thread.sleep(5);
        rating.countForRating(home);
        rating.countForRating(home);
        assertFalse(rating.needToShowRatingView(home));
    }
}
