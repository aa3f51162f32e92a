/*
 * Pairs one document source with a flag saying whether it can be used on this device. The enum
 * holds each source's display name, colour and icon as resource ids, and resolves the name and
 * colour only when it is given a Context. Whoever builds the object sets the flag, and it can be
 * changed later.
 */
package com.renbedex.app.utility;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.renbedex.app.R;

/**
 * One place a document can be taken from (a cloud app, the camera, the gallery, the library or the
 * device's own picker), with whether it can be used on this device.
 */
public class ConnectorService {

    public enum Connector {
        BOX("com.box.android", R.string.connector_box, R.color.connector_box, R.drawable.connector_box),
        GOOGLE_DRIVE("com.google.android.apps.docs", R.string.connector_googleDrive, R.color.connector_googleDrive, R.drawable.connector_google_drive),
        SKY_DRIVE("com.microsoft.skydrive", R.string.connector_skyDrive, R.color.connector_skyDrive, R.drawable.connector_sky_drive),
        /**
         * From here on the package id is null, so callers must check it before using it as a
         * package name.
         */
        CAMERA(null, R.string.connector_camera, R.color.connector_camera, R.drawable.connector_camera),
        GALLERY(null, R.string.connector_gallery, R.color.connector_gallery, R.drawable.connector_gallery),
        LIBRARY(null, R.string.library, R.color.connector_library, R.drawable.connector_library),
        BROWSE_DEVICE(null, R.string.connector_browseDevice, R.color.connector_browseDevice, R.drawable.connector_browse_device);

        @Nullable
        private final String packageID;
        private final int nameResourceID;
        private final int colorResourceID;
        private final int iconResourceID;

        Connector(@Nullable String packageID, int nameResourceID, int colorResourceID, int iconResourceID) {
            this.packageID = packageID;
            this.nameResourceID = nameResourceID;
            this.colorResourceID = colorResourceID;
            this.iconResourceID = iconResourceID;
        }

        /**
         * The package of the app behind the connector; null for the sources the device itself
         * provides.
         */
        @Nullable
        public String getPackageID() {
            return packageID;
        }

        /**
         * Looked up in the given context's resources, so it follows that context's language.
         */
        public String getName(Context context) {
            return context.getResources().getString(nameResourceID);
        }

        /**
         * Returns the resolved colour value, not the resource id.
         */
        public int getBackgroundColor(Context context) {
            return ContextCompat.getColor(context, colorResourceID);
        }

        /**
         * Unlike the name and colour, this needs no Context; callers resolve the drawable
         * themselves.
         */
        public int getIconResourceID() {
            return iconResourceID;
        }
    }

    private Connector connectorType;
    /**
     * Not worked out here; the constructor and setInstalled store whatever value the caller
     * decided.
     */
    private boolean installed;

    public ConnectorService(Connector connectorType, boolean installed) {
        this.connectorType = connectorType;
        this.installed = installed;
    }

    public Connector getConnectorType() {
        return connectorType;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
