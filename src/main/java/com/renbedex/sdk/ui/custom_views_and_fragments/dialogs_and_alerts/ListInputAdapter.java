/*
 * Supplies rows for a list of strings, each row showing the text plus an icon that is visible and
 * tinted only when the optional listener reports that position as selected. The listener is asked
 * once for each row built, so selection state lives with the caller, and a data set change
 * notification is what makes the rows show new selections. The items list is stored by reference,
 * so later changes to it show up in count and rows.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

@Keep
class ListInputAdapter extends BaseAdapter
{
    /**
     * Lets the owner decide selection row by row; the adapter stores no selection of its own.
     */
    @Keep
    interface ListInputAdapterListener
    {
        boolean isItemSelected(int position);
    }

    /* Member Variables */

    private ArrayList<String> items;
    private Context context;
    private ListInputAdapterListener listener;

    /* Initialization */

    ListInputAdapter(Context context, ArrayList<String> items, @Nullable ListInputAdapterListener listener)
    {
        /* Save Variables */

        this.context = context;
        this.items = items;
        // May be null, in which case getView treats every row as unselected.
        this.listener = listener;
    }

    public void setListener(ListInputAdapterListener listener)
    {
        this.listener = listener;
    }

    /* BaseAdapter Delegation Methods */

    @Override public int getCount()
    {
        return items.size();
    }
    @Override public Object getItem(int position)
    {
        return items.get(position);
    }
    @Override public long getItemId(int position)
    {
        // Ids are simply positions, so a row's id shifts when items are inserted or removed before
        // it.
        return position;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        /* Retrieve Safe Convert View from Recycled View */

        if (convertView == null)
        {
            // A recycled row keeps its previous colours and icon visibility, which is why both
            // branches below set all of them.
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_simple_with_checkmark, parent, false);
        }

        /* Build View */

        TextView itemNameTextView = convertView.findViewById(R.id.SimpleCell_ItemName);
        TextView itemIconTextView = convertView.findViewById(R.id.SimpleCell_ItemIcon);

        // Both fonts are fetched again on every row bind; a null result leaves that view's current
        // typeface in place.
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        Typeface robotoFont = Util.getFontFromResources(R.raw.roboto_regular);
        int blueFontColor = ContextCompat.getColor(context, R.color.tableItemSelectedColor);
        int defaultFontColor = ContextCompat.getColor(context, R.color.tableItemColor);
        boolean isSelected = listener != null ? listener.isItemSelected(position) : false;

        if (iconFont != null)
        {
            itemIconTextView.setTypeface(iconFont);
            itemIconTextView.setText("C");
        }
        else
        {
            // Without the icon font, a plain-text fallback character is shown instead of the font
            // glyph.
            itemIconTextView.setText("X");
        }

        if (robotoFont != null)
        {
            itemNameTextView.setTypeface(robotoFont);
        }

        // Selected rows get the highlight colour on both texts and a visible icon; unselected rows
        // use INVISIBLE rather than GONE, so the icon keeps its space and the row text stays
        // aligned.
        if (isSelected)
        {
            itemNameTextView.setTextColor(blueFontColor);
            itemIconTextView.setTextColor(blueFontColor);
            itemIconTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            itemNameTextView.setTextColor(defaultFontColor);
            itemIconTextView.setTextColor(defaultFontColor);
            itemIconTextView.setVisibility(View.INVISIBLE);
        }

        itemNameTextView.setText(items.get(position));

        return convertView;
    }
}
