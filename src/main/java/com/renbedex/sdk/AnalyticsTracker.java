package com.renbedex.sdk;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screen views and UI events to the analytics tracker. Every call first asks getTracker, and
 * does nothing when that returns null, so callers never need to check whether logging is allowed.
 */
public class AnalyticsTracker {

	/**
	 * Last screen actually sent, used by logScreen to drop repeated views of the same screen. It
	 * is shared by every caller and is set only after a hit goes out.
	 */
	private static AnalyticsTracker.Screen lastLoggedScreen = null;
	
	/**
	 * Screens that can be reported. The reported name comes from toString, not from the constant
	 * name.
	 */
	public enum Screen {
		CREATE_TRANSACTION_SCREEN,
		TRANSACTION_SETTINGS_SCREEN,
		ADD_SIGNER_SCREEN,
		RECIPIENT_AUTHENTICATION_SCREEN,
		Q_AND_A_AUTHENTICATION_SCREEN,
		SMS_AUTHENTICATION_SCREEN,
		RECIPIENT_PERSONAL_MESSAGE_SCREEN,
		SIGN_TRANSACTION_SCREEN,
		TRANSACTION_EDITOR_SCREEN,
		TRANSACTION_REVIEW_SCREEN,
		TEXT_FIELD_SETTINGS_SCREEN,
		TEXT_AREA_SETTINGS_SCREEN,
		CHECKBOX_SETTINGS_SCREEN,
		LIST_SETTINGS_SCREEN,
		LABEL_SETTINGS_SCREEN,
		RADIO_SETTINGS_SCREEN,
		DATE_FIELD_SETTINGS_SCREEN,
		DOCUMENT_NAVIGATOR_SCREEN;

		/**
		 * These strings are sent as the screen name. Editing one starts a new name in the reports,
		 * so past and future views of that screen are counted apart.
		 */
		public String toString() {
			switch (this) {
				case CREATE_TRANSACTION_SCREEN:
					return "Create Transaction Page";
				case TRANSACTION_SETTINGS_SCREEN:
					return "Transaction Settings Page";
				case ADD_SIGNER_SCREEN:
					return "Add Signer Page";
				case RECIPIENT_AUTHENTICATION_SCREEN:
					return "Recipient Auth Page";
				case Q_AND_A_AUTHENTICATION_SCREEN:
					return "Q&A Auth Page";
				case SMS_AUTHENTICATION_SCREEN:
					return "SMS Auth Page";
				case RECIPIENT_PERSONAL_MESSAGE_SCREEN:
					return "Recipient Personal Message Page";
				case SIGN_TRANSACTION_SCREEN:
					return "Sign Transaction Page";
				case TRANSACTION_EDITOR_SCREEN:
					return "Transaction Edit Page";
				case TRANSACTION_REVIEW_SCREEN:
					return "Transaction Review Page";
				case TEXT_FIELD_SETTINGS_SCREEN:
					return "Text Field Settings Page";
				case TEXT_AREA_SETTINGS_SCREEN:
					return "Text Area Settings Page";
				case CHECKBOX_SETTINGS_SCREEN:
					return "Checkbox Settings Page";
				case LIST_SETTINGS_SCREEN:
					return "List Settings Page";
				case LABEL_SETTINGS_SCREEN:
					return "Label Settings Page";
				case RADIO_SETTINGS_SCREEN:
					return "Radio Settings Page";
				case DATE_FIELD_SETTINGS_SCREEN:
					return "Date Field Settings Page";
				case DOCUMENT_NAVIGATOR_SCREEN:
					return "Document Navigator Page";
				// Not reached for the constants above. A constant added without a case here would
				// be reported under an empty name.
				default:
					return "";
			}
		}
	}

	/**
	 * UI actions that can be reported. Only the text from getAction reaches the analytics hit.
	 */
	public enum Event {
		// Create Transaction Screen
		CREATE_NEW_TRANSACTION_CLOSE_BUTTON,		// Close button
		CREATE_NEW_TRANSACTION_DONE_BUTTON,			// Done button

