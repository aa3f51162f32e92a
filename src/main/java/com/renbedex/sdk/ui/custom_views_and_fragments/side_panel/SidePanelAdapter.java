/*
 * Feeds an animated expandable list with up to three groups: group 0 holds the roles, with the
 * current role drawn as the group header and the other roles as children; group 1 holds
 * preparation fields as FormFieldCell children under a coloured divider; group 2 is a white
 * divider with no children. The panel type sets how many groups exist and whether field rows are
 * built at all. The listener supplies each group's expanded state and the current approval, and
 * that approval decides which field cells are greyed out. Only setVisibilityPercentage triggers a
 * redraw, so callers must refresh the list after the other setters.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.side_panel;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.backend.datastore.system.UserPreparationField;
import com.renbedex.sdk.ui.custom_views_and_fragments.custom_widgets.AnimatedExpandableListView;
import com.renbedex.sdk.ui.models.Approval;
import com.renbedex.sdk.ui.models.Role;
import com.renbedex.sdk.ui.models.Signer;

import java.util.ArrayList;

/**
 * Adapter to present signers and form fields.
 */
@Keep
class SidePanelAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * One shared fraction pushed to every header and cell, with 1 meaning maximized and 0
     * minimized; FormFieldCell clamps it to that range, but this adapter stores whatever it is
     * given.
     */
    private float visibilityPercentage = 1;
    private SidePanelView.PanelType panelType;
    /**
     * Index into roles of the role shown in the group 0 header; when null the header is an empty
     * view and no child is swapped for a placeholder.
     */
    private @Nullable Integer currentRoleIndex;
    private ArrayList<Role> roles;
    /**
     * Stays null until setPreparationFields is called; getRealChildrenCount then reports no field
     * children.
     */
    private ArrayList<UserPreparationField> preparationFields;
    private Context context;
    private SidePanelAdapterListener listener;

    SidePanelAdapter(Context context, SidePanelView.PanelType panelType, ArrayList<Role> roles, @Nullable Integer currentRoleIndex) {
        this.context = context;
        this.panelType = panelType;
        this.roles = roles;
        this.currentRoleIndex = currentRoleIndex;
    }

    /**
     * Does not redraw; the new index shows only after the list is refreshed.
     */
    void setCurrentRoleIndex(@Nullable Integer index) {
        this.currentRoleIndex = index;
    }

    void setVisibilityPercentage(float visibilityPercentage) {
        // The exact comparison skips a full redraw when the same fraction arrives again, such as
        // repeated calls at 1 while already maximized.
        if (visibilityPercentage == this.visibilityPercentage)
            return;
        this.visibilityPercentage = visibilityPercentage;
        this.notifyDataSetChanged();
    }

    void setPreparationFields(ArrayList<UserPreparationField> fields) {
        this.preparationFields = fields;
    }

    void setPanelType(SidePanelView.PanelType panelType) {
        this.panelType = panelType;
    }

    public void setListener(SidePanelAdapterListener listener) {
        this.listener = listener;
    }

    @Nullable Integer getCurrentRoleIndex() {
        return currentRoleIndex;
    }

    // region Overriden methods.
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        switch (groupPosition) {
            case 0: // Roles.
                // The current role already appears as the group header, so its child slot becomes
                // a bare View and child positions still match role indices; with 3 roles and index
                // 1, children 0 and 2 are SignerHeaderCells and child 1 is empty.
                if (currentRoleIndex != null && childPosition == currentRoleIndex) {
                    // At current role index, show hidden view place holder.
                    return new View(context);
                } else {
                    // convertView can be a placeholder View or a FormFieldCell recycled from the
                    // other group, so only a SignerHeaderCell is reused.
                    if (convertView == null || !(convertView instanceof SignerHeaderCell)) {
                        convertView = new SignerHeaderCell(context);
                    }
                    SignerHeaderCell cell = (SignerHeaderCell) convertView;
                    cell.setHeader(false);
                    cell.setChildCount(0);
                    cell.setRole(roles.get(childPosition), childPosition, false, null);
                    cell.updateVisibilityPercentage(visibilityPercentage);
                }
                break;
            case 1: // Fields.
                // In signers-only mode no field row is built.
                if (panelType == SidePanelView.PanelType.SIGNERS_ONLY)
                    return null;
                if (convertView == null || !(convertView instanceof FormFieldCell)) {
                    convertView = new FormFieldCell(context);
                }
                // Stays null when no listener is set or no approval is current, which greys out
                // every field that is not a signature type.
                Approval approval = null;
                if (listener != null)
                    approval = listener.getCurrentApprovalOnPanel();
                FormFieldCell cell = (FormFieldCell) convertView;
                cell.setPreparationField(preparationFields.get(childPosition));
                switch (preparationFields.get(childPosition).getType()) {
                    // Signature-type fields are enabled whether or not an approval exists.
                    case SIGNATURE:
                    case SIGNATURE_CAPTURE:
                    case SIGNATURE_CLICK:
                    case SIGNATURE_INITIAL:
                        cell.setCellEnabled(true);
                        break;
                    case CUSTOM:
                        if (approval == null) {
                            cell.setCellEnabled(false);
                        } else {
                            cell.setCellEnabled(true);
                        }
                        // A custom field is replaced by a zero-height row when the current role's
                        // first signer is not the sender; a role with no signers keeps the normal
                        // cell.
                        if (currentRoleIndex != null) {
                            Role currentRole = roles.get(currentRoleIndex);
                            if (currentRole.getSigners().size() > 0) {
                                if (!((Signer) currentRole.getSigners().get(0)).isSender()) {
                                    // Only current role sender can fill up custom fields.
                                    // Put hidden cell here for drawing purposes.
                                    View view = new View(context);
                                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                                    return view;
                                }
                            }
                        }
                        break;
                    default:
                        if (approval == null) {
                            cell.setCellEnabled(false);
                        } else {
                            cell.setCellEnabled(true);
                        }
                        break;
                }
                cell.updateVisibilityPercentage(visibilityPercentage);
                break;
        }
        // Any group other than 0 and 1 gets convertView back unchanged.
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Group 2 falls through to the default and has no children.
        switch (groupPosition) {
            case 0:
                // Roles.
                return roles.size();
            case 1:
                // Fields.
                if (preparationFields == null)
                    return 0;
                return preparationFields.size();
            default:
                return 0;
        }
    }

    @Override
    public int getGroupCount() {
        switch (panelType) {
            case SIGNERS_ONLY:
                return 2;
            case SIGNERS_AND_FIELDS:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        switch (groupPosition) {
            case 0: // Roles.
                return roles.get(childPosition);
            case 1: // Fields.
                return this.preparationFields.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the child position, so ids repeat across groups; hasStableIds reports
        // false.
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View dividerView;
        switch (groupPosition) {
            case 0:
                // The header needs both the role list and a current index; without either, an
                // empty view takes its place.
                if (roles == null || currentRoleIndex == null) {
                    // Return an empty view instead.
                    return new View(context);
                }
                if (convertView == null || !(convertView instanceof SignerHeaderCell)) {
                    convertView = new SignerHeaderCell(context);
                }
                SignerHeaderCell cell = (SignerHeaderCell)convertView;
                cell.setHeader(true);
                // The count is the full role list size, so it includes the current role that the
                // header itself shows.
                cell.setChildCount(roles.size());
                // The guard keeps roles.get from being called on an empty list.
                if (roles.size() != 0) {
                    cell.setRole(roles.get(currentRoleIndex), currentRoleIndex, false, null);
                }
                cell.updateVisibilityPercentage(visibilityPercentage);
                if (listener != null)
                    cell.setExpanded(listener.isGroupExpandedAtPosition(groupPosition));
                // The expand arrow is hidden in signers-only mode and shown otherwise.
                if (this.panelType == SidePanelView.PanelType.SIGNERS_ONLY) {
                    cell.hideArrow();
                } else {
                    cell.unhideArrow();
                }
                break;
            case 1:
                // A recycled header or field cell is replaced by a fresh 2-pixel row; any other
                // view, such as an earlier divider, is reused and only recoloured.
                if (convertView == null || convertView instanceof SignerHeaderCell || convertView instanceof FormFieldCell) {
                    // Create a new view.
                    dividerView = new View(context);
                    dividerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 2));
                    convertView = dividerView;
                }
                convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.sidePanelDividerColor));
                break;
            case 2:
                // Same 2-pixel row as group 1 but filled white.
                if (convertView == null || convertView instanceof SignerHeaderCell || convertView instanceof FormFieldCell) {
                    // Create a new view.
                    dividerView = new View(context);
                    dividerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 2));
                    convertView = dividerView;
                }
                convertView.setBackgroundColor(Color.WHITE);
                break;
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    // endregion

    @Keep
    interface SidePanelAdapterListener {
        /**
         * Lets the group 0 header show whether its group is currently expanded.
         */
        boolean isGroupExpandedAtPosition(int groupPosition);
        /**
         * Returning null greys out every field that is not a signature type.
         */
        @Nullable Approval getCurrentApprovalOnPanel();
    }
}
