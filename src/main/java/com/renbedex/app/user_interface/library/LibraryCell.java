/*
 * Shows one library file as a list row whose front view slides left to reveal delete and rename
 * buttons behind it. onTouchEvent drags the front view once the finger moves past a tap threshold,
 * and on release calls snapFrontViewToItsPlaceAnimated to settle the row open or closed.
 * backViewShowing holds the open, closed or moving state, and onClick reads it to decide whether a
 * tap opens, closes, selects the file or is ignored. Delete, rename and select taps go to a weakly
 * held LibraryCellListener; the delete callback waits until the collapse animation has finished.
 */
package com.renbedex.app.user_interface.library;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.sdk.utility.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class LibraryCell extends FrameLayout implements View.OnClickListener {
    /**
     * Milliseconds for the front view to slide open or closed.
     */
    private static final long ANIMATION_DURATION = 200;
    /**
     * Milliseconds for the slide-out-and-collapse run by animateDeletion.
     */
    private static final long DELETION_ANIMATION_DURATION = 300;
    /**
     * Finger travel in dp beyond which a touch stops being a tap and becomes a drag; it is
     * converted to pixels on each move event.
     */
    private final float MAX_DISTANCE_FOR_TAP_DP = 15;
    /**
     * Width in dp of the revealed back area. An open front view rests at minus this value, and a
     * quarter of it (27dp) is the snap threshold.
     */
    private final float BACK_BUTTON_WIDTH_DP = 108;
    /**
     * Held weakly so the cell does not keep its listener alive; each callback checks get() and is
     * skipped once the listener is gone.
     */
    private WeakReference<LibraryCellListener> listener;
    /**
     * Where the current gesture went down, in the cell's coordinates. It is null between gestures,
     * which makes the distance in onTouchEvent 0.
     */
    @Nullable
    private Point initialTouch;
    private TouchMode touchMode = TouchMode.NONE;
    private View frontView;
    private TextView fileSizeTextView;
    private TextView label;
    private TextView lastModifiedDateTextView;
    private Button deleteButton;
    @SuppressWarnings("FieldCanBeLocal")
    private Button renameButton;
    private View fileNameArea;
    private Typeface font;
    private Typeface fontBold;
    private TextView showActionsButton;
    private File file;
    /**
     * Front view offset captured at touch-down, so a drag adds the finger's horizontal travel to
     * where the view already was; for example, an open cell at -108dp dragged 20dp right sits at
     * -88dp.
     */
    private float initialTranslationX = 0;
    /**
     * Three states: true when open, false when closed, and null while a slide animation or drag is
     * under way. onClick ignores taps in the null state.
     */
    private Boolean backViewShowing = false;
    /**
     * When false, the actions button is hidden and the front view cannot be dragged.
     */
    private boolean enableEditing = true;
    /**
     * Set while the deletion animation runs, so repeated delete taps start only one animation and
     * one callback.
     */
    private boolean deletionInProgress = false;

    /**
     * Constructors and initialization
     */

    public LibraryCell(Context context) {
        // The constructors that take only a context or XML attributes load both fonts from raw
        // resources themselves. Only the file-taking constructor uses fonts supplied by the
        // caller.
        super(context);
        font = Util.getFontFromResources(R.raw.roboto_regular);
        fontBold = Util.getFontFromResources(R.raw.roboto_bold);
        initialize(context);
    }

    public LibraryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        font = Util.getFontFromResources(R.raw.roboto_regular);
        fontBold = Util.getFontFromResources(R.raw.roboto_bold);
        initialize(context);
    }

    public LibraryCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        font = Util.getFontFromResources(R.raw.roboto_regular);
        fontBold = Util.getFontFromResources(R.raw.roboto_bold);
        initialize(context);
    }

    @TargetApi(21)
    public LibraryCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        font = Util.getFontFromResources(R.raw.roboto_regular);
        fontBold = Util.getFontFromResources(R.raw.roboto_bold);
        initialize(context);
    }

    /**
     * File and fonts are stored before initialize, so its setupUI call can fill in the views at
     * once.
     */
    public LibraryCell(Context context, File file, Typeface font, Typeface fontBold) {
        super(context);
        this.file = file;
        this.font = font;
        this.fontBold = fontBold;
        initialize(context);
    }

    public File getFile() {
        return this.file;
    }

    public void setListener(LibraryCellListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Only stores the file; setupUI must run afterwards to update the name, date and size shown.
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Reruns setupUI only when the flag actually changes, which shows or hides the actions button.
     */
    public void setEnableEditing(boolean enableEditing) {
        if (enableEditing != this.enableEditing) {
            this.enableEditing = enableEditing;
            setupUI();
        }
    }

    void initialize(@Nullable Context context) {
        // Skips all setup in the layout editor preview.
        if (isInEditMode()) {
            return;
        }
        // Inflation and view lookup happen only with a non-null context; setupUI and
        // setupListeners then use the views found there.
        if (context != null) {
            getReferences(context);
        }
        setupUI();
        setupListeners();
    }

    private void getReferences(Context context) {
        // Inflates cell_library with this cell as its root, so the returned view is the cell
        // itself and the lookups search its new children.
        final View contentView = inflate(context, R.layout.cell_library, this);
        frontView = contentView.findViewById(R.id.libraryCell_frontView);
        deleteButton = (Button) contentView.findViewById(R.id.libraryCell_deleteButton);
        renameButton = (Button) contentView.findViewById(R.id.libraryCell_editButton);
        label = (TextView) contentView.findViewById(R.id.libraryCell_fileName);
        fileNameArea = contentView.findViewById(R.id.libraryCell_fileNameArea);
        fileSizeTextView = (TextView) contentView.findViewById(R.id.libraryCell_fileSizeTextView);
        showActionsButton = (TextView) contentView.findViewById(R.id.libraryCell_showActionsButton);
        lastModifiedDateTextView = (TextView) contentView.findViewById(R.id.libraryCell_lastModifiedDateTextView);
    }

    /**
     * UI modification
     */

    public void setupUI() {
        // A missing or deleted file leaves the views as they are, so none of the text below is
        // updated.
        if (file == null || !file.exists()) {
            return;
        }
        label.setText(file.getName());
        lastModifiedDateTextView.setText(Util.simpleStringFromDate(new Date(file.lastModified())));
        fileSizeTextView.setText(getFileSizeDisplay());
        if (font != null) {
            label.setTypeface(font);
            lastModifiedDateTextView.setTypeface(font);
        }
        if (fontBold != null) {
            fileSizeTextView.setTypeface(fontBold);
        }
        // The three button labels use a third font from raw resources, which is loaded again on
        // every call.
        deleteButton.setTypeface(Util.getFontFromResources(R.raw.ios_esl_font));
        renameButton.setTypeface(Util.getFontFromResources(R.raw.ios_esl_font));
        showActionsButton.setTypeface(Util.getFontFromResources(R.raw.ios_esl_font));
        // Visibility is set both ways on every call because the flag can change between calls.
        showActionsButton.setVisibility(View.VISIBLE);
        if (!this.enableEditing) {
            showActionsButton.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        deleteButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        showActionsButton.setOnClickListener(this);
        fileNameArea.setOnClickListener(this);
    }

    private String getFileSizeDisplay() {
        // Returns an empty string when no file is set; otherwise the size text comes from the
        // shared formatting helper.
        if (file == null) {
            return "";
        }
        return Util.getFormattedSizeOfFile(file);
    }

    /**
     * Front & back view animations
     */

    public void snapFrontViewToItsPlaceAnimated(boolean animated,
                                                @Nullable final Runnable completion) {
        // Settles by position: the cell opens if the front view is further left than a quarter of
        // the back width, otherwise it closes. With a 108dp width the threshold is -27dp, so a
        // release at -40dp opens and one at -20dp closes. Touch state is cleared in both cases.
        if (frontView.getTranslationX() < -Util.convertDpToPixel(BACK_BUTTON_WIDTH_DP / 4)) {
            showBackViewAnimated(animated, completion);
        } else {
            hideBackViewAnimated(animated, completion);
        }
        resetTouchProperties();
    }

    private void showBackViewAnimated(boolean animated, @Nullable final Runnable completion) {
        // The final state is applied in one place, whether it runs directly or as the animation's
        // end action, so the offset ends exact and the completion runs once.
        final Runnable showBackViewAction = new Runnable() {
            @Override
            public void run() {
                frontView.setTranslationX(-Util.convertDpToPixel(BACK_BUTTON_WIDTH_DP));
                backViewShowing = true;
                if (completion != null) {
                    completion.run();
                }
            }
        };
        // Animates only when asked to and not already fully open. backViewShowing stays null until
        // the end action sets it to true.
        if (frontView.getTranslationX() != -Util.convertDpToPixel(BACK_BUTTON_WIDTH_DP) && animated) {
            backViewShowing = null;
            frontView.animate().setDuration(ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator())
                    .translationX(-Util.convertDpToPixel(BACK_BUTTON_WIDTH_DP)).withEndAction(showBackViewAction);
        } else {
            showBackViewAction.run();
        }
    }

    public void hideBackViewAnimated(boolean animated, @Nullable final Runnable completion) {
        final Runnable hideBackViewAction = new Runnable() {
            @Override
            public void run() {
                frontView.setTranslationX(0);
                backViewShowing = false;
                if (completion != null) {
                    completion.run();
                }
            }
        };
        // Animates only when asked to and not already closed; in that case the state stays null
        // until the end action sets it to false.
        if (frontView.getTranslationX() != 0 && animated) {
            backViewShowing = null;
            frontView.animate().setDuration(ANIMATION_DURATION).translationX(0).withEndAction(hideBackViewAction);
        } else {
            hideBackViewAction.run();
        }
    }

    public void animateDeletion(@Nullable final Runnable completion) {
        // Forces the final state: the front view fully off to the left and height 0, with the
        // parent asked to lay out again so the gap closes.
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                frontView.setTranslationX(-getWidth());
                getLayoutParams().height = 0;
                if (getParent() != null) {
                    getParent().requestLayout();
                }
                if (completion != null) {
                    completion.run();
                }
            }
        };
        // The height is captured once before starting, so each frame scales from the original
        // height and not from the shrinking layout height.
        final float cellHeight = getHeight();
        final ValueAnimator animator = ValueAnimator.ofFloat(0, -getWidth());
        animator.setDuration(DELETION_ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                frontView.setTranslationX((float) animation.getAnimatedValue());
                // Height falls linearly with the animated fraction but stays at least 1px until
                // the end action; for example, a 150px cell at fraction 0.4 gets 90px.
                getLayoutParams().height = Math.max(1, (int) (cellHeight - (cellHeight * animation.getAnimatedFraction())));
                requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling also finishes the deletion, so the completion and the listener
                // callback still run.
                endAction.run();
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Touch interactions
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Distance from the touch-down point, computed before the action is known. It is 0 while
        // no gesture is tracked, including on ACTION_DOWN itself.
        final float distance = initialTouch != null ? Util.distanceBetweenPoints(initialTouch,
                new Point((int) event.getX(), (int) event.getY())) : 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouch = new Point((int) event.getX(), (int) event.getY());
                touchMode = TouchMode.TAP;
                initialTranslationX = frontView.getTranslationX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A lift or cancel after a drag settles the front view; a plain tap leaves it
                // alone and lets the click listeners act.
                if (touchMode == TouchMode.MOVE) {
                    snapFrontViewToItsPlaceAnimated(true, null);
                }
                resetTouchProperties();
                break;
            case MotionEvent.ACTION_MOVE:
                // Beyond the tap radius the gesture becomes a drag, or drops to NONE when editing
                // is off, so a disabled cell never moves.
                if (distance > Util.convertDpToPixel(MAX_DISTANCE_FOR_TAP_DP)) {
                    if (this.enableEditing) {
                        touchMode = TouchMode.MOVE;
                    } else {
                        touchMode = TouchMode.NONE;
                    }
                }
                if (touchMode == TouchMode.MOVE) {
                    // initialTouch is non-null here, because MOVE can only be reached after a
                    // non-zero distance, and that needs a stored touch-down point.
                    final float distanceDelta = event.getX() - initialTouch.x;
                    frontView.setTranslationX(initialTranslationX + distanceDelta);
                    // Marks the cell as in between, so taps are ignored until a snap completes.
                    backViewShowing = null;
                }
                break;
            // Any other action, such as an extra pointer, settles the view and ends tracking even
            // when no drag took place.
            default:
                snapFrontViewToItsPlaceAnimated(true, null);
                resetTouchProperties();
                break;
        }
        return super.onTouchEvent(event);
    }

    public void resetTouchProperties() {
        initialTouch = null;
        touchMode = TouchMode.NONE;
    }

    /**
     * OnClick listener
     */

    @Override
    public void onClick(View v) {
        // On the name area, a tap is ignored while the view is moving and closes an open cell;
        // only on a closed cell does it select the file.
        if (v.getId() == R.id.libraryCell_fileNameArea) {
            if (backViewShowing == null) {
                return;
            } else if (backViewShowing) {
                hideBackViewAnimated(true, null);
            } else if (listener != null && listener.get() != null && file != null) {
                listener.get().didSelectFile(file.getName(), this);
            }
        }
        // The actions button toggles the back view, again ignoring taps while the view is moving.
        if (v.getId() == R.id.libraryCell_showActionsButton) {
            if (backViewShowing == null) {
                return;
            } else if (backViewShowing) {
                hideBackViewAnimated(true, null);
            } else {
                showBackViewAnimated(true, null);
            }
        }
        if (v.getId() == R.id.libraryCell_deleteButton) {
            // Starts only when a live listener exists. The listener is checked again at the end
            // because the weak reference may have been cleared during the animation.
            if (!deletionInProgress && listener != null && listener.get() != null) {
                deletionInProgress = true;
                // The listener is told only after the collapse ends or is cancelled, and the flag
                // blocks further delete taps until then.
                animateDeletion(new Runnable() {
                    @Override
                    public void run() {
                        deletionInProgress = false;
                        if (listener != null && listener.get() != null && file != null) {
                            listener.get().didTapDeleteButton(file.getName(), LibraryCell.this);
                        }
                    }
                });
            }
        }
        if (v.getId() == R.id.libraryCell_editButton) {
            if (listener != null && listener.get() != null && file != null) {
                // Reports the rename first, then closes the back view with animation.
                listener.get().didTapRenameButton(file.getName(), this);
                hideBackViewAnimated(true, null);
            }
        }
    }

    /**
     * Utility
     */

    private enum TouchMode {
        NONE,               // When the finger is not on screen
        TAP,                // When the finger has just touched down on the screen but not yet moved (performing a click)
        MOVE,               // When the finger has moved on the screen and a move operation has begun
    }

    /**
     * Each callback passes the file's name and the cell that raised it.
     */
    interface LibraryCellListener {
        void didSelectFile(String fileName, LibraryCell libraryCell);

        void didTapDeleteButton(String fileName, LibraryCell libraryCell);

        void didTapRenameButton(String fileName, LibraryCell libraryCell);
    }
}
