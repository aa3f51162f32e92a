/*
 * Edits one date Field's settings: its name, an optional default date, its date pattern and
 * whether it is required. setCorrespondingField loads the field into the widgets and then disables
 * the confirm button, and every later edit calls enableConfirmButton, which enables it once per
 * load. Confirm writes name, date string, required flag and pattern back into the field before
 * telling the listener. The date button steps through three modes while the DatePicker slides in
 * and out. The pattern lives only as the uppercased text of selectedDateFormatTextView;
 * getChosenDateFormat turns that text into the y/M/d pattern used for parsing and formatting, and
 * a public getter exposes the TextView so its text can be changed from outside.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.field_settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

import java.util.Date;

/**
 * Every widget click, date change, editor action and switch toggle is routed to this one object
 * and told apart by view id or by callback.
 */
@Keep
public class DateFieldSettingsMainView extends LinearLayout
        implements View.OnClickListener, DatePicker.OnDateChangedListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener
{

    // region Enumerations
    //========================================================================

    @Keep
    private enum ActionType
    {
        /**
         * Date button shows only an icon; a tap opens the picker.
         */
        SELECT_DATE,
        /**
         * Picker is open; the button reads "Confirm" and a tap closes the picker.
         */
        CONFIRM_DATE,
        /**
         * A date is set; the button reads "Remove" in red and a tap clears the date.
         */
        REMOVE_DATE
    }

    @Keep
    public interface DateFieldSettingsMainViewListener
    {
        /**
         * Called after the confirm tap has already copied the edits into the corresponding field.
         */
        void dateFieldSettingsMainView_confirmButtonTapped(DateFieldSettingsMainView view);
        void dateFieldSettingsMainView_closeButtonTapped(DateFieldSettingsMainView view);
        /**
         * defaultPattern is the current pattern in its lowered form, for example "yyyy-MM-dd".
         */
        void dateFieldSettingsMainView_shouldNavigateToFormatListView(DateFieldSettingsMainView view, String defaultPattern);
    }

    //endregion

    //region Members
    //========================================================================

    private LinearLayout backgroundView;
    private Button closeButton;
    private Button confirmButton;
    private Button dateButton;
    private Button selectFormatButton;

    private TextView titleTextView;
    private TextView selectDateFormatTextView;
    private TextView selectedDateFormatTextView;
    private TextView isRequiredTextView;
    private TextView selectedDateTextView;
    private TextView dateButtonTextView;
    private TextView dateIconTextView;
    private TextView detailsTextView;
    private TextView requiredFieldsTextView;

    private Switch isRequiredSwitch;
    private DatePicker datePicker;
    private EditText nameTextField;

    /**
     * Duration of the picker slide and of the confirm button's animated enable and disable.
     */
    private final long ANIMATION_DURATION = 300;
    /**
     * Lowercase pattern; the label shows it uppercased as "YYYY-MM-DD" and getChosenDateFormat
     * turns it back.
     */
    private final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Ensures onLayout repeats the picker hide only once, after the first layout has given the
     * picker a height.
     */
    private boolean didAutoHideDatePicker = false;

    @Nullable
    private DateFieldSettingsMainViewListener listener;

    @Nullable
    Date selectedDate;

    /**
     * Current mode of the date button; change it through setActionType so the button's look
     * follows.
     */
    private ActionType buttonType = ActionType.SELECT_DATE;
    /**
     * True once the confirm button has been enabled since the last field load; keeps
     * enableConfirmButton from animating again.
     */
    private boolean didMadeChangesToSettings = false;
    @Nullable
    private Field correspondingField;

    //endregion

    //region Constructors
    //========================================================================

    public DateFieldSettingsMainView(Context context)
    {
        super(context);
        initialize(context);
    }

    public DateFieldSettingsMainView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public DateFieldSettingsMainView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DateFieldSettingsMainView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    //endregion

    // region Setters / Getters
    //========================================================================

    public void setListener(@Nullable DateFieldSettingsMainViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * Loading sets the name text and may toggle the switch, which fire the text watcher and the
     * checked listener and enable confirm, so the disable and flag reset must come after the load.
     */
    public void setCorrespondingField(@Nullable Field field)
    {
        correspondingField = field;
        updateUIForNewField();

        Util.disableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
        didMadeChangesToSettings = false;
    }

    /**
     * Keeps the stored mode and the button's label, color and icon in step.
     */
    private void setActionType(ActionType type)
    {
        buttonType = type;
        updateActionButtonForMode(buttonType);
    }

    /**
     * Updates the label first, then the picker; a null date clears the label but leaves the picker
     * on its last date.
     */
    public void setSelectedDate(@Nullable Date date)
    {
        selectedDate = date;
        updateDateLabel();
        if(datePicker != null && selectedDate != null)
        {
            Util.setDateOnDatePicker(selectedDate, datePicker, this);
        }

        // Any date set here counts as an edit, including today's date filled in when the picker is
        // first opened.
        enableConfirmButton();
    }

    @Nullable
    public Field getCorrespondingField()
    {
        return correspondingField;
    }

    /**
     * Exposes the label that holds the chosen pattern, so another view's selection can be written
     * into it.
     */
    public TextView getSelectedDateFormatTextView()
    {
        return selectedDateFormatTextView;
    }

    //endregion

    // region Initialization
    //========================================================================
    //  Initialization
    //========================================================================

    private void initialize(Context context)
    {
        // ignore if in editor
        if(isInEditMode())
            return;

        // Reached only outside the layout editor; in edit mode every view field stays null.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Logged each time the view is attached, not once per construction.
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.DATE_FIELD_SETTINGS_SCREEN);
    }

    private void getReferences(Context context)
    {
        // Inflating with this as root attaches the layout here, so the lookups below find this
        // view's own children.
        View view = inflate(context, R.layout.view_date_field_settings_main, this);
        closeButton = (Button) view.findViewById(R.id.dateSettingsMainView_closeButton);
        confirmButton = (Button) view.findViewById(R.id.dateSettingsMainView_confirmButton);
        dateButton = (Button) view.findViewById(R.id.dateSettingsMainView_dateButton);
        selectFormatButton = (Button) view.findViewById(R.id.dateSettingsMainView_selectDateFormatButton);

        titleTextView = (TextView) view.findViewById(R.id.dateSettingsMainView_titleTextView);
        selectDateFormatTextView = (TextView) view.findViewById(R.id.dateSettingsMainView_selectDateFormatTextView);
        selectedDateFormatTextView = (TextView) view.findViewById(R.id.dateSettingsMainView_selectedDateFormatTextView);
        isRequiredTextView = (TextView) view.findViewById(R.id.dateSettingsMainView_isRequiredTextView);
        selectedDateTextView = (TextView) view.findViewById(R.id.dateSettingsMainView_selectedDateTextView);
        dateButtonTextView = (TextView) view.findViewById(R.id.dateSettingsMainView_buttonLabelTextView);
        dateIconTextView = (TextView) view.findViewById(R.id.dateSettingsMainView_dateIconTextView);
        detailsTextView = (TextView) view.findViewById(R.id.dateSettingsMainView_detailsTextView);
        requiredFieldsTextView = (TextView) view.findViewById(R.id.dateSettingsMainView_requiredFieldsTextView);

        isRequiredSwitch = (Switch) view.findViewById(R.id.dateSettingsMainView_isRequiredSwitch);
        datePicker = (DatePicker) view.findViewById(R.id.dateSettingsMainView_datePicker);
        nameTextField = (EditText) view.findViewById(R.id.dateSettingsMainView_NameTextField);
        backgroundView = (LinearLayout) view.findViewById(R.id.dateSettingsMainView_backgroundView);
    }

    private void setupListeners()
    {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        selectFormatButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);

        // Any text change, including one made by setText when a field is loaded, counts as an
        // edit.
        nameTextField.addTextChangedListener(textChangedListener);
        nameTextField.setOnEditorActionListener(this);

        isRequiredSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Fonts that fail to load are skipped and the widgets keep their default typefaces.
     */
    private void setupUI()
    {
        // renbedex icons font
        Typeface _iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if(_iconFont != null)
        {
            closeButton.setTypeface(_iconFont);
            confirmButton.setTypeface(_iconFont);
            dateIconTextView.setTypeface(_iconFont);
        }

        // fields font
        Typeface _fieldsTypeface = Util.getFontFromResources(R.raw.roboto_regular);
        if(_fieldsTypeface != null)
        {
            titleTextView.setTypeface(_fieldsTypeface);
            selectDateFormatTextView.setTypeface(_fieldsTypeface);
            selectedDateFormatTextView.setTypeface(_fieldsTypeface);
            isRequiredTextView.setTypeface(_fieldsTypeface);
            selectedDateTextView.setTypeface(_fieldsTypeface);
            dateButtonTextView.setTypeface(_fieldsTypeface);
            detailsTextView.setTypeface(_fieldsTypeface);
            requiredFieldsTextView.setTypeface(_fieldsTypeface);
            nameTextField.setTypeface(_fieldsTypeface);
        }

        // move the date picker out of view; it slides in when the date button is tapped
        hideDatePickerAnimated(false, null);

        // Disable confirm button for start
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);

        // setup default format
        selectedDateFormatTextView.setText(DEFAULT_DATE_FORMAT.toUpperCase());
    }

    /**
     * With no field set, only the confirm reset at the end runs and the widgets keep their
     * previous contents.
     */
    private void updateUIForNewField()
    {
        // update name
        if(correspondingField != null)
        {
            // A null or empty name both show as an empty text field.
            String _newName = "";
            if(correspondingField.getName() != null && !correspondingField.getName().isEmpty())
            {
                _newName = correspondingField.getName();
            }
            nameTextField.setText(_newName);

            // update date
            String _dateString = correspondingField.getValue() == null ? "" : correspondingField.getValue();
            // Parses the stored value with the field's own pattern, not the pattern on screen; the
            // code assumes getDefaultValidation() is non-null, and an empty value is passed when
            // there is none.
            selectedDate = Util.dateFromString(_dateString, correspondingField.getDefaultValidation().getPattern());
            // No parsed date puts the button in SELECT_DATE, a parsed one in REMOVE_DATE, so the
            // button offers removal whenever a date is set.
            if(selectedDate == null)
            {
                setActionType(ActionType.SELECT_DATE);
            }
            else
            {
                setActionType(ActionType.REMOVE_DATE);
            }
            // This label is built with the previous field's pattern text, since the format label
            // is only updated below; the call at the end redraws it with the new one.
            updateDateLabel();
            hideDatePickerAnimated(false, null);

            // update format
            if(correspondingField.getDefaultValidation().getPattern() != null)
            {
                // Shown uppercased: a stored "dd-MM-yyyy" displays as "DD-MM-YYYY", which
                // getChosenDateFormat turns back.
                selectedDateFormatTextView.setText(correspondingField.getDefaultValidation().getPattern().toUpperCase());
            }
            else
            {
                selectedDateFormatTextView.setText(DEFAULT_DATE_FORMAT.toUpperCase());
            }

            // Second label update, now using this field's pattern text, for example showing a date
            // as "31-12-2020" rather than "2020-12-31".
            updateDateLabel();

            // update required
            isRequiredSwitch.setChecked(correspondingField.getDefaultValidation().isRequired());
        }

        // Disable confirm button for start
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);
        // Cleared so the next edit enables the confirm button again.
        didMadeChangesToSettings = false;
    }

    /**
     * Hides by moving the picker up by its own height; completion runs after the animation ends,
     * or at once when not animated.
     */
    private void hideDatePickerAnimated(boolean animated, @Nullable final Runnable completion)
    {
        // getHeight is zero before the first layout, so a hide at construction time does not move
        // the picker; onLayout repeats it once.
        float _hidePosition = -datePicker.getHeight();
        if(animated)
        {
            datePicker.animate()
                    .setDuration(ANIMATION_DURATION)
                    .translationY(_hidePosition)
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(completion != null)
                                completion.run();
                        }
                    });
        }
        else
        {
            datePicker.setTranslationY(_hidePosition);
            if(completion != null)
                completion.run();
        }
    }

    private void showDatePickerAnimated(boolean animated, @Nullable final Runnable completion)
    {
        // Zero translation puts the picker back at its laid-out position.
        float _showPosition = 0;
        if(animated)
        {
            datePicker.animate()
                    .setDuration(ANIMATION_DURATION)
                    .translationY(_showPosition)
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(completion != null)
                                completion.run();
                        }
                    });
        }
        else
        {
            datePicker.setTranslationY(_showPosition);
            if(completion != null)
                completion.run();
        }
    }

    /**
     * Starts from the look the CONFIRM_DATE and REMOVE_DATE modes share, a visible label with the
     * icon hidden, and overrides text and color per mode.
     */
    private void updateActionButtonForMode(ActionType mode)
    {
        String _labelString = "";
        int _labelColor = Color.WHITE;
        float _labelAlpha = 1;
        float _iconAlpha = 0;

        switch(mode)
        {
            // SELECT_DATE hides the label and shows the icon instead.
            case SELECT_DATE:
            {
                _labelString = "";
                _labelColor = Color.WHITE;
                _labelAlpha = 0;
                _iconAlpha = 1;
                break;
            }
            case CONFIRM_DATE:
            {
                _labelString = getContext().getResources().getText(R.string.Confirm).toString();
                _labelColor = ContextCompat.getColor(getContext(), R.color.thumbnailColorSelected);
                break;
            }
            case REMOVE_DATE:
            {
                _labelString = getContext().getResources().getText(R.string.Remove).toString();
                _labelColor = ContextCompat.getColor(getContext(), R.color.textColorRed);
                break;
            }
        }

        dateButtonTextView.setText(_labelString);
        dateButtonTextView.setTextColor(_labelColor);
        dateButtonTextView.setAlpha(_labelAlpha);
        dateIconTextView.setAlpha(_iconAlpha);
    }

    /**
     * Shows the DefaultValue string when no date is set, otherwise the date formatted with the
     * on-screen pattern.
     */
    public void updateDateLabel()
    {
        String _labelString;

        if(selectedDate == null)
        {
            _labelString = RenbeDex.getApplicationContext().getResources().getString(R.string.DefaultValue);
        }
        else
        {
            _labelString = getDateString();
        }

        selectedDateTextView.setText(_labelString);
    }

    /**
     * Returns null when no date is set, so confirming in that state stores a null value in the
     * field.
     */
    @Nullable
    public String getDateString()
    {
        String _dateString = null;
        if(selectedDate != null)
        {
            _dateString = Util.stringFromDate(selectedDate, getChosenDateFormat());
        }
        return _dateString;
    }

    /**
     * Reads the pattern from the label text, falling back to DEFAULT_DATE_FORMAT when the label is
     * empty.
     */
    private String getChosenDateFormat()
    {
        String _resultFormat;
        if(selectedDateFormatTextView.getText() != null && !selectedDateFormatTextView.getText().toString().isEmpty())
        {
            _resultFormat = selectedDateFormatTextView.getText().toString();
        }
        else
        {
            _resultFormat = DEFAULT_DATE_FORMAT;
        }

        // Lowers the uppercased label into y/M/d letters: "DD-MM-YYYY" becomes "dd-MM-yyyy" and
        // "YYYY-MM-DD" becomes "yyyy-MM-dd", while month letters end up as "M".
        _resultFormat = _resultFormat.replace("m", "M").replace("Y", "y").replace("D", "d");
        return _resultFormat;
    }

    /**
     * Every edit path calls this; only the first call after a field load animates the button on,
     * the rest return at once.
     */
    public void enableConfirmButton()
    {
        if(!didMadeChangesToSettings)
        {
            Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
            didMadeChangesToSettings = true;
        }
    }

    //endregion

    // region Listeners
    //========================================================================
    // Listeners
    //========================================================================

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Runs on every layout pass, but the hide below happens only after the first, when the
        // picker has a real height.
        super.onLayout(changed, l, t, r, b);

        // don't execute when in editor
        if(isInEditMode())
            return;

        // execute only once after loading
        if(!didAutoHideDatePicker)
        {
            hideDatePickerAnimated(false, null);
            didAutoHideDatePicker = true;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Close icon
        if(v.getId() == R.id.dateSettingsMainView_closeButton)
        {
            // Cancel logs and notifies without writing anything back, so edits are dropped.
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_CANCEL, null);
            if(listener != null)
                listener.dateFieldSettingsMainView_closeButtonTapped(this);
        }
        // Empty space
        else if(v.getId() == R.id.dateSettingsMainView_backgroundView)
        {
            // Tapping empty space only dismisses the keyboard.
            Util.hideSoftKeyboard(DateFieldSettingsMainView.this);
        }
        // Checkmark
        else if(v.getId() == R.id.dateSettingsMainView_confirmButton)
        {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_FIELD_SETTINGS_SAVE, null);
            // apply pending changes to selected field
            if(correspondingField != null)
            {
                // A null text gives a null name and an empty text an empty one, unlike loading,
                // where both show as empty.
                correspondingField.setName(nameTextField.getText() == null ? null : nameTextField.getText().toString());
                correspondingField.setValue(getDateString());
                correspondingField.getDefaultValidation().setRequired(isRequiredSwitch.isChecked());
                // Stored in the lowered form, for example "yyyy-MM-dd"; it is uppercased again for
                // display when the field is loaded.
                correspondingField.getDefaultValidation().setPattern(getChosenDateFormat());
            }
            if(listener != null)
                listener.dateFieldSettingsMainView_confirmButtonTapped(this);
        }
        else if(v.getId() == R.id.dateSettingsMainView_dateButton)
        {
            // Closes the keyboard first so it does not cover the picker.
            Util.hideSoftKeyboard(this);
            switch(buttonType)
            {
                // If no date is set, today's date is filled in, which updates the label and picker
                // and enables confirm.
                case SELECT_DATE:
                    showDatePickerAnimated(true, null);
                    setActionType(ActionType.CONFIRM_DATE);
                    if(selectedDate == null)
                    {
                        setSelectedDate(new Date());
                    }
                    break;
                // Closing the picker does not enable confirm; changing the date in the picker
                // already did.
                case CONFIRM_DATE:
                    hideDatePickerAnimated(true, null);
                    setActionType(ActionType.REMOVE_DATE);
                    break;
                // Clearing a date is an edit, so confirm is enabled, and the button goes back to
                // SELECT_DATE.
                case REMOVE_DATE:
                    selectedDate = null;
                    updateDateLabel();
                    setActionType(ActionType.SELECT_DATE);
                    enableConfirmButton();
                    break;
            }
        }
        else if(v.getId() == R.id.dateSettingsMainView_selectDateFormatButton)
        {
            if(listener != null)
            {
                // Gives the listener the current pattern so the format list can mark it.
                listener.dateFieldSettingsMainView_shouldNavigateToFormatListView(this, getChosenDateFormat());
            }
        }
    }

    /**
     * Reads the date back from the picker rather than from the arguments, then updates the label
     * and enables confirm.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        selectedDate = Util.getDateFromDatePicker(view);
        updateDateLabel();
        enableConfirmButton();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handled = false;
        // Only the Done action is consumed; returning false for other actions leaves them to
        // default handling.
        if(actionId == EditorInfo.IME_ACTION_DONE)
        {
            Util.hideSoftKeyboard(DateFieldSettingsMainView.this);
            handled = true;
        }
        return handled;
    }

    /**
     * Only afterTextChanged does any work; any change to the name counts as an edit.
     */
    TextWatcher textChangedListener = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            enableConfirmButton();
        }
    };

    /**
     * Fires for user and programmatic toggles alike, including setChecked during a field load when
     * the value changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        Util.hideSoftKeyboard(this);
        enableConfirmButton();
    }

    //endregion
}
