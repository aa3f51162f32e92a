/*
 * Lets the user set up one recipient of a transaction kept in the CreateTransactionViewModel
 * cache. On start it reads the transaction id and an optional recipient id from the launch extras,
 * loads the transaction and fills AddRecipientView either for the matching role or for a new
 * recipient. Taps in the view open the authentication, personal message, contacts or group
 * selection screens, each under its own request code, and onActivityResult feeds each result back
 * into the view. Confirm, add-myself and close end the screen with an OK or cancelled result. A
 * failed role deletion shows a failure dialog in DialogLayerView, and cancel or a tap on its dark
 * cover dismisses it.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_add;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renbedex.sdk.R;
import com.renbedex.sdk.datamodel.manage.Role;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.preparation.Group;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.AuthenticationMethodsActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.AuthenticationMethodsView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.AuthenticationQAView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.AuthenticationSMSView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.RecipientValidation;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_groups.GroupSelectionActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_groups.GroupSelectionView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_personal_message.PersonalMessageActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_personal_message.PersonalMessageView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_phone_book.ContactsActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_phone_book.ContactsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DialogLayerView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

/**
*
* <p> This class is the main view of the component for adding a recipient.
* The object owns an instance of the <b>AddRecipientView</b> class.</p>
*
* @see AddRecipientView
 */

