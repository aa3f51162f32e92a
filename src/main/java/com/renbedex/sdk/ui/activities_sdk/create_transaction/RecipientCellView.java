/*
 * Shows one recipient as a list row whose front layer slides left over a back layer holding a
 * trash button. onTouchEvent follows a horizontal drag: a down event records the start, movement
 * past a tap threshold moves the front view with the finger, and release either deletes (past 60%
 * of the width) or snaps the row open or closed. Taps, long presses and trash requests go to a
 * weakly held listener, whose trash callback result decides whether the row collapses. While
 * attached, a local broadcast switches ordered mode, which animates the widths of the index label
 * and drag icon. isOrdered is null during that animation so overlapping requests are ignored.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.datamodel.manage.Role;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

/**
 * The class is its own click and long-click listener for the trash button and the front view, and
 * onClick and onLongClick pick the action by view id.
 */
@Keep
public class RecipientCellView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * Duration in ms shared by the slide-open, slide-closed and ordered-mode width animations.
     */
    public static final long ANIMATION_DURATION = 200;

    /**
     * Used by the height collapse and by both slide-outs in animateCellDeletion, so all three
     * finish together.
     */
    private final long DELETE_ANIMATION_DURATION = 250;

    private Button trashButton;
    private LinearLayout backView;
    private LinearLayout frontView;
    private TextView recipientNameTextView;
    private TextView emailTextView;
    private TextView recipientIndexTextView;
    private TextView dragIconTextView;
    private TextView recipientIcon;

    /**
     * Width of the revealed back area in dp, converted to pixels at each use. The snap threshold
     * is half of it, 26 dp.
     */
    private final float BACK_BUTTON_WIDTH_DP = 52;
    /**
     * Once the finger moves more than this many dp from the down point, the gesture becomes a drag
     * and no longer counts as a tap.
     */
    private final float MAX_DISTANCE_FOR_TAP_DP = 15;

    /**
     * NONE between gestures, TAP after a down event, MOVE once the tap threshold is crossed. Only
     * MOVE moves the front view or triggers the delete decision on release.
     */
    private TouchMode touchMode = TouchMode.NONE;
    /**
     * Translation at the down event, so a drag continues from where the row already is. With the
     * back view open at -52 dp, moving 20 px right puts the front view at -52 dp plus 20 px.
     */
    private float initialTranslationX = 0;
    /**
     * Set by a long press so that onCellClick ignores exactly one following click and clears the
     * flag.
     */
    private boolean didLongPress = false;
    /**
     * Kept in step with the front view's settled position by the show and hide end actions and by
     * the trash-button fallback.
     */
    private boolean backViewShowing = false;

    /**
     * Weak, so the cell does not keep its listener alive. Every callback checks get() and is
     * skipped when the listener is gone.
     */
    private WeakReference<RecipientCellViewListener> listener;
    /**
     * Stays -1 until setPosition is called. It is stored only so the listener can read it back
     * through getPosition.
     */
    private int position = -1;
    private boolean isSender = false;

    /**
     * Three states: true is ordered, false is not ordered, and null means a width animation is
     * running. Each mode setter acts only from the opposite settled state.
     */
    @Nullable
    private Boolean isOrdered = true;
    /**
     * Read by setRecipientEmail to choose the text shown for a blank email.
     */
    private Role.Type recipientType = Role.Type.SIGNER;

    /**
     * The full, untruncated name. onLayout truncates from this value rather than from the label's
     * already shortened text.
     */
    @Nullable
    private String recipientName;

    /**
     * Down point in this view's coordinates. It is null outside a gesture, which keeps
     * touchDistance at 0.
     */
    @Nullable
    private Point initialTouch;

    /**
     * Every constructor ends in initialize, so each inflation path sets up the same references,
     * listeners and fonts.
     */
    public RecipientCellView(Context context)
    {
        super(context);

        initialize(context);
    }

    /**
     * Unregisters the broadcast receiver at garbage collection, in addition to the unregister in
     * onDetachedFromWindow.
     */
    @Override
    protected void finalize() throws Throwable
    {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(orderedSigningBroadcastReceiver);
        super.finalize();
    }

    //------------------------------------------
    // Initialize
    //------------------------------------------
    //region initialize

    @TargetApi(21)
    public RecipientCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context);
    }

    public RecipientCellView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    public RecipientCellView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize(context);
    }

    /**
     * In layout preview, nothing is inflated and every view field stays null. The null checks in
     * onLayout and the setters rely on this. References must be loaded before setupListeners and
     * setupUI, since both use those fields.
     */
    private void initialize(Context context)
    {
        if (isInEditMode())
        {
            return;
        }

        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context)
    {
        // With this view as the root, the layout's children are attached to this FrameLayout and
        // the lookups below search that tree.
        View view = inflate(context,R.layout.cell_added_recipient,this);

        backView = view.findViewById(R.id.addedRecipientCell_backView);
        frontView = view.findViewById(R.id.addedRecipientCell_frontView);
        trashButton = view.findViewById(R.id.addedRecipientCell_trashButton);
        recipientNameTextView = view.findViewById(R.id.addedRecipientCell_signerNameTextView);
        emailTextView = view.findViewById(R.id.addedRecipientCell_emailTextView);
        recipientIndexTextView = view.findViewById(R.id.addedRecipientCell_signerIndexTextView);
        dragIconTextView = view.findViewById(R.id.addedRecipientCell_dragIcon);
        recipientIcon = view.findViewById(R.id.addedRecipientCell_recipientIcon);
    }

    private void setupListeners()
    {
        trashButton.setOnClickListener(this);
        frontView.setOnClickListener(this);
        frontView.setOnLongClickListener(this);
    }

    private void setupUI()
    {
        // Either font may come back null. In that case the affected labels keep their default
        // typeface.
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iconFont != null)
        {
            dragIconTextView.setTypeface(iconFont);
            trashButton.setTypeface(iconFont);
            recipientIcon.setTypeface(iconFont);
        }

        Typeface robotoFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoFont != null)
        {
            recipientNameTextView.setTypeface(robotoFont);
            emailTextView.setTypeface(robotoFont);
            recipientIndexTextView.setTypeface(robotoFont);
        }
    }

    /**
     * Called from onAttachedToWindow and undone in onDetachedFromWindow, so registration follows
     * the window lifecycle.
     */
    private void setupObservers()
    {
        // The action string must match the one the broadcast sender uses, or ordered-mode changes
        // never reach this cell.
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(orderedSigningBroadcastReceiver, new IntentFilter("com.renbedex.sdk.orderedSigningChangedNotification"));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if (isInEditMode())
        {
            return;
        }

        // truncate long recipient name to fit view width
        if (recipientNameTextView != null)
        {
            // Replaces the text with its truncated form on every layout. The full name kept by
            // setRecipientName is the source, so a wider layout shows more of it again.
            String fullName = recipientName != null ? recipientName : recipientNameTextView.getText().toString();
            recipientNameTextView.setText(Util.getStringThatFitsView(recipientNameTextView, fullName, 5));
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Layout preview has no inflated views to animate, so no receiver is registered there.
        if (!isInEditMode())
        {
            setupObservers();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(orderedSigningBroadcastReceiver);
        super.onDetachedFromWindow();
    }

    //endregion


    //------------------------------------------
    // RecipientCellViewListener
    //------------------------------------------
    //region RecipientCellViewListener

    @Keep
    interface RecipientCellViewListener
    {
        /**
         * didTapCell fires only when the back view is closed and the front view is at rest.
         * didTapTrashButton returns true to let the row collapse, and false slides the row closed.
         * didLongPressCell fires on a long press that starts with the front view unshifted.
         */
        void recipientCellView_didTapCell(RecipientCellView cell);

        boolean recipientCellView_didTapTrashButton(RecipientCellView cell);

        void recipientCellView_didLongPressCell(RecipientCellView cell);
    }

    public void setRecipientName(String name)
    {
        // Stored before the label is updated so the next layout pass truncates this full value.
        recipientName = name;
        if (recipientNameTextView != null)
        {
            recipientNameTextView.setText(name);
        }
    }

    public void setRecipientEmail(String email)
    {
        // Replaces a null or blank email with text for the current type: empty for a signer, a
        // group label for a group, and a prompt for a placeholder. Any other type keeps the
        // original value. setRecipientType must run first for the text to match the type.
        if (email == null || email.trim().isEmpty())
        {
            switch (recipientType)
            {
                case SIGNER:
                    email = "";
                    break;
                case GROUP:
                    email = getContext().getResources().getString(R.string.group);
                    break;
                case PLACEHOLDER:
                    email = getContext().getResources().getString(R.string.enterRecipientInformation);
                    break;
            }
        }

        if (emailTextView != null)
        {
            emailTextView.setText(email);
        }
    }

    public void setRecipientIndex(int index)
    {
        if (recipientIndexTextView != null)
        {
            recipientIndexTextView.setText(String.valueOf(index));
        }
    }

    public void setListener(RecipientCellViewListener listener)
    {
        // Only a weak reference is kept, so the caller must hold the listener elsewhere or
        // callbacks stop silently.
        this.listener = new WeakReference<>(listener);
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setRecipientType(boolean isSender, Role.Type type)
    {
        // Normal rows use black names and mid-grey emails. A sender row uses the top-bar color for
        // both.
        int nameTextColor = ContextCompat.getColor(getContext(), R.color.textColorBlack);
        int emailTextColor = ContextCompat.getColor(getContext(), R.color.textColorMidGrey);
        if (isSender)
        {
            nameTextColor = ContextCompat.getColor(getContext(), R.color.topBar_Color);
            emailTextColor = ContextCompat.getColor(getContext(), R.color.topBar_Color);
        }

        // These labels are used without null checks, so this method needs the inflated views,
        // which layout preview does not have.
        recipientNameTextView.setTextColor(nameTextColor);
        emailTextView.setTextColor(emailTextColor);

        this.recipientType = type;
        this.isSender = isSender;

        // A sender always shows a fixed icon-font glyph, whatever the type. Other rows use the
        // type's own icon string.
        String iconAsString = isSender ? "\u0076" : type.getIconString();
        // Placeholder icons are grey, and every other type uses the accent color.
        int iconColor = type == Role.Type.PLACEHOLDER ? ContextCompat.getColor(getContext(), R.color.textColorGrey) : ContextCompat.getColor(getContext(), R.color.topBarRightButtonColor);

        recipientIcon.setText(iconAsString);
        recipientIcon.setTextColor(iconColor);
    }

    public void setInDragMode(boolean inDragMode)
    {
        // INVISIBLE hides both layers but keeps the cell's size in the layout.
        if (frontView != null && backView != null)
        {
            if (inDragMode)
            {
                frontView.setVisibility(INVISIBLE);
                backView.setVisibility(INVISIBLE);
            } else
            {
                frontView.setVisibility(VISIBLE);
                backView.setVisibility(VISIBLE);
            }
        }
    }

    public boolean isSender()
    {
        return isSender;
    }

    public int getPosition()
    {
        return position;
    }

    //endregion


    //------------------------------------------
    // Broadcast Receiver
    //------------------------------------------
    //region Broadcast Receiver

    private BroadcastReceiver orderedSigningBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra is treated as not ordered.
            boolean isOrdered = false;

            if (intent.getExtras() != null && intent.getExtras().containsKey("orderedSigningKey"))
            {
                isOrdered = intent.getBooleanExtra("orderedSigningKey", false);
            }

            if (isOrdered)
            {
                // Both branches animate and pass no completion. A request matching the current
                // state, or arriving mid-transition, does nothing.
                RecipientCellView.this.setOrderedModeAnimated(true, null);
            } else
            {
                RecipientCellView.this.setNotOrderedModeAnimated(true, null);
            }
        }
    };

    //endregion


    //------------------------------------------
    // AddedRecipientCell Animations
    //------------------------------------------
    //region AddedRecipientCell Animations

    public void setOrderedModeAnimated(boolean animated, @Nullable final Runnable completion)
    {
        // Proceeds only from a settled false. If the row is already ordered or mid-transition, it
        // changes nothing and runs the completion right away.
        if (isOrdered != null && !isOrdered)
        {
            isOrdered = null;

            // The index label's target width comes from a dimension resource, and the drag icon's
            // target is 38 dp converted to pixels.
            final int indexTextViewTargetWidth = (int) getContext().getResources().getDimension(R.dimen.createTransactionActivity_signerIndexWidth);
            final int dragIconTargetWidth = (int) Util.convertDpToPixel(38);
            // Applies the exact target widths, because animated frames truncate to int. It then
            // marks the row ordered and runs the completion last.
            Runnable endAction = new Runnable()
            {
                @Override
                public void run()
                {
                    RecipientCellView.this.recipientIndexTextView.getLayoutParams().width = indexTextViewTargetWidth;
                    RecipientCellView.this.dragIconTextView.getLayoutParams().width = dragIconTargetWidth;
                    RecipientCellView.this.frontView.requestLayout();

                    RecipientCellView.this.isOrdered = true;

                    if (completion != null)
                    {
                        completion.run();
                    }
                }
            };

            if (animated)
            {
                // Starts from the current layout-param widths, so an interrupted transition
                // continues from where it stopped.
                final int indexTextViewCurrentWidth = recipientIndexTextView.getLayoutParams().width;
                final int dragIconCurrentWidth = dragIconTextView.getLayoutParams().width;

                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(ANIMATION_DURATION);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        // Linear interpolation between current and target. For example, a current
                        // width of 0, a target of 40 and a fraction of 0.5 give 20 px.
                        final int indexTextViewValue = (int) (indexTextViewCurrentWidth + (indexTextViewTargetWidth - indexTextViewCurrentWidth) * (float) animator.getAnimatedValue());
                        final int dragIconValue = (int) (dragIconCurrentWidth + (dragIconTargetWidth - dragIconCurrentWidth) * (float) animator.getAnimatedValue());

                        RecipientCellView.this.recipientIndexTextView.getLayoutParams().width = indexTextViewValue;
                        RecipientCellView.this.dragIconTextView.getLayoutParams().width = dragIconValue;

                        // Width changes take effect only through a new layout pass on the front
                        // view.
                        RecipientCellView.this.frontView.requestLayout();
                    }
                });
                animator.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                    }

                    // Both ending and cancelling lead to endAction, which commits the final widths
                    // and settles isOrdered.
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        endAction.run();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        endAction.run();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                    }
                });

                animator.start();
            } else
            {
                // Without animation, the final state and the completion are applied synchronously.
                endAction.run();
            }
        } else
        {
            if (completion != null)
            {
                completion.run();
            }
        }
    }

    public void setNotOrderedModeAnimated(boolean animated, @Nullable final Runnable completion)
    {
        // Mirror of setOrderedModeAnimated. It proceeds only from a settled true and ends with
        // isOrdered false.
        if (isOrdered != null && isOrdered)
        {
            isOrdered = null;

            Runnable endAction = new Runnable()
            {
                @Override
                public void run()
                {
                    // A zero width collapses both the index label and the drag icon, so the name
                    // and email take their space.
                    RecipientCellView.this.recipientIndexTextView.getLayoutParams().width = 0;
                    RecipientCellView.this.dragIconTextView.getLayoutParams().width = 0;
                    RecipientCellView.this.frontView.requestLayout();

                    RecipientCellView.this.isOrdered = false;

                    if (completion != null)
                    {
                        completion.run();
                    }
                }
            };

            if (animated)
            {
                final int indexTextViewCurrentWidth = recipientIndexTextView.getLayoutParams().width;
                final int dragIconCurrentWidth = dragIconTextView.getLayoutParams().width;

                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(ANIMATION_DURATION);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        // Scales each width down toward zero. A 40 px width at a fraction of 0.25
                        // becomes 30 px.
                        final int indexTextViewValue = (int) (indexTextViewCurrentWidth - indexTextViewCurrentWidth * (float) animator.getAnimatedValue());
                        final int dragIconValue = (int) (dragIconCurrentWidth - dragIconCurrentWidth * (float) animator.getAnimatedValue());

                        RecipientCellView.this.recipientIndexTextView.getLayoutParams().width = indexTextViewValue;
                        RecipientCellView.this.dragIconTextView.getLayoutParams().width = dragIconValue;
                        RecipientCellView.this.frontView.requestLayout();
                    }
                });
                animator.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        endAction.run();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        endAction.run();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                    }
                });

                animator.start();
            } else
            {
                endAction.run();
            }
        } else
        {
            if (completion != null)
            {
                completion.run();
            }
        }
    }

    /**
     * Slides the front view left by the back button width to uncover the trash button.
     */
    private void showBackViewAnimated(boolean animated, @Nullable final Runnable completion)
    {
        Runnable endAction = new Runnable()
        {
            @Override
            public void run()
            {
                // Sets the exact final offset and the flag, whether or not the move was animated.
                RecipientCellView.this.frontView.setTranslationX(-Util.convertDpToPixel(BACK_BUTTON_WIDTH_DP));
                RecipientCellView.this.backViewShowing = true;

                if (completion != null)
                {
                    completion.run();
                }
            }
        };

        if (animated)
        {
            ViewPropertyAnimator animator = this.frontView.animate()
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(new DecelerateInterpolator());
            // The end action runs when the animation finishes, committing the offset and
            // backViewShowing.
            animator.translationX(-Util.convertDpToPixel(BACK_BUTTON_WIDTH_DP))
                    .withEndAction(endAction);
        } else
        {
            endAction.run();
        }
    }

    /**
     * Returns the front view to zero offset. Closing from a tap, from snapping and from outside
     * the class all go through here.
     */
    public void hideBackViewAnimated(boolean animated, @Nullable final Runnable completion)
    {
        Runnable endAction = new Runnable()
        {
            @Override
            public void run()
            {
                // Setting zero explicitly makes onCellClick and onLongClick, which require an
                // offset of exactly 0, accept input again.
                RecipientCellView.this.frontView.setTranslationX((float) 0);
                RecipientCellView.this.backViewShowing = false;

                if (completion != null)
                {
                    completion.run();
                }
            }
        };

        if (animated)
        {
            this.frontView.animate()
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(new DecelerateInterpolator())
                    .translationX(0)
                    .withEndAction(endAction);
        } else
        {
            endAction.run();
        }

    }

    public void animateCellDeletion(@Nullable final Runnable completion)
    {
        // Runs after the collapse ends or is cancelled. It resets both layers' offsets, leaves the
        // row at zero height, and only then calls the completion. Nothing in this class restores
        // the height afterwards.
        Runnable endAction = new Runnable()
        {
            @Override
            public void run()
            {
                RecipientCellView.this.backView.setTranslationX(0);
                RecipientCellView.this.frontView.setTranslationX(0);

                // New params with MATCH_PARENT width and 0 height replace the animated ones, so
                // the row ends fully collapsed.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                setLayoutParams(params);

                if (completion != null)
                {
                    completion.run();
                }
            }
        };

        // Animates from the current pixel height down to 0, for example 72 px to 0 over 250 ms.
        ValueAnimator animator = ValueAnimator.ofInt(getHeight(), 0);
        animator.setDuration(DELETE_ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ((AbsListView.LayoutParams) RecipientCellView.this.getLayoutParams()).height = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                endAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                endAction.run();
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        // Both layers slide left by the full cell width while the height shrinks. The height
        // animator starts last.
        this.frontView.animate()
                .setDuration(DELETE_ANIMATION_DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .translationX(-getWidth());
        this.backView.animate()
                .setDuration(DELETE_ANIMATION_DURATION)
                .translationX(-getWidth());
        animator.start();
    }

    private boolean canCompleteDeleteGesture()
    {
        // Deletion requires dragging past 60% of the width. For a 1000 px cell, an offset of -650
        // px deletes and -500 px does not.
        return (frontView.getTranslationX() < -0.6f * getWidth());
    }

    //endregion


    //------------------------------------------
    // AddedRecipientCell Touch Handling
    //------------------------------------------
    //region AddedRecipientCell Touch Handling

    public void snapFrontViewToItsPlaceAnimated(boolean animated, @Nullable Runnable completion)
    {
        // The threshold is half the back button width. An offset further left opens the back view,
        // and anything else closes it, including a drag to the right.
        if (frontView.getTranslationX() < -Util.convertDpToPixel(BACK_BUTTON_WIDTH_DP / 2))
        {
            showBackViewAnimated(animated, completion);
        } else
        {
            hideBackViewAnimated(animated, completion);
        }
    }

    //endregion


    //------------------------------------------
    // Click Handling
    //------------------------------------------
    //region Click Handling

    @Override
    public void onClick(View view)
    {
        // The ids are checked separately, and only the trash button and front view are registered
        // for clicks.
        if (view.getId() == R.id.addedRecipientCell_trashButton)
        {
            onDeleteButtonClick();
        }

        if (view.getId() == R.id.addedRecipientCell_frontView)
        {
            onCellClick();
        }
    }

    private void onCellClick()
    {
        // Ignores the click that follows a long press, once.
        if (didLongPress)
        {
            didLongPress = false;
            return;
        }

        // With the back view open, a tap only closes it. The listener hears the tap only when the
        // front view is exactly at rest, not mid-slide.
        if (backViewShowing)
        {
            hideBackViewAnimated(true, null);
        } else if (frontView.getTranslationX() == 0)
        {
            if (listener != null && listener.get() != null)
            {
                listener.get().recipientCellView_didTapCell(this);
            }
        }
    }

    private void onDeleteButtonClick()
    {
        // The listener decides whether the row may be deleted. Without a listener, or when it
        // returns false, the row slides closed over 300 ms and the flag is cleared right away
        // instead of in an end action.
        if (listener != null && listener.get() != null && listener.get().recipientCellView_didTapTrashButton(this))
        {
            animateCellDeletion(null);
        } else
        {
            frontView.animate().setDuration(300L).translationX(0);
            backViewShowing = false;
        }
    }

    //endregion


    //------------------------------------------
    // Long Click Handling
    //------------------------------------------
    //region Long Click Handling

    @Override
    public boolean onLongClick(View view)
    {
        // Long presses count only on the front view at rest. Returning true marks the event as
        // handled.
        if (view.getId() == R.id.addedRecipientCell_frontView && frontView.getTranslationX() == 0)
        {
            onCellLongClick();
            return true;
        } else
        {
            return false;
        }
    }

    private void onCellLongClick()
    {
        // The flag is set before the callback so the click that follows can be recognised.
        didLongPress = true;

        if (listener != null && listener.get() != null)
        {
            listener.get().recipientCellView_didLongPressCell(this);
        }
    }

    //endregion


    //------------------------------------------
    // Touch Handling
    //------------------------------------------
    //region Touch Handling

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // get touch distance
        float touchDistance = 0;
        // Distance from the down point. It stays 0 before any down event.
        if (initialTouch != null)
        {
            touchDistance = Util.distanceBetweenPoints(initialTouch, new Point((int) event.getX(), (int) event.getY()));
        }

        // handle touch events
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts as a tap from the current offset.
                initialTouch = new Point((int) event.getX(), (int) event.getY());
                touchMode = TouchMode.TAP;
                initialTranslationX = frontView.getTranslationX();
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel and up are handled alike. A drag past the delete threshold goes through the
            // same path as the trash button, so the listener can still refuse. Any other drag
            // snaps. Both cases reset afterwards.
            case MotionEvent.ACTION_UP:
                if (touchMode == TouchMode.MOVE)
                {
                    if (canCompleteDeleteGesture())
                    {
                        onDeleteButtonClick();
                    } else
                    {
                        snapFrontViewToItsPlaceAnimated(true, null);
                    }
                }
                resetTouchProperties();
                break;
            case MotionEvent.ACTION_MOVE:
                // At a density of 2, 15 dp is 30 px. Once a gesture is MOVE it stays MOVE until
                // reset.
                if (touchDistance > Util.convertDpToPixel(MAX_DISTANCE_FOR_TAP_DP))
                    touchMode = TouchMode.MOVE;
                if (touchMode == TouchMode.MOVE)
                {
                    // Only horizontal movement shifts the row. initialTouch is non-null here,
                    // because MOVE is set only after the down point is recorded.
                    float distanceX = event.getX() - initialTouch.x;
                    frontView.setTranslationX(initialTranslationX + distanceX);
                }
                break;
            // Any other action snaps the row to its nearest rest position and ends the gesture.
            default:
                snapFrontViewToItsPlaceAnimated(true, null);
                resetTouchProperties();
                break;
        }

        // Returns the superclass result, which does not depend on the handling above.
        return super.onTouchEvent(event);
    }

    /**
     * initialTranslationX is left as is because the next down event overwrites it.
     */
    public void resetTouchProperties()
    {
        initialTouch = null;
        this.touchMode = TouchMode.NONE;
    }

    /**
     * Drag states tracked by touchMode between a down event and the gesture's end.
     */
    @Keep
    private enum TouchMode
    {
        NONE,
        TAP,
        MOVE
    }

    //endregion
}
