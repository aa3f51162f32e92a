/*
 * Edits the settings of one list-type Field: its name, a newline-separated list of options, an
 * optional default value and a required switch. setCorrespondingField copies the field into the
 * inputs and leaves the confirm button disabled. Any later edit to a text input, or a change of
 * the switch, enables confirm once. Confirm validates the inputs, writes them back into the field
 * and then calls the listener. Validation needs at least one non-blank option, and a default value
 * that is either blank or equal to one option line.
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
import com.renbedex.sdk.utility.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class ListSettingsView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {
    public static final int MAX_LENGTH_LIMIT = 4000;
    /**
     * Both durations are final, so every constructor must assign them before initialize runs,
     * because setupUI already passes ANIMATION_DURATION to the button helpers.
     */
    private final long ANIMATION_DURATION;
    private final long SHAKE_ANIMATION_DURATION;
    private LinearLayout backgroundView;
    private Button clearButton;
    private Button closeButton;
    private Button confirmButton;

    /**
     * When null, loading leaves the inputs as they are, and confirm skips the write-back but still
     * notifies the listener.
     */
    @Nullable
    private Field correspondingField;
    private LinearLayout defaultValueBlock;
    private EditText defaultValueTextField;
    private TextView detailsTextView;
    private TextView errorMessageTextView;
    private Switch isRequiredSwitch;
    private TextView isRequiredTextView;
    private TextView listHeaderTextView;
    private EditText listOptionsTextField;
    private ListSettingsViewListener listener;
    private EditText nameTextField;
    /**
     * Gates enableConfirmButton so the confirm button is enabled only on the first edit after a
     * load or a failed confirm.
     */
    private boolean didMadeChangesToSettings = false;
    /**
     * Mirrors whether the clear button is currently enabled, so the options watcher toggles the
     * button only when its state actually changes.
     */
    private boolean isClearButtonAvailable = false;
    private TextView requiredFieldsTextView;
    private TextView titleTextView;
    private LinearLayout textAreaBlock;

    @Keep
    public interface ListSettingsViewListener {
        void listSettingsView_closeButtonTapped(ListSettingsView view);

        void listSettingsView_confirmButtonTapped(ListSettingsView view);
    }

    @Nullable
    public Field getCorrespondingField() {
        return this.correspondingField;
    }

    public void setCorrespondingField(@Nullable Field correspondingField) {
        this.correspondingField = correspondingField;
        updateUIForNewField();
        // Confirm starts disabled for every newly assigned field, including null.
        Util.disableButtonAnimated(this.confirmButton, true, this.ANIMATION_DURATION);
    }

    public void setListener(ListSettingsViewListener listener) {
        this.listener = listener;
    }

    public ListSettingsView(Context context) {
        super(context);
        this.ANIMATION_DURATION = 300L;
        this.SHAKE_ANIMATION_DURATION = 200L;
        initialize(context);
    }

    public ListSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ANIMATION_DURATION = 300L;
        this.SHAKE_ANIMATION_DURATION = 200L;
        initialize(context);
    }

    public ListSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.ANIMATION_DURATION = 300L;
        this.SHAKE_ANIMATION_DURATION = 200L;
        initialize(context);
    }

    @TargetApi(21)
    public ListSettingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.ANIMATION_DURATION = 300L;
        this.SHAKE_ANIMATION_DURATION = 200L;
        initialize(context);
    }

    private void initialize(Context context) {
        // In the layout editor nothing is inflated or wired, so every view reference stays null
        // there.
        if (isInEditMode()) {
            return;
        }
        getReferences(context);
        setupUI();
        setupListeners();
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Logged on each attach, so re-adding the same view logs the screen again.
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.LIST_SETTINGS_SCREEN);
    }

    private void getReferences(Context context) {
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // so the lookups below search inside it.
        View view = inflate(context, R.layout.view_list_settings, this);
        this.closeButton = (Button) view.findViewById(R.id.ListSettings_CloseButton);
        this.confirmButton = (Button) view.findViewById(R.id.ListSettings_ConfirmButton);
        this.clearButton = (Button) view.findViewById(R.id.ListSettings_ClearButton);
        this.titleTextView = (TextView) view.findViewById(R.id.ListSettings_titleTextView);
        this.detailsTextView = (TextView) view.findViewById(R.id.ListSettings_detailsTextView);
        this.requiredFieldsTextView = (TextView) view.findViewById(R.id.ListSettings_requiredFieldsTextView);
        this.listHeaderTextView = (TextView) view.findViewById(R.id.ListSettings_headerTextView);
        this.isRequiredTextView = (TextView) view.findViewById(R.id.ListSettings_isRequiredTextView);
        this.errorMessageTextView = (TextView) view.findViewById(R.id.ListSettings_errorMessage);
        this.nameTextField = (EditText) view.findViewById(R.id.ListSettings_NameTextField);
        this.defaultValueTextField = (EditText) view.findViewById(R.id.ListSettings_defaultValueTextField);
        this.listOptionsTextField = (EditText) view.findViewById(R.id.ListSettings_listOfOptionsTextArea);
        this.isRequiredSwitch = (Switch) view.findViewById(R.id.ListSettings_isRequiredSwitch);
        this.backgroundView = (LinearLayout) view.findViewById(R.id.ListSettings_BackgroundView);
        this.textAreaBlock = (LinearLayout) view.findViewById(R.id.ListSettings_textAreaBlock);
        this.defaultValueBlock = (LinearLayout) view.findViewById(R.id.ListSettings_defaultValueBlock);
    }

    private void setupListeners() {
        this.closeButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.backgroundView.setOnClickListener(this);
        this.isRequiredSwitch.setOnCheckedChangeListener(this);
        this.nameTextField.setOnEditorActionListener(this);
        this.defaultValueTextField.setOnEditorActionListener(this);
        // The watchers are instance field initializers. Java runs those after super() and before
        // the constructor body, so they are already set when initialize reaches this point.
        this.nameTextField.addTextChangedListener(this.textChangedListener);
        this.defaultValueTextField.addTextChangedListener(this.textChangedListener);
        this.listOptionsTextField.addTextChangedListener(this.valueTextChangedListener);
    }

    private void setupUI() {
        // If a font fails to load, the affected views keep their default typeface.
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iconFont != null) {
            this.closeButton.setTypeface(iconFont);
            this.confirmButton.setTypeface(iconFont);
            this.clearButton.setTypeface(iconFont);
        }
        Typeface robotoRegular = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoRegular != null) {
            this.titleTextView.setTypeface(robotoRegular);
            this.detailsTextView.setTypeface(robotoRegular);
            this.isRequiredTextView.setTypeface(robotoRegular);
            this.requiredFieldsTextView.setTypeface(robotoRegular);
            this.listHeaderTextView.setTypeface(robotoRegular);
            this.nameTextField.setTypeface(robotoRegular);
            this.defaultValueTextField.setTypeface(robotoRegular);
            this.listOptionsTextField.setTypeface(robotoRegular);
            this.errorMessageTextView.setTypeface(robotoRegular);
        }
        // Confirm and clear both start disabled, and the error text starts GONE (8).
        Util.disableButtonAnimated(this.confirmButton, false, this.ANIMATION_DURATION);
        Util.disableButtonAnimated(this.clearButton, false, this.ANIMATION_DURATION);
        this.errorMessageTextView.setVisibility(8);
    }

    private void updateUIForNewField() {
        String name;
        if (this.correspondingField != null) {
            // A null or empty name both show as an empty name field.
            if (this.correspondingField.getName() == null || this.correspondingField.getName().isEmpty()) {
                name = "";
            } else {
                name = this.correspondingField.getName();
            }
            this.nameTextField.setText(name);
            // getDefaultValidation() is dereferenced without a check, so the field must provide
            // one; a null option list shows as empty.
            List<String> fieldValues = this.correspondingField.getDefaultValidation().getEnum();
            if (fieldValues == null) {
                fieldValues = new ArrayList<>();
            }
            StringBuffer sb = new StringBuffer();
            for (String item : fieldValues) {
                sb.append(item).append("\n");
            }
            // Only the trailing separator is removed: ["Red","Blue"] builds "Red\nBlue\n", which
            // is shown as "Red\nBlue".
            if (sb.length() > 1) {
                sb.delete(sb.length() - 1, sb.length());
            }
            this.listOptionsTextField.setText(sb.toString());
            String value = this.correspondingField.getValue() == null ? "" : this.correspondingField.getValue();
            this.defaultValueTextField.setText(String.valueOf(value));
            // setChecked calls onCheckedChanged only when the state actually changes.
            this.isRequiredSwitch.setChecked(this.correspondingField.getDefaultValidation().isRequired());
        }
        // The setText calls above fire the text watchers, which enable confirm and set the flag.
        // Disabling here and resetting the flag at the end undoes that, so confirm stays off until
        // the user edits.
        Util.disableButtonAnimated(this.confirmButton, false, this.ANIMATION_DURATION);
        // The clear button follows the raw options text, so whitespace-only options still enable
        // it here.
        if (this.listOptionsTextField.getText() != null && !this.listOptionsTextField.getText().toString().isEmpty()) {
            Util.enableButtonAnimated(this.clearButton, false, this.ANIMATION_DURATION);
            this.isClearButtonAvailable = true;
        } else {
            Util.disableButtonAnimated(this.clearButton, false, this.ANIMATION_DURATION);
            this.isClearButtonAvailable = false;
        }
        this.didMadeChangesToSettings = false;
    }

    /**
     * With triggerErrorMessage false, this only computes the result and may hide the error. With
     * true, each invalid block is also shaken, and only an invalid default value shows the error
     * text.
     */
    private boolean isValidInfoEntered(boolean triggerErrorMessage) {
        boolean result = isEnteredListValid() && isDefaultValueValid();
        if (triggerErrorMessage) {
            if (!isEnteredListValid()) {
                ViewUtil.shakeView(this.textAreaBlock, Util.convertDpToPixel(10.0f), this.SHAKE_ANIMATION_DURATION, null);
            }
            if (!isDefaultValueValid()) {
                ViewUtil.shakeView(this.defaultValueBlock, Util.convertDpToPixel(10.0f), this.SHAKE_ANIMATION_DURATION, null);
                this.errorMessageTextView.setText(getContext().getResources().getString(R.string.listSettingsDefaultValueErrorMsg));
                this.errorMessageTextView.setVisibility(0);
            }
        }
        if (result) {
            // The error text is hidden only when everything is valid; otherwise it keeps its
            // current visibility.
            this.errorMessageTextView.setVisibility(8);
        }
        return result;
    }

    private boolean isEnteredListValid() {
        // Null, empty or whitespace-only option text is invalid.
        return (this.listOptionsTextField.getText() == null || this.listOptionsTextField.getText().toString().trim().isEmpty()) ? false : true;
    }

    private boolean isDefaultValueValid() {
        // A blank default value means no default and is always accepted, even when the list is
        // empty.
        if (this.defaultValueTextField.getText() == null || this.defaultValueTextField.getText().toString().trim().isEmpty()) {
            return true;
        }
        if (!isEnteredListValid()) {
            return false;
        }
        String str = this.listOptionsTextField.getText().toString();
        // The trimmed default is compared with untrimmed lines: for options "Red\nBlue", the
        // default " Blue " matches, but for options "Red \nBlue" the default "Red" does not.
        String[] split = str.split("\n");
        for (String item : split) {
            if (item.equals(this.defaultValueTextField.getText().toString().trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the enable animation only once per editing round; onClick and updateUIForNewField reset
     * the flag.
     */
    private void enableConfirmButton() {
        if (!this.didMadeChangesToSettings) {
            Util.enableButtonAnimated(this.confirmButton, true, this.ANIMATION_DURATION);
            this.didMadeChangesToSettings = true;
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v.getId() == R.id.ListSettings_CloseButton) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_CANCEL, null);
            if (this.listener != null) {
                this.listener.listSettingsView_closeButtonTapped(this);
            }
        } else if (v.getId() == R.id.ListSettings_ConfirmButton) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_SAVE, null);
            // A failed save disables confirm and clears the flag, so the next edit enables it
            // again.
            if (!isValidInfoEntered(true)) {
                Util.disableButtonAnimated(this.confirmButton, true, this.ANIMATION_DURATION);
                this.didMadeChangesToSettings = false;
                return;
            }
            if (this.correspondingField != null) {
                String nameString = this.nameTextField.getText() != null ? this.nameTextField.getText().toString() : null;
                this.correspondingField.setName(nameString);
                String optionsString = this.listOptionsTextField.getText() != null ? this.listOptionsTextField.getText().toString() : null;
                if (optionsString != null) {
                    ArrayList<String> optionsList = new ArrayList<>();
                    // String.split drops trailing empty strings, so "A\nB\n" is stored as
                    // ["A","B"], while blank lines in between are kept as empty options.
                    Collections.addAll(optionsList, this.listOptionsTextField.getText().toString().split("\n"));
                    this.correspondingField.getDefaultValidation().setEnum(optionsList);
                }
                // The default is stored trimmed, matching how isDefaultValueValid compared it.
                String defaultValueString = this.defaultValueTextField.getText() != null ? this.defaultValueTextField.getText().toString().trim() : null;
                this.correspondingField.setValue(defaultValueString);
                this.correspondingField.getDefaultValidation().setRequired(this.isRequiredSwitch.isChecked());
            }
            // The listener is called after the field has been updated, so it sees the new values.
            if (this.listener != null) {
                this.listener.listSettingsView_confirmButtonTapped(this);
            }
        } else if (v.getId() == R.id.ListSettings_ClearButton) {
            // Clearing the text fires the options watcher, which also disables the clear button
            // and updates isClearButtonAvailable.
            this.listOptionsTextField.setText("");
            Util.disableButtonAnimated(this.clearButton, true, this.ANIMATION_DURATION);
            enableConfirmButton();
        } else if (v.getId() == R.id.ListSettings_BackgroundView) {
            // Tapping outside the inputs hides the keyboard and normalizes a numeric default
            // value.
            Util.hideSoftKeyboard(this);
            // A numeric default value that is not one of the options is clamped to the range
            // 1..4000; non-numeric input is left untouched.
            try {
                // Non-numeric or empty text throws NumberFormatException, which is ignored. For
                // example, "0" becomes "1" and "5000" becomes "4000", unless that number is
                // already one of the options.
                int defaultValue = Integer.valueOf(this.defaultValueTextField.getText().toString()).intValue();
                int newValue = Math.min(Math.max(1, defaultValue), 4000);
                if (newValue != defaultValue && !isDefaultValueValid()) {
                    this.defaultValueTextField.setText(String.valueOf(newValue));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Toggling the required switch counts as a change and enables confirm.
        if (v.getId() == R.id.ListSettings_isRequiredSwitch) {
            enableConfirmButton();
        }
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // 5 is EditorInfo.IME_ACTION_NEXT: it moves focus from name to default value to
            // options, and the action is consumed.
            case 5:
                if (this.nameTextField.hasFocus()) {
                    this.defaultValueTextField.requestFocus();
                } else if (this.defaultValueTextField.hasFocus()) {
                    this.listOptionsTextField.requestFocus();
                }
                return true;
            default:
                // Other actions return false, so the editor's default handling still runs.
                return false;
        }
    }

    /**
     * Shared by the name and default value fields: every text change counts as a settings change.
     */
    TextWatcher textChangedListener = new TextWatcher() {
        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ListSettingsView.this.enableConfirmButton();
        }

        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable s) {
        }
    };
    TextWatcher valueTextChangedListener = new TextWatcher() {
        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ListSettingsView.this.enableConfirmButton();
        }

        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable s) {
            // Clear is enabled only when the options contain non-whitespace text, and the watcher
            // acts only on a transition: "a" enables the button once, later letters do nothing,
            // and deleting back to "" disables it.
            if (s.toString().trim().length() > 0) {
                if (!ListSettingsView.this.isClearButtonAvailable) {
                    Util.enableButtonAnimated(ListSettingsView.this.clearButton, true, ListSettingsView.this.ANIMATION_DURATION);
                    ListSettingsView.this.isClearButtonAvailable = true;
                    return;
                }
                return;
            }
            if (ListSettingsView.this.isClearButtonAvailable) {
                Util.disableButtonAnimated(ListSettingsView.this.clearButton, true, ListSettingsView.this.ANIMATION_DURATION);
                ListSettingsView.this.isClearButtonAvailable = false;
            }
        }
    };
}