		// Basic Transaction Settings Screen (Edit Transaction Page)
		EDIT_TRANSACTION_CLOSE_BUTTON,				// Close
		EDIT_TRANSACTION_SETTINGS_BUTTON,			// Transaction Settings button
		EDIT_TRANSACTION_NEXT_BUTTON,				// Next button
		EDIT_TRANSACTION_EDIT_NAME_BUTTON,			// Edit button (edit transaction name)
		EDIT_TRANSACTION_ADD_DOCUMENT_BUTTON,		// Add Document button
		EDIT_TRANSACTION_PREVIEW_DOCUMENT_BUTTON,	// Preview Document button
		EDIT_TRANSACTION_REORDER_DOCUMENT,			// Reorder Document
		EDIT_TRANSACTION_DELETE_DOCUMENT,			// Delete Document
		EDIT_TRANSACTION_RECIPIENT_ORDER_TOGGLE,	// Order Recipients toggle
		EDIT_TRANSACTION_REMOVE_RECIPIENT,			// Remove Recipient

		// Add Signer Page (Single Recipient Settings)
		ADD_RECIPIENT_OPEN,							// Add Recipient
		ADD_RECIPIENT_EDIT,							// Edit Recipient
		ADD_RECIPIENT_AUTH_SMS,						// SMS Authentication
		ADD_RECIPIENT_AUTH_QA,						// Q&A Authentication
		ADD_RECIPIENT_PERSONAL_MESSAGE,				// Personal Message
		ADD_RECIPIENT_ADD_BUTTON,					// Add button
		ADD_RECIPIENT_ADD_MYSELF,					// Add Myself button
		ADD_RECIPIENT_ADD_FROM_CONTACTS,			// Add from Contacts button
		ADD_RECIPIENT_ADD_FROM_GROUPS,				// Add from Groups button
		ADD_RECIPIENT_ALLOW_CHANGE_RECIPIENT_TOGGLE,// Allow Change Recipient toggle
		ADD_RECIPIENT_BACK_BUTTON,					// Back button
		
		// Add Document Templates Screen
		ADD_DOCUMENT_TEMPLATES_FILTER_BUTTON,		// Filter Templates button
		ADD_DOCUMENT_TEMPLATES_SELECT_BUTTON,		// Select Template
		ADD_DOCUMENT_TEMPLATES_DOWNLOAD_BUTTON,		// Download Template button
		TEMPLATES_FILTER_SELECT_ALL,				// Select All filter
		TEMPLATES_FILTER_SELECT_SAVED,				// Select Saved filter
		TEMPLATES_FILTER_SELECT_MY,					// Select My filter

		// Transaction Settings Screen
		TRANSACTION_SETTINGS_ENABLE_IN_PERSON_TOGGLE,	// Enable In Person Signing toggle
		TRANSACTION_SETTINGS_SET_EXPIRY_DATE,			// Set Expiry Date
		TRANSACTION_SETTINGS_SAVE_BUTTON,				// Save Button
		TRANSACTION_SETTINGS_EDIT_TRANSACTION_NAME,		// Edit Transaction Name
		TRANSACTION_SETTINGS_TRANSACTION_DESCRIPTION,	// Edit Transaction Description
		TRANSACTION_SETTINGS_TRANSACTION_MESSAGE,		// Edit Transaction Message
		TRANSACTION_SETTINGS_AUTO_COMPLETE_TOGGLE,		// Autocomplete transaction flag
		TRANSACTION_SETTINGS_BACK_BUTTON,				// Back Button

