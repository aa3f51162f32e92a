/*
 * Checks the SDK's background sync queue against the stub server. The first test shows a queued
 * action survives an unreachable server. Others check that a server-side delete drops the local
 * copy and that a trash request for a transaction with no local copy still reaches the server. The
 * last checks that rapid actions get strictly increasing update times. Each test starts logged in,
 * and reachability is toggled by pointing the SDK at a closed port and then back at the stub.
 */
package com.renbedex.sdk.backend.sync;

import com.renbedex.Support;
import com.renbedex.sdk.AuthenticationListener;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.SyncQueueViewModel;
import com.renbedex.sdk.app_view_model.SessionViewModel;
import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.utility.Error;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.realm.RealmObject;
import stubserver.StubServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SyncQueueTest {

    /**
     * The seeded account every test logs in as, and whose packages packageNamed() searches.
     */
    private static final String ANN = "ann.archer@bluewave.example";

    private final PersistentDataManager store = PersistentDataManager.getInstance();
    private StubServer server;

    @Before
    public void logIn() throws Exception {
        server = Support.server();
        RenbeDex.setServerAddress(server.url());
        final boolean[] done = {false};
        RenbeDex.getInstance().login(ANN, "Archer2024!", new AuthenticationListener() {
            @Override
            public void loginSucceeded(User user, boolean isFirstLoggedIn) {
                done[0] = true;
            }

            @Override
            public void loginFailed(Error error) {
                fail(error.toString());
            }
        });
        // No test begins until the log-in callback has fired.
        Support.waitFor("the log-in", () -> done[0]);
    }

    @Test
    public void keepsAnActionWhileTheServerIsDownAndSendsItWhenItAnswers() throws Exception {
        // Takes a free port and closes it when the try ends, so connections to that address are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            RenbeDex.setServerAddress("http://127.0.0.1:" + closed.getLocalPort());
        }
        String id = CreateTransactionViewModel.createTransaction("Written offline").getId();
        // A set sync-error flag shows the queue tried to send and kept the action.
        Support.waitFor("a failed attempt", () -> {
            for (RealmObject action : store.fetchObjects(TransactionUpdateAction.class, "transactionId == " + id)) {
                if (((TransactionUpdateAction) action).isExpectSyncError()) {
                    return true;
                }
            }
            return false;
        });
        assertNull(packageNamed("Written offline"));

        // No sync is called here; the queue's own retry is expected to send the action once the
        // server answers.
        RenbeDex.setServerAddress(server.url());
        Support.waitFor("the transaction on the server", () -> packageNamed("Written offline") != null);
        Support.waitFor("an empty queue", () -> store.fetchObjects(TransactionUpdateAction.class, null).isEmpty());
    }

    @Test
    public void dropsTheLocalCopyOfATransactionDeletedOnTheServer() throws Exception {
        CreateTransactionViewModel.createTransaction("Deleted elsewhere");
        Support.waitFor("the transaction on the server", () -> packageNamed("Deleted elsewhere") != null);
        Support.waitFor("an empty queue", () -> store.fetchObjects(TransactionUpdateAction.class, null).isEmpty());
        String id = (String) packageNamed("Deleted elsewhere").get("id");
        // The delete goes straight to the server with the session token, so the app learns of it
        // only through its next sync.
        Support.call("DELETE", "/api/packages/" + id, SessionViewModel.getMainToken(), null);

        // The rename queues an action whose sync meets the deleted package.
        CreateTransactionViewModel.setTransactionName(id, "Renamed");
        Support.waitFor("the local copy dropped", () -> TransactionViewModel.getLocalTransactionObj(id) == null);
    }

    @Test
    public void keepsTheTrashOfAnUnopenedTransactionUntilItIsSent() throws Exception {
        // Auto sync is off, so the trash stays queued until syncAll; the finally block turns it
        // back on, because the SDK instance is shared.
        RenbeDex.getInstance().setAutoSync(false);
        try {
            RenbeDex.getInstance().deleteTransaction("pk-draft-po", false, "Purchase Order 2024-117");
            Support.waitFor("the trash stored", () -> store.fetchObjects(TransactionUpdateAction.class, "transactionId == pk-draft-po").size() == 1);
            // what deleteTransaction asks for a transaction with no local copy, here after the queue stored the trash
            SyncProcessHandler.requestTransactionPermanentDelete("pk-draft-po");

            SyncQueueViewModel.syncAll();
            // Boolean.TRUE.equals is false while the flag is missing, so the poll keeps going
            // rather than throwing.
            Support.waitFor("the trash on the server", () -> Boolean.TRUE.equals(server.getPackage("pk-draft-po").get("trashed")));
            Support.waitFor("an empty queue", () -> SyncQueueViewModel.getNumberOfRemainingItems() == 0);
        } finally {
            RenbeDex.getInstance().setAutoSync(true);
        }
    }

    @Test
    public void stampsActionsQueuedInTheSameInstantInTheOrderTheyWereQueued() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            RenbeDex.setServerAddress("http://127.0.0.1:" + closed.getLocalPort());
        }
        String id = CreateTransactionViewModel.createTransaction("Renamed often").getId();
        // With the create, 20 renames make the 21 actions awaited below.
        for (int n = 0; n < 20; n++) {
            CreateTransactionViewModel.setTransactionName(id, "Name " + n);
        }
        // The server is unreachable, so none of them is sent and removed before the stamps are
        // read.
        Support.waitFor("the queued actions", () -> store.fetchObjects(TransactionUpdateAction.class, "transactionId == " + id).size() == 21);
        List<Long> stamps = new ArrayList<>();
        for (RealmObject action : store.fetchObjects(TransactionUpdateAction.class, "transactionId == " + id)) {
            stamps.add(((TransactionUpdateAction) action).getUpdateTime().getTime());
        }
        RenbeDex.setServerAddress(server.url());
        Support.waitFor("an empty queue", () -> store.fetchObjects(TransactionUpdateAction.class, null).isEmpty());
        // Each stamp must be strictly greater than the one before it in fetch order, so equal
        // times fail.
        for (int n = 1; n < stamps.size(); n++) {
            assertTrue(stamps + "", stamps.get(n) > stamps.get(n - 1));
        }
    }

    /**
     * Returns the account's first package with this name, or null; the tests poll on it.
     */
    private Map<String, Object> packageNamed(String name) {
        for (Map<String, Object> found : server.getPackagesOf(ANN)) {
            if (name.equals(found.get("name"))) {
                return found;
            }
        }
        return null;
    }
}
