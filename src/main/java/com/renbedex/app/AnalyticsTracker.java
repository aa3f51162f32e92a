/*
 * Turns the two app enums into analytics hits: logScreen sends a screen view named by
 * Screen.toString, and logEvent sends an event whose action is Event.getAction. Both methods fetch
 * the tracker through getTracker on every call instead of holding one, so a change in the SDK's
 * restricted state takes effect on the very next call. The only shared state is lastLoggedScreen.
 * logScreen reads and writes it to drop back-to-back views of one screen, and logEvent never
 * touches it. Each hit that is sent is also written to the debug log under the tag
 * GoogleAnalytics.
 */
package com.renbedex.app;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renbedex.sdk.RenbeDex;

/**
 * Sends the app's own screen views and UI events to the analytics tracker, in the same way as the
 * SDK's com.renbedex.sdk.AnalyticsTracker: every call first asks getTracker and does nothing when it
 * returns null, so logging stays silent while the SDK reports a restricted environment.
 */
public class AnalyticsTracker {

    /**
     * Last screen actually sent, so a repeated view of the same screen is not sent twice.
     */
    private static AnalyticsTracker.Screen lastLoggedScreen = null;

    /**
     * App screens that can be reported; the reported name comes from toString.
     */
    public enum Screen {
        /**
         * Constants are matched by name in toString, so a new screen needs its own case there or
         * it reports an empty name.
         */
        ADD_DOCUMENT_SCREEN,
        DASHBOARD,
        GENERAL_SETTINGS_SCREEN,
        HELP_SCREEN,
        LANDING_PAGE,
        LIBRARY_SCREEN,
        PASSWORDS_SCREEN,
        PERSONAL_INFORMATION_SCREEN,
        PLAN_UPGRADE_SCREEN,
        QUEUE_SCREEN,
        SIGNATURES_SCREEN,
        TEMPLATES_SCREEN,
        TRANSACTIONS_SCREEN;

        /**
         * Overrides the enum's default toString, which would give the constant's name, so the
         * debug log and the tracker's screen name both get the readable text; for example
         * DASHBOARD reports "Dashboard Page" and QUEUE_SCREEN reports "Sync Queue Page".
         */
        public String toString() {
            switch (this) {
                case ADD_DOCUMENT_SCREEN:
                    return "Add Document Page";
                case DASHBOARD:
                    return "Dashboard Page";
                case GENERAL_SETTINGS_SCREEN:
                    return "General Settings Page";
                case HELP_SCREEN:
                    return "Help Page";
                case LANDING_PAGE:
                    return "Landing Page";
                case LIBRARY_SCREEN:
                    return "Library Page";
                case PASSWORDS_SCREEN:
                    return "Password Page";
                case PERSONAL_INFORMATION_SCREEN:
                    return "Personal Information Page";
                case PLAN_UPGRADE_SCREEN:
                    return "Plan Upgrade Page";
                case QUEUE_SCREEN:
                    return "Sync Queue Page";
                case SIGNATURES_SCREEN:
                    return "Signatures Page";
                case TEMPLATES_SCREEN:
                    return "Templates Page";
                case TRANSACTIONS_SCREEN:
                    return "Transactions Page";
                // Every constant above has its own case, so this line is reached only by a
                // constant added without one, and that constant then reports an empty screen name.
                default:
                    return "";
            }
        }
    }

