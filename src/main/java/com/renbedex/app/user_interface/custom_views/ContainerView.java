/*
 * Shows one view at a time in a FrameLayout and animates from the previously shown view to a new
 * one. presentView adds the new view on top as the last child, so both are stacked while the
 * transition runs. It then hands both views to one of the animation helpers. Each helper drives a
 * 0-to-1 or width-based ValueAnimator and, on end or cancel, sets the final property values and
 * runs a completion that removes the old view and calls the caller's callback. The duration field
 * is shared by every transition, and the didLayout flag, set by onLayout, turns off animation
 * until the container has been laid out once.
 */
package com.renbedex.app.user_interface.custom_views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renbedex.sdk.utility.Util;

/*
    ContainerView is designed to provide container functionality around view(s) being displayed, primarily to support
    transitions between views. Only one view should be visible at a time, but to enable transitions it
    is required that two views be visible and stacked upon each other during the transition.
 */
public class ContainerView extends FrameLayout {
    /**
     * The requested value is only a preference: presentView switches to NONE before the first
     * layout, and when the new view has the same class as the current one.
     */
    public enum Transition {
        NONE,
        POP,
        CROSS_FADE,
        PUSH_LEFT,
        PUSH_RIGHT
    }

    /**
     * Milliseconds given to each ValueAnimator; a change applies to transitions started after it,
     * not to one already running.
     */
    private long transitionDuration = 250;
    /**
     * Set once by onLayout and never cleared; until then the push offsets would use a width that
     * has not been measured, so presentView skips animation.
     */
    private boolean didLayout = false;

    public ContainerView(Context context) {
        super(context);
        initialize();
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(21)
    public ContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    @Nullable
    public View getPresentedView() {
        // FrameLayout draws later children on top, so the last child is the visible one; during a
        // transition this is already the incoming view, and with no children the result is null.
        if (getChildCount() > 0) {
            return getChildAt(getChildCount() - 1);
        } else {
            return null;
        }
    }

    public long getTransitionDuration() {
        return transitionDuration;
    }

    public void setTransitionDuration(long transitionDuration) {
        this.transitionDuration = transitionDuration;
    }

    private void initialize() {
        // Returns early in the layout editor preview, leaving the default click and background
        // settings.
        if (isInEditMode()) {
            return;
        }

        // A clickable view consumes touches that reach it, so taps on the container are not passed
        // on to whatever lies behind it.
        setClickable(true);

        setBackgroundColor(Color.WHITE);
    }

    /*
        Presents the given view using the given transition (if there is a previous view it will animate from that point)
     */
    public void presentView(final View view, Transition transition, @Nullable final Runnable completion) {
        // Read before addView so it refers to the outgoing view; after addView the top child would
        // be the new one.
        final View currentView = getPresentedView();

        // Replaces any layout params the caller set, so each presented view fills the container
        // and the push offsets of one full width move it fully off screen.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The old view is removed only here, after the transition, because removing it earlier
        // would cut its half of the animation short.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (currentView != null) {
                    removeView(currentView);
                }

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (!didLayout) {
            transition = Transition.NONE;
        }

        // Compares classes only, so presenting a second instance of the same view type swaps
        // instantly without animating.
        if (currentView != null && currentView.getClass().equals(view.getClass())) {
            transition = Transition.NONE;
        }

        // Each animated case sets the starting alpha or offset before addView, so the new view
        // never shows at its final state for a frame before the animator starts.
        switch (transition) {
            case POP:
                view.setAlpha(0f);
                addView(view);
                pop(currentView, view, transitionDuration, runnable);
                break;
            case CROSS_FADE:
                view.setAlpha(0f);
                addView(view);
                crossFade(currentView, view, transitionDuration, runnable);
                break;
            case PUSH_LEFT:
                // A positive offset of one width starts the view just past the right edge.
                view.setTranslationX(getWidth());
                addView(view);
                pushLeft(currentView, view, transitionDuration, runnable);
                break;
            case PUSH_RIGHT:
                // A negative offset of one width starts the view just past the left edge.
                view.setTranslationX(-getWidth());
                addView(view);
                pushRight(currentView, view, transitionDuration, runnable);
                break;
            case NONE:
            default:
                // With NONE the completion runs synchronously, so the old view is gone and the
                // caller's callback has run before presentView returns.
                addView(view);
                runnable.run();
                break;
        }
    }

