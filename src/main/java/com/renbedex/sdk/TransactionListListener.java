package com.renbedex.sdk;

import android.support.annotation.Keep;

import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.utility.Error;

import java.util.ArrayList;

/**
 * Listener interface for transaction list download request.
 *
 */
@Keep
public interface TransactionListListener {
    /**
     * This callback will trigger on successful downloading of the list of transactions for a specific filter.
     * @param filter Used transaction filter
     * @param pageNumber Page of the downloaded list
     * @param transactionList List of downloaded transactions
     * @param totalCount Total number of available transactions
     */
    void downloadTransactionListSucceeded(Transaction.TransactionFilter filter, int pageNumber, ArrayList<Transaction> transactionList, int totalCount);

    /**
     * This callback will trigger on failed attempt of downloading list of the transactions for a specific filter.
     * @param error Error object containing error code and message on why the process of downloading transaction list has failed
     */
    void downloadTransactionListFailed(Error error);
}
