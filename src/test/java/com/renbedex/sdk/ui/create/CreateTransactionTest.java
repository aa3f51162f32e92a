/*
 * Drives the create-transaction screen end to end under Robolectric, using shared helpers that act
 * on views by resource name and that poll the server copy of a package until a predicate on its
 * map holds. Each test acts only through the UI or the view model, then checks the result in the
 * server's package map rather than only on screen. Two local helpers fill the gaps: drag performs
 * a long-press reorder with synthetic touch events, and writable checks that the persistent store
 * was not left inside a write transaction. The static heldListener keeps a sync listener strongly
 * reachable for the log-out test.
 */
package com.renbedex.sdk.ui.create;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.renbedex.Support;
import com.renbedex.sdk.R;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.sync.SyncProcessHandler;
import com.renbedex.sdk.backend.sync.SyncQueueRunner;
import com.renbedex.sdk.backend.sync.TransactionUpdateActionListener;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.CreateTransactionActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.DocumentPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static com.renbedex.sdk.ui.create.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The create-transaction screen as the facade opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CreateTransactionTest {

    /** The queue holds its action listener weakly. */
    private static TransactionUpdateActionListener heldListener;

    @Test
    public void namesAndRenamesANewTransaction() throws Exception {
        Activity create = openCreateScreen(ANN, "Archer2024!");
        // Next stays disabled while the name field is empty.
        assertFalse(view(create, "createTransactionMain_confirmButton").isEnabled());
        // A name of spaces only is rejected when confirmed: a toast appears and no transaction is
        // created, so blank names are judged after trimming.
        type(create, "createTransactionMain_nameTextField", "   ");
        tap(create, "createTransactionMain_confirmButton");
        assertEquals(create.getString(R.string.TransactionWithEmptyNameError), ShadowToast.getTextOfLatestToast());
        assertNull(CreateTransactionActivity.transaction);
        type(create, "createTransactionMain_nameTextField", "Office lease");
        tap(create, "createTransactionMain_confirmButton");
        // startsWith allows the title button to show more text after the name.
        assertTrue(text(create, "createTransactionMain_titleButton").startsWith("Office lease"));
        // onServer waits until a package with this name exists on the server; a newly created one
        // should be a draft.
        assertEquals("DRAFT", onServer("Office lease", p -> true).get("status"));

        // Tapping the title reopens the name field for a rename, and the server then has to show
        // the new name.
        tap(create, "createTransactionMain_titleButton");
        type(create, "createTransactionMain_nameTextField", "Office lease 2025");
        tap(create, "createTransactionMain_confirmButton");
        onServer("Office lease 2025", p -> true);
    }

    @Test
    public void addsPreviewsSharesReordersAndDeletesDocuments() throws Exception {
        Activity create = newTransaction("Depot papers");
        tap(create, "documentHeaderCell_cellButton");
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        // Cancelling the file picker must leave the dialog layer hidden, so no half-finished
        // add-document dialog stays on screen.
        shadowOf(create).receiveResult(pick, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.INVISIBLE, view(create, "createTransactionMain_dialogLayer").getVisibility());

        addDocument(create, "Lease");
        addDocument(create, "Annex");
        // Waits until both documents are on the server, in either order.
        onServer("Depot papers", p -> each(p, "documents", "name").containsAll(Arrays.asList("Lease", "Annex")));

        // Tapping the front view of a document row opens that document's preview.
        tap(row(create, "allDocumentsCell_nonScrollableListView", "addedDocumentCell_documentNameTextView", "Lease").findViewById(id("addedDocumentCell_frontView")));
        Activity preview = started(create);
        assertTrue(preview instanceof DocumentPreviewActivity);
        assertEquals("Lease", text(preview, "documentPreview_titleTextView"));
        tap(preview, "documentPreview_shareButton");
        // The share button starts an intent that wraps the real send intent in EXTRA_INTENT, which
        // must be a send of a PDF.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());

        View annex = row(create, "allDocumentsCell_nonScrollableListView", "addedDocumentCell_documentNameTextView", "Annex");
        View lease = row(create, "allDocumentsCell_nonScrollableListView", "addedDocumentCell_documentNameTextView", "Lease");
        // Dragging the second row up onto the first should put that document ahead of the other on
        // the server.
        drag(create, annex.findViewById(id("addedDocumentCell_frontView")), lease);
        onServer("Depot papers", p -> each(p, "documents", "name").indexOf("Annex") < each(p, "documents", "name").indexOf("Lease"));
        // Position 9 is past the two documents; the result is ignored, and writable then checks
        // that the out-of-range call left no write transaction open.
        CreateTransactionViewModel.moveDocumentToPosition(CreateTransactionActivity.transaction.getId(), CreateTransactionActivity.transaction.getDocuments().get(0).getId(), 9);
        writable();

        tap(row(create, "allDocumentsCell_nonScrollableListView", "addedDocumentCell_documentNameTextView", "Lease").findViewById(id("addedDocumentCell_trashButton")));
        onServer("Depot papers", p -> !each(p, "documents", "name").contains("Lease"));
    }

    @Test
    public void removesAndReordersRecipientsForOrderedSigning() throws Exception {
        Activity create = newTransaction("Crew roster");
        addRecipient(create, "Dana", "Diaz", "dana.diaz@example.com");
        addRecipient(create, "Eve", "Evans", "eve.evans@example.com");
        addRecipient(create, "Finn", "Ford", "finn.ford@example.com");
        // With three recipients the ordered-signing switch is expected to be visible.
        Switch order = view(create, "recipientHeaderCell_orderSwitch");
        assertTrue(order.isShown());
        // Turning on ordered signing should store the roles in the order the recipients were
        // added.
        tap(order);
        onServer("Crew roster", p -> roleIndex(p, "dana.diaz@example.com") < roleIndex(p, "eve.evans@example.com")
                && roleIndex(p, "eve.evans@example.com") < roleIndex(p, "finn.ford@example.com"));

        View finn = row(create, "allRecipientsCell_nonScrollableListView", "addedRecipientCell_signerNameTextView", "Finn Ford");
        View dana = row(create, "allRecipientsCell_nonScrollableListView", "addedRecipientCell_signerNameTextView", "Dana Diaz");
        // The third recipient is dragged onto the first row, so it must then precede the first on
        // the server.
        drag(create, finn.findViewById(id("addedRecipientCell_frontView")), dana);
        onServer("Crew roster", p -> roleIndex(p, "finn.ford@example.com") < roleIndex(p, "dana.diaz@example.com"));
        // Position 9 is out of range for three roles, so the move has to return false.
        assertFalse(CreateTransactionViewModel.moveRoleToPosition(CreateTransactionActivity.transaction.getId(), CreateTransactionActivity.transaction.getRoles().get(0).getId(), 9));
        writable();

        tap(row(create, "allRecipientsCell_nonScrollableListView", "addedRecipientCell_signerNameTextView", "Eve Evans").findViewById(id("addedRecipientCell_trashButton")));
        // roleIndex below 0 means no role with that email is left.
        onServer("Crew roster", p -> roleIndex(p, "eve.evans@example.com") < 0);
    }

    @Test
    public void savesTransactionSettings() throws Exception {
        Activity create = newTransaction("Forklift lease");
        tap(create, "createTransactionMain_settingsButton");
        // The settings screen opens prefilled with the transaction's current name.
        Activity settings = started(create);
        assertEquals("Forklift lease", text(settings, "transactionSettingsView_nameTextField"));
        type(settings, "transactionSettingsView_nameTextField", "Forklift lease 2025");
        type(settings, "transactionSettingsView_descriptionEditText", "Two forklifts for the depot");
        type(settings, "transactionSettingsView_emailEditText", "Please sign by Friday");
        // Toggling in-person signing should store true under settings.ceremony.inPerson.
        tap(settings, "transactionSettingsView_inPersonSwitch");
        tap(settings, "transactionSettingsView_confirmButton");
        returnTo(create, settings);
        assertTrue(text(create, "createTransactionMain_titleButton").startsWith("Forklift lease 2025"));
        // Waits for the renamed package that also has the email message, then reads the other
        // saved values from that same map.
        Map<String, Object> pkg = onServer("Forklift lease 2025", p -> "Please sign by Friday".equals(p.get("emailMessage")));
        assertEquals("Two forklifts for the depot", pkg.get("description"));
        assertEquals(true, ((Map<?, ?>) ((Map<?, ?>) pkg.get("settings")).get("ceremony")).get("inPerson"));
    }

    @Test
    public void goesToPreparationAndBack() throws Exception {
        Activity create = newTransaction("Site survey");
        // Next stays disabled until the transaction has both a document and a recipient.
        assertFalse(view(create, "createTransactionMain_confirmButton").isEnabled());
        addDocument(create, "Survey");
        addRecipient(create, "Dana", "Diaz", "dana.diaz@example.com");
        tap(create, "createTransactionMain_confirmButton");
        Activity main = started(create);
        assertTrue(main instanceof MainActivity);
        // The preparation screen's title starts with the document's name, not the transaction's.
        assertTrue(text(main, "mainActivitySDK_topBarTitleButton").startsWith("Survey"));
        tap(main, "mainActivitySDK_topBarLeftButton");
        returnTo(create, main);
        // Going back from preparation returns to the still-open create screen, with Next still
        // enabled.
        assertFalse(create.isFinishing());
        assertTrue(view(create, "createTransactionMain_confirmButton").isEnabled());
    }

    @Test
    public void refusesDocumentsOnACancelledPlanThenSyncsForTheNextUser() throws Exception {
        // Logs in as a second user, whose plan is cancelled, so adding documents is refused for
        // this account.
        Activity create = openCreateScreen("carl.carter@contoso.example", "Carter2024!");
        // This listener holds Carl's package, back from the server, until Ann has logged in, so
        // the log-out drops it before the queue has applied it.
        final CountDownLatch back = new CountDownLatch(1), annIn = new CountDownLatch(1);
        heldListener = new TransactionUpdateActionListener() {
            public void actionSucceeded(String packageId, SyncProcessHandler.LogicIdentifier action) {
                // Only the update that follows creation is held; other actions pass straight
                // through.
                if (action == SyncProcessHandler.LogicIdentifier.TRANSACTION_UPDATE_AFTER_CREATION) {
                    back.countDown();
                    // Blocks the thread this callback runs on for up to 30 s, until the first user
                    // is logged in again; an interrupt just ends the wait early.
                    try { annIn.await(30, TimeUnit.SECONDS); } catch (InterruptedException e) { }
                }
            }
            public void actionFailed(String packageId, SyncProcessHandler.LogicIdentifier action) { }
        };
        Class.forName(SyncProcessHandler.class.getName()); // its static block sets its own listener first
        // Set after the class is initialised so this listener replaces the one set there; the
        // static field stops it from being collected while the queue holds it weakly.
        SyncQueueRunner.setActionListener(heldListener);
        type(create, "createTransactionMain_nameTextField", "Lease renewal 2");
        tap(create, "createTransactionMain_confirmButton");
        tap(create, "documentHeaderCell_cellButton");
        // Adding a document shows the license-expired dialog and starts no file picker.
        assertEquals(create.getString(R.string.licenseExpiredMessage), text(create, "GeneralDialogBoxBody"));
        assertNull(shadowOf(create).getNextStartedActivity());

        // Waits until the listener has received the server's result and is holding it.
        Support.waitFor("Carl's package back from the server", () -> back.getCount() == 0);
        // Creating a transaction here is expected to bring the first user back, while the second
        // user's result is still held.
        newTransaction("Back to Ann");
        annIn.countDown();
        // After release, the first user's package must still reach the server, so the dropped
        // result does not stall the queue.
        onServer("Back to Ann", p -> true);
    }

    /** Fails while this thread holds the store's write transaction, which keeps the sync queue from storing anything. */
    private static void writable() throws Exception {
        // Runs on a new thread, so if the store's write lock is still held, beginTransaction
        // blocks there, and the 5 s limit on get turns that into a TimeoutException.
        Executors.newSingleThreadExecutor().submit(() -> {
            PersistentDataManager.getInstance().beginTransaction();
            PersistentDataManager.getInstance().commitTransaction();
        }).get(5, TimeUnit.SECONDS);
    }

    /** Long-presses a cell, then drags it onto the target row and lets go. */
    private static void drag(Activity activity, View cell, View target) {
        // The long press has to be handled (returning true) to put the cell into drag mode.
        assertTrue(cell.performLongClick());
        idle();
        int[] from = new int[2];
        int[] to = new int[2];
        cell.getLocationOnScreen(from);
        target.getLocationOnScreen(to);
        long t = SystemClock.uptimeMillis();
        // Moves upward only, in 8 px steps, idling after each so the list can react; for example,
        // from y 500 to a target at 300 it sends moves at 505, 497 and so on down to 313. A target
        // below the cell gets no moves at all.
        for (int y = from[1] + 5; y >= to[1] + 5; y -= 8) {
            // x stays 20 px to the right of the cell's left edge, and every event shares one down
            // time and one event time.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, from[0] + 20, y, 0));
            idle();
        }
        // Lets go 5 px below the target row's top edge.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, from[0] + 20, to[1] + 5, 0));
        idle();
    }
}
