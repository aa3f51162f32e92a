/*
 * Runs the radio-field settings screen and its round trip to the group picker. onCreate binds the
 * field named by "FieldUniqueIdKey" from the shared static transaction and loads the available
 * groups from the intent. When the view asks for groups, navigateToGroupsActivity starts
 * RadioSettingsGroupsActivity under REQUEST_GROUP_PICKER with the current list and the displayed
 * group name. onActivityResult then writes the returned list, the group name and the button mode
 * back into the view. Confirm and close return RESULT_OK or RESULT_CANCELED with the field's ID
 * and clear the static transaction.
 */
package com.renbedex.sdk.ui.activities_sdk.prepare_transaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.RadioSettingsMainView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.ui.models.Transaction;

import java.util.ArrayList;

@Keep
public class RadioSettingsMainActivity extends AppCompatActivity implements RadioSettingsMainView.RadioSettingsMainViewListener {

    /**
     * Extra key for the group list the caller supplies at launch. Results from the picker use
     * RadioSettingsGroupsActivity's own keys instead.
     */
    public static final String AVAILABLE_GROUPS_KEY = "availableGroupsKey";
    /**
     * Request code that marks results coming back from the group picker.
     */
    public static final int REQUEST_GROUP_PICKER = 1001;
    /**
     * Shared transaction read by the field lookup. Nothing here assigns a non-null value, and it
     * is set to null on exit, so it must be provided before each launch.
     */
    @Nullable public static Transaction transaction;

    private RadioSettingsMainView settingsView;

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_radio_settings_main);

        getReferences();
        setupListeners();
        // Called after the view and listener are ready, because an unknown field ID finishes the
        // screen from inside this call.
        getIntentInformation(getIntent());
    }
    //endregion

    //region Initialization
    private void getReferences() {
        this.settingsView = (RadioSettingsMainView) findViewById(R.id.RadioSettingsMainActivity_settingsView);
    }

    private void setupListeners() {
        this.settingsView.setListener(this);
    }
    //endregion

    //region Private methods
    private void getIntentInformation(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle.containsKey("FieldUniqueIdKey")) {
            if (this.transaction != null) {
                String fieldUniqueId = bundle.getString("FieldUniqueIdKey");
                Field field = this.transaction.findFieldByUniqueID(fieldUniqueId);

                if (field != null) {
                    this.settingsView.setCorrespondingField(field);
                }
                else {
                    // No field matches the ID, so the screen is finished as cancelled. The group
                    // list below is still loaded into the view, because finish does not stop this
                    // method.
                    navigateToPreviousActivity(false);
                }
            }
        }
        if (bundle.containsKey(AVAILABLE_GROUPS_KEY)) {
            ArrayList<String> allAvailableGroups = bundle.getStringArrayList(AVAILABLE_GROUPS_KEY);

            // A null list is skipped, so the view keeps whatever groups it already had.
            if (allAvailableGroups != null) {
                settingsView.setAvailableGroups(allAvailableGroups);
            }
        }
    }
    //endregion

    //region Navigation
    private void navigateToPreviousActivity(boolean userTappedOnCofirmButton) {
        int resultCode = (userTappedOnCofirmButton) ? RESULT_OK : RESULT_CANCELED;
        Intent intent = new Intent();

        // Only a bound field adds its ID. Without one, the result intent has no extras.
        if ((this.settingsView != null) && (this.settingsView.getCorrespondingField() != null)) {
            String fieldUniqueId = this.settingsView.getCorrespondingField().getUniqeID();
            intent.putExtra("FieldUniqueIdKey", fieldUniqueId);
        }

        setResult(resultCode, intent);
        this.transaction = null;
        finish();
    }

    private void navigateToGroupsActivity() {
        Intent intent = new Intent(this, RadioSettingsGroupsActivity.class);

        // The picker gets the view's group list and the group name as currently shown on the
        // label, so it can mark the current choice.
        if (settingsView.getAvailableGroups() != null) {
            intent.putExtra(RadioSettingsGroupsActivity.ALL_RADIO_GROUPS_KEY, this.settingsView.getAvailableGroups());
        }
        if ((settingsView.getGroupNameTextView() != null) && (settingsView.getGroupNameTextView().getText() != null)) {
            String selectedGroup = settingsView.getGroupNameTextView().getText().toString();
            intent.putExtra(RadioSettingsGroupsActivity.SELECTED_RADIO_GROUP_KEY, selectedGroup);
        }

        // The answer comes back in onActivityResult under REQUEST_GROUP_PICKER.
        startActivityForResult(intent, REQUEST_GROUP_PICKER);
    }
    //endregion

    //region Activity Result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_GROUP_PICKER) { // we're retrieving results from group selection activity
            // A cancelled picker, such as one closed with its close button, leaves the view
            // unchanged.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();

                if (bundle == null) {
                    return;
                }

                // The returned list replaces the view's list, so the next trip to the picker
                // starts from it.
                if (bundle.containsKey(RadioSettingsGroupsActivity.ALL_RADIO_GROUPS_KEY)) {
                    ArrayList<String> availableGroups = bundle.getStringArrayList(RadioSettingsGroupsActivity.ALL_RADIO_GROUPS_KEY);
                    this.settingsView.setAvailableGroups(availableGroups);
                }
                if (bundle.containsKey(RadioSettingsGroupsActivity.SELECTED_RADIO_GROUP_KEY)) {
                    String selectedGroup = bundle.getString(RadioSettingsGroupsActivity.SELECTED_RADIO_GROUP_KEY);
                    RadioSettingsMainView.GroupButtonMode groupButtonMode;

                    // Picking the group named by the DEFAULT string resource sets
                    // SHOW_AVAILABLE_GROUPS. Any other name, including null, sets
                    // REVERT_TO_DEFAULT_GROUP. For example, picking "Group A" switches the button
                    // to REVERT_TO_DEFAULT_GROUP.
                    if ((selectedGroup != null) && (selectedGroup.equals(getResources().getString(R.string.DEFAULT)))) {
                        groupButtonMode = RadioSettingsMainView.GroupButtonMode.SHOW_AVAILABLE_GROUPS;
                    }
                    else {
                        groupButtonMode = RadioSettingsMainView.GroupButtonMode.REVERT_TO_DEFAULT_GROUP;
                    }

                    // All four updates depend on the label view. Without it the returned group is
                    // dropped, though the list above was already applied.
                    if (settingsView.getGroupNameTextView() != null) {
                        settingsView.getGroupNameTextView().setText(selectedGroup);
                        settingsView.changeGroupButtonMode(groupButtonMode, true, null);
                        // The mode is both applied to the button and stored in the view.
                        settingsView.setGroupButtonMode(groupButtonMode);
                        // Confirm becomes available once a group has come back from the picker.
                        settingsView.enableConfirmButton();
                    }
                }
            }
        }
    }
    //endregion

    //region RadioSettingsMainView.RadioSettingsMainViewListener
    @Override
    public void radioSettingsMainView_confirmButtonTapped(RadioSettingsMainView view) {
        navigateToPreviousActivity(true);
    }

    @Override
    public void radioSettingsMainView_closeButtonTapped(RadioSettingsMainView view) {
        navigateToPreviousActivity(false);
    }

    @Override
    public void radioSettingsMainView_shouldNavigateToRadioGroupsView(RadioSettingsMainView view, ArrayList<String> availableGroups, String selectedGroup) {
        Log.d("SDK", "NAVIGATE TO GROUPS ACTIVITY");
        // Navigation reads the list and the group name from the view itself.
        navigateToGroupsActivity();
    }
    //endregion
}
