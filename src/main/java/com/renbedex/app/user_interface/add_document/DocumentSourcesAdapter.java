/*
 * Supplies the rows of the document source list from a list of connectors. Each row shows the
 * connector's name, icon, background colour and a status line chosen by connector type. Camera
 * reports missing hardware, a granted permission or a required one; gallery is blank or shows
 * permission required; library shows an internal-device label; browse-device is blank; any other
 * type shows installed or not installed. The two fonts are loaded once in the constructor and
 * applied only when loading returned non-null.
 */
package com.renbedex.app.user_interface.add_document;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.app.utility.ConnectorService;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

public class DocumentSourcesAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and to read resources and permission states.
     */
    private Context context;
    /**
     * Either font may be null, and rows then keep the layout's typeface.
     */
    private
    @Nullable
    Typeface eslFont;
    private
    @Nullable
    Typeface roboto;

    /**
     * The caller's list is stored without copying, and count and items are read from it on each
     * call.
     */
    private ArrayList<ConnectorService> connectorServices;

    DocumentSourcesAdapter(Context context, ArrayList<ConnectorService> connectors) {
        this.context = context;
        this.connectorServices = connectors;

        this.eslFont = Util.getFontFromResources(R.raw.ios_esl_font);
        this.roboto = Util.getFontFromResources(R.raw.roboto_regular);
    }

    @Override
    public int getCount() {
        return this.connectorServices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.connectorServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay tied to an item only while the list order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reference cell view elements
        if(convertView == null) {
            // A recycled row is reused as it is; a new one is inflated with the parent's layout
            // params but not attached to it.
            LayoutInflater inflater = LayoutInflater.from(this.context);

            convertView = inflater.inflate(R.layout.cell_document_sources,parent,false);
        }

        // Views are looked up again on every call, for reused and new rows alike.
        ImageView documentSourcesCell_imageView = (ImageView) convertView.findViewById(R.id.documentSourcesCell_ImageView);
        TextView documentSourcesCell_name = (TextView) convertView.findViewById(R.id.documentSourcesCell_name);
        TextView documentSourcesCell_status = (TextView) convertView.findViewById(R.id.documentSourcesCell_status);
        TextView documentSourcesCell_detailArrow = (TextView) convertView.findViewById(R.id.documentSourcesCell_detailArrow);

        ConnectorService connector = this.connectorServices.get(position);
        boolean isConnectorInstalled = connector.isInstalled();

        // Starts empty, so BROWSE_DEVICE and a granted gallery permission both show no status.
        String connectorStatus = "";

        switch(connector.getConnectorType()) {

            case CAMERA:
                // Missing camera hardware is checked before the permission, so a device without a
                // camera shows not available whatever the grant.
                if(!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    connectorStatus = this.context.getResources().getString(R.string.notAvailable);

                } else if(ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    connectorStatus = this.context.getResources().getString(R.string.available);

                } else {
                    connectorStatus = this.context.getResources().getString(R.string.permissionRequired);
                }
                break;
            case GALLERY:
                if(ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    connectorStatus = "";
                } else {
                    connectorStatus = this.context.getResources().getString(R.string.permissionRequired);
                }
                break;
            case LIBRARY:
                connectorStatus = this.context.getResources().getString(R.string.internalDevice);
                break;
            case BROWSE_DEVICE:
                break;
            default:
                // Install state only affects the status of external connector types.
                if(isConnectorInstalled) {
                    connectorStatus = this.context.getResources().getString(R.string.installed);
                } else {
                    connectorStatus = this.context.getResources().getString(R.string.notInstalled);
                }
                break;
        }

        // UI
        documentSourcesCell_status.setText(connectorStatus);
        documentSourcesCell_name.setText(connector.getConnectorType().getName(this.context));
        documentSourcesCell_imageView.setBackgroundColor(connector.getConnectorType().getBackgroundColor(this.context));
        documentSourcesCell_imageView.setImageResource(connector.getConnectorType().getIconResourceID());

        if(this.roboto != null) {
            documentSourcesCell_name.setTypeface(this.roboto);
            documentSourcesCell_status.setTypeface(this.roboto);
        }

        if(this.eslFont != null) {
            documentSourcesCell_detailArrow.setTypeface(this.eslFont);
        }

        return convertView;
    }
}
