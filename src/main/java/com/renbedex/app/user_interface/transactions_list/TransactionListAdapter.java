/*
 * Feeds a list view from a mixed list: String entries show a loading row, and other non-null
 * entries are cast to Transaction and shown in a TransactionCell. A recycled cell is reused when
 * one is offered. Every transaction cell it prepares is reported by position to prepareListener.
 * The adapter sets itself as each new cell's listener and forwards delete and select events to its
 * own weakly held listener, so cells need no reference to the screen.
 */
package com.renbedex.app.user_interface.transactions_list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.renbedex.app.R;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TransactionListAdapter extends BaseAdapter implements TransactionCell.TransactionCellListener {

    private Context context;
    /**
     * Holds Transaction models, String loading placeholders and possibly null entries;
     * setTransactions swaps the reference without copying.
     */
    private ArrayList<Object> transactions;
    private Typeface font;
    private WeakReference<TransactionCell.TransactionCellListener> listener;
    private WeakReference<TransactionCellPreparedForDisplayListener> prepareListener;

    public TransactionListAdapter(Context context, ArrayList<Object> transactions) {
        this.context = context;
        this.transactions = transactions;
        font = Util.getFontFromResources(R.raw.roboto_regular);
    }

    public void setListener(TransactionCell.TransactionCellListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setPrepareListener(TransactionCellPreparedForDisplayListener prepareListener) {
        this.prepareListener = new WeakReference<>(prepareListener);
    }

    public void setTransactions(ArrayList<Object> transactions) {
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);

        if (item == null) {
            // Null entries get an empty layout.
            return new LinearLayout(context);
        }

        View result;
        // Exact class check: only String entries count as loading placeholders.
        if (item.getClass().equals(String.class)) {
            // this item is a loading placeholder
            if (convertView == null || convertView instanceof TransactionCell) {
                new LinearLayout(context);
            }
            // The loading row is always inflated fresh; convertView is never reused for it.
            result = LayoutInflater.from(context).inflate(R.layout.cell_transaction_list_loading, parent, false);
        } else {
            // this item is a transaction model
            Transaction transaction = (Transaction) item;
            if (convertView != null && convertView instanceof TransactionCell) {
                TransactionCell recycledCell = (TransactionCell) convertView;
                recycledCell.setTransaction(transaction);
                // Passing null skips inflation and refreshes the existing children for the new
                // transaction.
                recycledCell.initialize(null);
                // A cell whose deletion animation finished snaps back without animating; the
                // setVisibility call below then undoes the GONE left by animateDeletion.
                boolean animate = !recycledCell.isDeleted();
                recycledCell.closeMenuAnimated(animate, null);
            } else {
                // New cells share the adapter's font and report back to the adapter.
                convertView = new TransactionCell(context, transaction, font);
                ((TransactionCell) convertView).setListener(this);
            }
            if (prepareListener != null) {
                prepareListener.get().didPrepareCellAtPosition(position);
            }
            result = convertView;
        }
        // Cells hidden by animateDeletion are made visible again on reuse.
        result.setVisibility(View.VISIBLE);

        return result;
    }

    @Override
    public void didDeleteTransaction(String transactionId, TransactionCell pendingTransactionCell) {
        if ((listener != null) && (listener.get() != null)) {
            listener.get().didDeleteTransaction(transactionId, pendingTransactionCell);
        }
    }

    @Override
    public void didSelectTransaction(String transactionId, TransactionCell pendingTransactionCell) {
        if ((listener != null) && (listener.get() != null)) {
            listener.get().didSelectTransaction(transactionId, pendingTransactionCell);
        }
    }
}
