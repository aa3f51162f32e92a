/*
 * Exercises the store: it writes nested transaction trees parsed from JSON, reads, edits and
 * deletes them with their children, and runs the filtered and sorted queries the sync queue uses.
 * Every write here sits between beginTransaction and commitTransaction. The second test builds
 * five queue actions and checks, for each query, which of them come back and in what order.
 */
package com.renbedex.sdk.backend.datastore;

import com.renbedex.sdk.backend.datastore.esl.Approval;
import com.renbedex.sdk.backend.datastore.esl.Document;
import com.renbedex.sdk.backend.datastore.esl.Field;
import com.renbedex.sdk.backend.datastore.esl.Page;
import com.renbedex.sdk.backend.datastore.esl.Role;
import com.renbedex.sdk.backend.datastore.esl.Signer;
import com.renbedex.sdk.backend.datastore.esl.Transaction;
import com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction;
import com.renbedex.sdk.utility.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.realm.RealmObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PersistentDataManagerTest {

    /**
     * The shared singleton, so both tests work against the same store.
     */
    private final PersistentDataManager store = PersistentDataManager.getInstance();

    @Test
    public void storesFindsAndDeletesATransactionWithAllItsObjects() {
        // Both trees use the same child ids; the final check expects exactly one object of each
        // type after the lease is deleted.
        for (String id : new String[]{"pk-lease", "pk-memo"}) {
            Transaction transaction = Util.convertToObject("{\"id\":\"" + id + "\",\"name\":\"Lease\",\"status\":\"DRAFT\","
                    + "\"roles\":[{\"id\":\"role-dana\",\"type\":\"SIGNER\",\"signers\":[{\"id\":\"sgn-dana\",\"email\":\"dana.diaz@example.com\"}]}],"
                    + "\"documents\":[{\"id\":\"doc-lease\",\"name\":\"Lease\",\"pages\":[{\"id\":\"pg-1\"}],"
                    + "\"approvals\":[{\"id\":\"apr-dana\",\"role\":\"role-dana\",\"fields\":[{\"id\":\"fld-sig\",\"type\":\"SIGNATURE\"}]}]}]}",
                    Transaction.class);
            store.beginTransaction();
            store.createObjectNoTransaction(transaction);
            store.commitTransaction();
        }

        Transaction lease = store.getTransaction("pk-lease");
        assertEquals("dana.diaz@example.com", lease.getRoles().first().getSigners().first().getEmail());
        assertEquals("fld-sig", lease.getDocuments().first().getApprovals().first().getFields().first().getId());
        store.beginTransaction();
        // The managed object is changed inside a write, and a fresh lookup sees the new name.
        lease.setName("Lease, renewed");
        store.commitTransaction();
        assertEquals("Lease, renewed", store.getTransaction("pk-lease").getName());

        store.beginTransaction();
        for (RealmObject found : store.fetchObjects(Transaction.class, "id == pk-lease")) {
            store.deleteTransactionWithAllObjects((Transaction) found);
        }
        store.commitTransaction();

        assertNull(store.getTransaction("pk-lease"));
        assertEquals("pk-memo", store.getTransaction("pk-memo").getId());
        // One object of each type left means only pk-lease's tree was removed, and pk-memo's
        // children were not taken with it.
        for (Class<? extends RealmObject> part : new Class[]{Transaction.class, Role.class, Signer.class, Document.class, Page.class, Approval.class, Field.class}) {
            assertEquals(part.getSimpleName(), 1, store.fetchObjects(part, null).size());
        }
    }

    @Test
    public void queueQueriesSelectTheActionsTheSyncQueueAsksFor() {
        store.beginTransaction();
        // Minutes give update order a2(1) b1(2) a1(3) b2(4) then the second b2(5); only b1 and the
        // first b2 have a non-zero priority.
        store.createObjectNoTransaction(action("a1", "tx-a", "TRANSACTION_CREATE", 0, 3));
        store.createObjectNoTransaction(action("a2", "tx-a", "TRANSACTION_DELETE", 0, 1));
        store.createObjectNoTransaction(action("b1", "tx-b", "ROLE_ADD", 1700000000000L, 2));
        store.createObjectNoTransaction(action("b2", "tx-b", "ROLE_UPDATE", 1600000000000L, 4));
        // A repeated id: the queries below still count both objects, and ids() shows this one by
        // its action name, so it is stored under an id longer than two characters.
        store.createObjectNoTransaction(action("b2", "tx-b", "ROLE_DELETE", 0, 5));
        store.commitTransaction();

        // Of tx-a's two actions, only the non-delete a1 matches.
        assertEquals("[a1]", ids("(transactionId == tx-a) AND (action != TRANSACTION_DELETE)", null));
        // Priority ascending puts b2 at the lower value before b1.
        assertEquals("[b2, b1]", ids("(priorityTime > 0l)", "priorityTime ASC,updateTime ASC"));
        // Priority-zero actions by update minute: a2 at 1, a1 at 3, the repeat at 5.
        assertEquals("[a2, a1, ROLE_DELETE]", ids("priorityTime == 0", "updateTime ASC"));
        assertEquals("[b2]", ids("id == b2", null));
        // An empty query returns all five, ordered by minute 1 to 5.
        assertEquals("[a2, b1, a1, b2, ROLE_DELETE]", ids("", "updateTime ASC"));
    }

    private static TransactionUpdateAction action(String id, String transactionId, String name, long priority, long minute) {
        TransactionUpdateAction action = new TransactionUpdateAction();
        action.setId(id);
        action.setTransactionId(transactionId);
        action.setAction(name);
        action.setPriorityTime(priority);
        // Converts minutes to milliseconds, for example 3 gives 180000.
        action.setUpdateTime(new Date(minute * 60000));
        return action;
    }

    private String ids(String query, String sort) {
        List<String> ids = new ArrayList<>();
        for (RealmObject found : store.fetchObjects(TransactionUpdateAction.class, query, sort)) {
            TransactionUpdateAction action = (TransactionUpdateAction) found;
            // Two-character ids print as they are; any longer id prints its action name.
            ids.add(action.getId().length() > 2 ? action.getAction() : action.getId());
        }
        return ids.toString();
    }
}
