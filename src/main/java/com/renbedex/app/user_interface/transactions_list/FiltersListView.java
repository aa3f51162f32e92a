/*
 * A view with a filter list and a close button that reports selection and dismissal to a weakly
 * held FiltersListener. The adapter passed to setAdapter decides which filters are shown and which
 * static array positions index into. A TemplateFilterAdapter uses TemplatesManager.filters; a
 * plain FiltersListAdapter uses TransactionsListManager.filters. setAdapter must be called before
 * setSelectedFilterIndex, which dereferences the adapter. Clicking a row updates the adapter's
 * selection, redraws, then notifies the listener with the position.
 */
package com.renbedex.app.user_interface.transactions_list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.manage_templates.TemplateFilterAdapter;
import com.renbedex.app.utility.TransactionsListManager;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

public class FiltersListView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    //region ================ Public inner classes ================

    public interface FiltersListener {
        void filterDidChange(int index, FiltersListView transactionFiltersView);
        void didDismissFilters(FiltersListView transactionFiltersView);
    }

    //endregion


    //region ================ Private fields ================

    public static final String CURRENT_FILTER_INDEX_KEY = "com.renbeDex.android.app.FiltersListView.currentFilterIndex.key";
    public static final String IS_TEMPLATE_FILTER_LIST_KEY = "com.renbeDex.android.app.FiltersListView.listType.key";

    /**
     * Package-private and null until setAdapter is called.
     */
    FiltersListAdapter adapter;

    private ListView filtersList;
    private Button closeButton;

    /**
     * Held weakly, so callbacks stop once the listener is collected unless the caller keeps a
     * strong reference.
     */
    private WeakReference<FiltersListener> listener;

    public void setListener(FiltersListener listener) {
        this.listener = new WeakReference<>(listener);
    }


    /**
     * The index must be valid for the filter array of the adapter's kind. The redraw then moves
     * the marker to that row.
     */
    public void setSelectedFilterIndex(int index) {
        if (adapter instanceof TemplateFilterAdapter) {
            ((TemplateFilterAdapter)adapter).setCurrentFilter(TemplatesManager.filters[index]);
        }
        if (adapter instanceof FiltersListAdapter) {
            adapter.setCurrentFilter(TransactionsListManager.filters[index]);
        }
        adapter.notifyDataSetChanged();
    }

    public void setAdapter(FiltersListAdapter adapter) {
        this.adapter = adapter;

        filtersList.setAdapter(this.adapter);
    }

    //endregion


    //region ================ Lifecycle ================

    public FiltersListView(Context context) {
        super(context);
        initialize(context);
    }

    public FiltersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FiltersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public FiltersListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        // In the layout editor nothing is inflated, so the list and button fields stay null.
        if (isInEditMode()) return;

        getReferences(context);
        setupListeners();
        setupUI();
    }

    //endregion


    //region ================ Helpers ================

    private void getReferences(Context context) {
        View view = inflate(context, R.layout.view_transaction_list_filter, this);
        filtersList = (ListView)view.findViewById(R.id.transactionFiletrsView_listView);
        // Looked up through this view rather than the inflated root, which finds the same child
        // because the layout was attached to this view.
        closeButton = (Button) findViewById(R.id.transactionFiletrsView_closeButton);
    }

    private void setupListeners() {
        filtersList.setOnItemClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void setupUI() {
        Typeface tf = Util.getFontFromResources(R.raw.ios_esl_font);
        closeButton.setTypeface(tf);
    }

    /**
     * Each of the three template filters maps to its own analytics event; any other value logs
     * nothing.
     */
    private void reportTemplateFilterEventsForGoogleAnalytics(Template.TemplateFilter filter) {
        switch (filter) {
            case MY_TEMPLATES:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.TEMPLATES_FILTER_SELECT_MY);
                break;
            case ALL_TEMPLATES:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.TEMPLATES_FILTER_SELECT_ALL);
                break;
            case OFFLINE_TEMPLATES:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.TEMPLATES_FILTER_SELECT_SAVED);
                break;
        }
    }

    //endregion


    //region ================ Delegate implementations ================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter instanceof TemplateFilterAdapter) {
            Template.TemplateFilter templateFilter = TemplatesManager.filters[position];
            ((TemplateFilterAdapter)adapter).setCurrentFilter(templateFilter);
            reportTemplateFilterEventsForGoogleAnalytics(templateFilter);
        }
        if (adapter instanceof FiltersListAdapter) {
            adapter.setCurrentFilter(TransactionsListManager.filters[position]);
        }
        // The marker moves before the listener runs. In FiltersListActivity that listener finishes
        // the screen with this position.
        adapter.notifyDataSetChanged();

        if (listener != null && listener.get() != null) {
            listener.get().filterDidChange(position, this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this click handler, so other ids are ignored.
        if (v.getId() == R.id.transactionFiletrsView_closeButton) {
            if (listener != null && listener.get() != null) {
                listener.get().didDismissFilters(this);
            }
        }
    }

    //endregion

}
