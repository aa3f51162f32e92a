package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_groups;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;

/**
 * Custome cell for group item, it is using font to show selected icon, and use normal font to show group name
 */
@Keep
public class GroupsCell extends LinearLayout {
    private TextView groupName;
    private TextView groupEmail;
    private TextView checkmark;

    //region Default Constructors
    public GroupsCell(Context iContext, AttributeSet iAttrs) {
        super(iContext, iAttrs);
    }

    public GroupsCell(Context iContext, AttributeSet iAttrs, int iDefStyleAttr) {
        super(iContext, iAttrs, iDefStyleAttr);
    }

    @TargetApi(21)
    public GroupsCell(Context iContext, AttributeSet iAttrs, int iDefStyleAttr, int iDefStyleRes) {
        super(iContext, iAttrs, iDefStyleAttr, iDefStyleRes);
    }

    /**
     * Only this constructor inflates the cell layout, and the adapter builds its cells with it.
     * Typefaces are applied after initialize because the text views exist only from then on.
     */
    public GroupsCell(Context iContext, Typeface textTypeface, Typeface iconTypeface) {
        super(iContext);
        initialize(iContext);
        checkmark.setTypeface(iconTypeface);
        groupName.setTypeface(textTypeface);
        groupEmail.setTypeface(textTypeface);
    }
    //endregion


    @Override
    public void setSelected(boolean selected) {
        // INVISIBLE keeps the checkmark's space, so the name and email do not shift when selection
        // changes. Selection is shown only through this checkmark.
        if(selected){
            checkmark.setVisibility(VISIBLE);
        }else{
            checkmark.setVisibility(INVISIBLE);
        }
    }


    //region Initialisation

    /**
     * Used to initialise sub-sdk_views
     *
     * @param iContext The context that view is running in, through which it can access the current theme, resources, etc.
     */
    private void initialize(Context iContext){
        // The layout is inflated into this cell, so the returned view is the cell itself.
        View iEmailCell = inflate(iContext, R.layout.cell_group, this);

        groupName = (TextView)iEmailCell.findViewById(R.id.GroupCell_groupName);
        groupEmail = (TextView)iEmailCell.findViewById(R.id.GroupCell_groupEmail);
        checkmark = (TextView)iEmailCell.findViewById(R.id.GroupCell_selectedCheck);
    }
    //endregion

    /**
     * Setup group name, it is used to show group name in Group Cell.
     * @param iName = Group name
     */
    public void setGroupName(String iName){
        groupName.setText(iName);
    }

    /**
     * Setup group email, it is used to show group email in Group Cell.
     * @param iEmail = Email for group
     */
    public void setGroupEmail(String iEmail){
        groupEmail.setText(iEmail);
    }
}
