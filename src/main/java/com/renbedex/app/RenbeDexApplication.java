package com.renbedex.app;

import android.app.Application;

import com.renbedex.app.user_interface.settings.AppSettings;
import com.renbedex.app.utility.Util;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.RenbeDexContextProvider;

import androidkeystore.AndroidKeyStoreProvider;

/**
 * The app's start: hands the SDK its context provider before anything else touches the SDK, then
 * puts back what the user chose earlier: the selected environment's server address and the saved
 * auto-sync and Wi-Fi-only sync settings (otherwise applied only when toggled in Settings).
 */
public class RenbeDexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        RenbeDex.setContextProvider(new RenbeDexContextProvider() {
            @Override
            public Application getApplicationContext() {
                return RenbeDexApplication.this;
            }
        });

        // The device key store ("AndroidKeyStore") that the fingerprint log-in opens; a device
        // registers it itself, here the software stand-in is registered before any screen runs.
        AndroidKeyStoreProvider.install();

        Environment environment = EnvironmentsViewModel.getCurrentEnvironment();
        if (environment != null) {
            RenbeDex.getInstance().setServerAddress(environment.getServerURL());
        }

        AppSettings appSettings = Util.loadAppSettings();
        RenbeDex.getInstance().setAutoSync(appSettings.isAutoSync());
        RenbeDex.getInstance().setSyncOnWifiOnly(appSettings.isWifiSyncOnly());
    }
}
