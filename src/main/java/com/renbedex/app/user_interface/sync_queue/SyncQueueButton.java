package com.renbedex.app.user_interface.sync_queue;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.app.user_interface.custom_views.CircleProgressBar;
import com.renbedex.sdk.utility.Util;

/**
 * A class which is used to present a sync button which animates according to the current sync queue state.
 *
 */
public class SyncQueueButton extends FrameLayout {
    /**
     * Used for showing and hiding the text and the progress bar.
     */
    private final long SHOW_HIDE_ANIMATION_DURATION = 150; // milliseconds
    /**
     * Used only for the expanding effect after sync completes.
     */
    private final long COMPLETION_EFFECT_DURATION = 1000; // milliseconds

    // State
    private TextView textView;
    private TextView effectTextView; // this TextView is used to form a "background + effect" on whatever TextView's string is
    private CircleProgressBar progressBar;

    public enum Icon {
        COMPLETED, FAILED, EMPTY_CIRCLE, START_SYNC_MANUAL;

        /**
         * These strings are glyphs in the icon font loaded in setupUI(). Without that font they
         * render as plain characters.
         */
        String getIcon() {
            switch (this) {
                case COMPLETED:
                    return "l";
                case FAILED:
                    return "a";
                case EMPTY_CIRCLE:
                    return "\u007B";
                case START_SYNC_MANUAL:
                    return "n";
            }

            // Unreachable for the four constants. The compiler still requires a return after the
            // switch.
            return "";
        }

        int getColor(Context context) {
            switch (this) {
                case COMPLETED:
                    return ContextCompat.getColor(context, R.color.greenCheckMarkColor);
                case FAILED:
                    return ContextCompat.getColor(context, R.color.text_color_red);
                case EMPTY_CIRCLE:
                case START_SYNC_MANUAL:
                    return ContextCompat.getColor(context, R.color.topBarRightButtonColor);
            }

            // Unreachable for the four constants, kept for the same reason.
            return Color.WHITE;
        }
    }

    // #region Constructors
    public SyncQueueButton(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public SyncQueueButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SyncQueueButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public SyncQueueButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }
    // #endregion

    /**
     * A method which handles the initialization of this object.
     */
    private void initialize(Context context) {
        // In the layout editor nothing is inflated, so the view fields stay null and no other
        // method may be called.
        if (isInEditMode()) {
            return;
        }

        getReferences(context);
        setupUI();
    }

    /**
     * A method which builds the object according to its ".xml" file.
     * @param context A {@link Context} object.
     */
    private void getReferences(Context context) {
        // Inflating with this as the root attaches the layout to this FrameLayout.
        View view = inflate(context, R.layout.view_sync_queue_button, this);

        textView = view.findViewById(R.id.syncQueueButton_textView);
        effectTextView = view.findViewById(R.id.syncQueueButton_effectsTextView);
        progressBar = view.findViewById(R.id.syncQueueButton_circleProgressBar);
    }

    /**
     * A method which sets up the UI state when starting up.
     */
    private void setupUI() {
        progressBar.setProgress(0);
        Typeface typeFace = Util.getFontFromResources(R.raw.ios_esl_font);

        // If the font cannot be loaded, the system font is kept and the icons appear as letters.
        if (typeFace != null) {
            textView.setTypeface(typeFace);
            effectTextView.setTypeface(typeFace);
        }

        // hide the textView and the progressBar
        hideTextViewAnimated(false, null);
        // The non-animated hides set alpha 0 and scale 0.7. The show and hide methods compare
        // against that exact hidden state.
        hideProgressBarAnimated(false, null);
    }

    // #region Text View
    /**
     * A method which presents the TextView by fading it in.
     * @param animated A {@link boolean} object - whether the text view should be shown animated or not.
     * @param stringToShow A {@link String} which represents the text it should show.
     */
    private void showTextViewAnimated(boolean animated, final String stringToShow, final int color, @Nullable final Runnable completion) {
        // make sure that the desired text is set
        textView.setText(stringToShow);
        // Text and color are updated even when the view is already visible.
        textView.setTextColor(color);

        // if it is already visible
        if (textView.getAlpha() == 1.0f) {
            // run the completion block and leave the method
            if (completion != null) {
                completion.run();
            }

            return;
        }

        Runnable completionBlock = new Runnable() {
            @Override
            public void run() {
                // make the textView appear normally
                textView.setAlpha(1.0f);
                textView.setScaleX(1.0f);
                textView.setScaleY(1.0f);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // animate its properties from hidden state to visible
            textView.animate().setDuration(SHOW_HIDE_ANIMATION_DURATION).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).withEndAction(completionBlock);
        } else {
            // run the completion block immediately
            completionBlock.run();
        }
    }