    /**
     * App UI actions that can be reported; only the text from getAction reaches the hit.
     */
    public enum Event {
        /**
         * A new constant needs a matching case in getAction, or its hits carry an empty action.
         */
        ACCOUNT_LOGOUT_BUTTON,
        ACCOUNT_PASSWORD_CHANGE_PASSWORD,
        ACCOUNT_PASSWORD_HELP_BUTTON,
        ACCOUNT_PASSWORD_TAB_SELECTION,
        ACCOUNT_PROFILE_TAB_SELECTION,
        ACCOUNT_SIGNATURES_TAB_SELECTION,
        ACCOUNT_SIGNATURE_DELETE,
        ACCOUNT_SIGNATURE_MODIFY,
        ACCOUNT_UPDATE_PROFILE,
        ADD_DOCUMENT_LIBRARY_SCREEN_ADD_BUTTON,
        ADD_DOCUMENT_LIBRARY_SCREEN_BACK_BUTTON,
        ADD_DOCUMENT_SCREEN_CAMERA_BUTTON,
        ADD_DOCUMENT_SCREEN_CLOSE_BUTTON,
        ADD_DOCUMENT_SCREEN_GALLERY_BUTTON,
        ADD_DOCUMENT_SCREEN_LIBRARY_BUTTON,
        DASHBOARD_COMPLETED_BUTTON,
        DASHBOARD_DRAFTS_BUTTON,
        DASHBOARD_EXPIRING_SOON_BUTTON,
        DASHBOARD_IN_PROGRESS_BUTTON,
        DASHBOARD_REQUIRES_SIGNATURE_BUTTON,
        DASHBOARD_START_NEW_TRANSACTION_BUTTON,
        LIBRARY_ADD_NEW_DOCUMENT_BUTTON,
        LIBRARY_DELETE_DOCUMENT_BUTTON,
        LIBRARY_EDIT_DOCUMENT_BUTTON,
        LIBRARY_RENAME_DOCUMENT,
        LOGIN_START_SIGNING_BUTTON,
        MAIN_MENU_ACCOUNT_ITEM,
        MAIN_MENU_DASHBOARD_MENU_ITEM,
        MAIN_MENU_HELP_ITEM,
        MAIN_MENU_LIBRARY_ITEM,
        MAIN_MENU_SETTINGS_ITEM,
        MAIN_MENU_SYNC_QUEUE_ITEM,
        MAIN_MENU_TEMPLATES_ITEM,
        MAIN_MENU_TRANSACTIONS_MENU_ITEM,
        ONLINE_STATUS_STOP_ALL_BUTTON,
        ONLINE_STATUS_STOP_SYNCHRONIZE,
        ONLINE_STATUS_SYNCHRONIZE_ALL_BUTTON,
        ONLINE_STATUS_SYNCHRONIZE_TRANSACTION_BUTTON,
        SELECT_TRANSACTION,
        SETTINGS_AUTO_SYNCHRONIZE_TOGGLE,
        SETTINGS_AUTO_WIFI_SYNC_TOGGLE,
        SETTINGS_CANCELLATION_LINK,
        SETTINGS_ENABLE_TOUCHID,
        SETTINGS_GENERAL_TAB_SELECTION,
        SETTINGS_SUBSCRIPTIONS_TAB_SELECTION,
        SETTINGS_UPGRADE_MONTHLY_SELECTION,
        SETTINGS_UPGRADE_YEARLY_SELECTION,
        SIGNUP_READYTOSIGN_BUTTON,
        SPLASH_LOGIN_BUTTON,
        SPLASH_SIGNUP_BUTTON,
        TEMPLATES_DOWNLOAD_BUTTON,
        TEMPLATES_FILTER_BUTTON,
        TEMPLATES_FILTER_SELECT_ALL,
        TEMPLATES_FILTER_SELECT_MY,
        TEMPLATES_FILTER_SELECT_SAVED,
        TEMPLATES_REFRESH_DOWNLOADED_BUTTON,
        TEMPLATES_REMOVE_DOWNLOADED_BUTTON,
        TRANSACTIONS_DELETE_BUTTON,
        TRANSACTIONS_FILTERS_BUTTON,
        TRANSACTIONS_START_NEW_BUTTON;

