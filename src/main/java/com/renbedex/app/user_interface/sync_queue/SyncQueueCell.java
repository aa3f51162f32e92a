package com.renbedex.app.user_interface.sync_queue;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.sdk.backend.sync.SyncTransactionItem;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

/**
 * A list row for one sync transaction, showing its name, a sync button and an error line. It
 * switches between 48 dp and 77 dp heights. Its height changes assume AbsListView layout params.
 */
public class SyncQueueCell extends LinearLayout implements View.OnClickListener
{
    /** Holds the context of the current view. */
    private Context context;
    
    /** Duration of the cell's animations in milliseconds. */
    private final long ANIMATION_DURATION = 250L;
    
    /** Holds references to the specific SyncQueueCellListener.*/
    private WeakReference<SyncQueueCellListener> listener; 

    /** Holds a references to the SyncQueueButton. */
    private SyncQueueButton syncButton;
    
    /** Holds a references to the info block. */
    private LinearLayout infoBlock;
    
    /** Holds a reference to a textView which shows the transaction name. */
    private TextView nameTextView;
    
    /** Holds a reference to a textView which shows the error message. */
    private TextView errorTextView;
    
    /** Holds an instance of a sync transaction item. */
    private @Nullable SyncTransactionItem syncItem;
    
    
    /**
     * Constructor using a context.
     * @param context, the context of the application.
     */
    public SyncQueueCell(Context context)
    {
        super(context);
        
        initialize(context);
    }
    
    /**
     * Constructor using a context and an attribute set.
     * @param context, the context of the application.
     * @param attrs, a set of attributes as input.
     */
    public SyncQueueCell(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        
        initialize(context);
    }
    
    /**
     * Constructor using a context, an attribute set and an integer of a style attribute.
     * @param context, the context of the application.
     * @param attrs, a set of attributes as input.
     * @param defStyleAttr, an integer of a style attribute.
     */
    public SyncQueueCell(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        
        initialize(context);
    }
    
    /**
     * Constructor using a context, an attribute set and an integer of a style attributes and integer of a style resources.
     * @param context the context of the application.
     * @param attrs a set of attributes as input.
     * @param defStyleAttr an integer of a style attribute.
     * @param styleRes an integer of a style resource.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SyncQueueCell(Context context, AttributeSet attrs, int defStyleAttr, int styleRes)
    {
        super(context, attrs, defStyleAttr, styleRes);
        
        initialize(context);
    }
    
    
    /** {@link SyncQueueCell} Definition:
     * Initializes all the variables and references of the class so that the view is ready to show up.
     * 
     * @param context, the context of the application.
     */
    private void initialize(Context context)
    {
        // Kept for resolving error descriptions in updateForSyncTransactionItem.
        this.context = context;  
        this.getReferences(context);
        this.setupListeners();
    }
    
    /** {@link SyncQueueCell} Definition:
     * Gets a reference to every subview it needs.
     * 
     * @param context, the context of the application.
     */
    private void getReferences(Context context)
    {
        // inflate attaches the layout to this cell and returns the cell itself, so the lookups
        // below search the cell's own children.
        View contentView = inflate(context, R.layout.cell_sync_queue, this);
        
        nameTextView = (TextView) contentView.findViewById(R.id.syncQueueCell_transactionNameTextView);
        errorTextView = (TextView) contentView.findViewById(R.id.syncQueueCell_errorTextView);
        syncButton = (SyncQueueButton) contentView.findViewById(R.id.syncQueueCell_syncButton);
        infoBlock = (LinearLayout) contentView.findViewById(R.id.syncQueueCell_infoBlock); 
    }
    
    /** {@link SyncQueueCell} Definition:
     * Sets up listeners for everything that needs to do something on user interactions.
     */
    private void setupListeners()
    {
        // Taps on the button reach onClick, which forwards them to the listener.
        syncButton.setOnClickListener(this);  
    }
    
    
    /**
     * (Getter)
     * @return {@link SyncQueueButton} The sync button object.
     */
    public SyncQueueButton getSyncButton()
    {
        return syncButton;
    }
    
    /**
     * (Getter)
     * @return {@link SyncTransactionItem} the syncItem related to this cell.
     */
    public @Nullable SyncTransactionItem getSyncItem()
    {
        return syncItem;
    }
    
    /**
     * (Setter)
     * @param listener the listener 
     */
    public void setListener(SyncQueueCellListener listener)
    {
        // Held weakly, so the cell does not keep the listener alive. The caller must keep its own
        // strong reference, or taps are silently dropped.
        this.listener = new WeakReference<SyncQueueCellListener>(listener);
    }
    
    /** Listener notified when the sync button of a cell is tapped. **/
    public interface SyncQueueCellListener
    {
        void syncQueueCell_syncButtonTapped(SyncQueueCell cell);
    }
    
