/*
 * Shows a panel in one of three states (scroll to accept, accept, accepted) and switches between
 * them on request. setType records the new state and then either redraws at once or plays a
 * two-step shrink-or-grow animation on the content frame, swapping text, icon and colour through
 * updateUI at the midpoint before calling the optional completion. In the scroll-to-accept state
 * the icon bobs up and down without end; the other states stop that motion. Taps on the accept
 * button reach the weakly held listener only while the panel is in the accept state.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.bottom_panel;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

//== CLASS DESCRIPTION ================================================================================

/**
 * View showing the scroll to accept, accept, and accepted buttons in the UI.
 */
@Keep
public class BottomPanelView extends LinearLayout implements View.OnClickListener
{
    //== CONSTANTS ====================================================================================

    private final long ANIMATION_DURATION = 750;


    //== PROPERTIES ===================================================================================

    private BottomPanelType type = BottomPanelType.SCROLL_TO_ACCEPT;

    /**
     * Assigned in getReferences from the inflated layout; in edit mode initialize returns early,
     * so they stay null there.
     */
    private TextView descriptionTextView;
    private TextView iconTextView;
    private Button acceptButton;
    private View iConBackgroundView;
    private FrameLayout contentView;

    /**
     * Held weakly so the panel does not keep its listener alive; it is null until setListener is
     * called, and every callback is skipped while it is null or cleared.
     */
    private WeakReference<BottomPanelViewListener> listener;


    //== CONSTRUCTORS =================================================================================

    public BottomPanelView(Context context)
    {
        super(context);
        // Each constructor calls initialize after super, so inflation and setup run on the fully
        // built layout.
        initialize(context);
    }

    public BottomPanelView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public BottomPanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public BottomPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    //== SETTERS ======================================================================================

    /**
     * Set the listener that will be notified about events of the bottom panel view.
     *
     * @param listener  Listener that will be notified.
     */
    public void setListener(BottomPanelViewListener listener)
    {
        // If nothing else holds the listener it can be collected, after which taps are silently
        // dropped.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Set the type of the bottom panel view.
     *
     * @param type      BottomPanelType.
     * @param animated  Flag specifying whether the change should be animated.
     * @param completion  Runnable that will be called when the changes have been completed.
     */
    public void setType(BottomPanelType type, final boolean animated, @Nullable final Runnable completion)
    {
        // set proper variant of the panel, animating the change if requested
        if (type != this.type)
        {
            // Stored before any animation starts, so the deferred updateUI call draws the new
            // state and onClick applies it at once; when the type equals the current one, the
            // whole call does nothing and completion is not run.
            this.type = type;

            if (animated)
            {
                switch (type)
                {
                case SCROLL_TO_ACCEPT:
                case ACCEPT:
                {
                    // Fades to 30% alpha and shrinks to 85% over 100 ms, swaps the content while
                    // it is small, then restores over another 100 ms, so completion runs about 200
                    // ms later.
                    contentView.animate()
                               .alpha(0.3f)
                               .scaleX(0.85f)
                               .scaleY(0.85f)
                               .setDuration(100)
                               .withEndAction(new Runnable()
                               {
                                   @Override
                                   public void run()
                                   {
                                       // Passes true, so moving into ACCEPT eases the icon back to
                                       // rest instead of snapping it.
                                       updateUI(animated);

                                       contentView.animate()
                                                  .setDuration(100)
                                                  .alpha(1)
                                                  .scaleX(1)
                                                  .scaleY(1)
                                                  .withEndAction(new Runnable()
                                                  {
                                                      @Override
                                                      public void run()
                                                      {
                                                          if (completion != null)
                                                          {
                                                              completion.run();
                                                          }
                                                      }
                                                  });
                                   }
                               });

                    break;
                }

                case ACCEPTED:
                {
                    // Grows to 115% and back with no alpha change; each half lasts 750 / 6 = 125
                    // ms (long division), so completion runs after about 250 ms.
                    contentView.animate()
                               .scaleX(1.15f)
                               .scaleY(1.15f)
                               .setDuration(ANIMATION_DURATION / 6)
                               .withEndAction(new Runnable()
                               {
                                   @Override
                                   public void run()
                                   {
                                       updateUI(animated);

                                       contentView.animate()
                                                  .setDuration(ANIMATION_DURATION / 6)
                                                  .scaleX(1)
                                                  .scaleY(1)
                                                  .withEndAction(new Runnable()
                                                  {
                                                      @Override
                                                      public void run()
                                                      {
                                                          if (completion != null)
                                                          {
                                                              completion.run();
                                                          }
                                                      }
                                                  });
                                   }
                               });

                    break;
                }
                }
            }
            else
            {
                // Without animation the new state is drawn and completion runs synchronously,
                // before setType returns.
                updateUI(animated);

                if (completion != null)
                {
                    completion.run();
                }
            }
        }
    }


    //== METHODS ======================================================================================

    private void initialize(Context context)
    {
        // Layout previews skip inflation, so the views and listener setup below never run there.
        if (this.isInEditMode())
        {
            return;
        }

        getReferences(context);
        setupListeners();
        setupUI();
        // Draws the initial SCROLL_TO_ACCEPT state and starts the icon bobbing; a later
        // setType(SCROLL_TO_ACCEPT, …) is a no-op because the type is already equal.
        updateUI(false);

        // Lets children draw past this view's bounds, which the 115% scale-up in setType can need.
        this.setClipChildren(false);
    }

    private void getReferences(Context context)
    {
        // inflate attaches the layout to this view and returns this view, so the lookups search
        // the attached hierarchy; each id must exist in that layout.
        View view = inflate(context, R.layout.view_accept_document_panel, this);

        descriptionTextView = (TextView) view.findViewById(R.id.acceptDocumentPanel_descriptionTextView);
        iconTextView = (TextView) view.findViewById(R.id.acceptDocumentPanel_iconTextView);
        acceptButton = (Button) view.findViewById(R.id.acceptDocumentPanel_button);
        iConBackgroundView = view.findViewById(R.id.acceptDocumentPanel_iconBackgroundView);
        contentView = (FrameLayout) view.findViewById(R.id.acceptDocumentPanel_contentView);
    }

    private void setupListeners()
    {
        // Only the accept button is wired; onClick still checks its id before acting.
        acceptButton.setOnClickListener(this);
    }

    private void setupUI()
    {
        // If a font cannot be loaded, that text view keeps its default typeface.
        Typeface iConFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iConFont != null)
        {
            iconTextView.setTypeface(iConFont);
        }

        Typeface messageFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (messageFont != null)
        {
            descriptionTextView.setTypeface(messageFont);
        }
    }

