package com.renbedex.sdk.ui.activities_sdk.signing_ceremony;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DateInputDialog;

/**
 * DateInputActivity displays the Date Input dialog in a form of a full screen activity.
 */
@Keep
public class DateInputActivity extends AppCompatActivity implements DateInputDialog.DateInputDialogListener {

    // Public Keys

    public static final String DATE_FORMAT_KEY = "DateFormatKey"; // INPUT KEY. Use it to specify what date format should Date Input Dialog use to present a Date in. Should have the supported Date format string presentation. Ignored if missing or empty.
    public static final String SELECTED_DATE_KEY = "SelectedDateKey"; // OUTPUT KEY. Use it to check what Date was selected by a user in date input dialog. Will be located in activity result data.

    // UI
    private DateInputDialog dateInputDialogView; // Date Input Dialog View

    // Other properties
    @Nullable
    private String fieldUniqueID; // The unique ID of a field, that the selected date belongs to

    /**
     * Listeners are attached before the extras are read. The field ID and the date format are both
     * optional.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date_input);

        this.getReferences();
        this.setupListeners();

        // getExtras() is used without a null check, so this activity must be started with at least
        // one extra.
        Bundle bundle = this.getIntent().getExtras();

        // Getting Field Unique ID
        if (bundle.containsKey("FieldUniqueIdKey"))  this.fieldUniqueID = bundle.getString("FieldUniqueIdKey");

        // Getting Date Format
        if (bundle.containsKey(DATE_FORMAT_KEY))
        {
            String dateFormat = bundle.getString(DATE_FORMAT_KEY);
            // A null or empty format leaves the dialog's date format unchanged.
            if (dateFormat != null && !dateFormat.isEmpty()) this.dateInputDialogView.setDateFormat(bundle.getString(DATE_FORMAT_KEY)); // Setup Date Input Dialog date format
        }
    }

    // Referencing layout
    private void getReferences()
    {
        // Dialog
        dateInputDialogView = findViewById(R.id.DateInputDialogView);
    }


    // Setting up listeners
    private void setupListeners()
    {
        // Date Input Dialog
        dateInputDialogView.setListener(this);
    }


    ///////////////////////////////////////////////////////////////
    // MARK: - DateInputDialog.DateInputDialogListener Methods
    ///////////////////////////////////////////////////////////////

    @Override
    public void onDateInputDialogCancelButtonClicked(DateInputDialog dateInputDialog)
    {
        // Cancel returns RESULT_CANCELED with no SELECTED_DATE_KEY extra, but still with the field
        // ID when one was given.
        navigateToPreviousActivity(null, RESULT_CANCELED); // Finish activity without a date
    }

    @Override
    public void onDateInputDialogAcceptButtonClicked(DateInputDialog dateInputDialog, @Nullable String date)
    {
        // Accept reports RESULT_OK even when date is null. In that case SELECTED_DATE_KEY is
        // absent, so callers should check for the extra, not just the result code.
        navigateToPreviousActivity(date, RESULT_OK); // Finish activity with selected date
    }

    ///////////////////////////////////////////////////////////////
    // MARK: - Navigation
    ///////////////////////////////////////////////////////////////

    // Finishes DateInputActivity with provided result code and selected date
    private void navigateToPreviousActivity(@Nullable String date, int activityResult)
    {
        // The field ID is copied into every result, OK or cancelled, so the caller can route it
        // back to the originating field.
        Intent resultIntent = new Intent();

        // Field unique ID - this is required to know which date was selected
        if (fieldUniqueID != null) resultIntent.putExtra("FieldUniqueIdKey", fieldUniqueID);

        // SELECTED_DATE_KEY
        if (date != null) resultIntent.putExtra(SELECTED_DATE_KEY, date);

        // Finishing activity
        setResult(activityResult, resultIntent);
        this.finish();
    }
}
