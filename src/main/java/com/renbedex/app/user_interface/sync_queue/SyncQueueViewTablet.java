/*
 * A tablet panel that wraps a SyncQueueViewPhone and adds a top bar with a close button, a menu
 * button and a title. Construction inflates the layout, wires the buttons and the inner view's
 * callback, applies fonts, then sets the menu button's state without animation. The menu button
 * stays enabled only while the inner view reports menu options. That state is re-checked after
 * each local network-change broadcast received while attached, after each menu tap and whenever
 * the inner view asks. Close taps are passed to a weakly held listener.
 */
package com.renbedex.app.user_interface.sync_queue;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

public class SyncQueueViewTablet extends LinearLayout implements View.OnClickListener, SyncQueueViewPhone.SyncQueueViewPhoneListener {

    //region ================ Private fields ================

    private SyncQueueViewPhone syncView;

    private Button closeButton;
    private Button menuButton;
    private TextView titleTextView;

    /**
     * Duration handed to the Util enable/disable helpers each time the menu button changes state.
     */
    final private long ANIMATION_DURATION = 250;

    /**
     * Starts true, so the button is taken to be enabled as inflated. The first
     * updateMenuButton(false) then disables it only when the inner view has no options.
     */
    private boolean topBarRightButtonEnabled = true;

    /**
     * Held weakly, so this view never keeps the listener alive. The caller must keep its own
     * strong reference, or close taps are dropped once the listener is collected.
     */
    private WeakReference<SyncQueueViewTabletListener> listener;

    //endregion


    //region ================ BroadcastReceiver ================

    private BroadcastReceiver networkChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any network-change notification may change whether the queue has menu options, so
            // the button state is re-evaluated with animation.
            updateMenuButton(true);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        // Registered on attach and removed on detach, so the receiver only runs while the view is
        // on screen. Each attach also logs the queue screen once.
        manager.registerReceiver(networkChangeListener,
                new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.QUEUE_SCREEN);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        manager.unregisterReceiver(networkChangeListener);
    }

    //endregion


    //region ================ Lifecycle ================

    public SyncQueueViewTablet(Context context) {
        super(context);
        initialize(context);
    }

    public SyncQueueViewTablet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SyncQueueViewTablet(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public SyncQueueViewTablet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public void setListener(SyncQueueViewTabletListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    private void initialize(Context context) {
        // In the layout editor nothing is inflated and every field stays null.
        if (isInEditMode()) return;

        // References must be resolved before listeners and UI setup, which both use the looked-up
        // views.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    //endregion


    //region ================ Helpers ================

    private void getReferences(Context context) {
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        View view = inflate(context, R.layout.view_sync_queue_tablet, this);

        closeButton = (Button) view.findViewById(R.id.syncQueueViewTablet_closeButton);
        menuButton = (Button) view.findViewById(R.id.syncQueueViewTablet_menuButton);
        titleTextView = (TextView) view.findViewById(R.id.syncQueueViewTablet_titleTextView);
        syncView = (SyncQueueViewPhone) view.findViewById(R.id.syncQueueViewTablet_syncView);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        syncView.setListener(this);
    }

    private void setupUI() {
        // A font that fails to load leaves the default typeface on those views.
        Typeface font = Util.getFontFromResources(R.raw.ios_esl_font);
        if (font != null) {
            closeButton.setTypeface(font);
            menuButton.setTypeface(font);
        }

        font = Util.getFontFromResources(R.raw.roboto_regular);
        if (font != null) {
            titleTextView.setTypeface(font);
        }

        updateMenuButton(false);
    }

    /**
     * The inner view decides. For example, with no options and the button still enabled, this
     * calls disable, which animates only if asked.
     */
    private void updateMenuButton(boolean animated) {
        if ( syncView.hasMenuOptions() ) {
            enableTopBarRightButtonAnimated(animated);
        } else {
            disableTopBarRightButtonAnimated(animated);
        }
    }

    private void enableTopBarRightButtonAnimated(boolean animated) {
        // Returning when the state already matches keeps repeated updates from replaying the
        // animation.
        if ( topBarRightButtonEnabled ) return;

        Util.enableButtonAnimated(menuButton, animated, ANIMATION_DURATION);
        topBarRightButtonEnabled = true;
    }

    private void disableTopBarRightButtonAnimated(boolean animated) {
        if ( !topBarRightButtonEnabled ) return;

        Util.disableButtonAnimated(menuButton, animated, ANIMATION_DURATION);
        topBarRightButtonEnabled = false;
    }

    //endregion


    //region ================ Delegate implementations ================

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.syncQueueViewTablet_closeButton:
                // The listener is null if setListener was never called, and get() returns null
                // after collection; either way the tap does nothing.
                if (listener != null && listener.get() != null) {
                    listener.get().syncQueueViewTablet_closeButtonAction(this);
                }
                break;
            case R.id.syncQueueViewTablet_menuButton:
                // The action runs only while options exist. The re-check afterwards follows
                // whatever the action changed.
                if ( syncView.hasMenuOptions() ) {
                    syncView.menuButtonAction();
                }

                updateMenuButton(true);
                break;
        }
    }

    @Override
    public void syncQueueViewPhone_updateMenuButtonRequested(SyncQueueViewPhone view) {
        updateMenuButton(true);
    }

    //endregion


    //region ================ Inner Classes ================

    public interface SyncQueueViewTabletListener {
        void syncQueueViewTablet_closeButtonAction(SyncQueueViewTablet view);
    }

    //endregion

}
