/*
 * Holds three user preferences as a Serializable value. By default auto sync is on, and both
 * Wi-Fi-only sync and touch ID login are off. It also has a public key string under which the
 * settings can be stored.
 */
package com.renbedex.app.user_interface.settings;

import java.io.Serializable;

public class AppSettings implements Serializable {

    public static final String PERSISTENCE_KEY = "com.vasco.renbeDex.android.app.appSettings.persistenceKey";

    private boolean autoSync = true;
    private boolean wifiSyncOnly = false;
    private boolean loginWithTouchID = false;

    // setters

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public void setWifiSyncOnly(boolean wifiSyncOnly) {
        this.wifiSyncOnly = wifiSyncOnly;
    }

    public void setLoginWithTouchID(boolean loginWithTouchID) {
        this.loginWithTouchID = loginWithTouchID;
    }

    // getters

    public boolean isAutoSync() {
        return autoSync;
    }

    public boolean isWifiSyncOnly() {
        return wifiSyncOnly;
    }

    public boolean isLoginWithTouchID() {
        return loginWithTouchID;
    }
}