    /**
     * SyncQueueCell method:
     * Sets the font for all the text views.
     * @param typeFace {@link Typeface} the typeface provided for the text of this cell.
     */
    public void setTypeFace(Typeface typeFace)
    {
        nameTextView.setTypeface(typeFace);
        errorTextView.setTypeface(typeFace);
    }
    
    /**
     * SyncQueueCell method:
     * Sets the transaction name.
     * @param name String the name of this transaction. 
     */
    public void setTransactionName(String name)
    {
        nameTextView.setText(name);
    }
    
    /**
     * SyncQueueCell method:
     * Presents an error message below the name. This call heightens the cell by showing the message.
     * @param message String The message wanting to be shown.
     * @param animated boolean Presents the error message animated or not.
     * @param completion (@Nullable Runnable) a block of code to be executed after presenting the message is complete.
     */
    public void presentErrorMessage(String message, boolean animated, @Nullable final Runnable completion)
    {
        // A null or empty message returns without running completion, so callers waiting on it get
        // no callback.
        if(message == null || message.isEmpty())
        {
            return;
        }
        
        // Missing params are created at the collapsed 48 dp height with full width, as in
        // hideErrorMessage, so the cell can expand from there.
        if(getLayoutParams() == null)
        {
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)Util.convertDpToPixel(48)));
        }
        
        errorTextView.setText(message);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.requestLayout();
        
        // The cast below needs the cell to sit in an AbsListView; any other parent's params would
        // throw ClassCastException.
        final Runnable endAction = new Runnable()
        {
            @Override
            public void run()
            {
                (((AbsListView.LayoutParams) (getLayoutParams()))).height = (int) Util.convertDpToPixel(77);
                requestLayout();
                
                if(completion != null)
                {
                    completion.run();
                }
            }
        };
        
        if(animated)
        {
            // Grows from the current height to 77 dp, the expanded height that leaves room for the
            // error line. The int cast truncates the converted pixel value.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(getLayoutParams().height, (int) Util.convertDpToPixel(77));
            valueAnimator.setDuration(ANIMATION_DURATION);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator instance)
                {
                    (((AbsListView.LayoutParams) (getLayoutParams()))).height = (Integer) instance.getAnimatedValue();
                    requestLayout();
                }
            });
            
            valueAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationCancel(Animator animation)
                {
                    // ValueAnimator.cancel() reports onAnimationCancel and then onAnimationEnd, so
                    // on cancel endAction, and with it completion, runs twice. Completion must
                    // tolerate that.
                    endAction.run();
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {}
                @Override
                public void onAnimationStart(Animator animation) {}
            });
            
            valueAnimator.start();
        }
        else
        {
            endAction.run();
        }
    }
    
    /**
     * SyncQueueCell method:
     * Hides an error message below the name.
     * @param animated boolean Hides the error message animated or not.
     * @param completion (@Nullable Runnable) a block of code to be executed after hiding the message is complete.
     */
    public void hideErrorMessage(boolean animated, @Nullable final Runnable completion)
    {
        // The text is removed at once, before the height change, so the message vanishes while the
        // cell is still shrinking.
        errorTextView.setVisibility(View.GONE);
        errorTextView.requestLayout();
        
        if(getLayoutParams() == null)
        {
            // Unlike presentErrorMessage, hiding never returns early. Missing params are created
            // at the collapsed 48 dp height with full width, so the animation below runs from 48
            // to 48.
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)Util.convertDpToPixel(48)));
        }
        
        final Runnable endAction = new Runnable()
        {
            @Override
            public void run()
            {
                // No cast here, so this path works with any LayoutParams type, but it must stay in
                // step with the 77 dp path above.
                getLayoutParams().height = (int) Util.convertDpToPixel(48);
                
                requestLayout();
                if(completion != null)
                {
                    completion.run();
                }
            }
        };
        
        if(animated)
        {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(getLayoutParams().height, (int) Util.convertDpToPixel(48));
            valueAnimator.setDuration(ANIMATION_DURATION);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator instance)
                {
                    getLayoutParams().height = (Integer) instance.getAnimatedValue();
                    requestLayout();
                }
            });
            
            valueAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationCancel(Animator animation)
                {
                    endAction.run();
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {}
                @Override
                public void onAnimationStart(Animator animation) {}
            });
            
            valueAnimator.start();
        }
        else
        {
            endAction.run();
        }
    }
    
    /**
     * SyncQueueCell method:
     * Hides the sync button.
     * @param animated boolean Hide the sync button with animation or not.
     * @param completion (@Nullable Runnable) a block of code to be executed after hiding the button is complete.
     */
    public void hideSyncButtonAnimated(boolean animated, @Nullable final Runnable completion)
    {
        // Taps are blocked right away, not when the fade ends, so the button cannot be pressed
        // while fading out.
        syncButton.setClickable(false);
        
        final Runnable endAction = new Runnable()
        {
            @Override
            public void run()
            {
                syncButton.setAlpha(0f);
                
                if(completion != null)
                {
                    completion.run();
                }
            }
        };
        
        if(animated)
        {
            // withEndAction only runs when the fade ends normally. If the view animation is
            // cancelled, the alpha is not forced to 0 and completion is skipped.
            syncButton.animate().setDuration(ANIMATION_DURATION).alpha(0f).withEndAction(endAction);
        }
        else
        {
            endAction.run();
        }
    }
    
    /**
     * SyncQueueCell method:
     * Shows the sync button.
     * @param animated boolean Show the sync button with animation or not.
     * @param completion (@Nullable Runnable) a block of code to be executed after showing the button is complete.
     */
    public void showSyncButtonAnimated(boolean animated, @Nullable final Runnable completion)
    {
        // Taps are enabled before the fade-in finishes, so the button is already pressable while
        // still transparent.
        syncButton.setClickable(true);
        
        final Runnable endAction = new Runnable()
        {
            @Override
            public void run()
            {
                syncButton.setAlpha(1f);
                
                if(completion != null)
                {
                    completion.run();
                }
            }
        };
        
        if(animated)
        {
            // As in hideSyncButtonAnimated, a cancelled fade-in skips endAction and completion.
            syncButton.animate().setDuration(ANIMATION_DURATION).alpha(1f).withEndAction(endAction);
        }
        else
        {
            endAction.run();
        }
    }
    
    
    /**
     * SyncQueueCell method:
     * Updates the cell for the specific sync item and animates to the new state when required.
     * @param syncItem, a SyncTransactionItem object.
     * @param animated, a boolean to show if update should be done with or without animation.
     * @param completion, a runnable. 
     */
    public void updateForSyncTransactionItem(SyncTransactionItem syncItem, boolean animated, @Nullable final Runnable completion)
    {
        // syncItem is dereferenced right away, so null is not accepted here even though the field
        // is nullable.
        this.syncItem = syncItem;
        
        // Example: 10 total and 3 remaining give 7 completed, shown by the progress bar.
        int completedOperations = syncItem.getTotalOperations()-syncItem.getRemainingOperations();
        
        setTransactionName(syncItem.getTransactionName());
        
        // Completion goes to exactly one call per status; all other calls get null, so it fires
        // when that call finishes. A status not listed here never runs completion.
        switch(syncItem.getStatus())
        {
            case WAITING:
                hideSyncButtonAnimated(animated, null);
                // Clickability is set per status. Only PENDING, SYNCING_MANUAL and FAILED leave
                // the button tappable and forward taps to the listener.
                getSyncButton().setClickable(false);
                hideErrorMessage(animated, completion);
                break;
                
            case PENDING:
                showSyncButtonAnimated(animated, null);
                getSyncButton().buildInTextViewAnimated(animated, SyncQueueButton.Icon.START_SYNC_MANUAL, null);
                getSyncButton().setClickable(true);
                hideErrorMessage(animated, completion);
                break;
                
            case SYNCING_AUTO:
                showSyncButtonAnimated(animated, null);
                getSyncButton().buildInProgressBarAnimated(animated, false, 0, syncItem.getTotalOperations(), completedOperations, null);
                getSyncButton().setClickable(false);
                hideErrorMessage(animated, completion);
                break;
                
            case SYNCING_MANUAL:
                showSyncButtonAnimated(animated, null);
                getSyncButton().buildInProgressBarAnimated(animated, true, 0, syncItem.getTotalOperations(), completedOperations, null);
                getSyncButton().setClickable(true);
                hideErrorMessage(animated, completion);
                break;
                
            case COMPLETED:
                showSyncButtonAnimated(animated, null);
                hideErrorMessage(animated, null);
                getSyncButton().setClickable(false);
                // For COMPLETED, completion follows the icon change instead of the error-message
                // collapse.
                getSyncButton().buildInTextViewAnimated(animated, SyncQueueButton.Icon.COMPLETED, completion);
                break;
                
            case FAILED:
                showSyncButtonAnimated(animated, null);
                getSyncButton().setClickable(true);
                getSyncButton().buildInTextViewAnimated(animated, SyncQueueButton.Icon.FAILED, null);
                
                String generalErrorMsg = getContext().getString(R.string.generalErrorMsg);
                // Falls back to the general message when there is no error type or it has no
                // description. The description is fetched twice.
                String errorMsg = syncItem.getErrorType() != null && syncItem.getErrorType().getDescription(context) != null? syncItem.getErrorType().getDescription(context) : generalErrorMsg;
                // If the cell has no layout params yet, presentErrorMessage creates them before
                // expanding, so this completion still runs.
                presentErrorMessage(errorMsg, animated, completion);
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        // This cell is registered only on the sync button; the id check guards against other views
        // using the same listener.
        if(view.getId() == R.id.syncQueueCell_syncButton)
        {
            // The weak reference may already be cleared, so both the field and its referent are
            // checked.
            if (listener != null && listener.get() != null)
            {
                listener.get().syncQueueCell_syncButtonTapped(this);
            }
        }
    }
}
