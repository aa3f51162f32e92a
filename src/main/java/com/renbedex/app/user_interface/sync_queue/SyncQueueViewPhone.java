package com.renbedex.app.user_interface.sync_queue;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.SyncQueueViewModel;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.backend.sync.SyncTransactionItem;
import com.renbedex.sdk.datamodel.SyncQueueListener;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Custom view element that is used to display the entire queue of the saved
 * transactions.
 */
public class SyncQueueViewPhone extends FrameLayout implements
        View.OnClickListener, SyncQueueListener, SyncQueueCell.SyncQueueCellListener, SyncQueueAdapter.SyncQueueAdapterListener {

    // -------------------------------------------------------------------------------------- region: INTERFACE

    /**
     * Interface representing actions that should be performed from within class implementing it.
     */
    public interface SyncQueueViewPhoneListener {

        /**
         * Interface callback which indicates that UI should be updated.
         *
         * @param instance - instance of the SyncQueueViewPhone class.
         */
        void syncQueueViewPhone_updateMenuButtonRequested(SyncQueueViewPhone instance);

    }

    // -------------------------------------------------------------------------------------- endregion
    // -------------------------------------------------------------------------------------- region: OUTLETS

    private TextView syncQueueIcon;
    private TextView syncQueueHintTextView;
    private TextView syncAllIcon;
    private TextView syncAllTextView;
    private TextView stopAllIcon;
    private TextView stopAllTextView;
    private TextView bannerIcon;
    private TextView bannerTextView;
    private ListView listView;
    private LinearLayout menuLayer;
    private LinearLayout menuView;
    private LinearLayout syncAllBlock;
    private LinearLayout stopAllBlock;
    private LinearLayout contentView;
    private LinearLayout networkBannerView;
    private View dividerView;

    // -------------------------------------------------------------------------------------- endregion
    // -------------------------------------------------------------------------------------- region: VARIABLES

    private final long ANIMATION_DURATION = 300;

    private WeakReference<SyncQueueViewPhoneListener> listener; // Listener reference

    private boolean isMenuShowing = false;

    private SyncQueueAdapter adapter;

    /**
     * Checks the current connectivity state and the sync queue to decide whether the menu
     * has any options to show.
     */
    public boolean hasMenuOptions() {

        // Offline, the menu is never offered, whatever the queue holds or how sync is configured.
        if (!Reachability.getSharedInstance().isConnected()) {
            return false;
        }

        List<SyncTransactionItem> allItems = SyncQueueViewModel.getAllTransactionsSyncItems();

        // An empty queue has nothing to sync or stop, so no menu.
        if (allItems.size() == 0) {
            return false;
        }

        boolean abilityToStopAll = SyncQueueViewModel.isQueueRunning(); // The queue is running, so it can be stopped.
        boolean abilityToSyncAll = SyncQueueViewModel.getNumberOfRemainingItems() > 0; // Items that still have to be synced exist.

        if (!RenbeDex.getInstance().isAutoSync()) {
            // Auto sync is off.
            return abilityToStopAll || abilityToSyncAll; // If at least one action is available - we should have menu view displayed.
        } else {
            // Auto sync is on.
            if (!RenbeDex.getInstance().isSyncOnWifiOnly()) {
                // If wi-fi synchronization is not enabled - hide the menu option.
                return false;
            } else {
                // If user is not connected to the wi-fi network and wi-fi synchronization is enabled - show the menu option, otherwise hide it.
                return RenbeDex.getInstance().isSyncOnWifiOnly() != Reachability.getSharedInstance().isWiFi() && (abilityToStopAll || abilityToSyncAll);
            }
        }

    }

    private BroadcastReceiver networkChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connectivity broadcast refreshes the banner, list dimming and list content, all
            // animated.
            updateUI(true, null);
        }
    };

    private boolean isListViewEnabled() {
        // Only an alpha of exactly 1.0 counts as enabled. While offline (alpha 0.4) and during any
        // fade back in, cell taps are ignored.
        return !(listView == null || listView.getAlpha() != 1.0F);
    }

    public void setListener(SyncQueueViewPhoneListener listener) {
        // Held weakly so this view does not keep its owner alive.
        this.listener = new WeakReference<>(listener);
    }

    // -------------------------------------------------------------------------------------- endregion
    // -------------------------------------------------------------------------------------- region: LIFECYCLE

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The action string must match the sender's exactly, or banner and list updates stop
        // arriving. Registering here and unregistering in onDetachedFromWindow keeps the pair
        // balanced across repeated attach/detach.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(networkChangeListener, new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
        // Queue callbacks are only received while attached, so a detached view can keep stale rows
        // until it is attached again.
        SyncQueueViewModel.addSyncQueueListener(this);
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.QUEUE_SCREEN);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Must mirror the registration in onAttachedToWindow.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkChangeListener);
        SyncQueueViewModel.removeSyncQueueListener(this);
    }

    // -------------------------------------------------------------------------------------- endregion
    // -------------------------------------------------------------------------------------- region: INITIALISATION

    public SyncQueueViewPhone(Context context) {
        super(context);
        initialize(context);
    }

    public SyncQueueViewPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SyncQueueViewPhone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(value = 21)
    public SyncQueueViewPhone(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {

		/* Check if it is the preview mode. */
        if (isInEditMode()) {
            return;
        }

		/* Get references to the important UI. */
        getReferences(context);

		/* Setup action and value callback listeners. */
        setupListeners();

        /* Make appearance tweaks and prepare UI. */
        setupUI();

    }

    private void getReferences(Context context) {

		/* Inflate layout and attach it to the main parent view. */
        View view = inflate(context, R.layout.view_sync_queue_phone, this);

		/* Get references to the important UI. */
        syncQueueIcon = (TextView) view.findViewById(R.id.syncQueueViewPhone_icon);
        syncQueueHintTextView = (TextView) view.findViewById(R.id.syncQueueViewPhone_hintTextView);
        syncAllIcon = (TextView) view.findViewById(R.id.syncQueueViewPhone_syncAllIcon);
        syncAllTextView = (TextView) view.findViewById(R.id.syncQueueViewPhone_syncAllTextView);
        stopAllIcon = (TextView) view.findViewById(R.id.syncQueueViewPhone_stopAllIcon);
        stopAllTextView = (TextView) view.findViewById(R.id.syncQueueViewPhone_stopAllTextView);
        bannerIcon = (TextView) view.findViewById(R.id.syncQueueViewPhone_bannerIcon);
        bannerTextView = (TextView) view.findViewById(R.id.syncQueueViewPhone_bannerTextView);
        listView = (ListView) view.findViewById(R.id.syncQueueViewPhone_listView);
        menuLayer = (LinearLayout) view.findViewById(R.id.syncQueueViewPhone_menuLayer);
        menuView = (LinearLayout) view.findViewById(R.id.syncQueueViewPhone_menuView);
        syncAllBlock = (LinearLayout) view.findViewById(R.id.syncQueueViewPhone_syncAllBlock);
        stopAllBlock = (LinearLayout) view.findViewById(R.id.syncQueueViewPhone_stopAllBlock);
        contentView = (LinearLayout) view.findViewById(R.id.syncQueueViewPhone_contentView);
        networkBannerView = (LinearLayout) view.findViewById(R.id.syncQueueViewPhone_networkBannerView);
        dividerView = view.findViewById(R.id.syncQueueViewPhone_dividerView);

    }

    private void setupListeners() {

        menuLayer.setOnClickListener(this);
        syncAllBlock.setOnClickListener(this);
        stopAllBlock.setOnClickListener(this);

    }

    private void setupUI() {

        /* Setup default text values for <TextView/> and icons. */
        syncQueueIcon.setText("@"); // Default sync icon.
        bannerIcon.setText("@"); // Default banner icon.

        Typeface iosFont = Util.getFontFromResources(R.raw.ios_esl_font);

        // If the font can't be loaded, the icons keep the default typeface.
        if (iosFont != null) {
            syncQueueIcon.setTypeface(iosFont);
            syncAllIcon.setTypeface(iosFont);
            stopAllIcon.setTypeface(iosFont);
            bannerIcon.setTypeface(iosFont);
        }

        Typeface textFont = Util.getFontFromResources(R.raw.roboto_regular);

        if (textFont != null) {
            syncQueueHintTextView.setTypeface(textFont);
            syncAllTextView.setTypeface(textFont);
            stopAllTextView.setTypeface(textFont);
            bannerTextView.setTypeface(textFont);
        }

    /* Setup menu appearance. */
        buildOutMenuViewAnimated(false, null);
        buildOutDarkCoverAnimated(false, null);

        /* Prepare UI for the first launch. */
        updateUI(false, null);

    }

    // -------------------------------------------------------------------------------------- endregion
    // -------------------------------------------------------------------------------------- region: HELPERS

    private void updateUI(boolean withAnimation, @Nullable final Runnable completion) {

        if (Reachability.getSharedInstance().isConnected()) {
            hideBanner(withAnimation, null);
            enableListView(withAnimation, null);
        } else {
            showBanner(withAnimation, null);
            // Offline, the list stays loaded but dimmed to 0.4 alpha, which also blocks cell taps.
            disableListView(withAnimation, completion);
        }

        // Runs whether online or not, so the list reflects the queue in both states.
        loadListOfTransactions(withAnimation, completion);

    }

    /**
     * Handle UI updates related to the main menu activation and deactivation.
     */
    public void menuButtonAction() {

        // When no options remain, the button does nothing, even with the menu open; tapping the
        // dark cover still closes it.
        if (!hasMenuOptions()) {
            return;
        }

        if (isMenuShowing) {
            hideMenuAnimated(true, null);
        } else {
            showMenuAnimated(true, null);
        }

    }

    /**
     * Load a list of the saved transaction statuses that are displayed in the queue.
     */
    private void loadListOfTransactions(boolean withAnimation, @Nullable final Runnable completion) {

        List<SyncTransactionItem> saved = SyncQueueViewModel.getAllTransactionsSyncItems();

        // An empty queue fades the content out and leaves any existing adapter untouched.
        if (saved.isEmpty()) {
            hideContentLayerAnimated(withAnimation, completion);
        } else {

            // The adapter is built once from the first non-empty list. Later calls do not pass the
            // fresh list in; they only notify, so the adapter shows whatever its original list now
            // holds.
            if (adapter == null) {
                adapter = new SyncQueueAdapter(getContext(), saved);
                adapter.setListener(this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            showContentLayerAnimated(withAnimation, completion);

        }

    }

    /**
     * Starts syncing all the transactions.
     */
    private void startSyncingAllTransactions() {
        SyncQueueViewModel.syncAll();
    }

    /**
     * Stops syncing all the transactions.
     */
    private void stopSyncingAllTransactions() {
        SyncQueueViewModel.stopAll();
    }

    // -------------------------------------------------------------------------------------- endregion
    // -------------------------------------------------------------------------------------- region: ANIMATION

    /**
     * Make the drop down menu visible based on provided parameters.
     *
     * @param completion - Block that is called after the animation is finished.
     */
    private void showMenuAnimated(boolean withAnimation, @Nullable final Runnable completion) {

        // Already shown: completion is still run so callers always get it.
        if (isMenuShowing) {
            if (completion != null) {
                completion.run();
            }
            return;
        }

        // Set before the animations start, so a second tap during them takes the hide path.
        isMenuShowing = true;

        /* Start preparing the menu panels. */
        buildInDarkCoverAnimated(withAnimation, null);
        // Both animations last ANIMATION_DURATION; completion is tied only to the menu panel's
        // end.
        buildInMenuViewAnimated(withAnimation, completion);

    }

    /**
     * Hide the menu panel and the dark cover based on provided parameters.
     */
    private void hideMenuAnimated(boolean withAnimation, @Nullable final Runnable completion) {

        // Already hidden: completion is still run so callers always get it.
        if (!isMenuShowing) {
            if (completion != null) {
                completion.run();
            }
            return;
        }

        isMenuShowing = false;

        /* Start preparing the menu panels. */
        buildOutMenuViewAnimated(withAnimation, null);
        buildOutDarkCoverAnimated(withAnimation, completion);

    }

    /**
     * Move the panel on the screen and reveal it based on provided parameters.
     *
     * @param completion - Block that is called after the animation is finished.
     */
    private void buildInMenuViewAnimated(boolean withAnimation, @Nullable final Runnable completion) {

        // Row heights are computed before the panel becomes visible, so it opens showing the
        // current queue state.
        updateMenuItems(); // Check content of the menu if it needs to be updated.

        // Made visible before animating; an INVISIBLE view would fade in unseen.
        menuView.setVisibility(View.VISIBLE);
        syncAllBlock.setClickable(true);
        stopAllBlock.setClickable(true);

        final Runnable finalizeAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                menuView.setAlpha(1.0F);
                menuView.setScaleX(1.0F);
                menuView.setScaleY(1.0F);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (withAnimation) {
            menuView.animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(1.0F)
                    .scaleX(1.0F)
                    .scaleY(1.0F)
                    .withEndAction(finalizeAnimationRunnable);
        } else {
            finalizeAnimationRunnable.run();
        }


    }

    /**
     * Hide the menu panel using the animation based on provided parameters.
     *
     * @param completion - Block that is called after the animation is finished.
     */
    private void buildOutMenuViewAnimated(boolean withAnimation, @Nullable final Runnable completion) {

        // Rows stop taking taps at once, not after the fade, so a tap during the hide can't start
        // an action.
        syncAllBlock.setClickable(false);
        stopAllBlock.setClickable(false);

        final Runnable finalizeAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                menuView.setAlpha(0.0F);
                menuView.setScaleX(0.9F);
                menuView.setScaleY(0.9F);
                // INVISIBLE keeps the panel's layout space; alpha and scale are reset here so the
                // next open animates from 0 and 0.9.
                menuView.setVisibility(View.INVISIBLE);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (withAnimation) {
            menuView.animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(0.0F)
                    .scaleX(0.9F)
                    .scaleY(0.9F)
                    .withEndAction(finalizeAnimationRunnable);
        } else {
            finalizeAnimationRunnable.run();
        }

    }

    /**
     * Make the transparent dark panel visible and block other user interactions while menu is open.
     *
     * @param completion - Block that is called after the animation is finished.
     */
    private void buildInDarkCoverAnimated(boolean withAnimation, @Nullable final Runnable completion) {

        // The cover takes taps so touches outside the menu close it instead of reaching the list
        // below.
        menuLayer.setVisibility(View.VISIBLE);
        menuLayer.setClickable(true);

        final Runnable finalizeAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                menuLayer.setAlpha(1.0F);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (withAnimation) {
            menuLayer.animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(1.0F)
                    .withEndAction(finalizeAnimationRunnable);
        } else {
            finalizeAnimationRunnable.run();
        }

    }

    /**
     * Make the transparent dark panel invisible and allow interactions with other elements of the user interface.
     *
     * @param completion - Block that is called after the animation is finished.
     */
    private void buildOutDarkCoverAnimated(boolean withAnimation, @Nullable final Runnable completion) {

        // Released at once, so content below takes touches again even while the cover fades.
        menuLayer.setClickable(false);

        final Runnable finalizeAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                menuLayer.setAlpha(0.0F);
                menuLayer.setVisibility(View.INVISIBLE);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (withAnimation) {
            menuLayer.animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(0.0F)
                    .withEndAction(finalizeAnimationRunnable);
        } else {
            finalizeAnimationRunnable.run();
        }

    }

    /**
     * Update content of the menu view and make the corresponding items displayed.
     */
    private void updateMenuItems() {

        // A row is either this full height or 0. A 0 height collapses it instead of hiding it with
        // visibility.
        final float DEFAULT_CELL_HEIGHT_DP = 49.0F;

        /* Stop all action menu item. */
        boolean isQueueRunning = SyncQueueViewModel.isQueueRunning();
        // The int cast truncates the converted value, e.g. 98.7 px becomes 98.
        int stopAllCellHeight = (isQueueRunning) ? (int) Util.convertDpToPixel(DEFAULT_CELL_HEIGHT_DP) : 0;
        // The divider is only shown together with the stop-all row.
        float dividerAlpha = (stopAllCellHeight == 0) ? 0.0F : 1.0F;

        stopAllBlock.getLayoutParams().height = stopAllCellHeight;
        dividerView.setAlpha(dividerAlpha);
        // Changing the layout params height has no effect until a new layout pass is requested.
        stopAllBlock.requestLayout();

        /* Synchronize all pending transactions menu item. */
        boolean isThereTransactionsWithPendingStatus = SyncQueueViewModel.getNumberOfRemainingItems() > 0;
        int syncAllCellHeight = (isThereTransactionsWithPendingStatus) ? (int) Util.convertDpToPixel(DEFAULT_CELL_HEIGHT_DP) : 0;

        syncAllBlock.getLayoutParams().height = syncAllCellHeight;
        syncAllBlock.requestLayout();

    }

    /**
     * Make the main content layer invisible based on the boolean values and completion block.
     *
     * @param completion - Block that is called after the animation is finished.
     */
    private void hideContentLayerAnimated(boolean withAnimation, @Nullable final Runnable completion) {

        // The check is for exactly 0, so a call made mid-fade starts a new animation from the
        // current alpha. The animation it replaces does not run its end action, so that earlier
        // completion is never run.
        if (contentView.getAlpha() == 0.0f) {
            if (completion != null) {
                completion.run();
            }
            return;
        }

        final Runnable finalizeAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                contentView.setAlpha(0.0F);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (withAnimation) {
            contentView.animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(0.0F)
                    .withEndAction(finalizeAnimationRunnable);
        } else {
            finalizeAnimationRunnable.run();
        }

    }

    /**
     * Make the main content layer visible based on the boolean values and completion block.
     *
     * @param completion - Block that is called after the animation is finished.
     */
    private void showContentLayerAnimated(boolean withAnimation, @Nullable final Runnable completion) {

        // Exactly 1 skips the work; any partial alpha left by an interrupted fade is animated on
        // to 1.
        if (contentView.getAlpha() == 1.0f) {
            if (completion != null) {
                completion.run();
            }
            return;
        }

        final Runnable finalizeAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                contentView.setAlpha(1.0F);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (withAnimation) {
            contentView.animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(1.0F)
                    .withEndAction(finalizeAnimationRunnable);
        } else {
            finalizeAnimationRunnable.run();
        }

    }

    /**
     * Expand the internet connectivity banner using the corresponding height values.
     *
     * @param completion - Block that is called after the action is finished.
     */
    private void showBanner(boolean withAnimation, @Nullable final Runnable completion) {

        final float ANIMATED_BANNER_SIZE_DP = 52.0F;
        final int bannerHeight = (int) Util.convertDpToPixel(ANIMATED_BANNER_SIZE_DP);

        final Runnable finalizeAnimationRunnable = new Runnable() {
            @Override
            public void run() {

                networkBannerView.getLayoutParams().height = bannerHeight;
                networkBannerView.requestLayout();

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (withAnimation) {
            // Starts from the current height, so a banner caught mid-collapse grows on from where
            // it is.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(networkBannerView.getLayoutParams().height, bannerHeight).setDuration(ANIMATION_DURATION);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    networkBannerView.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                    networkBannerView.requestLayout();
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    finalizeAnimationRunnable.run();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // A cancelled animation still snaps the banner to its final height.
                    finalizeAnimationRunnable.run();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            valueAnimator.start();
        } else {
            finalizeAnimationRunnable.run();
        }


    }

    /**
     * Collapse the network connectivity banner using the corresponding height constraints.
     *
     * @param completion - Block that is called after the action is finished.
     */
    private void hideBanner(boolean withAnimation, @Nullable final Runnable completion) {

        final int bannerHeight = 0;

        final Runnable finalizeAnimationRunnable = new Runnable() {
            @Override
            public void run() {

                networkBannerView.getLayoutParams().height = bannerHeight;
                networkBannerView.requestLayout();

                if (completion != null) {
                    completion.run();
                }

            }
        };

        if (withAnimation) {

            // Starts from the current height, so a banner caught mid-expand shrinks from where it
            // is.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(networkBannerView.getLayoutParams().height, bannerHeight);
            valueAnimator.setDuration(ANIMATION_DURATION);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    networkBannerView.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                    networkBannerView.requestLayout();
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    finalizeAnimationRunnable.run();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // A cancelled animation still snaps the banner to 0.
                    finalizeAnimationRunnable.run();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            valueAnimator.start();

        } else {
            finalizeAnimationRunnable.run();
        }


    }

    // -------------------------------------------------------------------------------------- endregion
    // -------------------------------------------------------------------------------------- region: LIST VIEW

    private void disableListView(boolean withAnimation, @Nullable final Runnable completion) {

        // This value is below 1.0, which is what isListViewEnabled treats as disabled.
        final float DISABLED_ALPHA = 0.4F;
        final Runnable finalizeAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                listView.setAlpha(DISABLED_ALPHA);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (withAnimation) {
            listView.animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(DISABLED_ALPHA)
                    .withEndAction(finalizeAnimationRunnable);
        } else {
            finalizeAnimationRunnable.run();
        }

    }

    private void enableListView(boolean withAnimation, final @Nullable Runnable completion) {

        final Runnable finalizeAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                listView.setAlpha(1.0F);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (withAnimation) {
            listView.animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(1.0F)
                    .withEndAction(finalizeAnimationRunnable);
        } else {
            finalizeAnimationRunnable.run();
        }

    }

    // -------------------------------------------------------------------------------------- endregion
    // -------------------------------------------------------------------------------------- region: HELPERS

    /**
     * Return the {@link SyncQueueCell} based in the associated {@link SyncTransactionItem}
     * information.
     *
     * @param transactionId - The ID of the transaction that should be used to match the cell.
     */
    @Nullable
    private SyncQueueCell findCellForTransactionWithID(String transactionId) {

        // ListView only has children for rows on screen, so this returns null for an item scrolled
        // out of view. That row is rebound from the adapter when it scrolls back in.
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (listView.getChildAt(i) instanceof SyncQueueCell) {

                SyncQueueCell cell = (SyncQueueCell) listView.getChildAt(i);

                // Cells without a bound item are skipped, not matched.
                if ((cell.getSyncItem() != null) && cell.getSyncItem().getTransactionId().equals(transactionId))
                    return cell;

            }
        }

        return null;

    }

    // -------------------------------------------------------------------------------------- endregion
    // -------------------------------------------------------------------------------------- region: INTERFACE - EVENTS

    @Override
    public void onClick(View view) {

		/* Get the UI element id. */
        int id = view.getId();

		/* Depending on the button clicked - perform action. */
        switch (id) {
            case R.id.syncQueueViewPhone_menuLayer:
                hideMenuAnimated(true, null);
                break;

            // The menu is closed before the action, so it closes even if syncing fails.
            case R.id.syncQueueViewPhone_syncAllBlock:
                hideMenuAnimated(true, null);
                startSyncingAllTransactions();
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.ONLINE_STATUS_SYNCHRONIZE_ALL_BUTTON);
                break;

            case R.id.syncQueueViewPhone_stopAllBlock:
                hideMenuAnimated(true, null);
                stopSyncingAllTransactions();
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.ONLINE_STATUS_STOP_ALL_BUTTON);
                break;

        }

    }

    // -------------------------------------------------------------------------------------- endregion
    // -------------------------------------------------------------------------------------- region: INTERFACE - EVENTS

    @Override
    public void syncQueueItemChanged(SyncTransactionItem syncQueueItem) {
        SyncQueueCell cell = findCellForTransactionWithID(syncQueueItem.getTransactionId());
        if (cell != null) {
            cell.updateForSyncTransactionItem(syncQueueItem, true, null);
        }

        // The listener is null until setListener is called, and the weak reference may be cleared
        // once its owner is gone; either way the notice is dropped.
        if (listener != null && listener.get() != null) {
            listener.get().syncQueueViewPhone_updateMenuButtonRequested(this);
        }
    }

    @Override
    public void transactionIdUpdated(String oldId, String newId) {
        List<SyncTransactionItem> items = SyncQueueViewModel.getAllTransactionsSyncItems();
        for (SyncTransactionItem item : items) {
            // Matches on the new ID. If no item carries it, nothing is refreshed and the menu
            // button listener is not told.
            if (item.getTransactionId().equals(newId)) {
                syncQueueItemChanged(item);
                break;
            }
        }
    }

    @Override
    public void synchronizationCompleted() {
        // Each item refresh already notifies the listener, so it is called once per item plus once
        // more below. With an empty queue it is still called once.
        List<SyncTransactionItem> items = SyncQueueViewModel.getAllTransactionsSyncItems();
        for (SyncTransactionItem item : items) {
            syncQueueItemChanged(item);
        }

        if (listener != null && listener.get() != null) {
            listener.get().syncQueueViewPhone_updateMenuButtonRequested(this);
        }
    }

    @Override
    public void syncQueueForceStopPerformed() {
        // Do nothing.
    }

    @Override
    public void syncQueueSyncStarted() {
        // Do nothing.
    }

    @Override
    public void syncQueueItemsNumberChanged(int numberOfItems) {
        // Item count changes reload the list without animation.
        loadListOfTransactions(false, null);
    }

    @Override
    public void syncQueueCell_syncButtonTapped(SyncQueueCell cell) {

        // A tap on a cell with no item, or while the list is dimmed or fading, does nothing.
        if (cell.getSyncItem() == null || !isListViewEnabled())
            return;

        // Only PENDING and SYNCING_MANUAL have an action; taps on cells in any other status are
        // ignored.
        switch (cell.getSyncItem().getStatus()) {
            case PENDING:
                SyncQueueViewModel.syncTransaction(cell.getSyncItem().getTransactionId());
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.ONLINE_STATUS_SYNCHRONIZE_TRANSACTION_BUTTON);
                break;
            case SYNCING_MANUAL:
                // If stopping throws, the button shakes 2 dp for 150 ms instead, and no stop event
                // is logged.
                try {
                    SyncQueueViewModel.stopTransactionSync(cell.getSyncItem().getTransactionId());
                    AnalyticsTracker.logEvent(AnalyticsTracker.Event.ONLINE_STATUS_STOP_SYNCHRONIZE);
                } catch (Exception e) {
                    ViewUtil.shakeView(cell.getSyncButton(), Util.convertDpToPixel(2.0f), 150L, null);
                }
                break;
        }

    }

    @Override
    public SyncQueueViewPhone getCellListenerReference(SyncQueueAdapter adapter) {
        // Cells created by the adapter report their taps to this view.
        return this;
    }
    // -------------------------------------------------------------------------------------- endregion

}
