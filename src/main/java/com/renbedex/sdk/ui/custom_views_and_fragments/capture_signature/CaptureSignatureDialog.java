/*
 * A linear layout that hosts a signature capture view with a title, a cancel button, a confirm
 * button and two clear buttons, and relays capture events to a weakly held listener, each tagged
 * with an optional request id and field. Construction inflates the layout, routes button clicks
 * and the capture view's callbacks to this object, styles the buttons, and starts with confirm and
 * clear disabled. Capture events and displaySignature re-evaluate which buttons are enabled.
 * Confirm sends the capture view's raw signature to the listener, cancel sends null, and clear
 * empties the view before notifying.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.capture_signature;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

@Keep
public class CaptureSignatureDialog extends LinearLayout implements View.OnClickListener, CaptureSignatureView.CaptureSignatureViewListener {
    /**
     * Passed as the duration to every animated enable or disable of the confirm and clear buttons.
     */
    private final long ANIMATION_DURATION = 200;

    private TextView titleTextView;
    private CaptureSignatureView captureView;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * The icon-style and text-style clear buttons both call clearSignature and are always enabled
     * or disabled together.
     */
    private Button clearButtonStyleIcon;
    private Button clearButtonStyleText;

    private @Nullable String requestID;
    private @Nullable Field correspondingField;
    /**
     * Held weakly so this view does not keep the listener alive. Every callback checks both the
     * reference and its referent, so events are dropped if no listener was set or it has been
     * collected.
     */
    private WeakReference<CaptureSignatureDialogListener> listener;

    /**
     * Lets updateClearButtons skip the enable animation when the buttons are already enabled. It
     * starts false to match the initial updateClearButtons(false) call.
     */
    private boolean buttonsEnabled = false;

    @Keep
    public interface CaptureSignatureDialogListener {
        void captureSignatureDialog_didStartCapturingSignature(@Nullable String requestID, @Nullable Field correspondingField);
        void captureSignatureDialog_didEndCapturingSignature(@Nullable String signature, @Nullable String requestID, @Nullable Field correspondingField);
        void captureSignatureDialog_didClearCapturedSignature(@Nullable String requestID, @Nullable Field correspondingField);
    }

    /**
     * Pairs each action button with a one-character string for the bundled icon font and a
     * localized label for when that font cannot be loaded.
     */
    @Keep
    private enum iCons {
        CLOSE,
        CONFIRM,
        CLEAR;

        public String getIcon() {
            switch (this) {
                case CLOSE:
                    return "D";
                case CONFIRM:
                    return "C";
                case CLEAR:
                    return "i";
                default: return "";
            }
        }

        @Override
        public String toString() {
            // Resolves strings through RenbeDex's application context, so that context must be
            // available before the fallback labels are built.
            switch (this) {
                case CLOSE:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Close);
                case CONFIRM:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Confirm);
                case CLEAR:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Clear_Signature);
                default: return "";
            }
        }
    }

    /**
     * Every constructor ends in initialize, which builds the child views, so any instance is ready
     * as soon as it is constructed.
     */
    public CaptureSignatureDialog(Context context) {
        super(context);
        initialize(context);
    }

    public CaptureSignatureDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CaptureSignatureDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public CaptureSignatureDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    // private

    private void initialize(Context context) {
        // in edit mode - do not initialize
        if(isInEditMode()) return;

        // Order matters: getReferences fills the view fields that setupListeners and setupUI
        // dereference. Buttons are disabled last, without animation, because the capture view
        // starts empty.
        getReferences(context);
        setupListeners();
        setupUI();
        updateClearButtons(false);
    }

    private void getReferences(Context context) {
        // The layout is inflated with this as root, so the returned view is this layout and the
        // lookups search its new children.
        View view = inflate(context, R.layout.view_capture_signature_dialog, this);
        titleTextView = (TextView)view.findViewById(R.id.captureSignatureDialog_titleTextView);
        captureView = (CaptureSignatureView)view.findViewById(R.id.captureSignatureDialog_captureView);
        cancelButton = (Button)view.findViewById(R.id.captureSignatureDialog_cancelButton);
        confirmButton = (Button)view.findViewById(R.id.captureSignatureDialog_acceptButton);
        clearButtonStyleIcon = (Button)view.findViewById(R.id.captureSignatureDialog_clearButtonIcon);
        clearButtonStyleText = (Button)view.findViewById(R.id.captureSignatureDialog_clearButtonText);
    }

    private void setupListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButtonStyleIcon.setOnClickListener(this);
        clearButtonStyleText.setOnClickListener(this);
        captureView.setListener(this);
    }

    private void setupUI() {
        // If the icon font loads, the cancel, confirm and icon-style clear buttons show glyphs.
        // Otherwise they fall back to the localized words from toString. The text-style clear
        // button keeps its layout text either way.
        Typeface esl_font = Util.getFontFromResources(R.raw.ios_esl_font);
        if(esl_font != null) {
            cancelButton.setTypeface(esl_font);
            confirmButton.setTypeface(esl_font);
            clearButtonStyleIcon.setTypeface(esl_font);

            cancelButton.setText(iCons.CLOSE.getIcon());
            confirmButton.setText(iCons.CONFIRM.getIcon());
            clearButtonStyleIcon.setText(iCons.CLEAR.getIcon());
        } else {
            cancelButton.setText(iCons.CLOSE.toString());
            confirmButton.setText(iCons.CONFIRM.toString());
            clearButtonStyleIcon.setText(iCons.CLEAR.toString());
        }

        Typeface regular_font = Util.getFontFromResources(R.raw.roboto_regular);
        if(regular_font != null){
            clearButtonStyleText.setTypeface(regular_font);
            titleTextView.setTypeface(regular_font);
        }
    }

    /**
     * Method that might be called to set the listener of this capture signature dialog.
     * @param listener The object that will receive feedback from the capture signature dialog.
     */
    public void setListener(CaptureSignatureDialogListener listener) {
        // Each call wraps the argument in a new WeakReference. A null argument yields a reference
        // whose get() is null, which the callback checks treat as having no listener.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Method that might be called to set the request id associated with this capture signature dialog.
     * @param requestID The request id that will be passed to all callback methods of the view listener.
     */
    public void setRequestID(@Nullable String requestID) {
        this.requestID = requestID;
    }

    /**
     * Method that might be called to set the corresponding field associated with this capture signature dialog.
     * @param correspondingField The corresponding field that will be passed to all callback methods of the view listener.
     */
    public void setCorrespondingField(@Nullable Field correspondingField) {
        this.correspondingField = correspondingField;
    }

    // private

    private void updateClearButtons(boolean animated) {
        // Only the enable branch is guarded by buttonsEnabled; the disable branch runs on every
        // call. For example, on a blank view the first stroke start enables the buttons with
        // animation, and later strokes return early.
        if(captureView.hasSignature()) {
            // already enabled - do nothing
            if(buttonsEnabled) return;

            // signature exists - enable buttons
            Util.enableButtonAnimated(confirmButton, animated, ANIMATION_DURATION);
            Util.enableButtonAnimated(clearButtonStyleIcon, animated, ANIMATION_DURATION);
            Util.enableButtonAnimated(clearButtonStyleText, animated, ANIMATION_DURATION);
            buttonsEnabled = true;
        } else {
            // no signature exists - disable buttons
            Util.disableButtonAnimated(confirmButton, animated, ANIMATION_DURATION);
            Util.disableButtonAnimated(clearButtonStyleIcon, animated, ANIMATION_DURATION);
            Util.disableButtonAnimated(clearButtonStyleText, animated, ANIMATION_DURATION);
            buttonsEnabled = false;
        }
    }

    /**
     * Returns the capture view's result. Buttons are re-evaluated only when the raw string
     * produced a non-empty path. On failure, the current drawing and button state are left
     * untouched.
     */
    public boolean displaySignature(String signature) {
        boolean signatureDisplayed = captureView.displaySignature(signature);

        if(signatureDisplayed) updateClearButtons(true);
        return signatureDisplayed;
    }

    public void clearSignature() {
        // The clear resets the drawn path and any injected signature, so the following update
        // disables confirm and clear with animation before the listener hears of it.
        captureView.clear();
        updateClearButtons(true);
        if(listener != null && listener.get() != null) listener.get().captureSignatureDialog_didClearCapturedSignature(requestID, correspondingField);
    }

    // OnClick Listener

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id, and the two clear buttons share one branch.
        if(v.getId() == R.id.captureSignatureDialog_cancelButton) {
            // handle cancel event
            if(listener != null && listener.get() != null) listener.get().captureSignatureDialog_didEndCapturingSignature(null, requestID, correspondingField);
        } else if(v.getId() == R.id.captureSignatureDialog_acceptButton) {
            // handle accept event
            String signature = captureView.getSignature();
            // The listener receives the raw text returned by captureView.getSignature(), so
            // confirming an injected signature hands back that same string.
            if(listener != null && listener.get() != null) listener.get().captureSignatureDialog_didEndCapturingSignature(signature, requestID, correspondingField);
        } else if(v.getId()==R.id.captureSignatureDialog_clearButtonIcon||v.getId()==R.id.captureSignatureDialog_clearButtonText) {
            // clear signature
            clearSignature();
        }
    }

    // Capture Signature View Listener

    @Override
    public void userDidStartCapturingSignature() {
        // Called once per capture session on its first touch-down. Buttons are re-evaluated before
        // the listener is told capture began.
        updateClearButtons(true);
        if(listener != null && listener.get() != null) listener.get().captureSignatureDialog_didStartCapturingSignature(requestID, correspondingField);
    }

    @Override
    public void userDidStartStroke() {
        // Fires on every touch-down, so the button state is re-evaluated at the start of each
        // stroke.
        updateClearButtons(true);
    }

    /**
     * Stroke end needs no action here; button state was already set when the stroke began.
     */
    @Override
    public void userDidEndStroke() {

    }
}
