/*
 * Runs a full-screen overlay that stacks modal content over a dark cover: a signature pad that
 * slides up, a stack of full-size child views that slide in sideways, one resizable dialog box
 * that fades and scales in, and a spinning wheel with progress text. Each build-in method makes
 * the layer visible and fades the cover in first (skipped in most paths once the cover's alpha is
 * 1), then animates its own piece. The build-out methods reverse this, and buildOutAnimated hides
 * every piece before hiding the layer. Whether a piece is showing is read back from view state:
 * the cover's alpha, the dialog placeholder's child count, the signature pad's translation, the
 * wheel's alpha and the childActivityViews list, which mirrors the children of the child
 * placeholder. The layer also receives callbacks from the hosted dialogs and settings views and
 * turns them into the four DialogLayerViewListener calls.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.capture_signature.CaptureSignatureDialog;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.CheckboxSettingsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.DateFieldSettingsFormatsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.DateFieldSettingsMainView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.LabelSettingsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.ListSettingsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.RadioSettingsGroupsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.RadioSettingsMainView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.TextAreaSettingsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.TextFieldSettingsView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

/**
 * Of the listener interfaces it implements, this class registers itself only on DateInputDialog,
 * GeneralDialogBoxView, RadioSettingsGroupsView and DateFieldSettingsFormatsView. Callbacks from
 * the other settings views arrive only if the code that creates those views registers this layer
 * as their listener.
 */
