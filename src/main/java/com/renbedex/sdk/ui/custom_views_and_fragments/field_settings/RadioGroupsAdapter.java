/*
 * Backs a list of radio group names, one row per name, where only the row whose name equals
 * currentGroup shows its checkmark. Both fonts are loaded once in the constructor and applied on
 * every getView call, as are the 18 dp side margins, because recycled rows must be reset each
 * time. setCurrentGroup only stores the new name; rows use it the next time getView runs.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.field_settings;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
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

@Keep
class RadioGroupsAdapter extends BaseAdapter {
    private Context context;
    private String currentGroup;
    private ArrayList<String> groups;

    @Nullable
    private Typeface roboto;

    @Nullable
    private Typeface eslFont;

    @Override // android.widget.Adapter
    public int getCount() {
        return this.groups.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.groups.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Rows have no stable ids, so each row's position is its id.
        return position;
    }

    RadioGroupsAdapter(ArrayList<String> groups, String currentGroup, Context context) {
        this.groups = groups;
        this.context = context;
        this.currentGroup = currentGroup;
        this.eslFont = Util.getFontFromResources(R.raw.ios_esl_font);
        this.roboto = Util.getFontFromResources(R.raw.roboto_regular);
    }

    void setCurrentGroup(String currentGroup) {
        this.currentGroup = currentGroup;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is no recycled view; otherwise it reuses and overwrites
        // the recycled one.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.cell_simple_with_checkmark, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.SimpleCell_ItemName);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        int marginSide = (int) Util.convertDpToPixel(18.0f);
        layoutParams.leftMargin = marginSide;
        textView.setText(this.groups.get(position));
        if (this.roboto != null) {
            textView.setTypeface(this.roboto);
        }
        TextView checkMarkView = (TextView) convertView.findViewById(R.id.SimpleCell_ItemIcon);
        LinearLayout.LayoutParams checkMarkLayoutParams = (LinearLayout.LayoutParams) checkMarkView.getLayoutParams();
        int checkMarkMarginSide = (int) Util.convertDpToPixel(18.0f);
        checkMarkLayoutParams.rightMargin = checkMarkMarginSide;
        if (this.eslFont != null) {
            checkMarkView.setTypeface(this.eslFont);
        }
        // INVISIBLE (4), unlike GONE, keeps the checkmark's space, so text alignment is the same
        // in selected and unselected rows.
        if (this.groups.get(position).equals(this.currentGroup)) {
            checkMarkView.setVisibility(0);
        } else {
            checkMarkView.setVisibility(4);
        }
        return convertView;
    }
}
