/*
 * Keeps one persisted list of transactions per filter, each stored through ObjectPersistentManager
 * under a key prefix plus the filter's name. Server refreshes replace a list but keep
 * unsynchronized local entries at the front. Local changes move a transaction between lists by
 * removing it from every list and re-adding it under its current filters, each time at index 0
 * with older copies of the same id removed. Most writers are static synchronized, and the
 * background update also locks the class object, so they do not interleave their read-modify-store
 * steps.
 */
package com.renbedex.app.utility;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.SyncQueueViewModel;
import com.renbedex.sdk.backend.datastore.ObjectPersistentManager;
import com.renbedex.sdk.datamodel.manage.Transaction;

import java.util.ArrayList;
import java.util.List;

public class TransactionsListManager {
    /**
     * Removal, id replacement and clearData walk only these filters. A filter left out, such as
     * CANCELED, is never cleaned by them.
     */
    public static Transaction.TransactionFilter[] filters = {
            Transaction.TransactionFilter.INBOX,
            Transaction.TransactionFilter.CREATED_BY_CURRENT_USER,
            Transaction.TransactionFilter.REQUIRES_YOUR_SIGNATURE,
            Transaction.TransactionFilter.IN_PROGRESS,
            Transaction.TransactionFilter.EXPIRING_SOON,
            Transaction.TransactionFilter.COMPLETED,
            Transaction.TransactionFilter.TRASHED,
            Transaction.TransactionFilter.DRAFTS
    };

    /**
     * A list's storage key is this prefix followed by the filter's toString, so changing either
     * one changes where lists are found.
     */
    private static String TRANSACTIONS_STORE_KEY =
            "com.renbeDex.android.app.transactionListView.transactionStore.key.";

    /**
     * Soft delete removes the transaction from every list, marks it trashed and re-adds it. An id
     * cached in no list changes nothing and gives a null name.
     */
    public static synchronized String deleteTransaction(String transactionId, boolean isPermanent) {
        if (!isPermanent) {
            Transaction transaction = removeTransactionFromLists(transactionId);
            if (transaction == null) return null;
            transaction.setAsTrashed();
            // The filters are read after setAsTrashed, so the transaction is re-added under the
            // lists it reports in its trashed state.
            addTransactionToLists(transaction, transaction != null ? transaction.getFilters() : null);
            return transaction.getName();
        } else {
            Transaction transaction = removeTransactionFromLists(transactionId);
            return transaction == null ? null : transaction.getName();
        }
    }

    /**
     * Never returns null. When nothing is stored for the filter, it returns a new empty list that
     * is not persisted until storeList is called.
     */
    public static ArrayList<Transaction> cachedTransactions(Transaction.TransactionFilter filter) {
        ArrayList<Transaction> cachedList = (ArrayList<Transaction>)
                ObjectPersistentManager.getObject(TRANSACTIONS_STORE_KEY + filter.toString());

        if (cachedList == null) {
            return new ArrayList<>();
        }
        return cachedList;
    }

    /**
     * Writes the server's list for one filter, with filtering applied and any locally
     * unsynchronized cached entries put in front. serverList is modified in place and then stored.
     */
    public static synchronized void replaceExistingList(Transaction.TransactionFilter filter, ArrayList<Transaction> serverList) {
        List<String> serverTransactionSyncIds = SyncQueueViewModel.getAllTransactionsSyncIds();

        ArrayList<Transaction> existingList = cachedTransactions(filter);

        ArrayList<Transaction> unSynchedTransactions = new ArrayList<>();
        // Scanning backwards and inserting at 0 keeps the cached order. For example, with cached
        // [A unsynced, B synced, C unsynced], C is added, then A is put before it, giving [A, C].
        for (int i = existingList.size()-1; i >= 0; i--) {
            Transaction transaction = existingList.get(i);
            if (transaction != null && !transaction.isSynchronized()) {
                unSynchedTransactions.add(0, transaction); // order matter so add in beginning of list
            }
        }

        // i advances only when an entry is kept, because remove(i) shifts the next entry into slot
        // i.
        int i = 0;
        while (serverList.size() > i) {
            Transaction transaction = serverList.get(i);
            boolean isSynchronized = transaction.isSynchronized();
            List<Transaction.TransactionFilter> transactionFilters = transaction.getFilters();

            // remove if uploaded offline and contains this filter, should be replaced by un synced transaction(s).
            if (!isSynchronized && transactionFilters.contains(filter)) {
                serverList.remove(i);
                continue;
            }

            // remove if it is currently synchronizing
            if (serverTransactionSyncIds.contains(transaction.getId())) {
                // keep it if it is synchronized or still belongs to the current filter
                if (transaction != null && (transaction.isSynchronized() || transaction.getFilters().contains(filter))) {
                    i++;
                    continue;
                }

                serverList.remove(i);
                continue;
            }

            i++;
        }
        // The unsynchronized local entries stand in for the server copies removed above, so they
        // take the head of the list.
        serverList.addAll(0, unSynchedTransactions);
        storeList(filter, serverList);
    }