@Keep
public class AddRecipientActivity extends AppCompatActivity
		implements	AddRecipientView.AddRecipientViewListener,
					DialogLayerView.DialogLayerViewListener {

	/**
	 * Request codes for the child screens; onActivityResult tells the results apart only by these
	 * values, so each one must be distinct.
	 */
	private static final int REQUEST_AUTH_METHODS = 2001;
	private static final int REQUEST_PERSONAL_MESSAGE = 2002;
	private static final int REQUEST_CONTACTS = 2003;
	private static final int REQUEST_GROUP_SELECTION = 2004;

	/**
	 * The key to identify the recipient Name.
	 */

	public static final String RECIPIENT_NAME_KEY = "RecipientNameKey";
	/**
	 * The key to identify a personal message.
	 */
	public static final String PERSONAL_MESSAGE_KEY = "PersonalMessageKey";

	private AddRecipientView recipientView;
	private DialogLayerView dialogLayer;
	@Nullable
	private String transactionID;
	@Nullable
	private String roleID;
	@Nullable
	private Transaction transaction;
	@Nullable
	private Role currentRole;

	@Override
	/**
	 * The starting point to populate the view.
	 *
	 * @see Activity
	 * @param savedInstanceState The saved instance state data.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_recipient);

		// Order matters: the views must be found before listeners are attached, and both must be
		// done before the intent data is pushed into the views.
		getReferences();
		setupListeners();
		updateUIForIntentInfo(getIntent());
	}

	/**
	 * A methods to load view setting dependencies.
	 */
	private void getReferences() {
		recipientView = (AddRecipientView) findViewById(R.id.addRecipientActivity_recipientView);
		dialogLayer = (DialogLayerView) findViewById(R.id.addRecipientActivity_dialogLayout);
	}

	/**
	 * A methods to load view setting listeners dependencies.
	 */
	private void setupListeners() {
		recipientView.setListener(this);
		dialogLayer.setListener(this);
	}

	/**
	 * A methods to load view updating content about the current recipient.
	 */
	private void updateUIForIntentInfo(final Intent intent) {
		Bundle b = intent.getExtras();
		// Without extras there is no transaction to edit, so the screen closes with a cancelled
		// result.
		if (b == null) { navigateToPreviousActivity(false); return; }
		if (b.containsKey("transaction_ID_Key")) { transactionID = b.getString("transaction_ID_Key"); }
		if (b.containsKey("recipient_ID_Key")) { roleID = b.getString("recipient_ID_Key"); }
		if (transactionID == null) { navigateToPreviousActivity(false); }

		recipientView.setTransactionID(transactionID);
		try {
			// Any exception while loading the transaction or reading its roles is caught below and
			// closes the screen as cancelled.
			transaction = CreateTransactionViewModel.getTransactionFromCache(transactionID);
			if (roleID != null) {
				// Linear search by role id; the first match fills the view and ends the loop.
				for (Role role : transaction.getRoles()) {
					if (role.getId().equals(roleID)) {
						recipientView.updateUIForSigner(role);
						currentRole = role;
						break;
					}
				}
			} else {
				recipientView.updateUIForSigner(null);
			}
			// An id that matched no role falls back to the new-recipient layout. For example,
			// roleID "r7" against roles "r1" and "r2" leaves currentRole null, clears roleID and
			// calls updateUIForSigner(null).
			if (currentRole == null) {
				roleID = null;
				recipientView.updateUIForSigner(null);
			}
			recipientView.setSenderVisible(transaction.isSenderVisible());
		} catch (Exception ex) {
			navigateToPreviousActivity(false);
		}
	}

	/**
	 * A methods to load view returning to the previous view.
	 */
	private void navigateToPreviousActivity(boolean result) {
		// The caller learns only from the result code whether the recipient was kept (RESULT_OK)
		// or dropped (RESULT_CANCELED).
		setResult((result) ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	/**
	 * A methods to load view navigate to other view.
	 *
	 * @see Activity
	 */
	private void navigateToAuthenticationMethodsActivity() {
		Intent intent = new Intent(this, AuthenticationMethodsActivity.class);
		// The validation is passed through a static field rather than the intent, so it has to be
		// set before the activity is started.
		AuthenticationMethodsActivity.validation = recipientView.getRecipientValidation();
		startActivityForResult(intent, REQUEST_AUTH_METHODS);
	}

	/**
	 * A methods to load Personal Message View**.
	 *
	 * @see Activity
	 */
	private void navigateToPersonalMessageActivity() {
		Intent intent = new Intent(this, PersonalMessageActivity.class);
		// Extras are added only when present, so the message screen sees missing keys rather than
		// null values.
		if (recipientView.getPersonalMessage() != null) {
			intent.putExtra(PERSONAL_MESSAGE_KEY, recipientView.getPersonalMessage());
		}
		if (recipientView.getRecipientDisplayName() != null) {
			intent.putExtra(RECIPIENT_NAME_KEY, recipientView.getRecipientDisplayName());
		}
		startActivityForResult(intent, REQUEST_PERSONAL_MESSAGE);
	}

	private void navigateToContactsActivity() {
		Intent intent = new Intent(this, ContactsActivity.class);
		startActivityForResult(intent, REQUEST_CONTACTS);
	}
	private void navigateToAddGroupActivity() {
		// Group selection is only opened on phones
		if (!Util.isTablet()) {
            Intent intent = new Intent(this, GroupSelectionActivity.class);
            // The "selectedGroupId" key is also the one the group result handler reads back when
            // the selection screen returns.
            intent.putExtra("selectedGroupId", recipientView.getSelectedGroupId());
            intent.putExtra("transactionId", transactionID);

            startActivityForResult(intent, REQUEST_GROUP_SELECTION);
        }

	}

	/**
	 * A default implementation to the <b>onActivityResult</b> method.
	 * The method handler returns from their respective view requesting the user interface updates.
	 *
	 * @see Activity.onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each block checks its own request code, and only RESULT_OK changes the view; a cancelled
		// child screen leaves the view as it was.
		if ((requestCode == REQUEST_AUTH_METHODS) && (resultCode == RESULT_OK)) {
			recipientView.updateAuthenticationCell();
		}
		if ((requestCode == REQUEST_PERSONAL_MESSAGE) && (resultCode == RESULT_OK) && (data.getExtras() != null)) {
			if (data.getExtras().containsKey(PERSONAL_MESSAGE_KEY)) {
				// An empty message is stored as null, so clearing the text removes the personal
				// message: "" becomes null, while "Hi" stays "Hi".
				String message = (data.getExtras().getString(PERSONAL_MESSAGE_KEY).isEmpty()) ? null : data.getExtras().getString(PERSONAL_MESSAGE_KEY);
				recipientView.setPersonalMessage(message);
			}
		}
		if ((requestCode == REQUEST_CONTACTS) && (resultCode == RESULT_OK)) {
			String firstName = null;
			String lastName = null;
			String email = null;
			String title = null;
			String company = null;
			Bundle b = data.getExtras();
			// Keys missing from the result leave their values null, and the view is updated with
			// nulls even when the result carried no extras.
			if (b != null) {
				if (b.containsKey("FirstNameKey")) {
					firstName = b.getString("FirstNameKey");
				}
				if (b.containsKey("LastNameKey")) {
					lastName = b.getString("LastNameKey");
				}
				if (b.containsKey("EmailKey")) {
					email = b.getString("EmailKey");
				}
				if (b.containsKey("TitleKey")) {
					title = b.getString("TitleKey");
				}
				if (b.containsKey("CompanyKey")) {
					company = b.getString("CompanyKey");
				}
			}
			recipientView.updateRecipientInfoOnUI(firstName, lastName, email, title, company);
		}
		if ((requestCode == REQUEST_GROUP_SELECTION) && (resultCode == RESULT_OK)) {
			String groupId = data.getExtras().getString("selectedGroupId");
			// The raw id is stored first and then looked up; if no group matches it, the view gets
			// a null name, email and id.
			recipientView.setSelectedGroupId(groupId);
			String groupName = null;
			String groupEmail = null;
			String selectedGroupId = null;
			Group selectedGroup = Group.getGroupForId(groupId);

			if (selectedGroup != null) {
				groupName = selectedGroup.getName();
				groupEmail = selectedGroup.getEmail();
				selectedGroupId = selectedGroup.getId();
				selectedGroup.isCurrentSignerMember();
			}
			recipientView.updateUIForAddedGroup(groupName, groupEmail, selectedGroupId);
		}
	}

	/**
	 * Implementation of the interface class to the listeners requested
	 * by AddRecipientViewListener.
	 *
	 * @see AddRecipientViewListener
	 */

	@Override
	public void addRecipientView_didTapCloseButton(AddRecipientView addRecipientView) {
		navigateToPreviousActivity(false);
	}

	@Override
	public void addRecipientView_didTapAuthenticationCell(AddRecipientView addRecipientView, RecipientValidation authenticationMethod) {
		navigateToAuthenticationMethodsActivity();
	}

	@Override
	public void addRecipientView_didTapConfirmButton(AddRecipientView addRecipientView) {
		// Confirm saves nothing here; it only ends the screen with RESULT_OK.
		navigateToPreviousActivity(true);
	}

	@Override
	public void addRecipientView_didTapAddMyselfButton(AddRecipientView addRecipientView) {
		try {
			// The sender is added to the cached transaction as a role; if that throws, the screen
			// closes as cancelled instead of OK.
			CreateTransactionViewModel.addSenderAsRole(transactionID);
			navigateToPreviousActivity(true);
		} catch (Exception ex) {
			navigateToPreviousActivity(false);
		}
	}

	@Override
	public void addRecipientView_roleDeletionDidFailed() {
		// The dialog reports its buttons to dialogLayer, and this activity is dialogLayer's own
		// listener, set in setupListeners.
		GeneralDialogBoxView dialog = GeneralDialogBoxView.failureNotification(this, null, getResources().getString(R.string.recipientCantBeRemoved), GeneralDialogBoxView.ButtonType.CLOSE);
		dialog.setListener(dialogLayer);
		dialogLayer.buildInDialogView(dialog, true, null);
	}

	@Override
	public void dialogLayerView_onCancelButtonTapped(@Nullable View dialogLayerView, @Nullable Field currentField, @Nullable String previouslySelectedValue) {
		// Cancel and a tap on the dark cover both animate the dialog layer out; the confirm and
		// value-entered callbacks further down take no action.
		dialogLayer.buildOutAnimated(true, null);
	}

	@Override
	public void dialogLayerView_onTapOnDarkCover() {
		dialogLayer.buildOutAnimated(true, null);
	}

	@Override
	public void addRecipientView_didTapPersonalMessageCell(AddRecipientView view, @Nullable String message) {
		navigateToPersonalMessageActivity();
	}

	/**
	 * These view callbacks take no action here; the child screens are opened as activities and
	 * report back through onActivityResult.
	 */
	@Override
	public void addRecipientView_didDismissGroupsSelection(AddRecipientView view, GroupSelectionView groupsSelectionView) {
	}

	@Override
	public void addRecipientView_didRequestPermissionToReadContacts(AddRecipientView view, ContactsView contactsDialog) {
	}

	@Override
	public void addRecipientView_dismissOfAuthenticationMethodViewRequested(AuthenticationMethodsView authMethodsVC, AddRecipientView addRecipientView) {
	}

	@Override
	public void addRecipientView_dismissOfContactsViewRequested(AddRecipientView view, ContactsView contactsDialog) {
	}

	@Override
	public void addRecipientView_dismissOfPersonalMessageViewRequested(AddRecipientView addRecipientView, PersonalMessageView personalMessageDialog) {
	}

	@Override
	public void addRecipientView_dismissOfQuestionAnswerViewRequested(AddRecipientView addRecipientView, AuthenticationMethodsView authMethodsVC, AuthenticationQAView qaVC) {
	}

	@Override
	public void addRecipientView_dismissOfSMSViewRequested(AddRecipientView addRecipientView, AuthenticationMethodsView authMethodsVC, AuthenticationSMSView smsVC) {
	}

	@Override
	public void addRecipientView_navigationToQuestionAndAnswerAuthMethodRequested(AuthenticationMethodsView authMethodsVC, AddRecipientView addRecipientView) {
	}

	@Override
	public void addRecipientView_navigationToSmsAuthMethodRequested(AuthenticationMethodsView authMethodsVC, AddRecipientView addRecipientView) {
	}

	@Override
	public void dialogLayerView_onConfirmButtonTapped(@Nullable View dialogLayerView, @Nullable Field currentField, @Nullable String previouslySelectedValue) {
	}

	@Override
	public void dialogLayerView_onValueEntered(@Nullable View dialogLayerView, @Nullable Object involvedEntity, @Nullable Field currentField, @Nullable String previouslySelectedValue) {
	}

	@Override
	public void addRecipientView_didTapAddressBookButton(AddRecipientView view) {
		// The chosen contact's fields come back through onActivityResult under REQUEST_CONTACTS.
		navigateToContactsActivity();
	}
	@Override
	public void addRecipientView_didTapAddGroupButton(AddRecipientView view) {
		// On a phone the chosen group comes back through onActivityResult under
		// REQUEST_GROUP_SELECTION.
		navigateToAddGroupActivity();
	}
}
