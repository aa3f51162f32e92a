/*
 * A screen-level view with close and confirm buttons, a title and a list, which reports button
 * taps to a listener held through a weak reference. Each constructor calls initialize. It inflates
 * the layout into this view, makes this view the click listener for both buttons, applies fonts,
 * and starts with confirm disabled. The confirmButtonAvailable flag mirrors the button's enabled
 * state, so the enable and disable helpers only call Util when the state really changes. onClick
 * routes by view id to one of the two listener callbacks.
 */
package com.renbedex.sdk.ui.activities_sdk.document_visibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

@Keep
public class DocumentVisibilityView extends LinearLayout implements View.OnClickListener {

    /**
     * Each callback receives the view itself, so one listener can tell several instances apart.
     */
    @Keep
    public interface DocumentVisibilityViewListener {
        void documentVisibilityView_didTapCloseButton(DocumentVisibilityView view);

        void documentVisibilityView_didTapConfirmButton(DocumentVisibilityView view);
    }

    //----------------------------------------------------------------------------------------------
    // Variables
    //----------------------------------------------------------------------------------------------

    private Button closeButton;
    private Button confirmButton;
    private TextView titleTextView;
    private ListView listView;

    /**
     * The weak reference keeps the view from holding its listener alive. Once the listener has
     * been collected, taps are dropped without any call.
     */
    private WeakReference<DocumentVisibilityViewListener> listener;

    /**
     * This duration is passed with every enable or disable call; whether animation happens is
     * decided separately by the isAnimated argument.
     */
    private final long ANIMATION_DURATION = 300;

    /**
     * Mirrors whether confirm is currently enabled. It starts false, but setupUI forces it true
     * before the first disable so that call is not skipped.
     */
    private boolean confirmButtonAvailable = false;

    private DocumentVisibilityAdapter adapter;

    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------

    public DocumentVisibilityView(final Context context) {
        super(context);
        initialize(context);
    }

    public DocumentVisibilityView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DocumentVisibilityView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DocumentVisibilityView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    //----------------------------------------------------------------------------------------------
    // Listener
    //----------------------------------------------------------------------------------------------

    public void setListener(final DocumentVisibilityViewListener listener) {
        // Each call replaces the previous listener. Passing null gives a reference whose get()
        // returns null, which onClick treats as no listener.
        this.listener = new WeakReference<>(listener);
    }

    //----------------------------------------------------------------------------------------------
    // Initialization
    //----------------------------------------------------------------------------------------------

    private void initialize(final Context context) {

        // In the layout editor nothing is inflated or wired, so all view fields stay null.
        if(isInEditMode()) {
            return;
        }

        // get references
        getReferences(context);

        // setup listeners
        setupListeners();

        // setup UI
        setupUI();
    }

    private void getReferences(final Context context) {
        // The lookups use this view's own findViewById, which works because inflate attached the
        // layout beneath this view.
        inflate(context, R.layout.view_document_visibility, this);
        closeButton = findViewById(R.id.documentVisibility_CloseButton);
        confirmButton = findViewById(R.id.documentVisibility_ConfirmButton);
        titleTextView = findViewById(R.id.documentVisibility_titleTextView);
        listView = findViewById(R.id.documentVisibility_listView);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    //----------------------------------------------------------------------------------------------
    // UI
    //----------------------------------------------------------------------------------------------

    private void setupUI() {

        // icons
        Typeface tf = Util.getFontFromResources(R.raw.ios_esl_font);
        if (tf != null) {
            closeButton.setTypeface(tf);
            confirmButton.setTypeface(tf);
        }

        // roboto normal
        tf = Util.getFontFromResources(R.raw.roboto_regular);
        if (tf != null) {
            titleTextView.setTypeface(tf);
        }

        // Setting the flag true lets disableConfirmButtonAnimated pass its guard, so the button is
        // really disabled, without animation, when the view is built. Without this, the guard
        // would return early and the button would keep its layout state.
        confirmButtonAvailable = true;
        disableConfirmButtonAnimated(false);
    }

    private void disableConfirmButtonAnimated(final boolean isAnimated) {
        // The guard makes repeated disables no-ops; for example, disabling twice in a row calls
        // Util only once.
        if (!confirmButtonAvailable) {
            return;
        }
        Util.disableButtonAnimated(confirmButton, isAnimated, ANIMATION_DURATION);
        confirmButtonAvailable = false;
    }

    /**
     * This is the counterpart guard: enabling an already enabled button returns without calling
     * Util.
     */
    private void enableConfirmButtonAnimated(final boolean isAnimated) {
        if (confirmButtonAvailable) {
            return;
        }
        Util.enableButtonAnimated(confirmButton, isAnimated, ANIMATION_DURATION);
        confirmButtonAvailable = true;
    }

    //----------------------------------------------------------------------------------------------
    // On Click
    //----------------------------------------------------------------------------------------------

    @Override
    public void onClick(final View v) {

        // Both buttons share this handler, so the id picks the callback. Clicks from any other
        // view fall through without effect.
        final int id = v.getId();

        if (id == R.id.documentVisibility_CloseButton) {
            // Both the wrapper and its referent are checked, which covers a listener never set and
            // one already collected.
            if (listener != null && listener.get() != null) {
                listener.get().documentVisibilityView_didTapCloseButton(this);
            }
        } else if (id == R.id.documentVisibility_ConfirmButton) {
            if (listener != null && listener.get() != null) {
                listener.get().documentVisibilityView_didTapConfirmButton(this);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
}
