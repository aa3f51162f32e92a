/*
 * Checks the upgrade-plan screen for three accounts against the licence data held by
 * Support.server(). The first has a paid yearly plan with an expiry date and a link to
 * cancellation help, the second an expired paid plan, and the third the free plan of a newly
 * signed-up user. openPlan navigates through settings to the screen, text reads a label, and
 * license takes the account's first licence. assertPlanOffersNothingToBuy checks that a shown
 * product list is empty and the cancel block is hidden.
 */
package com.renbedex.app.account;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.app.AppUserViewModel;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.app.user_interface.web_content.WebContentActivity;
import com.renbedex.sdk.SignUpListener;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.utility.Error;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    private static MainActivity openPlan(String email, String password) throws Exception {
        MainActivity home = Support.home(email, password);
        Support.openFromMenu(home, R.id.mainMenuView_settingsBlock);
        Support.tap(home.findViewById(R.id.settingsViewContainer_upgradePlanTextView));
        return home;
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Follows account, then licenses, and takes element 0, so only the first licence is checked.
     */
    private static Map<?, ?> license(String email) {
        return (Map<?, ?>) ((List<?>) ((Map<?, ?>) Support.server().getAccount(email).get("account")).get("licenses")).get(0);
    }

    /**
     * The list must be visible yet hold no products, and no cancel entry may be offered.
     */
    private static void assertPlanOffersNothingToBuy(MainActivity home) {
        ListView products = home.findViewById(R.id.settings_upgradePlan_ProductslistView);
        assertTrue(products.isShown());
        assertEquals(0, products.getAdapter().getCount());
        assertFalse(home.findViewById(R.id.settings_upgradePlan_cancelSubscriptionBlock).isShown());
    }

    @Test
    public void showsTheServersPlanAndOpensTheCancelPage() throws Exception {
        String ann = "ann.archer@bluewave.example";
        MainActivity home = openPlan(ann, "Archer2024!");
        Map<?, ?> license = license(ann);
        // paidUntil is an ISO-8601 instant string; the screen must show it as a US-English
        // weekday, month, day and year.
        Date paidUntil = Date.from(Instant.parse((String) license.get("paidUntil")));
        assertEquals("Professional Plan", text(home, R.id.settings_upgradePlan_currentPlanNameTextView));
        assertEquals(" - Yearly", text(home, R.id.settings_upgradePlan_currentPlanRemainingTextView));
        assertEquals(((Map<?, ?>) license.get("plan")).get("description"), text(home, R.id.settings_upgradePlan_currentPlanDescriptionTextView));
        assertEquals(home.getString(R.string.title_currentPlanExpires), text(home, R.id.settings_upgradePlan_currentPlanExpiresTextView));
        assertEquals(new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US).format(paidUntil), text(home, R.id.settings_upgradePlan_expiryTextView));
        // A current paid plan shows no product list, and the billing processor reports no owned
        // subscriptions, so the plan shown comes from the server licence.
        assertFalse(home.findViewById(R.id.settings_upgradePlan_ProductslistView).isShown());
        assertTrue(home.getBillingProcessor().listOwnedSubscriptions().isEmpty());

        Support.tap(home.findViewById(R.id.settings_upgradePlan_cancelSubscriptionBlock));
        Intent cancel = shadowOf(home).getNextStartedActivity();
        // The cancel intent is replayed into a WebContentActivity to check the help title and that
        // the web view loaded a Google support page.
        Activity page = Robolectric.buildActivity(WebContentActivity.class, cancel).setup().get();
        assertTrue(Support.shows(page.getWindow().getDecorView(), home.getString(R.string.title_howToCancelSubscriptions)));
        WebView web = page.findViewById(R.id.webContentView_webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://support.google.com/"));
    }

    @Test
    public void showsAFreeAndAnExpiredPlanWithNothingBought() throws Exception {
        MainActivity expired = openPlan("carl.carter@contoso.example", "Carter2024!");
        assertEquals("Professional Plan", text(expired, R.id.settings_upgradePlan_currentPlanNameTextView));
        assertEquals(expired.getString(R.string.title_currentPlanExpired), text(expired, R.id.settings_upgradePlan_currentPlanExpiresTextView));
        assertPlanOffersNothingToBuy(expired);

        // Holds whichever of the user or the error the listener receives; an AtomicReference lets
        // the callback publish its value to the waiting test thread.
        AtomicReference<Object> signUp = new AtomicReference<>();
        AppUserViewModel.getInstance().signUp("Erin", "Ellis", "erin.ellis@example.com", "Ellis#2024", new SignUpListener() {
            @Override
            public void signUpSucceeded(User user) {
                signUp.set(user);
            }

            @Override
            public void signUpFailed(Error error) {
                signUp.set(error);
            }
        });
        // The wait ends on failure as well as success; only the login below depends on the account
        // having been created.
        Support.waitFor("the sign-up", () -> signUp.get() != null);
        MainActivity free = openPlan("erin.ellis@example.com", "Ellis#2024");
        assertEquals("Free Plan", text(free, R.id.settings_upgradePlan_currentPlanNameTextView));
        // A free plan has no billing-period suffix and is labelled as expiring, not expired.
        assertEquals("", text(free, R.id.settings_upgradePlan_currentPlanRemainingTextView));
        assertEquals(free.getString(R.string.title_currentPlanExpires), text(free, R.id.settings_upgradePlan_currentPlanExpiresTextView));
        assertPlanOffersNothingToBuy(free);
    }
}
