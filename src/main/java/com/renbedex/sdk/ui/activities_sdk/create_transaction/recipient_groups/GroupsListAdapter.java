package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_groups;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbedex.sdk.R;
import com.renbedex.sdk.preparation.Group;
import com.renbedex.sdk.utility.Util;

import java.util.List;

/**
 * This adapter is used to create list of group cells.
 */
@Keep
/* package */ class GroupsListAdapter extends BaseAdapter {

    private Context context;
    /**
     * A null list is treated as an empty one by getCount.
     */
    @Nullable
    private List<Group> groupList;
    @Nullable
    private String selectedGroupId;
    private Typeface font;
    private Typeface fontIcon;

    /**
     * Default constructor which creates new object of GroupAdapter class.
     *
     * @param iContext The context that view is running in, through which it can access the current theme, resources, etc.
     */
    GroupsListAdapter(Context iContext) {
        context = iContext;
        // Both fonts are loaded once here and shared by every cell, not per row.
        font = Util.getFontFromResources(R.raw.roboto_regular);
        fontIcon = Util.getFontFromResources(R.raw.ios_esl_font);
    }

    /**
     * The set group list, if that is null it will set it also.
     * @param iGroupList Group list to set to this dapter
     */
    public void setGroups(@Nullable List<Group> iGroupList){
        groupList = iGroupList;
    }

    /**
     * Method which return group list for current group selection adapter
     * @return The group list
     */
    @Nullable
    List<Group> getGroupList()
    {
        return groupList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView are not asked for any position.
        if(groupList == null)
        {
            return 0;
        }
        return groupList.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not stay with a group when the list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return groupList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Group iGroup = groupList.get(position);

        // Recycled cells are reused. Every field is set below on each call, so a reused row never
        // shows the previous group's data.
        if (convertView == null) {
            convertView = new GroupsCell(context, font, fontIcon);
        }

        GroupsCell sdk_cell = (GroupsCell) convertView;
        sdk_cell.setGroupName(iGroup.getName());
        sdk_cell.setGroupEmail(iGroup.getEmail());

        // equals on a null selectedGroupId is false, so with no selection no row is checked.
        convertView.setSelected(iGroup.getId().equals(this.selectedGroupId));
        return convertView;
    }

    /**
     * Set the selected group id
     * @param iSelectedGroupId Selected group id, null-able argument.
     */
    void setSelectedGroupId(@Nullable String iSelectedGroupId){
        // This only stores the id. A redraw needs notifyDataSetChanged.
        selectedGroupId = iSelectedGroupId;
    }
}
