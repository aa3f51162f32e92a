/*
 * Both show and hide cancel any running fade before they start their own, so switching quickly
 * between them never leaves an end action that hides or reveals the view too late. isShowing
 * reflects the last call made, not how far the fade has progressed.
 */
package com.renbedex.app;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Full-cover overlay with a spinner and a message ("Logging in…", "Scanning…"). While shown it
 * takes every touch, so nothing beneath it can be used. Hidden views are GONE.
 */
public class BlockingMessageView extends FrameLayout {

    /**
     * Fade time in milliseconds, used for both the fade-in and the fade-out.
     */
    private static final long ANIMATION_DURATION = 250;

    private TextView messageTextView;
    private boolean showing = false;

    public BlockingMessageView(Context context) {
        super(context);
        initialize(context);
    }

    public BlockingMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BlockingMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Being clickable makes the overlay consume touch events, which is what keeps taps from
        // reaching the views below it.
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(ContextCompat.getColor(context, R.color.midDarkCoverColor));

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);

        box.addView(new ProgressBar(context));

        messageTextView = new TextView(context);
        messageTextView.setTextColor(Color.WHITE);
        messageTextView.setTextSize(18);
        messageTextView.setGravity(Gravity.CENTER);
        box.addView(messageTextView);

        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return showing;
    }

    public void show(String message, boolean animated, @Nullable final Runnable completion) {
        // Set at once, before any fade, so isShowing is already true while the fade-in is still
        // running.
        showing = true;
        messageTextView.setText(message);
        // Cancelling drops a running fade-out together with its end action, which would otherwise
        // set the view GONE after this show.
        animate().cancel();
        setVisibility(VISIBLE);

        if (animated) {
            setAlpha(0f);
            animate().setDuration(ANIMATION_DURATION).alpha(1f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (completion != null) completion.run();
                }
            });
        } else {
            setAlpha(1f);
            if (completion != null) completion.run();
        }
    }

    public void hide(boolean animated, @Nullable final Runnable completion) {
        showing = false;
        animate().cancel();

        // Restores full alpha once the view is hidden, so it does not stay at the faded-out value;
        // the completion runs only after the view is GONE.
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                setAlpha(1f);
                if (completion != null) completion.run();
            }
        };

        // A view that is already GONE has nothing to fade, so the end action runs at once and the
        // completion is called synchronously.
        if (animated && getVisibility() == VISIBLE) {
            animate().setDuration(ANIMATION_DURATION).alpha(0f).withEndAction(endAction);
        } else {
            endAction.run();
        }
    }
}