@Keep
public class DialogLayerView extends FrameLayout implements
        CaptureSignatureDialog.CaptureSignatureDialogListener,
        GeneralDialogBoxView.GeneralDialogBoxViewListener,
        DateInputDialog.DateInputDialogListener,
        View.OnClickListener,
        CheckboxSettingsView.CheckboxSettingsViewListener,
        TextAreaSettingsView.TextAreaSettingsViewListener,
        TextFieldSettingsView.TextFieldSettingsViewListener,
        ListSettingsView.ListSettingsViewListener,
        RadioSettingsMainView.RadioSettingsMainViewListener,
        RadioSettingsGroupsView.RadioSettingsGroupsViewListener,
        DateFieldSettingsMainView.DateFieldSettingsMainViewListener,
        DateFieldSettingsFormatsView.DateFieldSettingsFormatsViewListener,
        LabelSettingsView.LabelSettingsViewListener
{
    /**
     * Milliseconds used by every animation in this class; a fully animated buildOutAnimated chains
     * two of these, so its completion runs after about 400 ms.
     */
    private final long ANIMATION_DURATION = 200L;

    // Listener

    @Keep
    public interface DialogLayerViewListener
    {
        /**
         * originView is null when the value comes from the signature pad; originViewData is then
         * the captured signature string, otherwise the dialog text or the date input value.
         */
        void dialogLayerView_onValueEntered(@Nullable View originView, @Nullable Object originViewData, @Nullable Field correspondingField, @Nullable String correspondingDataRequestID);
        /**
         * Sent when a general dialog is confirmed with null or empty text, and when a settings
         * view's confirm button is tapped.
         */
        void dialogLayerView_onConfirmButtonTapped(@Nullable View originView, @Nullable Field correspondingField, @Nullable String correspondingDataRequestID);
        /**
         * Sent for dialog and settings-view cancel or close buttons, and when the signature pad
         * ends with a null signature.
         */
        void dialogLayerView_onCancelButtonTapped(@Nullable View originView, @Nullable Field correspondingField, @Nullable String correspondingDataRequestID);
        /**
         * Only sent when the spinning wheel is not showing; the layer does not dismiss anything
         * itself, so the receiver decides what a tap outside means.
         */
        void dialogLayerView_onTapOnDarkCover();
    }

    /**
     * May stay null; every forwarding callback then returns without doing anything.
     */
    private DialogLayerViewListener listener;
    /**
     * Set once the first layout pass has hidden every piece, so later layouts leave the current
     * state alone.
     */
    private boolean didBuildOutInitially = false;

    public void setListener(DialogLayerViewListener listener)
    {
        this.listener = listener;
    }

    // ChildActivity (nested) Management

    private ArrayList<View> childActivityViews;

    /**
     * Returns the internal list itself, so adding or removing entries directly would put it out of
     * step with the child placeholder's children.
     */
    public ArrayList<View> getChildActivityViews()
    {
        return this.childActivityViews;
    }

    /**
     * True while at least one child view is on the stack; in buildOutAllChildActivities the list
     * is emptied before the slide-out starts, so this already reads false during that animation.
     */
    public boolean isPresentingChildActivity()
    {
        return this.childActivityViews.size() > 0;
    }

    // Views

    private View darkCover, childActivityDarkCover;
    /**
     * All of these come from the inflated view_dialog_layer layout in getReferences; in edit mode
     * they stay null.
     */
    private LinearLayout spinningWheelLayout, captureSignatureView;
    private FrameLayout childActivityPlaceholder, resizablePlaceholder;
    private CaptureSignatureDialog captureSignatureDialogView;

    private TextView progressTextView;

    /**
     * Every constructor ends in initializeView, so the layout is inflated and wired no matter how
     * the view is created.
     */
    public DialogLayerView(Context context)
    {
        super(context);
        this.initializeView(context);
    }

    public DialogLayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initializeView(context);
    }

    public DialogLayerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.initializeView(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API level 21 onward.
     */
    @TargetApi(21)
    public DialogLayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initializeView(context);
    }

    public void setDarkCoverColor(int colorInt)
    {
        // darkCover is null in edit mode, because initializeView returns before getReferences
        // runs.
        if(this.darkCover == null) return;

        this.darkCover.setBackgroundColor(colorInt);
    }

    public boolean isPresentingDialogView()
    {
        // A dialog counts as shown while it is still a child, which includes the whole fade-out,
        // since buildOutDialogView removes it only when that fade ends.
        return this.resizablePlaceholder.getChildCount() > 0;
    }

    public boolean isPresentingCaptureSignatureView()
    {
        // moveIn sets the pad's translationY to 0 and moveOut sets it to the pad's height, so
        // exactly 0 means shown. Before the first layout pass runs buildOutAnimated, the default
        // translation of 0 also reads as shown.
        return this.captureSignatureView.getTranslationY() == 0;
    }

    public boolean isPresentingSpinningWheel()
    {
        // Any alpha above 0 counts, so the wheel is treated as shown for the whole length of its
        // fade-in and fade-out.
        return this.spinningWheelLayout.getAlpha() > 0;
    }

    private void initializeView(Context context)
    {
        // In the layout editor nothing is inflated, and the list and view fields stay null.
        if(isInEditMode()) return;

        this.childActivityViews = new ArrayList<>();

        // The order matters: listeners and UI setup use the view references gathered first.
        this.getReferences(context);
        this.setupListeners();
        this.setupUI();
    }

    private void getReferences(Context context)
    {
        // Passing this as the root attaches the inflated layout to the layer and returns the
        // layer, so the lookups below search the layer's own children.
        View view = inflate(context, R.layout.view_dialog_layer, this);
        this.darkCover = view.findViewById(R.id.dialogLayer_darkCover);
        this.progressTextView = (TextView) view.findViewById(R.id.dialogLayer_progressTextView);
        this.captureSignatureView = (LinearLayout) view.findViewById(R.id.dialogLayer_captureSignatureView);
        this.spinningWheelLayout = (LinearLayout) view.findViewById(R.id.dialogLayer_spinningWheelLayout);
        this.captureSignatureDialogView = (CaptureSignatureDialog) view.findViewById(R.id.dialogLayer_CaptureSignatureDialog);
        this.childActivityPlaceholder = (FrameLayout) view.findViewById(R.id.dialogLayer_childActivityPlaceholder);
        this.resizablePlaceholder = (FrameLayout) view.findViewById(R.id.dialogLayer_resizablePlaceholder);
        this.childActivityDarkCover = view.findViewById(R.id.dialogLayer_childActivityDarkCover);
    }

    private void setupListeners()
    {
        this.captureSignatureDialogView.setListener(this);
        // Only the dark cover gets a click listener; taps on it land in onClick.
        this.darkCover.setOnClickListener(this);
    }

    private void setupUI()
    {
        Typeface typeface = Util.getFontFromResources(R.raw.roboto_regular);
        // If the font can't be loaded, the progress text keeps its default typeface.
        if(typeface != null) this.progressTextView.setTypeface(typeface);

        // The wheel and the child dark cover can be hidden straight away; the pad and child
        // placeholder are moved out later in onLayout, because their offsets depend on measured
        // heights.
        this.fadeOutSpinningWheel(false, null);
        this.fadeOutChildActivityDarkCoverAnimated(false, null);
    }

    // Public build in/out management

    public void buildInCaptureSignatureView(final boolean animated, @Nullable Field correspondingField, @Nullable final Runnable completion)
    {
        this.setVisibility(VISIBLE);
        Util.hideSoftKeyboard(this);

        // With a null field, whatever field the pad was given earlier stays in place.
        if(correspondingField != null)
        {
            this.captureSignatureDialogView.setCorrespondingField(correspondingField);
        }

        // Only a fully opaque cover skips the fade; a cover caught mid-fade goes through
        // fadeInDarkViewAnimated, which animates from its current alpha up to 1 before the pad
        // moves in.
        if(this.darkCover.getAlpha() == 1)
        {
            // Both paths clear the pad before it slides in, so an earlier signature is never shown
            // again.
            this.captureSignatureDialogView.clearSignature();
            this.moveInCaptureSignatureViewAnimated(animated, completion);
        }
        else
        {
            this.fadeInDarkViewAnimated(animated, new Runnable()
            {
                @Override
                public void run()
                {
                    captureSignatureDialogView.clearSignature();
                    moveInCaptureSignatureViewAnimated(animated, completion);
                }
            });
        }
    }

    public void buildInChildActivity(final boolean animated, final View childActivityView, @Nullable final Runnable completion)
    {
        this.setVisibility(VISIBLE);
        Util.hideSoftKeyboard(this);

        // Forcing MATCH_PARENT makes every stacked view fill the placeholder, which the sideways
        // slides below rely on when they use the placeholder's width.
        childActivityView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The list and the placeholder grow together; the last list entry is the top view, which
        // buildOutLastChildActivity pops and the selection callbacks read relative to.
        this.childActivityViews.add(childActivityView);
        this.childActivityPlaceholder.addView(childActivityView);

        // For the first child the cover fade runs without an alpha check, so when animated the
        // placeholder slide from its build-out offset up to 0 starts after a full 200 ms fade even
        // if the cover is already opaque.
        if(this.childActivityViews.size() == 1)
        {
            this.fadeInDarkViewAnimated(animated, new Runnable()
            {
                @Override
                public void run()
                {
                    moveInChildActivityPlaceholderAnimated(animated, completion);
                }
            });
        }
        else if(this.childActivityViews.size() > 1)
        {
            // A later child starts one placeholder width to the right and slides to 0, while the
            // view beneath shifts 100 px left. With a 1080 px wide placeholder, the new view goes
            // from 1080 to 0 and the previous one from 0 to -100.
            if(animated)
            {
                childActivityView.setTranslationX(this.childActivityPlaceholder.getWidth());
                View lastChildActivityView = this.childActivityViews.get(this.childActivityViews.size() - 2);
                DecelerateInterpolator interpolator = new DecelerateInterpolator();

                (lastChildActivityView.animate()).setDuration(ANIMATION_DURATION).translationX(-100).setInterpolator(interpolator);
                (childActivityView.animate()).setDuration(ANIMATION_DURATION).translationX(0).setInterpolator(interpolator).withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(completion != null) completion.run();
                    }
                });
            }
            else
            {
                // Without animation the new view keeps its current translation, which is 0 for a
                // fresh view, and covers the previous one because it was added last; the previous
                // view is not shifted.
                if(completion != null) completion.run();
            }
        }

        // The listener is set after the view is pushed; its accept and cancel callbacks come back
        // here and are forwarded with the dialog's own field and request ID.
        if(childActivityView instanceof DateInputDialog)
        {
            ((DateInputDialog) childActivityView).setListener(this);
        }
    }

    public void buildInDialogView(View dialogView, boolean animated, @Nullable final Runnable completion)
    {
        this.setVisibility(VISIBLE);

        // Only one dialog is hosted at a time; an earlier one is removed at once, without its
        // fade-out.
        if(this.resizablePlaceholder.getChildCount() > 0) this.resizablePlaceholder.removeAllViews();

        // The placeholder's gravity and top margin are worked out from the new dialog's type
        // before it is added.
        this.updateResizablePlaceholderPositionForView(dialogView);

        this.resizablePlaceholder.addView(dialogView);

        // When the cover is already opaque, any stacked child views are dimmed by their own dark
        // cover so the dialog sits visibly above them, and the cover fade is skipped.
        if(this.darkCover.getAlpha() == 1)
        {
            if(this.isPresentingChildActivity()) this.fadeInChildActivityDarkViewAnimated(animated, null);
            this.fadeInResizablePlaceholderAnimated(animated, completion);
        }
        else
        {
            this.fadeInDarkViewAnimated(animated, new Runnable()
            {
                @Override
                public void run()
                {
                    fadeInResizablePlaceholderAnimated(animated, completion);
                }
            });
        }

        // Confirm and cancel from a general dialog box come back through
        // onGeneralDialogBoxConfirmButtonTapped and onGeneralDialogBoxCancelButtonTapped.
        if(dialogView instanceof GeneralDialogBoxView)
        {
            ((GeneralDialogBoxView) dialogView).setListener(this);
        }
    }

    public void buildInSpinningWheel(boolean animated, String progressText, @Nullable final Runnable completion)
    {
        Util.hideSoftKeyboard(this);

        this.setVisibility(VISIBLE);
        // The text is set before any fade, so the new progress message is visible from the first
        // frame.
        this.progressTextView.setText(progressText);

        if(this.darkCover.getAlpha() == 1)
        {
            this.fadeInSpinningWheel(animated, completion);
        }
        else
        {
            // Here the cover and wheel fade in side by side instead of one after the other; the
            // completion is tied only to the wheel's fade.
            this.fadeInDarkViewAnimated(animated, null);
            this.fadeInSpinningWheel(animated, completion);
        }
    }

    public void buildOutLastChildActivity(boolean animated, @Nullable final Runnable completion)
    {
        Util.hideSoftKeyboard(this);

        // With zero or one child the whole placeholder slides down and away; the child dark cover
        // is cleared at once, while the views and the list are cleared only after the slide ends.
        // The main dark cover stays as it is.
        if(this.childActivityViews.size() <= 1)
        {
            this.fadeOutChildActivityDarkCoverAnimated(false, null);
            this.moveOutChildActivityPlaceholderAnimated(animated, new Runnable()
            {
                @Override
                public void run()
                {
                    childActivityPlaceholder.removeAllViews();
                    childActivityViews.clear();

                    if(completion != null) completion.run();
                }
            });
        }
        else
        {
            // The top view and the one directly beneath it, which is returning to view.
            final View currentChildActivityView = this.childActivityViews.get(this.childActivityViews.size() - 1);
            View previousChildActivityView = this.childActivityViews.get(this.childActivityViews.size() - 2);

            // The view beneath slides back from -100 to 0 while the top view slides out to the
            // right by the placeholder's width. The top view leaves the placeholder and the list
            // only when that slide ends, so until then it is still the last list entry.
            if(animated)
            {
                DecelerateInterpolator interpolator = new DecelerateInterpolator();

                (previousChildActivityView.animate()).setDuration(ANIMATION_DURATION).setInterpolator(interpolator).translationX(0);
                (currentChildActivityView.animate()).setDuration(ANIMATION_DURATION).setInterpolator(interpolator).translationX(this.childActivityPlaceholder.getWidth()).withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        childActivityPlaceholder.removeView(currentChildActivityView);
                        childActivityViews.remove(currentChildActivityView);

                        if(completion != null) completion.run();
                    }
                });
            }
            else
            {
                this.childActivityPlaceholder.removeView(currentChildActivityView);
                // The view beneath is reset from the -100 offset a previous animated push may have
                // left.
                previousChildActivityView.setTranslationX(0);

                this.childActivityViews.remove(currentChildActivityView);

                if(completion != null) completion.run();
            }
        }
    }

    public void buildOutAllChildActivities(boolean animated, @Nullable final Runnable completion)
    {
        Util.hideSoftKeyboard(this);

        // The list is copied and emptied before the animation, so the end action removes exactly
        // the views that were stacked at the time of this call.
        final ArrayList<View> dismissedChildActivityViews = new ArrayList<>(this.childActivityViews);
        this.childActivityViews.clear();

        this.fadeOutChildActivityDarkCoverAnimated(false, null);
        this.moveOutChildActivityPlaceholderAnimated(animated, new Runnable()
        {
            @Override
            public void run()
            {
                for(View dismissedView : dismissedChildActivityViews) childActivityPlaceholder.removeView(dismissedView);
                if(completion != null) completion.run();
            }
        });
    }

    public void buildOutDialogView(boolean animated, @Nullable final Runnable completion)
    {
        // Undoes the child dark cover that buildInDialogView fades in over stacked child views.
        if(isPresentingChildActivity()) fadeOutChildActivityDarkCoverAnimated(animated, null);

        this.fadeOutResizablePlaceholderAnimated(animated, new Runnable()
        {
            @Override
            public void run()
            {
                // The dialog is removed only after the fade, and the placeholder is left at alpha
                // 0 and scale 0.9 for the next fade-in.
                resizablePlaceholder.removeAllViews();

                if(completion != null) completion.run();
            }
        });
    }

    public void buildOutSpinningWheel(boolean animated, @Nullable Runnable completion)
    {
        // When the wheel is the only thing shown, the whole layer is torn down, including the
        // cover and the layer's visibility; otherwise only the wheel fades and the cover stays for
        // the other pieces.
        if(!isPresentingDialogView() && !isPresentingChildActivity() && !isPresentingCaptureSignatureView())
        {
            this.buildOutAnimated(animated, completion);
        }
        else
        {
            this.fadeOutSpinningWheel(animated, completion);
        }
    }

    public void buildOutCaptureSignaturePad(boolean animated, @Nullable final Runnable completion)
    {
        // The spinning wheel is not checked; if it is showing with no dialog or child view,
        // buildOutAnimated fades it out along with the pad.
        boolean buildOutEverything = !isPresentingChildActivity() && !isPresentingDialogView();

        if(buildOutEverything)
        {
            this.buildOutAnimated(animated, completion);
        }
        else
        {
            this.moveOutCaptureSignatureViewAnimated(animated, completion);
        }
    }

    public void buildOutAnimated(final boolean animated, @Nullable final Runnable completion)
    {
        Util.hideSoftKeyboard(this);

        // These steps start side by side with no completions. Only the signature pad's slide-out
        // is chained: when it ends the cover fades, and when that ends the layer turns INVISIBLE
        // and the completion runs.
        this.buildOutAllChildActivities(animated, null);
        this.buildOutDialogView(animated, null);
        this.fadeOutSpinningWheel(animated, null);
        this.fadeOutChildActivityDarkCoverAnimated(false, null);

        this.moveOutCaptureSignatureViewAnimated(animated, new Runnable()
        {
            @Override
            public void run()
            {
                fadeOutDarkCoverAnimated(animated, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // INVISIBLE keeps the layer in layout, so the heights used for later
                        // build-out offsets stay measured.
                        setVisibility(INVISIBLE);
                        if(completion != null) completion.run();
                    }
                });
            }
        });
    }

    // Animations

    private void moveInChildActivityPlaceholderAnimated(boolean animated, @Nullable final Runnable completion)
    {
        // The end action writes the final value itself, so the animated and the immediate paths
        // leave the placeholder in the same place before the completion runs.
        Runnable onAnimationCompleted = new Runnable()
        {
            @Override
            public void run()
            {
                childActivityPlaceholder.setTranslationY(0);
                if(completion != null) completion.run();
            }
        };

        if(animated)
        {
            childActivityPlaceholder.animate().setDuration(ANIMATION_DURATION).translationY(0).setInterpolator(new DecelerateInterpolator()).withEndAction(onAnimationCompleted);
        }
        else
        {
            onAnimationCompleted.run();
        }
    }

    private void moveOutChildActivityPlaceholderAnimated(boolean animated, @Nullable final Runnable completion)
    {
        // Offset is the placeholder's height plus half of the spare height around it; if the
        // placeholder is centred vertically, its top lands on the layer's bottom edge. With a 1920
        // px layer and a 1200 px placeholder: 1200 + (1920 - 1200) / 2 = 1560. Heights are read at
        // call time, so before layout this is 0.
        final float offsetY = childActivityPlaceholder.getHeight() + (this.getHeight() - childActivityPlaceholder.getHeight()) / 2f;

        Runnable onAnimationCompleted = new Runnable()
        {
            @Override
            public void run()
            {
                childActivityPlaceholder.setTranslationY(offsetY);
                if(completion != null) completion.run();
            }
        };

        if(animated)
        {
            childActivityPlaceholder.animate().setDuration(ANIMATION_DURATION).translationY(offsetY).setInterpolator(new DecelerateInterpolator()).withEndAction(onAnimationCompleted);
        }
        else
        {
            onAnimationCompleted.run();
        }
    }

    private void moveOutCaptureSignatureViewAnimated(boolean animated, final @Nullable Runnable completion)
    {
        // Moves the pad down by exactly its own height, a value read at call time;
        // isPresentingCaptureSignatureView relies on this being non-zero once laid out.
        final float offsetY = captureSignatureView.getHeight();

        Runnable onAnimationCompleted = new Runnable()
        {
            @Override
            public void run()
            {
                captureSignatureView.setTranslationY(offsetY);
                if(completion != null) completion.run();
            }
        };

        if(animated)
        {
            captureSignatureView.animate().setDuration(ANIMATION_DURATION).translationY(offsetY).setInterpolator(new DecelerateInterpolator()).withEndAction(onAnimationCompleted);
        }
        else
        {
            onAnimationCompleted.run();
        }
    }

    private void moveInCaptureSignatureViewAnimated(boolean animated, final @Nullable Runnable completion)
    {
        Runnable onAnimationCompleted = new Runnable()
        {
            @Override
            public void run()
            {
                captureSignatureView.setTranslationY(0);
                if(completion != null) completion.run();
            }
        };

        if(animated)
        {
            captureSignatureView.animate().setDuration(ANIMATION_DURATION).translationY(0).setInterpolator(new DecelerateInterpolator()).withEndAction(onAnimationCompleted);
        }
        else
        {
            onAnimationCompleted.run();
        }
    }

    /**
     * Fades from the alpha 0 and 0.9 scale left by fadeOutResizablePlaceholderAnimated back to
     * full size and opacity.
     */
    private void fadeInResizablePlaceholderAnimated(boolean animated, @Nullable final Runnable completion)
    {
        Runnable onAnimationCompleted = new Runnable()
        {
            @Override
            public void run()
            {
                resizablePlaceholder.setAlpha(1);
                resizablePlaceholder.setScaleX(1);
                resizablePlaceholder.setScaleY(1);

                // Checked again at the end, so a wheel that was shown while the dialog was fading
                // in is still hidden once the dialog is up.
                if(isPresentingSpinningWheel()) fadeOutSpinningWheel(false, null);

                if(completion != null) completion.run();
            }
        };

        // A dialog replaces the spinning wheel: the wheel fades out alongside the dialog's
        // fade-in.
        if(this.isPresentingSpinningWheel()) this.fadeOutSpinningWheel(animated, null);

        if(animated)
        {
            resizablePlaceholder.animate().setDuration(ANIMATION_DURATION).alpha(1).scaleX(1).scaleY(1).withEndAction(onAnimationCompleted);
        }
        else
        {
            onAnimationCompleted.run();
        }
    }

    public void fadeOutResizablePlaceholderAnimated(boolean animated, @Nullable final Runnable completion)
    {
        Runnable onAnimationCompleted = new Runnable()
        {
            @Override
            public void run()
            {
                resizablePlaceholder.setAlpha(0);
                resizablePlaceholder.setScaleX(0.9f);
                resizablePlaceholder.setScaleY(0.9f);

                if(completion != null) completion.run();
            }
        };

        if(animated)
        {
            resizablePlaceholder.animate().setDuration(ANIMATION_DURATION).alpha(0).scaleX(0.9f).scaleY(0.9f).withEndAction(onAnimationCompleted);
        }
        else
        {
            onAnimationCompleted.run();
        }
    }

    /**
     * The cover's alpha is the flag the build-in methods read; 0 makes the next build-in fade it
     * in again.
     */
    private void fadeOutDarkCoverAnimated(boolean animated, final @Nullable Runnable completion)
    {
        Runnable onAnimationCompleted = new Runnable()
        {
            @Override
            public void run()
            {
                darkCover.setAlpha(0);
                if(completion != null) completion.run();
            }
        };

        if(animated)
        {
            darkCover.animate().setDuration(ANIMATION_DURATION).alpha(0).withEndAction(onAnimationCompleted);
        }
        else
        {
            onAnimationCompleted.run();
        }
    }

    /**
     * Leaves the cover at exactly 1, which the alpha == 1 checks in the build-in methods treat as
     * already shown.
     */
    private void fadeInDarkViewAnimated(boolean animated, final @Nullable Runnable completion)
    {
        Runnable onAnimationCompleted = new Runnable()
        {
            @Override
            public void run()
            {
                darkCover.setAlpha(1);
                if(completion != null) completion.run();
            }
        };

        if(animated)
        {
            darkCover.animate().setDuration(ANIMATION_DURATION).alpha(1).withEndAction(onAnimationCompleted);
        }
        else
        {
            onAnimationCompleted.run();
        }
    }

    /**
     * Alpha above 0 marks the wheel as shown for isPresentingSpinningWheel and for the tap guard
     * in onClick.
     */
    private void fadeInSpinningWheel(boolean animated, final @Nullable Runnable completion)
    {
        Runnable onAnimationCompleted = new Runnable()
        {
            @Override
            public void run()
            {
                spinningWheelLayout.setAlpha(1);
                if(completion != null) completion.run();
            }
        };

        if(animated)
        {
            spinningWheelLayout.animate().setDuration(ANIMATION_DURATION).alpha(1).withEndAction(onAnimationCompleted);
        }
        else
        {
            onAnimationCompleted.run();
        }
    }

    /**
     * Public, so callers can hide only the wheel while leaving the cover and any other pieces in
     * place.
     */
    public void fadeOutSpinningWheel(boolean animated, final @Nullable Runnable completion)
    {
        Runnable onAnimationCompleted = new Runnable()
        {
            @Override
            public void run()
            {
                spinningWheelLayout.setAlpha(0);
                if(completion != null) completion.run();
            }
        };

        if(animated)
        {
            spinningWheelLayout.animate().setDuration(ANIMATION_DURATION).alpha(0).withEndAction(onAnimationCompleted);
        }
        else
        {
            onAnimationCompleted.run();
        }
    }

    private void fadeOutChildActivityDarkCoverAnimated(boolean animated, final @Nullable Runnable completion)
    {
        Runnable onAnimationCompleted = new Runnable()
        {
            @Override
            public void run()
            {
                // Besides alpha 0, the cover becomes INVISIBLE and non-clickable, so it no longer
                // takes part in touch handling.
                childActivityDarkCover.setAlpha(0);
                childActivityDarkCover.setVisibility(View.INVISIBLE);
                childActivityDarkCover.setClickable(false);
                if(completion != null) completion.run();
            }
        };

        if(animated)
        {
            childActivityDarkCover.animate().setDuration(ANIMATION_DURATION).alpha(0).withEndAction(onAnimationCompleted);
        }
        else
        {
            onAnimationCompleted.run();
        }
    }

    private void fadeInChildActivityDarkViewAnimated(boolean animated, final @Nullable Runnable completion)
    {
        // Made visible and clickable before the animation, so it takes taps at once while its
        // alpha rises from its current value to 1.
        childActivityDarkCover.setVisibility(VISIBLE);
        childActivityDarkCover.setClickable(true);

        Runnable onAnimationCompleted = new Runnable()
        {
            @Override
            public void run()
            {
                childActivityDarkCover.setAlpha(1);
                if(completion != null) completion.run();
            }
        };

        if(animated)
        {
            childActivityDarkCover.animate().setDuration(ANIMATION_DURATION).alpha(1).withEndAction(onAnimationCompleted);
        }
        else
        {
            onAnimationCompleted.run();
        }
    }

    // Offset And Sizing Operations

    private void updateResizablePlaceholderPositionForView(@Nullable View dialogView)
    {
        // Only gravity and top margin change between dialogs; the size always wraps the dialog's
        // content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float verticalOffset = 0;
        // Uses the screen height from Util, not the layer's own height.
        float screenHeight = Util.getScreenSizeInPixels().y;
        boolean shouldCenter = false;
        boolean isInputAlert = false;

        // A null view or a non-GeneralDialogBoxView is never treated as an input alert.
        if(dialogView instanceof GeneralDialogBoxView)
        {
            GeneralDialogBoxView dialogBoxView = (GeneralDialogBoxView) dialogView;
            isInputAlert = dialogBoxView.getType() == GeneralDialogBoxView.DialogType.INPUT_SINGLE_LINE_TEXT || dialogBoxView.getType() == GeneralDialogBoxView.DialogType.INPUT_MULTI_LINE_TEXT;
        }

        // Tablets always place the dialog a quarter of the screen height from the top, whatever
        // its type. On a 1920 px screen the top margin is 480 px.
        if(Util.isTablet())
        {
            verticalOffset = screenHeight * 0.25f;
        }
        else
        {
            // On phones, input alerts sit 16 dp from the top in both orientations; other dialogs
            // are centred in landscape and placed a quarter of the screen height down in portrait.
            if(Util.isLandscape())
            {
                if(isInputAlert)
                {
                    verticalOffset = Util.convertDpToPixel(16);
                }
                else
                {
                    shouldCenter = true;
                }
            }
            else
            {
                if(isInputAlert)
                {
                    verticalOffset = Util.convertDpToPixel(16);
                }
                else
                {
                    verticalOffset = screenHeight * 0.25f;
                }
            }
        }

        if(shouldCenter)
        {
            layoutParams.gravity = Gravity.CENTER;
        }
        else
        {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // The float offset is truncated to whole pixels.
            layoutParams.topMargin = (int) verticalOffset;
        }

        this.resizablePlaceholder.setLayoutParams(layoutParams);

    }

    // Signature View Listener

    @Override
    public void captureSignatureDialog_didStartCapturingSignature(@Nullable String capturedSignature, @Nullable Field correspondingField) { }

    @Override
    public void captureSignatureDialog_didEndCapturingSignature(@Nullable String capturedSignature, @Nullable String correspondingDataRequestID, @Nullable Field correspondingField)
    {
        // With no listener the result is dropped; the pad is not dismissed here either way.
        if(this.listener == null) return;

        // A null signature is reported as a cancel; any other string, including an empty one, is
        // sent as the entered value with no origin view.
        if(capturedSignature == null)
        {
            this.listener.dialogLayerView_onCancelButtonTapped(null, correspondingField, correspondingDataRequestID);
        }
        else
        {
            this.listener.dialogLayerView_onValueEntered(null, capturedSignature, correspondingField, correspondingDataRequestID);
        }
    }

    @Override
    public void captureSignatureDialog_didClearCapturedSignature(@Nullable String correspondingDataRequestID, @Nullable Field correspondingField) { }

    // GeneralDialogBox Listener

    @Override
    public void onGeneralDialogBoxConfirmButtonTapped(GeneralDialogBoxView originDialog, @Nullable String originDialogData, @Nullable Field correspondingField, @Nullable String correspondingDataRequestID)
    {
        // Null or empty text means a plain confirm; any other text is reported as an entered value
        // along with the dialog that produced it.
        if(this.listener == null) return;

        if(originDialogData == null || originDialogData.isEmpty())
        {
            this.listener.dialogLayerView_onConfirmButtonTapped(originDialog, correspondingField, correspondingDataRequestID);
        }
        else
        {
            this.listener.dialogLayerView_onValueEntered(originDialog, originDialogData, correspondingField, correspondingDataRequestID);
        }
    }

    @Override
    public void onGeneralDialogBoxCancelButtonTapped(GeneralDialogBoxView originDialog, @Nullable Field correspondingField, @Nullable String correspondingDataRequestID)
    {
        if(this.listener == null) return;

        // Forwards the cancel with the dialog, its field and its request ID.
        this.listener.dialogLayerView_onCancelButtonTapped(originDialog, correspondingField, correspondingDataRequestID);
    }

    // DateInputDialog Listener

    @Override
    public void onDateInputDialogAcceptButtonClicked(DateInputDialog originDialog, @Nullable String inputValue)
    {
        if(this.listener == null) return;

        // The input value is forwarded as is, even when null; the field and request ID are read
        // from the dialog itself.
        this.listener.dialogLayerView_onValueEntered(originDialog, inputValue, originDialog.getCorresponingField(), originDialog.getRequestID());
    }

    @Override
    public void onDateInputDialogCancelButtonClicked(DateInputDialog originDialog)
    {
        if(this.listener == null) return;

        // Forwards the cancel with the field and request ID held by the date dialog.
        this.listener.dialogLayerView_onCancelButtonTapped(originDialog, originDialog.getCorresponingField(), originDialog.getRequestID());
    }

    // On Click Listener

    @Override
    public void onClick(View v)
    {
        // Taps are ignored while the wheel is showing, including its fades, so progress can't be
        // dismissed from the cover.
        if(this.isPresentingSpinningWheel()) return;

        if(v.getId() == R.id.dialogLayer_darkCover)
        {
            // The keyboard is hidden before the listener hears about the tap.
            Util.hideSoftKeyboard(this);

            if(listener != null) listener.dialogLayerView_onTapOnDarkCover();
        }
    }

    // CheckboxSettingsView Listener

    @Override
    public void checkboxView_closeButtonTapped(CheckboxSettingsView originDialog)
    {
        // Every settings-view callback follows this pattern: it passes the view and its field, and
        // always a null request ID.
        if(this.listener == null) return;

        this.listener.dialogLayerView_onCancelButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    @Override
    public void checkboxView_confirmButtonTapped(CheckboxSettingsView originDialog)
    {
        if(this.listener == null) return;

        // Confirm for a checkbox settings view; no value is passed, so the receiver reads any
        // result from the view itself.
        this.listener.dialogLayerView_onConfirmButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    // TextAreaSettingsView Listeners

    @Override
    public void textAreaSettingsView_closeButtonTapped(TextAreaSettingsView originDialog)
    {
        if(this.listener == null) return;

        this.listener.dialogLayerView_onCancelButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    @Override
    public void textAreaSettingsView_confirmButtonTapped(TextAreaSettingsView originDialog)
    {
        if(this.listener == null) return;

        this.listener.dialogLayerView_onConfirmButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    // TextFieldSettingsView Listeners

    @Override
    public void textFieldSettingsView_closeButtonTapped(TextFieldSettingsView originDialog)
    {
        if(this.listener == null) return;

        this.listener.dialogLayerView_onCancelButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    @Override
    public void textFieldSettingsView_confirmButtonTapped(TextFieldSettingsView originDialog)
    {
        if(this.listener == null) return;

        this.listener.dialogLayerView_onConfirmButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    // ListSettingsView Listener

    @Override
    public void listSettingsView_closeButtonTapped(ListSettingsView originDialog)
    {
        if(this.listener == null) return;

        this.listener.dialogLayerView_onCancelButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    @Override
    public void listSettingsView_confirmButtonTapped(ListSettingsView originDialog)
    {
        if(this.listener == null) return;

        this.listener.dialogLayerView_onConfirmButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    // RadioSettingsMainView Listener

    @Override
    public void radioSettingsMainView_closeButtonTapped(RadioSettingsMainView originDialog)
    {
        if(this.listener == null) return;

        this.listener.dialogLayerView_onCancelButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    @Override
    public void radioSettingsMainView_confirmButtonTapped(RadioSettingsMainView originDialog)
    {
        if(this.listener == null) return;

        this.listener.dialogLayerView_onConfirmButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    @Override
    public void radioSettingsMainView_shouldNavigateToRadioGroupsView(RadioSettingsMainView radioSettingsMainView, ArrayList<String> groupItems, String currentSelectedGroup)
    {
        // The groups view is filled and wired before it is pushed, so it slides in over the main
        // radio settings view already populated.
        RadioSettingsGroupsView radioSettingsGroupsView = new RadioSettingsGroupsView(this.getContext());
        radioSettingsGroupsView.setGroups(groupItems);
        radioSettingsGroupsView.setCurrentGroup(currentSelectedGroup);
        radioSettingsGroupsView.updateListView();
        radioSettingsGroupsView.setListener(this);

        // Always animated; the new view ends up as the top of the stack, with the main view
        // directly beneath it.
        this.buildInChildActivity(true, radioSettingsGroupsView, null);
    }

    // RadioSettingsGroupsView Listener

    @Override
    public void radioSettingsGroupsView_userDidSelectGroup(@Nullable String selectedGroup, RadioSettingsGroupsView originGroupsView)
    {
        // Acts only when a view sits beneath the groups view. If that view is not a
        // RadioSettingsMainView, nothing changes and the groups view stays open.
        if(this.childActivityViews.size() > 1)
        {
            View potentialParentActivity = this.childActivityViews.get(this.childActivityViews.size() - 2);
            // A null selection is shown as the DEFAULT string resource.
            if(selectedGroup == null) selectedGroup = this.getContext().getResources().getString(R.string.DEFAULT);

            if(potentialParentActivity instanceof RadioSettingsMainView)
            {
                RadioSettingsMainView parentActivity = (RadioSettingsMainView) potentialParentActivity;
                TextView groupNameTextView = parentActivity.getGroupNameTextView();

                if(groupNameTextView != null)
                {
                    groupNameTextView.setText(selectedGroup);
                    // Both the animated button change and the stored mode are set, so the button
                    // shows the revert option and the view's state matches it.
                    parentActivity.changeGroupButtonMode(RadioSettingsMainView.GroupButtonMode.REVERT_TO_DEFAULT_GROUP, true, null);
                    parentActivity.setGroupButtonMode(RadioSettingsMainView.GroupButtonMode.REVERT_TO_DEFAULT_GROUP);
                    parentActivity.enableConfirmButton();
                }

                // The groups view is popped even if the parent has no group name text view, in
                // which case the selection is dropped.
                this.buildOutLastChildActivity(true, null);
            }
        }
    }

    @Override
    public void radioSettingsGroupsView_userDidTapCloseButton(RadioSettingsGroupsView originGroupsView)
    {
        // Closing pops the groups view without changing the parent's group.
        this.buildOutLastChildActivity(true, null);
    }

    // DateFieldSettingsMainView Listener

    @Override
    public void dateFieldSettingsMainView_closeButtonTapped(DateFieldSettingsMainView originDialog)
    {
        if(this.listener == null) return;

        // Forwards a close from the main date settings view with its field and a null request ID.
        this.listener.dialogLayerView_onCancelButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    @Override
    public void dateFieldSettingsMainView_confirmButtonTapped(DateFieldSettingsMainView originDialog)
    {
        if(this.listener == null) return;

        this.listener.dialogLayerView_onConfirmButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    @Override
    public void dateFieldSettingsMainView_shouldNavigateToFormatListView(DateFieldSettingsMainView dateFieldSettingsMainView, String currentSelectedPattern)
    {
        // Set up the same way as the radio groups view: filled and wired first, then pushed above
        // the main date settings view.
        DateFieldSettingsFormatsView dateFieldSettingsFormatsView = new DateFieldSettingsFormatsView(this.getContext());
        dateFieldSettingsFormatsView.setCurrentPattern(currentSelectedPattern);
        dateFieldSettingsFormatsView.refreshPatternList();
        dateFieldSettingsFormatsView.setListener(this);

        this.buildInChildActivity(true, dateFieldSettingsFormatsView, null);
    }

    // DateFieldSettingsFormatsView Listener

    @Override
    public void dateFieldSettingsFormatsView_userDidSelectDateFormat(@Nullable String pattern, DateFieldSettingsFormatsView originDialog)
    {
        // Acts only when the formats view has a view beneath it, and only if that view is a
        // DateFieldSettingsMainView.
        if(this.childActivityViews.size() > 1)
        {
            View potentialParentActivity = this.childActivityViews.get(this.childActivityViews.size() - 2);

            if(potentialParentActivity instanceof DateFieldSettingsMainView)
            {
                DateFieldSettingsMainView parentActivity = (DateFieldSettingsMainView) potentialParentActivity;
                TextView selectedDateFormatTextView = parentActivity.getSelectedDateFormatTextView();

                // A null pattern becomes an empty string; every pattern is upper-cased for
                // display, so "dd/mm/yyyy" is shown as "DD/MM/YYYY".
                pattern = (pattern == null ? "" : pattern).toUpperCase();

                if(selectedDateFormatTextView != null)
                {
                    selectedDateFormatTextView.setText(pattern);
                    parentActivity.enableConfirmButton();
                    // The label is refreshed after the new pattern text is set, so it reflects the
                    // selection.
                    parentActivity.updateDateLabel();
                }

                // The formats view is popped whether or not the parent exposed its text view.
                this.buildOutLastChildActivity(true, null);
            }
        }
    }

    @Override
    public void dateFieldSettingsFormatsView_userDidTapCloseButton(DateFieldSettingsFormatsView originDialog)
    {
        // Closing pops the formats view and leaves the parent's pattern unchanged.
        this.buildOutLastChildActivity(true, null);
    }

    // LabelSettingsView Listeners

    @Override
    public void labelSettingsView_closeButtonTapped(LabelSettingsView originDialog)
    {
        // Forwards a close from the label settings view with its field and a null request ID.
        if(this.listener == null) return;

        this.listener.dialogLayerView_onCancelButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    @Override
    public void labelSettingsView_confirmButtonTapped(LabelSettingsView originDialog)
    {
        if(this.listener == null) return;

        // Forwards a confirm from the label settings view with its field and a null request ID.
        this.listener.dialogLayerView_onConfirmButtonTapped(originDialog, originDialog.getCorrespondingField(), null);
    }

    // OnLayout

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // In edit mode there are no views to hide.
        if(isInEditMode()) return;

        // On the first layout, when heights are measured for the first time, everything is hidden
        // without animation: the pad and child placeholder move to their off-screen offsets, the
        // cover goes to alpha 0 and the layer becomes INVISIBLE. Later size changes do not
        // recompute these offsets.
        if(!this.didBuildOutInitially)
        {
            this.buildOutAnimated(false, null);
            this.didBuildOutInitially = true;
        }
    }
}
