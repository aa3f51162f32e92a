/*
 * Shows a list of on/off settings and saves each toggle as soon as it happens. Every constructor
 * calls initialize. It inflates the layout, creates a fingerprint helper that reports back to this
 * view, loads the stored settings and builds the list adapter over them. Cells report toggles to
 * generalSettingsCell_didChange, which updates the shared settings object, pushes the sync flags
 * to the SDK singleton, logs analytics and saves. Once the view is attached, it checks fingerprint
 * support and asks the host Activity for permission. When permission is granted, the adapter is
 * rebuilt.
 */
package com.renbedex.app.user_interface.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.app.utility.FingerPrintHelper;
import com.renbedex.app.utility.Util;
import com.renbedex.sdk.RenbeDex;

public class GeneralSettingsView extends LinearLayout implements GeneralSettingsAdapter.GeneralSettingsAdapterListener, GeneralSettingsCell.GeneralSettingsCellListener, FingerPrintHelper.FingerPrintHelperListener {
    private ListView listView;
    private GeneralSettingsAdapter adapter;
    /**
     * Loaded in initialize and handed to the adapter. Toggles change this same object in place,
     * and it is saved after every change.
     */
    private AppSettings appSettings;
    private FingerPrintHelper fingerPrintHelper;

    public GeneralSettingsView(Context context) {
        super(context);
        initialize(context);
    }

    public GeneralSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public GeneralSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GeneralSettingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check waits for attachment because the permission request needs the host Activity
        // from getContext(). It runs on every attach, so attaching again can prompt again while
        // permission stays denied.
        checkFingerprintPermission();
    }

    public FingerPrintHelper getFingerPrintHelper() {
        return fingerPrintHelper;
    }

    private void initialize(Context context){
        // In the layout editor nothing is inflated or loaded and every field stays null. The null
        // guard in checkFingerprintPermission relies on this.
        if(isInEditMode())return;
        getReferences(context);
        setupFingerprintHelper(context);
        // Settings must be loaded before setupAdapter, because the adapter is built from
        // appSettings.
        appSettings = Util.loadAppSettings();
        setupAdapter();
    }

    private void getReferences(Context context){
        View view = inflate(context, R.layout.view_settings_general,this);
        listView = (ListView) view.findViewById(R.id.generalSettings_listView);
    }

    /**
     * Replaces any existing adapter with a new one over the current appSettings. It runs once
     * during initialize and again after fingerprint permission is granted.
     */
    public void setupAdapter() {
        adapter = new GeneralSettingsAdapter(getContext(),appSettings);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }



    private void setupFingerprintHelper(Context context){
        fingerPrintHelper = new FingerPrintHelper(context);
        fingerPrintHelper.setListener(this);
    }

    /**
     * Returns without asking when there is no sensor or no enrolled finger. A request is made only
     * when permission is missing and the context is itself an Activity. A context that merely
     * wraps an Activity never triggers it.
     */
    private void checkFingerprintPermission(){
        if(fingerPrintHelper == null)return;

        boolean hardwareDetected = fingerPrintHelper.isHardwareDetected();
        boolean hasEnrolledFingerprints = fingerPrintHelper.hasEnrolledFingerprints();

        if(!hardwareDetected || !hasEnrolledFingerprints)return;

        boolean permissionGranted = fingerPrintHelper.isFingerprintPermissionGranted();

        if(!permissionGranted && getContext() instanceof Activity){
            fingerPrintHelper.requestFingerprintPermission((Activity) getContext());
        }

        Log.d("TOUCH_ID","hardware: "+hardwareDetected+" -Fingers enrolled: "+ hasEnrolledFingerprints + " -permission: " + permissionGranted);
    }


    // GeneralSettingsAdapterListener
    @Override public GeneralSettingsView getReferenceToGeneralSettingsView(GeneralSettingsAdapter adapter) {
        return this;
    }



    // GeneralSettingsCellListener
    @Override public void generalSettingsCell_didChange(GeneralSettingsCell cellRef, boolean state) {
        Log.d("APP",cellRef.getSettingsItem().getTitle(getContext()) + " :" + state);

        if(appSettings == null)
            appSettings = Util.loadAppSettings();

        switch (cellRef.getSettingsItem()) {
            case AUTO_SYNC:
                appSettings.setAutoSync(state);
                RenbeDex.getInstance().setAutoSync((state));
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.SETTINGS_AUTO_SYNCHRONIZE_TOGGLE);
                break;
            case WIFI_ONLY:
                appSettings.setWifiSyncOnly(state);
                RenbeDex.getInstance().setSyncOnWifiOnly(state);
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.SETTINGS_AUTO_WIFI_SYNC_TOGGLE);
                break;
            case TOUCH_ID:
                appSettings.setLoginWithTouchID(state);
                if (state) {
                    AnalyticsTracker.logEvent(AnalyticsTracker.Event.SETTINGS_ENABLE_TOUCHID);
                }
                break;
            default:
                break;
        }
        // Runs for every branch, including the default, so each toggle writes the whole settings
        // object.
        Util.saveAppSettings(appSettings);
    }

    // FingerPrintHelperListener
    @Override public void fingerprintHelper_helpStringAvailable(FingerPrintHelper fingerPrintHelper, String helpString) {

    }

    @Override public void fingerprintHelper_errorOccurred(FingerPrintHelper fingerPrintHelper, @Nullable String errorString) {

    }

    @Override public void fingerprintHelper_authenticationSucceeded(FingerPrintHelper fingerPrintHelper) {

    }

    @Override public void fingerprintHelper_authenticationFailed(FingerPrintHelper fingerPrintHelper) {

    }

    @Override public void fingerprintHelper_onPermissionResult(FingerPrintHelper fingerPrintHelper, boolean granted) {
        // A denial leaves the current list untouched. A grant rebuilds the adapter from
        // appSettings.
        if(granted)setupAdapter();
    }
}
