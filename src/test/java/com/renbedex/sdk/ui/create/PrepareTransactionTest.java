/*
 * Tests the preparation screen, where fields are placed on a document, plus the view-model rules
 * that guard field placement. Most tests build a transaction and open it with prepare or next,
 * place fields by tapping a type in the side panel, act on them with synthetic touches or their
 * menu, then poll the server copy with onServer and read its fields through serverFields and
 * serverField. place identifies the new field by comparing fields() before and after the tap, so
 * exactly one field has to appear per tap. Settings screens are started from a field's menu, and
 * returnTo brings the flow back to the screen that opened them.
 */
package com.renbedex.sdk.ui.create;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.sdk.R;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.preparation.Approval;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.preparation.Signature;
import com.renbedex.sdk.preparation.SignatureMissingException;
import com.renbedex.sdk.preparation.TextField;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.datastore.system.UserPreparationField;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.CreateTransactionActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.DocumentViewer;
import com.renbedex.sdk.ui.models.Document;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Error;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.renbedex.sdk.ui.create.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The preparation screen the create screen's "Next" opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class PrepareTransactionTest {

    @Test
    public void placesMovesResizesRetypesAndDeletesFields() throws Exception {
        Activity main = prepare("Tool rental");
        // The signature goes first because the tests below show that no other field type can be
        // placed before one.
        Field signature = place(main, Field.FieldType.SIGNATURE);
        Field text = place(main, Field.FieldType.TEXTFIELD);
        // Once both fields are stored, the geometry of the first stored field becomes the baseline
        // for the checks at the end.
        Map<String, Object> placed = serverFields(onServer("Tool rental", p -> serverFields(p).size() == 2)).get(0);
        double left = ((Number) placed.get("left")).doubleValue();
        double top = ((Number) placed.get("top")).doubleValue();
        double width = ((Number) placed.get("width")).doubleValue();

        // Grabbing the field at its centre moves it by 100 and 200 view pixels.
        drag(main, signature, 0.5, 0.5, 100, 200);
        // Grabbing the bottom-right corner (fractions 1, 1) and moving by 50 and 20 resizes the
        // field instead of moving it.
        drag(main, signature, 1, 1, 50, 20);
        menu(main, signature, main.getString(R.string.CaptureSignature));
        menu(main, text, main.getString(R.string.Delete));
        // Waits until only one field is left and its subtype has changed to CAPTURE.
        Map<String, Object> moved = serverFields(onServer("Tool rental", p -> serverFields(p).size() == 1
                && "CAPTURE".equals(serverFields(p).get(0).get("subtype")))).get(0);
        // Stored units are larger than view pixels here: a 100 px move must exceed 200 units and a
        // 200 px move must exceed 400, so the page is drawn at less than half its stored size.
        assertTrue(((Number) moved.get("left")).doubleValue() > left + 200);
        assertTrue(((Number) moved.get("top")).doubleValue() > top + 400);
        // The 50 px widening has to exceed 100 stored units, by the same scale as the moves.
        assertTrue(((Number) moved.get("width")).doubleValue() > width + 100);
    }

    @Test
    public void savesTextFieldTextAreaAndLabelSettings() throws Exception {
        Activity main = prepare("Badge request");
        // A signature is placed first so that the text and other fields below are accepted.
        place(main, Field.FieldType.SIGNATURE);
        Activity settings = settings(main, place(main, Field.FieldType.TEXTFIELD));
        type(settings, "TextFieldSettings_NameTextField", "Employee ID");
        type(settings, "TextFieldSettings_DefaultValue", "BW-");
        type(settings, "TextFieldSettings_MaxLengthTextField", "12");
        tap(settings, "TextFieldSettings_isRequiredSwitch");
        tap(settings, "TextFieldSettings_ConfirmButton");
        returnTo(main, settings);

        settings = settings(main, place(main, Field.FieldType.TEXTFIELD));
        type(settings, "TextFieldSettings_NameTextField", "Badge note");
        // 9000 is above the limit; the assertions show it is stored as 4000.
        type(settings, "TextFieldSettings_MaxLengthTextField", "9000");
        tap(settings, "TextFieldSettings_ConfirmButton");
        returnTo(main, settings);

        settings = settings(main, place(main, Field.FieldType.TEXTAREA));
        type(settings, "TextAreaSettings_NameTextField", "Notes");
        type(settings, "TextAreaSettings_MaxLengthTextField", "200");
        tap(settings, "TextAreaSettings_ConfirmButton");
        returnTo(main, settings);

        settings = settings(main, place(main, Field.FieldType.LABEL));
        type(settings, "LabelSettings_NameTextField", "Reference");
        type(settings, "LabelSettings_DefaultValueTextField", "Ref 42");
        tap(settings, "LabelSettings_ConfirmButton");
        returnTo(main, settings);

        // The label is placed last, so once it is stored the earlier fields are expected to be
        // there too.
        Map<String, Object> pkg = onServer("Badge request", p -> serverField(p, "Reference") != null);
        // The default value of a text field is stored as the field's value.
        assertEquals("BW-", serverField(pkg, "Employee ID").get("value"));
        // Compared as text, so the key order of the stored validation map matters too.
        assertEquals("{required=true, maxLength=12}", serverField(pkg, "Employee ID").get("validation").toString());
        assertEquals("{required=false, maxLength=200}", serverField(pkg, "Notes").get("validation").toString());
        assertEquals("{required=false, maxLength=4000}", serverField(pkg, "Badge note").get("validation").toString());
        assertEquals("Ref 42", serverField(pkg, "Reference").get("value"));
    }

    @Test
    public void savesCheckboxRadioWithItsGroupAndListSettings() throws Exception {
        Activity main = prepare("Site visit");
        place(main, Field.FieldType.SIGNATURE);
        Activity settings = settings(main, place(main, Field.FieldType.CHECKBOX));
        type(settings, "CheckboxSettings_NameTextField", "Agree");
        // Switching the default on stores "X" as the checkbox's value.
        tap(settings, "CheckboxSettings_DefaultValueSwitch");
        tap(settings, "CheckboxSettings_ConfirmButton");
        returnTo(main, settings);

        settings = settings(main, place(main, Field.FieldType.RADIO));
        type(settings, "RadioSettingsMain_NameTextField", "On site");
        tap(settings, "RadioSettingsMain_groupButton");
        Activity groups = started(settings);
        type(groups, "RadioSettings_Groups_GroupNameTextField", "location");
        ((TextView) view(groups, "RadioSettings_Groups_GroupNameTextField")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        returnTo(settings, groups);
        // The chosen group shows on the radio's settings screen and is stored in its validation
        // enum.
        assertEquals("location", text(settings, "RadioSettingsMain_groupTextView"));
        tap(settings, "RadioSettingsMain_ConfirmButton");
        returnTo(main, settings);

        settings = settings(main, place(main, Field.FieldType.LIST));
        type(settings, "ListSettings_NameTextField", "Rate");
        // One option per line: these two lines are stored as the list [Hourly, Daily].
        type(settings, "ListSettings_listOfOptionsTextArea", "Hourly\nDaily");
        type(settings, "ListSettings_defaultValueTextField", "Weekly");
        // A default that is not one of the options shows the error and keeps the screen open; a
        // listed default is then accepted.
        tap(settings, "ListSettings_ConfirmButton");
        assertEquals(View.VISIBLE, view(settings, "ListSettings_errorMessage").getVisibility());
        type(settings, "ListSettings_defaultValueTextField", "Daily");
        tap(settings, "ListSettings_ConfirmButton");
        returnTo(main, settings);

        Map<String, Object> pkg = onServer("Site visit", p -> serverField(p, "Rate") != null);
        assertEquals("X", serverField(pkg, "Agree").get("value"));
        assertEquals("[location]", ((Map<?, ?>) serverField(pkg, "On site").get("validation")).get("enum").toString());
        assertEquals("Daily", serverField(pkg, "Rate").get("value"));
        assertEquals("[Hourly, Daily]", ((Map<?, ?>) serverField(pkg, "Rate").get("validation")).get("enum").toString());
    }

    @Test
    public void savesDateSettingsWithAPattern() throws Exception {
        Activity main = prepare("Shift start");
        place(main, Field.FieldType.SIGNATURE);
        Activity settings = settings(main, place(main, Field.FieldType.DATE_FIELD));
        type(settings, "dateSettingsMainView_NameTextField", "Start date");
        tap(settings, "dateSettingsMainView_selectDateFormatButton");
        Activity patterns = started(settings);
        ListView list = view(patterns, "dateSettingsFormatsView_formatListView");
        // The row is found by its displayed text; the assertion at the end shows it is stored as
        // the Java-style pattern dd-MM-yyyy.
        View pattern = row(patterns, "dateSettingsFormatsView_formatListView", "SimpleCell_ItemName", "DD-MM-YYYY");
        list.performItemClick(pattern, list.getPositionForView(pattern), 0);
        returnTo(settings, patterns);
        assertEquals("DD-MM-YYYY", text(settings, "dateSettingsMainView_selectedDateFormatTextView"));
        tap(settings, "dateSettingsMainView_confirmButton");
        returnTo(main, settings);
        Map<String, Object> pkg = onServer("Shift start", p -> serverField(p, "Start date") != null);
        assertEquals("dd-MM-yyyy", ((Map<?, ?>) serverField(pkg, "Start date").get("validation")).get("pattern"));
    }

    @Test
    public void sendsTheTransactionForSigning() throws Exception {
        Activity create = newTransaction("Parts order");
        addDocument(create, "Order");
        addRecipient(create, "Dana", "Diaz", "dana.diaz@example.com");
        Activity main = next(create);
        place(main, Field.FieldType.SIGNATURE);
        // The top bar's right button sends; the create screen behind it should then finish.
        tap(main, "mainActivitySDK_topBarRightButton");
        returnTo(create, main);
        assertTrue(create.isFinishing());
        // Waits until the package status is SENT.
        Map<String, Object> pkg = onServer("Parts order", p -> "SENT".equals(p.get("status")));
        assertTrue(each(pkg, "documents", "name").contains("Order"));
        assertEquals(1, serverFields(pkg).size());
        assertEquals("SIGNATURE", serverFields(pkg).get(0).get("type"));
        // serverFields copies each approval's role onto its fields, so this checks that the
        // signature belongs to the only recipient.
        assertEquals(role(pkg, "dana.diaz@example.com").get("id"), serverFields(pkg).get(0).get("role"));
    }

    @Test
    public void refusesFieldsBeforeASignatureOrOutsideTheDocumentAndEmptySends() throws Exception {
        Activity main = prepare("Checks");
        // With no signature yet, tapping a text field type places nothing.
        tapType(main, Field.FieldType.TEXTFIELD);
        assertTrue(fields().isEmpty());
        // Sending with no fields shows the empty-transaction error instead of sending.
        tap(main, "mainActivitySDK_topBarRightButton");
        assertEquals(main.getString(R.string.sendError_emptyTransaction), text(main, "GeneralDialogBoxBody"));

        // Built through the view model directly, with no screen involved.
        String coded = CreateTransactionViewModel.createTransaction("Coded").getId();
        Approval approval = CreateTransactionViewModel.addApproval(CreateTransactionViewModel.addRole(coded, "Eve", "Evans", "eve.evans@example.com", null, null).getId());
        try {
            // A text field added to an approval that has no signature throws
            // SignatureMissingException.
            approval.addField(new TextField(null, 0, 10, 10, 100, 20));
            fail("a text field went in before the signature");
        } catch (SignatureMissingException expected) {
        }
        approval.addField(new Signature(Signature.Type.CAPTURE_SIGNATURE, 0, 700, 10, 200, 50));
        // Receives the error the listener reports, which waitFor polls.
        final AtomicReference<Error> failure = new AtomicReference<>();
        // With this signature the add is refused, and the failure arrives through
        // documentAddFailed with a message naming FieldOutOfDocumentException.
        CreateTransactionViewModel.addDocument(coded, Uri.fromFile(pdf("Wide")), null, "Wide", "", Collections.singletonList(approval), new CreateTransactionViewModel.AddDocumentListener() {
            public void documentAddSuccessful(String transactionId, String documentId) { }
            public void documentAddFailed(String transactionId, String documentId, Error error) { failure.set(error); }
        });
        Support.waitFor("the refusal", () -> failure.get() != null);
        assertTrue(failure.get().getMessage(), failure.get().getMessage().contains("FieldOutOfDocumentException"));
    }

    @Test
    public void placesNoFieldInADraftWithoutRecipients() throws Exception {
        Activity create = newTransaction("Blank lease");
        String temp = CreateTransactionActivity.transaction.getId();
        // Waits until the temporary id maps to a server id and the local store has the
        // transaction, before a document is added.
        Support.waitFor("the server id", () -> CreateTransactionViewModel.getServerTransactionId(temp) != null && PersistentDataManager.getInstance().getTransaction(temp) != null);
        addDocument(create, "Lease");
        String id = (String) onServer("Blank lease", p -> !((List<?>) p.get("documents")).isEmpty()).get("id");
        Activity root = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain activity stands as the root, so the screen that startTransactionWithId launches
        // can be read from its started intents.
        RenbeDex.getInstance().setRootActivityProvider(() -> root);
        // Clears earlier started intents so the peek below sees only this launch.
        shadowOf(root).clearNextStartedActivities();
        RenbeDex.getInstance().startTransactionWithId(id, false);
        Support.waitFor("the preparation screen", () -> shadowOf(root).peekNextStartedActivity() != null);
        Activity main = started(root);
        DocumentViewer viewer = view(main, "mainActivitySDK_documentViewer");
        Support.waitFor("the document", () -> viewer.getCurrentDocument() != null);
        idle();
        tapType(main, Field.FieldType.SIGNATURE);
        // With no recipient, even a signature is refused.
        assertTrue(fields().isEmpty());
    }

    @Test
    public void removingARecipientRemovesEachOfItsFields() throws Exception {
        Activity create = newTransaction("Two signatures");
        addDocument(create, "Contract");
        addRecipient(create, "Dana", "Diaz", "dana.diaz@example.com");
        Activity main = next(create);
        place(main, Field.FieldType.SIGNATURE);
        place(main, Field.FieldType.SIGNATURE);
        tap(main, "mainActivitySDK_topBarLeftButton");
        returnTo(create, main);
        tap(row(create, "allRecipientsCell_nonScrollableListView", "addedRecipientCell_signerNameTextView", "Dana Diaz").findViewById(id("addedRecipientCell_trashButton")));
        String id = (String) onServer("Two signatures", p -> roleIndex(p, "dana.diaz@example.com") < 0).get("id");
        // The fully qualified name keeps this stored Document apart from the imported UI Document.
        for (com.renbedex.sdk.backend.datastore.esl.Document document : PersistentDataManager.getInstance().getTransaction(id).getDocuments()) {
            // Removing the recipient must leave no approval on any stored document, the two
            // signatures included.
            assertEquals(document.getName(), 0, document.getApprovals().size());
        }
    }

    /** A named transaction with a document and a recipient, opened for preparation with "Next". */
    private static Activity prepare(String name) throws Exception {
        Activity create = newTransaction(name);
        addDocument(create, "Contract");
        addRecipient(create, "Dana", "Diaz", "dana.diaz@example.com");
        return next(create);
    }

    /** Taps "Next" on the create screen and waits for the preparation screen's document. */
    private static Activity next(Activity create) throws Exception {
        tap(create, "createTransactionMain_confirmButton");
        Activity main = started(create);
        DocumentViewer viewer = view(main, "mainActivitySDK_documentViewer");
        Support.waitFor("the document", () -> viewer.getCurrentDocument() != null);
        // Runs pending UI work after the document appears, so the touches that follow land on a
        // laid-out page.
        idle();
        return main;
    }

    /** Every field of the transaction being prepared. */
    private static List<Field> fields() {
        // Reads the static transaction of the preparation screen, so it only works once that
        // screen is open.
        List<Field> fields = new ArrayList<>();
        for (Document d : MainActivity.transaction.getDocuments()) {
            for (com.renbedex.sdk.ui.models.Approval a : d.getApprovals()) {
                fields.addAll(a.getFields());
            }
        }
        return fields;
    }

    /** Taps the field type in the side panel and returns the field it placed. */
    private static Field place(Activity main, Field.FieldType type) {
        List<Field> before = fields();
        tapType(main, type);
        List<Field> after = fields();
        // removeAll compares with equals, so only fields that were not there before the tap
        // remain.
        after.removeAll(before);
        assertEquals(type + " placed", 1, after.size());
        return after.get(0);
    }

    /** Taps the field type in the side panel. */
    private static void tapType(Activity main, Field.FieldType type) {
        List<UserPreparationField> types = Identity.getIdentity().getPreparationFields();
        // Keeps the last index whose type matches, or -1 if none does.
        int index = -1;
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).getType() == type) {
                index = i;
            }
        }
        ExpandableListView panel = view(main, "SidePanel_expandableListView");
        // The index in the identity's field list is used as the child position in group 1 of the
        // panel, so that group has to list the same types in the same order.
        panel.performItemClick(null, panel.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, index)), 0);
        idle();
    }

    /** Puts a finger on the field at (fx, fy) of its size, moves it by (dx, dy) view pixels and lifts it. */
    private static void drag(Activity main, Field field, double fx, double fy, int dx, int dy) {
        DocumentViewer viewer = view(main, "mainActivitySDK_documentViewer");
        // Converts a point given as fractions of the field's size into view coordinates: 0.5, 0.5
        // is the centre and 1, 1 the bottom-right corner.
        Point p = viewer.convertLocationFromCurrentPageToLocationOnView(new Point((int) (field.getLeft() + field.getWidth() * fx), (int) (field.getTop() + field.getHeight() * fy)));
        long t = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // Five moves 20 ms apart, each covering one fifth of the offset: for dx 50 that is 10, 20,
        // 30, 40 and 50 px, using integer division.
        for (int i = 1; i <= 5; i++) {
            viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, p.x + dx * i / 5, p.y + dy * i / 5, 0));
        }
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, p.x + dx, p.y + dy, 0));
        idle();
    }

    /** Taps the field and the item of its menu. */
    private static void menu(Activity main, Field field, String item) {
        // A drag of zero distance acts as a tap at the field's centre, which opens its menu.
        drag(main, field, 0.5, 0.5, 0, 0);
        ListView menu = view(main, "menuItemsListView");
        View row = row(main, "menuItemsListView", "fieldMenuCellDescription", item);
        menu.performItemClick(row, menu.getPositionForView(row), 0);
        idle();
    }

    /** Opens the settings screen of the field from its menu. */
    private static Activity settings(Activity main, Field field) {
        menu(main, field, main.getString(R.string.Settings));
        return started(main);
    }

    /** The fields stored on the server for the package's documents, each with its approval's role as "role". */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> serverFields(Map<String, Object> pkg) {
        List<Map<String, Object>> fields = new ArrayList<>();
        for (Map<String, Object> doc : (List<Map<String, Object>>) pkg.get("documents")) {
            for (Map<String, Object> approval : (List<Map<String, Object>>) doc.get("approvals")) {
                for (Map<String, Object> field : (List<Map<String, Object>>) approval.get("fields")) {
                    // Copies each field, so adding "role" leaves the package map unchanged; a
                    // package without documents gives an empty list.
                    Map<String, Object> withRole = new HashMap<>(field);
                    withRole.put("role", approval.get("role"));
                    fields.add(withRole);
                }
            }
        }
        return fields;
    }

    /** The stored field with this name, or null. */
    private static Map<String, Object> serverField(Map<String, Object> pkg, String name) {
        // Returns the first field with this name, searching every document; null lets tests poll
        // until the field is stored.
        for (Map<String, Object> field : serverFields(pkg)) {
            if (name.equals(field.get("name"))) {
                return field;
            }
        }
        return null;
    }
}