    private void updateUI(boolean animated)
    {
        switch (type)
        {
        case SCROLL_TO_ACCEPT:
        {
            // Uses the disabled icon colour and restarts the bobbing; startIconAnimation clears
            // any running animation first, so repeated updates do not stack.
            iconTextView.setText("0");
            descriptionTextView.setText(getResources().getString(R.string.scrollToAccept));
            iConBackgroundView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.acceptButtonIconBackground_disabled));

            startIconAnimation();
            break;
        }

        case ACCEPT:
        {
            // Animated changes ease the icon back to rest over 375 ms; otherwise the animation is
            // cleared and the translation is set to 0 at once.
            if (animated)
            {
                stopIconAnimation();
            }
            else
            {
                iconTextView.clearAnimation();
                iconTextView.setTranslationY(0);
            }

            // This is the only state in which onClick forwards taps to the listener.
            iconTextView.setText("C");
            descriptionTextView.setText(getResources().getString(R.string.Accept));
            iConBackgroundView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.topBarRightButtonColor));

            break;
        }

        case ACCEPTED:
        {
            if (animated)
            {
                stopIconAnimation();
            }
            else
            {
                iconTextView.clearAnimation();
                iconTextView.setTranslationY(0);
            }

            // Uses the same icon as ACCEPT, with different text and colour; taps are no longer
            // forwarded in this state.
            iconTextView.setText("C");
            descriptionTextView.setText(getResources().getString(R.string.Accepted));
            iConBackgroundView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.AcceptButtonColor));

            break;
        }
        }
    }

    private void startIconAnimation()
    {
        iconTextView.clearAnimation();

        // Moves only vertically, from -10% to +10% of the icon's own height; for a 40 px tall icon
        // that is -4 px to +4 px.
        TranslateAnimation iconAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                                                                  TranslateAnimation.ABSOLUTE, 0,
                                                                  TranslateAnimation.RELATIVE_TO_SELF, -0.1f,
                                                                  TranslateAnimation.RELATIVE_TO_SELF, 0.1f);

        // Each sweep takes 750 ms and reverses on repeat without end, so the icon goes down and
        // back up with easing until it is cleared.
        iconAnimation.setDuration(ANIMATION_DURATION);
        iconAnimation.setRepeatCount(Animation.INFINITE);
        iconAnimation.setRepeatMode(Animation.REVERSE);
        iconAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        iconTextView.startAnimation(iconAnimation);
    }

    private void stopIconAnimation()
    {
        // Removes the looping animation, then animates translationY to 0 over 750 / 2 = 375 ms.
        iconTextView.clearAnimation();

        iconTextView.animate().setDuration(ANIMATION_DURATION / 2).translationY(0);
    }


    //== INTERFACE METHODS ============================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v)
    {
        // Ignores any other view, and within it ignores taps unless the state is ACCEPT, so taps
        // in SCROLL_TO_ACCEPT or ACCEPTED have no effect.
        if (v.getId() == R.id.acceptDocumentPanel_button)
        {
            if (type == BottomPanelType.ACCEPT)
            {
                // The tap is dropped if no listener was set or it has been collected.
                if ((listener != null) && (listener.get() != null))
                {
                    listener.get().bottomPanelView_didTapAcceptButton(this);
                }
            }
        }
    }


    //== ENUMS ========================================================================================

    /**
     * Type of the bottom panel view.
     */
    @Keep
    public enum BottomPanelType
    {
        /**
         * No code here relies on ordinal order; setType accepts a change from any state to any
         * other, including back to SCROLL_TO_ACCEPT.
         */
        SCROLL_TO_ACCEPT,
        ACCEPT,
        ACCEPTED;
    }

    /**
     * Interface definition for a callback to be invoked when an event happens on the bottom panel view.
     */
    @Keep
    public interface BottomPanelViewListener
    {
        /**
         * Called when the bottom panel view's accept button was tapped.
         *
         * @param bottomPanelView  BottomPanelView whose accept button was tapped.
         */
        void bottomPanelView_didTapAcceptButton(BottomPanelView bottomPanelView);
    }
}