    /*
        crossFade fades from the current view (if any) to the new view
     */
    private void crossFade(@Nullable final View oldView, @NonNull final View newView, long duration, @Nullable final Runnable completion) {
        // Shared by the end and cancel listeners so an interrupted fade still leaves the new view
        // opaque and the old view transparent before the completion removes it.
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                // set the final alpha values
                newView.setAlpha(1f);
                if (oldView != null) {
                    oldView.setAlpha(0f);
                }

                if (completion != null) {
                    completion.run();
                }
            }
        };

        newView.setAlpha(0f);

        // One value drives both views: at 0.3 the new view has alpha 0.3 and the old view 0.7, so
        // their alphas always sum to 1.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                newView.setAlpha((Float) valueAnimator.getAnimatedValue());
                if (oldView != null) {
                    oldView.setAlpha(1 - (Float) valueAnimator.getAnimatedValue());
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                endAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                endAction.run();
            }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        valueAnimator.start();
    }

    /*
        pushLeft pushes the current view to the left (offscreen) while the new view pushes in from the right to slide in
     */
    private void pushLeft(@Nullable final View oldView, @NonNull final View newView, long duration, @Nullable final Runnable completion) {
        // Pins the new view at 0 and the old view at one full width to the left, whether the
        // animation ended or was cancelled.
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                newView.setTranslationX(0);
                if (oldView != null) {
                    oldView.setTranslationX(-getWidth());
                }

                if (completion != null) {
                    completion.run();
                }
            }
        };

        newView.setTranslationX(getWidth());

        // Both views move by the same amount each frame, so their edges stay touching; with width
        // 1000 and value 400 the new view is at 400 and the old at -600.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(getWidth(), 0);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                newView.setTranslationX((Float)valueAnimator.getAnimatedValue());
                if (oldView != null) {
                    // The old view's offset is the new view's offset minus one width, so it leaves
                    // to the left as the new view enters.
                    oldView.setTranslationX(-(getWidth() - (Float)valueAnimator.getAnimatedValue()));
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                endAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                endAction.run();
            }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        valueAnimator.start();
    }

    /*
        pushRight pushes the current view to the right (off screen) while the new view pushes in from the left to slide in
     */
    private void pushRight(@Nullable final View oldView, @NonNull final View newView, long duration, @Nullable final Runnable completion) {
        // Mirror of pushLeft's end action: the new view at 0, the old view one width to the right.
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                newView.setTranslationX(0);
                if (oldView != null) {
                    oldView.setTranslationX(getWidth());
                }

                if (completion != null) {
                    completion.run();
                }
            }
        };

        newView.setTranslationX(-getWidth());

        // Runs from minus one width up to 0; with width 1000 and value -400 the new view sits at
        // -400 and the old at 600.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(-getWidth(), 0);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                newView.setTranslationX((Float) valueAnimator.getAnimatedValue());
                if (oldView != null) {
                    // The old view stays exactly one width to the right of the new view, so the
                    // two slide together without a gap.
                    oldView.setTranslationX(getWidth() + (Float) valueAnimator.getAnimatedValue());
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                endAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                endAction.run();
            }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        valueAnimator.start();
    }

    /*
        pop cross-fades from the current view to the new one while both briefly zoom in and return to full scale
     */
    private void pop(@Nullable final View oldView, @NonNull final View newView, long duration, @Nullable final Runnable completion) {
        // Peak extra scale: 5% on tablets, 10% otherwise.
        final float zoomLevel = Util.isTablet() ? 0.05f : 0.1f;
        // Resets both scales to 1 so neither view stays enlarged after a cancel, and sets the
        // alphas to their end values.
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                // remove the scaling
                newView.setScaleX(1f);
                newView.setScaleY(1f);
                newView.setAlpha(1f);

                if (oldView != null) {
                    oldView.setScaleX(1f);
                    oldView.setScaleY(1f);
                    oldView.setAlpha(0f);
                }

                if (completion != null) {
                    completion.run();
                }
            }
        };

        newView.setAlpha(0f);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // scale grows to 1 + zoomLevel by half way, then returns to 100% by the end
                float scale;
                // Scale rises linearly to 1 + zoomLevel at the midpoint and falls back afterwards;
                // with zoomLevel 0.1, fraction 0.25 gives 1.05, 0.5 gives 1.1, 0.75 gives 1.05 and
                // 1.0 gives 1.0. Math.max keeps it from going below 1.
                if (valueAnimator.getAnimatedFraction() < 0.5) {
                    scale = 1 + ((valueAnimator.getAnimatedFraction() / 0.5f) * zoomLevel);
                } else {
                    scale = Math.max(1, 1 + ((2 - (valueAnimator.getAnimatedFraction() / 0.5f)) * zoomLevel));
                }

                // Alpha follows the same cross-fade as crossFade, while the scale comes from the
                // separate midpoint curve above.
                newView.setAlpha((Float) valueAnimator.getAnimatedValue());
                newView.setScaleX(scale);
                newView.setScaleY(scale);

                if (oldView != null) {
                    oldView.setAlpha(1 - ((Float) valueAnimator.getAnimatedValue()));
                    // The old view gets the same scale as the new one, so the two stay aligned
                    // while they fade.
                    oldView.setScaleX(scale);
                    oldView.setScaleY(scale);
                }

            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                endAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                endAction.run();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Calls super first so children are positioned, then enables animated transitions for later
     * presentView calls.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        didLayout = true;
    }
}
