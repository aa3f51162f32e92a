/*
 * Renders each FieldMenuItem as one row of FieldMenu's list, with an icon glyph and a label.
 * getView reuses a recycled row when it is given one and sets the colour, icon and label every
 * time, so nothing from a previous item carries over.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

class FieldMenuAdapter extends BaseAdapter {
    /**
     * Array taken from the field type; list position i shows items[i], the same indexing that
     * FieldMenu.onItemClick uses.
     */
    private FieldMenu.FieldMenuItem[] items;
    private Context context;

    FieldMenuAdapter(Context context, FieldMenu.FieldMenuItem[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching it, so the row gets the parent's layout
            // params while the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_field_menu, parent, false);
        }

        TextView cellIcon = (TextView) convertView.findViewById(R.id.fieldMenuCellIcon);
        TextView cellDescription = (TextView) convertView.findViewById(R.id.fieldMenuCellDescription);

        // red text for delete, black otherwise
        int textColor;
        // Both icon and label are coloured every time, so a recycled row that showed Delete turns
        // black again.
        if (items[position] == FieldMenu.FieldMenuItem.DELETE)
            textColor = ContextCompat.getColor(context, R.color.textColorRed);
        else
            textColor = ContextCompat.getColor(context, R.color.textColorBlack);

        cellIcon.setTextColor(textColor);
        cellDescription.setTextColor(textColor);

        // assign icon and description text
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        // Without the icon font the glyph would show as a plain character, so the icon is left
        // empty instead.
        if (iconFont != null) {
            cellIcon.setTypeface(iconFont);
            cellIcon.setText(items[position].getIconString());
        }
        else {
            cellIcon.setText("");
        }

        // If roboto_regular fails to load, the label keeps whatever typeface the row already has.
        Typeface textFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (textFont != null)
            cellDescription.setTypeface(textFont);

        cellDescription.setText(items[position].toString());

        return convertView;
    }
}
