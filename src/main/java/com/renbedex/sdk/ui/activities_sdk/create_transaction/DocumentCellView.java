/*
 * A list cell for one added document whose front panel slides left to uncover a trash button
 * behind it, reporting taps, long presses and deletions to a weakly held listener. Construction
 * inflates the cell layout, binds the views, applies fonts and wires the click listeners; callers
 * then fill in the name, the size and date line and the consent styling. onTouchEvent decides
 * whether a gesture is a tap or a move by how far the finger travels, drags the front view with
 * the finger, and on release either deletes the cell or snaps the front view open or closed.
 * Deletion slides both panels off to the left while shrinking the cell's height to zero, then
 * notifies the listener.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

@Keep
public class DocumentCellView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    // cell template layout
    private LinearLayout backView;
    /**
     * The sliding panel. Its translationX is the state the gesture, tap and long-press checks
     * read: 0 means closed, and minus the back button width in pixels means open.
     */
    private LinearLayout frontView;
    private Button trashButton;
    private TextView documentNameTextView;
    private TextView documentInfoTextView;
    private TextView dragIconTextView;

    private TextView documentIcon;

    // listener
    private WeakReference<DocumentCellViewListener> listener;
    // listener interface
    @Keep
    interface DocumentCellViewListener {
        /**
         * Each callback passes the cell itself, so the listener can read getPosition() and
         * isConsent() to find which document was acted on.
         */
        void documentCellView_didTapTrashButton(DocumentCellView cell);
        void documentCellView_didTapCell(DocumentCellView cell);
        void documentCellView_didLongPressCell(DocumentCellView cell);
    }

    // position in the adapter
    private int position = -1;

    // backView setup
    private final long ANIMATION_DURATION = 200;
    /**
     * The slide-off and the height collapse in animateCellDeletion both use this duration, so they
     * finish together.
     */
    private final long DELETE_ANIMATION_DURATION = 250;

    /**
     * The open offset is minus this width converted to pixels, and the snap threshold is half of
     * it, 26 dp.
     */
    private final float BACK_BUTTON_WIDTH_DP = 52;
    /**
     * Changes only inside the show and hide completion blocks, so during an animation it still
     * holds the previous state.
     */
    private boolean backViewShowing = false;

    private boolean isConsent = false;
    private final float MAX_DISTANCE_FOR_TAP_DP = 15; // the movement from initial position must not exceed the amount of dp or it'll be considered a swipe and not a tap
    @Nullable
    private Point initialTouch; // initial touch point of the gesture
    @Keep
    private enum TouchMode {
        NONE, TAP, MOVE
    }
    private TouchMode touchMode = TouchMode.NONE; // what kind of touch was started. Must be reset after action finishes!
    private float initialTranslationX = 0; // initial translationX of the front view

    // long press
    private boolean didLongPress = false;


    // template setup
    private boolean canBeDeleted = true;


    /////////////////////////////////////////////////////////////////////////////////////
    //////////// CONSTRUCTORS
    /////////////////////////////////////////////////////////////////////////////////////

    public DocumentCellView(Context context) {
        super(context);
        initialize(context);
    }

    public DocumentCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DocumentCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from Lollipop, hence the annotation.
     * Like the other constructors it ends in initialize.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DocumentCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }



    /////////////////////////////////////////////////////////////////////////////////////
    //////////// SETTERS
    /////////////////////////////////////////////////////////////////////////////////////

    public void setDocumentName(String documentName) {
        // In the layout editor initialize skips inflation, so the view fields stay null and each
        // setter has to check them.
        if(documentNameTextView != null) {
            documentNameTextView.setText(documentName);
        }
    }

    public void setDocumentInfo(long fileSize, @Nullable Date addedDate) {
        if(documentInfoTextView != null) {
            String fileInfoString = "";
            // Sizes below 1024 are shown as raw bytes, and a negative size also lands here. For
            // example 500 gives "500 bytes", 1536 gives 1.5 and "1.50 Kb", and 2097152 gives "2.00
            // Mb".
            if(fileSize < 1024) {
                // bytes
                fileInfoString = String.valueOf(fileSize) + " bytes";
            }
            else if(fileSize >= 1024 && fileSize < 1048576) {
                // kilobyte
                float fileSizeFloat = fileSize / (float)1024;
                // The default locale decides the decimal separator, so some locales show "1,50
                // Kb".
                fileInfoString = String.format(Locale.getDefault(), "%.2f Kb", fileSizeFloat);
            }
            else if(fileSize >= 1048576) {
                // megabyte
                float fileSizeFloat = fileSize / (float)1048576;
                fileInfoString = String.format(Locale.getDefault(), "%.2f Mb", fileSizeFloat);
            }

            String dateString = "";
            if(addedDate != null) {
                // The pattern ends in " - " so the date joins straight onto the size text. With no
                // date the string stays empty and only the size is shown.
                dateString = Util.stringFromDate(addedDate, "MMM dd, yyyy, HH:mm - ");
            }
            documentInfoTextView.setText(dateString + fileInfoString);
        }
    }

    public void setListener(DocumentCellViewListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Besides the colours and the icon glyph, the stored flag later blocks swipe deletion, long
     * presses and the deletion animation for consent cells. The regular branch is the only place
     * that shows the drag icon, which setupUI hides.
     */
    public void setConsent(boolean isConsent) {
        int nameTextColor = ContextCompat.getColor(getContext(), R.color.textColorBlack);
        int infoTextColor = ContextCompat.getColor(getContext(), R.color.textColorMidGrey);
        int iconColor;
        String iconString;

        if(isConsent) {
            // styling for consent documents
            nameTextColor = ContextCompat.getColor(getContext(), R.color.topBar_Color);
            infoTextColor = ContextCompat.getColor(getContext(), R.color.topBar_Color);
            dragIconTextView.setVisibility(GONE);
            iconColor = ContextCompat.getColor(getContext(), R.color.topBar_Color);
            iconString = "<"; // glyph in the icon font
        }
        else {
            // regular styling
            dragIconTextView.setVisibility(VISIBLE);
            iconColor = ContextCompat.getColor(getContext(), R.color.topBarRightButtonColor);
            iconString = "J"; // glyph in the icon font
        }

        documentNameTextView.setTextColor(nameTextColor);
        documentInfoTextView.setTextColor(infoTextColor);
        documentIcon.setTextColor(iconColor);
        documentIcon.setText(iconString);

        this.isConsent = isConsent;
    }

    public void setInDragMode(boolean inDragMode) {
        // hide the front and back views while dragging
        if(frontView == null || backView == null) {
            return;
        }

        if(inDragMode) {
            frontView.setVisibility(View.INVISIBLE);
            backView.setVisibility(View.INVISIBLE);
        }
        else {
            frontView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When false, the trash button is hidden and ACTION_MOVE keeps the front view at its starting
     * offset, so the cell cannot be swiped.
     */
    public void setCanBeDeleted(boolean canBeDeleted) {
        this.canBeDeleted = canBeDeleted;
        if(!this.canBeDeleted) {
            trashButton.setVisibility(GONE);
        }
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isConsent() {
        return isConsent;
    }


    /////////////////////////////////////////////////////////////////////////////////////
    //////////// SETUP METHODS
    /////////////////////////////////////////////////////////////////////////////////////

    private void initialize(Context context) {
        // Returning here leaves every view field null, which the setters and onLayout guard
        // against.
        if(isInEditMode()) {
            return;
        }

        // References must come first, because setupUI and setupListeners dereference the bound
        // views.
        getReferences(context);
        setupUI();
        setupListeners();
    }

    private void getReferences(Context context) {
        // Passing this as the root attaches the inflated layout to this frame, so the lookups
        // below search the cell's own children.
        View rootView = inflate(context, R.layout.cell_added_document, this);
        backView = (LinearLayout)rootView.findViewById(R.id.addedDocumentCell_backView);
        frontView = (LinearLayout)rootView.findViewById(R.id.addedDocumentCell_frontView);
        trashButton = (Button)rootView.findViewById(R.id.addedDocumentCell_trashButton);
        documentNameTextView = (TextView)rootView.findViewById(R.id.addedDocumentCell_documentNameTextView);
        documentInfoTextView = (TextView)rootView.findViewById(R.id.addedDocumentCell_documentInfoTextView);
        dragIconTextView = (TextView)rootView.findViewById(R.id.addedDocumentCell_dragIcon);
        documentIcon = (TextView)rootView.findViewById(R.id.addedDocumentCell_documentIcon);
    }

    private void setupUI() {
        // If a font cannot be loaded, the views keep their default typeface.
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if(iconFont != null) {
            trashButton.setTypeface(iconFont);
            dragIconTextView.setTypeface(iconFont);
            documentIcon.setTypeface(iconFont);
        }

        Typeface nameInfoFont = Util.getFontFromResources(R.raw.roboto_regular);
        if(nameInfoFont != null) {
            documentNameTextView.setTypeface(nameInfoFont);
            documentInfoTextView.setTypeface(nameInfoFont);
        }

        // consent cell doesn't use this
        dragIconTextView.setVisibility(GONE);
    }

    /**
     * The trash button sits in the back view and can only be reached once the front view has slid
     * aside. Taps and long presses on the cell body both come from the front view.
     */
    private void setupListeners() {
        // delete button click
        trashButton.setOnClickListener(this);

        // click on the front view
        frontView.setOnClickListener(this);

        // long press
        frontView.setOnLongClickListener(this);
    }



    /////////////////////////////////////////////////////////////////////////////////////
    //////////// UI
    /////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(isInEditMode()) {
            return;
        }

        // shorten the document name text to fit the bounds of the text view
        if(documentNameTextView != null) {
            // Every layout pass replaces the text with a version shortened to fit the view, so
            // later passes start from the shortened string until setDocumentName sets the full
            // name again.
            documentNameTextView.setText(Util.getStringThatFitsView(documentNameTextView, documentNameTextView.getText().toString(), 7));
        }
    }

    /**
     * When isSwipe is false the panel jumps open at once. In both cases the completion block sets
     * the exact final offset and the flag before running the caller's handler.
     */
    private void showBackViewAnimated(boolean isSwipe, final @Nullable Runnable completionHandler) {
        Runnable completionBlock = new Runnable() {
            @Override
            public void run() {
                frontView.setTranslationX(-Util.convertDpToPixel(BACK_BUTTON_WIDTH_DP));
                backViewShowing = true;

                if (completionHandler != null) {
                    completionHandler.run();
                }
            }
        };

        if(isSwipe) {
            frontView.animate()
                     .setDuration(ANIMATION_DURATION)
                     .setInterpolator(new DecelerateInterpolator())
                     .translationX(-Util.convertDpToPixel(BACK_BUTTON_WIDTH_DP))
                     .withEndAction(completionBlock);
        }
        else {
            completionBlock.run();
        }
    }

    /**
     * This mirrors showBackViewAnimated, returning the front view to offset 0 and clearing
     * backViewShowing once it is done.
     */
    public void hideBackViewAnimated(boolean isSwipe, final @Nullable Runnable completionHandler) {
        Runnable completionBlock = new Runnable() {
            @Override
            public void run() {
                frontView.setTranslationX(0);
                backViewShowing = false;
                if (completionHandler != null) {
                    completionHandler.run();
                }
            }
        };

        if(isSwipe) {
            frontView.animate()
                     .setDuration(ANIMATION_DURATION)
                     .setInterpolator(new DecelerateInterpolator())
                     .translationX(0)
                     .withEndAction(completionBlock);
        }
        else {
            completionBlock.run();
        }
    }

    public void hideDragIcon() {
        if(dragIconTextView != null) {
            dragIconTextView.setVisibility(GONE);
        }
    }

    /**
     * Example at density 2: the threshold is -52 px, so an offset of -60 px opens the cell and -40
     * px closes it. Any offset to the right also closes it.
     */
    public void snapFrontViewToItsPlaceAnimated(boolean isSwipe, final @Nullable Runnable completionHandler) {
        float currentHorizontalOffset = frontView.getTranslationX();

        // based on current front view position, show back view or restore front view
        if(currentHorizontalOffset < -Util.convertDpToPixel(BACK_BUTTON_WIDTH_DP / 2)) {
            // more than half way there, show back view
            showBackViewAnimated(isSwipe, completionHandler);
        }
        else {
            hideBackViewAnimated(isSwipe, completionHandler);
        }
    }

    /**
     * Three animations run together: both panels slide left by the cell's width, and a
     * ValueAnimator shrinks the layout height from its current value to 0. The end block puts both
     * panels back at offset 0 but leaves the cell at zero height before calling the handler.
     */
    public void animateCellDeletion(final @Nullable Runnable completionHandler) {
        final Runnable endActionBlock = new Runnable() {
            @Override
            public void run() {
                backView.setTranslationX(0);
                frontView.setTranslationX(0);

                // reset back to normal
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                setLayoutParams(lp);

                // completion handler
                if(completionHandler != null) {
                    completionHandler.run();
                }
            }
        };

        // front view height animation
        ValueAnimator va = ValueAnimator.ofInt(getHeight(), 0);
        int mDuration = (int)DELETE_ANIMATION_DURATION; //in millis
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast requires the cell to be hosted by an AbsListView parent that gave it
                // AbsListView.LayoutParams.
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });

        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Both end and cancel run the block, so the completion handler fires even if the
                // height animation is cancelled.
                endActionBlock.run();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                endActionBlock.run();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });


        // front view animation
        frontView.animate()
                 .setDuration(DELETE_ANIMATION_DURATION)
                 .setInterpolator(new DecelerateInterpolator())
                 .translationX(-getWidth());

        // back view animation
        backView.animate()
                .setDuration(DELETE_ANIMATION_DURATION)
                .translationX(-getWidth());

        // perform the height change animation
        va.start();
    }


    /////////////////////////////////////////////////////////////////////////////////////
    //////////// ACTIONS
    /////////////////////////////////////////////////////////////////////////////////////

    private boolean canCompleteDeleteGesture() {
        // you can only complete the delete gesture if consent document has not been set (consent documents can't be deleted)
        if(!isConsent) {
            // The front view must be dragged past 60% of the cell width. For example, in a 1000 px
            // wide cell the translationX must fall below -600.
            return frontView.getTranslationX() < -getWidth() * 0.6f;
        }

        // can't delete a consent document by swiping
        return false;
    }


    /////////////////////////////////////////////////////////////////////////////////////
    //////////// EVENTS
    /////////////////////////////////////////////////////////////////////////////////////

    // events
    @Override
    public void onClick(View v) {
        // The two checks are independent, but the IDs differ, so each click reaches only one
        // handler.
        if(v.getId() == R.id.addedDocumentCell_trashButton) {
            onDeleteButtonClick();
        }
        if(v.getId() == R.id.addedDocumentCell_frontView) {
            onCellClick();
        }
    }

    /**
     * A long press sets didLongPress, and the next click just clears it. Otherwise a tap on an
     * open cell closes it, and only a fully closed front view (translationX exactly 0) reports a
     * tap, so a partly dragged cell ignores it.
     */
    private void onCellClick() {
        if(didLongPress) {
            didLongPress = false;
            return;
        }

        if(backViewShowing) {
            hideBackViewAnimated(true, null);
        }
        else {
            if(frontView.getTranslationX() == 0) {
                if(listener != null && listener.get() != null) {
                    listener.get().documentCellView_didTapCell(DocumentCellView.this);
                }
            }
        }
    }

    /**
     * Both the trash button and a swipe past the delete threshold come here. Consent cells notify
     * the listener at once; other cells notify only after the collapse animation finishes.
     */
    private void onDeleteButtonClick() {
        final Runnable completionHandler = new Runnable() {
            @Override
            public void run() {
                if(listener != null && listener.get() != null) {
                    listener.get().documentCellView_didTapTrashButton(DocumentCellView.this);
                }
            }
        };

        if(isConsent) {
            // no deletion animation for consent cells
            completionHandler.run();
        }
        else {
            Runnable endActionBlock = new Runnable() {
                @Override
                public void run() {
                    completionHandler.run();
                }
            };
            animateCellDeletion(endActionBlock);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(v.getId() == R.id.addedDocumentCell_frontView) {
            if(frontView.getTranslationX() == 0) {
                onCellLongClick();
                return true;
            }
        }
        return false;
    }

    private void onCellLongClick() {
        // Consent cells ignore long presses, so they neither set the flag nor notify the listener.
        if(isConsent) {
            return;
        }

        // don't perform the cell click when long press is performed
        didLongPress = true;

        if(listener != null && listener.get() != null) {
            listener.get().documentCellView_didLongPressCell(this);
        }
    }

    // touch event
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The distance is measured from the ACTION_DOWN point, and stays 0 when no gesture is
        // being tracked.
        float distanceFromInitialTouch = 0;
        if(initialTouch != null) {
            distanceFromInitialTouch = Util.distanceBetweenPoints(initialTouch, new Point((int)event.getX(), (int)event.getY()));
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouch = new Point((int)event.getX(), (int)event.getY());
                touchMode = TouchMode.TAP;
                // Recording the starting offset lets a drag on an already open cell continue from
                // the open position instead of jumping to 0.
                initialTranslationX = frontView.getTranslationX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a move ends in delete-or-snap. ACTION_CANCEL is handled exactly like
                // ACTION_UP.
                if(touchMode == TouchMode.MOVE) {
                    // check if deleting cell
                    if(canCompleteDeleteGesture()) {
                        onDeleteButtonClick();
                    }
                    else {
                        snapFrontViewToItsPlaceAnimated(true, null);
                    }
                }

                // reset touch properties
                resetTouchProperties();
                break;
            case MotionEvent.ACTION_MOVE:
                // based on distance from touch start, determine the type of touch (tap vs move)
                if(distanceFromInitialTouch > Util.convertDpToPixel(MAX_DISTANCE_FOR_TAP_DP)) {
                    touchMode = TouchMode.MOVE;
                }

                if(touchMode == TouchMode.MOVE) {
                    // move front view horizontally along with the touch
                    float xDiff = event.getX() - initialTouch.x;

                    // cells that can't be deleted don't move
                    if(!canBeDeleted) {
                        xDiff = 0;
                    }

                    frontView.setTranslationX(initialTranslationX + xDiff);
                }
                break;
            default:
                // Any other action snaps the front view to the nearer resting position and ends
                // the gesture.
                snapFrontViewToItsPlaceAnimated(true, null);
                // reset touch properties
                resetTouchProperties();
                break;
        }

        // Whether the event is consumed is left to FrameLayout's own handling.
        return super.onTouchEvent(event);
    }

    /**
     * This clears only the start point and the mode. initialTranslationX is left alone because the
     * next ACTION_DOWN overwrites it.
     */
    public void resetTouchProperties() {
        initialTouch = null;
        touchMode = TouchMode.NONE;
    }
}
