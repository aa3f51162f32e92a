/*
 * Drives the SDK's recipient screens as a user would, then checks what the stub server stored for
 * each transaction. Each test names a new transaction as Ann and moves through child screens with
 * the Screens helpers. started builds the activity a parent last launched, and returnTo hands a
 * finished child's result back to that parent, so every opened screen must be finished before its
 * returnTo. onServer then polls Ann's packages until a predicate holds. AddressBook stands in for
 * the contacts provider with a single person.
 */
package com.renbedex.sdk.ui.create;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renbedex.Support;
import com.renbedex.sdk.R;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.CreateTransactionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

import static com.renbedex.sdk.ui.create.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recipient screens, and the recipient checks they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class RecipientTest {

    @Test
    public void addsRecipientsByHandMyselfFromContactsAndFromGroups() throws Exception {
        // Registering AddressBook under the contacts authority makes every ContactsContract query
        // in this test reach its query method.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // Granting READ_CONTACTS on the application shadow makes a runtime permission check for
        // contacts succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity create = newTransaction("Freight deal");
        addRecipient(create, "Dana", "Diaz", "dana.diaz@example.com");

        // The tap goes to the row's front view rather than the row itself. started(create) then
        // builds whatever screen that tap launched for Dana.
        tap(row(create, "allRecipientsCell_nonScrollableListView", "addedRecipientCell_signerNameTextView", "Dana Diaz")
                .findViewById(id("addedRecipientCell_frontView")));
        Activity edit = started(create);
        type(edit, "addRecipientMainView_titleEditText", "Purchasing Lead");
        tap(edit, "addRecipientMainView_confirmButton");
        returnTo(create, edit);

        // Picking the add-myself item needs no confirm tap, because returnTo at once asserts that
        // the add screen is already finishing.
        Activity add = chooseFromMenu(create, "addRecipientMainView_addMyselfLayout");
        returnTo(create, add);

        add = chooseFromMenu(create, "addRecipientMainView_addressBookLayout");
        Activity contacts = started(add);
        ExpandableListView people = view(contacts, "contactsView_animatedExpandableListView");
        // Child 0 is the only person AddressBook returns, the contact with id 7.
        people.performItemClick(people.getChildAt(0), 0, 0);
        returnTo(add, contacts);
        assertEquals("gail.green@example.com", text(add, "addRecipientMainView_emailEditText"));
        tap(add, "addRecipientMainView_confirmButton");
        returnTo(create, add);

        // Polls until the view model lists groups for the current transaction, so the Legal Team
        // row can exist when the groups screen is built.
        Support.waitFor("the account's groups", () -> !CreateTransactionViewModel.getAvailableGroupsForTransaction(CreateTransactionActivity.transaction.getId()).isEmpty());
        add = chooseFromMenu(create, "addRecipientMainView_groupsLayout");
        Activity groups = started(add);
        ListView groupList = view(groups, "groupsView_groupList");
        View legal = row(groups, "groupsView_groupList", "GroupCell_groupName", "Legal Team");
        // performItemClick needs the adapter position, which getPositionForView derives from the
        // row view found by its label.
        groupList.performItemClick(legal, groupList.getPositionForView(legal), 0);
        returnTo(add, groups);
        tap(add, "addRecipientMainView_confirmButton");
        returnTo(create, add);

        // Waits for the group signer, the last recipient added, and then checks the earlier
        // changes on that same package snapshot.
        Map<String, Object> pkg = onServer("Freight deal", p -> signer(p, "firstName", "Legal Team") != null);
        assertEquals("Purchasing Lead", signer(pkg, "email", "dana.diaz@example.com").get("title"));
        assertEquals(true, ((Map<?, ?>) pkg.get("data")).get("senderVisible"));
        // The company comes from the Organization row's data1 column in AddressBook.
        assertEquals("Green Freight", signer(pkg, "email", "gail.green@example.com").get("company"));
        // A group signer carries its group as a nested map, whose id is the stub server's
        // identifier for Legal Team.
        assertEquals("grp-legal", ((Map<?, ?>) signer(pkg, "firstName", "Legal Team").get("group")).get("id"));
    }

    @Test
    public void setsEmailSmsAndQuestionAuthentication() throws Exception {
        Activity create = newTransaction("Vault access");
        Activity add = recipientForm(create, "Dana", "Diaz", "dana.diaz@example.com");
        // Tapping the SMS cell launches its own screen, which started(methods) then picks up.
        Activity methods = authenticationMethods(add, "authenticationMethodsView_smsCell");
        Activity sms = started(methods);
        type(sms, "recipientValidationSMS_editText", "514 555 0199");
        tap(sms, "recipientValidationSMS_confirmButton");
        confirmAuthentication(create, add, methods, sms);

        add = recipientForm(create, "Eve", "Evans", "eve.evans@example.com");
        methods = authenticationMethods(add, "authenticationMethodsView_questionAndAnswerCell");
        Activity qa = started(methods);
        type(qa, "recipientValidationQA_question1_editText", "First pet?");
        type(qa, "recipientValidationQA_answer1_editText", "Rex");
        tap(qa, "recipientValidationQA_confirmButton");
        confirmAuthentication(create, add, methods, qa);

        add = recipientForm(create, "Finn", "Ford", "finn.ford@example.com");
        methods = authenticationMethods(add, "authenticationMethodsView_emailCell");
        // The email method launches no extra screen, so the methods screen must already be
        // finishing right after the tap.
        returnTo(add, methods);
        assertEquals(create.getString(R.string.email), text(add, "addRecipientMainView_authenticationTypeTextView"));
        tap(add, "addRecipientMainView_confirmButton");
        returnTo(create, add);

        // Waits for Finn, the last recipient, to appear as a role, so that all three signers can
        // be read from one package.
        Map<String, Object> pkg = onServer("Vault access", p -> roleIndex(p, "finn.ford@example.com") >= 0);
        // For SMS the phone number is stored as the challenge's question, with a null answer.
        assertEquals("{scheme=SMS, challenges=[{question=514 555 0199, answer=null, maskInput=false}]}",
                signer(pkg, "email", "dana.diaz@example.com").get("auth").toString());
        assertEquals("{scheme=CHALLENGE, challenges=[{question=First pet?, answer=Rex, maskInput=false}]}",
                signer(pkg, "email", "eve.evans@example.com").get("auth").toString());
        // Email authentication is stored with the scheme NONE rather than as a challenge.
        assertEquals("NONE", ((Map<?, ?>) signer(pkg, "email", "finn.ford@example.com").get("auth")).get("scheme"));
    }

    @Test
    public void writesAPersonalMessage() throws Exception {
        Activity create = newTransaction("Welcome pack");
        Activity add = recipientForm(create, "Dana", "Diaz", "dana.diaz@example.com");
        tap(add, "addRecipientMainView_personalMessageBlock");
        Activity message = started(add);
        type(message, "personalMessage_messageEditText", "Welcome aboard, Dana!");
        tap(message, "personalMessage_confirmButton");
        returnTo(add, message);
        assertEquals(View.VISIBLE, view(add, "addRecipientMainView_personalMessageCheckmark").getVisibility());
        tap(add, "addRecipientMainView_confirmButton");
        returnTo(create, add);
        // The role can still be missing while the package is only partly synced, so the predicate
        // checks for null before reading emailMessage.
        Map<String, Object> pkg = onServer("Welcome pack", p -> role(p, "dana.diaz@example.com") != null
                && role(p, "dana.diaz@example.com").get("emailMessage") != null);
        assertEquals("Welcome aboard, Dana!", ((Map<?, ?>) role(pkg, "dana.diaz@example.com").get("emailMessage")).get("content"));

        tap(row(create, "allRecipientsCell_nonScrollableListView", "addedRecipientCell_signerNameTextView", "Dana Diaz")
                .findViewById(id("addedRecipientCell_frontView")));
        Activity edit = started(create);
        tap(edit, "addRecipientMainView_personalMessageBlock");
        message = started(edit);
        // Confirming an empty message removes it, which the later wait expects as a null
        // emailMessage on the server.
        type(message, "personalMessage_messageEditText", "");
        tap(message, "personalMessage_confirmButton");
        returnTo(edit, message);
        tap(edit, "addRecipientMainView_confirmButton");
        returnTo(create, edit);
        onServer("Welcome pack", p -> role(p, "dana.diaz@example.com").get("emailMessage") == null);
    }

    @Test
    public void refusesIncompleteMalformedAndRepeatedRecipients() throws Exception {
        Activity create = newTransaction("Checks");
        Activity add = recipientForm(create, "", "Diaz", "dana.diaz@example.com");
        tap(add, "addRecipientMainView_confirmButton");
        // Only the first-name error bar shows, because the email is well formed at this point.
        assertEquals(View.VISIBLE, view(add, "addRecipientMainView_firstNameErrorBarView").getVisibility());
        assertEquals(View.INVISIBLE, view(add, "addRecipientMainView_emailErrorBarView").getVisibility());

        type(add, "addRecipientMainView_firstNameEditText", "Dana");
        // An address with no dot after the @ is rejected, and the form stays open.
        type(add, "addRecipientMainView_emailEditText", "dana.diaz@example");
        tap(add, "addRecipientMainView_confirmButton");
        assertEquals(View.INVISIBLE, view(add, "addRecipientMainView_firstNameErrorBarView").getVisibility());
        assertEquals(View.VISIBLE, view(add, "addRecipientMainView_emailErrorBarView").getVisibility());
        assertFalse(add.isFinishing());

        // An empty email shows the same error bar as a malformed one.
        type(add, "addRecipientMainView_emailEditText", "");
        tap(add, "addRecipientMainView_confirmButton");
        assertEquals(View.VISIBLE, view(add, "addRecipientMainView_emailErrorBarView").getVisibility());

        type(add, "addRecipientMainView_emailEditText", "dana.diaz@example.com");
        tap(add, "addRecipientMainView_confirmButton");
        returnTo(create, add);

        // The email matches Dana, who was already added, so the form shows the duplicate message
        // instead of closing.
        add = recipientForm(create, "Dana", "Diaz", "dana.diaz@example.com");
        tap(add, "addRecipientMainView_confirmButton");
        assertEquals(create.getString(R.string.recipientAlreadyAddedErrorMsg), text(add, "addRecipientMainView_errorTextView"));
        assertFalse(add.isFinishing());
        // Still one row: the refused duplicate was never added to the list.
        assertEquals(1, rows(create, "allRecipientsCell_nonScrollableListView", "addedRecipientCell_signerNameTextView").size());
    }

    /** Opens the add-recipient screen and types a recipient's name and email. */
    private static Activity recipientForm(Activity create, String first, String last, String email) {
        // Fills in the fields without confirming, so callers can change the form or pick a method
        // first.
        tap(create, "recipientHeaderCell_recipientsButton");
        Activity add = started(create);
        type(add, "addRecipientMainView_firstNameEditText", first);
        type(add, "addRecipientMainView_lastNameEditText", last);
        type(add, "addRecipientMainView_emailEditText", email);
        return add;
    }

    /** Opens the authentication methods from the recipient form and taps one method. */
    private static Activity authenticationMethods(Activity add, String method) {
        // The tapped method either launches its own screen, as SMS and questions do, or lets the
        // methods screen finish, as email does.
        tap(add, "addRecipientMainView_authenticationBlock");
        Activity methods = started(add);
        tap(methods, method);
        return methods;
    }

    /** Back from the method's screen, closes the methods screen and confirms the recipient. */
    private static void confirmAuthentication(Activity create, Activity add, Activity methods, Activity method) {
        // Results must go back innermost first: method screen to methods, methods to the form,
        // then the form to create. Each returnTo asserts its child is finishing.
        returnTo(methods, method);
        tap(methods, "authenticationMethodsView_closeButton");
        returnTo(add, methods);
        tap(add, "addRecipientMainView_confirmButton");
        returnTo(create, add);
    }

    /** Opens the add-recipient screen and picks an item from its "Choose…" menu. */
    private static Activity chooseFromMenu(Activity create, String item) {
        tap(create, "recipientHeaderCell_recipientsButton");
        Activity add = started(create);
        // The signer button opens the menu in the same activity, so the item is tapped on the add
        // screen itself.
        tap(add, "addRecipientMainView_signerButton");
        tap(add, item);
        return add;
    }

    /** The device's address book, as the contacts provider answers: one person with a name, an email and a company. */
    public static class AddressBook extends ContentProvider {
        /**
         * Returning true tells the platform the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contacts list query gets one person, id 7, with no thumbnail.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI});
                people.addRow(new Object[]{"7", null});
                return people;
            }
            // Data queries use the generic data1 to data4 columns, and any other query gets this
            // cursor empty.
            MatrixCursor data = new MatrixCursor(new String[]{"data1", "data2", "data3", "data4"});
            if (uri.equals(Email.CONTENT_URI)) {
                // For an email row, data1 holds the address.
                data.addRow(new Object[]{"Gail.Green@example.com", null, null, null});
            } else if (Arrays.asList(args).contains(StructuredName.CONTENT_ITEM_TYPE)) {
                // For a name row, data2 is the given name and data3 the family name.
                data.addRow(new Object[]{null, "gail", "green", null});
            } else if (Arrays.asList(args).contains(Organization.CONTENT_ITEM_TYPE)) {
                // For an organization row, data1 is the company and data4 the title.
                data.addRow(new Object[]{"Green Freight", null, null, "Buyer"});
            }
            return data;
        }

        /**
         * The provider answers only queries; every write returns null or zero and changes nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
