/*
 * A LinearLayout that inflates a close button, a title and a list of document sources, fills the
 * list from ConnectorsViewModel's available connector services, and reports taps to a weakly held
 * listener while logging analytics events. Construction sets things up in order: inflate and look
 * up child views, attach click handlers, apply fonts, then load sources. While attached to a
 * window it listens for a local network-change broadcast and reloads the list, but only once a
 * transaction ID has been set. A caller can flag a source that failed to connect, which shakes its
 * row if that row is on screen.
 */
package com.renbedex.app.user_interface.add_document;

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

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.app.utility.ConnectorService;
import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DocumentSourcesView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    /* ------------------- *
     *      Interfaces
     * ------------------- */

    public interface DocumentSourcesViewListener {
        void documentSourceView_didTapCloseButton(DocumentSourcesView self);
        /**
         * index is the tapped row's position in the list, passed straight through from
         * onItemClick.
         */
        void documentSourceView_didSelectItem(DocumentSourcesView self, ConnectorService connectorService, int index);
    }

    /* ------------------- *
     *       Members
     * ------------------- */

    private final long ANIMATION_DURATION = 200;

    private Button closeButton;
    private TextView titleTextView;
    private ListView listView;

    /**
     * Held weakly so this view does not keep its listener alive; when get() returns null, taps
     * still log analytics but notify no one.
     */
    private WeakReference<DocumentSourcesViewListener> listener;
    /**
     * Stays null until setTransactionID is called, and while null every network broadcast is
     * ignored.
     */
    private String transactionID;

    /**
     * Replaced on every loadSources call; onItemClick reads items from it, so positions always
     * refer to the most recently loaded list.
     */
    private DocumentSourcesAdapter adapter;

    /* ------------------- *
     *   Life cycle hooks
     * ------------------- */

    public DocumentSourcesView(Context context) {
        super(context);
        initialize(context);
    }

    public DocumentSourcesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DocumentSourcesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public DocumentSourcesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration here is paired with unregistering in onDetachedFromWindow, so broadcasts
        // sent while the view is off screen are never seen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(networkChangedListener,
                new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkChangedListener);
    }

    /* ------------------- *
     *      Accessors
     * ------------------- */

    public void setListener(WeakReference<DocumentSourcesViewListener> listener) {
        this.listener = listener;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    /* ------------------- *
     *     Initialize
     * ------------------- */

    private void initialize(Context context) {

        // Preview mode
        if (isInEditMode()) { return; }

        // Setup
        this.setupReferences(context);
        // Must run after setupReferences, because the button and list are only found once the
        // layout has been inflated.
        this.setupListeners();
        this.setupUI();

        // Needs listView from setupReferences, so the list is filled during construction, before
        // any transaction ID is set.
        this.loadSources();
    }

    private void setupReferences(Context context) {
        // Inflating with this view as the root attaches the layout's children to it, so the
        // lookups below search those children.
        View rootView = inflate(context, R.layout.view_document_sources, this);

        closeButton     = (Button)      rootView.findViewById(R.id.documentSourceView_closeButton);
        titleTextView   = (TextView)    rootView.findViewById(R.id.documentSourceView_titleTextView);
        listView        = (ListView)    rootView.findViewById(R.id.documentSourceView_listView);
    }

    private void setupListeners() {
        this.closeButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void setupUI() {
        // Either font lookup may return null, in which case the widget keeps its default typeface.
        Typeface closeButtonTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
        if (closeButtonTypeface != null) { closeButton.setTypeface(closeButtonTypeface); }

        Typeface titleTypeface = Util.getFontFromResources(R.raw.roboto_regular);
        if (titleTypeface != null) { titleTextView.setTypeface(titleTypeface); }
    }

    private BroadcastReceiver networkChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An early return here means no reload happens before a transaction ID is known.
            if (transactionID == null) { return; }
            TransactionViewModel.getLocalTransaction(transactionID);
            // Rebuilds the list from whatever services are available at the moment the broadcast
            // arrives.
            loadSources();
        }
    };

    /* ------------------- *
     *      Sources
     * ------------------- */

    public void loadSources() {
        ArrayList<ConnectorService> services = ConnectorsViewModel.getAvailableConnectorServices(getContext());

        // A new adapter is created and set each time rather than the existing one being updated.
        adapter = new DocumentSourcesAdapter(getContext(), services);
        listView.setAdapter(adapter);
    }

    public void showErrorConnectingToService(ConnectorService connectorService) {
        View matchedView = findCellForService(connectorService);
        if (matchedView != null) {
            // The shake distance is 7 dp converted to pixels, and it runs for ANIMATION_DURATION,
            // 200 ms; if the row is not found nothing happens.
            ViewUtil.shakeView(matchedView, Util.convertDpToPixel(7), ANIMATION_DURATION, null);
        }
    }

    @Nullable
    private View findCellForService(ConnectorService connectorService) {
        // Only the ListView's current children are scanned, which are the rows on screen, so a
        // service scrolled out of view yields null.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View cellNameView = listView.getChildAt(i).findViewById(R.id.documentSourcesCell_name);

            if (cellNameView != null && cellNameView instanceof TextView) {
                TextView cellName = (TextView) cellNameView;
                // Rows are matched by comparing their name text with the connector type's display
                // name, so the first visible row with that name wins.
                if (cellName.getText().toString().equals(connectorService.getConnectorType().getName(getContext()))) {
                    return listView.getChildAt(i);
                }
            }
        }
        return null;
    }

    /* ------------------- *
     *  On click listener
     * ------------------- */

    @Override
    public void onClick(View v) {
        // The listener is told only if it is still alive, while the close event is logged either
        // way.
        if (listener != null && listener.get() != null) { listener.get().documentSourceView_didTapCloseButton(this); }

        AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_DOCUMENT_SCREEN_CLOSE_BUTTON);
    }

    /* ------------------- *
     *  On item listener
     * ------------------- */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter set by the last loadSources, so the service matches the row
        // that was drawn.
        ConnectorService service = (ConnectorService) adapter.getItem(position);

        if (listener != null && listener.get() != null) { listener.get().documentSourceView_didSelectItem(this, service, position); }


        // Connector types other than these three are passed to the listener but log no analytics
        // event.
        switch (service.getConnectorType()) {
            case GALLERY:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_DOCUMENT_SCREEN_GALLERY_BUTTON);
                break;

            case LIBRARY:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_DOCUMENT_SCREEN_LIBRARY_BUTTON);
                break;

            case CAMERA:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_DOCUMENT_SCREEN_CAMERA_BUTTON);
                break;
        }
    }
}
