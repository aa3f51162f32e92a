/*
 * Provides the filter-picking screen: a close button, a title, and a list of every entry in
 * TemplateViewModel.filters. The list has no adapter until setSelectedFilterIndex runs, which
 * creates a TemplateFilterAdapter on the first call and on later calls updates its selection and
 * redraws. A tapped row's position goes to a weakly held TemplateFiltersViewListener and is then
 * logged through AnalyticsTracker. While the view is attached, a local broadcast receiver watches
 * for network changes and, when connectivity is lost, fires the same close callback as the close
 * button.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.add_from_templates;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.R;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.preparation.TemplateViewModel;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

/**
 * View that displays the template filters.
 *
 * Displays a {@link ListView} containing the names of the different template filters.
 * The selected filter is indicated with a checkmark to the right of the filter.
 *
 * Is displayed by the {@link TemplateFiltersActivity}
 *
 * Checks if the network is disconnected and if so, closes itself.
 */
public class TemplateFiltersView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Implemented by TemplateFiltersActivity, where both callbacks end the screen: one with a
     * chosen index, one without.
     */
    public interface TemplateFiltersViewListener {
        /**
         * Called when the close button is tapped by the user.
         * @param templateFiltersView = The calling {@link TemplateFiltersView object}
         */
        void templateFiltersView_closeButtonAction(TemplateFiltersView templateFiltersView);

        /**
         * Called when the user has tapped a filter.
         * @param selectedTemplateFilterIndex = The index of the chosen template filter.
         * @param templateFiltersView = The calling {@link TemplateFiltersView object}
         */
        void templateFiltersView_didChooseFilter(int selectedTemplateFilterIndex,
                                                 TemplateFiltersView templateFiltersView);
    }


    private Button  closeButton;
    private TextView titleTextView;
    private ListView listView;
    /**
     * Weak so the view does not keep the listener alive; every callback site checks both the
     * reference and its referent and does nothing when either is missing.
     */
    private WeakReference<TemplateFiltersViewListener> listener;

    /**
     * Created lazily by setSelectedFilterIndex; until that is called it stays null and the list
     * stays empty.
     */
    private TemplateFilterAdapter adapter;

    //-------------------------------------------------------------------------------------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------------------------------------------------------------------------------------

    public TemplateFiltersView(Context context) {
        super(context);
        initialize(context);
    }

    public TemplateFiltersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TemplateFiltersView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public TemplateFiltersView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    //-------------------------------------------------------------------------------------------------------------------------------------------------------
    // View events
    //-------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, and onDetachedFromWindow unregisters the same
        // receiver, so it never runs for a view that has left the window. The receiver field is
        // already set here because field initializers run during construction.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(networkChangeListener,
                new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkChangeListener);
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------------------
    // Setters/Getters
    //-------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setListener(TemplateFiltersViewListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * selectedFilterIndex must lie within TemplateViewModel.filters, or the array access throws.
     * The first call builds and attaches the adapter, so the list starts with the right checkmark.
     * Later calls reuse it and need notifyDataSetChanged, because setCurrentFilter alone does not
     * redraw. getReferences must have run first, so this cannot be used in edit mode.
     */
    public void setSelectedFilterIndex(int selectedFilterIndex) {
        if (adapter == null) {
            adapter = new TemplateFilterAdapter(getContext());
            adapter.setCurrentFilter(TemplateViewModel.filters[selectedFilterIndex]);

            listView.setAdapter(adapter);
        } else {
            adapter.setCurrentFilter(TemplateViewModel.filters[selectedFilterIndex]);
            adapter.notifyDataSetChanged();
        }
    }


    //-------------------------------------------------------------------------------------------------------------------------------------------------------
    // Initialization
    //-------------------------------------------------------------------------------------------------------------------------------------------------------

    private void initialize(Context context) {
        //Do not modify UI components in Design view
        if (isInEditMode()) return;

        // Inflation must come before setupListeners and setupUI, which both use the views found
        // here.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context) {
        View view = inflate(context, R.layout.view_template_filters, this);

        closeButton   = (Button)view.findViewById(R.id.templatesFilterView_closeButton);
        titleTextView = (TextView)view.findViewById(R.id.templatesFilterView_titleTextView);
        listView      = (ListView)view.findViewById(R.id.templatesFilterView_listView);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        // Item clicks carry the adapter position, which equals the index into filters because the
        // adapter reads that array directly.
        listView.setOnItemClickListener(this);
    }

    private void setupUI() {
        // Each font is applied only if it loaded; otherwise the widget keeps its default typeface.
        Typeface iconsFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iconsFont != null) {
            closeButton.setTypeface(iconsFont);
        }

        Typeface roboto = Util.getFontFromResources(R.raw.roboto_regular);
        if (roboto != null) {
            titleTextView.setTypeface(roboto);
        }
    }


    //-------------------------------------------------------------------------------------------------------------------------------------------------------
    // On Click
    //-------------------------------------------------------------------------------------------------------------------------------------------------------

    private void reportTemplateFilterEventsForGoogleAnalytics(Template.TemplateFilter templateFilter) {
        // Maps the three listed filters to their events; any other value falls to default and logs
        // nothing.
        switch (templateFilter) {
            case MY_TEMPLATES:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.TEMPLATES_FILTER_SELECT_MY, null);
                break;
            case ALL_TEMPLATES:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.TEMPLATES_FILTER_SELECT_ALL, null);
                break;
            case OFFLINE_TEMPLATES:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.TEMPLATES_FILTER_SELECT_SAVED, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close button registers this click listener, but the id check still keeps any
        // other view from triggering the callback.
        if (view.getId() == R.id.templatesFilterView_closeButton &&
                listener != null &&
                listener.get() != null) {
            listener.get().templateFiltersView_closeButtonAction(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is told first, and the analytics event is logged whether or not a listener
        // was present.
        if ((listener != null) && (listener.get() != null)) {
            listener.get().templateFiltersView_didChooseFilter(position, this);
        }

        // position indexes filters directly, since the adapter shows that same array in order.
        reportTemplateFilterEventsForGoogleAnalytics(TemplateViewModel.filters[position]);
    }


    //-------------------------------------------------------------------------------------------------------------------------------------------------------
    // BroadcastReceiver
    //-------------------------------------------------------------------------------------------------------------------------------------------------------

    private BroadcastReceiver networkChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are not read; connectivity is asked of the Reachability
            // shared instance at the moment of delivery.
            final boolean isNetworkConnected = Reachability.getSharedInstance().isConnected();

            //If network is disconnected, then close the view
            if (!isNetworkConnected && (listener != null) && (listener.get() != null)) {
                // Reusing the close callback means a lost connection ends the screen exactly as a
                // close tap does; regaining the connection triggers nothing.
                listener.get().templateFiltersView_closeButtonAction(TemplateFiltersView.this);
            }
        }
    };
}
