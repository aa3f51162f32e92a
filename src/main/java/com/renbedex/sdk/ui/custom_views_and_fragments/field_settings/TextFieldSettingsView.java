/*
 * A panel that edits one Field's name, default value, maximum length and required flag.
 * Construction inflates the layout, wires the listeners, applies the fonts and disables both the
 * confirm and clear buttons. setCorrespondingField copies a field into the inputs and resets the
 * change state. After that, the first edit through a text watcher, the switch or the clear button
 * enables confirm, which didMadeChangesToSettings keeps to once per load. Confirm writes the
 * inputs back into the field, with the max length clamped to 1..MAX_LENGTH_LIMIT, and then
 * notifies the listener; close only notifies.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.field_settings;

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
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

@Keep
public class TextFieldSettingsView extends LinearLayout implements View.OnClickListener, Switch.OnCheckedChangeListener, EditText.OnEditorActionListener {

    /**
     * Upper bound for the max length input. It is also used when the field's max length is not
     * positive or when the typed text cannot be parsed on confirm or Done.
     */
    public static final int MAX_LENGTH_LIMIT = 4000;

    //region Variables
    private final long ANIMATION_DURATION = 300;

    //Listener
    private TextFieldSettingsViewListener listener;

    /**
     * When null, the inputs are not loaded, and confirm writes nothing but still notifies the
     * listener.
     */
    @Nullable
    private Field correspondingField;
    /**
     * Set by the first edit after a load, so confirm's enable animation runs only once until
     * updateUIForNewField clears the flag again.
     */
    private boolean didMadeChangesToSettings = false;
    /**
     * Mirrors whether clear is currently enabled, so the value watcher animates it only when the
     * text goes from empty to non-empty or back.
     */
    private boolean isClearButtonAvailable = false;

    //UI
    private Button closeButton;
    private Button confirmButton;
    private Button clearButton;

    private EditText nameTextField;
    private EditText defaultValueTextField;
    private EditText maxLengthTextField;
    private Switch isRequiredSwitch;

    private TextView titleTextView;
    private TextView detailsTextView;
    private TextView defaultValueTextView;
    private TextView maxLengthTextView;
    private TextView isRequiredTextView;

    private LinearLayout backgroundView;

    //endregion

    //region Constructor and initialize

    public TextFieldSettingsView(Context context) {
        super(context);

        initialize(context);
    }

    public TextFieldSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public TextFieldSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextFieldSettingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context);
    }

    //endregion

    //region Getters and setters

    @Nullable
    public Field getCorrespondingField() {
        return correspondingField;
    }

    /**
     * Loads the field into the inputs. With null, the inputs keep their previous text, but the
     * button and flag state is still reset.
     */
    public void setCorrespondingField(@Nullable Field correspondingField) {
        this.correspondingField = correspondingField;

        updateUIForNewField();
        // Disables confirm once more, after the load and with the flag true; updateUIForNewField
        // already disabled it with false.
        Util.disableButtonAnimated(this.confirmButton, true, ANIMATION_DURATION);
    }

    public void setListener(TextFieldSettingsViewListener listener) {
        this.listener = listener;
    }
    //endregion

    //region Overridden methods

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs on every attach, so re-attaching the same view logs the screen again.
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.TEXT_FIELD_SETTINGS_SCREEN);
    }

    //endregion

    //region Private methods

    private void initialize(Context context) {
        // In a layout preview nothing is inflated, so the view references stay null.
        if (isInEditMode()) {
            return;
        }
        // References must be found first, because the listener and font setup below use them.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context) {
        // Inflating with this as root adds the layout's views as children of this view, which is
        // why the lookups below find them.
        View view = inflate(context, R.layout.view_text_field_settings, this);

        closeButton = (Button) view.findViewById(R.id.TextFieldSettings_CloseButton);
        confirmButton = (Button) view.findViewById(R.id.TextFieldSettings_ConfirmButton);
        clearButton = (Button) view.findViewById(R.id.TextFieldSettings_ClearButton);

        nameTextField = (EditText) view.findViewById(R.id.TextFieldSettings_NameTextField);
        defaultValueTextField = (EditText) view.findViewById(R.id.TextFieldSettings_DefaultValue);
        maxLengthTextField = (EditText) view.findViewById(R.id.TextFieldSettings_MaxLengthTextField);
        isRequiredSwitch = (Switch) view.findViewById(R.id.TextFieldSettings_isRequiredSwitch);

        titleTextView = (TextView) view.findViewById(R.id.TextFieldSettings_titleTextView);
        detailsTextView = (TextView) view.findViewById(R.id.TextFieldSettings_detailsTextView);
        defaultValueTextView = (TextView) view.findViewById(R.id.TextFieldSettings_defaultValueTextView);
        maxLengthTextView = (TextView) view.findViewById(R.id.TextFieldSettings_maxLengthTextView);
        isRequiredTextView = (TextView) view.findViewById(R.id.TextFieldSettings_isRequiredTextView);

        backgroundView = (LinearLayout) view.findViewById(R.id.TextFieldSettings_BackgroundView);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        isRequiredSwitch.setOnCheckedChangeListener(this);

        nameTextField.setOnEditorActionListener(this);
        defaultValueTextField.setOnEditorActionListener(this);
        maxLengthTextField.setOnEditorActionListener(this);

        // Name and max length share a watcher that only enables confirm. Default value has its own
        // watcher, which also toggles the clear button.
        nameTextField.addTextChangedListener(textChangedListener);
        defaultValueTextField.addTextChangedListener(valueTextChangedListener);
        maxLengthTextField.addTextChangedListener(textChangedListener);
    }

    private void setupUI() {

        // Each font is applied only when it loads; otherwise the layout's typefaces stay.
        Typeface iosFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iosFont != null) {
            closeButton.setTypeface(iosFont);
            confirmButton.setTypeface(iosFont);
            clearButton.setTypeface(iosFont);
        }
        Typeface robotoFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoFont != null) {
            nameTextField.setTypeface(robotoFont);
            defaultValueTextField.setTypeface(robotoFont);
            maxLengthTextField.setTypeface(robotoFont);
            titleTextView.setTypeface(robotoFont);
            detailsTextView.setTypeface(robotoFont);
            defaultValueTextView.setTypeface(robotoFont);
            maxLengthTextView.setTypeface(robotoFont);
            isRequiredTextView.setTypeface(robotoFont);
        }

        // Both buttons start disabled until a field is loaded or the user edits something.
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);
        Util.disableButtonAnimated(clearButton, false, ANIMATION_DURATION);
    }

    private void updateUIForNewField() {

        if (correspondingField != null) {
            String correspondingFieldName = "";
            if (correspondingField.getName() != null && !correspondingField.getName().isEmpty()) {
                correspondingFieldName = correspondingField.getName();
            }
            nameTextField.setText(correspondingFieldName);

            String correspondingFieldValue = "";
            if (correspondingField.getValue() != null) {
                correspondingFieldValue = correspondingField.getValue();
            }
            defaultValueTextField.setText(correspondingFieldValue);

            // For example, a stored 250 shows 250, a stored 5000 shows 4000, and a stored 0 or
            // negative value becomes 0 or less here and is replaced by 4000.
            int correspondingFieldMaxLength = Math.min(correspondingField.getDefaultValidation().getMaxLength(), MAX_LENGTH_LIMIT);
            if (correspondingFieldMaxLength <= 0) {
                correspondingFieldMaxLength = MAX_LENGTH_LIMIT;
            }
            maxLengthTextField.setText(String.valueOf(correspondingFieldMaxLength));

            // Like setText above, this can fire a change listener when the checked state changes.
            isRequiredSwitch.setChecked(correspondingField.getDefaultValidation().isRequired());
        }

        // Must come after the setText and setChecked calls, because their listeners have just
        // enabled confirm.
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);

        // Clear starts enabled only if the loaded default value is non-empty.
        if (defaultValueTextField.getText() != null && !defaultValueTextField.getText().toString().isEmpty()) {
            Util.enableButtonAnimated(clearButton, false, ANIMATION_DURATION);
            isClearButtonAvailable = true;
        } else {
            Util.disableButtonAnimated(clearButton, false, ANIMATION_DURATION);
            isClearButtonAvailable = false;
        }

        // Undoes the flag set by the listeners during the load, so the user's next real edit
        // enables confirm again.
        didMadeChangesToSettings = false;
    }

    //endregion

    //region onClickListener methods

    @Override
    public void onClick(View v) {
        // Tapping outside the inputs hides the keyboard and normalizes the max length text. For
        // example, "0" becomes "1" and "9000" becomes "4000". Empty or non-numeric text throws,
        // the exception is caught, and the text is left unchanged.
        if (v.getId() == R.id.TextFieldSettings_BackgroundView) {
            Util.hideSoftKeyboard(this);

            try {
                int maxLengthValue = Integer.valueOf(maxLengthTextField.getText().toString());
                maxLengthValue = Math.min(Math.max(1, maxLengthValue), MAX_LENGTH_LIMIT);
                // Rewrites only when clamping changed the value, so an in-range value does not
                // fire the text watcher and does not enable confirm.
                if (maxLengthValue != Integer.valueOf(maxLengthTextField.getText().toString())) {
                    maxLengthTextField.setText(String.valueOf(maxLengthValue));
                }
            } catch (Exception e) {
            }

        } else if (v.getId() == R.id.TextFieldSettings_CloseButton) {

            // The field is never written on close; only confirm copies the inputs into it.
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_CANCEL,null);

            if (listener != null) {
                listener.textFieldSettingsView_closeButtonTapped(this);
            }

        } else if (v.getId() == R.id.TextFieldSettings_ConfirmButton) {

            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_SAVE,null);
            if (correspondingField != null) {
                // A null Editable stores a null name; the same applies to the value below.
                String nameText = null;
                if (nameTextField.getText() != null) {
                    nameText = nameTextField.getText().toString();
                }
                correspondingField.setName(nameText);

                String valueText = null;
                if (defaultValueTextField.getText() != null) {
                    valueText = defaultValueTextField.getText().toString();
                }
                correspondingField.setValue(valueText);

                // A parsed value is clamped to the range 1..MAX_LENGTH_LIMIT. Empty or non-numeric
                // text stores MAX_LENGTH_LIMIT instead.
                int maxLengthValue = MAX_LENGTH_LIMIT;
                try {
                    maxLengthValue = Math.min(Math.max(1, Integer.parseInt(maxLengthTextField.getText().toString())), MAX_LENGTH_LIMIT);
                } catch (Exception e) {
                }
                correspondingField.getDefaultValidation().setMaxLength(maxLengthValue);

                correspondingField.getDefaultValidation().setRequired(isRequiredSwitch.isChecked());
            }

            if (listener != null) {
                listener.textFieldSettingsView_confirmButtonTapped(this);
            }
        } else if (v.getId() == R.id.TextFieldSettings_ClearButton) {
            // This fires valueTextChangedListener, which can already enable confirm and disable
            // clear. The calls below repeat that work behind the same flag checks.
            defaultValueTextField.setText("");

            Util.disableButtonAnimated(clearButton, true, ANIMATION_DURATION);

            if (!didMadeChangesToSettings) {
                Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
                didMadeChangesToSettings = true;
            }

        }
    }

    /**
     * Any switch toggle counts as an edit, including setChecked during a load, which
     * updateUIForNewField then undoes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.TextFieldSettings_isRequiredSwitch) {
            if (!didMadeChangesToSettings) {
                Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
                didMadeChangesToSettings = true;
            }
        }
    }

    //endregion

    //region onEditorAction methods

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done from any of the three inputs normalizes max length and always rewrites its text, so
        // "" becomes "4000" and "-3" becomes "1". Because setText notifies watchers, pressing Done
        // also enables confirm, even when the number is unchanged.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Util.hideSoftKeyboard(this);

            try {
                int maxLengthValue = Integer.parseInt(maxLengthTextField.getText().toString());
                maxLengthValue = Math.min(Math.max(1, maxLengthValue), MAX_LENGTH_LIMIT);
                maxLengthTextField.setText(String.valueOf(maxLengthValue));
            } catch (Exception e) {
                maxLengthTextField.setText(String.valueOf(MAX_LENGTH_LIMIT));
            }

            return true;
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (nameTextField.hasFocus()) {
                defaultValueTextField.requestFocus();
            } else if (defaultValueTextField.hasFocus()) {
                maxLengthTextField.requestFocus();
            }

            return true;
        }
        // Returning false leaves all other editor actions to default handling.
        return false;
    }

    //endregion

    //region TextChanged Listener

    TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Confirm is enabled only on the first change after a load; later keystrokes skip the
            // animation.
            if (!didMadeChangesToSettings) {
                Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
                didMadeChangesToSettings = true;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Default value watcher: it marks a change like the shared watcher and also ties clear's state
     * to whether the text is empty.
     */
    TextWatcher valueTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!didMadeChangesToSettings) {
                Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
                didMadeChangesToSettings = true;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Acts only on a transition. The first character enables clear, and emptying the text
            // disables it, with isClearButtonAvailable preventing repeat animations.
            if (editable.toString().length() > 0) {
                if (!isClearButtonAvailable) {
                    Util.enableButtonAnimated(clearButton, true, ANIMATION_DURATION);
                    isClearButtonAvailable = true;
                }
            } else {
                if (isClearButtonAvailable) {
                    Util.disableButtonAnimated(clearButton, true, ANIMATION_DURATION);
                    isClearButtonAvailable = false;
                }
            }
        }
    };

    //endregion

    //region Protocol

    @Keep
    public interface TextFieldSettingsViewListener {

        /**
         * Called when the close button is tapped, with no change made to the field.
         */
        void textFieldSettingsView_closeButtonTapped(TextFieldSettingsView textFieldSettingsView);

        /**
         * Called after any loaded field has been updated from the inputs, and also when none is
         * loaded.
         */
        void textFieldSettingsView_confirmButtonTapped(TextFieldSettingsView textFieldSettingsView);
    }

    //endregion
}
