package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_groups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.R;

/**
 * Activity used to display group selection UI.
 *
 * This activity will display all groups available for the transaction and user can select one of them. Activity will return
 * selected group id or inform that user didn't selected anything.
 */
@Keep
public class GroupSelectionActivity extends Activity implements GroupSelectionView.GroupSelectionViewListener{
    /**
     * Callers must put the transaction id under this key. setupUI reads it to load the groups.
     */
    public static final String TRANSACTION_ID_KEY = "transactionId";

    private GroupSelectionView groupSelectionView;


    //region Lifecycle implementation
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_selection);

        // Order matters here: getReferences must find groupSelectionView before the listener and
        // UI setup use it.
        this.getReferences();
        this.setupListeners();
        this.setupUI();
    }
    //endregion


    //region Initialisation
    /**
     * Method used to get the references for all UI elements.
     */
    private void getReferences() {
        groupSelectionView = (GroupSelectionView) findViewById(R.id.groupListActivity_groupsView);
    }


    /**
     * Method used to register event listeners for different views.
     */
    private void setupListeners() {
        groupSelectionView.setListener(this);
    }


    /**
     * Setup user interface from extras.
     */
    private void setupUI() {
        // This is the same key the result extra uses, so a caller can pass back a previously
        // returned id.
        String iSelectedGroupId = (String) getIntent().getExtras().get("selectedGroupId");
        String iTransactionId = (String) getIntent().getExtras().get(TRANSACTION_ID_KEY);

        // The selection is set before the transaction id because setTransactionId redraws the
        // list, which then shows the checkmark.
        groupSelectionView.setSelectedGroupId(iSelectedGroupId);
        groupSelectionView.setTransactionId(iTransactionId);
    }
    //endregion

    //region Navigation



    /**
     * Navigate to origin activity, if we pass null as input it will return other activity that user don't made choice of selecting group.
     *
     * @param iSelectedGroupId The group id that user selected, can be null-able. Null indicates the user didn't select a group.
     */
    private void navigateToOriginActivity(@Nullable String iSelectedGroupId)
    {

        int iResult = RESULT_OK;

        // A null id reports RESULT_CANCELED, and the returned intent then carries no
        // selectedGroupId extra.
        if(iSelectedGroupId == null)
        {
            iResult = RESULT_CANCELED;
        }

        Intent iIntent = new Intent();
        if (iSelectedGroupId != null) {
            iIntent.putExtra("selectedGroupId", iSelectedGroupId);
        }


        setResult(iResult, iIntent);

        finish();

    }
    //endregion


    //region User event
    @Override
    public void didPressedCloseButton(GroupSelectionView iGroupSelectionView) {
        navigateToOriginActivity(null);
    }

    @Override
    public void didSelectGroup(String iGroupId, GroupSelectionView iGroupSelectionView){
        navigateToOriginActivity(iGroupId);
    }
    //endregion



}
