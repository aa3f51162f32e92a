/*
 * Shows a summary of transaction counts (completed, drafts, awaiting my signature, waiting on
 * others, about to expire) inside a pull-to-refresh layout, and forwards taps on each block to a
 * weakly held listener. Construction inflates the layout, wires the click and refresh handlers,
 * applies fonts, then runs an update. An update first paints the last overview cached under
 * ACTIVITY_STORE_KEY. Then, only when a session exists, it asks the SDK for a fresh overview,
 * caches it under the same key and repaints from that cache. The get-started banner grows to its
 * dimension height when the cached overview reports zero transactions and collapses to zero height
 * otherwise.
 */
package com.renbedex.app.user_interface.dashboard;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.datastore.ObjectPersistentManager;
import com.renbedex.sdk.datamodel.TransactionsOverview;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

/**
 * Dashboard view. Contains all the key values from transaction overview.
 */
public class DashboardView extends LinearLayout implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Listener interface for DashboardView.
     */
    public interface DashboardViewListener {
        /** handle click on start transaction button */
        void dashboardView_didSelectStartTransaction(final DashboardView view);
        /** handle action on completed button */
        void dashboardView_didSelectCompleted(final DashboardView view);
        /** handle action on require signature button */
        void dashboardView_didSelectRequireSignature(final DashboardView view);
        /** handle action on waiting on others button */
        void dashboardView_didSelectWaitingOnOthers(final DashboardView view);
        /** handle action on drafts button */
        void dashboardView_didSelectDrafts(final DashboardView view);
        /** handle action on expire soon button */
        void dashboardView_didSelectExpireSoon(final DashboardView view);
    }

    //view state
    /**
     * key to store the state of screen.
     */
    public static final String ACTIVITY_STORE_KEY = "com.renbeDex.android.app.dashboardView.activityStore.key.";

    //animation
    private final long ANIMATION_DURATION = 300; // animation duration, in milliseconds

    /**
     * Held weakly so this view does not keep the listener alive. Every dispatch checks both the
     * reference and its target for null, so clicks are silently dropped before setListener is
     * called or after the listener has been collected.
     */
    private WeakReference<DashboardViewListener> listener;

    /**
     * Tappable blocks; each is registered with this view as its click listener, and its layout id
     * selects the callback in onClick.
     */
    private LinearLayout startTransactionBlock;
    private LinearLayout requireSignatureBlock;
    private LinearLayout expireSoonBlock;
    private LinearLayout waitingOnOthersBlock;
    private LinearLayout completedBlock;
    private LinearLayout draftBlock;

    /**
     * Root pull-to-refresh container; updateUIServer turns its spinner off in the no-session
     * branch and in both fetch callbacks.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Banner whose layout height the show and hide methods animate, either up to the bannerHeight
     * dimension or down to zero.
     */
    private TextView getStartedTextView;
    private TextView startTransactionIcon;
    private TextView startNewTransactionTextView;
    private TextView transactionActivityTextView;
    private TextView lastThirtyDaysTextView;
    private TextView requireSignatureTextView;
    /**
     * Count views receive the overview's numbers as decimal strings in updateUIFromLocal.
     */
    private TextView requireCountTextView;
    private TextView requireTransactionsTextView;
    private TextView expireSoonTextView;
    private TextView expireSoonCountTextView;
    private TextView expireSoonTransactionTextView;
    private TextView inProgressTextView;
    private TextView inProgressCountTextView;
    private TextView inProgressTransactionTextView;
    private TextView completedTextView;
    private TextView completedCountTextView;
    private TextView completedTransactionsTextView;
    private TextView draftsTextView;
    private TextView draftsCountTextView;
    private TextView draftsTransactionsTextView;
    private TextView syncHintTextView;

    /**
     * Only this constructor logs the dashboard screen to analytics; the attribute-set constructors
     * used for XML inflation only initialize.
     */
    public DashboardView(Context context) {
        super(context);
        initialize(context);
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.DASHBOARD);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Set the listener for DashboardView.
     */
    public void setListener(DashboardViewListener newListener){
        // Replaces any previous listener. Passing null gives a reference whose get() returns null,
        // so clicks are then not forwarded.
        listener = new WeakReference<>(newListener);
    }

    /**
     * Initialize DashboardView class object.
     */
    private void initialize(Context context){
        // In the layout editor the view returns before inflating, so every view field stays null
        // and no persistence or SDK call is made.
        if (this.isInEditMode()){
            return;
        }

        // References must be fetched first, because the listener and UI setup both dereference
        // those fields. updateUI runs last, so any cached counts show as soon as the view is
        // built.
        getReferences(context);
        setupListeners();
        setupUI();
        updateUI();
    }

    /**
     * Get the UI elements of DashboardView.
     */
    private void getReferences(Context context) {
        // Inflating with this as root attaches view_dashboard's children to this LinearLayout and
        // returns this view, so the lookups below search inside it.
        View view = inflate(context, R.layout.view_dashboard, this);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.dashboardView_swipeToRefreshLayout);

        getStartedTextView = (TextView) view.findViewById(R.id.dashboardView_getStartedTextView);

        startTransactionIcon = (TextView) view.findViewById(R.id.dashboardView_startTransactionIcon);
        startNewTransactionTextView = (TextView) view.findViewById(R.id.dashboardView_startNewTransactionTextView);

        transactionActivityTextView = (TextView) view.findViewById(R.id.dashboardView_transactionActivityTextview);
        lastThirtyDaysTextView = (TextView) view.findViewById(R.id.dashboardView_lastThirtyDaysTextView);

        requireSignatureTextView = (TextView) view.findViewById(R.id.dashboardView_requiresSignatureTextview);
        requireCountTextView = (TextView) view.findViewById(R.id.dashboardView_transactionsCountRequire);
        requireTransactionsTextView = (TextView) view.findViewById(R.id.dashboardView_transactionsRequire);

        expireSoonTextView = (TextView) view.findViewById(R.id.dashboardView_expiresSoonTextview);
        expireSoonCountTextView = (TextView) view.findViewById(R.id.dashboardView_transactionsCountExpireSoon);
        expireSoonTransactionTextView = (TextView) view.findViewById(R.id.dashboardView_transactionsExpireSoon);

        inProgressTextView = (TextView) view.findViewById(R.id.dashboardView_inProgressTextView);
        inProgressCountTextView = (TextView) view.findViewById(R.id.dashboardView_transactionsCountInProgress);
        inProgressTransactionTextView = (TextView) view.findViewById(R.id.dashboardView_transactionsInProgress);

        completedTextView = (TextView) view.findViewById(R.id.dashboardView_completedTextView);
        completedCountTextView = (TextView) view.findViewById(R.id.dashboardView_transactionsCountCompleted);
        completedTransactionsTextView = (TextView) view.findViewById(R.id.dashboardView_transactionsCompleted);

        draftsTextView = (TextView) view.findViewById(R.id.dashboardView_draftsTextView);
        draftsCountTextView = (TextView) view.findViewById(R.id.dashboardView_transactionsCountDrafts);
        draftsTransactionsTextView = (TextView) view.findViewById(R.id.dashboardView_transactionsDrafts);

        syncHintTextView = (TextView) view.findViewById(R.id.dashboardView_syncHintTextView);

        startTransactionBlock = (LinearLayout) view.findViewById(R.id.dashboardView_startTransactionBlock);
        requireSignatureBlock = (LinearLayout) view.findViewById(R.id.dashboardView_requiresSignatureBlock);
        expireSoonBlock = (LinearLayout) view.findViewById(R.id.dashboardView_expiresSoonBlock);
        // The in-progress block stands for waiting-on-others; onClick maps this same id to
        // dashboardView_didSelectWaitingOnOthers.
        waitingOnOthersBlock = (LinearLayout) view.findViewById(R.id.dashboardView_inProgressBlock);
        completedBlock = (LinearLayout) view.findViewById(R.id.dashboardView_completedBlock);
        draftBlock = (LinearLayout) view.findViewById(R.id.dashboardView_draftsBlock);

    }

    /**
     * Setup listeners of UI elements.
     */
    private void setupListeners(){
        startTransactionBlock.setOnClickListener(this);
        requireSignatureBlock.setOnClickListener(this);
        expireSoonBlock.setOnClickListener(this);
        waitingOnOthersBlock.setOnClickListener(this);
        completedBlock.setOnClickListener(this);
        draftBlock.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Setup UI.
     */
    private void setupUI(){
        // Each font is optional: when the loader returns null, the affected views keep the
        // typeface given by the layout.
        Typeface eslTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
        if (eslTypeface != null) {
            startTransactionIcon.setTypeface(eslTypeface);
        }

        Typeface roboto = Util.getFontFromResources(R.raw.roboto_regular);
        if (roboto != null) {
            getStartedTextView.setTypeface(roboto);

            startNewTransactionTextView.setTypeface(roboto);

            transactionActivityTextView.setTypeface(roboto);
            lastThirtyDaysTextView.setTypeface(roboto);

            requireSignatureTextView.setTypeface(roboto);
            requireCountTextView.setTypeface(roboto);
            requireTransactionsTextView.setTypeface(roboto);

            expireSoonTextView.setTypeface(roboto);
            expireSoonCountTextView.setTypeface(roboto);
            expireSoonTransactionTextView.setTypeface(roboto);

            inProgressTextView.setTypeface(roboto);
            inProgressCountTextView.setTypeface(roboto);
            inProgressTransactionTextView.setTypeface(roboto);

            completedTextView.setTypeface(roboto);
            completedCountTextView.setTypeface(roboto);
            completedTransactionsTextView.setTypeface(roboto);

            draftsTextView.setTypeface(roboto);
            draftsCountTextView.setTypeface(roboto);
            draftsTransactionsTextView.setTypeface(roboto);

            syncHintTextView.setTypeface(roboto);
        }

        // The refresh spinner cycles through these two colors while refreshing.
        swipeRefreshLayout.setColorSchemeResources(R.color.orangeColor, R.color.connected);
    }

    /**
     * Loads data from persistence, sets the counts, and shows or hides the get started banner.
     */
    public void updateUIFromLocal() {
        // Reads whatever object was last stored under ACTIVITY_STORE_KEY and casts it. Until a
        // successful fetch has stored one, it is null, and the counts keep their layout text and
        // the banner keeps its current height.
        TransactionsOverview transactionsOverview = (TransactionsOverview) ObjectPersistentManager.getObject(ACTIVITY_STORE_KEY);

        if (transactionsOverview != null) {
            // Each count is shown as its decimal string; for example, 3 completed transactions
            // become the text "3".
            completedCountTextView.setText(String.valueOf(transactionsOverview.getCompleted()));
            draftsCountTextView.setText(String.valueOf(transactionsOverview.getDraft()));
            requireCountTextView.setText(String.valueOf(transactionsOverview.getRequireMySignature()));
            inProgressCountTextView.setText(String.valueOf(transactionsOverview.getWaitingOnOthers()));
            expireSoonCountTextView.setText(String.valueOf(transactionsOverview.getAboutToExpire()));

            // The banner follows getTransactions(), not the five counts shown above. A value of 0
            // grows the banner, and any other value collapses it, both animated.
            if (transactionsOverview.getTransactions() == 0) {
                showHintBanner(true, null);
            } else {
                hideHintBanner(true, null);
            }
        }
    }

    /**
     * Runs an update of current state from server.
     */
    public void updateUI() {
        // Public entry point used at construction and by callers; it runs the same
        // cache-then-server update as a pull to refresh.
        updateUIServer();
    }

    /**
     * Updates UI from server.
     */
    private void updateUIServer(){

        // Painting the cache first shows the last known counts at once, before any network result,
        // and also when there is no session.
        updateUIFromLocal();

        // Without a session no request is made. The spinner is still cleared here, because a pull
        // to refresh may have started it.
        if (!UserData.hasSession) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Asynchronous fetch: the screen changes in the callbacks below, not when this call
        // returns.
        RenbeDex.getInstance().transactionsActivityOverview(new RenbeDex.TransactionsOverviewListener() {
            @Override
            public void transactionsOverviewFetchSucceeded(TransactionsOverview response) {
                swipeRefreshLayout.setRefreshing(false);
                // The response is stored before repainting because updateUIFromLocal reads only
                // from persistence, so new values reach the screen through the cache.
                ObjectPersistentManager.storeObject(response, ACTIVITY_STORE_KEY);

                updateUIFromLocal();
            }

            @Override
            public void transactionsOverviewFetchFailed(com.renbedex.sdk.utility.Error error) {
                // On failure the screen keeps the cached counts, and only the spinner is stopped.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * defines how the get started banner will appear
     */
    private void showHintBanner(boolean showAnimated, @Nullable final Runnable completion) {

        // Target height comes from the bannerHeight dimension in pixels, truncated to a whole
        // number by the cast.
        final int toHeight = (int) getResources().getDimension(R.dimen.bannerHeight);
        // Final step shared by the animated and immediate paths. It pins the height to the exact
        // target and then runs the optional completion.
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                getStartedTextView.getLayoutParams().height = toHeight;
                getStartedTextView.requestLayout();

                if (completion != null) {
                    completion.run();
                }
            }
        };

        // Text is set on every show; the hide path leaves it untouched and only shrinks the view.
        getStartedTextView.setText(getContext().getString(R.string.title_dashboard_getStarted));

        if (showAnimated) {
            // Starts from the banner's current measured height. For example, showing it while
            // already at full height animates from toHeight to toHeight over the full duration.
            ValueAnimator animator = ValueAnimator.ofInt(getStartedTextView.getHeight(), toHeight);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes the interpolated integer height into the layout params and
                    // requests a layout, because changing the params alone does not remeasure the
                    // view.
                    getStartedTextView.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                    getStartedTextView.requestLayout();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // A cancelled animation also runs the end action, so the banner still ends at
                    // full height and the completion still runs.
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        } else {
            // Without animation the banner jumps straight to its final height.
            endAction.run();
        }
    }

    /**
     * defines how the get started banner will disappear
     */
    private void hideHintBanner(boolean showAnimated, @Nullable final Runnable completion) {
        // Counterpart of the show end action with zero as the target height; the banner text
        // stays, hidden only by the zero height.
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                getStartedTextView.getLayoutParams().height = 0;
                getStartedTextView.requestLayout();

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (showAnimated) {
            // Collapses from the current measured height to 0; for example, a 120 px banner passes
            // through intermediate integer heights down to 0 over ANIMATION_DURATION.
            ValueAnimator animator = ValueAnimator.ofInt(getStartedTextView.getHeight(), 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    getStartedTextView.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                    getStartedTextView.requestLayout();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // Cancelling still collapses the banner fully and runs the completion.
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        } else {
            endAction.run();
        }
    }

    /**
     * Log analytic events and returns interface methods of DashboardViewListener interface on respective buttons events.
     */
    @Override
    public void onClick(View view) {
        // Dispatch goes by the clicked view's id; only the six blocks registered in setupListeners
        // send clicks here, and any other id does nothing. Each analytics event is logged before
        // the listener check, so it is recorded even when no listener is set or it has been
        // collected.
        switch (view.getId()) {
            case R.id.dashboardView_startTransactionBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.DASHBOARD_START_NEW_TRANSACTION_BUTTON);
                if (listener != null && listener.get() != null) {
                    listener.get().dashboardView_didSelectStartTransaction(this);
                }
                break;
            case R.id.dashboardView_requiresSignatureBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.DASHBOARD_REQUIRES_SIGNATURE_BUTTON);
                if (listener != null && listener.get() != null) {
                    listener.get().dashboardView_didSelectRequireSignature(this);
                }
                break;
            case R.id.dashboardView_expiresSoonBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.DASHBOARD_EXPIRING_SOON_BUTTON);
                if (listener != null && listener.get() != null) {
                    listener.get().dashboardView_didSelectExpireSoon(this);
                }
                break;
            case R.id.dashboardView_inProgressBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.DASHBOARD_IN_PROGRESS_BUTTON);
                if (listener != null && listener.get() != null) {
                    listener.get().dashboardView_didSelectWaitingOnOthers(this);
                }
                break;
            case R.id.dashboardView_completedBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.DASHBOARD_COMPLETED_BUTTON);
                if (listener != null && listener.get() != null) {
                    listener.get().dashboardView_didSelectCompleted(this);
                }
                break;
            case R.id.dashboardView_draftsBlock:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.DASHBOARD_DRAFTS_BUTTON);
                if (listener != null && listener.get() != null) {
                    listener.get().dashboardView_didSelectDrafts(this);
                }
                break;
        }
    }

    /**
     * Run update from server when pulled down.
     */
    @Override
    public void onRefresh() {
        // Pull to refresh runs the full update: the cached counts are repainted before the
        // request, and the spinner is stopped by the no-session branch or by either fetch
        // callback.
        updateUIServer();
    }
}
