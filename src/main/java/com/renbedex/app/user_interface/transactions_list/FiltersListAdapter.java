/*
 * An adapter that lists the transaction filters from TransactionsListManager.filters, one
 * FiltersCell per row, and marks the row whose filter equals currentFilter. Fonts are loaded once
 * here and passed to each new cell. The context and fonts are protected so subclasses such as
 * TemplateFilterAdapter can reuse them.
 */
package com.renbedex.app.user_interface.transactions_list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbedex.app.R;
import com.renbedex.app.utility.TransactionsListManager;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.utility.Util;

public class FiltersListAdapter extends BaseAdapter {

    //region ================ Private fields ================

    protected Context context;
    /**
     * This is null until setCurrentFilter is called, so no row shows the marker before then.
     */
    private Transaction.TransactionFilter currentFilter;

    protected Typeface font;
    protected Typeface fontIcon;

    //endregion

    //region Public accessors
    public Transaction.TransactionFilter getCurrentFilter() {
        return currentFilter;
    }

    //endregion


    //region ================ Constructor ================

    public FiltersListAdapter(Context context) {
        this.context = context;

        this.font = Util.getFontFromResources(R.raw.roboto_regular);
        this.fontIcon = Util.getFontFromResources(R.raw.ios_esl_font);
    }

    //endregion


    void setCurrentFilter(Transaction.TransactionFilter currentFilter) {
        this.currentFilter = currentFilter;
    }

    //region ================ Adapter delegate implementations ================

    @Override
    public int getCount() {
        return TransactionsListManager.filters.length;
    }

    @Override
    public Object getItem(int position) {
        return TransactionsListManager.filters[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, matching the index passed to filter listeners.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View cell = convertView;

        Transaction.TransactionFilter transactionFilter = TransactionsListManager.filters[position];

        // Recycled rows are reused as they are. Only new rows are built, with both fonts.
        if (cell == null) {
            cell = new FiltersCell(context, font, fontIcon);
        }

        // Enum equality; a null currentFilter leaves every row unselected.
        boolean selected = transactionFilter.equals(currentFilter);

        FiltersCell filterCell = (FiltersCell)cell;
        filterCell.initialize(transactionFilter, selected)  ;

        return cell;
    }

    //endregion
}