        /**
         * Maps each constant to the action text sent with the hit, e.g.
         * DASHBOARD_IN_PROGRESS_BUTTON sends "Waiting on others button"; name() is not used, so
         * renaming a constant does not change what is reported.
         */
        public String getAction() {
            switch (this) {
                case ACCOUNT_LOGOUT_BUTTON:
                    return "Log out button";
                case ACCOUNT_PASSWORD_CHANGE_PASSWORD:
                    return "Change password";
                case ACCOUNT_PASSWORD_HELP_BUTTON:
                    return "Password help button";
                case ACCOUNT_PASSWORD_TAB_SELECTION:
                    return "Select Password tab";
                case ACCOUNT_PROFILE_TAB_SELECTION:
                    return "Select Profile tab";
                case ACCOUNT_SIGNATURES_TAB_SELECTION:
                    return "Select Signatures tab";
                case ACCOUNT_SIGNATURE_DELETE:
                    return "Delete signature";
                case ACCOUNT_SIGNATURE_MODIFY:
                    return "Modify signature";
                case ACCOUNT_UPDATE_PROFILE:
                    return "Update profile";
                case ADD_DOCUMENT_LIBRARY_SCREEN_ADD_BUTTON:
                    return "Add document from library button";
                case ADD_DOCUMENT_LIBRARY_SCREEN_BACK_BUTTON:
                    return "Library back button";
                case ADD_DOCUMENT_SCREEN_CAMERA_BUTTON:
                    return "Camera button";
                case ADD_DOCUMENT_SCREEN_CLOSE_BUTTON:
                    return "Add document close button";
                case ADD_DOCUMENT_SCREEN_GALLERY_BUTTON:
                    return "Gallery button";
                case ADD_DOCUMENT_SCREEN_LIBRARY_BUTTON:
                    return "Library button";
                case DASHBOARD_COMPLETED_BUTTON:
                    return "Completed button";
                case DASHBOARD_DRAFTS_BUTTON:
                    return "Drafts button";
                case DASHBOARD_EXPIRING_SOON_BUTTON:
                    return "Expiring soon button";
                case DASHBOARD_IN_PROGRESS_BUTTON:
                    return "Waiting on others button";
                case DASHBOARD_REQUIRES_SIGNATURE_BUTTON:
                    return "Requires your signature button";
                // Gives the same text as TRANSACTIONS_START_NEW_BUTTON, so hits from these two
                // buttons cannot be told apart by their action.
                case DASHBOARD_START_NEW_TRANSACTION_BUTTON:
                    return "Start new transaction button";
                case LIBRARY_ADD_NEW_DOCUMENT_BUTTON:
                    return "Add new document button";
                case LIBRARY_DELETE_DOCUMENT_BUTTON:
                    return "Delete document button";
                case LIBRARY_EDIT_DOCUMENT_BUTTON:
                    return "Edit document button";
                case LIBRARY_RENAME_DOCUMENT:
                    return "Rename document";
                case LOGIN_START_SIGNING_BUTTON:
                    return "Start signing button";
                case MAIN_MENU_ACCOUNT_ITEM:
                    return "Menu Account item";
                case MAIN_MENU_DASHBOARD_MENU_ITEM:
                    return "Menu Dashboard item";
                case MAIN_MENU_HELP_ITEM:
                    return "Menu Help item";
                case MAIN_MENU_LIBRARY_ITEM:
                    return "Menu Library item";
                case MAIN_MENU_SETTINGS_ITEM:
                    return "Menu Settings item";
                case MAIN_MENU_SYNC_QUEUE_ITEM:
                    return "Menu Sync queue item";
                case MAIN_MENU_TEMPLATES_ITEM:
                    return "Menu Templates item";
                case MAIN_MENU_TRANSACTIONS_MENU_ITEM:
                    return "Menu Transactions item";
                case ONLINE_STATUS_STOP_ALL_BUTTON:
                    return "Stop all button";
                case ONLINE_STATUS_STOP_SYNCHRONIZE:
                    return "Stop synchronizing transaction";
                case ONLINE_STATUS_SYNCHRONIZE_ALL_BUTTON:
                    return "Synchronize all button";
                case ONLINE_STATUS_SYNCHRONIZE_TRANSACTION_BUTTON:
                    return "Synchronize transaction button";
                case SELECT_TRANSACTION:
                    return "Select transaction";
                case SETTINGS_AUTO_SYNCHRONIZE_TOGGLE:
                    return "Auto synchronize toggle";
                case SETTINGS_AUTO_WIFI_SYNC_TOGGLE:
                    return "Synchronize on Wi-Fi only toggle";
                case SETTINGS_CANCELLATION_LINK:
                    return "How to cancel link";
                case SETTINGS_ENABLE_TOUCHID:
                    return "Fingerprint log-in toggle";
                case SETTINGS_GENERAL_TAB_SELECTION:
                    return "Select General tab";
                case SETTINGS_SUBSCRIPTIONS_TAB_SELECTION:
                    return "Select Upgrade plan tab";
                case SETTINGS_UPGRADE_MONTHLY_SELECTION:
                    return "Select monthly plan";
                case SETTINGS_UPGRADE_YEARLY_SELECTION:
                    return "Select yearly plan";
                case SIGNUP_READYTOSIGN_BUTTON:
                    return "Ready to sign button";
                case SPLASH_LOGIN_BUTTON:
                    return "Log in button";
                case SPLASH_SIGNUP_BUTTON:
                    return "Sign up button";
                case TEMPLATES_DOWNLOAD_BUTTON:
                    return "Download template button";
                case TEMPLATES_FILTER_BUTTON:
                    return "Filter templates button";
                case TEMPLATES_FILTER_SELECT_ALL:
                    return "Select All Templates filter";
                case TEMPLATES_FILTER_SELECT_MY:
                    return "Select My Templates filter";
                case TEMPLATES_FILTER_SELECT_SAVED:
                    return "Select Saved for Offline Use filter";
                case TEMPLATES_REFRESH_DOWNLOADED_BUTTON:
                    return "Refresh downloaded template button";
                case TEMPLATES_REMOVE_DOWNLOADED_BUTTON:
                    return "Remove downloaded template button";
                case TRANSACTIONS_DELETE_BUTTON:
                    return "Delete transaction button";
                case TRANSACTIONS_FILTERS_BUTTON:
                    return "Transaction filters button";
                case TRANSACTIONS_START_NEW_BUTTON:
                    return "Start new transaction button";
                // Every constant above has its own case, so only a constant added without one
                // lands here and sends an empty action.
                default:
                    return "";
            }
        }
    }

