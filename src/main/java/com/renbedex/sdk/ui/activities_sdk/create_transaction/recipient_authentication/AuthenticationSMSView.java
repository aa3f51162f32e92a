/*
 * Shows an SMS recipient-validation form: a phone number field with close and confirm buttons,
 * reporting taps to a weakly held listener. Callers attach a listener and may pass an existing
 * RecipientValidation, whose cellphone is formatted into the field. Text edits enable the confirm
 * button. Confirming, tapping the background or pressing Done validates the trimmed number,
 * showing an error bar and a shake when it fails. A valid confirm writes the number into the
 * current validation, creating one if none was set, switches it to SMS and passes it to the
 * listener.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * View for SMS type validation.
 */
@Keep
public class  AuthenticationSMSView extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Shared duration for the confirm button's enable and disable animations and for the shake of
     * the phone number block.
     */
    private final long ANIMATION_DURATION = 300; // ms

    private Button closeButton;
    private Button confirmButton;
    private TextView titleTextView;
    private TextView detailsTextView;
    private TextView requiredFieldsTextView;
    private TextView descriptionTextView;
    private LinearLayout phoneNumberBlock;
    private LinearLayout backgroundView;
    private View errorBar;
    private EditText phoneNumberEditText;

    /**
     * Held weakly so this view does not keep the listener alive; once the listener is collected,
     * taps are dropped without any callback. Stays null until setListener is called, which onClick
     * checks before each callback.
     */
    private WeakReference<AuthenticationSMSViewListener> listener;
    /**
     * Validation shown and edited here; null until set by the caller, and created on the first
     * valid confirm if still null.
     */
    @Nullable
    private RecipientValidation currentValidation;

    /**
     * Tracks whether the confirm button is currently enabled, not whether the text changed:
     * enableConfirmButton sets it to true and disableConfirmButton sets it to false. Both methods
     * skip the call when the flag already matches, so each animation runs only on a real state
     * change.
     */
    private boolean didMadeChanges = false;
    private TextWatcher textChangedListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit, including programmatic setText calls, enables the confirm button with
            // animation; after the first edit it does nothing until the button is disabled again.
            enableConfirmButton(true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };


    /**
     * View listener for the AuthenticationSMSView
     */
    @Keep
    public interface AuthenticationSMSViewListener {

        /**
         * Called when user tapped with mouse/finger on Close button of the AuthenticationSMSView
         *
         * @param authenticationSMSView caller View
         */
        void sms_authView_didTapCloseButton(AuthenticationSMSView authenticationSMSView);

        /**
         * Called when user tapped with mouse/finger on Confirm button of the AuthenticationSMSView
         *
         * @param authenticationSMSView caller View
         * @param validation            validation type was setup
         */
        void sms_authView_didTapConfirmButton(AuthenticationSMSView authenticationSMSView, RecipientValidation validation);
    }

    public AuthenticationSMSView(Context context) {
        super(context);
        initialize(context);
    }

    public AuthenticationSMSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AuthenticationSMSView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public AuthenticationSMSView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public void setListener(AuthenticationSMSViewListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Only an SMS validation rewrites the field; null or any other type leaves the current text
     * and button state as they are.
     */
    public void setCurrentValidation(@Nullable RecipientValidation validation) {
        currentValidation = validation;
        updateUIForValidation();
    }


    private void initialize(Context context) {
        // In the layout editor preview nothing is inflated, so every view field stays null there.
        // References must be looked up before listeners and styling can use them.
        if (isInEditMode())
            return;

        getReferences(context);
        setupListeners();
        setupUI();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Logs the screen on each attach, so a view that is removed and attached again is logged
        // again.
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.SMS_AUTHENTICATION_SCREEN);
    }


    private void getReferences(Context context) {
        // Inflates the layout into this view itself, so the children found below belong to this
        // view.
        View view = inflate(context, R.layout.view_recipient_validation_sms, this);

        closeButton = (Button) view.findViewById(R.id.recipientValidationSMS_closeButton);
        confirmButton = (Button) view.findViewById(R.id.recipientValidationSMS_confirmButton);
        titleTextView = (TextView) view.findViewById(R.id.recipientValidationSMS_titleTextView);
        detailsTextView = (TextView) view.findViewById(R.id.recipientValidationSMS_detailsTextView);
        requiredFieldsTextView = (TextView) view.findViewById(R.id.recipientValidationSMS_requiredFieldsTextView);
        descriptionTextView = (TextView) view.findViewById(R.id.recipientValidationSMS_descriptionTextView);

        phoneNumberBlock = (LinearLayout) view.findViewById(R.id.recipientValidationSMS_block);
        backgroundView = (LinearLayout) view.findViewById(R.id.recipientValidationSMS_backgroundView);
        errorBar = view.findViewById(R.id.recipientValidationSMS_errorBar);
        phoneNumberEditText = (EditText) view.findViewById(R.id.recipientValidationSMS_editText);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);

        phoneNumberEditText.addTextChangedListener(textChangedListener);
        phoneNumberEditText.setOnEditorActionListener(this);
    }

    private void setupUI() {
        // A font that fails to load (null) leaves the default typeface on those views.
        Typeface buttonTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
        if (buttonTypeface != null) {
            closeButton.setTypeface(buttonTypeface);
            confirmButton.setTypeface(buttonTypeface);
        }

        Typeface textTypeface = Util.getFontFromResources(R.raw.roboto_regular);
        if (textTypeface != null) {
            titleTextView.setTypeface(textTypeface);
            detailsTextView.setTypeface(textTypeface);
            requiredFieldsTextView.setTypeface(textTypeface);
            descriptionTextView.setTypeface(textTypeface);

            phoneNumberEditText.setTypeface(textTypeface);
        }

        errorBar.setVisibility(View.INVISIBLE);

        // Forcing the flag to true makes the following disable call actually run, so the view
        // starts with the confirm button disabled, without animation, and the flag false.
        didMadeChanges = true;
        disableConfirmButton(false);
    }

    private void updateUIForValidation() {
        if (currentValidation == null || currentValidation.getType() != RecipientValidation.Type.SMS) return;

        // setText fires the text watcher, which enables the button; the disable call after it is
        // what leaves a freshly loaded number disabled until the user edits it.
        phoneNumberEditText.setText(Util.convertPhoneNumberFormat(currentValidation.getCellphone()));
        errorBar.setVisibility(View.INVISIBLE);

        disableConfirmButton(true);
    }

    /**
     * Valid means the trimmed text is non-empty and passes Util.validateCellphone; whitespace-only
     * input fails without reaching that check. With needToDisplay set, the error bar and the shake
     * reflect the result.
     */
    private boolean validatePhoneNumber(boolean needToDisplay) {
        boolean isPhoneNumberFilled = phoneNumberEditText.getText() != null && !phoneNumberEditText.getText().toString().trim().isEmpty();
        boolean isPhoneNumberValid = isPhoneNumberFilled && Util.validateCellphone(phoneNumberEditText.getText().toString().trim());

        if (needToDisplay) updateUIForEnteredPhoneNumber(isPhoneNumberValid);

        return isPhoneNumberValid;
    }

    private void updateUIForEnteredPhoneNumber(boolean isValid) {
        if (isValid) {
            errorBar.setVisibility(View.INVISIBLE);
        } else {
            errorBar.setVisibility(View.VISIBLE);
            ViewUtil.shakeView(phoneNumberBlock, 10f, ANIMATION_DURATION, null);
        }
    }


    private void enableConfirmButton(boolean needToAnimate) {
        if (didMadeChanges) return;

        Util.enableButtonAnimated(confirmButton, needToAnimate, ANIMATION_DURATION);
        didMadeChanges = true;
    }

    private void disableConfirmButton(boolean needToAnimate) {
        if (!didMadeChanges) return;

        Util.disableButtonAnimated(confirmButton, needToAnimate, ANIMATION_DURATION);
        didMadeChanges = false;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recipientValidationSMS_closeButton) {
            if (listener != null && listener.get() != null) {
                listener.get().sms_authView_didTapCloseButton(this);
            }
        } else if (v.getId() == R.id.recipientValidationSMS_confirmButton) {
            // An invalid number disables confirm until the next edit re-enables it, and the
            // listener is not called.
            if (validatePhoneNumber(true)) {
                String enteredPhoneNumber = phoneNumberEditText.getText().toString().trim();
                // With no validation set, a new one is made; the next call switches its default
                // EMAIL type to SMS and clears any question fields.
                if (currentValidation == null) currentValidation = new RecipientValidation();
                currentValidation.setValidationSMS(enteredPhoneNumber);
                if (listener != null && listener.get() != null) {
                    listener.get().sms_authView_didTapConfirmButton(this, currentValidation);
                }
            } else {
                disableConfirmButton(true);
            }
        } else if (v.getId() == R.id.recipientValidationSMS_backgroundView) {
            // Tapping outside the field closes the keyboard and checks the number. A valid number
            // is rewritten in display format, and that setText re-enables confirm through the text
            // watcher.
            Util.hideSoftKeyboard(this);
            if (!validatePhoneNumber(true)) {
                disableConfirmButton(true);
            } else {
                phoneNumberEditText.setText(Util.convertPhoneNumberFormat(phoneNumberEditText.getText().toString()));
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key behaves like a background tap; returning true consumes it, while other
        // actions return false so they get default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Util.hideSoftKeyboard(this);
            if (!validatePhoneNumber(true)) {
                disableConfirmButton(true);
            } else {
                phoneNumberEditText.setText(Util.convertPhoneNumberFormat(phoneNumberEditText.getText().toString()));
            }
            return true;
        }
        return false;
    }
}
