package com.renbedex.app.user_interface.transactions_list;

/**
 * Called for every transaction row the adapter prepares, whether new or recycled. Loading
 * placeholders and null items do not trigger it.
 */
public interface TransactionCellPreparedForDisplayListener {
    /**
     * Callback invoked every time {@link TransactionListAdapter#getView(int, android.view.View, android.view.ViewGroup)}
     * prepares a {@link TransactionCell} for a transaction item, no matter if the cell was created or reused/recycled.
     * <p>Intended usage: update models according to the parameter.
     *
     * @param positionOfCellInModelArray position of the prepared cell's item in the adapter's data
     */
    void didPrepareCellAtPosition(int positionOfCellInModelArray);
}