    /**
     * A method which hides the TextView.
     * @param animated A {@link boolean} object - whether the text view should be hidden animated or not.
     */
    private void hideTextViewAnimated(boolean animated, @Nullable final Runnable completion) {
        Runnable completionBlock = new Runnable() {
            @Override
            public void run() {
                // put the textView in its hidden state
                textView.setAlpha(0.0f);
                textView.setScaleX(0.7f);
                textView.setScaleY(0.7f);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        // if it is already hidden
        if (textView.getAlpha() == 0.0f) {
            // run the completion block and leave the method
            completionBlock.run();

            return;
        }

        if (animated) {
            // animate its properties from visible state to hidden
            textView.animate().setDuration(SHOW_HIDE_ANIMATION_DURATION).alpha(0.5f).scaleX(0.7f).scaleY(0.7f).withEndAction(completionBlock);
        } else {
            // run the completion block immediately
            completionBlock.run();
        }
    }
    // #endregion

    // #region Progress Bar
    /**
     * A method which presents the circle progress bar by fading it in.
     * @param animated A {@link boolean} object - whether the manipulation should be animated or not.
     * @param stopButtonEnabled A {@link boolean} object - whether the stop button will be shown on the circle progress bar or not.
     * @param minProgress A {@link float} object - the minimal progress value of the circle progress bar.
     * @param maxProgress A {@link float} object - the maximum progress value of the circle progress bar.
     * @param progress A {@link float} object which represents the desired total progress of the circle progress bar, between the previously specified minimal and maximum values in this method.
     */
    private void showProgressBarAnimated(boolean animated, boolean stopButtonEnabled, float minProgress, float maxProgress, final float progress, @Nullable final Runnable completion) {
        // set up the circle progress bar
        progressBar.setStopButtonEnabled(stopButtonEnabled);
        progressBar.setMin(minProgress);
        progressBar.setMax(maxProgress);
        // Progress is set before the fade-in and again when the fade-in ends.
        progressBar.setProgress(progress);

        Runnable completionBlock = new Runnable() {
            @Override
            public void run() {
                // make the progressBar appear normally
                progressBar.setAlpha(1.0f);
                progressBar.setScaleX(1.0f);
                progressBar.setScaleY(1.0f);

                // set the current progress
                progressBar.setProgress(progress);

                // if completion handler was provided
                if (completion != null) {
                    // run the completion handler
                    completion.run();
                }
            }
        };

        // if it is already shown
        if (progressBar.getAlpha() == 1.0f) {
            // run the completion block and leave the method
            completionBlock.run();

            return;
        }

        if (animated) {
            // animate its properties from hidden state to visible
            progressBar.animate().setDuration(SHOW_HIDE_ANIMATION_DURATION).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).withEndAction(completionBlock);
        } else {
            // run the completion block immediately
            completionBlock.run();
        }
    }

    /**
     * A method which hides the progressBar.
     * @param animated A {@link boolean} object - whether the action will be animated or not.
     */
    private void hideProgressBarAnimated(boolean animated, @Nullable final Runnable completion) {
        Runnable completionBlock = new Runnable() {
            @Override
            public void run() {
                progressBar.setAlpha(0.0f);
                progressBar.setScaleX(0.7f);
                progressBar.setScaleY(0.7f);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        // if it's already not visible
        if (progressBar.getAlpha() == 0.0f) {
            // don't animate this and run the completion block
            animated = false;
        }

        if (animated) {
            // animate the alpha channel fading out of the button so it will be hidden smoothly
            progressBar.animate().setDuration(SHOW_HIDE_ANIMATION_DURATION).alpha(0.5f).scaleX(0.7f).scaleY(0.7f).withEndAction(completionBlock);
        } else {
            // run the completion block immediately
            completionBlock.run();
        }
    }
    // #endregion

    // #region Effect
    /**
     * A method which shows an effect on top of the button. After presenting the effect, it sets the
     * button back in its previous state.
     */
    private void showEffect(int color, @Nullable final Runnable completion) {
        // make sure everything is set to default for the useEffectButton
        effectTextView.setScaleX(1.0f);
        effectTextView.setScaleY(1.0f);
        effectTextView.setAlpha(1.0f);
        effectTextView.setTextColor(color);

        Runnable completionBlock = new Runnable() {
            @Override
            public void run() {
                // return the useEffect to its hidden mode
                effectTextView.setAlpha(0.0f);
                effectTextView.setScaleX(1.0f);
                effectTextView.setScaleY(1.0f);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        // animate the sync button properties
        effectTextView.animate().setDuration(COMPLETION_EFFECT_DURATION).setInterpolator(new DecelerateInterpolator()).alpha(0.0f).scaleX(1.8f).scaleY(1.8f).withEndAction(completionBlock);
    }
    // #endregion

    // #region Customize UI
    /**
     * A method which sets a new progress to the circle progress bar.
     * @param progress A {@link float} object which represents the desired total progress of the circle progress bar.
     * @param animated A {@link boolean} object - whether it should be animated or not.
     */
    public void setSyncProgress(float progress, boolean animated, @Nullable Runnable completion) {
        // if the Sync is supposed to be animated
        if (animated) {
            // set the new progress with an animation and let it run the input completion handler
            progressBar.setProgressWithAnimation(progress, completion);
        } else {
            // set the new progress
            progressBar.setProgress(progress);

            // if completion handler was provided
            if (completion != null) {
                // run the completion handler
                completion.run();
            }
        }
    }

    /**
     * A method which builds the circle progress bar in either animated or immediate fashion.
     * @param animated A {@link boolean} object - whether it should be animated or not.
     * @param stopButtonEnabled A {@link boolean} object - whether the stop button will be shown on the circle progress bar or not.
     * @param minProgress A {@link float} object - the minimal progress value of the circle progress bar.
     * @param maxProgress A {@link float} object - the maximum progress value of the circle progress bar.
     * @param progress A {@link float} object which represents the desired total progress of the circle progress bar, between the previously specified minimal and maximum values in this method.
     */
    public void buildInProgressBarAnimated(final boolean animated, final boolean stopButtonEnabled, final float minProgress, final float maxProgress, final float progress, @Nullable final Runnable completion) {
        // An empty text view has nothing to fade, so it is hidden without animation.
        boolean shouldHideTextViewAnimated = !textView.getText().toString().isEmpty();

        // if the progress bar is already visible
        if (progressBar.getAlpha() == 1.0f) {
            // set the new progress state accordingly
            setSyncProgress(progress, animated, completion);
        } else {
            // hide the textView
            hideTextViewAnimated(shouldHideTextViewAnimated, new Runnable() {
                @Override
                public void run() {
                    // The bar is shown only after the text has finished hiding, so the two never
                    // animate at the same time.
                    showProgressBarAnimated(animated, stopButtonEnabled, minProgress, maxProgress, progress, completion);
                }
            });
        }
    }

    /**
     * A method which shows an icon according to the current state of the sync queue.
     * @param animated A {@link boolean} object - whether it should be animated or not.
     * @param icon A {@link Icon} object - the icon that should be shown in the view.
     */
    public void buildInTextViewAnimated(final boolean animated, final Icon icon, @Nullable final Runnable completion) {
        // Captured before anything changes, so the effect runs only on a switch into COMPLETED,
        // not when COMPLETED is shown again.
        final boolean finalAlreadyCompleted = textView.getText() != null && textView.getText().toString().equals(Icon.COMPLETED.getIcon());

        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                // if the Sync is now completed
                if (icon == Icon.COMPLETED && !finalAlreadyCompleted && animated) {
                    // show the green checkmark
                    showTextViewAnimated(animated, icon.getIcon(), icon.getColor(getContext()), new Runnable() {
                        @Override
                        public void run() {
                            // show an effect over the button
                            showEffect(icon.getColor(getContext()), completion);
                        }
                    });
                } else {
                    // show the textView
                    showTextViewAnimated(animated, icon.getIcon(), icon.getColor(getContext()), completion);
                }
            }
        };

        // The progress bar is hidden first, then the icon is shown in its end action.
        hideProgressBarAnimated(animated, new Runnable() {
            @Override
            public void run() {
                endAction.run();
            }
        });
    }
    // #endregion
}
