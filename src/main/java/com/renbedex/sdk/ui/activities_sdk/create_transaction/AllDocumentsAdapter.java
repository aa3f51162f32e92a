/*
 * Binds a list of documents to DocumentCellView rows and passes the rows' tap, trash and
 * long-press events, with the row position, to a weakly held AllDocumentsAdapterListener. The
 * owner sets draggedDocID and refreshes to mark the row being dragged. Dragging is offered only
 * while at least two non-consent documents exist, a count taken once from the list given to the
 * constructor.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbedex.sdk.datamodel.manage.Document;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter for ListView in AllDocumentsCellView.
 */
@Keep
class AllDocumentsAdapter extends BaseAdapter implements DocumentCellView.DocumentCellViewListener {
    private Context context;
    private List<Document> documents;
    /**
     * Decides whether consent documents get a working trash button; non-consent documents can
     * always be deleted.
     */
    private boolean canDeleteConsent;
    @Nullable
    String draggedDocID;
    /**
     * Counted only in the constructor, so setDocuments leaves it at the value from the first list;
     * for example, two regular documents plus one consent document give 2.
     */
    private int numberOfNonConsentDocuments = 0;
    /**
     * Held weakly so the adapter does not keep its listener alive; once the listener is collected,
     * cell events are dropped.
     */
    private WeakReference<AllDocumentsAdapterListener> listener;

    AllDocumentsAdapter(Context context, List<Document> documents, boolean canDeleteConsent) {
        this.context = context;
        this.documents = documents;
        this.canDeleteConsent = canDeleteConsent;

        // count non-consent docs
        if (documents == null) {
            // A null list leaves the count at 0, which hides drag icons and blocks long-press
            // dragging.
            return;
        }
        for (Document document : this.documents) {
            if (!document.isConsent()) {
                numberOfNonConsentDocuments += 1;
            }
        }
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }

    public void setListener(AllDocumentsAdapterListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Object getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it changes when documents are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            // Recycled rows are cast to DocumentCellView, which works because this adapter creates
            // only that type.
            vi = new DocumentCellView(context);
        }

        boolean isConsent = documents.get(position).isConsent();
        boolean canBeDeleted;
        if (isConsent) {
            canBeDeleted = canDeleteConsent;
        } else {
            canBeDeleted = true;
        }

        // setting cell's properties
        DocumentCellView docCellView = (DocumentCellView) vi;
        docCellView.setDocumentName(documents.get(position).getName());
        docCellView.setDocumentInfo(documents.get(position).getFileSizeInBytes(), documents.get(position).getLastModifiedDate());
        docCellView.setListener(this);
        // The cell keeps its position so its callbacks can report which row raised them.
        docCellView.setPosition(position);
        docCellView.setConsent(isConsent);
        docCellView.setCanBeDeleted(canBeDeleted);
        // Drag mode is set both ways because rows are recycled and must not keep a stale drag
        // state.
        if (draggedDocID != null && draggedDocID.equals(documents.get(position).getId())) {
            docCellView.setInDragMode(true);
        } else {
            docCellView.setInDragMode(false);
        }
        // With fewer than two non-consent documents there is nothing to reorder, so the drag
        // handle is hidden.
        if (numberOfNonConsentDocuments < 2) {
            docCellView.hideDragIcon();
        }
        return vi;
    }

    /**
     * DocumentCellView.DocumentCellViewListener
     */
    @Override
    public void documentCellView_didTapCell(DocumentCellView cell) {
        // A negative position is ignored, so no event is sent for a cell without a valid row
        // index.
        if (cell.getPosition() < 0)
            return;
        if (listener != null && listener.get() != null) {
            listener.get().allDocumentsAdapterListener_previewDocumentRequested(cell.getPosition(), cell);
        }
    }

    /**
     * DocumentCellView.DocumentCellViewListener
     */
    @Override
    public void documentCellView_didTapTrashButton(DocumentCellView cell) {
        if (cell.getPosition() < 0)
            return;
        if (listener != null && listener.get() != null) {
            listener.get().allDocumentsAdapterListener_trashDocumentRequested(cell.getPosition(), cell);
        }
    }

    /**
     * DocumentCellView.DocumentCellViewListener
     */
    @Override
    public void documentCellView_didLongPressCell(DocumentCellView cell) {
        // disabling drag if only one non-consent doc exists
        if (numberOfNonConsentDocuments > 1) {
            if (cell.getPosition() < 0)
                return;
            if (listener != null && listener.get() != null) {
                listener.get().allDocumentsAdapterListener_didLongPressDocument(cell.getPosition(), cell);
            }
        }
    }

    /**
     * Implemented by the containing view; each method gets the row position and the cell view that
     * raised the event.
     */
    @Keep
    interface AllDocumentsAdapterListener {
        void allDocumentsAdapterListener_previewDocumentRequested(int position, View view);

        void allDocumentsAdapterListener_trashDocumentRequested(int position, View view);

        void allDocumentsAdapterListener_didLongPressDocument(int position, View view);
    }

}
