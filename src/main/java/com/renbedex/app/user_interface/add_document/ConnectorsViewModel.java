/*
 * Builds the list of document sources for the add-document screen, marking each one available or
 * not and, where its type has a package id, whether that app is installed. Every call to
 * getAvailableConnectorServices clears and refills one static list and returns that same object,
 * so a list returned earlier changes on the next call. The Library connector is included only
 * while the static enableLibrary flag is true, and a change to the flag affects later calls only.
 * logAllInstalledPackages writes every installed app's package name to the debug log and does not
 * touch the list.
 */
package com.renbedex.app.user_interface.add_document;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.renbedex.app.utility.ConnectorService;
import com.renbedex.app.utility.Util;

import java.util.ArrayList;
import java.util.List;

class ConnectorsViewModel {

    /**
     * Shared by all callers; it is created on first use and then reused, never replaced.
     */
    private static ArrayList<ConnectorService> connectorServices;

    /**
     * The flag is unboxed in the if below, so setEnableLibrary must not be given null.
     */
    private static Boolean enableLibrary = true;
    static void setEnableLibrary(Boolean enableLibrary) {
        ConnectorsViewModel.enableLibrary = enableLibrary;
    }

    static ArrayList<ConnectorService> getAvailableConnectorServices(Context context) {
        return expectedServices(context);
    }

    private static ArrayList<ConnectorService> expectedServices(Context context) {

        if (connectorServices == null) {
            connectorServices = new ArrayList<>();
        }

        // Clearing first keeps the previous call's entries from being added a second time.
        connectorServices.clear();

        // The three cloud connectors always get false here, while the camera and gallery values
        // below are computed on the device.
        connectorServices.add(
                new ConnectorService(
                    ConnectorService.Connector.BOX,
                        false
                )
        );

        connectorServices.add(
                new ConnectorService(
                        ConnectorService.Connector.GOOGLE_DRIVE,
                        false
                )
        );

        connectorServices.add(
                new ConnectorService(
                        ConnectorService.Connector.SKY_DRIVE,
                        false
                )
        );

        //DEVICE FEATURE
        connectorServices.add(
                new ConnectorService(
                        ConnectorService.Connector.CAMERA,
                        context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                )
        );

        // This reads the permission at the moment of the call, so if the user grants it later,
        // Gallery shows the change only after another call.
        boolean externalStorageReadAccess = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        //DEVICE PERMISSIONS
        connectorServices.add(
                new ConnectorService(
                        ConnectorService.Connector.GALLERY,
                        externalStorageReadAccess
                )
        );

        // With the flag true the list has seven entries; with it false it has six.
        if (enableLibrary) {
            connectorServices.add(
                    new ConnectorService(
                            ConnectorService.Connector.LIBRARY,
                            true
                    )
            );
        }

        //ALWAYS TRUE
        connectorServices.add(
                new ConnectorService(
                        ConnectorService.Connector.BROWSE_DEVICE,
                        true
                )
        );

        // setInstalled is not called for connector types without a package id.
        for (ConnectorService connectorService : connectorServices) {
            if (connectorService.getConnectorType().getPackageID() != null) {
                connectorService.setInstalled(
                        Util.isApplicationInstalled(
                                connectorService.getConnectorType().getPackageID(), context
                        )
                );
            }
        }

        return connectorServices;
    }

    public static void logAllInstalledPackages(Context context) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        //get a list of installed apps.
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            Log.d("PACKAGE", packageInfo.packageName);
        }
    }
}
