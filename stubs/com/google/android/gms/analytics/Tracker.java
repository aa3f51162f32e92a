/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (the analytics service
 * is not available here). Own code with only the members the SDK calls: it keeps the current
 * screen name, adds it to every hit it sends and writes the hit to the log instead of a server.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.i("GoogleAnalytics", "hit " + hit);
    }
}
