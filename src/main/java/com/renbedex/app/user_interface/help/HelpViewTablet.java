/*
 * Wraps the help screen for tablets: the view_help_tablet layout adds a title and a close button
 * around a nested HelpView. This class handles only the close button and reports it to its own
 * weakly held listener, while taps on the help links are handled by the nested HelpView and go to
 * whatever listener is passed to setHelpViewListener.
 */
package com.renbedex.app.user_interface.help;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

public class HelpViewTablet extends LinearLayout implements View.OnClickListener {

    private TextView titleTextView;
    private Button closeBtn;
    private HelpView helpView;

    private WeakReference<HelpViewTabletListener> listener;

    public interface HelpViewTabletListener {
        void helpViewTablet_didSelectClose();
    }

    public HelpViewTablet(Context context) {
        super(context);
        initialize(context);
    }

    public HelpViewTablet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public HelpViewTablet(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HelpViewTablet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public void setListener(HelpViewTabletListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Forwards to the nested HelpView, which keeps the listener weakly; the nested view is
     * assigned only during initialization outside edit mode.
     */
    public void setHelpViewListener(HelpView.HelpViewListener listener) {
        this.helpView.setListener(listener);
    }

    private void initialize(Context context) {
        if (isInEditMode()) {
            return;
        }

        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context) {
        View root = inflate(context, R.layout.view_help_tablet, this);

        this.titleTextView = (TextView) root.findViewById(R.id.helpViewTablet_titleTextView);
        this.closeBtn = (Button) root.findViewById(R.id.helpViewTablet_closeButton);
        // Inflating the nested HelpView runs its own initialization, which also logs the help
        // screen to analytics.
        this.helpView = (HelpView) root.findViewById(R.id.helpViewTablet_view);
    }

    private void setupListeners() {
        this.closeBtn.setOnClickListener(this);
    }

    private void setupUI() {
        Typeface font = Util.getFontFromResources(R.raw.roboto_regular);

        if (font != null) {
            this.titleTextView.setTypeface(font);
        }

        // A separate font for the close button; each font is applied only if it loads, otherwise
        // the layout's typeface stays.
        Typeface iosFont = Util.getFontFromResources(R.raw.ios_esl_font);

        if (iosFont != null) {
            this.closeBtn.setTypeface(iosFont);
        }
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view that has this class as its click handler, but the id
        // check keeps other views from triggering a close.
        if (v.getId() == R.id.helpViewTablet_closeButton) {
            closeButtonAction();
        }
    }

    private void closeButtonAction() {
        // With no listener set, or one that has been collected, the tap does nothing and this view
        // stays on screen.
        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().helpViewTablet_didSelectClose();
        }
    }
}
