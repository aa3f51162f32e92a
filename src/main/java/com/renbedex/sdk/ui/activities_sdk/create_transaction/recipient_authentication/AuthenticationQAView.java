/*
 * Lets a client enter up to two security question-and-answer sets, each with a switch for masking
 * its answer, and hands the result to a listener as a RecipientValidation. Construction inflates
 * the layout, wires the listeners and styles the fields; setCurrentValidation then prefills them.
 * Any text edit or switch change enables the confirm button, and the didMadeChanges flag records
 * whether the button is enabled. Pressing confirm runs validateEnteredInfo, which marks bad
 * fields. Only a passing check writes the trimmed values into the validation and calls the
 * listener; close and background taps skip validation.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.R;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * This view is used by clients for setting custom Q and A authentication
 */
@Keep
public class AuthenticationQAView extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Held weakly so the view does not keep its host alive. Every call checks both the reference
     * and its target, so an unset or collected listener means taps notify no one.
     */
    WeakReference<AuthenticationQAViewListener> listener;

    /**
     * Null until a caller sets one or confirm succeeds; confirm fills this same object and passes
     * it to the listener.
     */
    @Nullable
    private RecipientValidation currentValidation;

    private Button closeButton;
    private Button confirmButton;
    private TextView titleTextView;
    private TextView detailsTextView;
    private TextView requiredFieldsTextView;
    private TextView descriptionTextView;
    private TextView set1TextView;
    private TextView maskAnswer1TextView;
    private TextView set2TextView;
    private TextView maskAnswer2TextView;

    private LinearLayout backgroundView;

    private LinearLayout question1Block;
    private LinearLayout answer1Block;
    private LinearLayout question2Block;
    private LinearLayout answer2Block;

    private Switch maskAnswer1Switch;
    private Switch maskAnswer2Switch;

    private View question1ErrorBar;
    private View answer1ErrorBar;
    private View question2ErrorBar;
    private View answer2ErrorBar;

    private EditText question1EditText;
    private EditText answer1EditText;
    private EditText question2EditText;
    private EditText answer2EditText;

    /**
     * Duration handed to the confirm button animations and to every field shake.
     */
    private final long ANIMATION_DURATION = 300;
    /**
     * Tracks whether the confirm button is currently enabled. enableConfirmButton and
     * disableConfirmButton flip it and return early when it already matches, so repeated edits do
     * not rerun the animation.
     */
    private boolean didMadeChanges = false;

    public AuthenticationQAView(Context context) {
        super(context);
        initialize(context);
    }

    public AuthenticationQAView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AuthenticationQAView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AuthenticationQAView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Sets the listener for the view.
     *
     * The custom activity should set it to be able to be notified when the confirm button is pressed.
     */
    public void setListener(AuthenticationQAViewListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Set a validation object on the view.
     *
     * If the validation passed is null we'll set default values on the masking options.
     */
    public void setCurrentValidation(@Nullable RecipientValidation currentValidation) {
        // Prefills the fields at once, so call this after construction. A later call with a
        // question-answer validation overwrites whatever the user typed.
        this.currentValidation = currentValidation;
        updateUIForValidation();
    }

    // ------------- Initialization
    private void initialize(Context context) {
        // In the layout editor preview this returns before inflation, leaving every view field
        // null.
        if (isInEditMode()) return;

        // Order matters: the listeners and the styling both use the views found here.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Logs the screen on each attach, so detaching and reattaching the same view logs it
        // again.
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.Q_AND_A_AUTHENTICATION_SCREEN);
    }

    private void getReferences(Context context) {
        // Inflates the layout with this view as its parent, so the children become part of this
        // LinearLayout. The casts below fail if a layout ID refers to a different widget type.
        View view = inflate(context, R.layout.view_recipient_validation_question_answer, this);

        closeButton = (Button) view.findViewById(R.id.recipientValidationQA_closeButton);
        confirmButton = (Button) view.findViewById(R.id.recipientValidationQA_confirmButton);
        titleTextView = (TextView) view.findViewById(R.id.recipientValidationQA_titleTextView);
        detailsTextView = (TextView) view.findViewById(R.id.recipientValidationQA_detailsTextView);
        requiredFieldsTextView = (TextView) view.findViewById(R.id.recipientValidationQA_requiredFieldsTextView);
        descriptionTextView = (TextView) view.findViewById(R.id.recipientValidationQA_descriptionTextView);
        set1TextView = (TextView) view.findViewById(R.id.recipientValidationQA_set1_textView);
        maskAnswer1TextView = (TextView) view.findViewById(R.id.recipientValidationQA_maskAnswer1_textView);
        set2TextView = (TextView) view.findViewById(R.id.recipientValidationQA_set2_textView);
        maskAnswer2TextView = (TextView) view.findViewById(R.id.recipientValidationQA_maskAnswer2_textView);

        backgroundView = (LinearLayout) view.findViewById(R.id.recipientValidationQA_backgroundView);

        question1Block = (LinearLayout) view.findViewById(R.id.recipientValidationQA_question1_block);
        answer1Block = (LinearLayout) view.findViewById(R.id.recipientValidationQA_answer1_block);
        question2Block = (LinearLayout) view.findViewById(R.id.recipientValidationQA_question2_block);
        answer2Block = (LinearLayout) view.findViewById(R.id.recipientValidationQA_answer2_block);

        maskAnswer1Switch = (Switch) view.findViewById(R.id.recipientValidationQA_maskAnswer1_switch);
        maskAnswer2Switch = (Switch) view.findViewById(R.id.recipientValidationQA_maskAnswer2_switch);

        question1ErrorBar = (View) view.findViewById(R.id.recipientValidationQA_question1_errorBar);
        answer1ErrorBar = (View) view.findViewById(R.id.recipientValidationQA_answer1_errorBar);
        question2ErrorBar = (View) view.findViewById(R.id.recipientValidationQA_question2_errorBar);
        answer2ErrorBar = (View) view.findViewById(R.id.recipientValidationQA_answer2_errorBar);

        question1EditText = (EditText) view.findViewById(R.id.recipientValidationQA_question1_editText);
        answer1EditText = (EditText) view.findViewById(R.id.recipientValidationQA_answer1_editText);
        question2EditText = (EditText) view.findViewById(R.id.recipientValidationQA_question2_editText);
        answer2EditText = (EditText) view.findViewById(R.id.recipientValidationQA_answer2_editText);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);

        question1EditText.setOnEditorActionListener(this);
        answer1EditText.setOnEditorActionListener(this);
        question2EditText.setOnEditorActionListener(this);
        answer2EditText.setOnEditorActionListener(this);

        question1EditText.addTextChangedListener(textChangedListener);
        answer1EditText.addTextChangedListener(textChangedListener);
        question2EditText.addTextChangedListener(textChangedListener);
        answer2EditText.addTextChangedListener(textChangedListener);

        maskAnswer1Switch.setOnCheckedChangeListener(this);
        maskAnswer2Switch.setOnCheckedChangeListener(this);
    }

    private void setupUI() {
        // Each font is applied only when it loads; when loading returns null, the widgets keep
        // their default typeface.
        Typeface fontBold = Util.getFontFromResources(R.raw.ios_esl_font);
        if (fontBold != null) {
            closeButton.setTypeface(fontBold);

            confirmButton.setTypeface(fontBold);
        }

        Typeface normalFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (normalFont != null) {
            titleTextView.setTypeface(normalFont);
            detailsTextView.setTypeface(normalFont);
            requiredFieldsTextView.setTypeface(normalFont);

            descriptionTextView.setTypeface(normalFont);
            set1TextView.setTypeface(normalFont);
            maskAnswer1TextView.setTypeface(normalFont);
            set2TextView.setTypeface(normalFont);
            maskAnswer2TextView.setTypeface(normalFont);

            question1EditText.setTypeface(normalFont);
            answer1EditText.setTypeface(normalFont);
            question2EditText.setTypeface(normalFont);
            answer2EditText.setTypeface(normalFont);
        }

        // INVISIBLE rather than GONE keeps the bars' space, so showing an error later does not
        // shift the layout.
        question1ErrorBar.setVisibility(View.INVISIBLE);
        answer1ErrorBar.setVisibility(View.INVISIBLE);
        question2ErrorBar.setVisibility(View.INVISIBLE);
        answer2ErrorBar.setVisibility(View.INVISIBLE);

        set1TextView.setText(getContext().getResources().getString(R.string.Set) + " 1:");
        set2TextView.setText(getContext().getResources().getString(R.string.Set) + " 2:");

        // The asterisk marks set 1 as required. The set 2 hints have none because that set is
        // optional unless started, as validateEnteredInfo enforces.
        question1EditText.setHint(getContext().getResources().getString(R.string.question) + " 1*");
        answer1EditText.setHint(getContext().getResources().getString(R.string.answer) + " 1*");
        question2EditText.setHint(getContext().getResources().getString(R.string.question) + " 2");
        answer2EditText.setHint(getContext().getResources().getString(R.string.answer) + " 2");

        // Set to true first so that disableConfirmButton does not return early; this forces the
        // button into its disabled state without animation.
        didMadeChanges = true;
        disableConfirmButton(false);
    }

    private void updateUIForValidation() {
        // Without a question-answer validation only the masking switches are set, both from the
        // identity's masking default; the text fields are left as they are.
        if (currentValidation == null || currentValidation.getType() != RecipientValidation.Type.QUESTION_ANSWER) {

            maskAnswer1Switch.setChecked(Identity.getIdentity().isMaskResponse());
            maskAnswer2Switch.setChecked(Identity.getIdentity().isMaskResponse());

            return;
        }

        // These setters can fire onCheckedChanged and the text watcher, which enable the confirm
        // button. The animated disable at the end undoes that, so prefilled values do not count as
        // a user change.
        maskAnswer1Switch.setChecked(currentValidation.isMaskAnswer1());
        question1EditText.setText(currentValidation.getQuestion1());
        answer1EditText.setText(currentValidation.getAnswer1());

        maskAnswer2Switch.setChecked(currentValidation.isMaskAnswer2());
        question2EditText.setText(currentValidation.getQuestion2());
        answer2EditText.setText(currentValidation.getAnswer2());

        disableConfirmButton(true);
    }

    // -----------------------------------
    // ---------------- Helpers
    // -----------------------------------


    private void enableConfirmButton(boolean animated) {
        // Already enabled: skip, so each burst of typing animates the button only once.
        if (didMadeChanges) return;

        Util.enableButtonAnimated(confirmButton, animated, ANIMATION_DURATION);
        didMadeChanges = true;
    }

    private void disableConfirmButton(boolean animated) {
        // Already disabled: skip, so repeated failed confirms do not replay the animation.
        if (!didMadeChanges) return;

        Util.disableButtonAnimated(confirmButton, animated, ANIMATION_DURATION);
        didMadeChanges = false;
    }

    /**
     * Check that questions and answers set by the client are correct.
     *
     * @param shouldUpdateUI if true, UI will be updated to mark with red errors blocks that are not correct
     * @return boolean result of validation
     */
    private boolean validateEnteredInfo(boolean shouldUpdateUI) {
        // All four checks run before combining, so each field's own result is available for
        // marking even when an earlier one fails.
        boolean isValidQuestion1 = validateQuestionOne();
        boolean isValidAnswer1 = validateAnswerOne();
        boolean isValidQuestion2 = validateQuestionTwo();
        boolean isValidAnswer2 = validateAnswerTwo();

        // Example: question 1 "Pet?" with answer 1 "Rex" and both set 2 fields blank gives
        // isSet1Valid true and set 2 not started, so the result is true. Typing " pet? " as
        // question 2 starts set 2 but fails validateQuestionTwo, so the result is false and both
        // set 2 fields are marked.
        boolean isSet1Valid = isValidQuestion1 && isValidAnswer1;
        boolean isSet2Valid = isValidQuestion2 && isValidAnswer2;

        // Set 2 counts as started when either of its fields holds non-blank text. A question 2
        // equal to question 1 still starts set 2 and then fails its check.
        boolean isAnySet2FieldAdded = ((question2EditText.getText() != null) && (!question2EditText.getText().toString().trim().isEmpty())) || isValidAnswer2;

        // Set 1 is required in every case; set 2 joins the result only once it is started.
        boolean isCorrectlyAdded = isSet1Valid;

        // If any set 2 field added
        if (isAnySet2FieldAdded) {
            isCorrectlyAdded = isSet1Valid && isSet2Valid;

            if (shouldUpdateUI) {
                updateUIForQuestionOneValidation(isValidQuestion1);
                updateUIForAnswerOneValidation(isValidAnswer1);

                updateUIForQuestionTwoValidation(isValidQuestion2);
                updateUIForAnswerTwoValidation(isValidAnswer2);
            }
        }
        else {
            // Only need to check set 1
            if (shouldUpdateUI) {
                updateUIForQuestionOneValidation(isValidQuestion1);
                updateUIForAnswerOneValidation(isValidAnswer1);

                // Reset UI for second set
                updateUIForQuestionTwoValidation(true);
                updateUIForAnswerTwoValidation(true);
            }
        }

        return isCorrectlyAdded;
    }

    private boolean validateQuestionOne() {
        // A null text fails, and so does text that is empty after trimming, so whitespace-only
        // input counts as blank.
        return (question1EditText.getText() != null) && (!question1EditText.getText().toString().trim().isEmpty());
    }

    private boolean validateAnswerOne() {
        return (answer1EditText.getText() != null) && (!answer1EditText.getText().toString().trim().isEmpty());
    }

    private boolean validateQuestionTwo() {
        // Question 2 must be non-blank and, when question 1 is filled, must differ from it after
        // trimming and lowercasing. If question 1 is blank, the comparison is skipped and set 1
        // fails on its own.
        return (question2EditText.getText() != null) && (!question2EditText.getText().toString().trim().isEmpty()) &&
                (!validateQuestionOne() || (!question1EditText.getText().toString().trim().toLowerCase().equals(question2EditText.getText().toString().trim().toLowerCase())));
    }

    private boolean validateAnswerTwo() {
        return (answer2EditText.getText() != null) && (!answer2EditText.getText().toString().trim().isEmpty());
    }

    /**
     * A valid field only hides its bar. An invalid one shows the bar and shakes its whole block
     * each time validation runs with UI updates; the three methods below behave the same for their
     * fields.
     */
    private void updateUIForQuestionOneValidation(boolean isValid) {
        if (isValid) {
            question1ErrorBar.setVisibility(View.INVISIBLE);
        }
        else {
            question1ErrorBar.setVisibility(View.VISIBLE);
            ViewUtil.shakeView(question1Block, 10.0f, ANIMATION_DURATION, null);
        }
    }

    private void updateUIForAnswerOneValidation(boolean isValid) {
        if (isValid) {
            answer1ErrorBar.setVisibility(View.INVISIBLE);
        }
        else {
            answer1ErrorBar.setVisibility(View.VISIBLE);
            ViewUtil.shakeView(answer1Block, 10.0f, ANIMATION_DURATION, null);
        }
    }

    private void updateUIForQuestionTwoValidation(boolean isValid) {
        if (isValid) {
            question2ErrorBar.setVisibility(View.INVISIBLE);
        }
        else {
            question2ErrorBar.setVisibility(View.VISIBLE);
            ViewUtil.shakeView(question2Block, 10.0f, ANIMATION_DURATION, null);
        }
    }

    private void updateUIForAnswerTwoValidation(boolean isValid) {
        if (isValid) {
            answer2ErrorBar.setVisibility(View.INVISIBLE);
        }
        else {
            answer2ErrorBar.setVisibility(View.VISIBLE);
            ViewUtil.shakeView(answer2Block, 10.0f, ANIMATION_DURATION, null);
        }
    }

    // -----------------------------------
    // ---------------- Listeners
    // -----------------------------------

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.recipientValidationQA_closeButton) {
            // Close needs no validation and leaves currentValidation untouched; dismissing the
            // view is up to the listener.
            if ((listener != null) && (listener.get() != null)) { listener.get().QA_authView_didTapCloseButton(this); }
        }
        else if (view.getId() == R.id.recipientValidationQA_confirmButton) {
            // Add the info to the validation
            Util.hideSoftKeyboard(this);

            // Passing true marks each failing field with its error bar and a shake.
            if (validateEnteredInfo(true)) {

                // Values are trimmed before storing, matching the trimmed checks that just passed.
                String question1 = question1EditText.getText().toString().trim();
                String answer1 = answer1EditText.getText().toString().trim();
                String question2 = question2EditText.getText().toString().trim();
                String answer2 = answer2EditText.getText().toString().trim();

                // A view opened without a validation creates one here. It stays in
                // currentValidation, so a second confirm updates the same object.
                if (currentValidation == null) {
                    currentValidation = new RecipientValidation();
                }
                // Switch states are read at confirm time, so toggles made after prefilling are
                // kept.
                currentValidation.setValidationQandA(question1, answer1, maskAnswer1Switch.isChecked(), question2, answer2, maskAnswer2Switch.isChecked());

                if ((listener != null) && (listener.get() != null)) { listener.get().QA_authView_didTapConfirmButton(this, currentValidation); }
            }
            else {
                // Failing validation disables the button; the next text edit or switch toggle
                // enables it again through enableConfirmButton.
                disableConfirmButton(true);
            }
        }
        else if (view.getId() == R.id.recipientValidationQA_backgroundView) {
            // Tapping outside the fields only dismisses the keyboard.
            Util.hideSoftKeyboard(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Next moves focus down the four fields in order. From answer 2 no case matches, so false
        // is returned and the system handles the action.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {

            // Switch focus to the next editText
            if (question1EditText.hasFocus()) {
                answer1EditText.requestFocus();
                return true;
            }
            else if (answer1EditText.hasFocus()) {
                question2EditText.requestFocus();
                return true;
            }
            else if (question2EditText.hasFocus()) {
                answer2EditText.requestFocus();
                return true;
            }
        }
        else if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Hide the keyboard
            Util.hideSoftKeyboard(this);
            return true;
        }

        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any toggle, including one made by setChecked in updateUIForValidation, counts as a
        // change and enables confirm.
        enableConfirmButton(true);
    }

    /**
     * Shared by all four text fields. Every keystroke reaches enableConfirmButton, which returns
     * early once the button is enabled.
     */
    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            enableConfirmButton(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Keep
    public interface AuthenticationQAViewListener {
        /**
         * Listener to be notified when confirm button is pressed.
         * It will pass the current RecipientValidation object.
         *
         * @param authenticationQAView the view that calls the completion
         * @param validation validation object with user's questions and answers already set
         */
        void QA_authView_didTapConfirmButton(AuthenticationQAView authenticationQAView, RecipientValidation validation);

        /**
         * Listener to be notified when close button is pressed.
         *
         * @param authenticationQAView the view that calls the completion
         */
        void QA_authView_didTapCloseButton(AuthenticationQAView authenticationQAView);
    }
}
