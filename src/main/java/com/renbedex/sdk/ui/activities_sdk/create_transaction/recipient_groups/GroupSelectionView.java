package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_groups;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.datamodel.manage.TransactionNotFoundException;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.preparation.Group;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

/**
 * Main view for Group Selection component. (View is used in the layout of activity GroupSelectionActivity and second option is usage inside other views)
 */
@Keep
public class GroupSelectionView extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener
{

    private ListView groupsList;
    private Button closeButton;

    private GroupsListAdapter adapter;
    private String transactionId;
    /**
     * The view holds its listener weakly, so it does not keep the listener (for example the
     * hosting activity) alive.
     */
    private WeakReference<GroupSelectionViewListener> listener;


    //region Default Constructors
    public GroupSelectionView(Context context) {
        super(context);
        initialize(context);
    }
    public GroupSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
    public GroupSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }
    @TargetApi(21) // Added because method signature requires API 21
    public GroupSelectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }
    //endregion

    //region Public Methods
    /**
     * Set the id of the selected group
     * @param iSelectedGroupId the selected group id (null-able param)
     */
    public void setSelectedGroupId(@Nullable String iSelectedGroupId){
        // This does not redraw by itself. Only rows drawn afterwards reflect it, so call it before
        // setTransactionId or notify the adapter.
        adapter.setSelectedGroupId(iSelectedGroupId);
    }
    //endregion

    //region Initialisation
    /**
     * Method used to initiate view.
     * @param iContext The context that view is running in, through which it can access the current theme, resources, etc.
     */
    private void initialize(Context iContext)
    {
        // getReferences creates the adapter and the child views that setupListeners and setupUI
        // rely on, so it must run first.
        getReferences(iContext);
        setupListeners();
        setupUI();

        // Make connection between adapter and list.
        groupsList.setAdapter(adapter);
    }


    /**
     * Used to create needed references between UI elements
     * @param iContext The context that view is running in, through which it can access the current theme, resources, etc.
     */
    private void getReferences(Context iContext) {
        adapter = new GroupsListAdapter(iContext);

        // Passing this as root attaches the inflated layout to this view, so the lookups below
        // find its children.
        View iGroupsView = inflate(iContext, R.layout.view_groups_list, this);

        groupsList = (ListView) iGroupsView.findViewById(R.id.groupsView_groupList);
        closeButton = (Button) iGroupsView.findViewById(R.id.groupsView_closeButton);
    }

    /**
     * Add all needed user interaction to views
     */
    private void setupListeners() {
        groupsList.setOnItemClickListener(this);
        closeButton.setOnClickListener(this);
    }
    /**
     * This method is used to setup UI for views.
     */

    private void setupUI(){
        // This is the same icon font the adapter gives to the cell checkmark.
        Typeface iFont = Util.getFontFromResources(R.raw.ios_esl_font);
        closeButton.setTypeface(iFont);
    }
    //endregion

    //region Public Methods
    /**
     * Sets the object that will receive input events from group list.
     *
     * @param iListener The object that will receive input events from group list.
     */
    public void setListener(GroupSelectionViewListener iListener) {
        // Each call replaces any earlier listener.
        listener =  new WeakReference<>(iListener);
    }
    /**
     * This method should set transaction id used to get return group list
     *
     * @param iTransactionId The id of the transaction for which we need to return group list
     */
    public void setTransactionId(String iTransactionId){
        transactionId = iTransactionId;
        try {
            // If the transaction is unknown, the list is cleared and shows no rows rather than
            // stale groups.
            adapter.setGroups(CreateTransactionViewModel.getAvailableGroupsForTransaction(transactionId));
        } catch (TransactionNotFoundException e) {
            adapter.setGroups(null);
            e.printStackTrace();
        }

        // Without this notification the ListView keeps drawing the previous list and selection.
        adapter.notifyDataSetChanged();
    }
    //endregion

    //region User Event
    /**
     * This method is called then user click on close button.
     * @param iView Close button sdk_view
     */
    @Override
    public void onClick(View iView) {
        // When no listener was set, close taps are ignored.
        if(listener!=null){
            listener.get().didPressedCloseButton(this);
        }
    }
    /**
     * This method is called then user click on one of the items in item list.
     *
     * @param iParent   The AdapterView where the click happened.
     * @param iView     The sdk_view within the AdapterView that was clicked (this
     *                  will be a sdk_view provided by the adapter)
     * @param iPosition The position of the sdk_view in the adapter.
     * @param iId       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> iParent, View iView, int iPosition, long iId) {
        if(listener!=null){
            // The position is used directly as the index into the group list, which the adapter
            // presents in list order.
            Group iGroup = (Group)adapter.getGroupList().get(iPosition);
            listener.get().didSelectGroup(iGroup.getId(), this);
        }
    }
    //endregion

    //region Delegates
    /**
     * Used to notify listener when something happened with group-selection component
     */
    @Keep
    public interface GroupSelectionViewListener {
        /**
         * This method is called then user click on close button.
         *
         * @param iGroupSelectionView Reference to group-selection view component which called the method.
         */
        void didPressedCloseButton(GroupSelectionView iGroupSelectionView);

        /**
         * This method is called then user select any of group in list.
         *
         * @param iSelectedGroupId ID of the group that user selected.
         * @param iGroupSelectionView Reference to group-selection view component which called the method.
         */
        void didSelectGroup(String iSelectedGroupId, GroupSelectionView iGroupSelectionView);
    }
    //endregion
}
