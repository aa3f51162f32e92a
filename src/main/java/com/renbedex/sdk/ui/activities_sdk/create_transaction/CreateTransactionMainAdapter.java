/*
 * Backs a list of exactly four rows at fixed positions: the documents header, the documents cell,
 * the recipients header and the recipients cell. getView creates a row's view only when the
 * recycled view is missing or of another type, configures it with the current documents, roles and
 * flags at that moment, and registers this adapter as its listener. The rows report events by
 * index. This adapter turns each index into the matching Document or Role from its own lists and
 * forwards it to a listener held by weak reference. The setters only store new values, and a
 * recycled view of the matching type is returned without being reconfigured.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.renbedex.sdk.datamodel.manage.Document;
import com.renbedex.sdk.datamodel.manage.Role;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.List;

@Keep
class CreateTransactionMainAdapter extends BaseAdapter
        implements DocumentsHeaderCellView.DocumentsHeaderCellViewListener,
        RecipientHeaderCellView.RecipientHeaderCellViewListener,
        AllDocumentsCellView.AllDocumentsCellViewListener,
        AllRecipientsCellView.AllRecipientsCellViewListener {

    private Context context;
    /**
     * Stored as given. The indexes that rows report are looked up in this list, so it must line up
     * with what the recipients cell was given.
     */
    private List<Role> roles;
    /**
     * Stored as given. Document indexes from the documents cell are resolved against this list.
     */
    private List<Document> documents;
    /**
     * Read live by the recipients cell through allRecipientsCellView_isOrderedSigning, and copied
     * into the recipients header only when that header is created.
     */
    private boolean isOrderedSigning = false;
    /**
     * Passed to the documents cell only when that cell is created.
     */
    private boolean canDeleteConsent = true;
    /**
     * Weak reference, null until setListener is called. Every callback checks it before
     * forwarding.
     */
    private WeakReference<CreateTransactionMainAdapterListener> listener;

    CreateTransactionMainAdapter(Context context, List<Role> roles, List<Document> documents, boolean orderedSigning, boolean canDeleteConsent) {
        this.context = context;
        this.roles = roles;
        this.documents = documents;
        this.isOrderedSigning = orderedSigning;
        this.canDeleteConsent = canDeleteConsent;
    }

    //region Setters
    public void setOrderedSigning(boolean orderedSigning) {
        // Updates only the stored flag. A recipients header that already exists keeps the value it
        // was created with.
        this.isOrderedSigning = orderedSigning;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }

    public void setListener(CreateTransactionMainAdapterListener listener) {
        this.listener = new WeakReference<>(listener);
    }
    //endregion

    //region Adapter
    @Override
    public int getCount() {
        // The row count is fixed, whatever the number of documents or roles.
        return 4;
    }

    @Override
    public Object getItem(int i) {
        // The rows carry no item objects, so callers must not rely on getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are 0 to 3.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View thisView = convertView;
        switch (position) {
            case 0:
                // A recycled view is reused only if it is already the right type; otherwise a new
                // one is built and wired. The same check applies to every case below.
                if (thisView == null || !(thisView instanceof DocumentsHeaderCellView)) {
                    DocumentsHeaderCellView documentsHeaderCellView = new DocumentsHeaderCellView(context);
                    thisView = documentsHeaderCellView;
                    documentsHeaderCellView.setListener(this);
                }
                break;
            case 1:
                if (thisView == null || !(thisView instanceof AllDocumentsCellView)) {
                    AllDocumentsCellView allDocumentsCellView = new AllDocumentsCellView(context);
                    thisView = allDocumentsCellView;
                    allDocumentsCellView.setDocuments(documents, canDeleteConsent);
                    allDocumentsCellView.setListener(this);

                    // With fewer than 3 documents, force the cell height to 156dp
                    if (documents.size() < 3) {
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) Util.convertDpToPixel(156));
                        // With 2 documents the height is fixed. With 3 or more no params are set,
                        // so the row's own layout decides its height.
                        allDocumentsCellView.setLayoutParams(params);
                    }
                }
                break;
            case 2:
                if (thisView == null || !(thisView instanceof RecipientHeaderCellView)) {
                    RecipientHeaderCellView recipientHeaderCellView = new RecipientHeaderCellView(context);
                    thisView = recipientHeaderCellView;
                    recipientHeaderCellView.setOrderedSigning(isOrderedSigning);
                    recipientHeaderCellView.setListener(this);
                    // The signer count is read once, when the header is created, from
                    // roles.size().
                    recipientHeaderCellView.updateUIForNumberOfSigners(roles.size());
                }
                break;
            case 3:
                if (thisView == null || !(thisView instanceof AllRecipientsCellView)) {
                    AllRecipientsCellView allRecipientsCellView = new AllRecipientsCellView(context);
                    thisView = allRecipientsCellView;
                    allRecipientsCellView.setRoles(roles);
                    allRecipientsCellView.setListener(this);
                }
                break;
        }

        // For a position outside 0 to 3, convertView passes through unchanged, and a blank View
        // stands in when it is null.
        if (thisView == null) {
            return new View(context);
        }
        return thisView;
    }
    //endregion

    //region DocumentsHeaderCellViewListener
    @Override
    public void documentHeaderCell_cellTapped(DocumentsHeaderCellView cell) {
        // A tap anywhere on the documents header means a request to add a document.
        if (listener != null && listener.get() != null) {
            listener.get().createTransactionAdapter_addDocumentRequested();
        }
    }
    //endregion

    //region RecipientHeaderCellViewListener
    @Override
    public void recipientHeaderCellView_addRecipientButtonTapped(RecipientHeaderCellView cell) {
        if (listener != null && listener.get() != null) {
            listener.get().createTransactionAdapter_addRecipientRequested();
        }
    }

    @Override
    public void RecipientHeaderCellView_setOrderSwitchChanged(boolean isOrderedSigning, RecipientHeaderCellView cell) {
        // The flag is stored before forwarding, so later queries from the recipients cell already
        // see the new value.
        this.isOrderedSigning = isOrderedSigning;
        if (listener != null && listener.get() != null) {
            listener.get().createTransactionAdapter_orderedSigningChanged(isOrderedSigning);
        }
    }
    //endregion

    //region AllDocumentsCellViewListener
    @Override
    public void allDocumentsCellView_didTapDocumentAtPosition(int documentIndex, View cell) {
        if (listener != null && listener.get() != null) {
            // The row index is resolved against documents. An index outside the list makes
            // List.get throw.
            listener.get().createTransactionAdapter_didSelectDocument(documents.get(documentIndex), cell);
        }
    }

    @Override
    public void allDocumentsCellView_didTapTrashButtonForDocumentAtPosition(int documentIndex, View cell) {
        if (listener != null && listener.get() != null) {
            listener.get().createTransactionAdapter_didRequestTrashForDocument(documents.get(documentIndex), cell);
        }
    }

    @Override
    public void allDocumentsCellView_didLongPressDocumentAtPosition(int documentIndex, View cell) {
        if (listener != null && listener.get() != null) {
            listener.get().createTransactionAdapter_didLongPressDocument(documents.get(documentIndex), cell);
        }
    }
    //endregion

    //region AllRecipientsCellViewListener

    @Override
    public void allRecipientsCellView_didLongPressRecipientAtPosition(int position, View cell) {
        if (listener != null && listener.get() != null) {
            // Positions from the recipients cell index into roles, the list this adapter holds.
            listener.get().createTransactionAdapter_didLongPressRecipient(roles.get(position), cell);
        }
    }

    @Override
    public void allRecipientsCellView_didTapRecipientAtPosition(int position, View v) {
        if (listener != null && listener.get() != null) {
            listener.get().createTransactionAdapter_didSelectRecipient(roles.get(position), v);
        }
    }

    @Override
    public boolean allRecipientsCellView_didTapTrashButtonForRecipientAtPosition(int position, View v) {
        if (listener != null && listener.get() != null) {
            // The listener's answer travels back through AllRecipientsCellView to its row adapter.
            // Without a listener the trash request reports false.
            return listener.get().createTransactionAdapter_didRequestTrashForRecipient(roles.get(position), v);
        } else {
            return false;
        }
    }

    @Override
    public boolean allRecipientsCellView_isOrderedSigning() {
        // Answered from the stored flag, without asking the listener.
        return isOrderedSigning;
    }
    //endregion

    //region Listener
    @Keep
    interface CreateTransactionMainAdapterListener {
        void createTransactionAdapter_addDocumentRequested(); //tap on the documents header
        void createTransactionAdapter_addRecipientRequested(); //click add recipient
        void createTransactionAdapter_orderedSigningChanged(boolean isOrderedSigning); // ordered signing switch changed
        void createTransactionAdapter_didSelectDocument(Document document, View view);
        void createTransactionAdapter_didRequestTrashForDocument(Document document, View view);
        void createTransactionAdapter_didLongPressDocument(Document document, View view);
        void createTransactionAdapter_didSelectRecipient(Role role, View view);
        /**
         * This is the only callback that returns a value, and that value flows back down to the
         * recipient rows.
         */
        boolean createTransactionAdapter_didRequestTrashForRecipient(Role role, View view);
        void createTransactionAdapter_didLongPressRecipient(Role role, View v);
    }
    //endregion
}
