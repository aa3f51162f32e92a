/*
 * A navigation menu view that inflates eight tappable blocks, each with an icon and a label, and
 * reports each tap to a weakly held listener. A tap also logs an analytics event and then
 * highlights the tapped block. The sync queue block shows an online or offline state and a count
 * of remaining items. That block is refreshed from two sources, a local broadcast for network
 * changes and the SDK's sync queue callbacks, and both are only registered while the view is
 * attached to a window. Setup runs once from every constructor, in this order: bind the views, add
 * click handlers, apply fonts and the initial state.
 */
package com.renbedex.app.user_interface.main_screen;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.sdk.SyncQueueViewModel;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.backend.sync.SyncTransactionItem;
import com.renbedex.sdk.datamodel.SyncQueueListener;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

public class MainMenuView extends LinearLayout implements View.OnClickListener, SyncQueueListener {

    /**
     * Sections that selectItem can highlight; NONE leaves every item in the hint colour.
     */
    enum MenuSection {
        NONE,
        DASHBOARD,
        TRANSACTIONS,
        TEMPLATES,
        LIBRARY,
        ACCOUNT,
        SYNC_QUEUE,
        SETTINGS,
        HELP
    }

    /**
     * Held weakly, so this view does not keep its listener alive; onClick ignores taps when no
     * listener was set or it has been collected.
     */
    private WeakReference<MainMenuViewListener> listener;

    /**
     * These view fields are only assigned by getReferences, which initialize skips in edit mode,
     * so they stay null in the layout editor.
     */
    private LinearLayout dashboardBlock, transactionBlock, templatesBlock, libraryBlock, accountBlock, syncQueueBlock, settingsBlock, helpBlock;
    private TextView dashboardIcon, transactionIcon, templateIcon, libraryIcon, accountIcon, syncQueueIcon, settingsIcon, helpIcon;
    private TextView dashboardLabel, transactionLabel, templateLabel, libraryLabel, accountLabel, syncQueueLabel, syncQueueRemainingItemsLAbel, settingsLabel, helpLabel;

