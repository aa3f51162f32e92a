/*
 * Keeps one process-wide instance that copies selected Firebase Remote Config values into a map
 * and pushes that map to a single weakly held listener. fetchSettings first publishes the defaults
 * or last activated values, then fetches from the server and publishes again after activation, or
 * republishes the old values when the fetch fails. Every publish goes through applySettings, which
 * rewrites all nine keys. getStringValueForKey reads the same map, so it sees nothing before the
 * first publish.
 */
package com.renbedex.app.utility;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.renbedex.app.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FirebaseConfigManager
{
    public static final String APP_RATING_OPEN_AFTER_LOGINS = "app_rating_open_after_logins";
    public static final String APP_RATING_OPEN_AFTER_DAYS = "app_rating_open_after_days";
    public static final String APP_RATING_PRIMARY_COUNT = "app_rating_primary_count";
    public static final String APP_RATING_SECONDARY_COUNT = "app_rating_secondary_count";
    public static final String APP_RATING_MAX_NUM_DISMISSALS = "app_rating_max_number_dismissals";

    public static final String ENVIRONMENT_US_KEY = "us";
    public static final String ENVIRONMENT_CA_KEY = "ca";
    public static final String ENVIRONMENT_AU_KEY = "au";
    public static final String ENVIRONMENT_EU_KEY = "eu";

    /**
     * Passed to fetch as the cache expiration, so a fetch within this many seconds of the last
     * successful one is served from cached values rather than the network.
     */
    private static final long FETCH_INTERVAL_SECONDS = 86400L; // 24h
    private static FirebaseConfigManager sharedInstance;

    /**
     * Held weakly so this long-lived instance does not keep a listener such as an activity alive;
     * each setListener call replaces the previous listener.
     */
    private WeakReference<FirebaseConfigManagerListener> listener;
    /**
     * Filled only by applySettings, with Integer values for the login, day and dismissal keys and
     * String values for the others.
     */
    private Map<String, Object> values;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static FirebaseConfigManager getSharedInstance()
    {
        // If there is no instance available... create new one
        if(sharedInstance == null) sharedInstance = new FirebaseConfigManager();

        return sharedInstance;
    }

    private FirebaseConfigManager()
    {
        this.values = new HashMap<>();

        // Initialize firebase
        this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // getString returns these XML defaults until a fetch is activated, so applySettings has
        // values before any network response.
        this.mFirebaseRemoteConfig.setDefaults(R.xml.remote_config);
    }

    public void setListener(FirebaseConfigManagerListener listener)
    {
        this.listener = new WeakReference<>(listener);
        // A listener set after a publish gets the current map at once; before any publish the map
        // is empty and nothing is sent.
        if (this.values.size() > 0) this.listener.get().settingsFetched(values);
    }

    public String getStringValueForKey(String key)
    {
        // Only valid for String-valued keys: the login, day and dismissal keys hold Integer, so
        // the cast throws ClassCastException, and an unpublished key gives null.
        return (String)values.get(key);
    }

    public void fetchSettings(Activity activity)
    {
        // Apply settings to render them, a network request will take place after this method
        this.applySettings();

        // Both callbacks are scoped to the activity and are dropped if it stops first; when the
        // task fails with an exception, both the else branch and onFailure run, so the listener
        // can get the same settings twice.
        this.mFirebaseRemoteConfig.fetch(FETCH_INTERVAL_SECONDS)
                .addOnCompleteListener(
                        activity,
                        new OnCompleteListener<Void>()
                        {
                            @Override
                            public void onComplete(@NonNull Task<Void> task)
                            {
                                if (task.isSuccessful())
                                {
                                    // Activate, so that the settings applied are the fetched ones
                                    mFirebaseRemoteConfig.activateFetched();

                                    try
                                    {
                                        // Apply settings
                                        applySettings();
                                    } catch(Exception exception)
                                    {
                                        exception.printStackTrace();
                                    }
                                }
                                else
                                {
                                    // In case of failure or a timeout, just apply latest settings
                                    applySettings();

                                    Log.d("FIREBASE", "Task failed");
                                }
                            }
                        })
                .addOnFailureListener(
                        activity,
                        new OnFailureListener()
                        {
                            @Override
                            public void onFailure(@NonNull Exception exception)
                            {
                                exception.printStackTrace();
                                // Apply settings in case of exception
                                applySettings();
                            }
                        });
    }

    /**
     * Each key overwrites its map entry, with the login, day and dismissal counts parsed by
     * Integer.parseInt; a non-integer value throws NumberFormatException before the listener is
     * called, leaving earlier entries already updated.
     */
    private void applySettings()
    {
        // APP STORE RATING
        String openLoginCountString = this.mFirebaseRemoteConfig.getString(APP_RATING_OPEN_AFTER_LOGINS);
        this.values.put(APP_RATING_OPEN_AFTER_LOGINS, Integer.parseInt(openLoginCountString));

        String openDaysString = this.mFirebaseRemoteConfig.getString(APP_RATING_OPEN_AFTER_DAYS);
        this.values.put(APP_RATING_OPEN_AFTER_DAYS, Integer.parseInt(openDaysString));

        String appRatingPrimaryCount = this.mFirebaseRemoteConfig.getString(APP_RATING_PRIMARY_COUNT);
        this.values.put(APP_RATING_PRIMARY_COUNT, appRatingPrimaryCount);

        String appRatingSecondaryCount = this.mFirebaseRemoteConfig.getString(APP_RATING_SECONDARY_COUNT);
        this.values.put(APP_RATING_SECONDARY_COUNT, appRatingSecondaryCount);

        String appRatingMaxNumDismissals = this.mFirebaseRemoteConfig.getString(APP_RATING_MAX_NUM_DISMISSALS);
        this.values.put(APP_RATING_MAX_NUM_DISMISSALS, Integer.parseInt(appRatingMaxNumDismissals));

        // USE REGIONS
        String euUrl = this.mFirebaseRemoteConfig.getString(ENVIRONMENT_EU_KEY);
        this.values.put(ENVIRONMENT_EU_KEY, euUrl);

        String auUrl = this.mFirebaseRemoteConfig.getString(ENVIRONMENT_AU_KEY);
        this.values.put(ENVIRONMENT_AU_KEY, auUrl);

        String usUrl = this.mFirebaseRemoteConfig.getString(ENVIRONMENT_US_KEY);
        this.values.put(ENVIRONMENT_US_KEY, usUrl);

        String caUrl = this.mFirebaseRemoteConfig.getString(ENVIRONMENT_CA_KEY);
        this.values.put(ENVIRONMENT_CA_KEY, caUrl);

        // If listener is available, pass all settings to listener
        if(this.listener != null && this.listener.get() != null)
        {
            this.listener.get().settingsFetched(this.values);
        }
    }
}
