/*
 * A settings panel for one text-area form field: it inflates its layout into itself, copies a
 * Field's name, default value, max length and required flag into input widgets, and writes them
 * back to that Field when confirm is tapped. A host calls setListener for close and confirm
 * callbacks and setCorrespondingField to load data, then reads the edited Field through
 * getCorrespondingField after the confirm callback. The first user edit enables the confirm button
 * once, tracked by didMadeChangesToSettings, while the clear button follows whether the default
 * value text is empty. Max length is clamped to 1..MAX_LENGTH_LIMIT on background tap, keyboard
 * done and save.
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
public class TextAreaSettingsView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

    /**
     * Upper bound for max length and also the fallback when a stored max length is zero or
     * negative, so a stored 10000 shows as 4000 and a stored 0 also shows as 4000.
     */
    public static final int MAX_LENGTH_LIMIT = 4000;

    // Configuration
    private final long ANIMATION_DURATION = 300;

    // References
    private LinearLayout backgroundView;
    private Button closeButton;
    private Button confirmButton;
    private Button clearButton;
    private EditText nameTextField;
    private EditText defaultValueTextArea;
    private EditText maxLengthTextField;
    private Switch isRequiredSwitch;
    private TextView titleTextView;
    private TextView detailsTextView;
    private TextView requiredFieldsTextView;
    private TextView defaultValueTextView;
    private TextView maxLengthTextView;
    private TextView isRequiredTextView;

    // Listener
    private TextAreaSettingsViewListener listener;

    // Data models
    @Nullable
    private Field correspondingField;

    // State
    private boolean didMadeChangesToSettings = false;
    /**
     * Mirrors whether the value watcher last enabled the clear button, so afterTextChanged
     * animates only when the text goes between empty and non-empty rather than on every keystroke.
     */
    private boolean isClearButtonAvailable = false;

    @Keep
    public interface TextAreaSettingsViewListener {
        void textAreaSettingsView_closeButtonTapped(TextAreaSettingsView settingsView);

        // Data should be available through getCorrespondingField
        void textAreaSettingsView_confirmButtonTapped(TextAreaSettingsView settingsView);
    }

    public TextAreaSettingsView(Context context) {
        super(context);
        initialize(context);
    }

    public TextAreaSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TextAreaSettingsView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextAreaSettingsView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    // Getter
    @Nullable
    public Field getCorrespondingField() {
        return correspondingField;
    }

    // Setter
    public void setListener(TextAreaSettingsViewListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the field into the inputs and then resets confirm again, so a freshly loaded field
     * starts with nothing to save; with null the inputs keep their previous text and only the
     * buttons and change flag are reset.
     */
    public void setCorrespondingField(@Nullable Field correspondingField) {
        this.correspondingField = correspondingField;
        updateUIForNewField();
        Util.disableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
    }

    // Initialize
    private void initialize(Context context) {
        // In the layout editor nothing is inflated and every widget reference stays null, so no
        // other method may run there.
        if(isInEditMode()) {
            return;
        }
        getReferences(context);
        setupListeners();
        setupUI();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on each attach, so re-adding the same view logs the screen again.
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.TEXT_AREA_SETTINGS_SCREEN);
    }

    private void getReferences(Context context) {
        // Because this view is passed as the root, the layout's children are added to this
        // LinearLayout and the returned view is this view itself.
        View view = inflate(context, R.layout.view_text_area_settings, this);
        backgroundView = (LinearLayout) view.findViewById(R.id.TextAreaSettings_BackgroundView);
        closeButton = (Button) view.findViewById(R.id.TextAreaSettings_CloseButton);
        confirmButton = (Button) view.findViewById(R.id.TextAreaSettings_ConfirmButton);
        clearButton = (Button) view.findViewById(R.id.TextAreaSettings_ClearButton);
        nameTextField = (EditText) view.findViewById(R.id.TextAreaSettings_NameTextField);
        isRequiredSwitch = (Switch) view.findViewById(R.id.TextAreaSettings_isRequiredSwitch);
        defaultValueTextArea = (EditText) view.findViewById(R.id.TextAreaSettings_DefaultValue);
        maxLengthTextField = (EditText) view.findViewById(R.id.TextAreaSettings_MaxLengthTextField);
        titleTextView = (TextView) view.findViewById(R.id.TextAreaSettings_titleTextView);
        detailsTextView = (TextView) view.findViewById(R.id.TextAreaSettings_detailsTextView);
        requiredFieldsTextView = (TextView) view.findViewById(R.id.TextAreaSettings_requiredFieldsTextView);
        defaultValueTextView = (TextView) view.findViewById(R.id.TextAreaSettings_defaultValueTextView);
        maxLengthTextView = (TextView) view.findViewById(R.id.TextAreaSettings_maxLengthTextView);
        isRequiredTextView = (TextView) view.findViewById(R.id.TextAreaSettings_isRequiredTextView);
    }

    /**
     * The name and max length fields share one watcher that only marks the settings changed; the
     * default value area has its own watcher that also drives the clear button; only the two
     * single-line fields get editor actions.
     */
    private void setupListeners() {
        backgroundView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        isRequiredSwitch.setOnCheckedChangeListener(this);
        nameTextField.setOnEditorActionListener(this);
        maxLengthTextField.setOnEditorActionListener(this);
        nameTextField.addTextChangedListener(textChangedListener);
        defaultValueTextArea.addTextChangedListener(valueTextChangedListener);
        maxLengthTextField.addTextChangedListener(textChangedListener);
    }

    /**
     * Both buttons start in the disabled state; icon and regular fonts are applied only when Util
     * returns a non-null Typeface, otherwise the layout's fonts stay.
     */
    private void setupUI() {

        // Update the buttons
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);
        Util.disableButtonAnimated(clearButton, false, ANIMATION_DURATION);

        // Update icon fonts
        final Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iconFont != null) {
            closeButton.setTypeface(iconFont);
            confirmButton.setTypeface(iconFont);
            clearButton.setTypeface(iconFont);
        }

        // Update regular fonts
        final Typeface regularFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (regularFont != null) {
            nameTextField.setTypeface(regularFont);
            defaultValueTextArea.setTypeface(regularFont);
            maxLengthTextField.setTypeface(regularFont);
            titleTextView.setTypeface(regularFont);
            detailsTextView.setTypeface(regularFont);
            requiredFieldsTextView.setTypeface(regularFont);
            defaultValueTextView.setTypeface(regularFont);
            maxLengthTextView.setTypeface(regularFont);
            isRequiredTextView.setTypeface(regularFont);
        }
    }

    // Update UI
    private void updateUIForNewField() {
        // The setText and setChecked calls below fire the text watchers and the switch listener,
        // which set didMadeChangesToSettings and enable confirm; the reset at the end of this
        // method undoes that.
        if(correspondingField != null) {
            // Name
            String name = "";
            if(correspondingField.getName() != null && !correspondingField.getName().isEmpty()) {
                name = correspondingField.getName();
            }
            nameTextField.setText(name);

            // Default Value
            String value = "";
            if(correspondingField.getValue() != null) {
                value = correspondingField.getValue();
            }
            defaultValueTextArea.setText(value);

            // Max Length
            int maxLength = correspondingField.getDefaultValidation().getMaxLength();
            // Example: 150 stays 150, 9000 becomes 4000, and 0 or -5 pass the min unchanged and
            // are then replaced by 4000 below.
            maxLength = Math.min(maxLength, MAX_LENGTH_LIMIT);
            if(maxLength <= 0) {
                maxLength = MAX_LENGTH_LIMIT;
            }
            maxLengthTextField.setText(String.valueOf(maxLength));

            isRequiredSwitch.setChecked(correspondingField.getDefaultValidation().isRequired());
        }

        // Reset buttons
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);
        // The clear button is set from the text just loaded, regardless of what the value watcher
        // did during setText.
        if (defaultValueTextArea.getText() != null && !defaultValueTextArea.getText().toString().isEmpty()) {
            Util.enableButtonAnimated(clearButton, false, ANIMATION_DURATION);
        } else {
            Util.disableButtonAnimated(clearButton, false, ANIMATION_DURATION);
        }

        // Must come after the setText calls, or the watchers' programmatic edits would count as
        // user changes.
        didMadeChangesToSettings = false;
    }

    // OnClickListener
    @Override
    public void onClick(View view) {
        // Hides the keyboard and normalises max length; unlike the done action, text that does not
        // parse, such as empty text, is left as typed because the exception is ignored.
        if (view.getId() == R.id.TextAreaSettings_BackgroundView) {
            Util.hideSoftKeyboard(this);

            // Update max length field
            try {
                int previous = Integer.valueOf(maxLengthTextField.getText().toString());
                int maxLength = Math.max(1, previous);
                maxLength = Math.min(maxLength, MAX_LENGTH_LIMIT);
                // Rewrites only when clamping changed the number, e.g. "0" becomes "1" and "9000"
                // becomes "4000" while "150" is untouched; the rewrite fires the shared watcher
                // and so can enable confirm.
                if (maxLength != previous) {
                    maxLengthTextField.setText(String.valueOf(maxLength));
                }
            } catch (Exception e) {
            }
        } else if (view.getId() == R.id.TextAreaSettings_CloseButton) {

            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_CANCEL, null);

            if (listener != null) {
                listener.textAreaSettingsView_closeButtonTapped(this);
            }
        } else if (view.getId() == R.id.TextAreaSettings_ConfirmButton) {

            // Writes every input back into the field before notifying the listener, so the
            // listener sees the saved values.
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_SAVE, null);

            // Update the field
            if (correspondingField != null) {

                // Update name
                String name = null;
                if (nameTextField.getText() != null) {
                    name = nameTextField.getText().toString();
                }
                // The name is stored exactly as typed, so an empty box saves an empty name rather
                // than null.
                correspondingField.setName(name);

                // Update value
                String value = null;
                if(defaultValueTextArea.getText() != null) {
                    value = defaultValueTextArea.getText().toString();
                }
                correspondingField.setValue(value);

                // Update max Length
                int maxLength = MAX_LENGTH_LIMIT;
                // The typed text is clamped to 1..MAX_LENGTH_LIMIT. It falls back to
                // MAX_LENGTH_LIMIT only when the text does not parse, such as empty text.
                try {
                    maxLength = Math.min(Math.max(1, Integer.parseInt(maxLengthTextField.getText().toString())), MAX_LENGTH_LIMIT);
                } catch (Exception e) {
                }
                // Assumes the field has a default validation object, as updateUIForNewField does.
                correspondingField.getDefaultValidation().setMaxLength(maxLength);

                // Update required status
                correspondingField.getDefaultValidation().setRequired(isRequiredSwitch.isChecked());
            }

            // The listener is notified even when no field is loaded, in which case nothing was
            // written.
            if (listener != null) {
                listener.textAreaSettingsView_confirmButtonTapped(this);
            }
        } else if (view.getId() == R.id.TextAreaSettings_ClearButton) {
            // Clearing fires the value watcher, which marks the change and disables the clear
            // button when it was available; the explicit calls below repeat that for when the
            // watcher did nothing.
            defaultValueTextArea.setText("");

            Util.disableButtonAnimated(clearButton, true, ANIMATION_DURATION);
            if (!didMadeChangesToSettings) {
                Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
                didMadeChangesToSettings = true;
            }
        }
    }

    // OnCheckedChangeListener
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Any toggle counts as a change, even toggling back to the loaded value, and confirm stays
        // enabled.
        if (compoundButton.getId() == R.id.TextAreaSettings_isRequiredSwitch) {
            if (!didMadeChangesToSettings) {
                Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
                didMadeChangesToSettings = true;
            }
        }
    }

    // OnTextChangeListener
    TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Only the first change enables confirm; later edits skip the animation, and typing
            // back the original text does not disable it again.
            if (!didMadeChangesToSettings) {
                Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
                didMadeChangesToSettings = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Shared by the default value area only; besides marking changes it keeps the clear button in
     * step with whether the text is empty.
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
        public void afterTextChanged(Editable s) {
            // The value text field
            if(s.toString().length() > 0) {
                // Example: typing "a" into an empty box enables clear once; deleting it back to ""
                // disables it once.
                if(!isClearButtonAvailable) {
                    Util.enableButtonAnimated(clearButton, true, ANIMATION_DURATION);
                    isClearButtonAvailable = true;
                }
            } else {
                if(isClearButtonAvailable) {
                    Util.disableButtonAnimated(clearButton, true, ANIMATION_DURATION);
                    isClearButtonAvailable = false;
                }
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Fires for the name field as well as the max length field, so pressing done in either
        // normalises max length; text that does not parse becomes "4000" and valid text is always
        // rewritten clamped, e.g. "0" becomes "1".
        if (i == EditorInfo.IME_ACTION_DONE) {
            Util.hideSoftKeyboard(this);

            // Update max length field
            try {
                int maxLength = Math.max(1, Integer.parseInt(maxLengthTextField.getText().toString()));
                maxLength = Math.min(maxLength, MAX_LENGTH_LIMIT);
                maxLengthTextField.setText(String.valueOf(maxLength));
            } catch (Exception e) {
                maxLengthTextField.setText(String.valueOf(MAX_LENGTH_LIMIT));
            }

            return true;
        } else if (i == EditorInfo.IME_ACTION_NEXT) {
            defaultValueTextArea.requestFocus();
            return true;
        }

        // Other actions return false so the editor's default handling still runs.
        return false;
    }
}
