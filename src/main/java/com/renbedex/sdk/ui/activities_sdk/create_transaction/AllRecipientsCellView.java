/*
 * Shows a list of recipient rows that does not scroll, and passes the row adapter's callbacks up
 * to a listener held by weak reference. setRoles builds the adapter on its first call and
 * afterwards swaps the roles and refreshes; reloadData does nothing until that adapter exists.
 * Touch events that reach this view are sent, by raw screen position, to the row under the finger.
 * The view remembers the last touched row, so moving onto another row first snaps the previous row
 * back. onTouchEvent, snapLastTouchedCellToPlace and resetLastTouchedCell all share
 * lastTouchedCell, and callers clear it with resetLastTouchedCell.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renbedex.sdk.R;
import com.renbedex.sdk.datamodel.manage.Role;
import com.renbedex.sdk.ui.custom_views_and_fragments.custom_widgets.NonScrollableListView;

import java.lang.ref.WeakReference;
import java.util.List;

@Keep
public class AllRecipientsCellView extends FrameLayout implements AllRecipientsAdapter.AllRecipientsAdapterListener {

    /**
     * Stays null in edit mode, because initialize returns before inflating.
     */
    private NonScrollableListView listView;
    private AllRecipientsAdapter adapter;
    /**
     * Held weakly so this view does not keep its listener alive. It is null until setListener is
     * called.
     */
    private WeakReference<AllRecipientsCellViewListener> listener;
    /**
     * The row that last received a forwarded touch. It is compared by equals so a change of row
     * can be detected.
     */
    @Nullable private View lastTouchedCell;

    /**
     * All four constructors funnel into initialize, so the layout is inflated however the view is
     * created.
     */
    public AllRecipientsCellView(Context context) {
        super(context);
        initialize(context);
    }

    public AllRecipientsCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AllRecipientsCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * FrameLayout's four-argument constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AllRecipientsCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public void setListener(AllRecipientsCellViewListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * The first call creates the adapter, registers this view as its listener and attaches it to
     * the list. Later calls reuse that adapter and only replace its roles.
     */
    public void setRoles(List<Role> roles) {
        if (adapter == null) {
            adapter = new AllRecipientsAdapter(getContext(), roles);
            adapter.setListener(this);
            listView.setAdapter(adapter);
        } else {
            adapter.setRoles(roles);
            adapter.notifyDataSetChanged();
        }
    }

    public NonScrollableListView getListView() {
        return listView;
    }

    private void initialize(Context context) {

        // The layout editor preview skips inflation entirely.
        if (isInEditMode()) {
            return;
        }

        getReferences(context);
    }

    private void getReferences(Context context) {
        // Passing this as the root attaches the inflated layout to this view and returns this
        // view, so the lookup searches the inflated children.
        final View rootView = inflate(context, R.layout.cell_all_recipients, this);
        listView = (NonScrollableListView) rootView.findViewById(R.id.allRecipientsCell_nonScrollableListView);
    }

    //region Setters
    public void reloadData(@Nullable String draggedRecipientID) {
        // Calls made before the first setRoles are dropped, because there is no adapter yet.
        if (adapter == null) return;
        // The id, or null, is written straight into the adapter's field before the refresh, so the
        // rebuilt rows read it.
        adapter.draggedRecipientID = draggedRecipientID;
        adapter.notifyDataSetChanged();
    }
    //endregion

    //region AllRecipientsAdapterListener
    @Override
    public void allRecipientsAdapterListener_didLongPressRecipient(int position, View v) {
        // Callbacks are forwarded only while a listener is set and not yet collected; otherwise
        // they are silently dropped.
        if (listener != null && listener.get() != null) {
            listener.get().allRecipientsCellView_didLongPressRecipientAtPosition(position, v);
        }
    }

    @Override
    public void allRecipientsAdapterListener_editRecipientRequested(int position, View v) {
        // The adapter's edit request is reported upward as a tap on the recipient.
        if (listener != null && listener.get() != null) {
            listener.get().allRecipientsCellView_didTapRecipientAtPosition(position, v);
        }
    }

    @Override
    public boolean allRecipientsAdapterListener_trashRecipientRequested(int position, View v) {
        // The listener's answer goes back to the adapter. Without a listener the trash request
        // reports false.
        if (listener != null && listener.get() != null) {
            return listener.get().allRecipientsCellView_didTapTrashButtonForRecipientAtPosition(position, v);
        } else {
            return false;
        }
    }

    @Override
    public boolean allRecipientsAdapterListener_isOrderedSigning() {
        // Without a listener, signing is treated as unordered.
        if (listener != null && listener.get() != null) {
            return listener.get().allRecipientsCellView_isOrderedSigning();
        } else {
            return false;
        }
    }
    //endregion

    //region Touch Events
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // find the row that got touched
        View rowViewThatGotTouched = listView.getRowAtLocation(event.getRawX(), event.getRawY());

        // Touches outside every row are not forwarded to any row.
        if (rowViewThatGotTouched != null) {
            // register last touched
            if (lastTouchedCell == null) {
                lastTouchedCell = rowViewThatGotTouched;
            } else if (!rowViewThatGotTouched.equals(lastTouchedCell)) {
                // The user has moved his finger over to a different cell, so the last touched cell should move back to place
                snapLastTouchedCellToPlace();
                // The previous row has already been snapped back, so only the new row is tracked
                // from here.
                lastTouchedCell = rowViewThatGotTouched;
            }

            // send the event to the touched row
            rowViewThatGotTouched.

                    onTouchEvent(event);
        }


        // The row's own return value is ignored, and the result is FrameLayout's default handling
        // of the event.
        return super.onTouchEvent(event);
    }

    public void snapLastTouchedCellToPlace() {
        // Only RecipientCellView rows can snap back, and other row types are ignored.
        // lastTouchedCell is kept, so callers clear it with resetLastTouchedCell.
        if (lastTouchedCell != null && lastTouchedCell instanceof RecipientCellView) {
            RecipientCellView cell = (RecipientCellView) lastTouchedCell;
            cell.snapFrontViewToItsPlaceAnimated(true, null);
            cell.resetTouchProperties();
        }
    }

    public void resetLastTouchedCell() {
        lastTouchedCell = null;
    }

    @Nullable
    public View hitTest(MotionEvent event) {
        // Does the same position lookup as onTouchEvent but changes no state. It gives null before
        // inflation or when no row is under the point.
        if (listView != null) {
            return listView.getRowAtLocation(event.getRawX(), event.getRawY());
        } else {
            return null;
        }
    }
    //endregion

    //region Listener
    @Keep
    interface AllRecipientsCellViewListener {
        /**
         * Both boolean methods send their answers back down through this view to the row adapter.
         */
        void allRecipientsCellView_didLongPressRecipientAtPosition(int position, View v);
        void allRecipientsCellView_didTapRecipientAtPosition(int position, View v);
        boolean allRecipientsCellView_didTapTrashButtonForRecipientAtPosition(int position, View v);
        boolean allRecipientsCellView_isOrderedSigning();
    }
    //endregion
}