		// Prepare Transaction Screen
		PREPARE_PAGE_OPEN_DOCUMENT_LIST,							// View Document List button
		PREPARE_PAGE_LIST_MODE,										// List mode button
		PREPARE_PAGE_GRID_MODE,										// Grid mode button
		PREPARE_PAGE_SELECT_DOCUMENT_FROM_LIST,						// Select document from list
		PREPARE_PAGE_SELECT_DOCUMENT_FROM_GRID,						// Select document from grid
		PREPARE_PAGE_SELECT_PAGE_FROM_GRID,							// Select page from grid
		PREPARE_PAGE_BACK_BUTTON,									// Back button
		PREPARE_PAGE_SEND_BUTTON,									// Send button
		PREPARE_PAGE_ADD_SIGNATURE,									// Add Signature Field button
		PREPARE_PAGE_DELETE_SIGNATURE,								// Delete Signature field
		PREPARE_PAGE_CHANGE_SIGNATURE_TYPE,							// Change signature type
		PREPARE_PAGE_ADD_SIGNING_DATE,								// Add signing date button
		PREPARE_PAGE_DELETE_SIGNING_DATE,							// Delete signing date field
		PREPARE_PAGE_ADD_SIGNER_NAME,								// Add signer name button
		PREPARE_PAGE_DELETE_SIGNER_NAME,							// Delete signer name field
		PREPARE_PAGE_ADD_SIGNER_TITLE,								// Add signer title button
		PREPARE_PAGE_DELETE_SIGNER_TITLE,							// Delete signer title field
		PREPARE_PAGE_ADD_SIGNER_COMPANY,							// Add signer company button
		PREPARE_PAGE_DELETE_SIGNER_COMPANY,							// Delete signer company field
		PREPARE_PAGE_ADD_TEXT_FIELD,								// Add text field button
		PREPARE_PAGE_DELETE_TEXT_FIELD,								// Delete text field
		PREPARE_PAGE_ADD_TEXT_AREA,									// Add text area button
		PREPARE_PAGE_DELETE_TEXT_AREA,								// Delete text area
		PREPARE_PAGE_ADD_LABEL,										// Add label button
		PREPARE_PAGE_DELETE_LABEL,									// Delete label
		PREPARE_PAGE_ADD_CHECKBOX,									// Add checkbox button
		PREPARE_PAGE_DELETE_CHECKBOX,								// Delete checkbox
		PREPARE_PAGE_ADD_RADIO,										// Add radio button
		PREPARE_PAGE_DELETE_RADIO,									// Delete radio
		PREPARE_PAGE_ADD_LIST,										// Add list button
		PREPARE_PAGE_DELETE_LIST,									// Delete list
		PREPARE_PAGE_ADD_DATE_FILED,								// Add date field button
		PREPARE_PAGE_DELETE_DATE_FIELD,								// Delete date field
		PREPARE_PAGE_ADD_CUSTOM_FILED,								// Add custom field button
		PREPARE_PAGE_DELETE_CUSTOM_FIELD,							// Delete custom field
		PREPARE_PAGE_OPEN_FIELD_SETTINGS,							// Open field settings page
		PREPARE_PAGE_FIELD_SETTINGS_SAVE,							// Save button
		PREPARE_PAGE_FIELD_SETTINGS_CANCEL,							// Cancel button
		PREPARE_PAGE_CHANGE_LEFT_PANE_SIZE,							// Expand/Collapse left menu button
		PREPARE_PAGE_SWITCH_RECIPIENT,								// Change Recipient button


		// Send Transaction Screen
		SEND_TRANSACTION_CONFIRM_SIGNING,		// Confirm button
		SEND_TRANSACTION_CANCEL_SIGNING,		// Cancel button

		// Sign Transaction Screen
		SIGNING_CEREMONY_OPEN_DOCUMENT_LIST,							// View Document List button
		SIGNING_CEREMONY_LIST_MODE,										// List mode button
		SIGNING_CEREMONY_GRID_MODE,										// Grid mode button
		SIGNING_CEREMONY_SELECT_DOCUMENT_FROM_LIST,						// Select document from list
		SIGNING_CEREMONY_SELECT_DOCUMENT_FROM_GRID,						// Select document from grid
		SIGNING_CEREMONY_SELECT_PAGE_FROM_GRID,							// Select page from grid
		SIGNING_CEREMONY_SWITCH_RECIPIENT,								// Change Recipient button
		SIGNING_CEREMONY_ACCEPT_DOCUMENT,								// Accept Document
		SIGNING_CEREMONY_CONFIRM_DOCUMENT,								// Confirm Document

		/**
		 * This lone semicolon closes the constant list. New constants go above it and need a case
		 * in getAction.
		 */
		;

