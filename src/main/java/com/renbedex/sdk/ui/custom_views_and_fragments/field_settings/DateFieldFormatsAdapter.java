/*
 * Lists date pattern strings in rows and shows a checkmark icon only on the row whose pattern
 * matches currentPattern, ignoring case. Both fonts are loaded once in the constructor and reused
 * on every bind. setCurrentPattern only stores the new pattern, so rows already on screen keep
 * their checkmark until the list is redrawn, for example after notifyDataSetChanged.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.field_settings;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

/**
 * Adapter for displaying date formats in form of list
 */
@Keep
class DateFieldFormatsAdapter extends BaseAdapter {

    // region Fields

    private ArrayList<String>
            patterns;

    @Nullable
    private Typeface
            eslFont,
            roboto;

    private Context
            context;

    private String
            currentPattern;

    // endregion

    // region Lifecycle

    DateFieldFormatsAdapter(@NonNull ArrayList<String> patterns, @NonNull String currentPattern, @NonNull Context context){

        this.patterns       = patterns;
        this.currentPattern = currentPattern;
        this.context        = context;

        eslFont = Util.getFontFromResources(R.raw.ios_esl_font);
        roboto  = Util.getFontFromResources(R.raw.roboto_regular);
    }

    // endregion

    // region Getters/Setters

    void setCurrentPattern(@NonNull String currentPattern) {
        this.currentPattern = currentPattern;
    }

    // endregion

    // region BaseAdapter Implementation

    @Override
    public int getCount() {
        return patterns.size();
    }

    @Override
    public Object getItem(int position) {
        return patterns.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they are not stable if the pattern list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View
                viewToReturn = convertView;

        // Recycled rows are reused as they are, so every property set below has to be set again on
        // each bind.
        if (viewToReturn == null)
            viewToReturn = LayoutInflater.from(context).inflate(R.layout.cell_simple_with_checkmark, parent, false);

        TextView
                itemName = (TextView)viewToReturn.findViewById(R.id.SimpleCell_ItemName);
        LinearLayout.LayoutParams
                leftMargin = (LinearLayout.LayoutParams)itemName.getLayoutParams();
        // 18 dp of left inset for the text, converted to pixels and truncated to an int.
        leftMargin.leftMargin = (int)Util.convertDpToPixel(18);

        itemName.setText(patterns.get(position));

        if (roboto != null)
            itemName.setTypeface(roboto);

        TextView
                itemIcon = (TextView)viewToReturn.findViewById(R.id.SimpleCell_ItemIcon);
        LinearLayout.LayoutParams
                rightMargin = (LinearLayout.LayoutParams)itemIcon.getLayoutParams();
        rightMargin.rightMargin = (int)Util.convertDpToPixel(18);

        if (eslFont != null)
            itemIcon.setTypeface(eslFont);

        // Upper-casing both sides makes "dd/MM/yyyy" match "DD/MM/YYYY".
        if (patterns.get(position).toUpperCase().equals(currentPattern.toUpperCase()))
            itemIcon.setVisibility(View.VISIBLE);
        else
            itemIcon.setVisibility(View.INVISIBLE);

        return viewToReturn;
    }

    // endregion
}
