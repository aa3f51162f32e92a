package com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

/**
 * Rows of the reason picker in OptOutView: one 48dp row per reason, in the given order (the
 * "other" row, when enabled, is already the last item of the list).
 */
@Keep
public class OptOutReasonAdapter extends BaseAdapter
{
    /* Member Variables */

    private ArrayList<String> reasons;
    private Context context;

    /* Initialization */

    public OptOutReasonAdapter(Context context, ArrayList<String> reasons)
    {
        this.context = context;
        this.reasons = reasons;
    }

    /* BaseAdapter Delegation Methods */

    @Override public int getCount()
    {
        return reasons.size();
    }
    @Override public Object getItem(int position)
    {
        return reasons.get(position);
    }
    @Override public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_simple_with_checkmark, parent, false);
        }

        TextView reasonTextView = convertView.findViewById(R.id.SimpleCell_ItemName);
        TextView iconTextView = convertView.findViewById(R.id.SimpleCell_ItemIcon);

        Typeface robotoFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoFont != null)
        {
            reasonTextView.setTypeface(robotoFont);
        }
        reasonTextView.setTextColor(ContextCompat.getColor(context, R.color.tableItemColor));
        reasonTextView.setText(reasons.get(position));

        // The picker shows no check mark; the chosen reason is shown above the list instead.
        iconTextView.setVisibility(View.GONE);

        return convertView;
    }
}