    /**
     * Also deletes the dashboard's activity store, so a single call wipes all cached list data
     * kept by this class.
     */
    public static void clearData() {
        for (Transaction.TransactionFilter filter: filters) {
            ObjectPersistentManager.deleteObject(TRANSACTIONS_STORE_KEY + filter.toString());
        }

        ObjectPersistentManager.deleteObject("com.renbeDex.android.app.dashboardView.activityStore.key.");
    }

    /**
     * Every filter list is rewritten, even one where the temporary id was not found.
     */
    public static synchronized void updateTransactionId(String tempTransactionId, String realTransactionId) {
        for (Transaction.TransactionFilter filter: filters) {
            ArrayList<Transaction> transactions = cachedTransactions(filter);
            storeList(filter, listWithUpdatedTransaction(tempTransactionId, realTransactionId, transactions));
        }
    }

    /**
     * Only the drafts and created-by-current-user lists receive a new local transaction, whatever
     * filters it reports.
     */
    public static synchronized void addNewLocalTransactionInLists(String transactionId) {
        Transaction transaction = RenbeDex.getInstance().getCachedTransactionInfo(transactionId);

        for (Transaction.TransactionFilter filter: new Transaction.TransactionFilter[] {
                Transaction.TransactionFilter.DRAFTS,
                Transaction.TransactionFilter.CREATED_BY_CURRENT_USER
        }) {
            addTransactionToList(transaction, filter);
        }
    }

    public static void updateTransaction(String transactionId) {
        Transaction transaction = RenbeDex.getInstance().getCachedTransactionInfo(transactionId);
        updateTransaction(transaction);

    }

    /**
     * The transaction is removed from every list and re-added under its current filters, so it
     * drops out of lists it no longer belongs to. The call returns before the thread has stored
     * anything.
     */
    public static void updateTransaction(final Transaction transaction){
        // list updates run on a separate thread so the caller is not blocked
        new Thread() {
            @Override
            public void run() {
                synchronized (TransactionsListManager.class) {
                    // Filters are read before removal, and getFilters must not return null,
                    // because addTransactionToLists iterates it.
                    List<Transaction.TransactionFilter> filters = transaction.getFilters();
                    removeTransactionFromLists(transaction.getId());
                    addTransactionToLists(transaction, filters);
                }
            }
        }.start();
    }
    /**
     * Deleting the key before storing means the stored value is always replaced whole.
     */
    private static void storeList(Transaction.TransactionFilter listName, ArrayList<Transaction> list) {
        String key = TRANSACTIONS_STORE_KEY + listName.toString();

        ObjectPersistentManager.deleteObject(key);
        ObjectPersistentManager.storeObject(list, key);
    }

    private static ArrayList<Transaction> listWithUpdatedTransaction(String tempTransactionId, String realTransactionId, ArrayList<Transaction> list) {
        // The break right after remove stops the for-each from continuing over a list it has just
        // modified. Only the first entry with the temporary id is replaced, and the replacement is
        // the cached record for the real id, placed at index 0.
        for (Transaction cachedTransaction : list) {
            if (cachedTransaction != null && cachedTransaction.getId() != null && cachedTransaction.getId().equals(tempTransactionId)) {
                list.remove(cachedTransaction);
                Transaction transaction = RenbeDex.getInstance().getCachedTransactionInfo(realTransactionId);
                list.add(0, transaction);
                break;
            }
        }

        return list;
    }

    /**
     * A null filter list throws here, so callers must pass a list, which may be empty.
     */
    private static void  addTransactionToLists(Transaction transaction, List<Transaction.TransactionFilter> filters) {
        for (Transaction.TransactionFilter filter : filters) {
            addTransactionToList(transaction, filter);
        }
    }

    /**
     * The transaction goes in at index 0, then older copies with the same id are removed. The scan
     * starts at 1 to skip the new entry, and i-- compensates for the shift. Null entries are
     * skipped; every other entry must have a non-null id.
     */
    private  static void addTransactionToList(Transaction transaction, Transaction.TransactionFilter filter) {
        ArrayList<Transaction> transactions = cachedTransactions(filter);

        if (transactions == null) {
            transactions = new ArrayList<>();
        }
        transactions.add(0, transaction);

        for (int i = 1; i < transactions.size(); i++) {
            Transaction iterTransaction = transactions.get(i);
            if (iterTransaction != null && iterTransaction.getId().equals(transaction.getId())) {
                transactions.remove(i);
                i--;
            }
        }

        storeList(filter, transactions);
    }
    /**
     * Each filter list loses at most its first entry with this id, and only changed lists are
     * stored. When several lists held it, the instance returned is the one from the last such
     * filter in the array.
     */
    private static Transaction removeTransactionFromLists(String transactionId) {
        if (transactionId == null) {
            return null;
        }
        Transaction cachedTransaction = null;

        for (Transaction.TransactionFilter filter: filters) {
            ArrayList<Transaction> transactions = cachedTransactions(filter);
            for (Transaction iterTransaction : transactions) {
                if (iterTransaction != null && iterTransaction.getId() != null && iterTransaction.getId().equals(transactionId)) {
                    // The break after removal stops the for-each before it touches the modified
                    // list again.
                    transactions.remove(iterTransaction);
                    storeList(filter, transactions);
                    cachedTransaction = iterTransaction;
                    break;
                }
            }
        }

        return cachedTransaction;
    }

}
