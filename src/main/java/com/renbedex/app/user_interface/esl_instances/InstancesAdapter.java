/*
 * Turns a list of environments into list rows, one row per environment, each showing a flag,
 * country name and URL. InstancesView creates a new instance after each scan from the view model's
 * environment list and hands it to its ListView. Rows are inflated from cell_instance or reused
 * from a recycled view, and every field is filled again on each getView call. The
 * shouldShowSecondary flag passed at construction decides which URL text each row shows.
 */
package com.renbedex.app.user_interface.esl_instances;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbedex.app.Environment;
import com.renbedex.app.R;
import com.renbedex.app.models.Country;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

class InstancesAdapter extends BaseAdapter {

    /**
     * Holds the caller's list reference without copying it, so getCount and getView reflect that
     * same list.
     */
    private ArrayList<Environment> environments;
    private @Nullable Integer selectedEnvironmentIndex;
    private @Nullable Typeface eslFont;
    private @Nullable Typeface roboto;
    private Context context;
    private boolean shouldShowSecondary = true;


    /**
     * Fonts are loaded once per adapter here rather than once per row in getView.
     */
    InstancesAdapter (Context pContext,
                      ArrayList<Environment> pEnvironments,
                      @Nullable Integer pSelectedEnvironmentIndex,
                      boolean shouldShowSecondary) {

        environments = pEnvironments;
        selectedEnvironmentIndex = pSelectedEnvironmentIndex;
        context = pContext;
        eslFont = Util.getFontFromResources(R.raw.ios_esl_font);
        roboto = Util.getFontFromResources(R.raw.roboto_regular);
        this.shouldShowSecondary = shouldShowSecondary;
    }

    @Override
    public int getCount() {
        return environments.size();
    }

    @Override
    public Object getItem(int position) {
        return environments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are only meaningful for the list as it is
        // now.
        return position;
    }

    @Override
    public View getView(int position, View pConvertview, ViewGroup pParent) {

        // Inflation happens only when the ListView has no recycled row to offer; otherwise the
        // existing row is refilled.
        View convertView = pConvertview;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_instance, pParent, false);
        }

        ImageView flagImageView = (ImageView) convertView.findViewById(R.id.instanceCell_flagImageView);
        TextView countryNameTextView = (TextView) convertView.findViewById(R.id.instanceCell_countryNameTextView);
        TextView countryURLTextView = (TextView) convertView.findViewById(R.id.instanceCell_countryURLTextView);

        // set fonts
        if (roboto != null) {
            // Fonts are applied only if the font resource loaded; otherwise the rows keep the
            // layout's typeface.
            countryNameTextView.setTypeface(roboto);
            countryURLTextView.setTypeface(roboto);
        }

        Environment environmentInstance = environments.get(position);
        // A fresh Country is built from the environment's country code on every bind, and it
        // drives both the flag and the name.
        Country instanceCountry = new Country(environmentInstance.getCountryCode());

        // decodeResource returns null when the resource can't be decoded, and the image view is
        // then left as it was.
        Bitmap flagBitmap = BitmapFactory.decodeResource(context.getResources(), instanceCountry.getResourceID(context));
        if (flagBitmap != null) {
            // The flag gets rounded corners with a 4 dp radius, converted to pixels, and a white
            // background.
            flagImageView.setImageBitmap(Util.getRoundedCornerBitmap(flagBitmap, (int)Util.convertDpToPixel(4.0f),false,Color.WHITE));
        }

        countryNameTextView.setText(instanceCountry.getDisplayName());
        // The URL text follows the flag given to the constructor, which the view passes on from
        // its own setting.
        String displayURL = environmentInstance.getDisplayURL(shouldShowSecondary);
        countryURLTextView.setText(displayURL);

        return convertView;
    }
}
