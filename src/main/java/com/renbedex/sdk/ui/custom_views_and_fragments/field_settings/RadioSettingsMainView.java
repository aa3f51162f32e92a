/*
 * Edits the settings of one radio Field: its name, whether it is on by default, whether it is
 * required, and its group. setCorrespondingField loads the field into the controls and leaves the
 * confirm button disabled. The first edit to the text or a switch, or reverting the group, enables
 * confirm through enableConfirmButton. Confirm writes the controls back into the field and
 * notifies the listener. The group button either asks the listener to open the groups view or
 * resets the group to DEFAULT, depending on groupButtonMode. changeGroupButtonMode fades between
 * an arrow and a remove label to match that mode.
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

import java.util.ArrayList;

@Keep
public class RadioSettingsMainView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

    /**
     * Duration in milliseconds used for every fade in this view, including the confirm button's.
     */
    private final long ANIMATION_DURATION = 300L;

    private Field correspondingField;
    /**
     * Lets enableConfirmButton animate only on the first change after a field is loaded;
     * updateUIForNewField clears it.
     */
    private boolean didMadeChangesToSettings = false;

    /**
     * Decides what a group button tap does. changeGroupButtonMode only changes alphas, so every
     * place that switches mode also assigns this field.
     */
    private GroupButtonMode groupButtonMode = GroupButtonMode.SHOW_AVAILABLE_GROUPS;

    @Keep
    public enum GroupButtonMode {
        SHOW_AVAILABLE_GROUPS, // show groups view on press, display the arrow
        REVERT_TO_DEFAULT_GROUP, // revert to default group on press, display the remove label
    }

    @Keep
    public interface RadioSettingsMainViewListener {

        void radioSettingsMainView_closeButtonTapped(RadioSettingsMainView sender);
        void radioSettingsMainView_confirmButtonTapped(RadioSettingsMainView sender);
        void radioSettingsMainView_shouldNavigateToRadioGroupsView(RadioSettingsMainView sender, ArrayList<String> allGroups, String currentlySelectedGroup);
    }

    private RadioSettingsMainViewListener listener;
    /**
     * Starts with only the DEFAULT string; setAvailableGroups stores the caller's list reference,
     * and that same list is handed to the listener when the groups view is requested.
     */
    private ArrayList<String> availableGroups;

    private Button closeButton;
    private Button confirmButton;

    private TextView titleTextView;
    private TextView detailsTextView;
    private TextView requiredFieldsTextView;
    private TextView defaultValueTextView;
    private TextView isRequiredTextView;
    private TextView groupNameTextView;
    private TextView removeTextView;
    private TextView arrowTextView;
    private Switch defaultValueSwitch;
    private Switch isRequiredSwitch;
    private EditText nameTextField;
    private LinearLayout backgroundView;
    private Button groupButton;

    public RadioSettingsMainView(Context context) {
        super(context);
        initialize(context);
    }

    public RadioSettingsMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public RadioSettingsMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RadioSettingsMainView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    // Listeners
    public void setListener(RadioSettingsMainViewListener listener) {
        this.listener = listener;
    }

    // Properties
    public void setCorrespondingField(Field correspondingField) {
        // updateUIForNewField already leaves confirm disabled, and the call after it disables the
        // button once more, with true as its flag.
        this.correspondingField = correspondingField;
        updateUIForNewField();
        Util.disableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
    }

    public void setAvailableGroups(ArrayList<String> groups) {
        availableGroups = groups;
    }

    public void setGroupButtonMode(GroupButtonMode mode) {
        groupButtonMode = mode;
    }

    public Field getCorrespondingField() {
        return correspondingField;
    }
    public ArrayList<String> getAvailableGroups() {
        return availableGroups;
    }
    /**
     * Exposes the label whose text confirm saves as the group, so a caller can show the group
     * chosen in the groups view.
     */
    public TextView getGroupNameTextView() {return groupNameTextView;}

    // Initialization
    private void initialize(Context context) {
        if (isInEditMode()) {
            // return early if the layout is being edited in a designer
            return;
        }

        availableGroups = new ArrayList<>();
        availableGroups.add(getContext().getResources().getString(R.string.DEFAULT));

        getReferences(context);
        setupListeners();
        setupUI();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Logs the screen each time the view is attached, so re-attaching logs it again.
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.RADIO_SETTINGS_SCREEN);
    }

    private void getReferences(Context context) {
        View parentView = inflate(context, R.layout.view_radio_settings_main, this);

        closeButton = (Button) parentView.findViewById(R.id.RadioSettingsMain_CloseButton);
        confirmButton = (Button) parentView.findViewById(R.id.RadioSettingsMain_ConfirmButton);
        groupButton = (Button) parentView.findViewById(R.id.RadioSettingsMain_groupButton);
        titleTextView = (TextView) parentView.findViewById(R.id.RadioSettingsMain_titleTextView);
        detailsTextView = (TextView) parentView.findViewById(R.id.RadioSettingsMain_detailsTextView);
        requiredFieldsTextView = (TextView) parentView.findViewById(R.id.RadioSettingsMain_requiredFieldsTextView);
        defaultValueTextView = (TextView) parentView.findViewById(R.id.RadioSettingsMain_defaultValueTextView);
        isRequiredTextView = (TextView) parentView.findViewById(R.id.RadioSettingsMain_isRequiredTextView);
        groupNameTextView = (TextView) parentView.findViewById(R.id.RadioSettingsMain_groupTextView);
        removeTextView = (TextView) parentView.findViewById(R.id.RadioSettingsMain_removeTextView);
        arrowTextView = (TextView) parentView.findViewById(R.id.RadioSettingsMain_groupArrow);
        defaultValueSwitch = (Switch) parentView.findViewById(R.id.RadioSettingsMain_DefaultValueSwitch);
        isRequiredSwitch = (Switch) parentView.findViewById(R.id.RadioSettingsMain_IsRequiredSwitch);
        nameTextField = (EditText) parentView.findViewById(R.id.RadioSettingsMain_NameTextField);
        backgroundView = (LinearLayout) parentView.findViewById(R.id.RadioSettingsMain_BackgroundView);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        groupButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        defaultValueSwitch.setOnCheckedChangeListener(this);
        isRequiredSwitch.setOnCheckedChangeListener(this);
        nameTextField.addTextChangedListener(textChangedListener);
        nameTextField.setOnEditorActionListener(this);
    }

    /**
     * Fonts from Util may be null, in which case the views keep their defaults. The closing steps
     * disable confirm and show the arrow, matching the initial SHOW_AVAILABLE_GROUPS mode.
     */
    private void setupUI() {
        Typeface renbedexTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
        if (renbedexTypeface != null) {
            closeButton.setTypeface(renbedexTypeface);
            confirmButton.setTypeface(renbedexTypeface);
            arrowTextView.setTypeface(renbedexTypeface);
        }

        Typeface robotoTypeface = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoTypeface != null) {
            titleTextView.setTypeface(robotoTypeface);
            detailsTextView.setTypeface(robotoTypeface);
            requiredFieldsTextView.setTypeface(robotoTypeface);
            nameTextField.setTypeface(robotoTypeface);
            defaultValueTextView.setTypeface(robotoTypeface);
            isRequiredTextView.setTypeface(robotoTypeface);
            groupNameTextView.setTypeface(robotoTypeface);
            removeTextView.setTypeface(robotoTypeface);
        }

        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);
        removeTextView.setAlpha(0);
        arrowTextView.setAlpha(1);
    }

    private void updateUIForNewField() {
        if (correspondingField != null) {

            // Null or empty names both load as an empty field.
            String name = correspondingField.getName() != null && !correspondingField.getName().isEmpty() ? correspondingField.getName() : "";
            nameTextField.setText(name);

            String value = correspondingField.getValue() == null ? "" : correspondingField.getValue();
            // The literal "X" is the only value shown as on by default; confirm writes "X" back
            // when the switch is on and null when it is off.
            if (value.equals("X")) {
                defaultValueSwitch.setChecked(true);
            } else {
                defaultValueSwitch.setChecked(false);
            }

            isRequiredSwitch.setChecked(correspondingField.getDefaultValidation().isRequired());

            String groupText;
            // A null group shows as the DEFAULT string.
            if (correspondingField.groupName() == null) {
                groupText = getContext().getResources().getString(R.string.DEFAULT);
            } else {
                groupText = correspondingField.groupName();
            }

            groupNameTextView.setText(groupText);

            // A group equal to DEFAULT gets the arrow mode. Any other group gets the remove mode,
            // so a field in "Team A" shows the remove label, and tapping the group button resets
            // it to DEFAULT.
            if (groupText.equals(getContext().getResources().getString(R.string.DEFAULT))) {
                changeGroupButtonMode(GroupButtonMode.SHOW_AVAILABLE_GROUPS, true, null);
                groupButtonMode = GroupButtonMode.SHOW_AVAILABLE_GROUPS;
            } else {
                changeGroupButtonMode(GroupButtonMode.REVERT_TO_DEFAULT_GROUP, true, null);
                groupButtonMode = GroupButtonMode.REVERT_TO_DEFAULT_GROUP;
            }
        }

        // Setting the name text and the switch states above fires the text watcher and the checked
        // listener, which enable confirm and set the flag. This reset undoes that, so loading a
        // field does not count as a user change.
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);
        didMadeChangesToSettings = false;
    }

    /**
     * Both views fade to their target alphas over ANIMATION_DURATION. The completion is attached
     * only to the remove label's end action; it sets both final alphas again and then runs the
     * caller's completion. Without animation, the alphas are set and the completion runs
     * immediately on the calling thread. groupButtonMode is not changed here.
     */
    public void changeGroupButtonMode(GroupButtonMode mode, boolean animated, @Nullable final Runnable completion) {

        float newArrowAlpha = 0;
        float newRemoveAlpha = 0;
        // The switch covers both enum constants, so the targets are always assigned. A null mode
        // throws a NullPointerException here.
        switch (mode) {

            case SHOW_AVAILABLE_GROUPS:
                newArrowAlpha = 1;
                newRemoveAlpha = 0;
            break;

            case REVERT_TO_DEFAULT_GROUP:
                newArrowAlpha = 0;
                newRemoveAlpha = 1;
            break;
        }

        final float finalArrowAlpha = newArrowAlpha;
        final float finalRemoveTexViewAlpha = newRemoveAlpha;

        // common task to run when everything finishes
        Runnable actionWithCompletion = new Runnable() {
            @Override
            public void run() {
                arrowTextView.setAlpha(finalArrowAlpha);
                removeTextView.setAlpha(finalRemoveTexViewAlpha);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            arrowTextView.animate().setDuration(ANIMATION_DURATION).alpha(finalArrowAlpha);
            removeTextView.animate().setDuration(ANIMATION_DURATION).alpha(finalRemoveTexViewAlpha).withEndAction(actionWithCompletion);
        } else {
            actionWithCompletion.run(); // run action with completion immediately
        }
    }

    /**
     * Only the first change after a load runs the enable animation; later keystrokes and toggles
     * return at once because the flag is already set.
     */
    public void enableConfirmButton() {
        if (!didMadeChangesToSettings) {
            Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
            didMadeChangesToSettings = true;
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.RadioSettingsMain_CloseButton) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_CANCEL, null);

            if (listener != null) {
                listener.radioSettingsMainView_closeButtonTapped(this);
            }
        }
        else if (view.getId() == R.id.RadioSettingsMain_ConfirmButton) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_SAVE, null);

            if (correspondingField != null) {
                // The name is stored as a null only when the field has no text object; an empty
                // field is stored as an empty string.
                String name = nameTextField.getText() != null ? nameTextField.getText().toString() : null;
                correspondingField.setName(name);

                String value = defaultValueSwitch.isChecked() ? "X" : null;
                correspondingField.setValue(value);

                correspondingField.getDefaultValidation().setRequired(isRequiredSwitch.isChecked());

                // The trimmed label text becomes the group, and a blank label falls back to
                // DEFAULT. The result is stored as a one-element enum list on the field's
                // validation, so a label of " Team A " stores ["Team A"].
                String group = groupNameTextView.getText() != null && !groupNameTextView.getText().toString().trim().isEmpty() ? groupNameTextView.getText().toString().trim() : getContext().getResources().getString(R.string.DEFAULT);
                ArrayList<String> enumOptions = new ArrayList<>();
                enumOptions.add(group);
                correspondingField.getDefaultValidation().setEnum(enumOptions);
            }

            // The listener is notified even when no field has been set.
            if (listener != null) {
                listener.radioSettingsMainView_confirmButtonTapped(this);
            }
        }

        else if (view.getId() == R.id.RadioSettingsMain_groupButton) {
            switch (groupButtonMode) {
                case SHOW_AVAILABLE_GROUPS:
                    if (listener != null) {
                        // The label's current text is passed as the selected group along with the
                        // whole availableGroups list.
                        listener.radioSettingsMainView_shouldNavigateToRadioGroupsView(this, availableGroups, groupNameTextView.getText().toString());
                    }
                break;

                case REVERT_TO_DEFAULT_GROUP:
                    // Reverting counts as a user change, so confirm is enabled.
                    groupNameTextView.setText(getContext().getResources().getString(R.string.DEFAULT));
                    changeGroupButtonMode(GroupButtonMode.SHOW_AVAILABLE_GROUPS, true, null);
                    groupButtonMode = GroupButtonMode.SHOW_AVAILABLE_GROUPS;
                    enableConfirmButton();
                break;
            }

        } else if (view.getId() == R.id.RadioSettingsMain_BackgroundView) {
            // A background tap only hides the keyboard; unlike in the groups view, nothing is
            // committed.
            Util.hideSoftKeyboard(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        enableConfirmButton();
    }

    /**
     * Field initializers run after the superclass constructor but before initialize, so this
     * watcher already exists when setupListeners registers it.
     */
    TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            enableConfirmButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Done only hides the keyboard; the name is saved only when confirm is tapped.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Util.hideSoftKeyboard(this);
            return true;
        } else {
            return false;
        }
    }
}
