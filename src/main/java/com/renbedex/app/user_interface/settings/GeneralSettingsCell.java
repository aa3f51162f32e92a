package com.renbedex.app.user_interface.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renbedex.app.R;

import java.lang.ref.WeakReference;

/*
    This custom view is a table cell that displays info about general settings table cell.
    It shows a title, a description and a switch.
    A listener must be provided in order to get messages from user interaction
 */

public class GeneralSettingsCell extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    // views references and data
    private Switch aSwitch;
    private TextView titleTextView;
    private TextView descriptionTextView;

    // when false, switch changes are not reported to the listener
    private boolean allowReportsToListener = true;

    private GeneralSettingsAdapter.GeneralSettingsItem settingsItem;

    // provide a listener to the class so it will be able to report user interaction to someone interested
    interface GeneralSettingsCellListener {
        void generalSettingsCell_didChange(GeneralSettingsCell generalSettingsCell, boolean switcherValue);
    }

    private WeakReference<GeneralSettingsCellListener> listener;


    public GeneralSettingsCell(Context context) {
        super(context);
        initialize(context);
    }

    public GeneralSettingsCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public GeneralSettingsCell(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GeneralSettingsCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        if (isInEditMode()) {
            return;
        }

        getReferences(context);
        setupListeners();
    }

    private void getReferences(Context context) {

        // Gather all references;
        View view = View.inflate(context, R.layout.cell_settings_general_switcher, this);

        titleTextView = (TextView) view.findViewById(R.id.generalSettingsSwitcherCell_titleTextView);
        descriptionTextView = (TextView) view.findViewById(R.id.generalSettingsSwitcherCell_descriptionTextView);
        aSwitch = (Switch) view.findViewById(R.id.generalSettingsSwitcherCell_switch);
    }

    private void setupListeners() {
        aSwitch.setOnCheckedChangeListener(this);
    }

    private void populateUIInfo(GeneralSettingsAdapter.GeneralSettingsItem item) {
        titleTextView.setText(item.getTitle(getContext()));
        descriptionTextView.setText(item.getDescription(getContext()));
        // setChecked calls onCheckedChanged synchronously when the value changes. This is why
        // setSettingsItem turns reporting off around this call.
        aSwitch.setChecked(item.isOn);
    }

    // used to set the font
    public void setTypeFace(Typeface typeFace) {
        // A null font leaves the default typeface in place.
        if (typeFace == null) {
            return;
        }

        titleTextView.setTypeface(typeFace);
        descriptionTextView.setTypeface(typeFace);
    }

    // mutators


    public void setSettingsItem(GeneralSettingsAdapter.GeneralSettingsItem settingsItem) {

        // disables the feature that reports changes to delegate because this causes the cell to notify when switch is turned based on model information
        // and this runs recursively
        allowReportsToListener = false;

        // The flag must already be false here, because populating the UI toggles the switch.
        this.settingsItem = settingsItem;
        populateUIInfo(settingsItem);

        // restore the feature that reports new values to delegate
        allowReportsToListener = true;
    }

    // sets the listener (only a weak reference is kept)

    public void setListener(GeneralSettingsCellListener listener) {
        // If the listener is collected, switch changes are dropped silently.
        this.listener = new WeakReference<>(listener);
    }

    public GeneralSettingsAdapter.GeneralSettingsItem getSettingsItem() {
        return settingsItem;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (!allowReportsToListener) {
            return;
        }

        // settingsItem.isOn is not updated here. The model keeps its old value unless the listener
        // changes it.
        if (listener != null && listener.get() != null) {
            listener.get().generalSettingsCell_didChange(this, b);
        }
    }
}
