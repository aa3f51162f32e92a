/*
 * Draws one swipeable row for a transaction: its name, update date, type with a type-coloured
 * status strip, and an offline or syncing label, dimmed when the transaction can't be opened.
 * onTouchEvent runs a small state machine over TAP, DRAG and DISMISS. A horizontal move beyond
 * TAP_RANGE turns a tap into a drag that slides the front view left to uncover a delete button
 * behind it, and releasing hands off to finishTouches to settle it open or closed. Drag offsets
 * are measured from the anchors stored by select, so select has to receive the down event before
 * moves arrive. Delete and select taps go to a weakly held listener, and a local network
 * broadcast, registered only while attached, re-runs setupUI.
 */
package com.renbedex.app.user_interface.transactions_list;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.backend.sync.SyncTransactionItem;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

public class TransactionCell extends FrameLayout {
    /**
     * Compared against the finger's horizontal travel after converting it from pixels to dp.
     */
    private static final int TAP_RANGE = 10; // dp
    private static final long ANIMATION_DURATION = 200; // ms
    private static final long DELETION_ANIMATION_DURATION = 300; // ms
    /**
     * Pixel x the front view is pinned to when the finger keeps moving right during a drag.
     */
    private static final int RIGHT_LIMIT = 20;

    private Transaction transaction;
    private Typeface font;

    private View statusView;
    private View spinnerView;
    private View frontView;
    private Button deleteButton;

    private TextView label;
    private TextView creationDateTextView;
    private TextView statusTextView;
    private TextView offlineTextView;

    /**
     * Touch anchors in pixels, -1 meaning unset; select fills them and resetTouchProperties clears
     * them.
     */
    private float selectedX = -1;
    private float initialCellX = -1;
    /**
     * Recomputed from the delete button width on every ACTION_DOWN; finishTouches compares the
     * front view's x against them to decide open or closed.
     */
    private float moveLeftLimit = -1;
    private float moveRightLimit = -1;
    /**
     * DISMISS makes onTouchEvent and finishTouches ignore everything until resetTouchProperties
     * sets it back to TAP.
     */
    private Action action = Action.TAP;

    /**
     * Time of the last ACTION_DOWN; handleTapOnCellForSelectionOfTransaction drops taps held
     * longer than 500 ms.
     */
    private long touchDownTime = 0;

    /**
     * Held weakly so the cell never keeps its listener alive; every use checks get() for null.
     */
    private WeakReference<TransactionCellListener> listener;

    interface TransactionCellListener {
        void didDeleteTransaction(String transactionId, TransactionCell pendingTransactionCell);

        void didSelectTransaction(String transactionId, TransactionCell pendingTransactionCell);
    }

    public TransactionCell(Context context) {
        super(context);
        font = Util.getFontFromResources(R.raw.roboto_regular);
        initialize(context);
    }

