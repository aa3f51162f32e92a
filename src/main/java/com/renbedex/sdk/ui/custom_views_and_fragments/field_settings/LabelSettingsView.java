/*
 * Shows an editor for a Field's name and default value and writes them back to the field when the
 * user confirms. Construction inflates the layout, finds the child views, wires the click,
 * editor-action and text listeners, and applies fonts. setCorrespondingField loads the field's
 * text into the two inputs and resets the confirm and clear buttons. Any later edit enables
 * confirm once, and confirm copies both texts into the field before notifying the listener. The
 * flags didMadeChangesToSettings and isClearButtonAvailable record each button's current state so
 * that an enable or disable animation is not started again for a button already in that state.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.field_settings;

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
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

@Keep
public class LabelSettingsView extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Passed to every animated enable or disable call in this view, so all button transitions
     * share one duration.
     */
    private final long ANIMATION_DURATION = 300;

    private Button closeButton, confirmButton, clearButton;
    private TextView titleTextView, detailsTextView, requiredFieldsTextView, defaultValueTextView;
    private EditText nameTextField, defaultValueTextField;
    private LinearLayout backgroundView;

    // data
    private boolean didMadeChangesToSettings = false;
    /**
     * Mirrors whether clearButton is currently enabled, so the value watcher only animates when
     * the state actually flips.
     */
    private boolean isClearButtonAvailable = false;

    @Nullable
    private Field correspondingField;

    // listeners
    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            enableConfirmButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // do nothing
        }
    };

    @Nullable
    private LabelSettingsViewListener listener;

    /**
     * Host callbacks; the view only reports taps, and closing or dismissing it is left to the
     * implementer.
     */
    @Keep
    public interface LabelSettingsViewListener {
        void labelSettingsView_closeButtonTapped(LabelSettingsView view);

        void labelSettingsView_confirmButtonTapped(LabelSettingsView view);
    }

    public void setListener(@Nullable LabelSettingsViewListener listener) {
        this.listener = listener;
    }

    public LabelSettingsView(Context context) {
        super(context);
        initialize(context);
    }

    public LabelSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LabelSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public LabelSettingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * The final animated disable runs after updateUIForNewField, so the confirm button ends
     * disabled even though filling the inputs fired their text watchers.
     */
    public void setCorrespondingField(@Nullable Field correspondingField) {
        this.correspondingField = correspondingField;
        updateUIForNewField();
        Util.disableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
    }

    @Nullable
    public Field getCorrespondingField() {
        return correspondingField;
    }

    private void initialize(Context context) {
        // In the layout editor nothing is inflated, so every view reference stays null.
        if (isInEditMode()) {
            return;
        }
        getReferences(context);
        setupListeners();
        setupUI();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.LABEL_SETTINGS_SCREEN);
    }

    private void getReferences(Context context) {
        View rootView = inflate(context, R.layout.view_label_setings, this);

        closeButton = rootView.findViewById(R.id.LabelSettings_CloseButton);
        confirmButton = rootView.findViewById(R.id.LabelSettings_ConfirmButton);
        clearButton = rootView.findViewById(R.id.LabelSettings_ClearButton);

        titleTextView = rootView.findViewById(R.id.LabelSettings_titleTextView);
        detailsTextView = rootView.findViewById(R.id.LabelSettings_detailsTextView);
        requiredFieldsTextView = rootView.findViewById(R.id.LabelSettings_requiredFieldsTextView);
        defaultValueTextView = rootView.findViewById(R.id.LabelSettings_defaultValueTextView);

        nameTextField = rootView.findViewById(R.id.LabelSettings_NameTextField);
        defaultValueTextField = rootView.findViewById(R.id.LabelSettings_DefaultValueTextField);

        backgroundView = rootView.findViewById(R.id.LabelSettings_BackgroundView);
    }

    private void setupListeners() {

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);

        nameTextField.setOnEditorActionListener(this);
        defaultValueTextField.setOnEditorActionListener(this);

        nameTextField.addTextChangedListener(textChangedListener);
        // Both watcher fields are assigned before initialize runs, because Java runs field
        // initializers right after super() returns; this holds even for the one declared after the
        // constructors.
        defaultValueTextField.addTextChangedListener(valueTextChangedListener);
    }

    private TextWatcher valueTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            enableConfirmButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Shows clearButton only while the default value has text; for example, typing "a"
            // into an empty box enables it, and deleting that character disables it again.
            if (editable.toString().length() > 0) {
                if (!isClearButtonAvailable) {
                    Util.enableButtonAnimated(clearButton, true, ANIMATION_DURATION);
                    isClearButtonAvailable = true;
                }
            } else if (isClearButtonAvailable) {
                Util.disableButtonAnimated(clearButton, true, ANIMATION_DURATION);
                isClearButtonAvailable = false;
            }
        }
    };

    private void setupUI() {
        Typeface typeface = Util.getFontFromResources(R.raw.ios_esl_font);

        if (typeface != null) {
            closeButton.setTypeface(typeface);
            confirmButton.setTypeface(typeface);
            clearButton.setTypeface(typeface);
        }

        typeface = Util.getFontFromResources(R.raw.roboto_regular);
        if (typeface != null) {
            titleTextView.setTypeface(typeface);
            detailsTextView.setTypeface(typeface);
            requiredFieldsTextView.setTypeface(typeface);
            defaultValueTextView.setTypeface(typeface);

            nameTextField.setTypeface(typeface);
            defaultValueTextField.setTypeface(typeface);
        }

        // The initial state is disabled without animation, because nothing has been edited yet.
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);
    }

    private void updateUIForNewField() {

        if (correspondingField != null) {
            // setup name text field
            String textToDisplay = "";

            // An empty or null name is shown as an empty input.
            if (correspondingField.getName() != null && !correspondingField.getName().isEmpty()) {
                textToDisplay = correspondingField.getName();
            }

            // setText fires textChangedListener, which sets didMadeChangesToSettings and enables
            // confirm; the reset further down undoes that, so it must stay after both setText
            // calls.
            nameTextField.setText(textToDisplay);

            // setup default value text field
            textToDisplay = "";

            if (correspondingField.getValue() != null) {
                textToDisplay = correspondingField.getValue();
            }

            // setText also runs valueTextChangedListener, which may animate the clear button; the
            // block below then sets its final state without animation.
            defaultValueTextField.setText(textToDisplay);

        }

        // When correspondingField is null, the inputs keep their previous text and only the button
        // states are recomputed from it.
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);

        // check if there is a defaultValue
        if (defaultValueTextField.getText() != null && !defaultValueTextField.getText().toString().isEmpty()) {
            Util.enableButtonAnimated(clearButton, false, ANIMATION_DURATION);
            isClearButtonAvailable = true;
        } else {
            Util.disableButtonAnimated(clearButton, false, ANIMATION_DURATION);
            isClearButtonAvailable = false;
        }

        // Loading a field counts as no change, so the next real keystroke enables confirm again.
        didMadeChangesToSettings = false;
    }

    /**
     * Runs on every text change, but the flag limits the enable animation to the first change
     * after a field is loaded; typing "abc" triggers it once, not three times.
     */
    public void enableConfirmButton() {
        if (!didMadeChangesToSettings) {
            Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
            didMadeChangesToSettings = true;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.LabelSettings_CloseButton) {

            // analytics
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_CANCEL, null);

            if (listener != null) {
                listener.labelSettingsView_closeButtonTapped(this);
            }

        } else if (view.getId() == R.id.LabelSettings_ConfirmButton) {

            // analytics
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_SAVE, null);

            // Field values are written only on confirm; close leaves the field unchanged. A null
            // Editable is stored as null rather than an empty string.
            if (correspondingField != null) {
                String nameValue = nameTextField.getText() != null ? nameTextField.getText().toString() : null;
                correspondingField.setName(nameValue);
                String defaultValue = defaultValueTextField.getText() != null ? defaultValueTextField.getText().toString() : null;
                correspondingField.setValue(defaultValue);
            }

            // The listener is notified even when no field is set, so the host must handle a null
            // getCorrespondingField().
            if (listener != null) {
                listener.labelSettingsView_confirmButtonTapped(this);
            }

        } else if (view.getId() == R.id.LabelSettings_ClearButton) {
            // Clearing the text runs the value watcher, which also sets isClearButtonAvailable to
            // false, and it marks the settings as changed.
            defaultValueTextField.setText("");
            Util.disableButtonAnimated(clearButton, true, ANIMATION_DURATION);
            enableConfirmButton();

        } else if (view.getId() == R.id.LabelSettings_BackgroundView) {
            // Tapping outside the inputs only dismisses the keyboard.
            Util.hideSoftKeyboard(this);
        }

    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Returning true consumes DONE and NEXT; any other action returns false, so the system's
        // default handling applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Util.hideSoftKeyboard(this);
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // NEXT moves focus from the name input to the default-value input; NEXT pressed in the
            // default-value input is still consumed, so focus stays where it is.
            if (nameTextField.hasFocus()) {
                defaultValueTextField.requestFocus();
            }
        } else {
            return false;
        }

        return true;
    }
}