    /**
     * Only registered between onAttachedToWindow and onDetachedFromWindow; any matching broadcast
     * re-reads both network state and queue size instead of using the intent's contents.
     */
    private BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSyncQueueItems();
        }
    };

    /**
     * Every constructor funnels into initialize, so inflation and setup happen the same way
     * whether the view is built in code or from XML.
     */
    public MainMenuView(Context context) {
        super(context);
        initialize(context);
    }

    public MainMenuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    public MainMenuView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initialize(context);
    }

    /**
     * LinearLayout only has the four-argument constructor from API 21, so this overload is only
     * callable on those versions.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainMenuView(Context context, AttributeSet attributeSet, int defStyle1, int defStyle2) {
        super(context, attributeSet, defStyle1, defStyle2);
        initialize(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The action string must match the sender's exactly, or network changes never reach the
        // menu; this registration is undone in onDetachedFromWindow.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(connectionBroadcastReceiver,
                new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));

        // Registers for queue changes so the remaining-items badge follows the queue while the
        // menu is on screen.
        SyncQueueViewModel.addSyncQueueListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering here pairs with the registrations in onAttachedToWindow, so a detached
        // menu stops receiving updates; attach and detach can repeat, and each attach registers
        // again.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(connectionBroadcastReceiver);

        SyncQueueViewModel.removeSyncQueueListener(this);
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly elsewhere for
     * taps to be delivered.
     */
    public void setListener(MainMenuViewListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setAccountName(@Nullable String accountName) {
        // A null name leaves whatever the label already shows, such as the name set by
        // updateAccountLabel.
        if (accountName == null) return;

        accountLabel.setText(accountName);
    }

    private void initialize(Context context) {
        // In the layout editor nothing is inflated, so no SDK or font calls run there.
        if (isInEditMode()) return;

        // References must be bound first, because setupListeners and setupUI both dereference the
        // view fields.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context) {
        // Inflating with this view as root attaches the layout's children directly to this
        // LinearLayout, so the lookups below search this view's own hierarchy.
        View view = inflate(context, R.layout.view_main_menu, this);

        dashboardBlock = view.findViewById(R.id.mainMenuView_dashboardBlock);
        transactionBlock = view.findViewById(R.id.mainMenuView_transactionsBlock);
        templatesBlock = view.findViewById(R.id.mainMenuView_templatesBlock);
        libraryBlock = view.findViewById(R.id.mainMenuView_libraryBlock);
        accountBlock = view.findViewById(R.id.mainMenuView_accountBlock);
        syncQueueBlock = view.findViewById(R.id.mainMenuView_syncQueueBlock);
        settingsBlock = view.findViewById(R.id.mainMenuView_settingsBlock);
        helpBlock = view.findViewById(R.id.mainMenuView_helpBlock);

        dashboardIcon = view.findViewById(R.id.mainMenuView_dashboardIcon);
        transactionIcon = view.findViewById(R.id.mainMenuView_transactionsIcon);
        templateIcon = view.findViewById(R.id.mainMenuView_templateIcon);
        libraryIcon = view.findViewById(R.id.mainMenuView_libraryIcon);
        accountIcon = view.findViewById(R.id.mainMenuView_accountIcon);
        syncQueueIcon = view.findViewById(R.id.mainMenuView_syncQueueIcon);
        settingsIcon = view.findViewById(R.id.mainMenuView_settingsIcon);
        helpIcon = view.findViewById(R.id.mainMenuView_helpIcon);

        dashboardLabel = view.findViewById(R.id.mainMenuView_dashboardTextView);
        transactionLabel = view.findViewById(R.id.mainMenuView_transactionsTextView);
        templateLabel = view.findViewById(R.id.mainMenuView_templateTextView);
        libraryLabel = view.findViewById(R.id.mainMenuView_libraryTextView);
        accountLabel = view.findViewById(R.id.mainMenuView_accountTextView);
        syncQueueRemainingItemsLAbel = view.findViewById(R.id.mainMenuView_syncQueueRemainingItems);
        syncQueueLabel = view.findViewById(R.id.mainMenuView_syncQueueTextView);
        settingsLabel = view.findViewById(R.id.mainMenuView_settingsTextView);
        helpLabel = view.findViewById(R.id.mainMenuView_helpTextView);
    }

    private void setupListeners() {
        dashboardBlock.setOnClickListener(this);
        transactionBlock.setOnClickListener(this);
        templatesBlock.setOnClickListener(this);
        libraryBlock.setOnClickListener(this);
        accountBlock.setOnClickListener(this);
        syncQueueBlock.setOnClickListener(this);
        settingsBlock.setOnClickListener(this);
        helpBlock.setOnClickListener(this);
    }

    private void setupUI() {
        // Icons are drawn as glyphs of this font; if loading it returns null, the icons keep their
        // default typeface.
        Typeface eSignMainFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (eSignMainFont != null) {
            dashboardIcon.setTypeface(eSignMainFont);
            transactionIcon.setTypeface(eSignMainFont);
            templateIcon.setTypeface(eSignMainFont);
            libraryIcon.setTypeface(eSignMainFont);
            accountIcon.setTypeface(eSignMainFont);
            syncQueueIcon.setTypeface(eSignMainFont);
            settingsIcon.setTypeface(eSignMainFont);
            helpIcon.setTypeface(eSignMainFont);
        }

        // Labels, including the remaining-items badge, get this font only when it loads; otherwise
        // they keep their defaults.
        Typeface robotoRegularFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoRegularFont != null) {
            dashboardLabel.setTypeface(robotoRegularFont);
            transactionLabel.setTypeface(robotoRegularFont);
            templateLabel.setTypeface(robotoRegularFont);
            libraryLabel.setTypeface(robotoRegularFont);
            accountLabel.setTypeface(robotoRegularFont);
            syncQueueRemainingItemsLAbel.setTypeface(robotoRegularFont);
            syncQueueLabel.setTypeface(robotoRegularFont);
            settingsLabel.setTypeface(robotoRegularFont);
            helpLabel.setTypeface(robotoRegularFont);
        }

        // The sync queue icon's text is set here, so it is drawn with the icon typeface applied
        // above when that font loaded.
        syncQueueIcon.setText("@");

        updateAccountLabel();
        // Fills the online/offline state and the badge before any broadcast or queue callback
        // arrives.
        updateSyncQueueItems();

        // The menu starts with the dashboard highlighted.
        selectItem(MenuSection.DASHBOARD);
    }

    public void updateAccountLabel() {
        // When no last logged-in user exists the label is left unchanged.
        if (UserData.lastLoggedInUserData() != null) {
            accountLabel.setText(UserData.lastLoggedInUserData().getFullName());
        }
    }

    /**
     * The icon colour and label follow the current reachability; then the badge shows the queue
     * size, compacted to fit. Examples: 0 hides the badge, 7 shows " 7 ", 1000 shows "1000", 4560
     * shows "4.6k", 9999 rounds to "10.0k", and 12000 shows "10k+".
     */
    public void updateSyncQueueItems() {
        if (Reachability.getSharedInstance().isConnected()) {
            syncQueueIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.connected));
            syncQueueLabel.setText(getResources().getString(R.string.online));
        } else {
            syncQueueIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.disconnected));
            syncQueueLabel.setText(getResources().getString(R.string.offline));
        }
        int syncQueueItems = SyncQueueViewModel.getNumberOfRemainingItems();
        if (syncQueueItems == 0) {
            // INVISIBLE rather than GONE, so the badge keeps its space and the row does not shift
            // when the count drops to zero.
            syncQueueRemainingItemsLAbel.setVisibility(INVISIBLE);
        } else {
            syncQueueRemainingItemsLAbel.setVisibility(VISIBLE);
            String labelNumberText;
            if (syncQueueItems < 10) {
                // Pads a single digit with a space on each side, giving the badge a wider text
                // than the bare digit.
                labelNumberText = " " + String.valueOf(syncQueueItems) + " ";
            } else if (syncQueueItems <= 1000) {
                labelNumberText = String.valueOf(syncQueueItems);
            }
            else if (syncQueueItems < 10000) {
                // String.format uses the default locale, so some locales show a comma here, for
                // example "4,6k".
                labelNumberText = String.format("%.1fk", (float)syncQueueItems / 1000f);
            } else {
                labelNumberText = "10k+";
            }
            syncQueueRemainingItemsLAbel.setText(labelNumberText);
        }
    }

    /**
     * First resets every item to the hint colour through deselectAll, then colours the chosen
     * item, so at most one item stays highlighted; it is public so callers can match the highlight
     * to what is on screen.
     */
    public void selectItem(MenuSection selected) {
        int primaryTextColor = ContextCompat.getColor(getContext(), R.color.text_color_black);

        deselectAll();
        switch (selected) {
            case NONE:
                break;

            case DASHBOARD:
                dashboardLabel.setTextColor(primaryTextColor);
                dashboardIcon.setTextColor(primaryTextColor);
                break;

            case TRANSACTIONS:
                transactionLabel.setTextColor(primaryTextColor);
                transactionIcon.setTextColor(primaryTextColor);
                break;

            case TEMPLATES:
                templateLabel.setTextColor(primaryTextColor);
                templateIcon.setTextColor(primaryTextColor);
                break;

            case LIBRARY:
                libraryLabel.setTextColor(primaryTextColor);
                libraryIcon.setTextColor(primaryTextColor);
                break;

            case ACCOUNT:
                accountLabel.setTextColor(primaryTextColor);
                accountIcon.setTextColor(primaryTextColor);
                break;

            case SYNC_QUEUE:
                // Only the label changes for this section; the sync queue icon's colour is owned
                // by updateSyncQueueItems, which sets it to the connected or disconnected colour.
                syncQueueLabel.setTextColor(primaryTextColor);
                break;

            case SETTINGS:
                settingsLabel.setTextColor(primaryTextColor);
                settingsIcon.setTextColor(primaryTextColor);
                break;

            case HELP:
                helpLabel.setTextColor(primaryTextColor);
                helpIcon.setTextColor(primaryTextColor);
                break;

            default:
                break;
        }
    }

    /**
     * Uses the hint colour for every label and every icon except the sync queue icon, so
     * deselecting never overwrites its connection colour.
     */
    private void deselectAll() {
        int secondaryTextColor = ContextCompat.getColor(getContext(), R.color.text_color_hint);

        dashboardLabel.setTextColor(secondaryTextColor);
        transactionLabel.setTextColor(secondaryTextColor);
        templateLabel.setTextColor(secondaryTextColor);
        libraryLabel.setTextColor(secondaryTextColor);
        accountLabel.setTextColor(secondaryTextColor);
        syncQueueLabel.setTextColor(secondaryTextColor);
        settingsLabel.setTextColor(secondaryTextColor);
        helpLabel.setTextColor(secondaryTextColor);

        dashboardIcon.setTextColor(secondaryTextColor);
        transactionIcon.setTextColor(secondaryTextColor);
        templateIcon.setTextColor(secondaryTextColor);
        libraryIcon.setTextColor(secondaryTextColor);
        accountIcon.setTextColor(secondaryTextColor);
        settingsIcon.setTextColor(secondaryTextColor);
        helpIcon.setTextColor(secondaryTextColor);
    }

    @Override
    public void onClick(View v) {
        // Returning here skips both analytics and the highlight, so taps have no visible effect
        // until a live listener is set.
        if (listener == null || listener.get() == null) return;

        // Only the eight blocks wired in setupListeners reach this switch. Each case logs
        // analytics first, then notifies the listener, then moves the highlight.
        switch (v.getId()) {
            // Account and settings also log a screen view before the listener is told.
            case R.id.mainMenuView_accountBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.MAIN_MENU_ACCOUNT_ITEM);
                AnalyticsTracker.logScreen(AnalyticsTracker.Screen.PERSONAL_INFORMATION_SCREEN);
                listener.get().mainMenuView_onAccountButtonTapped(this);
                selectItem(MenuSection.ACCOUNT);
                break;

            case R.id.mainMenuView_dashboardBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.MAIN_MENU_DASHBOARD_MENU_ITEM);
                listener.get().mainMenuView_onDashboardButtonTapped(this);
                selectItem(MenuSection.DASHBOARD);
                break;

            case R.id.mainMenuView_helpBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.MAIN_MENU_HELP_ITEM);
                listener.get().mainMenuView_onHelpButtonTapped(this);
                selectItem(MenuSection.HELP);
                break;

            case R.id.mainMenuView_libraryBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.MAIN_MENU_LIBRARY_ITEM);
                listener.get().mainMenuView_onLibraryButtonTapped(this);
                selectItem(MenuSection.LIBRARY);
                break;

            case R.id.mainMenuView_settingsBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.MAIN_MENU_SETTINGS_ITEM);
                AnalyticsTracker.logScreen(AnalyticsTracker.Screen.GENERAL_SETTINGS_SCREEN);
                listener.get().mainMenuView_onSettingsButtonTapped(this);
                selectItem(MenuSection.SETTINGS);
                break;

            case R.id.mainMenuView_syncQueueBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.MAIN_MENU_SYNC_QUEUE_ITEM);
                listener.get().mainMenuView_onSyncQueueButtonTapped(this);
                selectItem(MenuSection.SYNC_QUEUE);
                break;

            case R.id.mainMenuView_templatesBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.MAIN_MENU_TEMPLATES_ITEM);
                listener.get().mainMenuView_onTemplatesButtonTapped(this);
                selectItem(MenuSection.TEMPLATES);
                break;

            case R.id.mainMenuView_transactionsBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.MAIN_MENU_TRANSACTIONS_MENU_ITEM);
                listener.get().mainMenuView_onTransactionsButtonTapped(this);
                selectItem(MenuSection.TRANSACTIONS);
                break;
        }
    }

    @Override
    public void syncQueueItemChanged(SyncTransactionItem item) {
        updateSyncQueueItems();
    }

    @Override
    public void syncQueueForceStopPerformed() {}

    @Override
    public void syncQueueSyncStarted() {
        updateSyncQueueItems();
    }

    @Override
    public void synchronizationCompleted() {
        updateSyncQueueItems();
    }

    @Override
    public void syncQueueItemsNumberChanged(int number) {
        updateSyncQueueItems();
    }

    @Override
    public void transactionIdUpdated(String oldTransactionId, String newTransactionId) {}

    /**
     * One callback per menu block, each given the menu that was tapped; onClick calls the callback
     * before moving the highlight, so while it runs the previous item is still highlighted.
     */
    interface MainMenuViewListener {
        void mainMenuView_onDashboardButtonTapped(MainMenuView view);
        void mainMenuView_onTransactionsButtonTapped(MainMenuView view);
        void mainMenuView_onTemplatesButtonTapped(MainMenuView view);
        void mainMenuView_onLibraryButtonTapped(MainMenuView view);
        void mainMenuView_onAccountButtonTapped(MainMenuView view);
        void mainMenuView_onSyncQueueButtonTapped(MainMenuView view);
        void mainMenuView_onSettingsButtonTapped(MainMenuView view);
        void mainMenuView_onHelpButtonTapped(MainMenuView view);
    }
}
