/*
 * Calls the SDK's log-in and transaction-list APIs directly against the stub server, without
 * screens. Each call answers through a listener callback. The tests store the outcome in a
 * one-slot array and poll until it is set, so success and failure both end the wait.
 */
package com.renbedex.sdk;

import com.renbedex.Support;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.utility.Error;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RenbeDexTest {

    /**
     * Holds the latest callback's outcome: a User, an Error or a formatted list; it is cleared
     * before each call so a stale value cannot end a wait.
     */
    private final Object[] result = new Object[1];

    @Before
    public void pointAtServer() {
        // Runs before each test, so every SDK call goes to the shared stub server.
        RenbeDex.setServerAddress(Support.server().url() + "/");
    }

    @Test
    public void logsInThenListsTransactions() throws Exception {
        login("ann.archer@bluewave.example", "Archer2024!");
        assertEquals("ann.archer@bluewave.example", ((User) result[0]).getEmail());

        result[0] = null;
        // The 0 and 3 arguments yield the first three inbox transactions, while totalCount still
        // reports all six.
        RenbeDex.getInstance().getTransactionList(Transaction.TransactionFilter.INBOX, 0, 3, new TransactionListListener() {
            @Override
            public void downloadTransactionListSucceeded(Transaction.TransactionFilter filter, int page, ArrayList<Transaction> transactions, int totalCount) {
                List<String> names = new ArrayList<>();
                for (Transaction transaction : transactions) {
                    names.add(transaction.getName());
                }
                // Formats like List.toString, for example "[A, B, C] of 6", so a single string
                // comparison checks names, order and total.
                result[0] = names + " of " + totalCount;
            }

            @Override
            public void downloadTransactionListFailed(Error error) {
                // A failure is stored too, so the wait ends and the comparison below shows the
                // error.
                result[0] = error;
            }
        });
        Support.waitFor("the list", () -> result[0] != null);
        assertEquals("[Customer Survey Consent, Equipment Lease, Consulting Agreement] of 6", result[0]);
    }

    @Test
    public void wrongPasswordFailsWithTheServersError() throws Exception {
        // A first wrong password gets the plain mismatch code.
        login("bob.baker@bluewave.example", "wrong");
        assertEquals(Error.USER_NAME_PASSWORD_COMBINATION_ERROR, ((Error) result[0]).getCode());
        // Attempts 2 to 5 bring the failures to five, after which the server answers with a
        // suspension.
        for (int attempt = 2; attempt <= 5; attempt++) {
            login("bob.baker@bluewave.example", "wrong");
        }
        assertEquals(Error.ACCOUNT_SUSPENDED_ERROR, ((Error) result[0]).getCode());
    }

    /**
     * Clears the slot first, so waitFor ends only on this call's own outcome.
     */
    private void login(String email, String password) throws Exception {
        result[0] = null;
        RenbeDex.getInstance().login(email, password, new AuthenticationListener() {
            @Override
            public void loginSucceeded(User user, boolean isFirstLoggedIn) {
                result[0] = user;
            }

            @Override
            public void loginFailed(Error error) {
                result[0] = error;
            }
        });
        Support.waitFor("the log-in", () -> result[0] != null);
    }
}
