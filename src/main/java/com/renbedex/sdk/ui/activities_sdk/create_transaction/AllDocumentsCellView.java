/*
 * Hosts a non-scrolling list of documents, builds its AllDocumentsAdapter on the first
 * setDocuments call and forwards the adapter's preview, trash and long-press events to a weakly
 * held AllDocumentsCellViewListener. It also routes touches itself: each touch is handed to the
 * row under the raw screen coordinates. When the touch moves onto another row, the previously
 * touched DocumentCellView is snapped back and reset. reloadData and hitTest let the owner mark a
 * dragged row and find the row under a point.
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
import android.widget.LinearLayout;

import com.renbedex.sdk.R;
import com.renbedex.sdk.datamodel.manage.Document;
import com.renbedex.sdk.ui.custom_views_and_fragments.custom_widgets.NonScrollableListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A view that contains the all documents ListView.
 */
@Keep
public class AllDocumentsCellView extends LinearLayout implements AllDocumentsAdapter.AllDocumentsAdapterListener {
    private NonScrollableListView listView;
    private AllDocumentsAdapter adapter;
    private WeakReference<AllDocumentsCellViewListener> listener;
    /**
     * Stays true until setDocuments supplies a value.
     */
    private boolean canDeleteConsent = true;

    /**
     * The row that last received a forwarded touch; kept so it can be snapped back when touches
     * move to another row, and cleared by resetLastTouchedCell.
     */
    @Nullable
    private View lastTouchedCell;

    public AllDocumentsCellView(Context context) {
        super(context);
        initialize(context);
    }

    public AllDocumentsCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AllDocumentsCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AllDocumentsCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public void setDocuments(List<Document> documents, boolean canDeleteConsent) {
        // Later calls store the new flag here, but an existing adapter keeps the value it was
        // built with.
        this.canDeleteConsent = canDeleteConsent;

        // The adapter is created once and attached to the list; later calls swap its list and ask
        // it to redraw.
        if (adapter == null) {
            adapter = new AllDocumentsAdapter(getContext(), documents, canDeleteConsent);
            // The adapter reports to this view, which relays each event to its own listener.
            adapter.setListener(this);
            listView.setAdapter(adapter);
        } else {
            adapter.setDocuments(documents);
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(AllDocumentsCellViewListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public NonScrollableListView getListView() {
        return listView;
    }

    /**
     * Initialization.
     */
    private void initialize(Context context) {
        // In the layout editor nothing is inflated, so listView stays null; hitTest checks for
        // that.
        if (isInEditMode())
            return;
        getReferences(context);
    }

    /**
     * Gets view references.
     */
    private void getReferences(Context context) {
        // Inflates with this view as parent, so the layout's contents become children of this
        // LinearLayout.
        View rootView = inflate(context, R.layout.cell_all_documents, this);
        listView = ((NonScrollableListView) rootView.findViewById(R.id.allDocumentsCell_nonScrollableListView));
    }

    /**
     * Marks the row whose document ID matches as dragged, or clears the mark with null; does
     * nothing before the first setDocuments call.
     */
    public void reloadData(@Nullable String draggedDocID) {
        if (adapter == null) {
            return;
        }
        adapter.draggedDocID = draggedDocID;
        adapter.notifyDataSetChanged();
    }

    /**
     * AllDocumentsAdapter.AllDocumentsAdapterListener
     */
    @Override
    public void allDocumentsAdapterListener_previewDocumentRequested(int position, View view) {
        // Events are dropped if no listener was set or if it has been collected.
        if (listener != null && listener.get() != null) {
            listener.get().allDocumentsCellView_didTapDocumentAtPosition(position, view);
        }
    }

    /**
     * AllDocumentsAdapter.AllDocumentsAdapterListener
     */
    @Override
    public void allDocumentsAdapterListener_trashDocumentRequested(int position, View view) {
        if (listener != null && listener.get() != null) {
            listener.get().allDocumentsCellView_didTapTrashButtonForDocumentAtPosition(position, view);
        }
    }

    /**
     * AllDocumentsAdapter.AllDocumentsAdapterListener
     */
    @Override
    public void allDocumentsAdapterListener_didLongPressDocument(int position, View view) {
        if (listener != null && listener.get() != null) {
            listener.get().allDocumentsCellView_didLongPressDocumentAtPosition(position, view);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finds the row under the finger from raw screen coordinates; a touch outside every row
        // goes only to the superclass.
        View cell = listView.getRowAtLocation(event.getRawX(), event.getRawY());
        if (cell != null) {
            if (lastTouchedCell == null) {
                lastTouchedCell = cell;
            } else if (!cell.equals(lastTouchedCell)) {
                // Moving onto a different row first returns the previous row's front view to its
                // place and resets its touch state.
                snapLastTouchedCellToPlace();
                // update
                lastTouchedCell = cell;
            }
            // The row gets the same event directly, in addition to the normal handling by the
            // superclass, whose result is returned.
            cell.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void snapLastTouchedCellToPlace() {
        // The instanceof test also rejects null; only DocumentCellView rows can be snapped back.
        if (lastTouchedCell != null && lastTouchedCell instanceof DocumentCellView) {
            DocumentCellView docCell = (DocumentCellView) lastTouchedCell;
            docCell.snapFrontViewToItsPlaceAnimated(true, null);
            docCell.resetTouchProperties();
        }
    }

    /**
     * Clears the tracking without animating the row, so the next touched row is treated as the
     * first.
     */
    public void resetLastTouchedCell() {
        lastTouchedCell = null;
    }

    @Nullable
    public View hitTest(MotionEvent motionEvent) {
        // Returns the row under the event's raw coordinates, or null if there is none or the list
        // was never inflated.
        if (listView != null) {
            // get cell at touch point
            return listView.getRowAtLocation(motionEvent.getRawX(), motionEvent.getRawY());
        }
        return null;
    }

    /**
     * Implemented by the owner; it gets the row position and row view for tap, trash and
     * long-press.
     */
    @Keep
    interface AllDocumentsCellViewListener {
        void allDocumentsCellView_didTapDocumentAtPosition(int position, View view);

        void allDocumentsCellView_didTapTrashButtonForDocumentAtPosition(int position, View view);

        void allDocumentsCellView_didLongPressDocumentAtPosition(int position, View view);
    }

}
