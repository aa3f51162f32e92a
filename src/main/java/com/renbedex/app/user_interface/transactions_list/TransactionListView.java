/*
 * A LinearLayout that shows a paged list of transactions for one filter, and reports taps,
 * deletes, create-button presses and server loads to a weakly held TransactionListListener.
 * updateTransactionList reads cached rows from TransactionsListManager and/or asks the RenbeDex
 * SDK for a page of 20. A server result is merged back into that cache, and the adapter is fed the
 * rows plus a trailing loading string while more remain. As the adapter prepares cells,
 * didPrepareCellAtPosition asks for the next page. Sync-queue callbacks update progress and ids on
 * visible cells, and dispatchTouchEvent tracks one dragged cell. The page counter and total count
 * are static, so every instance shares them.
 */
package com.renbedex.app.user_interface.transactions_list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.app.utility.TransactionsListManager;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.SyncQueueViewModel;
import com.renbedex.sdk.backend.sync.SyncTransactionItem;
import com.renbedex.sdk.datamodel.SyncQueueListener;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TransactionListView extends LinearLayout implements TransactionCell.TransactionCellListener, View.OnClickListener, TransactionCellPreparedForDisplayListener, SwipeRefreshLayout.OnRefreshListener, SyncQueueListener {
    /**
     * Milliseconds, as passed to ViewPropertyAnimator.setDuration for the show and hide fades.
     */
    private final long ANIMATION_DURATION = 250;
    /**
     * Set on every internal updateTransactionList call; server callbacks compare their own filter
     * with it by reference to drop replies for a filter no longer shown.
     */
    public Transaction.TransactionFilter currentTransactionType;
    ArrayList<Transaction> transactionList = new ArrayList<>();
    TransactionListAdapter adapter;
    /**
     * Page size: a request for page p asks for this many items starting at offset p times this
     * value, e.g. page 2 starts at 40.
     */
    private static int TRANSACTIONS_PAGE_COUNT = 20;
    /**
     * Index of the highest page requested so far; it is reset to 0 on a new filter or a full
     * refresh and rolled back when a later page fails.
     */
    private static int currentPage;
    private static int transactionsCountForFilter = -1; // -1 means undetermined count for filter
    private View createButton;
    private TextView hintTextView;
    private TextView transactionIconTextView;
    /**
     * Held weakly so this view does not keep the listener alive; every call site checks both the
     * reference and get() for null.
     */
    private WeakReference<TransactionListListener> listener;
    private ListView transactionListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The cell currently under an active touch, set on ACTION_DOWN over a cell and cleared on up,
     * cancel or a second down on the same cell.
     */
    private TransactionCell draggedCell = null;


    public TransactionListView(Context context) {
        super(context);
        // The adapter is built before initialize because initAdapter attaches listeners to it and
        // sets it on the inflated ListView.
        adapter = new TransactionListAdapter(getContext(), new ArrayList<>());
        initialize(context);
    }

    public TransactionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new TransactionListAdapter(getContext(), new ArrayList<>());
        initialize(context);
    }

    public TransactionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adapter = new TransactionListAdapter(getContext(), new ArrayList<>());
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TransactionListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        adapter = new TransactionListAdapter(getContext(), new ArrayList<>());
        initialize(context);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the sync queue only calls back while
        // the view is attached.
        SyncQueueViewModel.addSyncQueueListener(this);
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.TRANSACTIONS_SCREEN);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SyncQueueViewModel.removeSyncQueueListener(this);
    }

    public void setListener(TransactionListListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    private void initialize(Context context) {
        // In the layout editor, nothing is inflated or wired, so the fields stay null there.
        if (isInEditMode()) {
            return;
        }

        getReferences(context);
        setupListeners();
        initAdapter();

        TextView createBtnIcon = (TextView)findViewById(R.id.transactionListView_createBtnIcon);
        if( createBtnIcon != null ) {
            createBtnIcon.setTypeface(Util.getFontFromResources(R.raw.ios_esl_font));
        }
        hintTextView.setTypeface(Util.getFontFromResources( R.raw.roboto_regular ));
        transactionIconTextView.setTypeface(Util.getFontFromResources( R.raw.ios_esl_font ));
        swipeRefreshLayout.setColorSchemeResources(R.color.orangeColor, R.color.connected);

        // Without animation the end action runs at once, so the list starts invisible with alpha 0
        // until rows arrive.
        hideListViewAnimated(false, null);

    }

    private void initAdapter() {
        adapter.setListener(this);
        adapter.setPrepareListener(this);
        transactionListView.setAdapter(adapter);
    }

    /**
     * Inflates the layout into this view and caches the child views; it must run before
     * setupListeners and initAdapter, which use them.
     */
    private void getReferences(Context context) {
        View view = inflate(context, R.layout.view_transaction_list, this);

        transactionListView = (ListView)view.findViewById(R.id.transactionListView);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.transactionListView_swipeRefreshLayout);
        transactionIconTextView = (TextView)view.findViewById(R.id.transactionListView_transactionIcon);
        hintTextView = (TextView)view.findViewById(R.id.transactionListView_hintTextView);
    }

    private void setupListeners() {
        createButton = findViewById(R.id.transactionListView_createButton);
        if ( createButton != null ) {
            createButton.setOnClickListener(this);
        }
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void loadPage(int pageNumber) {
        // Pages are only ever requested upward; a repeat or lower page number is ignored, so one
        // scroll position cannot fire the same request twice.
        if (pageNumber <= currentPage) {
            return;
        }
        currentPage++;
        // Server only, because the cached list already holds the earlier pages the new one will be
        // appended to.
        updateTransactionList(currentTransactionType, currentPage, RefreshType.SERVER_ONLY);
    }

    /**
     * Starts a filter from scratch: paging state, rows and adapter are all replaced, then cached
     * rows are shown at once and the first server page is requested.
     */
    public void updateTransactionList(Transaction.TransactionFilter transactionFilter) {
        currentPage = 0;
        transactionsCountForFilter = -1;
        transactionList = new ArrayList<>();
        adapter = new TransactionListAdapter(getContext(), new ArrayList<>());
        initAdapter();

        hintTextView.setText(R.string.loading);
        manageListVisibilityAnimated(true, null);
        updateTransactionList(transactionFilter, currentPage, RefreshType.LOCAL_AND_SERVER);
    }

    /**
     * LOCAL steps fill the adapter from the cache; SERVER steps request a page and, on reply,
     * rewrite the cache and adapter. For LOCAL_AND_SERVER both run, so cached rows show while page
     * 0 loads.
     */
    private void updateTransactionList(final Transaction.TransactionFilter transactionFilter, final int page, final RefreshType refreshType) {
        currentTransactionType = transactionFilter;

        final RefreshType refreshTypeVal = refreshType;
        if ( refreshTypeVal.equals(RefreshType.LOCAL_AND_SERVER) ||
                refreshTypeVal.equals(RefreshType.LOCAL_ONLY) ) {

            transactionList = TransactionsListManager.cachedTransactions(transactionFilter);

            Log.d("APP", "cached list :" + transactionList);
            if( transactionList != null && transactionList.size() > 0 ) {

                ArrayList<Object> transactionObjects = new ArrayList<>();
                transactionObjects.addAll(transactionList);

                adapter.setTransactions(transactionObjects);
                adapter.notifyDataSetChanged();
                manageListVisibilityAnimated(true, null);
            } else if ( refreshType.equals(RefreshType.LOCAL_ONLY) ) {
                hideListViewAnimated(true, null);
            }
        }

        if ( refreshTypeVal.equals(RefreshType.SERVER_ONLY) ||
                refreshTypeVal.equals(RefreshType.LOCAL_AND_SERVER) ) {

            hintTextView.setText(R.string.loading);

            RenbeDex.getInstance().getTransactionList(currentTransactionType, TRANSACTIONS_PAGE_COUNT * page, TRANSACTIONS_PAGE_COUNT, new com.renbedex.sdk.TransactionListListener() {
                @Override
                public void downloadTransactionListSucceeded(Transaction.TransactionFilter filter, int from, ArrayList<Transaction> allDocuments, int totalCount) {
                    // A reply for a filter that is no longer current is ignored, so a slow
                    // response cannot overwrite the list of a newer filter.
                    if (transactionFilter != currentTransactionType) {
                        return;
                    }
                    // Once this is set, didPrepareCellAtPosition starts requesting more pages;
                    // until then it stays at -1 and paging is off.
                    TransactionListView.transactionsCountForFilter = totalCount;
                    swipeRefreshLayout.setRefreshing(false);
                    hintTextView.setText(R.string.hint_startYourFirstTransactionNow);

                    // if we past the first page then load existing transactions and
                    // append them to new ones
                    ArrayList<Transaction> existingTransactionList = null;
                    // Page 0 replaces the cached list outright, while a later page is appended to
                    // what the cache already holds for this filter.
                    if( page > 0 ) {
                        existingTransactionList = TransactionsListManager.cachedTransactions(filter);
                    }

                    // create a new list if it doesn't exist
                    if( existingTransactionList == null ) {
                        existingTransactionList = new ArrayList<>();
                    }

                    existingTransactionList.addAll(allDocuments);
                    TransactionsListManager.replaceExistingList(filter, existingTransactionList);

                    // update local array as well
                    transactionList = existingTransactionList;

                    // Convert transactions to objects
                    ArrayList<Object> transactionObjects = new ArrayList<>();
                    transactionObjects.addAll(existingTransactionList);

                    // A plain string row marks that more items exist, e.g. 40 of 100 loaded adds
                    // it, while 100 of 100 does not.
                    if( existingTransactionList.size() < totalCount ) {
                        transactionObjects.add(getContext().getResources().getString(R.string.loading));
                    }

                    adapter.setTransactions(transactionObjects);
                    adapter.notifyDataSetChanged();
                    manageListVisibilityAnimated(true, null);

                    // The listener is told only while this view is actually shown on screen.
                    if (listener != null && listener.get() != null && TransactionListView.this.isShown()) {
                        listener.get().didReceiveTransactionsFromServer(totalCount, TransactionListView.this);
                    }
                }

                @Override
                public void downloadTransactionListFailed(com.renbedex.sdk.utility.Error error) {
                    if (transactionFilter != currentTransactionType) {
                        return;
                    }
                    // The page was not received, so it may be requested again.
                    if (page > 0 && page == currentPage) {
                        currentPage = page - 1;
                    }
                    // For a first load that fails, cached rows are shown if there are any, and the
                    // method returns early.
                    if ( refreshType == RefreshType.LOCAL_AND_SERVER ) {
                        ArrayList<Transaction> localTransactionList = TransactionsListManager.cachedTransactions(transactionFilter);

                        if( localTransactionList != null && localTransactionList.size() > 0 ) {
                            transactionList = localTransactionList;

                            ArrayList<Object> transactionObjects = new ArrayList<>();
                            transactionObjects.addAll(localTransactionList);

                            adapter.setTransactions(transactionObjects);
                            adapter.notifyDataSetChanged();

                            manageListVisibilityAnimated(true, null);
                            return;
                        }
                    }

                    hintTextView.setText(R.string.hint_startYourFirstTransactionNow);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Compares raw screen coordinates of the event with the view's on-screen bounds; both edges
     * count as inside, and a null view never matches.
     */
    private boolean viewContainsPoint(View view, MotionEvent motionEvent) {
        if (view == null) {
            return false;
        }

        boolean res = false;

        float x = motionEvent.getRawX();
        float y = motionEvent.getRawY();

        // Get absolute position
        int[] viewCoords = new int[2];
        final int w = view.getWidth();
        final int h = view.getHeight();
        view.getLocationOnScreen(viewCoords);

        // Check if point is within bounds
        if (x < viewCoords[0] || x > viewCoords[0] + w ) {
            res = false;
        } else if (y < viewCoords[1] || y > viewCoords[1] + h) {
            res = false;
        } else {
            // X,Y is inside view!
            res = true;
        }

        return res;
    }

    /**
     * With true, page 0 is requested again and replaces the cached list for the filter; with
     * false, the current page is requested again and, when past page 0, its items are appended to
     * the cache.
     */
    public void refresh(boolean showLoader) {
        if (showLoader) {
            currentPage = 0;
        }
        updateTransactionList(currentTransactionType, currentPage, RefreshType.SERVER_ONLY);
    }

    /**
     * Re-reads the cache for the current filter with no network call; if the cache is empty the
     * list is hidden.
     */
    public void refreshLocalTransactionsList() {
        updateTransactionList(currentTransactionType, currentPage, RefreshType.LOCAL_ONLY);
    }

    /**
     * Only cells that are current children of the ListView are searched, so rows scrolled off
     * screen are not updated here; the first matching id wins.
     */
    private void updateCellWithTransactionID(String transactionID, SyncTransactionItem.SyncStatus status, float percentage) {

        if ( transactionID == null ) {
            return;
        }

        for ( int i = 0; i < transactionListView.getChildCount(); i++ ) {
            if ( !(transactionListView.getChildAt(i) instanceof TransactionCell) ) {
                continue;
            }

            TransactionCell transactionCell = (TransactionCell)transactionListView.getChildAt(i);
            if ( transactionCell.getTransaction() == null || transactionCell.getTransaction().getId() == null ) {
                continue;
            }

            if ( transactionCell.getTransaction().getId().equals(transactionID) ) {
                transactionCell.setupUI(status, percentage);
                return;
            }
        }
    }

    /**
     * Changes the id on the transaction held by the visible cell whose id matches the old one, so
     * later progress updates with the new id still find that cell.
     */
    private void updateTransactionIdOnCell(String oldTransactionId, String newTransactionId) {

        if ( oldTransactionId == null || newTransactionId == null ) {
            return;
        }

        for ( int i = 0; i < transactionListView.getChildCount(); i++ ) {
            if ( !(transactionListView.getChildAt(i) instanceof TransactionCell) ) {
                continue;
            }

            TransactionCell transactionCell = (TransactionCell) transactionListView.getChildAt(i);
            if ( transactionCell.getTransaction() == null || transactionCell.getTransaction().getId() == null ) {
                continue;
            }

            if ( transactionCell.getTransaction().getId().equals(oldTransactionId) ) {
                transactionCell.getTransaction().setId(newTransactionId);
                return;
            }
        }
    }

    /**
     * Chooses by transactionList, not the adapter, so an empty list fades out and any rows fade
     * in.
     */
    private void manageListVisibilityAnimated(boolean animated, @Nullable final Runnable completion){
        if(transactionList.size() == 0){
            hideListViewAnimated(animated, completion);
        }else{
            showListViewAnimated(animated, completion);
        }
    }

    private void hideListViewAnimated(boolean animated, @Nullable final Runnable completion) {
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the ListView's space in the layout while it no longer draws or
                // takes touches.
                transactionListView.setVisibility(View.INVISIBLE);
                transactionListView.setAlpha(0);
                if(completion != null){
                    completion.run();
                }
            }
        };

        if(animated){
            transactionListView.animate().setDuration(ANIMATION_DURATION).alpha(0).withEndAction(endAction);
        }else{
            endAction.run();
        }
    }

    private void showListViewAnimated(boolean animated, @Nullable final Runnable completion) {
        // Made visible before the fade so the alpha animation from 0 to 1 can be seen.
        transactionListView.setVisibility(View.VISIBLE);
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                transactionListView.setAlpha(1);
                if(completion != null){
                    completion.run();
                }
            }
        };

        if(animated){
            transactionListView.animate().setDuration(ANIMATION_DURATION).alpha(1).withEndAction(endAction);
        }else{
            endAction.run();
        }
    }

    /**
     * Finds the view under the touch with hitTest and keeps draggedCell in step with it, so only
     * one cell at a time is in a touched state.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View cell = hitTest(ev);
        if ( cell != null && cell instanceof TransactionCell ) {
            if ( draggedCell != null ) {
                switch (ev.getAction() ) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        draggedCell = null;
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        // Touching down on a different cell ends the old cell's touch and selects
                        // the new one.
                        if (!draggedCell.equals(cell)) {
                            // we need 2 step logic as we can accidentally touch 2 cells
                            // at the same time so we just reset touch event and in the next step
                            // assign the dragged cell to the one we currently touching
                            draggedCell.finishTouches(true);
                            draggedCell = (TransactionCell)cell;
                            draggedCell.select(ev);
                        } else {
                            // if we performing double touch  down for the same cell
                            // we are canceling its hover state
                            draggedCell.finishTouches(true);
                            draggedCell = null;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {

                        // if we overlapping on to other cell we reset
                        // the one we touching and then we handle only
                        // the top most cell for both events interpretation
                        if (!cell.equals(draggedCell)) {
                            // Moving onto another cell ends the dragged cell's touch, but
                            // draggedCell is only cleared on up, cancel or a repeated down.
                            draggedCell.finishTouches();
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Once a cell is being dragged, events over any cell skip the normal dispatch and
                // go to the swipe layout alone, which hands them on to the list and the cell, so
                // each reaches the cell once and pull-to-refresh still works.
                swipeRefreshLayout.dispatchTouchEvent(ev);
                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Here cell is already known to be a non-null TransactionCell, so a down with no
                // dragged cell always selects the cell.
                if (cell != null) {
                    draggedCell = (TransactionCell)cell;
                    draggedCell.select(ev);
                }
            }
        } else if (cell == null && draggedCell != null && ev.getAction() == MotionEvent.ACTION_UP) {
            draggedCell.finishTouches();
            draggedCell = null;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The create button is checked first, then the ListView's children in order; the first view
     * containing the point is returned, or null.
     */
    @Nullable
    private View hitTest(MotionEvent ev) {
        if ( viewContainsPoint(createButton, ev) ) {
            return createButton;
        }

        for ( int i = 0; i < transactionListView.getChildCount(); i++ ) {
            View view = transactionListView.getChildAt(i);
            if ( viewContainsPoint(view, ev) ) {
                return view;
            }
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        if ( listener != null && listener.get() != null ) {
            listener.get().didPressedCreateTransactionButton(this);
        }
    }

    @Override
    public void didDeleteTransaction(String transactionID, TransactionCell theCell) {
        if ( listener != null && listener.get() != null ) {
            listener.get().deleteTransaction(transactionID, TransactionListView.this, theCell);
        }
        AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTIONS_DELETE_BUTTON);
    }

    @Override
    public void didSelectTransaction(String transactionID, TransactionCell theCell) {
        if ( listener != null && listener.get() != null ) {
            listener.get().didSelectTransaction(transactionID, TransactionListView.this, theCell);
        }
    }

    /**
     * Paging trigger, driven by the adapter as it prepares rows. With 40 rows loaded of 100,
     * position 40 minus 10, which is 30, asks for page 40 / 20, which is 2. loadPage then moves
     * currentPage from 1 to 2 and requests offset 40.
     */
    @Override
    public void didPrepareCellAtPosition(int position) {

        // No paging until a server reply has given the total count for the filter.
        if (transactionsCountForFilter == -1) {
            return;
        }

        if (transactionList.size() < transactionsCountForFilter) {

            if (position == transactionList.size() - TRANSACTIONS_PAGE_COUNT / 2) {

                int pageToLoad = transactionList.size() / TRANSACTIONS_PAGE_COUNT;
                loadPage(pageToLoad);
            }
        }
    }

    @Override
    public void onRefresh() {
        refresh(true);
    }

    @Override
    public void syncQueueSyncStarted() {

    }

    @Override
    public void syncQueueItemChanged(SyncTransactionItem item) {
        if (item == null) {
            return;
        }

        // Fraction of operations done, e.g. 4 total with 1 remaining gives 0.75; with 0 total it
        // stays 0, which avoids division by zero.
        float percentage = 0;
        if ( item.getTotalOperations() != 0 ) {
            percentage = (item.getTotalOperations() - item.getRemainingOperations()) / (float) item.getTotalOperations();
        }

        updateCellWithTransactionID(item.getTransactionId(), item.getStatus(), percentage);
    }

    @Override
    public void syncQueueItemsNumberChanged(int numberOfItemsInQueue) {

    }

    @Override
    public void syncQueueForceStopPerformed() {

    }

    @Override
    public void transactionIdUpdated(String oldTransactionId, String newTransactionId) {
        updateTransactionIdOnCell(oldTransactionId, newTransactionId);
    }

    @Override
    public void synchronizationCompleted() {
        // Redraws all rows so cells pick up the final sync state of their transactions.
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks the sources updateTransactionList reads: the local cache only, the server only, or the
     * cache first and then the server.
     */
    private enum RefreshType {
        LOCAL_ONLY,
        SERVER_ONLY,
        LOCAL_AND_SERVER
    }

    /**
     * Implemented by the owner of this view; each call passes this list so one listener can serve
     * several lists.
     */
    public interface TransactionListListener {
        void didSelectTransaction(String transactionID, TransactionListView theList, TransactionCell theCell);
        void deleteTransaction(String transactionID, TransactionListView theList, TransactionCell theCell);
        void didPressedCreateTransactionButton(TransactionListView theList);
        void didReceiveTransactionsFromServer(int transactionsCount, TransactionListView theList);
    }
}
