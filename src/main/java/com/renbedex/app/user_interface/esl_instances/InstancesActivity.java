/*
 * Lets the user pick an environment instance and returns the choice to the calling activity as a
 * result. onCreate finds the InstancesView, registers this activity as its listener, then loads it
 * with the sandbox state from EnvironmentsViewModel and a secondary-URL flag taken from the
 * intent. The view reports close taps and row selections back through the listener methods. Every
 * exit goes through navigateToOriginActivity, which sets the result and finishes.
 */
package com.renbedex.app.user_interface.esl_instances;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.app.EnvironmentsViewModel;
import com.renbedex.app.R;
import com.renbedex.app.models.Country;

public class InstancesActivity extends AppCompatActivity
                               implements InstancesView.InstancesViewListener
{

    /**
     * Result extras: the selected display name and the sandbox flag. Both are set only on
     * RESULT_OK, never on a cancel.
     */
    public static final String SELECTED_INSTANCE_KEY = "com.renbeDex.android.app.SelectedInstance.key";
    public static final String IS_SANDBOX_KEY = "com.renbeDex.android.app.isSandbox.key";
    public static final String SHOULD_SHOW_SECONDARY_KEY = "SHOULD_SHOW_SECONDARY_KEY";

    //view
    private InstancesView instancesView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instances);

        // The order matters. The view must be looked up before the listener is attached, and the
        // listener must be attached before loading starts, so that a selection always reaches this
        // activity.
        getReferences();
        setupListeners();
        loadInstances();
    }

    @Override
    public void onBackPressed() {
        // Back press cancels exactly like the close button: RESULT_CANCELED with an empty result
        // intent.
        navigateToOriginActivity(null, false);
    }

    // --
    // init instance
    // --
    private void getReferences () {
        instancesView = (InstancesView) findViewById(R.id.instancesActivity_instancesView);
    }

    private void setupListeners () {
        instancesView.setListener(this);
    }

    private void loadInstances() {
        // Defaults to true, so only an explicit false extra hides secondary URLs; an intent with
        // no extras, or without this key, shows them.
        Boolean shouldShowSecondary = true;
        if(this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey(SHOULD_SHOW_SECONDARY_KEY)){
            shouldShowSecondary = this.getIntent().getExtras().getBoolean(SHOULD_SHOW_SECONDARY_KEY);
        }
        // The switch starts from the global view model state, so the scan covers the same
        // environment set that was last in use.
        instancesView.setSandbox(EnvironmentsViewModel.isSandBox());
        instancesView.setShouldShowSecondary(shouldShowSecondary);
        instancesView.refreshList();
    }

    // --
    // utils instance
    // --
    private void navigateToOriginActivity (@Nullable String countryName, boolean isSandbox) {
        // A null name is the cancel signal; any non-null name, even an empty one, yields RESULT_OK
        // with both extras.
        int resultCode = countryName == null ? RESULT_CANCELED : RESULT_OK;
        Intent resultIntent = new Intent();
        if (countryName != null) {
            resultIntent.putExtra(SELECTED_INSTANCE_KEY, countryName);
            resultIntent.putExtra(IS_SANDBOX_KEY, isSandbox);
        }
        setResult(resultCode, resultIntent);
        finish();
    }


    //
    //
    // delegate methods instances
    //
    //

    @Override
    public void instancesView_onCloseButtonTapped(InstancesView pInstancesView) {
        navigateToOriginActivity(null, false);
    }

    @Override
    public void instancesView_onInstanceSelection(InstancesView pInstancesView, int index, Country country, boolean isSandbox) {
        // The view model's current environment is updated before finishing. The index is the row
        // position, which lines up with the view model's environment list because the adapter is
        // built from that list.
        EnvironmentsViewModel.selectEnvironment(index);
        String countryName = country.getDisplayName();
        if (isSandbox) {
            // For a sandbox pick, the returned name gains the localized sandbox label in
            // parentheses, so "X" becomes "X (<sandbox text>)".
            countryName += " (" + getResources().getString(R.string.sandbox) + ")";
        }
        navigateToOriginActivity(countryName, isSandbox);
    }
}
