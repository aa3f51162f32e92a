/*
 * Settings panel for a checkbox Field that edits its name, its default checked value and its
 * required flag. On construction it inflates its layout, wires itself as click, switch and editor
 * listener, and applies fonts. setCorrespondingField copies the field into the controls and leaves
 * the confirm button disabled. The first user edit enables that button once, tracked by
 * didMadeChangesToSettings. Confirm writes the controls back into the field, storing "X" when the
 * default switch is on and null otherwise, then tells the listener. Close only tells the listener
 * and leaves the field unchanged.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.field_settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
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

/**
 * Settings view for CHECKBOX field type only.
 */
@Keep
public class CheckboxSettingsView extends LinearLayout implements View.OnClickListener, Switch.OnCheckedChangeListener, TextView.OnEditorActionListener{

    // region Constants

    private final long
            ANIMATION_DURATION = 300;

    // endregion

    //region Fields

    private Button
            closeButton,
            confirmButton;

    /**
     * The default value switch maps to the field's value ("X" or null); the required switch maps
     * to its default validation's required flag.
     */
    private Switch
            defaultValueSwitch,
            isRequiredSwitch;

    private TextView
            titleTextView,
            detailsTextView,
            requiredFieldsTextView,
            defaultValueTextView,
            isRequiredTextView;

    private LinearLayout
            backgroundView;

    private EditText
            nameEditText;

    /**
     * When null, confirm still notifies the listener but writes nothing.
     */
    @Nullable
    private Field
            correspondingField;

    @Nullable
    private CheckboxSettingsViewListener
            listener;

    /**
     * Makes sure the enable animation runs only on the first change after a field is loaded;
     * updateUIForNewField resets it.
     */
    private boolean
            didMadeChangesToSettings = false;

