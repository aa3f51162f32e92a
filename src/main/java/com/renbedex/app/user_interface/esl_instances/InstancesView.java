/*
 * Self-contained screen body that scans environments and lists them, with a close button and a
 * sandbox switch. It inflates its own layout and wires the widgets in initialize. refreshList
 * shows a blocking "scanning" message and asks EnvironmentsViewModel to scan, passing itself as
 * the CompletionNotifier. onCompletion then rebuilds the adapter on the main thread and updates
 * list visibility. Local connectivity broadcasts are received only while attached to a window, and
 * they trigger visibility updates and rescans. User actions reach the host through a weakly held
 * InstancesViewListener.
 */
package com.renbedex.app.user_interface.esl_instances;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.renbedex.app.BlockingMessageView;
import com.renbedex.app.CompletionNotifier;
import com.renbedex.app.Environment;
import com.renbedex.app.EnvironmentsViewModel;
import com.renbedex.app.R;
import com.renbedex.app.models.Country;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InstancesView extends LinearLayout
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener,
        CompletionNotifier
{

    /**
     * Callbacks to the host; the host decides how to finish, and the view only reports the event.
     */
    public interface InstancesViewListener {
        void instancesView_onCloseButtonTapped (InstancesView pInstancesView);
        void instancesView_onInstanceSelection (InstancesView pInstancesView, int index, Country country, boolean isSandbox);
    }


    //listener
    private WeakReference<InstancesViewListener> listener;


    //views
    private Button closeButton;
    private TextView titleTextView;
    private TextView sandboxTextView;
    private Switch sandboxSwitch;
    private TextView connectionIconTextView;
    private TextView connectionErrMsgTextView;
    private BlockingMessageView blockingMessageView;

    private ListView listView;
    private InstancesAdapter adapter;
    /**
     * Copied into each new adapter at the next scan completion, so it must be set before
     * refreshList to affect the next list.
     */
    private boolean shouldShowSecondary = true;
    /**
     * One-shot flag: set by a switch toggle and consumed by the next onCompletion, which then
     * builds the list with no selected index.
     */
    private boolean clearSelectionOnNextRefresh = false;


    /**
     * Every constructor ends in initialize, so the layout is wired however the view is created.
     */
    public InstancesView(Context context) {
        super(context);
        initialize(context);
    }

    public InstancesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public InstancesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public InstancesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    /**
     * On each connectivity change, visibility is recomputed first, so losing the connection hides
     * the list at once; a rescan starts only when connected.
     */
    private BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            manageListViewVisibility();
            if (Reachability.getSharedInstance().isConnected()) {
                refreshList();
            }
        }
    };


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistration in onDetachedFromWindow, so broadcasts are
        // received only while the view is attached.
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(connectionBroadcastReceiver, new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(connectionBroadcastReceiver);
    }


    // --
    // getters / setters - instance
    // --
    public void setListener(InstancesViewListener listener) {
        // Held weakly, so the view does not keep the host alive; callbacks are skipped once the
        // host is gone.
        this.listener = new WeakReference<InstancesViewListener>(listener);
    }

    public void setSandbox(boolean sandbox) {
        // The null check covers edit mode, where initialize returns before views are bound.
        // Changing the checked state fires onCheckedChanged, which starts a scan.
        if (sandboxSwitch != null) {
            sandboxSwitch.setChecked(sandbox);
        }
    }


    // --
    // init instance
    // --
    private void initialize (Context pContext) {

        // In a layout editor the method returns before inflating, so every widget field stays null
        // there.
        if (isInEditMode()) {
            return;
        }
        // References must come first, because the listener and UI setup dereference those fields.
        getReferences(pContext);
        setupListeners ();
        setupUI ();
    }

    private void getReferences (Context context) {
        // Inflates into this LinearLayout as the parent, so the returned view is this view itself.
        View view = inflate(context, R.layout.view_instances, this);
        closeButton = (Button) view.findViewById(R.id.instanceView_closeButton);
        titleTextView = (TextView) view.findViewById(R.id.instanceView_titleTextView);
        sandboxTextView = (TextView) view.findViewById(R.id.instanceView_sandboxTextView);
        listView = (ListView) view.findViewById(R.id.instanceView_listView);
        sandboxSwitch = (Switch) view.findViewById(R.id.instanceView_sandboxSwitch);
        blockingMessageView = (BlockingMessageView) view.findViewById(R.id.instanceView_blockingMessageView);
        connectionErrMsgTextView = (TextView) view.findViewById(R.id.instancesView_connectionErrTextView);
        connectionIconTextView = (TextView) view.findViewById(R.id.instancesView_connectionIcon);
    }

    private void setupListeners () {

        closeButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        sandboxSwitch.setOnCheckedChangeListener(this);
    }

    private void setupUI () {

        // Icon-font widgets and text widgets get separate fonts, and each is applied only when its
        // resource loaded.
        Typeface eslFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (eslFont != null) {
            closeButton.setTypeface(eslFont);
            connectionIconTextView.setTypeface(eslFont);
        }

        Typeface robotoFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoFont != null) {
            titleTextView.setTypeface(robotoFont);
            sandboxTextView.setTypeface(robotoFont);
            connectionErrMsgTextView.setTypeface(robotoFont);
        }
    }

    // --
    // utils instance
    // --
    public void refreshList () {
        // The blocking message stays up until onCompletion hides it.
        blockingMessageView.show(getResources().getString(R.string.scanning), true, null);
        // The scan uses the current switch state and reports back through onCompletion on this
        // view.
        EnvironmentsViewModel.scanAllEnvironments(this, sandboxSwitch.isChecked());
    }

    private void manageListViewVisibility () {
        // The list is hidden when offline, before any scan has finished, or when the scan returned
        // no environments; e.g. connected with 3 environments shows it. INVISIBLE keeps its layout
        // space.
        Boolean listHidden = !Reachability.getSharedInstance().isConnected() || (adapter == null || adapter.getCount() == 0);
        if (listHidden) {
            listView.setVisibility(INVISIBLE);
        }
        else {
            listView.setVisibility(VISIBLE);
        }
    }




    //
    //
    // delegate methods
    //
    //


    @Override
    public void onClick(View v) {

        // close button
        if (v.getId() == R.id.instanceView_closeButton) {

            // Skipped when no listener was set or the host has already been collected.
            if (listener != null && listener.get() != null) {
                listener.get().instancesView_onCloseButtonTapped(this);
            }
        }
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (listener != null && listener.get() != null) {

            // The adapter exists here because rows can only be tapped after onCompletion installed
            // it. The Environment is cast from getItem, and its country code builds the Country
            // sent to the host.
            String instanceCC = ((Environment) adapter.getItem(position)).getCountryCode();
            Country country = new Country(instanceCC);

            // The sandbox flag reported is the switch state at tap time.
            listener.get().instancesView_onInstanceSelection(this,
                                                             position,
                                                             country,
                                                             sandboxSwitch.isChecked());
        }
    }




    //
    // CompletionNotifier

    @Override
    public void onCompletion() {

        // Scan completion may arrive off the main thread, and all widget and adapter work here is
        // posted to the main thread.
        Util.runOnMainThread(new Util.MainThreadListener() {
            @Override
            public void executeOnMainThread() {
                ArrayList<Environment> environments = EnvironmentsViewModel.getEnvironments();
                if (environments != null) {
                    // The index is null when there is no current environment; indexOf gives -1
                    // when the current environment is not in the new list.
                    Integer index = (EnvironmentsViewModel.getCurrentEnvironment() == null) ? null : environments.indexOf(EnvironmentsViewModel.getCurrentEnvironment());
                    // After a sandbox toggle the old selection does not apply, so it is dropped
                    // once and the flag is reset.
                    if (clearSelectionOnNextRefresh) {
                        clearSelectionOnNextRefresh = false;
                        index = null;
                    }
                    // -1 from indexOf becomes null; e.g. a current environment at position 2 stays
                    // 2, one missing from the list becomes null.
                    index = (index != null && index < 0) ? null : index;
                    // A new adapter is built each time rather than updating the old one, so it
                    // takes the latest list and shouldShowSecondary.
                    adapter = new InstancesAdapter(getContext(), environments, index, shouldShowSecondary);
                    listView.setAdapter(adapter);
                }
                // Hidden even when the list came back null, so the scanning message never stays up
                // after completion.
                blockingMessageView.hide(true, null);
                manageListViewVisibility();
            }
        });
    }







    //
    // OnCheckedChangeListener

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Marks the selection as stale before rescanning with the new switch state.
        clearSelectionOnNextRefresh  = true;
        refreshList();
    }


    /**
     * Has no effect on the current adapter; it takes effect at the next scan completion.
     */
    public void setShouldShowSecondary(boolean shouldShowSecondary) {
        this.shouldShowSecondary = shouldShowSecondary;
    }
}