		/**
		 * Maps each event to the action text that is sent. Several events share one text, such as
		 * both Close buttons, or the prepare and signing list modes. Those events cannot be told
		 * apart in the reports.
		 */
		public String getAction() {
			switch (this) {
				case CREATE_NEW_TRANSACTION_CLOSE_BUTTON:
				case EDIT_TRANSACTION_CLOSE_BUTTON:
					return "Close button";
				case CREATE_NEW_TRANSACTION_DONE_BUTTON:
					return "Done button";
				case EDIT_TRANSACTION_SETTINGS_BUTTON:
					return "Settings button";
				case EDIT_TRANSACTION_NEXT_BUTTON:
					return "Next button";
				case EDIT_TRANSACTION_EDIT_NAME_BUTTON:
					return "Edit transaction name button";
				case EDIT_TRANSACTION_ADD_DOCUMENT_BUTTON:
					return "Add Document button";
				case EDIT_TRANSACTION_PREVIEW_DOCUMENT_BUTTON:
					return "Preview Document";
				case EDIT_TRANSACTION_REORDER_DOCUMENT:
					return "Reorder Document";
				case EDIT_TRANSACTION_DELETE_DOCUMENT:
					return "Delete Document";
				case EDIT_TRANSACTION_RECIPIENT_ORDER_TOGGLE:
					return "Order Recipients toggle";
				case EDIT_TRANSACTION_REMOVE_RECIPIENT:
					return "Remove recipient";
				case ADD_RECIPIENT_OPEN:
					return "Add Recipient button";
				case ADD_RECIPIENT_EDIT:
					return "Edit Recipient";
				case ADD_RECIPIENT_AUTH_SMS:
					return "Add SMS authentication";
				case ADD_RECIPIENT_AUTH_QA:
					return "Add Q&A authentication";
				case ADD_RECIPIENT_PERSONAL_MESSAGE:
					return "Add Personal Message";
				case ADD_RECIPIENT_ADD_BUTTON:
					return "Add button";
				case ADD_RECIPIENT_ADD_MYSELF:
					return "Add Myself";
				case ADD_RECIPIENT_ADD_FROM_CONTACTS:
					return "Add from Contacts";
				case ADD_RECIPIENT_ADD_FROM_GROUPS:
					return "Add from Groups";
				case ADD_RECIPIENT_ALLOW_CHANGE_RECIPIENT_TOGGLE:
					return "Allow Change Recipient toggle";
				case ADD_RECIPIENT_BACK_BUTTON:
				case TRANSACTION_SETTINGS_BACK_BUTTON:
				case PREPARE_PAGE_BACK_BUTTON:
					return "Back button";
				case ADD_DOCUMENT_TEMPLATES_FILTER_BUTTON:
					return "Filter Templates button";
				case ADD_DOCUMENT_TEMPLATES_SELECT_BUTTON:
					return "Select Template";
				case ADD_DOCUMENT_TEMPLATES_DOWNLOAD_BUTTON:
					return "Download Template button";
				case TEMPLATES_FILTER_SELECT_ALL:
					return "Select All Templates filter";
				case TEMPLATES_FILTER_SELECT_SAVED:
					return "Select Saved for Offline Use filter";
				case TEMPLATES_FILTER_SELECT_MY:
					return "Select My Templates filter";
				case TRANSACTION_SETTINGS_ENABLE_IN_PERSON_TOGGLE:
					return "Enable in person signing toggle";
				case TRANSACTION_SETTINGS_SET_EXPIRY_DATE:
					return "Set expiry date";
				case TRANSACTION_SETTINGS_SAVE_BUTTON:
				case PREPARE_PAGE_FIELD_SETTINGS_SAVE:
					return "Save button";
				case TRANSACTION_SETTINGS_EDIT_TRANSACTION_NAME:
					return "Edit Transaction Name";
				case TRANSACTION_SETTINGS_TRANSACTION_DESCRIPTION:
					return "Enter Transaction Description";
				case TRANSACTION_SETTINGS_TRANSACTION_MESSAGE:
					return "Enter Transaction Message";
				case TRANSACTION_SETTINGS_AUTO_COMPLETE_TOGGLE:
					return "Auto-complete transaction toggle";

				case PREPARE_PAGE_OPEN_DOCUMENT_LIST:									// View Document List button
					return "View Documents List";
				case PREPARE_PAGE_LIST_MODE:											// List mode button
				case SIGNING_CEREMONY_LIST_MODE:
					return "Select Document List View";
				case PREPARE_PAGE_GRID_MODE:											// Grid mode button
				case SIGNING_CEREMONY_GRID_MODE:
					return "Select Document Grid View";
				case PREPARE_PAGE_SELECT_DOCUMENT_FROM_LIST:							// Select document from list
				case PREPARE_PAGE_SELECT_DOCUMENT_FROM_GRID:							// Select document from grid
				case SIGNING_CEREMONY_SELECT_DOCUMENT_FROM_LIST:
				case SIGNING_CEREMONY_SELECT_DOCUMENT_FROM_GRID:
					return "Select Document";
				case PREPARE_PAGE_SELECT_PAGE_FROM_GRID:								// Select page from grid
				case SIGNING_CEREMONY_SELECT_PAGE_FROM_GRID:
					return "Select Document page";
				case PREPARE_PAGE_SEND_BUTTON:											// Send button
					return "Send button";
				case PREPARE_PAGE_ADD_SIGNATURE:										// Add Signature Field button
					return "Add Signature field";
				case PREPARE_PAGE_DELETE_SIGNATURE:										// Delete Signature field
					return "Delete signature field";
				case PREPARE_PAGE_CHANGE_SIGNATURE_TYPE:								// Change signature type
					// logEvent replaces <placeholder> with the caller's value. With a null or
					// empty value, the literal text is sent as is.
					return "Change Signature type to <placeholder>";
				case PREPARE_PAGE_ADD_SIGNING_DATE:										// Add signing date button
					return "Add Signing Date field";
				case PREPARE_PAGE_DELETE_SIGNING_DATE:									// Delete signing date field
					return "Delete Signing Date field";
				case PREPARE_PAGE_ADD_SIGNER_NAME:										// Add signer name button
					return "Add Signer Name field";
				case PREPARE_PAGE_DELETE_SIGNER_NAME:									// Delete signer name field
					return "Delete Signer Name field";
				case PREPARE_PAGE_ADD_SIGNER_TITLE:										// Add signer title button
					return "Add Signer Title field";
				case PREPARE_PAGE_DELETE_SIGNER_TITLE:									// Delete signer title field
					return "Delete Signer Title field";
				case PREPARE_PAGE_ADD_SIGNER_COMPANY:									// Add signer company button
					return "Add Signer Company field";
				case PREPARE_PAGE_DELETE_SIGNER_COMPANY:								// Delete signer company field
					return "Delete Signer Company field";
				case PREPARE_PAGE_ADD_TEXT_FIELD:										// Add text field button
					return "Add Text field";
				case PREPARE_PAGE_DELETE_TEXT_FIELD:									// Delete text field
					return "Delete Text field";
				case PREPARE_PAGE_ADD_TEXT_AREA:										// Add text area button
					return "Add Text Area field";
				case PREPARE_PAGE_DELETE_TEXT_AREA:										// Delete text area
					return "Delete Text Area field";
				case PREPARE_PAGE_ADD_LABEL:											// Add label button
					return "Add Label field";
				case PREPARE_PAGE_DELETE_LABEL:											// Delete label
					return "Delete Label field";
				case PREPARE_PAGE_ADD_CHECKBOX:											// Add checkbox button
					return "Add Checkbox field";
				case PREPARE_PAGE_DELETE_CHECKBOX:										// Delete checkbox
					return "Delete Checkbox field";
				case PREPARE_PAGE_ADD_RADIO:											// Add radio button
					return "Add Radio field";
				case PREPARE_PAGE_DELETE_RADIO:											// Delete radio
					return "Delete Radio field";
				case PREPARE_PAGE_ADD_LIST:												// Add list button
					return "Add List field";
				case PREPARE_PAGE_DELETE_LIST:											// Delete list
					return "Delete List field";
				case PREPARE_PAGE_ADD_DATE_FILED:										// Add date field button
					return "Add Date field";
				case PREPARE_PAGE_DELETE_DATE_FIELD:									// Delete date field
					return "Delete Date field";
				case PREPARE_PAGE_ADD_CUSTOM_FILED:										// Add custom field button
					return "Add Custom field";
				case PREPARE_PAGE_DELETE_CUSTOM_FIELD:									// Delete custom field
					return "Delete Custom field";
				case PREPARE_PAGE_OPEN_FIELD_SETTINGS:									// Open field settings page
					return "Access field settings screen";
				case PREPARE_PAGE_FIELD_SETTINGS_CANCEL:								// Cancel button
					return "Cancel button";
				case PREPARE_PAGE_CHANGE_LEFT_PANE_SIZE:								// Expand/Collapse left menu button
					return "Expand/Collapse left menu";
				case PREPARE_PAGE_SWITCH_RECIPIENT:
				case SIGNING_CEREMONY_SWITCH_RECIPIENT:
					return "Switch recipient";

				case SEND_TRANSACTION_CONFIRM_SIGNING:			// Confirm button
					return "Start Signing Confirm button";
				case SEND_TRANSACTION_CANCEL_SIGNING:			// Cancel button
					return "Start Signing Cancel button";

				case SIGNING_CEREMONY_OPEN_DOCUMENT_LIST:				// View Document List button
					return "View Documents List";
				case SIGNING_CEREMONY_ACCEPT_DOCUMENT:					// Accept Document
					return "Accept Document";
				case SIGNING_CEREMONY_CONFIRM_DOCUMENT:					// Confirm Document
					return "Confirm Document";
				default:
					return "";
			}
		}
	}

	
	/**
	 * Sends one event hit. The event must not be null once tracking is allowed, because getAction
	 * is called on it. dynamicEventValue only matters for actions that contain <placeholder>.
	 */
	public static void logEvent(AnalyticsTracker.Event event, @Nullable String dynamicEventValue) {
		Tracker tracker = getTracker();
		if (tracker == null) {
			return;
		}

		String action = event.getAction();
		// Filling is skipped for a null or empty value. For actions without <placeholder>, replace
		// leaves the text unchanged. Example: "Change Signature type to <placeholder>" with
		// "Initials" becomes "Change Signature type to Initials".
		if (dynamicEventValue != null && !dynamicEventValue.isEmpty()) {
			action = action.replace("<placeholder>", dynamicEventValue);
		}

		// Debug output only. It prints "null" after the dash when no value was given.
		Log.d("GoogleAnalytics", action + " - " + dynamicEventValue);
		// Only the action is set on the hit, so the action text alone identifies the event.
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setAction(action);
		tracker.send(builder.build());
	}


	/**
	 * Sends a screen view unless the same screen was the last one sent. After any screen has been
	 * logged, the screen must not be null, because toString is called on it.
	 */
	public static void logScreen(AnalyticsTracker.Screen screen) {
		// This check runs before the tracker lookup. The first call with null returns here because
		// lastLoggedScreen starts as null.
		if (lastLoggedScreen == screen) {
			return;
		}

		Tracker tracker = getTracker();
		if (tracker == null) {
			return;
		}

		// Recorded only after a tracker is available. A screen skipped while logging is restricted
		// is therefore sent on its next call.
		lastLoggedScreen = screen;

		Log.d("GoogleAnalytics", screen.toString());
		// The name is set on the shared tracker before the view hit is built. Any later hits sent
		// through this tracker also carry this name until it changes.
		tracker.setScreenName(screen.toString());
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Returns null while the SDK reports a restricted environment, which silences both log
	 * methods. The check runs on every call, so a change in that setting takes effect at once.
	 */
	private static Tracker getTracker() {
		if (RenbeDex.getInstance().isRestrictedEnvironmentForEventLogging()) {
			return null;
		} else {
			return RenbeDex.getInstance().getGATracker();
		}
	}

}