    /**
     * Sends one hit per call with no deduplication, so repeated taps each produce a hit; getAction
     * is called only after the tracker check, so a null event goes unnoticed while logging is
     * restricted.
     */
    public static void logEvent(AnalyticsTracker.Event event) {
        Tracker tracker = getTracker();
        if (tracker == null) {
            return;
        }

        String action = event.getAction();
        // Logged at debug level before the send, with exactly the text that goes into the hit.
        Log.d("GoogleAnalytics", action);
        // Only the action is set on the builder, so the hit carries no category, label or value;
        // because logScreen sets the screen name on the tracker itself, this event hit also
        // carries the last screen name sent.
        tracker.send(new HitBuilders.EventBuilder().setAction(action).build());
    }

    /**
     * The duplicate check runs before the tracker is fetched: for the calls LANDING_PAGE,
     * LANDING_PAGE, DASHBOARD, LANDING_PAGE, the second call returns here and the other three are
     * sent, because only the immediately preceding screen is compared.
     */
    public static void logScreen(AnalyticsTracker.Screen screen) {
        if (lastLoggedScreen == screen) {
            return;
        }

        // Fetched after the duplicate check, so a repeated screen returns without asking the SDK
        // anything.
        Tracker tracker = getTracker();
        if (tracker == null) {
            return;
        }

        // Recorded only once a tracker exists, so a screen skipped while logging is restricted is
        // not treated as sent and goes out on its next call after logging is allowed again.
        lastLoggedScreen = screen;

        Log.d("GoogleAnalytics", screen.toString());
        // The screen name is set on the tracker and the builder adds nothing of its own, so this
        // line must come before send for the view to be attributed to this screen.
        tracker.setScreenName(screen.toString());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Null while the SDK reports a restricted environment, which silences both log methods.
     */
    private static Tracker getTracker() {
        // Asked on every call and never cached, so both log methods follow the SDK's current
        // answer; a null from getGATracker silences logging in the same way, since both callers
        // only check for null.
        if (RenbeDex.getInstance().isRestrictedEnvironmentForEventLogging()) {
            return null;
        } else {
            return RenbeDex.getInstance().getGATracker();
        }
    }
}
