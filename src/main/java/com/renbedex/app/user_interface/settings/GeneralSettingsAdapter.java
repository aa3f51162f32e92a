package com.renbedex.app.user_interface.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbedex.app.R;
import com.renbedex.app.utility.FingerPrintHelper;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*
    The data source for the general settings table.
    The aim of this class is to translate indexes within the table to settings item type.
 */
class GeneralSettingsAdapter extends BaseAdapter {

    // current settings used to fill in the items
    private AppSettings appSettings;

    private Context context;
    private ArrayList<GeneralSettingsItem> settingsItems;
    private Typeface roboto;

    /*
        Provides the general settings view that listens to the cells of this adapter
     */
    interface GeneralSettingsAdapterListener {
        GeneralSettingsView getReferenceToGeneralSettingsView(GeneralSettingsAdapter settingsAdapter);
    }

    /**
     * Weak, so the adapter does not keep the listener alive. Once it is collected, newly bound
     * cells get no listener.
     */
    private WeakReference<GeneralSettingsAdapterListener> listener;

    public void setListener(GeneralSettingsAdapterListener listener) {
        this.listener = new WeakReference<>(listener);
    }


    GeneralSettingsAdapter(Context context, AppSettings appSettings) {
        super();

        this.appSettings = appSettings;
        this.context = context;
        roboto = Util.getFontFromResources(R.raw.roboto_regular);

        populateListOfItems();
    }

    @Override
    public int getCount() {
        return this.settingsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.settingsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cells are recycled, so font, item and listener are set again on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GeneralSettingsCell view = (GeneralSettingsCell) (convertView == null ? new GeneralSettingsCell(context) : convertView);
        view.setTypeFace(roboto);
        view.setSettingsItem(settingsItems.get(position));

        // set the listener that will report settings cell actions
        if (listener != null && listener.get() != null) {
            view.setListener(listener.get().getReferenceToGeneralSettingsView(this));
        }

        return view;
    }

    /*
        Populates list of items with the current state of settings
     */
    private void populateListOfItems() {

        // Row order is TOUCH_ID, AUTO_SYNC, WIFI_ONLY, and TOUCH_ID is listed only with
        // fingerprint support. Positions shift with it: AUTO_SYNC is row 1 when fingerprint is
        // available and row 0 otherwise, so rows must not be mapped by fixed index.
        settingsItems = new ArrayList<>();

        // add data
        FingerPrintHelper fpH = new FingerPrintHelper(context);

        // the touch ID item is only listed when fingerprint authentication is available
        if (fpH.isFingerprintAuthenticationAvailable()) {
            GeneralSettingsItem item = GeneralSettingsItem.TOUCH_ID;
            // isOn lives on the shared enum constant. Building another adapter overwrites the
            // values every existing adapter shows.
            item.isOn = appSettings.isLoginWithTouchID();
            settingsItems.add(item);
        }

        GeneralSettingsItem item = GeneralSettingsItem.AUTO_SYNC;
        item.isOn = appSettings.isAutoSync();
        settingsItems.add(item);

        item = GeneralSettingsItem.WIFI_ONLY;
        item.isOn = appSettings.isWifiSyncOnly();
        settingsItems.add(item);
    }

    /*
        An enumeration with all items of the setting screen
     */
    enum GeneralSettingsItem {

        TOUCH_ID,
        AUTO_SYNC,
        WIFI_ONLY;

        /**
         * Mutable state on an enum constant, shared by all users of that constant within the
         * process.
         */
        boolean isOn = false;

        String getTitle(Context context) {
            switch (this) {

                case TOUCH_ID:
                    return context.getResources().getString(R.string.generalSettings_title_touchID);
                case AUTO_SYNC:
                    return context.getResources().getString(R.string.generalSettings_title_autoSync);
                case WIFI_ONLY:
                    return context.getResources().getString(R.string.generalSettings_title_wifiOnly);
                // Reached only by a constant without its own case; that constant then gets an
                // empty title.
                default:
                    return "";
            }
        }

        String getDescription(Context context) {
            switch (this) {

                case TOUCH_ID:
                    return context.getResources().getString(R.string.generalSettings_description_touchID);
                case AUTO_SYNC:
                    return context.getResources().getString(R.string.generalSettings_description_autoSync);
                case WIFI_ONLY:
                    return context.getResources().getString(R.string.generalSettings_description_wifiOnly);
                default:
                    return "";
            }
        }
    }
}
