/*
 * Tracks network connectivity for the SDK through a single, lazily created broadcast receiver
 * registered for connectivity changes on the application context. The connection and Wi-Fi checks
 * query the active network through ConnectivityManager on every call. On each change it broadcasts
 * a map of connected and wifi flags for the UI. If the network returns while the main token is the
 * offline placeholder, it restores a session token before broadcasting.
 */
package com.renbedex.sdk.backend.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.app_view_model.SessionViewModel;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.tools.Broadcaster;
import com.renbedex.sdk.utility.Error;

import java.util.HashMap;
import java.util.Map;

@Keep
public class Reachability extends BroadcastReceiver {

    private static Reachability sharedInstance;

    /**
     * The first call creates the instance and registers it for CONNECTIVITY_ACTION, so the
     * application context must already be available by then.
     */
    public static Reachability getSharedInstance() {

        if (sharedInstance == null) {
            sharedInstance = new Reachability();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            RenbeDex.getApplicationContext().registerReceiver(sharedInstance, filter);
        }

        return sharedInstance;

    }

    /**
     * Private, so that getSharedInstance is the only place an instance is created and registered.
     */
    private Reachability() {

    }

    @Nullable
    private NetworkInfo getNetworkInfo() {
        Context appContext = RenbeDex.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is null when no network is active.
        return cm.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        return isConnected(null);
    }

    public boolean isWiFi() {
        return isWiFi(null);
    }

    /**
     * A null argument means the active network is looked up now; onReceive passes one lookup to
     * both checks so they describe the same network. A network that is still connecting counts as
     * connected.
     */
    private boolean isConnected(NetworkInfo info) {
        if (info == null) info = getNetworkInfo();
        return (info != null && info.isConnectedOrConnecting());
    }

    /**
     * Wi-Fi needs both a connected or connecting network and type TYPE_WIFI.
     */
    private boolean isWiFi(NetworkInfo info) {
        if (info == null) info = getNetworkInfo();
        return (info != null && info.isConnectedOrConnecting()) &&
                info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        // The currently active network is queried, as the broadcast's own NetworkInfo extra may
        // name a network other than the active one.
        NetworkInfo info = getNetworkInfo();
        final boolean connected = this.isConnected(info);
        final boolean wifi = this.isWiFi(info);

        final Map<String, Object> dic = new HashMap<>();
        dic.put("connected", connected);
        dic.put("wifi", wifi);

        // Coming back online while holding the offline placeholder token means a real token is
        // needed before calls can resume.
        if (connected && SessionViewModel.getMainToken().equals("OFFLINE_SESSION_TOKEN")) {

            // When the stored identity has no password, its last used session token is put back
            // without a server call, and the UI broadcast goes out at once.
            if (Identity.getIdentity() != null && Identity.getIdentity().getPassword() == null) {
                SessionViewModel.setMainToken(Identity.getIdentity().getLastUsedSessionToken());
                Broadcaster.broadcast("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI", dic);
                return;
            }

            // Otherwise the token is fetched from the server, and the broadcast is sent once that
            // attempt ends, whether it succeeded or failed.
            SessionViewModel.getMainTokenFromServerAsync(new APICall.APICallListener() {
                @Override
                public void requestSucceeded(Object object) {
                    Broadcaster.broadcast("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI", dic);
                }

                @Override
                public void requestFailed(Error error) {
                    Broadcaster.broadcast("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI", dic);
                }
            });

        } else {
            Broadcaster.broadcast("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI", dic);
        }

    }

}