    public TransactionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        font = Util.getFontFromResources(R.raw.roboto_regular);
        initialize(context);
    }

    public TransactionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        font = Util.getFontFromResources(R.raw.roboto_regular);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TransactionCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        font = Util.getFontFromResources(R.raw.roboto_regular);
        initialize(context);
    }

    /**
     * Takes the transaction and a shared font, so a new cell doesn't load the font again.
     */
    public TransactionCell(Context context, Transaction transaction, Typeface font) {
        super(context);
        this.transaction = transaction;
        this.font = font;
        initialize(context);
    }

    public boolean isTapping() {
        return action.equals(Action.TAP);
    }

    public Transaction getTransaction() {
        return transaction;
    }

    /**
     * True once the front view is more than 90% of the cell width off to the left; with width 400,
     * below -360. animateDeletion ends at -width, so a cell it finished always reports true.
     */
    public boolean isDeleted() {
        if (frontView.getTranslationX() < -getWidth() * 0.9f) {
            return true;
        }
        return false;
    }

    public void setListener(TransactionCellListener listener) {
        this.listener = new WeakReference<TransactionCellListener>(listener);
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Connectivity changes what canOpenTransaction returns, so the whole row is rebuilt on each
     * broadcast.
     */
    private BroadcastReceiver networkChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupUI();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister on detach, so detached or recycled-out cells stop refreshing.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(networkChangedBroadcastReceiver, new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkChangedBroadcastReceiver);
    }

    /**
     * Case-insensitive match of the sender email against the last logged-in user's email; false if
     * either email or the user data is null. onTouchEvent uses it to keep other people's
     * transactions from being dragged.
     */
    private boolean isMyTransaction() {
        return (transaction.getSenderEmail() != null)
                && (UserData.lastLoggedInUserData() != null)
                && (UserData.lastLoggedInUserData().getEmail() != null)
                && transaction.getSenderEmail().toLowerCase().equals(UserData.lastLoggedInUserData().getEmail().toLowerCase());
    }

    /**
     * Openable when online, or offline if the SDK has prefetched this transaction; false with no
     * transaction.
     */
    private boolean canOpenTransaction() {
        return (transaction != null) && (Reachability.getSharedInstance().isConnected() || RenbeDex.getInstance().isTransactionPreFetched(transaction.getId()));
    }

    /**
     * A null context skips inflation: the adapter passes null when recycling, so existing children
     * are refreshed instead of inflated twice. finishTouches(true) then slides the front view back
     * to 0. The layout editor preview stops before any of this.
     */
    void initialize(@Nullable Context context) {
        if (isInEditMode()) {
            return;
        }
        if (context != null) {
            getReferences(context);
        }
        setupUI();
        finishTouches(true);
    }

    private void getReferences(Context context) {
        View view = inflate(context, R.layout.cell_transaction_list, this);
        statusView = view.findViewById(R.id.statusColorView);
        spinnerView = view.findViewById(R.id.transactionCell_spinner_view);
        frontView = view.findViewById(R.id.transactionCell_frontView);
        deleteButton = (Button) view.findViewById(R.id.transactionCell_deleteButton);
        label = (TextView) view.findViewById(R.id.transactionNameTextView);
        creationDateTextView = (TextView) view.findViewById(R.id.transactionCreationDateTextView);
        statusTextView = (TextView) view.findViewById(R.id.transactionStatusTextView);
        offlineTextView = (TextView) view.findViewById(R.id.transactionOfflineStatusTextView);
    }

    void setupUI() {
        updateEverythingButOfflineLabel();

        if (transaction == null) {
            return;
        }

        // The label reflects only the synchronized flag here: empty when synced, the offline
        // string otherwise.
        if (transaction.isSynchronized()) {
            offlineTextView.setText("");
        } else {
            offlineTextView.setText(getContext().getResources().getString(R.string.offline));
        }
    }

    private void updateEverythingButOfflineLabel() {
        if (transaction == null) {
            return;
        }

        offlineTextView.setVisibility(View.VISIBLE);

        label.setText(transaction.getName());
        creationDateTextView.setText(Util.simpleStringFromDate(transaction.getUpdateDate()));
        // The colour resource is chosen per transaction type and resolved against this context.
        int backgroundColor = ContextCompat.getColor(getContext(), com.renbedex.app.utility.Util.backgroundColorForTransactionType(transaction.getType()));
        statusView.setBackgroundColor(backgroundColor);
        statusTextView.setText(transaction.getType().toString());

        if (font != null) {
            label.setTypeface(font);
            creationDateTextView.setTypeface(font);
            statusTextView.setTypeface(font);
        }
        // The delete button always uses its own font resource, whatever font the cell was given.
        deleteButton.setTypeface(Util.getFontFromResources(R.raw.ios_esl_font));

        spinnerView.setVisibility(View.INVISIBLE);

        // Rows that can't be opened get a hint-coloured label and the whole cell at half opacity.
        int labelColor = ContextCompat.getColor(getContext(), canOpenTransaction() ? R.color.text_color_black : R.color.text_color_hint);
        float alpha = canOpenTransaction() ? 1.0f : 0.5f;
        label.setTextColor(labelColor);
        setAlpha(alpha);
    }

    /**
     * The offline label follows the given sync state instead: WAITING and PENDING show offline,
     * both syncing states show syncing, COMPLETED and FAILED clear it. The switch runs even when
     * transaction is null.
     */
    void setupUI(SyncTransactionItem.SyncStatus syncStatus, float statusMessage) {
        updateEverythingButOfflineLabel();

        switch (syncStatus) {
            case WAITING:
            case PENDING:
                offlineTextView.setText(getContext().getResources().getString(R.string.offline));
                break;
            case SYNCING_AUTO:
            case SYNCING_MANUAL:
                offlineTextView.setText(getContext().getResources().getString(R.string.syncing));
                break;
            case COMPLETED:
            case FAILED:
                offlineTextView.setText("");
                break;
        }
    }

    /**
     * Both paths end in resetAction, which puts the front view at 0, hides the spinner, clears
     * touch state including DISMISS, then runs completion. It runs at once if the view is already
     * closed or animated is false; otherwise it runs in the slide's end action.
     */
    public void closeMenuAnimated(boolean animated, @Nullable final Runnable completion) {
        final Runnable resetAction = new Runnable() {
            @Override
            public void run() {
                frontView.setTranslationX(0);
                spinnerView.setAlpha(0.0f);
                spinnerView.setVisibility(View.INVISIBLE);

                resetTouchProperties();

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if ((frontView.getTranslationX() == 0) || !animated) {
            resetAction.run();
            return;
        }

        spinnerView.animate().setDuration(ANIMATION_DURATION).alpha(0.0f);
        frontView.animate().setDuration(ANIMATION_DURATION).translationX(0).withEndAction(resetAction);
    }

    /**
     * Slides the front view fully left while shrinking the row's height, over 300 ms with
     * deceleration. endAction then leaves the row at height 0 and GONE, asks the parent to lay out
     * again, and runs completion.
     */
    public void animateDeletion(@Nullable final Runnable completion) {
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                frontView.setTranslationX(-getWidth());
                getLayoutParams().height = 0;
                setVisibility(View.GONE);

                if (getParent() != null) {
                    getParent().requestLayout();
                }

                if (completion != null) {
                    completion.run();
                }
            }
        };

        // Captured before starting, because the update listener keeps changing the height.
        final float cellHeight = getHeight();

        ValueAnimator translateAnimator = ValueAnimator.ofFloat(0, -getWidth());
        translateAnimator.setDuration(DELETION_ANIMATION_DURATION);
        translateAnimator.setInterpolator(new DecelerateInterpolator());
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                frontView.setTranslationX(value);
                // Height follows the animation fraction, floored at 1 px until endAction sets 0;
                // for a 120 px row, fraction 0.5 gives 60 and fraction 1 gives 1.
                getLayoutParams().height = Math.max(1, (int) (cellHeight - cellHeight * animation.getAnimatedFraction()));
                requestLayout();
            }
        });
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                endAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation still collapses the row and runs completion, just as if it
                // had ended.
                endAction.run();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translateAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (action == Action.DISMISS) { // do nothing, cell is in transition of deletion
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Integer halves and quarters of the button width; a 200 px button gives moveLeftLimit
            // -100 and moveRightLimit -200 + 50 = -150.
            moveLeftLimit = -deleteButton.getWidth() / 2;
            moveRightLimit = -deleteButton.getWidth() + deleteButton.getWidth() / 4;
            touchDownTime = new Date().getTime();
        }

        if (!isMyTransaction()) {
            // Other users' transactions stay in TAP, so they can never be dragged, but taps can
            // still select them.
            action = Action.TAP;
        }

        if (action.equals(Action.DRAG) && (event.getAction() == MotionEvent.ACTION_MOVE)) {
            // The front view follows the finger from its starting x; with initialCellX 0,
            // selectedX 300 and the finger at 220, x becomes -80. Moving right while at or past
            // RIGHT_LIMIT pins it there.
            if ((event.getX() >= selectedX) && (frontView.getX() >= RIGHT_LIMIT)) {
                frontView.setX(RIGHT_LIMIT);
            } else {
                frontView.setX(initialCellX + event.getX() - selectedX);
            }
        } else if (action.equals(Action.DRAG) && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            finishTouches(); // chegou ao final do drag
        } else if (action.equals(Action.TAP) && (event.getAction() == MotionEvent.ACTION_MOVE) && (Util.convertPixelsToDp(Math.abs(selectedX - event.getX())) >= TAP_RANGE)) {
            action = Action.DRAG; // iniciou um drag
        } else if ((action.equals(Action.TAP)) && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            // When open (x at minus the button width), a release left of the button closes the
            // menu and a release over it deletes. With a 1000 px front view and 200 px button, x
            // 700 closes, x 900 deletes, and exactly 800 does neither.
            if ((frontView.getX() == -deleteButton.getWidth()) && (event.getX() < frontView.getWidth() - deleteButton.getWidth())) {
                finishTouches(true);
            } else if ((frontView.getX() == -deleteButton.getWidth()) && (event.getX() > frontView.getWidth() - deleteButton.getWidth())) {
                spinnerView.setAlpha(0);
                spinnerView.setVisibility(View.VISIBLE);
                spinnerView.animate().setDuration(100).alpha(1.0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        spinnerView.setAlpha(1.0f);
                    }
                });
                // DISMISS blocks further touches until closeMenuAnimated resets the cell.
                action = Action.DISMISS;
                if ((listener != null) && (listener.get() != null)) {
                    listener.get().didDeleteTransaction(transaction.getId(), this);
                }
            } else if ((frontView.getX() == 0) && (event.getAction() == MotionEvent.ACTION_UP)) {
                handleTapOnCellForSelectionOfTransaction();
            }
        }
        return true;
    }

    public void finishTouches() {
        finishTouches(false);
    }

    /**
     * Settles the front view either open at -w or closed at 0, and ends the drag. Returns early in
     * DISMISS, and without moving when the view already sits at 0.
     */
    public void finishTouches(boolean ignoreDragPosition) {

        if (action == Action.DISMISS) {
            return;
        }

        float moveTo = 0.0f;
        if (!ignoreDragPosition && (
                ((initialCellX == 0) && (frontView.getX() < moveLeftLimit)) ||
                ((initialCellX == -deleteButton.getWidth()) && (frontView.getX() < moveRightLimit)))) {
            // With a 200 px button: a drag starting closed opens if released left of -100; a drag
            // starting open stays open only if still left of -150, else it closes.
            moveTo = -deleteButton.getWidth();
        } else {
            moveTo = 0;
        }

        // Set before the early return, so a cell already at 0 still leaves DRAG.
        action = Action.TAP;

        if (frontView.getX() == 0) {
            return;
        }

        final float finalMoveTo = moveTo;
        // Animates translationX, then the end action places x at the same target so the final
        // position is exact.
        frontView.animate().setDuration(ANIMATION_DURATION).translationX(moveTo).withEndAction(new Runnable() {
            @Override
            public void run() {
                frontView.setX(finalMoveTo);
            }
        });
    }

    /**
     * Must be called with the down event so the drag and tap checks have their anchors.
     */
    public void select(MotionEvent event) {
        selectedX = event.getX();
        initialCellX = frontView.getX();
    }

    public void resetTouchProperties() {
        selectedX = -1;
        initialCellX = -1;
        moveLeftLimit = -1;
        moveRightLimit = -1;
        action = Action.TAP;
    }

    private void handleTapOnCellForSelectionOfTransaction() {
        // Taps held longer than 500 ms since the last ACTION_DOWN are ignored.
        if ((new Date().getTime() - touchDownTime) > 500) {
            return;
        }

        // Without a live listener, or when the transaction can't be opened, the cell shakes
        // instead of opening.
        if ((listener != null) && (listener.get() != null) && canOpenTransaction()) {
            listener.get().didSelectTransaction(transaction.getId(), this);
        } else {
            ViewUtil.shakeView(this, Util.convertDpToPixel(7.0f), 200, null);
        }
    }

    private enum Action {
        TAP, DRAG, DISMISS
    }
}
