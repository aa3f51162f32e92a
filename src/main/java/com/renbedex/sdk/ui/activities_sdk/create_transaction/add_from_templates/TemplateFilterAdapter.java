/*
 * Feeds one TemplateFilterCell per entry of the shared TemplateViewModel.filters array to a list,
 * and marks the entry equal to currentFilter as selected. Fonts are loaded once here and passed to
 * each new cell, so all rows share them.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.add_from_templates;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbedex.sdk.R;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.preparation.TemplateViewModel;
import com.renbedex.sdk.utility.Util;

class TemplateFilterAdapter extends BaseAdapter {

    private Context context;

    private Typeface robotoFont;
    private Typeface eslFont;

    /**
     * Starts as ALL_TEMPLATES. Changing it through setCurrentFilter redraws nothing, so the caller
     * must call notifyDataSetChanged afterwards, as TemplateFiltersView does.
     */
    private Template.TemplateFilter currentFilter;


    //-------------------------------------------------------------------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------------------------------------------------------------------

    TemplateFilterAdapter(Context context) {
        this.context = context;

        robotoFont = Util.getFontFromResources(R.raw.roboto_regular);
        eslFont = Util.getFontFromResources(R.raw.ios_esl_font);
        currentFilter = Template.TemplateFilter.ALL_TEMPLATES;
    }


    //-------------------------------------------------------------------------------------------------------------------------------------
    // Setters/Getters
    //-------------------------------------------------------------------------------------------------------------------------------------

    void setCurrentFilter(Template.TemplateFilter currentFilter) {
        this.currentFilter = currentFilter;
    }


    //-------------------------------------------------------------------------------------------------------------------------------------
    // BaseAdapter
    //-------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public int getCount() {
        return TemplateViewModel.filters.length;
    }

    @Override
    public Object getItem(int position) {
        return TemplateViewModel.filters[position];
    }

    @Override
    public long getItemId(int position) {
        // Rows are identified by their index into filters, which is also the position reported on
        // item clicks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Template.TemplateFilter filter = TemplateViewModel.filters[position];
        // A recycled convertView is reused; the cast below assumes that every row this list hands
        // back was created here as a TemplateFilterCell.
        if (convertView == null) convertView = new TemplateFilterCell(context, robotoFont, eslFont);

        // Selection is decided on every bind, so a recycled cell never keeps a stale checkmark.
        final boolean selected = filter.equals(currentFilter);

        ((TemplateFilterCell)convertView).setFilter(filter, selected);
        return convertView;
    }
}
