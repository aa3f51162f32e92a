/*
 * Feeds a list of template filters taken from TemplatesManager.filters, and builds one FiltersCell
 * per row. The row whose filter equals currentFilter is marked as selected. The initial selection
 * depends on connectivity when the adapter is created: all templates when connected, offline
 * templates otherwise.
 */
package com.renbedex.app.user_interface.manage_templates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renbedex.app.user_interface.transactions_list.FiltersCell;
import com.renbedex.app.user_interface.transactions_list.FiltersListAdapter;
import com.renbedex.app.user_interface.transactions_list.TemplatesManager;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.datamodel.manage.Template;

public class TemplateFilterAdapter extends FiltersListAdapter {

    /**
     * Changes only the stored value; rows show it once getView runs again.
     */
    public void setCurrentFilter(Template.TemplateFilter currentFilter) {
        this.currentFilter = currentFilter;
    }

    /**
     * Evaluated once for each new adapter, after the superclass constructor has run.
     */
    private Template.TemplateFilter currentFilter =
            Reachability.getSharedInstance().isConnected()? Template.TemplateFilter.ALL_TEMPLATES: Template.TemplateFilter.OFFLINE_TEMPLATES;

    public TemplateFilterAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return TemplatesManager.filters.length;
    }

    @Override
    public Object getItem(int position) {
        return TemplatesManager.filters[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Template.TemplateFilter filter = TemplatesManager.filters[position];

        // A recycled row is reused as a FiltersCell and re-initialized, so its selected state is
        // always recomputed from currentFilter.
        View view = convertView == null ? new FiltersCell(context, font, fontIcon) : convertView;

        boolean isFilterSelected = filter.equals(this.currentFilter);

        ((FiltersCell)view).initialize(filter,isFilterSelected);

        return view;
    }
}
