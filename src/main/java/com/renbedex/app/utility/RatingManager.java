/*
 * Decides when to show an app-rating prompt, using thresholds from a fetched remote settings map
 * and counters kept in private SharedPreferences. A single shared instance registers itself as the
 * config listener, so settingsFetched swaps in the settings that needToShowRatingView later reads.
 * countForRating adds one login per call, and the first count also stamps a start time.
 * needToShowRatingView compares the login count or the elapsed days with the thresholds, and it
 * restarts the count whenever it answers true. The tap handlers then record the user's reaction:
 * rating or "don't show again" blocks the prompt for good, and "not now" adds one dismissal.
 */
package com.renbedex.app.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class RatingManager implements FirebaseConfigManagerListener {
    private static RatingManager sharedInstance;
    /**
     * Starts empty, so needToShowRatingView returns false until settingsFetched delivers a
     * non-empty map. Each fetch replaces the whole map rather than merging into it.
     */
    private Map<String, Object> settingsMap = new HashMap<>();
    /**
     * Every counter and flag below lives in this one private preferences file. Renaming any of
     * these key strings loses the stored value, and that count then starts again from its default.
     */
    private final String FIREBASE_SHARED_PREFERENCES = "com.vasco.renbeDex.android.app.RatingManager.sharedPreferences";
    private final String LOGIN_COUNT_KEY = "com.vasco.renbeDex.android.app.RatingManager.LoginCount.key";
    private final String NUMBER_OF_DIALOG_DISMISSAL_KEY = "com.vasco.renbeDex.android.app.RatingManager.NumberOfDialogDismissal.key";
    private final String FIRST_LOGIN_TIME = "com.vasco.renbeDex.android.app.RatingManager.LoginTime.key";
    private final String DO_NOT_SHOW_AGAIN_KEY = "com.vasco.renbeDex.android.app.RatingManager.doNotShowAgain.key";

    /**
     * The instance is created lazily on the first call, and only then is it registered as the
     * listener. Later calls return the same object without registering again.
     */
    public static RatingManager sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new RatingManager();
            FirebaseConfigManager.getSharedInstance().setListener(sharedInstance);
        }
        return sharedInstance;
    }

    @Override
    public void settingsFetched(Map<String, Object> settings) {
        settingsMap = settings;
    }

    /**
     * Returns false while no settings have arrived or after a permanent block. Otherwise it
     * applies the dismissal cap, then one threshold rule chosen by whether the user has dismissed
     * before. Any true answer resets the login counter and start time first, so the next prompt
     * needs a fresh run of logins or days.
     */
    public boolean needToShowRatingView(Context context) {
        if (settingsMap.size() == 0) {
            return false;
        }
        if (isDialogBlockedForever(context)) {
            return false;
        }

        try {
            // These casts assume exact types. A missing key leaves a null that throws when unboxed
            // or dereferenced below, and a value of another type throws ClassCastException. The
            // catch turns either case into false.
            Integer openAfterLogins = (Integer) settingsMap.get("app_rating_open_after_logins");
            Integer openAfterDays = (Integer) settingsMap.get("app_rating_open_after_days");
            String primaryCountType = (String) settingsMap.get("app_rating_primary_count");
            String secondaryCountType = (String) settingsMap.get("app_rating_secondary_count");
            Integer maxDismissals = (Integer) settingsMap.get("app_rating_max_number_dismissals");

            int totalNumberOfDialogDismissals = getTotalNumberOfDialogDismissals(context);
            // For example, with a maximum of 3, the prompt is never offered again once three "not
            // now" dismissals have been counted.
            if (totalNumberOfDialogDismissals >= maxDismissals) {
                return false;
            }

            int totalNumberOfLogins = getTotalNumberOfLogins(context);
            long firstLogin = getFirstLogin(context);

            // The primary count type applies until the first dismissal and the secondary type
            // after it. Both use the same two thresholds, and the type string must equal one of
            // the two setting key names. Any other string matches no branch and gives false.
            if (totalNumberOfDialogDismissals <= 0 && primaryCountType.equals("app_rating_open_after_logins")) {
                if (totalNumberOfLogins >= openAfterLogins) {
                    resetLoginCount(context);
                    return true;
                }
                return false;
            } else if (totalNumberOfDialogDismissals <= 0 && primaryCountType.equals("app_rating_open_after_days")) {
                // The day threshold becomes milliseconds in long arithmetic, because the 24L
                // promotes the product. For example, 3 days is 3 × 86,400,000 = 259,200,000 ms,
                // and the elapsed time must be strictly greater than that.
                if (System.currentTimeMillis() - firstLogin > (openAfterDays * 24L*60*60*1000)) {
                    resetLoginCount(context);
                    return true;
                }
                return false;
            } else if (totalNumberOfDialogDismissals > 0 && secondaryCountType.equals("app_rating_open_after_logins")) {
                if (totalNumberOfLogins >= openAfterLogins) {
                    resetLoginCount(context);
                    return true;
                }
                return false;
            } else if (totalNumberOfDialogDismissals > 0 && secondaryCountType.equals("app_rating_open_after_days")) {
                if (System.currentTimeMillis() - firstLogin > (openAfterDays * 24L*60*60*1000)) {
                    resetLoginCount(context);
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    @SuppressLint("ApplySharedPref")
    private void increaseLoginCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FIREBASE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int loginCount = sharedPreferences.getInt(LOGIN_COUNT_KEY, 0);
        if (loginCount == 0) {
            editor.putLong(FIRST_LOGIN_TIME, System.currentTimeMillis());
        }

        editor.putInt(LOGIN_COUNT_KEY, ++loginCount);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    private void resetLoginCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FIREBASE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LOGIN_COUNT_KEY, 0);
        editor.putLong(FIRST_LOGIN_TIME, System.currentTimeMillis());
        editor.commit();
    }

    private int getTotalNumberOfLogins(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FIREBASE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(LOGIN_COUNT_KEY, 0);
    }

    @SuppressLint("ApplySharedPref")
    private void increaseNumberOfDialogDismissalCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FIREBASE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int numberOfDialogDismissal = sharedPreferences.getInt(NUMBER_OF_DIALOG_DISMISSAL_KEY, 0);
        editor.putInt(NUMBER_OF_DIALOG_DISMISSAL_KEY, ++numberOfDialogDismissal);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    private void blockDialogFromShowingForever(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FIREBASE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(DO_NOT_SHOW_AGAIN_KEY, true);
        editor.commit();
    }

    private boolean isDialogBlockedForever(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FIREBASE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(DO_NOT_SHOW_AGAIN_KEY, false);
    }

    private int getTotalNumberOfDialogDismissals(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FIREBASE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NUMBER_OF_DIALOG_DISMISSAL_KEY, 0);
    }

    private long getFirstLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FIREBASE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // If no start time was ever stored, the default is the current time. The elapsed time is
        // then about 0, so the day rule cannot fire before the first counted login.
        return sharedPreferences.getLong(FIRST_LOGIN_TIME, System.currentTimeMillis());
    }

    /**
     * Each call counts as one login, so calling it more than once per session makes the login
     * threshold arrive sooner.
     */
    public void countForRating(MainActivity mainActivity) {
        increaseLoginCount(mainActivity);
    }

    /**
     * The permanent block is stored before the store page opens, so the prompt stays off even if
     * the launch fails. The link uses this app's own package name.
     */
    public void handleTapOnStar(int count, Activity activity) {
        Context context = activity;

        String id = activity.getPackageName();
        blockDialogFromShowingForever(context);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + id)));
        } catch (ActivityNotFoundException anfe) {
            // Used only when nothing can handle the market: scheme. This second launch has no
            // catch of its own.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + id)));
        }
    }

    public void handleRejectButton(Context context) {
        // The button's meaning comes from getRejectButtonType, so it must be called with the same
        // stored dismissal count the dialog showed.
        switch (getRejectButtonType(context)) {
            case DO_NOT_SHOW_AGAIN:
                blockDialogFromShowingForever(context);
                break;
            case NOT_NOW:
                increaseNumberOfDialogDismissalCount(context);
                break;
        }
    }

    public RejectButtonType getRejectButtonType(Context context) {
        // The last allowed prompt offers a permanent block instead of "not now". With a maximum of
        // 3, counts 0 and 1 give NOT_NOW and count 2 gives DO_NOT_SHOW_AGAIN. This method has no
        // catch, so the maximum setting must be present as an Integer.
        if (getTotalNumberOfDialogDismissals(context) >= ((Integer) settingsMap.get("app_rating_max_number_dismissals")) - 1) {
            return RejectButtonType.DO_NOT_SHOW_AGAIN;
        }
        return RejectButtonType.NOT_NOW;
    }

    public enum RejectButtonType {
        NOT_NOW, DO_NOT_SHOW_AGAIN;

        /**
         * An overload, not an override of Object.toString. It returns the localized button label
         * from string resources.
         */
        public String toString(Context context) {
            switch(this) {
                case NOT_NOW:
                    return context.getResources().getString(R.string.notNow);
                case DO_NOT_SHOW_AGAIN:
                    return context.getResources().getString(R.string.dontShowAgain);
            }
            return "";
        }
    }

}
