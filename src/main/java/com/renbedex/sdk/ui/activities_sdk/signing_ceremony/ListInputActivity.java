package com.renbedex.sdk.ui.activities_sdk.signing_ceremony;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.InputFromListDialog;
import com.renbedex.sdk.ui.models.Field;

import java.util.ArrayList;

/**
 * ListInputActivity displays a List of items in a form of a full screen activity. This view doesn't know what list of items we are talking about, so API user should
 *  provide them as input parameter. Also UI does not know what item was selected, so API user is responsible to specify that.
 */
@Keep
public class ListInputActivity extends AppCompatActivity implements InputFromListDialog.InputFromListDialogListener {

    // Public Keys

    public static final String LIST_OF_ITEMS_KEY = "ListOfItems_key"; // INPUT KEY. For presenting on UI. An ArrayList of the strings to be presented to the user.
    /**
     * Read with getInt, so it must be stored as an int extra. It is passed to the dialog unchecked
     * against the size of the list.
     */
    public static final String CURRECT_SELECTED_ITEM_INDEX_KEY = "CurrentSelectedItemIndexKey"; // INPUT KEY. Specifies an index of the item from an array on LIST_OF_ITEMS_KEY that should be selected in this list input dialog.
    public static final String SELECTED_ITEM_KEY = "SelectedItemKey"; // OUTPUT KEY. For getting back the selected item in activity result data.

    // UI
    InputFromListDialog listDialog;

    // OTHER VARIABLES
    private ArrayList<String> items; // The items to display in a list
    /**
     * Stays null when no index extra was given, and is passed to the dialog as null.
     */
    @Nullable
    private Integer selectedItemIndex; // The index of an item that is selected at the moment
    @Nullable
    private String requestID; // ID of this activities requests

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_input);

        // Getting intent data
        Intent startIntent = getIntent();
        // Extras are dereferenced without a null check, so the activity must be started with at
        // least one extra.
        Bundle bundle = startIntent.getExtras();

        if (bundle.containsKey("FieldUniqueIdKey")) this.requestID = bundle.getString("FieldUniqueIdKey");
        if (bundle.containsKey(LIST_OF_ITEMS_KEY)) this.items = bundle.getStringArrayList(LIST_OF_ITEMS_KEY);
        if (bundle.containsKey(CURRECT_SELECTED_ITEM_INDEX_KEY)) this.selectedItemIndex = bundle.getInt(CURRECT_SELECTED_ITEM_INDEX_KEY);

        getReferences();
        // All extras are read before setupListView, which depends on items and selectedItemIndex.
        setupListView();
    }

    // Setup

    /**
     * Here we get references of UI elements in our layout.
     */
    private void getReferences()
    {
        listDialog = findViewById(R.id.ListInputActivity_ListDialog);
    }

    /**
     * This methods sets up our list view
     */
    private void setupListView()
    {
        // Without LIST_OF_ITEMS_KEY the dialog is neither set up nor given a listener, so no
        // selection or close callback reaches this activity.
        if (items != null)
        {
            listDialog.setListener(this);
            listDialog.setupWithItems(items, selectedItemIndex);
        }
    }

    /**
     * This methods finishes the activity with a result intent
     */
    private void navigateToPreviousActivity(@Nullable String selectedItem, int activityResult)
    {
        Intent returnIntent = new Intent();

        // Putting EXTRA - Selected field ID
        if (requestID != null) returnIntent.putExtra("FieldUniqueIdKey", requestID);
        // SELECTED_ITEM_KEY is added only for RESULT_OK with a non-null item. A RESULT_OK without
        // it can come from the close button.
        if (activityResult == RESULT_OK && selectedItem != null) returnIntent.putExtra(SELECTED_ITEM_KEY, selectedItem); // Putting EXTRA - SELECTED ITEM KEY

        setResult(activityResult,returnIntent);
        finish();
    }


    ////////////////////////////////////////////
    // MARK: - InputFromListDialogListener
    ////////////////////////////////////////////


    @Override
    public void userDidSelectItemFromList(@Nullable String selectedItem, @Nullable Field field, @Nullable String errorMessage) {
        // A null selection is ignored and the activity stays open.
        if (selectedItem != null) navigateToPreviousActivity(selectedItem, RESULT_OK);
    }

    @Override
    public void userDidTapCloseButton(@Nullable Field field, @Nullable String errorMessage) {

        // The close result depends on the dialog's selected index: none gives RESULT_OK, and any
        // index gives RESULT_CANCELED. Neither result carries SELECTED_ITEM_KEY.
        if (listDialog.getSelectedItemIndex() == null) navigateToPreviousActivity(null, RESULT_OK);
        else navigateToPreviousActivity(null, RESULT_CANCELED);
    }
}
