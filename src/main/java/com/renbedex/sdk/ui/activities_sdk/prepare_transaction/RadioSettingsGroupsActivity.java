/*
 * Shows a group picker for radio fields. It reads the current group and the full group list from
 * its intent extras, hands them to the settings view and refreshes the list once. When the view
 * reports a selection, the chosen group and the view's current list go back to the caller as
 * RESULT_OK. Closing returns RESULT_CANCELED with no extras. The two public keys are shared with
 * the caller for both the request and the result.
 */
package com.renbedex.sdk.ui.activities_sdk.prepare_transaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.RadioSettingsGroupsView;

import java.util.ArrayList;

@Keep
public class RadioSettingsGroupsActivity extends AppCompatActivity implements RadioSettingsGroupsView.RadioSettingsGroupsViewListener {

    /**
     * Extra keys used both in the launching intent and in the intent this screen returns.
     */
    public static final String SELECTED_RADIO_GROUP_KEY = "SelectedRadioGroupKey";
    public static final String ALL_RADIO_GROUPS_KEY = "AllRadioGroupsKey";

    private RadioSettingsGroupsView settingsView;

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_radio_settings_groups);

        getReferences();
        setupListeners();
        getInformationFromIntent(getIntent());
    }
    //endregion

    //region Initialization
    private void getReferences() {
        this.settingsView = (RadioSettingsGroupsView) findViewById(R.id.RadioSettingsGroupsActivity_settingsView);
    }

    private void setupListeners() {
        this.settingsView.setListener(this);
    }
    //endregion

    //region Private methods
    private void getInformationFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle.containsKey(SELECTED_RADIO_GROUP_KEY)) {
            String selectedRadioButtonGroup = bundle.getString(SELECTED_RADIO_GROUP_KEY);
            this.settingsView.setCurrentGroup(selectedRadioButtonGroup);
        }
        // The keys are checked separately, so either may be missing and the view keeps its prior
        // value for that part.
        if (bundle.containsKey(ALL_RADIO_GROUPS_KEY)) {
            ArrayList<String> allRadioButtonGroups = bundle.getStringArrayList(ALL_RADIO_GROUPS_KEY);
            this.settingsView.setGroups(allRadioButtonGroups);
        }
        // Runs once after both setters, whether or not any key was present.
        this.settingsView.updateListView();
    }

    private void navigateBackToPreviousActivity(@Nullable String selectedGroup, @Nullable ArrayList<String> groups) {
        // The result depends only on selectedGroup. For example, a pick of "B" with groups
        // ["A","B"] yields RESULT_OK with both extras, while a null pick yields RESULT_CANCELED
        // even if groups are sent.
        int resultCode = (selectedGroup != null) ? RESULT_OK : RESULT_CANCELED;
        Intent intent = new Intent();

        if (selectedGroup != null) {
            intent.putExtra(SELECTED_RADIO_GROUP_KEY, selectedGroup);
        }
        if (groups != null) {
            intent.putExtra(ALL_RADIO_GROUPS_KEY, groups);
        }

        setResult(resultCode, intent);
        finish();
    }
    //endregion

    //region RadioSettingsGroupsView.RadioSettingsGroupsViewListener
    @Override
    public void radioSettingsGroupsView_userDidSelectGroup(@Nullable String selectedGroup, RadioSettingsGroupsView view) {
        // Sends the view's current list back with the selection, so the caller replaces its copy
        // with it.
        navigateBackToPreviousActivity(selectedGroup, view.getGroups());
    }

    @Override
    public void radioSettingsGroupsView_userDidTapCloseButton(RadioSettingsGroupsView view) {
        // Two nulls give RESULT_CANCELED and an empty intent, so the caller's state is left alone.
        navigateBackToPreviousActivity(null, null); // in case user doesn't select a group
    }
    //endregion
}