    private TextWatcher
            textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Any text change, including the programmatic setText in updateUIForNewField, enables
            // confirm the first time.
            if (!didMadeChangesToSettings)
            {
                Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
                didMadeChangesToSettings = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // endregion

    // region Getters/Setters

    @Nullable
    public Field getCorrespondingField() {
        return correspondingField;
    }

    /**
     * Loading the field also fires the text and switch listeners; updateUIForNewField undoes their
     * effect before the animated disable below runs.
     */
    public void setCorrespondingField(@Nullable Field correspondingField) {
        this.correspondingField = correspondingField;
        updateUIForNewField();
        // Runs after updateUIForNewField already disabled the button without animation, this time
        // with animation enabled.
        Util.disableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
    }

    public void setListener(@Nullable CheckboxSettingsViewListener listener) {
        this.listener = listener;
    }

    // endregion

    // region Lifecycle

    public CheckboxSettingsView(Context context) {
        super(context);

        initialize(context);
    }

    public CheckboxSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public CheckboxSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckboxSettingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.CHECKBOX_SETTINGS_SCREEN);
    }

    // endregion

    // region Setup

    private void initialize(Context context){

        // Skips inflation and resource loading in the layout editor preview, where those calls are
        // not available.
        if (isInEditMode())
            return;

        // References must be looked up first, because setupListeners and setupUI use the fields
        // they fill.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context){

        // Inflating with this as the root attaches the layout to this view, so rootView is this
        // view itself.
        View
                rootView = inflate(context, R.layout.view_checkbox_settings, this);

        closeButton             = rootView.findViewById(R.id.CheckboxSettings_CloseButton);
        confirmButton           = rootView.findViewById(R.id.CheckboxSettings_ConfirmButton);
        nameEditText            = rootView.findViewById(R.id.CheckboxSettings_NameTextField);
        defaultValueSwitch      = rootView.findViewById(R.id.CheckboxSettings_DefaultValueSwitch);
        isRequiredSwitch        = rootView.findViewById(R.id.CheckboxSettings_IsRequiredSwitch);
        backgroundView          = rootView.findViewById(R.id.CheckboxSettings_BackgroundView);
        titleTextView           = rootView.findViewById(R.id.CheckboxSettings_titleTextView);
        detailsTextView         = rootView.findViewById(R.id.CheckboxSettings_detailsTextView);
        requiredFieldsTextView  = rootView.findViewById(R.id.CheckboxSettings_requiredFieldsTextView);
        defaultValueTextView    = rootView.findViewById(R.id.CheckboxSettings_defaultValueTextView);
        isRequiredTextView      = rootView.findViewById(R.id.CheckboxSettings_isRequiredTextView);
    }

    private void setupListeners(){

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        defaultValueSwitch.setOnCheckedChangeListener(this);
        isRequiredSwitch.setOnCheckedChangeListener(this);
        nameEditText.addTextChangedListener(textChangeListener);
        backgroundView.setOnClickListener(this);

        nameEditText.setOnEditorActionListener(this);
    }

    private void setupUI(){

        // Confirm starts disabled, without animation, until the user makes a change.
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);

        Typeface
                eslFont = Util.getFontFromResources(R.raw.ios_esl_font);

        // Either font lookup may return null, and then the affected views keep their default
        // typeface.
        if (eslFont != null)
        {
            closeButton.setTypeface(eslFont);
            confirmButton.setTypeface(eslFont);
        }

        Typeface
                roboto = Util.getFontFromResources(R.raw.roboto_regular);

        if (roboto != null)
        {
            titleTextView.setTypeface(roboto);
            detailsTextView.setTypeface(roboto);
            requiredFieldsTextView.setTypeface(roboto);
            defaultValueTextView.setTypeface(roboto);
            isRequiredTextView.setTypeface(roboto);

            nameEditText.setTypeface(roboto);
        }
    }

    private void updateUIForNewField(){

        if (correspondingField != null)
        {
            String
                    newName = "";

            // A null or empty name is shown as an empty text field.
            if (correspondingField.getName() != null && !correspondingField.getName().isEmpty())
                newName = correspondingField.getName();

            nameEditText.setText(newName);
            isRequiredSwitch.setChecked(correspondingField.getDefaultValidation().isRequired());


            // Only "X" turns the switch on. A null or empty value turns it off, and any other
            // value leaves the switch as it was before.
            if (correspondingField.getValue() == null || correspondingField.getValue().isEmpty())
                defaultValueSwitch.setChecked(false);
            else if (correspondingField.getValue().equals("X") )
                defaultValueSwitch.setChecked(true);
        }

        // Must come after setText and setChecked above, because those calls may already have
        // enabled confirm and set the flag through the listeners.
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);
        didMadeChangesToSettings = false;
    }

    // endregion

    // region View.OnClickListener

    @Override
    public void onClick(View v) {

        // Logs a cancel event and closes without writing anything to the field.
        if (v.getId() == R.id.CheckboxSettings_CloseButton)
        {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_CANCEL, null);

            if (listener != null)
                listener.checkboxView_closeButtonTapped(this);
            return;
        }

        if (v.getId() == R.id.CheckboxSettings_ConfirmButton)
        {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_SAVE, null);

            if (correspondingField != null)
            {
                // The name is saved exactly as typed, so an empty entry is stored as an empty
                // string.
                correspondingField.setName(nameEditText.getText().toString());

                String
                        newDefaultValue = null;

                // Send "X" for checked values
                if (defaultValueSwitch.isChecked())
                    newDefaultValue = "X";

                // An unchecked switch stores null rather than an empty string; updateUIForNewField
                // reads both as unchecked.
                correspondingField.setValue(newDefaultValue);
                correspondingField.getDefaultValidation().setRequired(isRequiredSwitch.isChecked());
            }

            if (listener != null)
                listener.checkboxView_confirmButtonTapped(this);
            return;
        }

        // Tapping the background only hides the soft keyboard.
        if (v.getId() == R.id.CheckboxSettings_BackgroundView)
        {
            Util.hideSoftKeyboard(this);
            return;
        }

    }

    // endregion

    // region CompoundButton.OnCheckedChangeListener

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Both switches act the same way: the first toggle enables confirm, and their values are
        // read only when confirm is tapped.
        if (buttonView.getId() == R.id.CheckboxSettings_DefaultValueSwitch)
        {
            if (!didMadeChangesToSettings)
            {
                Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
                didMadeChangesToSettings = true;
            }

            return;
        }

        if (buttonView.getId() == R.id.CheckboxSettings_IsRequiredSwitch)
        {
            if (!didMadeChangesToSettings)
            {
                Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
                didMadeChangesToSettings = true;
            }

            return;
        }
    }

    // endregion

    // region CheckboxSettingsViewListener

    /**
     * Listener used for notifying its holder about events which happened inside
     * THIS view
     */
    @Keep
    public interface CheckboxSettingsViewListener{

        /**
         * Both callbacks pass this view so that one holder can tell several panels apart.
         */
        void checkboxView_closeButtonTapped(@NonNull CheckboxSettingsView view);
        void checkboxView_confirmButtonTapped(@NonNull CheckboxSettingsView view);
    }

    // endregion

    // region TextView.OnEditorActionListener

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        // The Done key hides the keyboard and returns true to consume the action; any other action
        // returns false so the default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            Util.hideSoftKeyboard(this);
            return true;
        }

        return false;
    }

    // endregion
}
