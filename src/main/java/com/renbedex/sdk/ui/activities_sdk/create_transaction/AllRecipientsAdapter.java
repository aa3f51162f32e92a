/*
 * Binds recipient roles to RecipientCellView rows, numbers them from 1, and shows ordered or
 * unordered signing as reported by a weakly held AllRecipientsAdapterListener each time a row is
 * bound. Row long-press, tap and trash events are passed on with the row position, and the
 * listener's trash result is handed back to the cell. The owner sets draggedRecipientID and
 * refreshes to mark the dragged row.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbedex.sdk.datamodel.manage.Role;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter for ListView in AllRecipientsCellView.
 */
@Keep
class AllRecipientsAdapter extends BaseAdapter implements RecipientCellView.RecipientCellViewListener {
    private Context context;
    private List<Role> roles;
    @Nullable
    String draggedRecipientID;
    /**
     * Held weakly; once the listener is collected, getView falls back to unordered mode and events
     * are dropped.
     */
    private WeakReference<AllRecipientsAdapterListener> listener;

    AllRecipientsAdapter(Context context, List<Role> roles) {
        this.context = context;
        this.roles = roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public void setListener(AllRecipientsAdapterListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public int getCount() {
        return roles.size();
    }

    @Override
    public Object getItem(int position) {
        return roles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so it changes when recipients are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecipientCellView vi;
        // Any recycled view that is not a RecipientCellView is replaced with a new one.
        if (convertView == null || !(convertView instanceof RecipientCellView)) {
            vi = new RecipientCellView(context);
        } else {
            vi = (RecipientCellView) convertView;
        }
        vi.setRecipientType(roles.get(position).isSender(), roles.get(position).getType());
        // Display numbers start at 1, so the role at position 0 shows 1 and position 2 shows 3.
        vi.setRecipientIndex(position + 1);
        vi.setRecipientName(roles.get(position).getDisplayName());
        vi.setRecipientEmail(roles.get(position).getEmail());
        vi.setPosition(position);
        vi.setListener(this);
        // Drag mode is set both ways so a recycled row loses any stale drag state.
        if (draggedRecipientID != null && draggedRecipientID.equals(roles.get(position).getId())) {
            vi.setInDragMode(true);
        } else {
            vi.setInDragMode(false);
        }
        boolean isOrdered = false;
        if (listener != null && listener.get() != null) {
            // Signing order is asked for on every bind, so a refresh after the mode changes
            // updates every visible row.
            isOrdered = listener.get().allRecipientsAdapterListener_isOrderedSigning();
        }
        if (isOrdered) {
            // Binding switches modes with no animation and no completion callback.
            vi.setOrderedModeAnimated(false, null);
        } else {
            vi.setNotOrderedModeAnimated(false, null);
        }
        return vi;
    }

    /**
     * RecipientCellView.RecipientCellViewListener
     */
    @Override
    public void recipientCellView_didLongPressCell(RecipientCellView cell) {
        if (cell.getPosition() < 0)
            return;
        if (listener != null && listener.get() != null) {
            listener.get().allRecipientsAdapterListener_didLongPressRecipient(cell.getPosition(), cell);
        }
    }

    /**
     * RecipientCellView.RecipientCellViewListener
     */
    @Override
    public void recipientCellView_didTapCell(RecipientCellView cell) {
        if (cell.getPosition() < 0)
            return;
        if (listener != null && listener.get() != null) {
            listener.get().allRecipientsAdapterListener_editRecipientRequested(cell.getPosition(), cell);
        }
    }

    /**
     * RecipientCellView.RecipientCellViewListener
     */
    @Override
    public boolean recipientCellView_didTapTrashButton(RecipientCellView cell) {
        // Returns false for a negative position or a missing listener; otherwise it returns
        // whatever the listener decides.
        if (cell.getPosition() < 0) {
            return false;
        }
        if (listener != null && listener.get() != null) {
            return listener.get().allRecipientsAdapterListener_trashRecipientRequested(cell.getPosition(), cell);
        }
        return false;
    }

    /**
     * The trash method's boolean result goes back to the cell, and isOrderedSigning is queried
     * from getView for every row.
     */
    @Keep
    interface AllRecipientsAdapterListener {
        boolean allRecipientsAdapterListener_trashRecipientRequested(int position, View view);

        void allRecipientsAdapterListener_didLongPressRecipient(int position, View view);

        void allRecipientsAdapterListener_editRecipientRequested(int position, View view);

        boolean allRecipientsAdapterListener_isOrderedSigning();
    }

}
