/*
 * Runs the screen on which a transaction's documents are prepared, signed and completed. It hosts
 * a document viewer, a document navigator that slides in above it, a side panel of roles and
 * preparation fields, a bottom accept panel, banners and a dialog layer, and each of these reports
 * back to this activity through a listener interface. The transaction and current document sit in
 * static holders that child activities are also handed. The view models report changes through
 * local broadcasts, which the receiver turns into display-mode changes and UI actions. The display
 * mode, computed from the transaction and current document, chooses the right top-bar button, the
 * side panel's mode and type, and what a field tap does, while field input comes from in-layout
 * dialogs on tablets or from child activities on phones, whose results return through the request
 * codes.
 */
package com.renbedex.sdk.ui.activities_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.AnalyticsTracker.Event;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.app_view_model.DraftViewModel;
import com.renbedex.sdk.app_view_model.EvidenceViewModel;
import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.datastore.system.UserPreparationField;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.ui.activities_sdk.prepare_transaction.CheckboxSettingsActivity;
import com.renbedex.sdk.ui.activities_sdk.prepare_transaction.DateFieldSettingsMainActivity;
import com.renbedex.sdk.ui.activities_sdk.prepare_transaction.LabelSettingsActivity;
import com.renbedex.sdk.ui.activities_sdk.prepare_transaction.ListSettingsActivity;
import com.renbedex.sdk.ui.activities_sdk.prepare_transaction.RadioSettingsMainActivity;
import com.renbedex.sdk.ui.activities_sdk.prepare_transaction.TextAreaSettingsActivity;
import com.renbedex.sdk.ui.activities_sdk.prepare_transaction.TextFieldSettingsActivity;
import com.renbedex.sdk.ui.activities_sdk.signing_ceremony.CaptureSignatureActivity;
import com.renbedex.sdk.ui.activities_sdk.signing_ceremony.ConsentActivity;
import com.renbedex.sdk.ui.activities_sdk.signing_ceremony.DateInputActivity;
import com.renbedex.sdk.ui.activities_sdk.signing_ceremony.EvidenceSummaryActivity;
import com.renbedex.sdk.ui.activities_sdk.signing_ceremony.ListInputActivity;
import com.renbedex.sdk.ui.activities_sdk.signing_ceremony.OptOutActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.OptOutView;
import com.renbedex.sdk.ui.custom_views_and_fragments.banner_notification.BannerNotification;
import com.renbedex.sdk.ui.custom_views_and_fragments.banner_notification.BannerNotificationView;
import com.renbedex.sdk.ui.custom_views_and_fragments.bottom_panel.BottomPanelView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DateInputDialog;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DialogLayerView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.InputFromListDialog;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.OptOutOptionsDialog;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_navigator.DocumentNavigator;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.DocumentViewer;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.FieldMenu;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.CheckboxSettingsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.DateFieldSettingsMainView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.LabelSettingsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.ListSettingsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.RadioSettingsMainView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.TextAreaSettingsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.field_settings.TextFieldSettingsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.side_panel.SidePanelView;
import com.renbedex.sdk.ui.models.Approval;
import com.renbedex.sdk.ui.models.Document;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.ui.models.Page;
import com.renbedex.sdk.ui.models.Role;
import com.renbedex.sdk.ui.models.Transaction;
import com.renbedex.sdk.utility.CustomTypefaceSpan;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements the listener interfaces of the views it hosts, so viewer, navigator, dialog, panel,
 * banner and opt-out callbacks all arrive as methods of this class. Besides instance state it
 * keeps three static fields, transaction, document and isPresentingConsentActivity, which outlive
 * a single instance of the activity and are read by onCreate when a new instance starts.
 */
@Keep
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, DocumentViewer.DocumentViewerListener, DocumentNavigator.DocumentNavigatorListener, DialogLayerView.DialogLayerViewListener, InputFromListDialog.InputFromListDialogListener, SidePanelView.SidePanelViewListener, BottomPanelView.BottomPanelViewListener, BannerNotificationView.BannerNotificationViewListener, OptOutView.OptOutViewListener, OptOutOptionsDialog.OptOutOptionsDialogListener {

    // UI References
    private DocumentViewer documentViewer;
    /**
     * Every dialog shown here goes through this layer, and the settings views, date dialogs and
     * general dialogs it hosts get the layer as their listener, so their confirm and cancel taps
     * come back through the dialogLayerView_ callbacks further down.
     */
    private DialogLayerView dialogLayerView;
    /**
     * A fragment, not a view, so it is looked up through the support fragment manager;
     * revealDocumentNavigator reads its height to know how far to slide the viewer down to uncover
     * it.
     */
    private DocumentNavigator documentNavigatorFragment;
    private SidePanelView sidePanelView;
    private BottomPanelView bottomPanel;
    private FrameLayout bannerPlaceholder;
    private Button topBarLeftButton;
    private Button topBarRightButton;
    private Button topBarTitleButton;

    // Configuration
    private final long DOCUMENT_NAVIGATOR_ANIMATION_DURATION = 300; // in milliseconds, represents the time to hide/show the DocumentNavigator fragment
    /**
     * Used for the slide-in of a banner; its slide-out uses 60 percent of it, 350 * 0.6 = 210 ms,
     * and the tap-dismiss scale animation uses the full value.
     */
    private final long BANNER_ANIMATION_DURATION = 350; // in milliseconds, represents the duration for the banner view animation
    /**
     * Shared by showView and hideView, so the loading spinner and the top bar's right button fade
     * in and out at the same speed.
     */
    private final long FADE_DURATION = 250; // in milliseconds, represents the duration of fade out/ in actions
    /**
     * Applied to both directions of the bottom panel's slide, which moves it between translation 0
     * and 75 dp below its place.
     */
    private final long BOTTOM_PANEL_ANIMATION_DURATION = 250; // in milliseconds, represents the duration of a bottom panel animation
    /**
     * captureScreenshotForBrowsingDocuments adds a further 200 ms to this, so the first capture of
     * a session runs 600 ms after it is requested.
     */
    private final long FIRST_CAPTURE_DELAY = 400; // in milliseconds, the delay used for the first screenshot capture

    // Constants
    public static final String CONSENT_ERROR_MESSAGE_KEY = "com.Vasco.renbeDex.android.sdk.mainActivity.consentErrorMessage.key";
    /**
     * These keys are public so other activities can use them: the launch key is read in onCreate,
     * and the editable and opted-out keys are written into the result intent by exitSDK when the
     * activity was opened from the creation flow.
     */
    public static final String IS_COMING_FROM_CREATE_TRANSACTION_ACTIVITY_KEY = "com.Vasco.renbeDex.android.sdk.mainActivity.isComingFromCreateTransactionActivityKey"; // Identifies whether the MainActivity was started through the CreateTransactionActivity or not.
    /**
     * Written with the transaction's isEditable value, or true when no transaction is held at
     * exit.
     */
    public static final String IS_TRANSACTION_EDITABLE_KEY = "com.Vasco.renbeDex.android.sdk.mainActivity.isTransactionEditableKey"; // Identifies whether the transaction is still editable.
    /**
     * Carries exitSDK's argument, which is true only after an opt-out or a decline and false for
     * every other exit.
     */
    public static final String IS_TRANSACTION_OPTED_OUT_OR_DECLINED_KEY = "com.Vasco.renbeDex.android.sdk.mainActivity.isTransactionOptedOutOrDeclined.key";

    /**
     * The icon most recently put on the right button; topBarRightButtonAction switches on this
     * value, so what the button does always follows what setupTopBar or updateTopBarRightButton
     * last showed on it.
     */
    private ButtonIcon topBarRightButtonState = ButtonIcon.NONE;
    /**
     * Toggled only by titleButtonAction; while true the title shows the minimize icon, the right
     * button switches between the navigator's two presentations, and the viewer suppresses its
     * document-change toast.
     */
    private boolean navigatorShowing = false;
    /**
     * The approval into which newly added preparation fields go;
     * DraftViewModel.addFieldToTransaction receives it and returns the one to keep, a selected
     * field's approval replaces it, switching roles in edit mode clears it, and the side panel
     * reads it through sidePanel_getCurrentApproval.
     */
    @Nullable Approval approval;
    /**
     * Saved before the side panel is hidden for the navigator or for a field-frame drag, restored
     * when the drag ends, and also recorded by updatePanel each time it sets a mode.
     */
    private SidePanelView.PanelMode lastPanelMode = SidePanelView.PanelMode.MAXIMIZED;
    /**
     * Kept so titleButtonAction can rebuild the title with the other maximize or minimize icon
     * without asking the viewer for the document again.
     */
    private String currentDocumentName = "";
    /**
     * navigateToConsentActivity clears it and onResultFromConsentActivity sets it back, so consent
     * requests broadcast in between are ignored instead of opening a second consent screen.
     */
    private boolean shouldHandleConsentNotification = true; // Used to ensure the ConsentActivity is not presented more than once at a time.
    /**
     * Starts as NONE, which hides the right button, until setDisplayMode or a document change
     * stores a mode computed by the view model.
     */
    private TransactionViewModel.DisplayMode displayMode = TransactionViewModel.DisplayMode.NONE;
    /**
     * Reset to SHOW_ALL_BUT_CONSENT by prepareActivityForTransaction and handed back to the
     * transaction after a consent result, so the viewer and transaction agree on which documents
     * are shown.
     */
    private DocumentViewer.PresentationMode presentationMode = DocumentViewer.PresentationMode.SHOW_ALL_BUT_CONSENT;
    /**
     * Static, so it survives when a new instance of this activity is created; onCreate checks it
     * before launching consent or an affidavit, and it is cleared on a consent result and on an
     * exit that does not return to the creation flow.
     */
    private static boolean isPresentingConsentActivity = false; // Will be true while the ConsentActivity is being presented.
    private boolean didCaptureFirstScreenshot = false; // Will be true if the screenshot for the first browsing documents page gets captured already.
    /**
     * Set true when the transaction is loaded already waiting for completion, or when the
     * review-and-complete dialog is confirmed; prepareActivityForTransaction sets it false for
     * every other mode, which keeps the complete button hidden.
     */
    private boolean isClearToCompleteTheTransaction = false; // Will be true when the user reviewed and acknowledged that the transaction can be completed after the final signature is collected.
    /**
     * onCreate can return early to show consent before anything is prepared; the consent result
     * handlers then prepare the activity when this is still false.
     */
    private boolean isActivityPreparedForTransaction = false; // Will be true when all local fields and properties have been refreshed for the presentation of the data of the current transaction.
    /**
     * Decides how exitSDK leaves: with a result intent for the launching creation screen, or by
     * notifying the SDK listener and broadcasting the exit.
     */
    private boolean isComingFromCreateTransactionActivity = false; // Will be true when the MainActivity has been launched through the CreateTransactionActivity.

    // Temporary holders
    @Nullable public static Transaction transaction;
    /**
     * Together with the public transaction above, these statics hold the transaction on screen and
     * the document the viewer last reported; the pair feeds every
     * TransactionViewModel.getDisplayMode call here, and the transaction is also handed to child
     * activities and cleared by exitSDK.
     */
    @Nullable private static Document document;

    /**
     * Each constant pairs a glyph for the top-bar buttons (getIconText, drawn in the icon typeface
     * that setupTopBar applies) with a localized label (toString); the right button's action is
     * chosen by the constant, not by the glyph.
     */
    @Keep
    private enum ButtonIcon
    {
        NONE,
        CLOSE,
        NEXT,
        CONFIRM,
        DOCUMENTS,
        THUMBNAILS,
        MAXIMIZE,
        MINIMIZE,
        SUMMARY,
        COMPLETE_TRANSACTION;

        /**
         * Returns a single character that only makes sense in the icon typeface; NONE and the
         * default branch return an empty string, which leaves the button without a glyph. Several
         * letters differ only by case, so the button text must not be case-transformed.
         */
        public String getIconText() {
            switch (this)
            {
                case NONE:
                    return "";
                case CLOSE:
                    return "D";
                case NEXT:
                    return "Y";
                case CONFIRM:
                    return "C";
                case DOCUMENTS:
                    return "c";
                case THUMBNAILS:
                    return "d";
                case MAXIMIZE:
                    return "x";
                case MINIMIZE:
                    return "y";
                case SUMMARY:
                    return "2";
                case COMPLETE_TRANSACTION:
                    return "C";
                default:
                    return "";
            }
        }

        /**
         * Reads resources through RenbeDex's application context, so the SDK must be initialized
         * before any label is requested.
         */
        @Override
        public String toString() {
            switch (this)
            {
                case NONE:
                    return "";
                case CLOSE:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Close);
                case NEXT:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Next);
                case CONFIRM:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Confirm);
                case DOCUMENTS:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Documents);
                case THUMBNAILS:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Thumbnails);
                case MAXIMIZE:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.ShowMore);
                case MINIMIZE:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.ShowLess);
                case SUMMARY:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Summary);
                case COMPLETE_TRANSACTION:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.CompleteTransaction);
                default:
                    return "";
            }
        }
    }

    /**
     * Stored as the action object of a BannerNotification, so a banner's purpose can be found
     * later by comparing the action to these constants, both for the duplicate check and for tap
     * handling.
     */
    @Keep
    private enum BannerTapAction
    {
        NONE,
        SCROLL_TO_PENDING_DOCUMENT;

        /**
         * Gives the glyph shown on the banner; only SCROLL_TO_PENDING_DOCUMENT has one, every
         * other value returns an empty string.
         */
        String getIcon() {
            if (this == BannerTapAction.SCROLL_TO_PENDING_DOCUMENT) {
                return "Z";
            }
            else {
                return "";
            }
        }
    }

    // Results codes
    public static final int REQUEST_CONSENT = 0x1;
    /**
     * onActivityResult dispatches on these codes; the seven settings codes from 0x6 to 0xc share
     * one handler, while consent, opt-out, signature, date and list each have their own.
     */
    public static final int REQUEST_OPT_OUT = 0x2;
    public static final int REQUEST_CAPTURE_SIGNATURE = 0x3;
    public static final int REQUEST_INPUT_DATE = 0x4;
    public static final int REQUEST_INPUT_LIST = 0x5;
    public static final int REQUEST_CHECKBOX_SETTINGS = 0x6;
    public static final int REQUEST_TEXTAREA_SETTINGS = 0x7;
    public static final int REQUEST_TEXTFIELD_SETTINGS = 0x8;
    public static final int REQUEST_LIST_SETTINGS = 0x9;
    public static final int REQUEST_RADIO_SETTINGS = 0xa;
    public static final int REQUEST_DATE_FIELD_SETTINGS = 0xb;
    public static final int REQUEST_LABEL_SETTINGS = 0xc;

    // Broadcast receivers
    private BroadcastReceiver didReceiveNotificationFromEvidenceViewModel = new BroadcastReceiver() {
        // Registered in setupObservers for "com.renbedex.sdk.TakeSnapshot"; it writes a screenshot
        // to the file path sent in the intent and does nothing when no path is supplied.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The path is chosen by the sender; this receiver only decides when the capture
            // happens, which is delayed while the navigator covers the viewer.
            final String snapshotPath = intent.getStringExtra("SNAPSHOT_PATH_KEY");
            if (snapshotPath != null) {
                captureScreenshotForFieldInteraction(snapshotPath);
            }
        }
    };
    /**
     * Handles every "com.renbedex.sdk.TransactionUpdate" broadcast. The steps run in order:
     * validate the bundle, drop updates for another transaction, apply the display mode, then run
     * the requested UI action.
     */
    private BroadcastReceiver didReceiveNotificationFromTransactionViewModel = new BroadcastReceiver() {
        // Runs on the main thread through LocalBroadcastManager, so it can touch views directly;
        // each update is checked, filtered, applied to the display mode and then acted on, in that
        // order.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in setupObservers already limits delivery to this action; the
            // check keeps the handler correct if it were registered for more actions.
            if (intent.getAction().equals("com.renbedex.sdk.TransactionUpdate"))
            {
                // 1. Check params validity
                Bundle extras = intent.getExtras();
                // Every later step reads the bundle, so an intent without extras is ignored
                // entirely, including its display-mode change.
                if (extras == null) {
                    return; // Drop the call if no bundle exists
                }

                // 2. Check if transaction id is still relevant
                String transactionId = extras.getString("transactionId");
                // An update is dropped only when both ids exist and differ; updates with no
                // transactionId, or arriving while no transaction is held, go through. Example:
                // holding transaction "A", an update for "B" is dropped, but one with no id is
                // applied.
                if (MainActivity.transaction != null && transactionId != null && !transactionId.equals(MainActivity.transaction.getId())) {
                    return; // Drop the call if the relevant transaction id does not match the one we have
                }

                // 3. Set default action
                TransactionViewModel.UserInterfaceAction action = TransactionViewModel.UserInterfaceAction.NONE;
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // UserInterfaceAction constant; a missing "action" extra leaves NONE, which still
                // lets the display mode be applied.
                String actionString = extras.getString("action");
                if (actionString != null) {
                    action = TransactionViewModel.UserInterfaceAction.valueOf(actionString);
                }

                // 4. Set display mode
                TransactionViewModel.DisplayMode newDisplayMode = TransactionViewModel.getDisplayMode(transaction, document);
                // The mode is first recomputed from the static holders, and a "displayMode" extra
                // overrides it; as with the action, valueOf throws on an unknown name.
                String newDisplayModeString = extras.getString("displayMode");
                if (newDisplayModeString != null) {
                    newDisplayMode = TransactionViewModel.DisplayMode.valueOf(newDisplayModeString);
                    // The review-and-complete dialog is shown, but the new mode is still applied
                    // below; the right button stays hidden until that dialog's confirm sets
                    // isClearToCompleteTheTransaction.
                    if (newDisplayMode == TransactionViewModel.DisplayMode.WAITING_FOR_COMPLETION && !isClearToCompleteTheTransaction) {
                        // Do not allow the user to complete the transaction unless the review and complete popup has been shown first
                        presentTransactionCompletionDialog(); // Shows the review and complete dialog
                    }
                }
                // Applied before the action, so actions below, such as TRANSACTION_STATE_UPDATED,
                // read the new mode when they refresh the button.
                setDisplayMode(newDisplayMode);

                // 5. Perform UI update
                switch (action)
                {
                    // Besides redrawing, reselects the transaction's current role in the side
                    // panel, so the highlighted signer follows a role change made by the view
                    // model.
                    case REDRAW: {
                        documentViewer.redraw();
                        if (transaction != null) {
                            sidePanelView.switchToRole(transaction.getCurrentRole());
                        }
                        break;
                    }
                    case REFRESH: {
                        // Refetches by the id from the broadcast through the network path, showing
                        // the spinner; a failed fetch exits the SDK.
                        refreshTransactionWithGUID(transactionId, null);
                        break;
                    }
                    case CLOSE_SDK_IF_TRANSACTION_DELETED: {
                        // Closes only when the held transaction is the one named in the update; an
                        // update for any other id is ignored here.
                        if (transaction != null && transactionId != null && transactionId.equals(transaction.getId())) {
                            exitSDK(false);
                        }
                        break;
                    }
                    case CLOSE_SDK_AFTER_OPT_OUT: {
                        // The only action that exits with true, which tells a creation-flow caller
                        // that the transaction was opted out or declined.
                        exitSDK(true);
                        break;
                    }
                    case CLOSE_SDK_AFTER_SESSION_COMPLETED: {
                        exitSDK(false);
                        break;
                    }
                    case GET_VALUE: { // Present appropriate interface for the correspondent field (further presentation is then handled in the related delegate)
                        // Get document, approval and field IDs
                        String documentId = extras.getString("documentId");
                        String approvalId = extras.getString("approvalId");
                        String fieldId = extras.getString("fieldId");

                        // The three ids are combined by Field.generateUniqueID into the same
                        // unique id that findFieldByUniqueID looks up; if any id is missing or no
                        // field matches, no input UI is shown.
                        if (transaction != null && documentId != null && approvalId != null && fieldId != null) {
                            // Get field correspondent
                            String fieldGUID = Field.generateUniqueID(documentId,approvalId,fieldId);

                            // Set only when a field with that unique id is found, so
                            // getValueForField below never receives null.
                            Field field = null;
                            if (transaction != null) {
                                field = transaction.findFieldByUniqueID(fieldGUID);
                            }

                            if (field != null) {
                                getValueForField(field);
                            }
                        }
                        break;
                    }
                    // Only the right button is refreshed; the document and panels are left as they
                    // are.
                    case TRANSACTION_STATE_UPDATED: {
                        updateTopBarRightButton();
                        break;
                    }
                    case SIGNER_SWITCH_REQUESTED: {
                        String signerName = extras.getString("signerName");
                        String roleId = extras.getString("roleId");
                        // Both extras are needed to build the affidavit; if either is missing the
                        // request is ignored and no analytics event is logged.
                        if (signerName != null && roleId != null) {
                            startSwitchSignerAffidavit(signerName, roleId);
                            AnalyticsTracker.logEvent(Event.SIGNING_CEREMONY_SWITCH_RECIPIENT, null);
                        }
                        break;
                    }
                    case CONSENT_APPROVAL_REQUESTED: {
                        // Ignored while a consent screen is already being shown; the error code
                        // defaults to 0 when missing, so only Error.ORDER_SIGNING_VIOLATED adds a
                        // message to the consent screen.
                        if (shouldHandleConsentNotification) {
                            String errorMessageToDisplay = null;
                            int errorCode = extras.getInt("com.vasco.renbeDex.android.sdk.transactionViewModel.transactionDisplayError.key", 0);
                            if (errorCode == Error.ORDER_SIGNING_VIOLATED) {
                                errorMessageToDisplay = RenbeDex.getApplicationContext().getResources().getString(R.string.orderedSigning_message);
                            }
                            navigateToConsentActivity(errorMessageToDisplay);
                        }
                        break;
                    }
                    case REQUIRED_FIELD_VALUE_NEEDED: {
                        // Redrawn first so the fields marked as missing are visible behind the
                        // dialog.
                        documentViewer.redraw();
                        GeneralDialogBoxView criticalErrorDialog = GeneralDialogBoxView.failureNotification(MainActivity.this, getResources().getString(R.string.Required_fields), getResources().getString(R.string.Required_field_error_msg), GeneralDialogBoxView.ButtonType.CLOSE);
                        dialogLayerView.buildInDialogView(criticalErrorDialog, true, null);
                        break;
                    }
                    // Unlike GET_VALUE, the "fieldId" extra is looked up directly as a field's
                    // unique id; the alert appears only if that lookup finds a field.
                    case FIELD_HAS_TOO_LONG_VALUE: {
                        // Get field
                        String fieldId = extras.getString("fieldId");
                        Field field = null;
                        if (transaction != null && fieldId != null) {
                            field = transaction.findFieldByUniqueID(fieldId);
                        }

                        // Show error popup
                        if (field != null) {
                            GeneralDialogBoxView maxLengthAlert = GeneralDialogBoxView.failureNotification(MainActivity.this, RenbeDex.getApplicationContext().getResources().getString(R.string.Character_error), RenbeDex.getApplicationContext().getResources().getString(R.string.Max_length_error_msg), GeneralDialogBoxView.ButtonType.CLOSE);
                            dialogLayerView.buildInDialogView(maxLengthAlert, true, null);
                        }

                        break;
                    }
                    case SHOW_EVIDENCE_SUMMARY: {
                        // The spinner was shown by the SUMMARY button and is hidden here whether
                        // the summary arrived or failed.
                        hideLoadingSpinner();
                        // The presence of the PDF path key is the success signal; without it the
                        // summary failed and an alert is shown instead of the viewer.
                        if (extras.containsKey(TransactionViewModel.EVIDENCE_SUMMARY_PDF_PATH_KEY)) {
                            String evidenceSummaryPathForPDF = extras.getString(TransactionViewModel.EVIDENCE_SUMMARY_PDF_PATH_KEY);
                            navigateToEvidenceSummaryActivity(evidenceSummaryPathForPDF);
                        }
                        else {
                            // Evidence Summary generation failure error message
                            String networkError = getResources().getString(R.string.NetworkError);
                            String generalError = getResources().getString(R.string.generalErrorMsg);
                            // The title blames the network only when Reachability reports no
                            // connection; with a connection the general error title is used.
                            String errorMessageToDisplay = Reachability.getSharedInstance().isConnected() ? generalError : networkError;

                            GeneralDialogBoxView errorDialog = GeneralDialogBoxView.failureNotification(MainActivity.this, errorMessageToDisplay, getResources().getString(R.string.evidenceSummaryErrorMsg), GeneralDialogBoxView.ButtonType.CLOSE);
                            dialogLayerView.buildInDialogView(errorDialog, true, null);
                        }
                        break;
                    }
                    case SCROLL_TO_DOCUMENT_AND_PAGE: {
                        if (extras.containsKey("documentId") && extras.containsKey("pageNumberInDocument")) {
                            // The page number arrives as a string, and Integer.parseInt throws
                            // NumberFormatException if it is not numeric; both keys must exist
                            // before the viewer is moved.
                            int pageNumberInDocument = Integer.parseInt(extras.getString("pageNumberInDocument"));
                            String documentGUID = extras.getString("documentId");

                            documentViewer.gotoPage(documentGUID, pageNumberInDocument, true);
                        }
                        break;
                    }
                    case NONE: {
                        break;
                    }
                }
            }
        }
    };

    /**
     * Launch!
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: view references are fetched before listeners, the top bar and observers
        // use them, and observers are registered before the transaction is prepared, so broadcasts
        // sent while loading are already received.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esl_activity_main);
        // Every later step dereferences these fields, so they must be filled before anything else
        // runs.
        getUIReferences();
        setupTopBar(ButtonIcon.CLOSE, ButtonIcon.NONE);
        setupListeners();
        // Registers both receivers on the application context's LocalBroadcastManager; onDestroy
        // unregisters them from the same manager.
        setupObservers();
        // displayMode is still NONE here, so this hides the right button until a transaction's
        // mode is known.
        updateTopBarRightButton();

        // Prepare transaction
        String transactionId = null;
        // The launch intent can carry a transaction id and the creation-flow flag; with no extras
        // both stay at their defaults of null and false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("UI_Transaction_ID_Key")) {
                transactionId = extras.getString("UI_Transaction_ID_Key");
            }
            if (extras.containsKey(IS_COMING_FROM_CREATE_TRANSACTION_ACTIVITY_KEY)) {
                isComingFromCreateTransactionActivity = extras.getBoolean(IS_COMING_FROM_CREATE_TRANSACTION_ACTIVITY_KEY);
            }
        }

        // Update transaction if we're coming from the CreateTransactionActivity
        if (isComingFromCreateTransactionActivity && transactionId != null) {
            // From the creation flow the transaction is reloaded by id from local storage;
            // otherwise the static holder is used as it already is.
            transaction = TransactionViewModel.getLocalTransaction(transactionId);
        }

        // Update temporary holders
        String errorMessageToDisplay = null;
        boolean shouldPresentConsentActivity = false;
        boolean shouldPresentSwitchSignerAffidavit = false;
        // Skipped when no transaction is held, which leaves both flags false and lets
        // prepareActivityForTransaction fail and exit below.
        if (transaction != null) {
            TransactionViewModel.setIdentityRoleToCurrentRoleIfPossible(transaction);
            // The transaction is prepared for the same presentation mode that
            // prepareActivityForTransaction later passes to the viewer.
            transaction.prepareForPresentation(DocumentViewer.PresentationMode.SHOW_ALL_BUT_CONSENT);
            // The info map is read by key; a missing key means no consent is needed and no display
            // error exists.
            Map<String,Object> result = TransactionViewModel.getTransactionDisplayInfo(transaction);

            // Check if consent has to be immediately presented
            shouldPresentConsentActivity = false;
            // The cast unboxes a Boolean, so the map must hold a boolean under this key whenever
            // the key is present.
            if (result.containsKey("com.vasco.renbeDex.android.sdk.transactionViewModel.isConsentNecessary.key")) {
                shouldPresentConsentActivity = (boolean)result.get("com.vasco.renbeDex.android.sdk.transactionViewModel.isConsentNecessary.key");
            }

            // Set error message to display (this is done afterwards when DocumentViewer is in 'loaded' state)
            Error error = null;
            if (result.containsKey("com.vasco.renbeDex.android.sdk.transactionViewModel.transactionDisplayError.key")) {
                error = (Error)result.get("com.vasco.renbeDex.android.sdk.transactionViewModel.transactionDisplayError.key");
            }
            if (error != null && error.getCode() == Error.ORDER_SIGNING_VIOLATED) {
                errorMessageToDisplay = RenbeDex.getApplicationContext().getResources().getString(R.string.orderedSigning_message);
            }

            // Check if the switch signer affidavit has to be presented
            Role currentRole = transaction.getCurrentRole();
            // The affidavit is planned when the current role is not the identity's own role,
            // TransactionViewModel.hasConsentToSign is true for it, and no consent screen is
            // already open from an earlier instance.
            if (currentRole != null && !currentRole.isIdentityRole() && TransactionViewModel.hasConsentToSign(transaction, currentRole) && isPresentingConsentActivity == false) {
                shouldPresentSwitchSignerAffidavit = true;
            }

            // Present ConsentActivity if needed (only if the affidavit is unavailable)
            if (shouldPresentConsentActivity && !shouldPresentSwitchSignerAffidavit && isPresentingConsentActivity == false) {
                // Consent is launched only when no affidavit is planned, and onCreate returns at
                // once, so the viewer and panels are left unprepared until a consent result
                // prepares them.
                navigateToConsentActivity(errorMessageToDisplay);
                return;
            }
        }

        // Update UI
        isActivityPreparedForTransaction = prepareActivityForTransaction(); // Refresh and populate views with the current transaction
        // No transaction means nothing to show, so the SDK exits.
        if (isActivityPreparedForTransaction == false) {
            exitSDK(false);
        }
        // Runs after prepareActivityForTransaction, which also calls it, so the panel ends in the
        // mode computed for the mode just applied.
        setupSidePanel();
        // Applied without animation so the accept panel is already 75 dp below its place when the
        // screen first appears.
        hideBottomPanelAnimated(false, null); // Make sure the bottom panel starts hidden

        // Delay the following tasks so that the DocumentViewer has loaded its content before banners, affidavits, etc. are displayed
        final String finalErrorMessageToDisplay = errorMessageToDisplay;
        final boolean finalShouldPresentSwitchSignerAffidavit = shouldPresentSwitchSignerAffidavit;
        final boolean finalShouldPresentConsentActivity = shouldPresentConsentActivity;
        // After 1000 ms the viewer is expected to have loaded, so the error alert and affidavit
        // appear over content; the flags are copied to final locals so the Runnable can read them.
        Util.runAfterDelay(1000, new Runnable() {
            @Override
            public void run() {
                // The display mode may have changed while loading, so the button is refreshed
                // again before any dialog appears.
                updateTopBarRightButton();

                if (finalErrorMessageToDisplay != null) {
                    GeneralDialogBoxView displayAlert = GeneralDialogBoxView.failureNotification(MainActivity.this, null, finalErrorMessageToDisplay, GeneralDialogBoxView.ButtonType.CLOSE);
                    displayAlert.setListener(dialogLayerView);
                    dialogLayerView.buildInDialogView(displayAlert, true, null);
                }

                // The affidavit takes precedence: when it is planned, the fields are not switched
                // to sign mode here even if an error message was shown.
                if (finalShouldPresentSwitchSignerAffidavit) {
                    Role currentRole = transaction.getCurrentRole();
                    startSwitchSignerAffidavit(currentRole.getDisplayName(), currentRole.getId());
                }
                else if (!finalShouldPresentConsentActivity && finalErrorMessageToDisplay != null) {
                    // Only reached when an ordered-signing message exists and no consent was
                    // needed; the fields are put into sign mode and redrawn to match the alert.
                    TransactionViewModel.updateFieldsToDisplayInSignMode(transaction, true);
                    documentViewer.redraw();
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Must use the same LocalBroadcastManager instance as setupObservers, or the receivers
        // stay registered and keep referring to this finished activity.
        LocalBroadcastManager.getInstance(RenbeDex.getApplicationContext()).unregisterReceiver(didReceiveNotificationFromTransactionViewModel);
        LocalBroadcastManager.getInstance(RenbeDex.getApplicationContext()).unregisterReceiver(didReceiveNotificationFromEvidenceViewModel);
        super.onDestroy();
    }

    /**
     * The system back button follows the same rules as the top-left close button, including
     * closing the navigator first when it is open.
     */
    @Override
    public void onBackPressed() {
        closeButtonAction();
    }

    // region Presentation

    private void setDisplayMode(@NonNull TransactionViewModel.DisplayMode newDisplayMode)
    {
        // The field and the viewer are updated together; the side panel is hidden when role
        // switching is unavailable, but this method never brings it back, which is left to
        // setupSidePanel and the other panel callers.
        displayMode = newDisplayMode;
        documentViewer.setDisplayMode(newDisplayMode);

        // If role switching isn't available, hide the panel also
        if (!TransactionViewModel.isRoleSwitchingAvailable(transaction)) {
            // Animated, so calling this repeatedly while already GONE leaves the panel where it
            // is.
            sidePanelView.setMode(SidePanelView.PanelMode.GONE, true);
        }
    }

    /**
     * The viewer sits at translation 0 only when the navigator is fully closed; while it slides
     * either way this returns false.
     */
    private boolean isDocumentViewerShowing() {
        // Compares floats with ==, which works because hideDocumentNavigator's end action sets
        // exactly 0 rather than leaving the animated value.
        return documentViewer.getTranslationY() == 0;
    }

    /**
     * Always fetches from the view model, since this overload passes alreadyFetched as false.
     */
    private void refreshTransactionWithGUID(String transactionId, @Nullable Runnable callback) {
        // Delegates with alreadyFetched set to false.
        refreshTransactionWithGUID(transactionId, false, callback);
    }

    /**
     * Refresh transaction with the provided transaction id
     * @param transactionId The id of the transaction to refresh with
     * @param alreadyFetched Will be true if the transaction is already fetched and assigned
     * @param callback The closure to run following a successful transaction refresh
     */
    private void refreshTransactionWithGUID(final String transactionId, final boolean alreadyFetched, @Nullable final Runnable callback) {
        // When the caller has already updated the static holder, the views are reloaded and the
        // callback runs synchronously, without the spinner or a network fetch.
        if (alreadyFetched) {
            prepareActivityForTransaction();
            if (callback != null) {
                callback.run();
            }
        }
        else {
            // The spinner stays up until the viewer's loading callback hides it, since
            // prepareActivityForTransaction reloads the viewer.
            showLoadingSpinner();
            // The listener may be called off the main thread, so the holder is assigned here but
            // the views are touched only inside Util.runOnMainThread.
            TransactionViewModel.getTransaction(transactionId, true, new TransactionViewModel.TransactionFetchListener() {
                @Override
                public void transactionFetched(@Nullable Transaction transaction, @Nullable Error error) {
                    if (error == null && transaction != null) {
                        // The parameter shadows the static field, so the class name is needed to
                        // store the fetched transaction.
                        MainActivity.transaction = transaction; // Update the local holder

                        // Execute on main thread to safely update UI
                        Util.runOnMainThread(new Util.MainThreadListener() {
                            @Override
                            public void executeOnMainThread() {
                                prepareActivityForTransaction(); // Present fetched transaction
                                if (callback != null) {
                                    callback.run();
                                }
                            }
                        });
                    }
                    else {
                        // Any error, or a null transaction without an error, ends the session
                        // instead of leaving a stale transaction on screen.
                        exitSDK(false);
                    }
                }
            });
        }
    }

    /**
     * Prepares all local (i.e. non-ViewModel), transaction-related properties and fields, then loads the transaction into the views.
     */
    private boolean prepareActivityForTransaction() {
        // Returns false without touching any view when no transaction is held; onCreate treats
        // that as a reason to exit.
        if (transaction != null) {
            TransactionViewModel.setIdentityRoleToCurrentRoleIfPossible(transaction);
            TransactionViewModel.DisplayMode newDisplayMode = TransactionViewModel.getDisplayMode(transaction, document);
            // Set from the loaded state, so a transaction that was already waiting for completion
            // shows the complete button without the review dialog; any other mode resets the flag
            // to false.
            isClearToCompleteTheTransaction = (newDisplayMode == TransactionViewModel.DisplayMode.WAITING_FOR_COMPLETION);
            setDisplayMode(newDisplayMode);
            presentationMode = DocumentViewer.PresentationMode.SHOW_ALL_BUT_CONSENT;
            // Loading is asynchronous: documentViewer_loadingDidFinish or
            // documentViewer_loadingDidFail reports the outcome, and the new document arrives
            // through documentViewer_didChangeToNewDocument.
            documentViewer.loadTransaction(transaction, presentationMode);
            documentNavigatorFragment.setDocViewerMode(presentationMode);
            updateTopBarRightButton();
            setupSidePanel();
            // The title starts empty and without an icon; the document name and the maximize icon
            // are set when the viewer reports its first document.
            setTitleForTopBarButton("", false);

            return true;
        }
        else {
            return false;
        }
    }

    // endregion

    // region UI

    private void getUIReferences() {
        // Top bar
        topBarLeftButton = (Button)findViewById(R.id.mainActivitySDK_topBarLeftButton);
        // All ids must exist in esl_activity_main; findViewById returns null for a missing id,
        // which would fail at the first use of the field.
        topBarTitleButton = (Button)findViewById(R.id.mainActivitySDK_topBarTitleButton);
        topBarRightButton = (Button)findViewById(R.id.mainActivitySDK_topBarRightButton);

        // Content views
        documentViewer = (DocumentViewer)findViewById(R.id.mainActivitySDK_documentViewer);
        dialogLayerView = (DialogLayerView)findViewById(R.id.mainActivitySDK_dialogLayer);
        // The navigator is a fragment declared in the layout, so it is found by id through the
        // support fragment manager rather than findViewById.
        documentNavigatorFragment = (DocumentNavigator)getSupportFragmentManager().findFragmentById(R.id.mainActivitySDK_documentNavigatorFragment);
        sidePanelView = (SidePanelView)findViewById(R.id.mainActivitySDK_SidePanelView);
        bottomPanel = (BottomPanelView)findViewById(R.id.mainActivitySDK_bottomPanel);

        // Notifications
        bannerPlaceholder = (FrameLayout)findViewById(R.id.mainActivitySDK_bannerPlaceholder);
    }

    /**
     * Each hosted view gets this activity as its listener; banners and opt-out views get it later,
     * as they are created.
     */
    private void setupListeners() {
        documentNavigatorFragment.setListener(this);
        documentViewer.setListener(this);
        dialogLayerView.setListener(this);
        sidePanelView.setListener(this);
        bottomPanel.setListener(this);
    }

    /**
     * Looks the spinner layer up on every call instead of caching it; the layer is faded in with
     * the shared fade duration.
     */
    private void showLoadingSpinner() {
        LinearLayout spinningIndicatorLayer = (LinearLayout)findViewById(R.id.mainActivitySDK_SpinningIndicatorLayer);
        showView(spinningIndicatorLayer, true, null);
    }

    /**
     * Hides the spinner as GONE, so the layer stops taking part in layout while hidden.
     */
    private void hideLoadingSpinner() {
        LinearLayout spinningIndicatorLayer = (LinearLayout)findViewById(R.id.mainActivitySDK_SpinningIndicatorLayer);
        hideView(spinningIndicatorLayer, true, true, null);
    }

    /**
     * isGone chooses between GONE, which frees the view's space, and INVISIBLE, which keeps it;
     * the top bar's right button uses INVISIBLE so the title does not shift.
     */
    private void hideView(final View view, boolean animated, final boolean isGone, @Nullable final Runnable completion) {
        // Drops the alpha just below its current value at once, so a caller checking getAlpha() !=
        // 1 sees the view as not fully shown while the fade is still running.
        view.setAlpha(Math.max(0, view.getAlpha() - 0.001F));

        Runnable endBlock = new Runnable() {
            @Override
            public void run() {
                // The end block forces alpha to 0 after setting visibility, so the later showView
                // fades from fully transparent.
                if (isGone == true) {
                    view.setVisibility(View.GONE);
                }
                else {
                    view.setVisibility(View.INVISIBLE);
                }
                view.setAlpha(0.0F);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // withEndAction runs only when the animation ends, so the visibility change and
            // completion wait FADE_DURATION when animated.
            view.animate().setDuration(FADE_DURATION).alpha(0.0F).withEndAction(endBlock);
        }
        else {
            endBlock.run();
        }
    }

    /**
     * Made visible first so the fade can be seen; the fade starts from the view's current alpha
     * and the end block pins it to 1.
     */
    private void showView(final View view, boolean animated, @Nullable final Runnable completion) {
        // A view hidden as GONE or INVISIBLE would otherwise stay hidden while its alpha rose.
        view.setVisibility(View.VISIBLE);

        Runnable endBlock = new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // The same duration as hideView, so a show that follows a hide takes the same time.
            view.animate().setDuration(FADE_DURATION).alpha(1).withEndAction(endBlock);
        }
        else {
            endBlock.run();
        }
    }

    // endregion

    // region Exit and result set

    private void exitSDK(boolean optedOutOrDeclined) {
        // Set result: Return to CreateTransactionActivity with transaction state or return to customer
        if (isComingFromCreateTransactionActivity == true) {
            // Update result attributes
            boolean isEditable = true;
            // With no transaction the result reports the transaction as editable.
            if (transaction != null) {
                isEditable = transaction.isEditable();
            }

            // Set result
            Intent intent = new Intent();
            // The launching activity reads these two extras to learn the transaction's state after
            // this screen closes.
            intent.putExtra(IS_TRANSACTION_EDITABLE_KEY, isEditable);
            intent.putExtra(IS_TRANSACTION_OPTED_OUT_OR_DECLINED_KEY, optedOutOrDeclined);
            // RESULT_OK is returned on every exit through this branch; the opted-out flag, not the
            // result code, tells the two outcomes apart.
            setResult(RESULT_OK, intent);
            // The static holder is cleared before finish so a later instance does not reuse this
            // transaction by accident.
            transaction = null; // clear the assigned transaction before exiting

            // Close activity
            finish();
        }
        else {
            // Outside the creation flow the SDK listener is told about the exit before the exit
            // broadcast is sent.
            if (RenbeDex.getInstance().getListener() != null) {
                RenbeDex.getInstance().getListener().didExitSDK(); // Notify the SDK listener
            }

            // Broadcast on this activity's LocalBroadcastManager, which resolves to the same
            // process-wide instance used with the application context elsewhere.
            Intent intent = new Intent("com.renbeDex.android.SDK.On_SDK_Exit_Notification"); // Broadcast the SDK exit
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            // The view model is told with the id before the static holder is cleared, since the id
            // is read from the held transaction.
            if (transaction != null) {
                TransactionViewModel.sdkClosedForTransaction(transaction.getId());
            }
            transaction = null;
            // Cleared here so a later launch does not think a consent screen is still open.
            isPresentingConsentActivity = false;
            finish();
        }
    }

    // endregion

    // region Top bar setup

    private void setupTopBar(ButtonIcon leftButtonIcon, ButtonIcon rightButtonIcon) {
        // Set typefaces
        Typeface iconsTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
        // The side buttons show glyphs, so they get the icon typeface; the title gets the text
        // typeface, and setTitleForTopBarButton mixes both with spans.
        topBarLeftButton.setTypeface(iconsTypeface);
        topBarRightButton.setTypeface(iconsTypeface);

        // A null typeface from Util.getFontFromResources would leave the button on its default
        // font.
        Typeface titleTypeface = Util.getFontFromResources(R.raw.roboto_regular);
        topBarTitleButton.setTypeface(titleTypeface);

        // Set button icons
        topBarLeftButton.setText(leftButtonIcon.getIconText());
        // The initial icons come from the caller; onCreate passes CLOSE and NONE, and later
        // changes to the right button go through updateTopBarRightButton.
        topBarRightButton.setText(rightButtonIcon.getIconText());

        // Modify settings for all top bar buttons
        topBarLeftButton.setTransformationMethod(null);
        // Removing the transformation method stops Button's default all-caps transformation, which
        // would turn a lowercase icon letter into a different uppercase glyph.
        topBarRightButton.setTransformationMethod(null);

        // Set state
        topBarRightButtonState = rightButtonIcon;

        // Modify settings for the title button
        topBarTitleButton.setTransformationMethod(null);

        // Set button listener
        topBarLeftButton.setOnClickListener(this);
        // All three buttons share onClick, which tells them apart by view id.
        topBarRightButton.setOnClickListener(this);
        // The title is clickable because tapping it toggles the document navigator.
        topBarTitleButton.setOnClickListener(this);
    }

    /**
     * showButtonIcon false, as from prepareActivityForTransaction, sets only the plain title; true
     * appends the icon that shows what a tap on the title will do.
     */
    private void setTitleForTopBarButton(String title, boolean showButtonIcon) {
        ButtonIcon buttonIcon = navigatorShowing ? ButtonIcon.MINIMIZE : ButtonIcon.MAXIMIZE; // If the navigator is showing, we want to indicate that a 'minimize' action takes place by pressing the button and vice versa
        // Two spaces separate the title from its icon; the span code below assumes the icon is the
        // last character.
        String titleStringForButton = title + "  " + buttonIcon.getIconText();
        // The combined string is trimmed to fit the button before spans are applied, so the span
        // positions below are counted on the fitted string.
        titleStringForButton = Util.getStringThatFitsView(topBarTitleButton, titleStringForButton, 9);

        // Set the title text on the button making sure a proper presentation for mixed fonts occurs (so that the 'maximize' icon always appears in the ESL-font and not in the default font)
        if (showButtonIcon) {
            // Both typefaces are needed for the mixed presentation; if either fails to load the
            // plain title is shown with no icon at all.
            Typeface iconTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
            Typeface textTypeface = Util.getFontFromResources(R.raw.roboto_regular);
            if (iconTypeface != null && textTypeface != null) {
                // Covers the last two characters. Example: "Lease" plus two spaces plus the icon
                // is 8 characters, so secondCharIndex is 6; characters 0 to 5 get the text font,
                // and the second space and the icon get the icon font at 0.8 of the size. Math.max
                // keeps the index at 0 for strings shorter than 2.
                int secondCharIndex = Math.max(0, titleStringForButton.length() - 2);
                Spannable spannableString = new SpannableString(titleStringForButton);
                spannableString.setSpan(new CustomTypefaceSpan("", textTypeface), 0, secondCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan("", iconTypeface), secondCharIndex, titleStringForButton.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.8f), secondCharIndex, titleStringForButton.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The span-formatted text replaces any previous title in one call.
                topBarTitleButton.setText(spannableString);
            }
            else {
                // Falls back to the unfitted title without the icon.
                topBarTitleButton.setText(title);
            }
        }
        else {
            // Used for the empty title set while a transaction is being prepared.
            topBarTitleButton.setText(title);
        }
    }

    /**
     * Chooses the right button from the navigator state first and the display mode second, then
     * fades the button out for NONE or in for anything else.
     */
    private void updateTopBarRightButton() {
        // Starts from the current state, so a display mode not matched below keeps the button
        // unchanged.
        ButtonIcon newButtonState = topBarRightButtonState;

        // While the navigator is open, the button ignores the display mode and only switches
        // between the navigator's presentations.
        if (navigatorShowing)
        {
            // Handle button in Document Navigator presentation mode
            if (documentNavigatorFragment.isAllGroupsCollapsed()) {
                newButtonState = ButtonIcon.THUMBNAILS;
            }
            else {
                newButtonState = ButtonIcon.DOCUMENTS;
            }
        }
        else
        {
            // Get current transaction state and set appropriate button state/icon
            switch (displayMode)
            {
                // NONE, as set before any transaction is loaded, hides the button.
                case NONE: {
                    newButtonState = ButtonIcon.NONE;
                    break;
                }
                // EDIT and EDIT_DISABLED both offer NEXT, whose action tries to send the
                // transaction for signing.
                case EDIT: {
                    newButtonState = ButtonIcon.NEXT;
                    break;
                }
                case EDIT_DISABLED: {
                    newButtonState = ButtonIcon.NEXT;
                    break;
                }
                case SIGNING: {
                    // When TransactionViewModel.isConfirmationNeeded is true, the
                    // confirm-signatures dialog is also presented as a side effect, so each call
                    // of this method in that state builds that dialog.
                    if (TransactionViewModel.isConfirmationNeeded(transaction)) {
                        newButtonState = ButtonIcon.CONFIRM;
                        presentConfirmSignaturesDialog();
                    }
                    else {
                        newButtonState = ButtonIcon.NONE;
                    }
                    break;
                }
                case WAITING_FOR_COMPLETION: {
                    // The complete button appears only once isClearToCompleteTheTransaction is
                    // set; until then the button is hidden.
                    if (isClearToCompleteTheTransaction) {
                        newButtonState = ButtonIcon.COMPLETE_TRANSACTION;
                    }
                    else {
                        newButtonState = ButtonIcon.NONE;
                    }
                    break;
                }
                case COMPLETED: {
                    // A completed transaction offers the evidence summary only when the view model
                    // says it can be shown.
                    if (TransactionViewModel.canDisplayEvidenceSummary(transaction)) {
                        newButtonState = ButtonIcon.SUMMARY;
                    }
                    else {
                        newButtonState = ButtonIcon.NONE;
                    }
                    break;
                }
            }
        }

        // The text is set before any fade, and NONE's empty text leaves nothing visible even
        // before the fade ends.
        topBarRightButton.setText(newButtonState.getIconText());
        topBarRightButtonState = newButtonState;
        // The state is stored even for NONE, so topBarRightButtonAction does nothing for a hidden
        // button.
        if (newButtonState == ButtonIcon.NONE)
        {
            // INVISIBLE keeps the button's place in the top bar so the title does not move.
            hideView(topBarRightButton, true, false, null);
        }
        else if (topBarRightButton.getAlpha() != 1.0F)
        {
            // Fades in only when the button is not already fully opaque, so refreshing a visible
            // button does not restart the fade.
            showView(topBarRightButton, true, null);
        }
    }

    // endregion

    // region Top bar buttons actions

    private void closeButtonAction() {
        // While the navigator covers the viewer, or the viewer is still sliding, close first
        // dismisses the navigator instead of leaving.
        if (isDocumentViewerShowing() == false)
        {
            // titleButtonAction toggles, so this path relies on navigatorShowing being true
            // whenever the viewer is away from translation 0.
            titleButtonAction();
        }
        else
        {
            // Get transaction display mode and update
            TransactionViewModel.DisplayMode newDisplayMode = TransactionViewModel.getDisplayMode(transaction, document);
            // The mode is recomputed and applied before deciding, so the exit choice uses the
            // transaction's current state.
            setDisplayMode(newDisplayMode);

            // Only the signing mode can offer opt-out or decline; every other mode exits right
            // away.
            if (newDisplayMode == TransactionViewModel.DisplayMode.SIGNING)
            {
                // Check if has transaction and if this is the sender
                if (transaction == null || transaction.getCurrentRole() == null) {
                    // Without a transaction or current role there is nothing to opt out of.
                    exitSDK(false);
                    return;
                }
                else if (transaction.isSender(transaction.getCurrentRole())) {
                    // The sender leaves directly, without being offered opt-out or decline.
                    exitSDK(false);
                    return;
                }
                else
                {
                    // Check if current role signed or this is an in-person transaction
                    Role currentRole = transaction.getCurrentRole();
                    // The options menu is offered for in-person ceremonies, or when the current
                    // role has not signed yet; otherwise the session simply ends.
                    if (currentRole != null && (transaction.getSettings().getCeremony().isInPerson() || !currentRole.isSigned())) {
                        presentOptOutOptionsMenuDialog();
                    }
                    else {
                        // Reached when the current role has already signed in a ceremony that is
                        // not in person.
                        exitSDK(false);
                    }

                }
            }
            else
            {
                // Log analytics
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_BACK_BUTTON, null); // The X-closing button on the top-left of the 'Prepare transaction' screen has been pressed/tapped

                // Cancel/close screen straight away
                exitSDK(false);
            }
        }
    }

    /**
     * This handles functionality associated with the top bar right button
     */
    private void topBarRightButtonAction() {
        // Acts on the icon the button currently shows, so the same tap does different things in
        // each display mode.
        switch (topBarRightButtonState)
        {
            // NEXT sends the prepared transaction and then branches on the send status reported by
            // the draft view model.
            case NEXT: {
                // Verify that transaction can be sent for signing (in case the license has expired, then we don't allow the user to attempt to send the transaction)
                Identity storedIdentity = Identity.getIdentity();
                // A cancelled account stops the send before DraftViewModel.sendTransaction is
                // called and shows the expired-plan dialog instead.
                if (storedIdentity != null && storedIdentity.getAccountStatus() == Identity.AccountStatus.CANCELLED) {
                    // Present error message
                    presentExpiredPlanDialog();
                    return;
                }

                // Verify transaction send status
                Map<String,Object> result = DraftViewModel.sendTransaction(transaction);

                // Get transaction send status
                DraftViewModel.TransactionSendStatus status = DraftViewModel.TransactionSendStatus.SUCCESSFUL_SEND_CAN_SIGN;

                // Log analytics
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_SEND_BUTTON, null); // The 'Send' button on the top-right corner of the 'Prepare transaction' screen has been pressed/tapped

                // Without a "status" key the send is treated as SUCCESSFUL_SEND_CAN_SIGN; a status
                // name that is not a constant makes valueOf throw.
                if (result.containsKey("status")) {
                    // The status is stored in the map as the enum constant's name.
                    status = DraftViewModel.TransactionSendStatus.valueOf((String)result.get("status"));
                }
                switch (status)
                {
                    // The sender may sign now: the display mode and side panel switch to signing,
                    // and a dialog asks whether to start.
                    case SUCCESSFUL_SEND_CAN_SIGN: {

                        // Initialize updatePanel parameters
                        SidePanelView.PanelType newPanelType = getRequiredPanelType();
                        SidePanelView.PanelMode newPanelMode = getRequiredPanelMode();
                        // A null type means no transaction is held; returning skips the mode
                        // change, the dialog and the listener call.
                        if (newPanelType == null) {
                            return;
                        }

                        // Set display mode
                        TransactionViewModel.DisplayMode displayMode = TransactionViewModel.getDisplayMode(transaction, document);
                        // The local displayMode shadows the field; setDisplayMode is what stores
                        // the new mode on the field.
                        setDisplayMode(displayMode);

                        // Reload side panel
                        updatePanel(newPanelType, newPanelMode, true);

                        // Present dialog to notify customer that the transaction has been sent for signing
                        GeneralDialogBoxView notificationAlert = GeneralDialogBoxView.startSigningTransaction(this);
                        // The dialog's confirm is handled as
                        // START_SIGNING_TRANSACTION_AFTER_BEING_SENT in
                        // dialogLayerView_onConfirmButtonTapped, and its cancel exits the SDK.
                        notificationAlert.setListener(dialogLayerView);
                        dialogLayerView.buildInDialogView(notificationAlert, true, null);

                        // The listener hears of the send in both successful branches, here after
                        // the dialog is built.
                        if (RenbeDex.getInstance().getListener() != null && transaction != null) {
                            RenbeDex.getInstance().getListener().didSendTransactionForSigning(transaction.getId(), transaction.getName());
                        }
                        break;
                    }
                    // The send worked but the current person has no signing turn, so the session
                    // ends after the listener is told.
                    case SUCCESSFUL_SEND_CAN_NOT_SIGN: {
                        if (RenbeDex.getInstance().getListener() != null && transaction != null) {
                            RenbeDex.getInstance().getListener().didSendTransactionForSigning(transaction.getId(), transaction.getName());
                        }
                        exitSDK(false); // Transaction successfully sent, but current customer role must not sign, so they exit now
                        break;
                    }
                    case FAILED_SEND: {
                        // Get transaction send error (all error cases are handled below)
                        DraftViewModel.TransactionSendError sendError = DraftViewModel.TransactionSendError.TRANSACTION_EMPTY;
                        // Without an "error" key the failure is reported as an empty transaction.
                        if (result.containsKey("error")) {
                            sendError = DraftViewModel.TransactionSendError.valueOf((String)result.get("error"));
                        }

                        // Display appropriate warning message that coincides with the error message
                        switch (sendError)
                        {
                            // The OK button of each failure alert only dismisses it; the user
                            // stays on the preparation screen to fix the problem.
                            case TRANSACTION_EMPTY: {
                                GeneralDialogBoxView emptyTransactionWarning = GeneralDialogBoxView.failureNotification(this, null, getResources().getString(R.string.sendError_emptyTransaction), GeneralDialogBoxView.ButtonType.OK);
                                emptyTransactionWarning.setListener(dialogLayerView);
                                dialogLayerView.buildInDialogView(emptyTransactionWarning, true, null);
                                break;
                            }
                            // The redraw lets the fields show their error markers behind the
                            // alert.
                            case TRANSACTION_HAS_ERROR_IN_FIELD: {
                                GeneralDialogBoxView incompleteFieldsWarning = GeneralDialogBoxView.failureNotification(this, null, getResources().getString(R.string.sendError_incompleteFields), GeneralDialogBoxView.ButtonType.OK);
                                incompleteFieldsWarning.setListener(dialogLayerView);
                                dialogLayerView.buildInDialogView(incompleteFieldsWarning, true, null);

                                // Redraw to show the error messages on the fields
                                documentViewer.redraw();
                                break;
                            }
                            // A due date in the past is reported the same way, with a redraw to
                            // mark the fields.
                            case DUE_DATE_IN_PAST: {
                                GeneralDialogBoxView warning = GeneralDialogBoxView.failureNotification(this, null, getResources().getString(R.string.sendError_dueDateInPast), GeneralDialogBoxView.ButtonType.OK);
                                warning.setListener(dialogLayerView);
                                dialogLayerView.buildInDialogView(warning, true, null);

                                // Redraw to show the error messages on the fields
                                documentViewer.redraw();
                                break;
                            }
                        }
                        break;
                    }
                }
        		// Ends the NEXT case; the nested switches above only break out of themselves.
        		break;
            }
            // Confirms the current document through the view model; updates come back as
            // broadcasts.
            case CONFIRM: {
                TransactionViewModel.confirmDocument(transaction);
                AnalyticsTracker.logEvent(Event.SIGNING_CEREMONY_CONFIRM_DOCUMENT, null); // Fired after a "Confirm" button tap on the top Action Bar.
                break;
            }
            case DOCUMENTS: {
                // Switches the navigator to its documents list; the analytics event depends on
                // whether the screen is in preparation or signing.
                documentNavigatorFragment.setNavigatorPresentationMode(DocumentNavigator.NavigatorPresentationMode.DOCUMENTS);
                if (displayMode == TransactionViewModel.DisplayMode.EDIT || displayMode == TransactionViewModel.DisplayMode.EDIT_DISABLED) {
                   AnalyticsTracker.logEvent(Event.PREPARE_PAGE_LIST_MODE, null); // The "List mode" (ie hamburger) button in the navigation bar is tapped at the 'Prepare transaction' screen.
                }
                else if (displayMode == TransactionViewModel.DisplayMode.SIGNING)
                {
                    AnalyticsTracker.logEvent(Event.SIGNING_CEREMONY_LIST_MODE, null); // Fired after a "List mode" (ie hamburger) button tap.
                }
                break;
            }
            case THUMBNAILS: {
                // Switches the navigator to its thumbnail grid, logging the preparation or signing
                // event.
                documentNavigatorFragment.setNavigatorPresentationMode(DocumentNavigator.NavigatorPresentationMode.THUMBNAILS);
                if (displayMode == TransactionViewModel.DisplayMode.EDIT || displayMode == TransactionViewModel.DisplayMode.EDIT_DISABLED) {
                    AnalyticsTracker.logEvent(Event.PREPARE_PAGE_GRID_MODE, null); // The "Grid mode" button in the navigation bar is tapped at the 'Prepare transaction' screen.
                }
                else if (displayMode == TransactionViewModel.DisplayMode.SIGNING)
                {
                    AnalyticsTracker.logEvent(Event.SIGNING_CEREMONY_GRID_MODE, null); // Fired after a "Grid mode" button tap.
                }
                break;
            }
            case SUMMARY: {
                // The spinner stays until the SHOW_EVIDENCE_SUMMARY broadcast, which hides it and
                // opens the PDF or an error alert.
                showLoadingSpinner();
                TransactionViewModel.requestEvidenceSummaryPDF(transaction);
                break;
            }
            case COMPLETE_TRANSACTION: {
                // Completion is requested from the view model; the resulting state change arrives
                // as a broadcast.
                TransactionViewModel.completeTransaction(transaction);
                break;
            }
            // No action is taken for MAXIMIZE, MINIMIZE or any other icon.
            case MAXIMIZE: {
                break;
            }
            case MINIMIZE: {
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Toggles the navigator. Closing slides the viewer back and restores the side panel, bottom
     * panel and order banner; opening hides those and slides the viewer down under the navigator.
     */
    private void titleButtonAction() {
        if (navigatorShowing) {
            // The navigator builds out and the viewer slides back over the same 300 ms.
            documentNavigatorFragment.buildOutAnimated(true, DOCUMENT_NAVIGATOR_ANIMATION_DURATION);
            // The panel is set to the mode the current display mode requires, not to
            // lastPanelMode.
            sidePanelView.setMode(getRequiredPanelMode(), true);
            hideDocumentNavigator(true, new Runnable() {
                @Override
                public void run() {
                    // Runs once the viewer is back at translation 0, so the capture sees the
                    // document rather than the navigator.
                    captureScreenshotForBrowsingDocuments();

                    // The accept panel and order banner are only restored for a signing session,
                    // following the same rules as manageBottomPanel and manageDocumentOrderBanner.
                    if (MainActivity.this.displayMode == TransactionViewModel.DisplayMode.SIGNING) {
                        if (TransactionViewModel.canAcceptDocument(transaction, documentViewer.getCurrentDocument())) {
                            showBottomPanelAnimated(true, null);
                        }
                        if (TransactionViewModel.hasPreviouslyUnsignedDocument(transaction, documentViewer.getCurrentDocument())) {
                            presentDocumentOrderBanner(null);
                        }
                    }
                }
            });
        }
        else
        {
            // The panel's mode is saved before it is hidden, so a later restore has something to
            // return to.
            lastPanelMode = sidePanelView.getMode(); // Cache for later
            sidePanelView.setMode(SidePanelView.PanelMode.GONE, true); // Hide the SidePanelView
            // The navigator builds in while the viewer slides down by the navigator's height.
            documentNavigatorFragment.buildInAnimated(true, DOCUMENT_NAVIGATOR_ANIMATION_DURATION);

            // Log analytics event
            if (displayMode == TransactionViewModel.DisplayMode.EDIT) {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_OPEN_DOCUMENT_LIST, null); // The document title text button in the navigation bar is tapped at the 'Prepare transaction' screen.
            }
            else if (displayMode == TransactionViewModel.DisplayMode.SIGNING) {
                AnalyticsTracker.logEvent(Event.SIGNING_CEREMONY_OPEN_DOCUMENT_LIST, null); // Fired when the document title is tapped.
            }

            // Ensure we reveal the DocumentNavigator view and hide the DocumentViewer view
            revealDocumentNavigator(true, null);

            // Hide bottom panel if it is revealed or is about to be revealed
            hideBottomPanelAnimated(true, null);

            // Will not handle completion when moving to the DocumentNavigator, but simply dismiss the banners
            dismissAllBanners(null);
        }

        // Flipped after either branch has run, so inside the branches navigatorShowing still holds
        // the old state, and the title and right button below read the new one.
        navigatorShowing = !navigatorShowing; // Toggle the flag
        // The icon switches between MAXIMIZE and MINIMIZE based on the flag just flipped.
        setTitleForTopBarButton(currentDocumentName, true); // Update the title button (and make sure the appropriate state respective to "navigatorShowing" is shown)
        // Switches the right button to the navigator's modes when opening, or back to the display
        // mode's icon when closing.
        updateTopBarRightButton(); // Update the right button
    }

    // endregion

    // region Document Navigator visibility management

    private void revealDocumentNavigator(boolean animated, @Nullable final Runnable completion) {
        // Make sure latest frame is properly reflected in the DocumentNavigator UI
        updateDocumentNavigator();

        // Keep a reference to the height under which the DocumentNavigator is placed (and hidden)
        final float heightToHideDocumentViewerUnder = documentNavigatorFragment.getHeight();

        // The viewer is moved rather than the navigator, so the navigator stays in place
        // underneath and is uncovered as the viewer slides down.
        if (animated) {
            // A mild acceleration over 300 ms; the completion runs only after the slide ends.
            documentViewer.animate().setDuration(DOCUMENT_NAVIGATOR_ANIMATION_DURATION).setInterpolator(new AccelerateInterpolator(0.3F)).translationY(heightToHideDocumentViewerUnder).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (completion != null) {
                        completion.run();
                    }
                }
            });
        }
        else {
            // Without animation the viewer jumps at once and the completion runs synchronously.
            documentViewer.setTranslationY(heightToHideDocumentViewerUnder);
            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * Restores the viewer to translation 0, which is what isDocumentViewerShowing checks.
     */
    private void hideDocumentNavigator(boolean animated, @Nullable final Runnable completion) {
        Runnable animateBlock = new Runnable() {
            @Override
            public void run() {
                // The end block sets exactly 0, so the float comparison in isDocumentViewerShowing
                // succeeds after the animation.
                documentViewer.setTranslationY(0);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // Uses the same duration and interpolator as the reveal so opening and closing look
            // symmetric.
            documentViewer.animate().setDuration(DOCUMENT_NAVIGATOR_ANIMATION_DURATION).setInterpolator(new AccelerateInterpolator(0.3F)).translationY(0).withEndAction(animateBlock);
        }
        else {
            animateBlock.run();
        }
    }

    /**
     * Updates the DocumentNavigator UI with the current frame from the document viewer.
     */
    private void updateDocumentNavigator() {
        // Both indexes are zero-based positions read from the viewer; the navigator uses them to
        // mark the current document and page.
        int documentIndex = documentViewer.getDocumentIndex();
        int pageIndex = documentViewer.getDocumentPageIndex();
        // Called before every reveal and on each page change, so the navigator always opens at the
        // viewer's current page.
        documentNavigatorFragment.setCurrentDocumentIndexes(documentIndex, pageIndex);
    }

    // endregion

    // region Side Panel

    /**
     * Sets up the panel size and type for the current transaction/recipient and mode.
     */
    private void setupSidePanel() {
        // The mode and type both come from the view model's current display mode, not from the
        // displayMode field.
        SidePanelView.PanelMode newPanelMode = getRequiredPanelMode();
        SidePanelView.PanelType newPanelType = getRequiredPanelType();
        // A null type means no transaction is held, so the panel is left as it is.
        if (newPanelType == null) {
            return;
        }

        updatePanel(newPanelType, newPanelMode, true);
    }

    /**
     * Maps the transaction's current display mode to how much of the side panel is shown.
     */
    private SidePanelView.PanelMode getRequiredPanelMode() {
        // With no transaction the panel is hidden.
        if (transaction == null) {
            return SidePanelView.PanelMode.GONE;
        }

        // MINIMIZED stays as the default for any mode not matched below.
        SidePanelView.PanelMode newPanelMode = SidePanelView.PanelMode.MINIMIZED;
        TransactionViewModel.DisplayMode currentDisplayMode = TransactionViewModel.getDisplayMode(transaction, document);
        switch (currentDisplayMode)
        {
            case NONE: {
                newPanelMode = SidePanelView.PanelMode.GONE;
                break;
            }
            case EDIT: {
                newPanelMode = SidePanelView.PanelMode.MINIMIZED;
                break;
            }
            case EDIT_DISABLED: {
                newPanelMode = SidePanelView.PanelMode.GONE;
                break;
            }
            case SIGNING: {
                // An in-person ceremony keeps the panel minimized even when role switching is
                // unavailable, since the signers hand the device to each other.
                if (transaction != null && transaction.getSettings() != null && transaction.getSettings().getCeremony() != null && transaction.getSettings().getCeremony().isInPerson()) {
                    newPanelMode = SidePanelView.PanelMode.MINIMIZED;
                }
                else if (TransactionViewModel.isRoleSwitchingAvailable(transaction) == false) {
                    newPanelMode = SidePanelView.PanelMode.GONE;
                }
                else
                {
                    newPanelMode = SidePanelView.PanelMode.MINIMIZED;
                }
                break;
            }
            // Waiting for completion and completed both hide the panel, since no role switching or
            // field placement happens in those modes.
            case WAITING_FOR_COMPLETION: {
                newPanelMode = SidePanelView.PanelMode.GONE;
                break;
            }
            case COMPLETED: {
                newPanelMode = SidePanelView.PanelMode.GONE;
                break;
            }
            default: {
                break;
            }
        }
        return newPanelMode;
    }

    /**
     * Returns null only when no transaction is held; callers treat null as a signal to leave the
     * panel untouched.
     */
    @Nullable
    private SidePanelView.PanelType getRequiredPanelType() {
        // Every non-null return is either SIGNERS_ONLY or SIGNERS_AND_FIELDS.
        if (transaction == null) {
            return null;
        }

        // Only the editing modes show preparation fields; every other mode lists signers only.
        SidePanelView.PanelType newPanelType = SidePanelView.PanelType.SIGNERS_ONLY;
        TransactionViewModel.DisplayMode currentDisplayMode = TransactionViewModel.getDisplayMode(transaction, document);
        switch (currentDisplayMode)
        {
            case NONE: {
                newPanelType = SidePanelView.PanelType.SIGNERS_ONLY;
                break;
            }
            case EDIT: {
                newPanelType = SidePanelView.PanelType.SIGNERS_AND_FIELDS;
                break;
            }
            case EDIT_DISABLED: {
                newPanelType = SidePanelView.PanelType.SIGNERS_AND_FIELDS;
                break;
            }
            case SIGNING: {
                newPanelType = SidePanelView.PanelType.SIGNERS_ONLY;
                break;
            }
            case WAITING_FOR_COMPLETION: {
                newPanelType = SidePanelView.PanelType.SIGNERS_ONLY;
                break;
            }
            case COMPLETED: {
                newPanelType = SidePanelView.PanelType.SIGNERS_ONLY;
                break;
            }
            default: {
                break;
            }
        }
        return newPanelType;
    }

    /**
     * Fills the side panel with roles, the selected role and preparation fields, then applies the
     * type, refreshes and sets the mode in that order.
     */
    private void updatePanel(@NonNull SidePanelView.PanelType newPanelType, @NonNull SidePanelView.PanelMode newPanelMode, boolean animated) {
        if (transaction == null) {
            return;
        }

        // Fetch current recipients and fields list depending on the current mode
        List<Role> rolesToDisplay;
        // The roles list is chosen by the displayMode field, so callers should apply the new mode
        // before calling this.
        switch (displayMode)
        {
            case EDIT:
            case EDIT_DISABLED: {
                // Preparing mode - present roles for document preparation
                rolesToDisplay = DraftViewModel.rolesForEditSession(transaction);
                break;
            }
            case SIGNING: {
                // Signing mode - present roles for signing
                rolesToDisplay = TransactionViewModel.rolesDisplayList(transaction);
                break;
            }
            // Modes other than EDIT, EDIT_DISABLED and SIGNING list the signing-session roles.
            default:
                // Otherwise, refresh with signing session roles
                rolesToDisplay = TransactionViewModel.rolesForSigningSession(transaction);
                break;
        }
        // A null list leaves the panel exactly as it was, including its mode.
        if (rolesToDisplay == null) {
            return;
        }

        // Set recipients and select appropriate role index
        sidePanelView.setRoles((ArrayList<Role>)rolesToDisplay);
        // The selected index comes from the view model, so the highlighted role matches the
        // transaction's current role.
        int selectedIndex = TransactionViewModel.getRoleDisplayIndex(transaction);
        sidePanelView.setCurrentRoleIndex(selectedIndex);
        // Preparation fields come from the stored identity, so this line expects
        // Identity.getIdentity() to return an identity.
        sidePanelView.setPreparationFields(Identity.getIdentity().getPreparationFields());

        // The type is set before refreshPanel so the refresh draws the right set of sections.
        sidePanelView.setType(newPanelType);
        sidePanelView.refreshPanel();
        sidePanelView.setMode(newPanelMode, animated);
        // Recorded so a later restore, such as after a field-frame drag, returns to this mode.
        lastPanelMode = newPanelMode;
    }

    // endregion

    // region Bottom Panel

    private void showBottomPanelAnimated(boolean animated, @Nullable final Runnable completion) {
        // Start animation
        Runnable endBlock = new Runnable() {
            // The panel is shown by moving it back to translation 0; the end block pins the final
            // value in case the animation was interrupted.
            @Override
            public void run() {
                bottomPanel.setTranslationY(0);
                if (completion != null) {
                    completion.run();
                }
            }
        };
        // The same duration is used for showing and hiding.
        if (animated) {
            bottomPanel.animate().setDuration(BOTTOM_PANEL_ANIMATION_DURATION).translationY(0).withEndAction(endBlock);
        }
        else {
            endBlock.run();
        }
    }

    /**
     * Hides the panel by moving it down rather than changing visibility, so it keeps its layout
     * and can slide back in.
     */
    private void hideBottomPanelAnimated(boolean animated, @Nullable final Runnable completion) {
        // 75 dp converted to pixels, so the offset is the same physical distance on every screen
        // density.
        final float destinationTrY = Util.convertDpToPixel(75.0F); // a bit more than the height of the bottom bar

        // Build completion block
        Runnable endBlock = new Runnable() {
            @Override
            public void run() {
                bottomPanel.setTranslationY(destinationTrY);
                if (completion != null) {
                    completion.run();
                }
            }
        };
        if (animated) {
            bottomPanel.animate().setDuration(BOTTOM_PANEL_ANIMATION_DURATION).translationY(destinationTrY).withEndAction(endBlock);
        }
        else {
            endBlock.run();
        }
    }

    // endregion

    // region Banners

    private void manageBottomPanel(Document currentDocument) {
        // The accept panel is shown only in signing mode and only when the view model allows
        // accepting the given document; otherwise it slides away.
        if (TransactionViewModel.canAcceptDocument(transaction, currentDocument) && displayMode == TransactionViewModel.DisplayMode.SIGNING) {
            showBottomPanelAnimated(true, null);
        }
        else {
            hideBottomPanelAnimated(true, null);
        }
    }

    /**
     * Shows the order banner when a document earlier in the signing order is still unsigned, and
     * removes it otherwise.
     */
    private void manageDocumentOrderBanner(Document currentDocument) {
        // Passing null as the completion leaves the banner's lifetime to its own timer and to the
        // dismiss calls.
        if (TransactionViewModel.hasPreviouslyUnsignedDocument(transaction, currentDocument)) {
            presentDocumentOrderBanner(null);
        }
        else {
            dismissDocumentOrderBanner(null);
        }
    }

    /**
     * Shows one banner telling the signer to finish earlier documents; a second call while one is
     * still present does nothing.
     */
    private void presentDocumentOrderBanner(@Nullable final Runnable completion) {
        // Build text based on device type
        String messageString;
        // Tablet and phone use different strings, presumably because the banner has different
        // space on each.
        if (Util.isTablet()) {
            messageString = getResources().getString(R.string.completePreviousDocs_tablet);
        }
        else {
            messageString = getResources().getString(R.string.completePreviousDocs_phone);
        }

        // Check if banner view already shown
        for (int i = 0; i < bannerPlaceholder.getChildCount(); i++) { // Loop through all subviews of the container view and look for a BannerNotificationView that matches the notification identifier we want to present
            // Every child of the placeholder is cast to BannerNotificationView, so only banner
            // views may be added to it.
            BannerNotificationView bannerNotificationView = (BannerNotificationView)bannerPlaceholder.getChildAt(i);
            if (bannerNotificationView.getNotification() != null && bannerNotificationView.getNotification().getAction() != null) {
                BannerTapAction notificationTapAction = (BannerTapAction)bannerNotificationView.getNotification().getAction();
                // A banner whose action is SCROLL_TO_PENDING_DOCUMENT is already up, so no
                // duplicate is added.
                if (notificationTapAction == BannerTapAction.SCROLL_TO_PENDING_DOCUMENT) {
                    return;
                }
            }
        }

        // Construct banner notification and display
        BannerNotification layoutNotification = new BannerNotification(messageString, BannerTapAction.SCROLL_TO_PENDING_DOCUMENT.getIcon(), 0, BannerNotification.Type.TOAST, BannerTapAction.SCROLL_TO_PENDING_DOCUMENT);
        // The side panel is hidden while the banner is shown; dismissDocumentOrderBanner brings it
        // back.
        sidePanelView.setMode(SidePanelView.PanelMode.GONE, true); // Hide the SidePanelView
        presentBannerViewWithNotification(layoutNotification, true, completion);
    }

    /**
     * Dismisses every order banner and, if any was found, restores the side panel to its required
     * mode.
     */
    private void dismissDocumentOrderBanner(@Nullable Runnable completion)
    {
        // Dismiss BannerNotificationView instances
        boolean dismissedNotification = false;
        for (int i = 0; i < bannerPlaceholder.getChildCount(); i++) { // Loop through all subviews of the container view and look for a BannerNotificationView that matches the notification identifier we want to dismiss
            BannerNotificationView bannerNotificationView = (BannerNotificationView)bannerPlaceholder.getChildAt(i);
            // The completion is handed only to the last child's dismissal; views are removed in
            // the animation's end action, so child indexes do not change during this loop.
            boolean isLast = i == bannerPlaceholder.getChildCount() - 1; // Mark the last element to perform final completion
            if (bannerNotificationView != null && bannerNotificationView.getNotification() != null && bannerNotificationView.getNotification().getAction() != null) {
                BannerTapAction notificationTapAction = (BannerTapAction)bannerNotificationView.getNotification().getAction();
                if (notificationTapAction == BannerTapAction.SCROLL_TO_PENDING_DOCUMENT) {
                    // Earlier matches get a null completion, so the caller's completion runs at
                    // most once.
                    if (isLast) {
                        dismissBannerView(bannerNotificationView, true, false, completion);
                    }
                    else {
                        dismissBannerView(bannerNotificationView, true, false, null);
                    }
                    dismissedNotification = true;
                }
            }
        }

        // Show SidePanelView?
        if (dismissedNotification) {
            // The panel comes back only when a banner was actually dismissed, so calling this with
            // no banner up leaves the panel alone.
            sidePanelView.setMode(getRequiredPanelMode(), true);
        }
    }

    /**
     * Dismisses every banner regardless of its action; unlike dismissDocumentOrderBanner, it does
     * not restore the side panel.
     */
    private void dismissAllBanners(@Nullable Runnable completion)
    {
        // Loop through BannerNotificationView instances and dismiss them
        for (int i = 0; i < bannerPlaceholder.getChildCount(); i++) {
            BannerNotificationView bannerNotificationView = (BannerNotificationView)bannerPlaceholder.getChildAt(i);
            boolean isLast = i == bannerPlaceholder.getChildCount() - 1; // Mark the last element to perform final completion
            // As in the order-banner loop, only the last child's dismissal gets the completion.
            if (isLast) {
                dismissBannerView(bannerNotificationView, true, false, completion);
            }
            else {
                dismissBannerView(bannerNotificationView, true, false, null);
            }
        }
    }

    /**
     * Adds a banner above the placeholder's top edge and slides it down; its timer starts only
     * when it has arrived.
     */
    private void presentBannerViewWithNotification(BannerNotification notification, boolean animated, @Nullable final Runnable completion)
    {
        final BannerNotificationView bannerView = new BannerNotificationView(this);
        bannerView.setNotification(notification);
        bannerView.setDismissed(false);
        bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts one placeholder height above its final place, so it slides in from off the top.
        bannerView.setTranslationY(-bannerPlaceholder.getHeight());
        bannerView.setListener(this);

        Runnable perform = new Runnable() {
            @Override
            public void run() {
                bannerView.setTranslationY(0);
                // The timer's end calls bannerNotificationViewTimedOut, which slides the banner
                // back up and removes it.
                bannerView.startTimer();
                if (completion != null) {
                    completion.run();
                }
            }
        };

        // Add subview
        bannerPlaceholder.addView(bannerView);

        // Animate
        if (animated) {
            // Decelerates so the banner slows down as it arrives.
            bannerView.animate().setDuration(BANNER_ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator()).translationY(0).withEndAction(perform);
        }
        else {
            perform.run();
        }
    }

    /**
     * Dismissals are idempotent: the first call marks the banner, and any later call for the same
     * banner returns at once.
     */
    private void dismissBannerView(final BannerNotificationView bannerView, boolean animated, boolean scaleDown, @Nullable final Runnable completion) {
        // This also covers a banner that has been marked but whose animation has not finished
        // removing it yet.
        if (bannerView.isDismissed()) {
            return;
        }
        bannerView.setDismissed(true);

        // Remove subview following animation
        Runnable perform = new Runnable() {
            @Override
            public void run() {
                // Reset to its off-screen place before removal, so the scale-down dismissal leaves
                // no stray translation.
                bannerView.setTranslationY(-bannerPlaceholder.getHeight());
                bannerPlaceholder.removeView(bannerView);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // Taps use the scale-and-fade dismissal; timeouts and programmatic dismissals slide
            // the banner back up.
            if (scaleDown) {
                bannerView.animate().setDuration(BANNER_ANIMATION_DURATION).scaleX(0.8f).scaleY(0.8f).alpha(0.0F).withEndAction(perform);
            }
            else {
                // The slide-out takes 350 * 0.6 = 210 ms and accelerates away.
                bannerView.animate().setDuration((long)(BANNER_ANIMATION_DURATION * 0.6f)).setInterpolator(new AccelerateInterpolator()).translationY(-bannerPlaceholder.getHeight()).withEndAction(perform);
            }
        }
        else {
            perform.run();
        }
    }

    // endregion

    // region Dialogs and Alerts

    private void presentConfirmSignaturesDialog() {
        // Builds a yes/no dialog; its OK lands in the CONFIRM_SIGNATURES branch of
        // dialogLayerView_onConfirmButtonTapped.
        String message = getResources().getString(R.string.confirmSignaturesMessage);
        // The last argument is null, so no extras travel with this dialog.
        GeneralDialogBoxView confirmAlert = GeneralDialogBoxView.generalYesNoDialog(this, null, message, GeneralDialogBoxView.ButtonType.OK, GeneralDialogBoxView.ButtonType.CANCEL, null);
        // The type, not the text, is what the confirm handler switches on.
        confirmAlert.setType(GeneralDialogBoxView.DialogType.CONFIRM_SIGNATURES);
        confirmAlert.setListener(dialogLayerView);

        dialogLayerView.buildInDialogView(confirmAlert, true, null);
    }

    // endregion

    // region Analytics

    private void reportAdditionOfFieldForAnalytics(@NonNull UserPreparationField fieldWeAdded) {
        // Get correspondent event
        switch (fieldWeAdded.getType())
        {
            // All four signature types report the same event; field types not listed log nothing.
            case SIGNATURE:
            case SIGNATURE_INITIAL:
            case SIGNATURE_CAPTURE:
            case SIGNATURE_CLICK: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_SIGNATURE, null); // A new signature field is added.
                break;
            }
            case LABEL: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_LABEL, null); // A new label field is added.
                break;
            }
            case TEXTFIELD: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_TEXT_FIELD, null); // A new text field is added.
                break;
            }
            case DATE_FIELD: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_DATE_FILED, null); // A new date field is added.
                break;
            }
            case TEXTAREA: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_TEXT_AREA, null); // A new text area is added.
                break;
            }
            case LIST: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_LIST, null); // A new list is added.
                break;
            }
            case CHECKBOX: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_CHECKBOX, null); // A new checkbox is added.
                break;
            }
            case RADIO: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_RADIO, null); // A new radio is added.
                break;
            }
            case CUSTOM: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_CUSTOM_FILED, null); // A new custom field is added.
                break;
            }
            case AUTOFILLED_DATE: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_SIGNING_DATE, null); // A new field to capture the signing date is added.
                break;
            }
            case AUTOFILLED_SIGNERNAME: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_SIGNER_NAME, null); // A new recipient name field is added.
                break;
            }
            case AUTOFILLED_TITLE: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_SIGNER_TITLE, null); // A new recipient title field is added.
                break;
            }
            case AUTOFILLED_COMPANY: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_ADD_SIGNER_COMPANY,null); // A new recipient company field is added.
                break;
            }
        }
    }

    /**
     * Maps a deleted field's type to the matching deletion event; types not listed log nothing.
     */
    private void reportDeletionOfFieldForAnalytics(@NonNull Field fieldWeDeleted) {
        switch (fieldWeDeleted.getFieldType())
        {
            case SIGNATURE:
            case SIGNATURE_INITIAL:
            case SIGNATURE_CAPTURE:
            case SIGNATURE_CLICK: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_SIGNATURE, null); // A signature field is deleted.
                break;
            }
            case LABEL: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_LABEL, null); // A label field is deleted.
                break;
            }
            case TEXTFIELD: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_TEXT_FIELD, null); // A text field is deleted.
                break;
            }
            case DATE_FIELD: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_DATE_FIELD, null); // A date field is deleted.
                break;
            }
            case TEXTAREA: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_TEXT_AREA, null); // A text area is deleted.
                break;
            }
            case LIST: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_LIST, null); // A list is deleted.
                break;
            }
            case CHECKBOX: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_CHECKBOX, null); // A checkbox is deleted.
                break;
            }
            case RADIO: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_RADIO, null); // A radio is deleted.
                break;
            }
            case CUSTOM: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_CUSTOM_FIELD, null); // A custom field is deleted.
                break;
            }
            case AUTOFILLED_DATE: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_SIGNING_DATE, null); // A field to capture the signing date is deleted.
                break;
            }
            case AUTOFILLED_SIGNERNAME: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_SIGNER_NAME, null); // A recipient name field is deleted.
                break;
            }
            case AUTOFILLED_TITLE: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_SIGNER_TITLE, null); // A recipient title field is deleted.
                break;
            }
            case AUTOFILLED_COMPANY: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_DELETE_SIGNER_COMPANY,null); // A recipient company field is deleted.
                break;
            }
        }
    }

    /**
     * Called when a field-frame drag ends; it logs nothing.
     */
    private void reportChangingOfFieldFrameForAnalytics()
    {
    }

    /**
     * Only the three signature types offered by the field menu log an event, each with a label
     * that names the new type.
     */
    private void reportChangeOfSignatureTypeForAnalytics(Field.FieldType newFieldType) {
        switch (newFieldType)
        {
            case SIGNATURE_CAPTURE: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_CHANGE_SIGNATURE_TYPE, "Hand Drawn Signature"); // A signature field is changed to hand drawn signature type.
                break;
            }
            case SIGNATURE_CLICK: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_CHANGE_SIGNATURE_TYPE, "Click To Sign"); // A signature field is changed to click to sign type.
                break;
            }
            case SIGNATURE_INITIAL: {
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_CHANGE_SIGNATURE_TYPE, "Click To Initials"); // A signature field is changed to click to initial type.
                break;
            }
        }
    }

    /**
     * Logs one event whatever the field's type; the field argument does not change the event.
     */
    private void reportOpeningOfFieldSettingsViewForAnalytics(@NonNull Field fieldToModify) {
        AnalyticsTracker.logEvent(Event.PREPARE_PAGE_OPEN_FIELD_SETTINGS, null); // The field settings menu is shown for a particular field, allowing the user to modify its settings.
    }

    // endregion

    // region DocumentViewerListener protocol

    @Override
    public void documentViewer_loadingDidFinish() {
        // The spinner shown during a fetch is hidden here, and the navigator's adapter is built
        // only once the viewer has its documents.
        hideLoadingSpinner();

        // With no transaction held the navigator stays without an adapter.
        if (transaction != null) {
            documentNavigatorFragment.setupAdapter(transaction);
        }
    }

    /**
     * A failed load ends the session, since nothing can be shown.
     */
    @Override
    public void documentViewer_loadingDidFail() {
        hideLoadingSpinner();
        exitSDK(false);
    }

    /**
     * Called whenever the viewer shows a different document; it updates the static document, the
     * display mode, panels, banner, title and screenshot.
     */
    @Override
    public void documentViewer_didChangeToNewDocument(Document newDocument) {
        // Stored in the static holder, so every later getDisplayMode call sees the new document.
        MainActivity.document = newDocument;
        TransactionViewModel.DisplayMode newDisplayMode = TransactionViewModel.getDisplayMode(transaction, document);
        // Only a changed mode reloads the side panel and the viewer's mode, which avoids
        // rebuilding the panel on every document change.
        if (newDisplayMode != displayMode) {
            displayMode = newDisplayMode;
            setupSidePanel();
            // Set directly rather than through setDisplayMode, so the panel follows
            // setupSidePanel's rules here.
            documentViewer.setDisplayMode(displayMode);
        }

        // Manage the BottomPanelView and DocumentOrderBanner
        if (isDocumentViewerShowing()) {
            manageBottomPanel(document);
            manageDocumentOrderBanner(document);
        }

        // The name is cached for the title toggles in titleButtonAction.
        currentDocumentName = document.getName();
        setTitleForTopBarButton(document.getName(), true);
        updateTopBarRightButton();
        // Each document change is recorded as browsing evidence, after the delays worked out in
        // captureScreenshotForBrowsingDocuments.
        captureScreenshotForBrowsingDocuments();
    }

    @Override
    public void documentViewer_userDidSelectField(Field selectedField) {
        // Update approval
        approval = selectedField.getApproval();

        // Refresh View
        sidePanelView.refreshPanel();

        // Keep the current role
        Role roleToSwitchTo = selectedField.getRole();
        // The panel's current role may be null before any role is shown.
        Role currentRole = sidePanelView.getCurrentRole();
        // Switches only when the selected field belongs to a different role, so selecting fields
        // of the current role does not reload the panel.
        if (roleToSwitchTo != null && (currentRole == null || !currentRole.equals(roleToSwitchTo))) {
            sidePanelView.switchToRole(roleToSwitchTo);
        }
        // A selection can change what the button should offer, so it is refreshed each time.
        updateTopBarRightButton();
    }

    /**
     * Field taps are handled only in EDIT and SIGNING; in EDIT_DISABLED, waiting and completed
     * modes they do nothing.
     */
    @Override
    public void documentViewer_userDidTapField(Field field) {
        // Reads the stored displayMode, which is updated on each document change.
        switch (displayMode)
        {
            case EDIT: {
                handleTappingFieldForModeEdit(field);
                break;
            }
            case SIGNING: {
                handleTappingFieldForModeSigning(field);
                break;
            }
        }
    }

    /**
     * The viewer asks before showing its document-change toast, and it is suppressed while the
     * navigator is open.
     */
    @Override
    public boolean documentViewer_shouldShowToastForDocumentChange() {
        return !navigatorShowing;
    }

    /**
     * Keeps the navigator, the evidence screenshots and the accept panel in step with the page
     * being shown.
     */
    @Override
    public void documentViewer_currentlyShowingPageChanged(int documentIndex, int documentPageIndex, int docRoundedPageIndex) {
        // Update the document navigator
        updateDocumentNavigator();

        // Capture the newly shown page
        captureScreenshotForBrowsingDocuments();

        // Show Accept button on the bottom panel?
        if (documentViewer.getDocumentPageIndex() == (documentViewer.getCurrentDocument().getPages().size() - 1)) {
            // On the last page the panel offers ACCEPT; on any other page it shows
            // SCROLL_TO_ACCEPT. Example: a 3-page document has indexes 0 to 2, so index 2 shows
            // ACCEPT.
            bottomPanel.setType(BottomPanelView.BottomPanelType.ACCEPT, true, null);
        }
        else {
            bottomPanel.setType(BottomPanelView.BottomPanelType.SCROLL_TO_ACCEPT, true, null);
        }
    }

    /**
     * Thumbnails are generated apart from the page display, so the navigator refreshes only when
     * the viewer asks for it.
     */
    @Override
    public void documentViewer_didFinishGeneratingThumbnails(boolean shouldRefreshNavigator) {
        if (shouldRefreshNavigator) {
            documentNavigatorFragment.refresh();
        }
    }

    /**
     * A field's frame is being moved or resized, so the side panel is dismissed to free the
     * screen.
     */
    @Override
    public void documentViewer_updatingFieldFrameDidBegin(Field field) {
        // The mode is cached here and restored by documentViewer_updatingFieldFrameDidEnd.
        lastPanelMode = sidePanelView.getMode(); // Cache the mode
        sidePanelView.setMode(SidePanelView.PanelMode.DISMISSED, true); // Dismiss
    }

    /**
     * Restores the panel mode saved when the drag began.
     */
    @Override
    public void documentViewer_updatingFieldFrameDidEnd(Field field) {
        // If another caller changed lastPanelMode in between, this restores that newer value
        // instead.
        sidePanelView.setMode(lastPanelMode, true); // Restore
        updateTopBarRightButton();

        // Analytics reporting
        reportChangingOfFieldFrameForAnalytics();
    }

    /**
     * Handles the preparation menu shown on a field in edit mode: change the signature type, open
     * settings or delete.
     */
    @Override
    public void documentViewer_DidTapItemOnFieldPreparationMenu(Field pressedField, FieldMenu.FieldMenuItem itemTapped)
    {
        // Depending on the menu item that was tapped, change the signature type, show the field settings or delete the field
        switch (itemTapped)
        {
            // Each signature-type change sets the new type, saves it through the draft view model,
            // redraws and logs the new type.
            case CAPTURE_SIGNATURE:
                pressedField.setFieldType(Field.FieldType.SIGNATURE_CAPTURE);
                DraftViewModel.updateField(transaction, pressedField);
                documentViewer.redraw();
                reportChangeOfSignatureTypeForAnalytics(Field.FieldType.SIGNATURE_CAPTURE);
                break;
            case CLICK_TO_SIGN:
                pressedField.setFieldType(Field.FieldType.SIGNATURE_CLICK);
                DraftViewModel.updateField(transaction, pressedField);
                documentViewer.redraw();
                reportChangeOfSignatureTypeForAnalytics(Field.FieldType.SIGNATURE_CLICK);
                break;
            case CLICK_TO_INITIAL:
                pressedField.setFieldType(Field.FieldType.SIGNATURE_INITIAL);
                DraftViewModel.updateField(transaction, pressedField);
                documentViewer.redraw();
                reportChangeOfSignatureTypeForAnalytics(Field.FieldType.SIGNATURE_INITIAL);
                break;
            // Settings open inside the dialog layer on tablets and as a child activity on phones;
            // the tablet views report to the dialog layer, whose confirm is handled by
            // dialogLayerView_onConfirmButtonTapped, while phone results come back through
            // onActivityResult.
            case SETTINGS: {
                // Report
                reportOpeningOfFieldSettingsViewForAnalytics(pressedField);

                // Signature fields have no settings screen, so the SETTINGS item does nothing for
                // them.
                switch (pressedField.getFieldType())
                {
                    // All four signature types fall into the same empty branch.
                    case SIGNATURE:
                    case SIGNATURE_INITIAL:
                    case SIGNATURE_CAPTURE:
                    case SIGNATURE_CLICK: {
                        // No settings for signature fields
                        break;
                    }
                    // Each settings branch below follows the same pattern: build the view for its
                    // type on tablets, or launch the matching activity on phones.
                    case LABEL: {
                        // Tablet detection is delegated to Util.isTablet, which decides between
                        // the in-layout view and the separate activity.
                        if (Util.isTablet()) {
                            LabelSettingsView labelSettingsView = new LabelSettingsView(this);
                            labelSettingsView.setListener(dialogLayerView);
                            labelSettingsView.setCorrespondingField(pressedField);
                            dialogLayerView.buildInChildActivity(true, labelSettingsView, null);
                        }
                        else {
                            navigateToLabelSettingsActivity(pressedField);
                        }
                        break;
                    }
                    case TEXTFIELD: {
                        if (Util.isTablet()) {
                            TextFieldSettingsView textFieldSettingsView = new TextFieldSettingsView(this);
                            textFieldSettingsView.setListener(dialogLayerView);
                            textFieldSettingsView.setCorrespondingField(pressedField);
                            dialogLayerView.buildInChildActivity(true, textFieldSettingsView, null);
                        }
                        else {
                            navigateToTextFieldSettingsActivity(pressedField);
                        }
                        break;
                    }
                    case DATE_FIELD: {
                        if (Util.isTablet()) {
                            DateFieldSettingsMainView dateFieldSettingsView = new DateFieldSettingsMainView(this);
                            dateFieldSettingsView.setListener(dialogLayerView);
                            dateFieldSettingsView.setCorrespondingField(pressedField);
                            dialogLayerView.buildInChildActivity(true, dateFieldSettingsView, null);
                        }
                        else {
                            navigateToDateFieldSettingsActivity(pressedField);
                        }
                        break;
                    }
                    case TEXTAREA: {
                        if (Util.isTablet()) {
                            TextAreaSettingsView textAreaSettingsView = new TextAreaSettingsView(this);
                            textAreaSettingsView.setListener(dialogLayerView);
                            textAreaSettingsView.setCorrespondingField(pressedField);
                            dialogLayerView.buildInChildActivity(true, textAreaSettingsView, null);
                        }
                        else {
                            navigateToTextAreaSettingsActivity(pressedField);
                        }
                        break;
                    }
                    case LIST: {
                        if (Util.isTablet()) {
                            ListSettingsView listSettingsView = new ListSettingsView(this);
                            listSettingsView.setListener(dialogLayerView);
                            listSettingsView.setCorrespondingField(pressedField);
                            dialogLayerView.buildInChildActivity(true, listSettingsView, null);
                        }
                        else {
                            navigateToListSettingsActivity(pressedField);
                        }
                        break;
                    }
                    case CHECKBOX: {
                        if (Util.isTablet()) {
                            CheckboxSettingsView checkboxSettingsView = new CheckboxSettingsView(this);
                            checkboxSettingsView.setListener(dialogLayerView);
                            checkboxSettingsView.setCorrespondingField(pressedField);
                            dialogLayerView.buildInChildActivity(true, checkboxSettingsView, null);
                        }
                        else {
                            navigateToCheckboxSettingsActivity(pressedField);
                        }
                        break;
                    }
                    // Radio settings need the list of groups already used in the field's approval,
                    // so the user can put this radio in an existing group.
                    case RADIO: {
                        // Fetch groups
                        ArrayList<String> groups = new ArrayList<>();
                        // The default group always comes first, even when no field uses it.
                        groups.add(getResources().getString(R.string.DEFAULT)); // 'Default' group default
                        // Without an approval only the default group is offered.
                        Approval approval = pressedField.getApproval();
                        String groupName;
                        if (approval != null) {
                            for (Field currentField : approval.getFields()) {
                                // A null group name is shown as the default group. Example: fields
                                // with groups null, "A", "A" and "B" give the list Default, A, B.
                                if (currentField.groupName() == null) {
                                    groupName = getResources().getString(R.string.DEFAULT);
                                }
                                else {
                                    groupName = currentField.groupName();
                                }
                                // Duplicates are skipped, so each group appears once, in the order
                                // it was first met.
                                if (!groups.contains(groupName)) {
                                    groups.add(groupName);
                                }
                            }
                        }

                        // The group list is given to the tablet view directly and to the phone
                        // activity as an extra.
                        if (Util.isTablet()) {
                            RadioSettingsMainView radioSettingsMainView = new RadioSettingsMainView(this);
                            radioSettingsMainView.setListener(dialogLayerView);
                            radioSettingsMainView.setCorrespondingField(pressedField);
                            radioSettingsMainView.setAvailableGroups(groups);
                            dialogLayerView.buildInChildActivity(true, radioSettingsMainView, null);
                        }
                        else {
                            navigateToRadioSettingsActivity(pressedField, groups);
                        }
                        break;
                    }
                }
                break;
            }
            // Deletes through the draft view model, redraws, and then logs using the deleted
            // field's type.
            case DELETE: {
                // The field object is still read afterwards for analytics, so only the transaction
                // drops it.
                DraftViewModel.deleteField(transaction, pressedField);
                documentViewer.redraw();
                reportDeletionOfFieldForAnalytics(pressedField);
                break;
            }
            default:
                break;
        }
    }

    // endregion

    // region DocumentNavigatorDelegate Protocol

    @Override
    public void didSelectPage(int documentIndex, int documentPageIndex, DocumentNavigator.NavigatorPresentationMode presentationMode) {
        // Scroll the document viewer to the selected page
        documentViewer.gotoPage(documentIndex, documentPageIndex, false);

        // After the viewer jumps to the page without animation, the analytics event is chosen from
        // the display mode and the navigator's presentation.
        switch (displayMode)
        {
            // Prepare transaction screen
            case EDIT:
            case EDIT_DISABLED: {

                // In the grid, page index 0 counts as choosing a document and any other page as
                // choosing a page; the list counts every choice as a document.
                if (presentationMode.equals(DocumentNavigator.NavigatorPresentationMode.THUMBNAILS)) {
                    // Example: tapping the third thumbnail of a document, index 2, logs a page
                    // selection.
                    if (documentPageIndex == 0) {
                        AnalyticsTracker.logEvent(Event.PREPARE_PAGE_SELECT_DOCUMENT_FROM_GRID, null); // A new document is selected from the grid view in the navigation bar at the 'Prepare transaction' screen.
                    }
                    else {
                        AnalyticsTracker.logEvent(Event.PREPARE_PAGE_SELECT_PAGE_FROM_GRID, null); // A new document page is selected from the grid view in the navigation bar at the 'Prepare transaction' screen.
                    }
                }
                else {
                    AnalyticsTracker.logEvent(Event.PREPARE_PAGE_SELECT_DOCUMENT_FROM_LIST, null); // A new document is selected from the hamburger menu at the 'Prepare transaction' screen.
                }

                break;
            }

            // Signing page screen
            case SIGNING:
            case WAITING_FOR_COMPLETION: {

                // Signing and waiting-for-completion share the signing ceremony's events;
                // completed and NONE modes log nothing.
                if (presentationMode.equals(DocumentNavigator.NavigatorPresentationMode.THUMBNAILS)) {
                    if (documentPageIndex == 0) {
                        AnalyticsTracker.logEvent(Event.SIGNING_CEREMONY_SELECT_DOCUMENT_FROM_GRID, null); // A new document is selected from the grid view.
                    }
                    else {
                        AnalyticsTracker.logEvent(Event.SIGNING_CEREMONY_SELECT_PAGE_FROM_GRID, null); // A new document page is selected from the grid view.
                    }
                }
                else {
                    AnalyticsTracker.logEvent(Event.SIGNING_CEREMONY_SELECT_DOCUMENT_FROM_LIST, null); // A document is selected from the hamburger menu (links screen).
                }

                break;
            }

        }
    }

    /**
     * The navigator asks for this when its groups collapse or expand, which changes whether the
     * button offers THUMBNAILS or DOCUMENTS.
     */
    @Override
    public void shouldUpdateNavigatorButtonIcon() {
        updateTopBarRightButton();
    }

    /**
     * The navigator can ask to be closed; the request is ignored when it is already closed, since
     * titleButtonAction would open it.
     */
    @Override
    public void closingOfDocumentNavigatorRequested() {
        // titleButtonAction toggles, so this guard is what keeps a close request from opening the
        // navigator.
        if (navigatorShowing) {
            titleButtonAction();
        }
    }

    // endregion

    // region DialogLayerViewDelegate Protocol

    @Override
    public void dialogLayerView_onValueEntered(@Nullable View dialogView, @Nullable Object value, @Nullable Field correspondentField, @Nullable String requestGUID) {
        // The dialog is dismissed first and the viewer redraws when the animation ends; the value
        // below is stored at once, before the animation finishes.
        dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {
                MainActivity.this.documentViewer.redraw();
            }
        });
        // Without a field there is nothing to store, so only the dismissal and redraw happen.
        if (correspondentField == null) {
            return;
        }

        // Map value according to correspondent field
        if (correspondentField.getFieldType() == Field.FieldType.SIGNATURE_CAPTURE) {
            // The signature value is cast to String and passed to the view model as the captured
            // signature.
            String imageString = (String)value;
            TransactionViewModel.signCaptureSignature(transaction, correspondentField, imageString);
        }
        else if (correspondentField.getFieldType() == Field.FieldType.TEXTAREA) {
            // Size the text by the entered lines and store the trimmed value
            String stringValue = (String)value;
            // The split below runs on the untrimmed text, so blank lines at the start count when
            // sizing. Example: "\na\nb" splits into "", "a", "b", three lines, while "a" and "b"
            // are what is stored after trimming.
            String trimmedValue = stringValue.trim();

            // Only trailing empty strings are dropped by String.split, so trailing newlines do not
            // add lines but leading ones do.
            correspondentField.updateCalculatedBodyTextSize(stringValue.split("\n"));
            TransactionViewModel.setFieldValue(transaction, correspondentField, trimmedValue);
        }
        else {
            // Any other field type gets its value trimmed before both sizing and storing; a
            // non-String value makes the cast fail.
            String stringValue = (String)value;
            stringValue = stringValue.trim();

            // The single-string overload sizes the text from the trimmed value.
            correspondentField.updateCalculatedBodyTextSize(stringValue);
            TransactionViewModel.setFieldValue(transaction, correspondentField, stringValue);
        }
        // Entering a value can change the send or confirm state, so the button is refreshed.
        updateTopBarRightButton();
    }

    /**
     * Handles a cancel tap on any dialog in the layer; two general dialog types end the session
     * once the dialog has gone.
     */
    @Override
    public void dialogLayerView_onCancelButtonTapped(@Nullable final View dialogView, @Nullable Field correspondentField, @Nullable String requestGUID) {
        // The exits run in the end action, after the dialog has animated away.
        dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {

                if (dialogView instanceof GeneralDialogBoxView) {
                    GeneralDialogBoxView dialogInView = (GeneralDialogBoxView)dialogView;

                    // Cancelling the review-and-complete dialog leaves the SDK instead of staying
                    // on a transaction that cannot be completed yet.
                    if (dialogInView.getType() == GeneralDialogBoxView.DialogType.REVIEW_AND_COMPLETE_TRANSACTION) {
                        exitSDK(false);
                    }

                    // Cancelling the offer to start signing after a send leaves the SDK and logs
                    // the cancellation.
                    if (dialogInView.getType() == GeneralDialogBoxView.DialogType.START_SIGNING_TRANSACTION_AFTER_BEING_SENT) {
                        exitSDK(false);
                        AnalyticsTracker.logEvent(Event.SEND_TRANSACTION_CANCEL_SIGNING, null); // The cancel button in the dialog box (asking to confirm signing) is tapped.
                    }
                }

            }
        });
        // Runs at once, before the dialog's animation ends.
        updateTopBarRightButton();
    }

    /**
     * Handles confirm taps by dialog type; general dialogs switch on their type, settings views
     * save their field, and every other view is simply dismissed.
     */
    @Override
    public void dialogLayerView_onConfirmButtonTapped(@Nullable View dialogView, @Nullable Field correspondentField, @Nullable String requestGUID) {
        // Handle dialog view types
        if (dialogView instanceof GeneralDialogBoxView) {
            // The type set when the dialog was built decides the branch, not the dialog's text.
            GeneralDialogBoxView dialogInView = (GeneralDialogBoxView)dialogView;
            switch (dialogInView.getType())
            {
                // After the first-person affidavit, the affidavit mode decides whether the second
                // person also sees one or the switch happens now.
                case HANDOVER_FIRST_PERSON_AFFIDAVIT: {
                    // Decide whether to present 2nd person view or switch automatically
                    TransactionViewModel.AffidavitDisplayMode affidavitMode = TransactionViewModel.getAffidavitDisplayMode(transaction);
                    // The signer name travels in the dialog's extras; if it is missing, neither a
                    // second affidavit nor a switch happens for the modes that need it.
                    String signerName = (String)dialogInView.getExtras().get("signerNameKey");
                    // requestGUID is passed on as the signer's id to performUserSwitch or the
                    // second affidavit.
                    switch (affidavitMode)
                    {
                        // With only a first-person affidavit, confirming it completes the
                        // handover.
                        case DISPLAY_FOR_FIRST_PERSON:
                            performUserSwitch(requestGUID); // Switch from 1st to 2nd person immediately
                            break;
                        // DISPLAY_FOR_SECOND_PERSON and DISPLAY_FOR_BOTH both continue to the
                        // second-person affidavit.
                        case DISPLAY_FOR_SECOND_PERSON: {
                            if (signerName != null) {
                                presentSecondPersonAffidavit(signerName, requestGUID);
                            }
                            break;
                        }
                        case DISPLAY_FOR_BOTH: {
                            if (signerName != null) {
                                presentSecondPersonAffidavit(signerName, requestGUID);
                            }
                            break;
                        }
                        // Any other mode, including DISPLAY_NONE, switches at once.
                        default:
                            performUserSwitch(requestGUID); // Switch from 1st to 2nd person immediately
                            break;
                    }
                    break;
                }
                // The second-person confirmation is the last step of the handover.
                case HANDOVER_SECOND_PERSON_AFFIDAVIT: {
                    performUserSwitch(requestGUID); // Switch to the next recipient
                    break;
                }
                // Confirming the review allows completion: the flag is set only after the dialog
                // has gone, and the button then offers COMPLETE_TRANSACTION.
                case REVIEW_AND_COMPLETE_TRANSACTION: {
                    // The flag is set inside the end action, so the button changes once the dialog
                    // is out of the way.
                    dialogLayerView.buildOutAnimated(true, new Runnable() {
                        @Override
                        public void run() {
                            // This is the only place outside prepareActivityForTransaction that
                            // sets the flag to true.
                            MainActivity.this.isClearToCompleteTheTransaction = true;
                            MainActivity.this.updateTopBarRightButton();
                            MainActivity.this.documentViewer.redraw();
                        }
                    });
                    break;
                }
                // The sender has chosen to sign right after sending; the next step depends on
                // whose turn it is and on consent.
                case START_SIGNING_TRANSACTION_AFTER_BEING_SENT: {
                    AnalyticsTracker.logEvent(Event.SEND_TRANSACTION_CONFIRM_SIGNING, null); // The confirm button in the dialog box (asking to confirm signing) is tapped.
                    dialogLayerView.buildOutAnimated(true, new Runnable() {
                        @Override
                        public void run() {
                            updateTopBarRightButton();
                            documentViewer.redraw();

                            // Asks for display info with a null role, so the info is computed
                            // without naming a specific signer.
                            Map<String,Object> result = TransactionViewModel.getTransactionDisplayInfo(transaction, null);
                            boolean consentNecessary = false;
                            Error persistentError = null;
                            String displayMessage = null;
                            if (result.containsKey("com.vasco.renbeDex.android.sdk.transactionViewModel.isConsentNecessary.key")) {
                                consentNecessary = (boolean)result.get("com.vasco.renbeDex.android.sdk.transactionViewModel.isConsentNecessary.key");
                            }
                            if (result.containsKey("com.vasco.renbeDex.android.sdk.transactionViewModel.transactionDisplayError.key")) {
                                persistentError = (Error)result.get("com.vasco.renbeDex.android.sdk.transactionViewModel.transactionDisplayError.key");
                            }
                            // Only the ordered-signing error produces a message; any other error
                            // leaves displayMessage null.
                            if (persistentError != null && persistentError.getCode() == Error.ORDER_SIGNING_VIOLATED) {
                                displayMessage = RenbeDex.getApplicationContext().getResources().getString(R.string.orderedSigning_message);
                            }

                            // Consent needed or no error leads to a local reload; an error without
                            // a consent need leads to the alert branch.
                            if (consentNecessary || persistentError == null) {
                                final boolean finalConsentNecessary = consentNecessary;
                                final String finalDisplayMessage = displayMessage;

                                // alreadyFetched is true, so the views are reloaded from the held
                                // transaction without a network fetch, and the Runnable runs right
                                // after.
                                refreshTransactionWithGUID(transaction.getId(), true, new Runnable() {
                                    @Override
                                    public void run() {
                                        // If it is not the owner's turn, the affidavit starts for
                                        // the first role in the signing session list; on the
                                        // owner's turn with consent needed, the consent screen
                                        // opens instead.
                                        boolean isOwnerTurn = transaction.isOwnerTurn();
                                        List<Role> rolesToDisplay = TransactionViewModel.rolesForSigningSession(transaction);
                                        // An empty or null list skips the affidavit; nothing else
                                        // is shown in that case.
                                        if (!isOwnerTurn && rolesToDisplay != null && rolesToDisplay.size() > 0) {
                                            Role firstRole = rolesToDisplay.get(0);
                                            startSwitchSignerAffidavit(firstRole.getDisplayName(), firstRole.getId());
                                        }
                                        else if (isOwnerTurn && finalConsentNecessary) {
                                            navigateToConsentActivity(finalDisplayMessage);
                                        }
                                    }
                                });
                            }
                            else if (persistentError != null) {
                                // Show alert to notify customer about error
                                final String finalErrorMsg = displayMessage;
                                // Nested inside the first dismissal's end action; the alert
                                // appears after this second dismissal finishes.
                                dialogLayerView.buildOutAnimated(true, new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null message means the error was not ordered signing,
                                        // so only the redraw happens.
                                        if (finalErrorMsg != null) {
                                            GeneralDialogBoxView errorAlert = GeneralDialogBoxView.failureNotification(MainActivity.this, null, finalErrorMsg, GeneralDialogBoxView.ButtonType.CLOSE);
                                            dialogLayerView.buildInDialogView(errorAlert, true, null);

                                            // Make sure the fields are displayed in sign mode
                                            TransactionViewModel.updateFieldsToDisplayInSignMode(transaction, true);
                                        }
                                        documentViewer.redraw();
                                    }
                                });
                            }
                        }
                    });
                    break;
                }
                // Text inputs use one confirm path for both single-line and multi-line dialogs.
                case INPUT_SINGLE_LINE_TEXT:
                case INPUT_MULTI_LINE_TEXT: {
                    // An emptied text reaches here instead of onValueEntered; it clears the value
                    dialogLayerView_onValueEntered(dialogView, "", correspondentField, requestGUID);
                    break;
                }
                // Confirming the signatures repeats the right button's action after the dialog has
                // gone, which confirms the document.
                case CONFIRM_SIGNATURES: {
                    // Waiting for the animation keeps the confirm dialog from overlapping whatever
                    // the button's action shows next.
                    dialogLayerView.buildOutAnimated(true, new Runnable() {
                        @Override
                        public void run() {
                            topBarRightButtonAction();
                        }
                    });
                    break;
                }
            }
        }
        else if (dialogView instanceof CheckboxSettingsView || dialogView instanceof TextAreaSettingsView || dialogView instanceof TextFieldSettingsView || dialogView instanceof ListSettingsView || dialogView instanceof RadioSettingsMainView || dialogView instanceof DateFieldSettingsMainView || dialogView instanceof LabelSettingsView) {
            // Saves the field the settings view edited; the view has already applied its changes
            // to the field object.
            DraftViewModel.updateField(transaction, correspondentField);
            dialogLayerView.buildOutAnimated(true, new Runnable() {
                @Override
                public void run() {
                    documentViewer.redraw();
                }
            });
        }
        else {
            // Any other view, such as a failure alert, is only dismissed with a redraw.
            dialogLayerView.buildOutAnimated(true, new Runnable() {
                @Override
                public void run() {
                    documentViewer.redraw();
                }
            });
        }
        // Runs at once for every confirm, before any dismissal animation ends.
        updateTopBarRightButton();
    }

    /**
     * A tap on the dark cover only refreshes the button.
     */
    @Override
    public void dialogLayerView_onTapOnDarkCover() {
        updateTopBarRightButton();
    }

    // endregion

    // region InputFromListDialogDelegate Protocol

    @Override
    public void userDidSelectItemFromList(@Nullable final String selectedItem, @Nullable final Field correspondingField, @Nullable String requestIdentifier) {
        // A null selection becomes an empty string, so the field's value is cleared instead of set
        // to null.
        final String value = (selectedItem == null) ? "" : selectedItem;
        final Runnable setValueOnViewModel = new Runnable() {
            @Override
            public void run() {
                if (correspondingField != null) {
                    TransactionViewModel.setFieldValue(transaction, correspondingField, value);
                }
            }
        };

        // A null selection stores the empty value at once without dismissing the dialog; a real
        // selection waits for the dismissal.
        if (selectedItem == null) {
            setValueOnViewModel.run();
        }
        else {
            // The value is set and the viewer redrawn after the dialog has gone.
            dialogLayerView.buildOutAnimated(true, new Runnable() {
                @Override
                public void run() {
                    setValueOnViewModel.run();
                    documentViewer.redraw();
                }
            });
        }
    }

    /**
     * Closing the list dialog leaves the field's value unchanged.
     */
    @Override
    public void userDidTapCloseButton(@Nullable Field correspondingField, @Nullable String requestIdentifier) {
        dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {
                documentViewer.redraw();
            }
        });
    }

    // endregion

    // region SidePanelViewDelegate Protocol

    @Override
    public void sidePanelOnRoleTapped(SidePanelView panelView, Role role) {
        // What a role tap does depends on the display mode; only EDIT and SIGNING react.
        switch (displayMode)
        {
            case NONE: {

                break;
            }
            case EDIT: {
                // Tapping the recipient the side panel already shows won't have any effect
                Role currentRole = sidePanelView.getCurrentRole();
                // Tapping the role already shown only refreshes the button.
                if (currentRole != null && currentRole.equals(role)) {
                    updateTopBarRightButton();
                    return;
                }

                // Switches the panel to the tapped role, so new fields are added for that signer.
                sidePanelView.switchToRole(role);
                AnalyticsTracker.logEvent(Event.PREPARE_PAGE_SWITCH_RECIPIENT, null); // A new recipient is selected for tagging.

                // Clear temporary approval and refresh view
                approval = null;
                // The approval is cleared first, so the next addFieldToTransaction call receives
                // null instead of the previous role's approval.
                sidePanelView.refreshPanel();

                break;
            }
            // EDIT_DISABLED, WAITING_FOR_COMPLETION and COMPLETED ignore role taps.
            case EDIT_DISABLED: {
                break;
            }
            case SIGNING: {
                // In signing, a role tap starts the handover to that signer through the affidavit
                // flow.
                startSwitchSignerAffidavit(role.getDisplayName(), role.getId());
                AnalyticsTracker.logEvent(Event.SIGNING_CEREMONY_SWITCH_RECIPIENT, null); // Fired after a recipient is selected.
                break;
            }
            case WAITING_FOR_COMPLETION: {
                break;
            }
            case COMPLETED: {
                break;
            }
        }
        // Refreshed after every tap, including the ignored ones.
        updateTopBarRightButton();
    }

    /**
     * Places a field tapped in the side panel on the first free grid cell of the current page,
     * preferring the middle column, or in the middle of the visible area when no cell is free.
     */
    @Override
    public void sidePanelOnUserPreparationFormFieldTapped(SidePanelView panelView, UserPreparationField preparationField) {
        // Verify there is a document displayed and a transaction presented
        Document currentDocument = this.documentViewer.getCurrentDocument();
        // Without a shown document or a transaction nothing is added, and the redraw and refresh
        // below are skipped too.
        if (currentDocument == null || transaction == null) {
            return;
        }
        // The index is only used as a check that the document belongs to the transaction; a null
        // index skips adding the field.
        Integer currentDocumentIndex = transaction.getIndexForDocument(currentDocument);

        // Verify there is a focused signer
        Role currentSigner = sidePanelView.getCurrentRole();
        // A null signer also skips adding, but the redraw, panel refresh and button update still
        // run.
        if (currentDocumentIndex != null && currentSigner != null) {
            // Each cell is the field's standard size plus 20 page units, and the field sits 10
            // units in from the cell's top-left corner.
            int gridSpacing = 20; // spacing between the fields of the grid
            int padding = gridSpacing / 2; // offset of the field inside its grid cell

            // The page index comes from the viewer, so the field is added to the page currently
            // shown.
            int documentPageIndex = this.documentViewer.getDocumentPageIndex();
            // The page's size defines the grid.
            Page page = currentDocument.getPages().get(documentPageIndex);

            // Standard field size
            double fieldWidth = preparationField.getType().getStandardWidth();
            // Both sizes come from the field type, so every field of a type is placed at the same
            // size.
            double fieldHeight = preparationField.getType().getStandardHeight();

            // Grid cell size (field size plus spacing)
            double cellWidth = fieldWidth + gridSpacing;
            // Example: a field of 100 by 40 gives cells of 120 by 60.
            double cellHeight = gridSpacing + fieldHeight;

            // Get column and row count
            int columnCount = (int) (page.getWidth() / cellWidth);
            // The int casts drop partial cells. Example: a 612 by 792 page with 120 by 60 cells
            // gives 5 columns (5.1) and 13 rows (13.2).
            int rowCount = (int) (page.getHeight() / cellHeight);
            // The grid is centered horizontally: (612 - 5 * 120) / 2 = 6, so the first column
            // starts 6 units from the left edge; rows start at the top.
            int cellWidthInt = (int) cellWidth;
            int cellHeightInt = (int) cellHeight;

            // Center the grid horizontally on the page
            int defaultOriginX = ((int) page.getWidth() - columnCount * cellWidthInt) / 2;

            // Mark every grid cell that is free of fields and visible in the viewer
            boolean[][] frozenPageGridSize = new boolean[rowCount][columnCount];
            // Row-major scan over every cell; a cell is marked true only if no field on this page
            // touches it and it overlaps the visible area.
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    // Example: row 1, column 2 with 120 by 60 cells and origin 6 gives a cell from
                    // (246, 60) to (366, 120).
                    int x0 = j * cellWidthInt + defaultOriginX;
                    int y0 = i * cellHeightInt;
                    // Built in page coordinates, the same space as the field frames below.
                    Rect candidateRect = new Rect(x0, y0, x0 + cellWidthInt, y0 + cellHeightInt);

                    // Iterate through all approvals and fields to detect intersection/containment of the candidate grid cell with field frames
                    boolean intersects = true;
                    // Every field of every approval on the current document is checked; the flag
                    // intersects is true while the cell is still free.
                    for (Approval a : currentDocument.getApprovals())
                    {
                        for (Field f : a.getFields())
                        {
                            // Only fields residing in the current page
                            if (f.getPage() != documentPageIndex) {
                                // Fields on other pages cannot block this page's grid.
                                continue;
                            }

                            // Get field rect
                            Rect fieldRect = new Rect((int)f.getLeft(), (int)f.getTop(), (int)f.getLeft() + (int)f.getWidth(), (int)f.getTop() + (int)f.getHeight());

                            // Determine intersection or contain condition
                            if (!(candidateRect.intersect(fieldRect) || candidateRect.contains(fieldRect) || fieldRect.contains(candidateRect))) {
                                // The field is ignored unless it overlaps the cell or one encloses
                                // the other.
                                continue;
                            }

                            // A field intersects, contains or is contained by the candidate cell, so the cell is not available
                            intersects = false;
                            break;
                        }

                        // Stops checking further approvals once one field blocks the cell.
                        if (!intersects) {
                            break;
                        }
                    }

                    // Have a view rect as well
                    Point originInPage = documentViewer.convertLocationFromViewToLocationOnCurrentPage(new Point(0,0));
                    // The viewer's origin and size are converted into page units, giving the part
                    // of the page currently on screen.
                    int viewWidthInPage = (int)documentViewer.convertLengthFromViewToLengthOnCurrentPage(documentViewer.getWidth());
                    int viewHeightInPage = (int)documentViewer.convertLengthFromViewToLengthOnCurrentPage(documentViewer.getHeight());
                    Rect viewRect = new Rect(originInPage.x, originInPage.y, originInPage.x + viewWidthInPage, originInPage.y + viewHeightInPage); // The visible area of the page
                    // A cell that does not overlap the visible area is marked unavailable, so new
                    // fields land where the user can see them.
                    if (!(candidateRect.intersect(viewRect) || viewRect.contains(candidateRect) || candidateRect.contains(viewRect))) {
                        intersects = false;
                    }

                    // Mark availability for current position
                    frozenPageGridSize[i][j] = intersects;
                }
            }

            // Prefer the middle column
            int columnCenter = columnCount % 2 == 0 ? columnCount / 2 - 1 : columnCount / 2;
            // For an odd count the middle column is used; for an even count the left of the two
            // middle ones. Example: 5 columns give index 2, 4 columns give 4 / 2 - 1 = 1. Math.max
            // keeps it at 0.
            columnCenter = Math.max(0, columnCenter); // Make sure nonnegative index is used
            // -1 marks that no free cell has been found yet.
            int selectedRow = -1, selectedColumn = -1;

            // Search through the middle column
            for (int i = 0; i < rowCount; i++)
            {
                // The middle column is searched top-down first, so fields stack near the page's
                // center.
                if (frozenPageGridSize[i][columnCenter]) {
                    selectedRow = i;
                    selectedColumn = columnCenter;
                    break;
                }
            }
            // Search other areas if no row was selected from the middle column
            if (selectedRow == -1) {
                // Otherwise the first free cell in reading order, top row first and left to right,
                // is used.
                for (int i = 0; i < rowCount; i++)
                {
                    for (int j = 0; j < columnCount; j++)
                    {
                        // The inner break only leaves the column loop; the check after it leaves
                        // the row loop.
                        if (frozenPageGridSize[i][j]) {
                            selectedRow = i;
                            selectedColumn = j;
                            break;
                        }
                    }

                    // Stops at the first row that has a free cell.
                    if (selectedRow != -1) {
                        break;
                    }
                }
            }

            // If a free entry has been found, use that to show the new draft field
            if (selectedRow != -1 && selectedColumn != -1)
            {
                // Origin of the selected grid cell plus padding
                int x0 = selectedColumn * cellWidthInt + padding + defaultOriginX;
                // Example: column 2, row 1 with 120 by 60 cells, padding 10 and origin 6 gives (2
                // * 120 + 10 + 6, 60 + 10) = (256, 70).
                int y0 = selectedRow * cellHeightInt + padding;
                // The point is in page coordinates, as addFieldToTransaction expects.
                Point originInDocumentDisplay = new Point(x0, y0);

                // Add a field correspondent
                approval = DraftViewModel.addFieldToTransaction(transaction, currentSigner.getId(), currentDocument, documentPageIndex, approval, preparationField, originInDocumentDisplay, fieldWidth, fieldHeight);

                // Log analytics
                reportAdditionOfFieldForAnalytics(preparationField);
            }
            else
            {
                // No free cell: center the field in the visible area of the page
                Point visibleOriginInPage = documentViewer.convertLocationFromViewToLocationOnCurrentPage(new Point(0,0));
                // No free cell: the field is centered in the visible area instead. Example:
                // visible origin (0, 300), visible size 600 by 400 and a field of 100 by 40 give
                // (300 - 50, 300 + 200 - 20) = (250, 480).
                int centerXInPage = (int)documentViewer.convertLengthFromViewToLengthOnCurrentPage(documentViewer.getWidth()) / 2;
                int centerYInPage = (int)documentViewer.convertLengthFromViewToLengthOnCurrentPage(documentViewer.getHeight()) / 2;
                // Half the field size is subtracted so the field's center, not its corner, is at
                // the middle of the view.
                int x0 = visibleOriginInPage.x + centerXInPage - (int)fieldWidth / 2;
                int y0 = visibleOriginInPage.y + centerYInPage - (int)fieldHeight / 2;
                // This placement does not check for overlap with existing fields.
                Point originInDocumentDisplay = new Point(x0, y0);

                // Add a field correspondent
                approval = DraftViewModel.addFieldToTransaction(transaction, currentSigner.getId(), currentDocument, documentPageIndex, approval, preparationField, originInDocumentDisplay, fieldWidth, fieldHeight);

                // Log analytics
                reportAdditionOfFieldForAnalytics(preparationField);
            }
        }

        // Redraw
        this.documentViewer.redraw();

        // Refresh the side panel
        sidePanelView.refreshPanel();

        // Update the button
        updateTopBarRightButton();
    }

    /**
     * Called when a field dragged from the side panel is dropped; the drop box is converted from
     * view to page coordinates and added only if the page accepts the position.
     */
    @Override
    public void sidePanelOnPreparationFormFieldReleased(UserPreparationField preparationField, Point origin, int width, int height) {
        // Verify context
        Document currentDocument = documentViewer.getCurrentDocument();
        // Without a document or transaction the drop is ignored, with no redraw.
        if (currentDocument == null || transaction == null) {
            return;
        }

        // The document must belong to the transaction and a signer must be selected, or the drop
        // is ignored.
        Integer documentIndex = transaction.getIndexForDocument(currentDocument);
        Role currentSigner = sidePanelView.getCurrentRole();
        // Returning here also skips the redraw and panel refresh at the end.
        if (documentIndex == null || currentSigner == null) {
            return;
        }
        // The field goes on the page the viewer currently shows.
        int pageIndex = this.documentViewer.getDocumentPageIndex();
        // The page is used only for its coordinate check.
        Page currentPage = currentDocument.getPages().get(pageIndex);

        // Have the end location on top of the view
        if (preparationField.getType() == Field.FieldType.CHECKBOX || preparationField.getType() == Field.FieldType.RADIO) {
            // Checkboxes and radios are placed from the center of the drag box, shifted by half a
            // 20-unit square, and then added at their standard size.
            int boxSideScaled = 20;
            double standardWidthPixelsScaled = preparationField.getType().getStandardWidth();
            double standardHeightPixelsScaled = preparationField.getType().getStandardHeight();

            // Example: a drag box at (100, 200) of size 40 by 40 has its center at (120, 220) in
            // view coordinates.
            Point endLocationInView = new Point(origin.x + width / 2, origin.y + height / 2); // This is the center point of the drag box in the view
            Point endLocationInPage = documentViewer.convertLocationFromViewToLocationOnCurrentPage(endLocationInView); // Get location on current page
            // After conversion, half of 20 is subtracted from each axis, so a page point of (150,
            // 300) becomes (140, 290).
            endLocationInPage.x -= boxSideScaled / 2; // Offset to the top-left corner of the box
            endLocationInPage.y -= boxSideScaled / 2; // Offset to the top-left corner of the box

            // Avoid placing field when current coordinates do not allow (suppress errors)
            if (!currentPage.isFieldCoordinatesValid(endLocationInPage, standardWidthPixelsScaled, standardHeightPixelsScaled)) {
                // An invalid position drops the field silently, with no alert.
                return;
            }

            // Add a field correspondent
            approval = DraftViewModel.addFieldToTransaction(transaction, currentSigner.getId(), currentDocument, pageIndex, approval, preparationField, endLocationInPage, standardWidthPixelsScaled, standardHeightPixelsScaled);

            // Analytics
            reportAdditionOfFieldForAnalytics(preparationField);
        }
        else {
            // Other types keep the drag box's own origin and size, converted from view to page
            // units.
            float fieldWidthInView = width;
            float fieldHeightInView = height;
            // The origin is the drag box's top-left corner.
            Point locationInPage = documentViewer.convertLocationFromViewToLocationOnCurrentPage(origin);

            // Convert dimensions to page
            double fieldWidth = documentViewer.convertLengthFromViewToLengthOnCurrentPage((int)fieldWidthInView);
            // The converted sizes become the field's size, so a field keeps the size it was
            // dragged at.
            double fieldHeight = documentViewer.convertLengthFromViewToLengthOnCurrentPage((int)fieldHeightInView);

            // Avoid placing field when current coordinates do not allow (suppress errors)
            if (!currentPage.isFieldCoordinatesValid(locationInPage, fieldWidth, fieldHeight)) {
                // As with checkboxes, an invalid spot adds nothing.
                return;
            }

            // The returned approval replaces the held one, so later drops for this signer join it.
            approval = DraftViewModel.addFieldToTransaction(transaction, currentSigner.getId(), currentDocument, pageIndex, approval, preparationField, locationInPage, fieldWidth, fieldHeight);

            // Analytics
            reportAdditionOfFieldForAnalytics(preparationField);
        }

        // Refresh
        documentViewer.redraw();

        // Refresh side panel
        sidePanelView.refreshPanel();

        // Update the button
        updateTopBarRightButton();
    }

    /**
     * Lets the side panel check a drop position while dragging, using the same conversions as the
     * drop handler.
     */
    @Override
    public boolean sidePanelIsFieldCoordinatesValid(UserPreparationField preparationField, Point originOnCurrentPage, int width, int height) {
        Document currentDocument = documentViewer.getCurrentDocument();
        // With no document every position is invalid.
        if (currentDocument == null) {
            return false;
        }
        int currentViewingPageIndex = documentViewer.getDocumentPageIndex();
        // The page shown now is the one checked.
        Page page = currentDocument.getPages().get(currentViewingPageIndex);

        // Have the end location on top of the view
        if (preparationField.getType() == Field.FieldType.CHECKBOX || preparationField.getType() == Field.FieldType.RADIO) {
            // Checkboxes and radios are checked as a 20 by 20 square here, whereas the drop
            // handler checks their standard size.
            int sideScaled = 20;
            Point endLocationInView = new Point(originOnCurrentPage.x + width / 2, originOnCurrentPage.y + height / 2); // This is the center point of the drag box in the view
            Point endLocationInPage = documentViewer.convertLocationFromViewToLocationOnCurrentPage(endLocationInView); // Get location on current page
            endLocationInPage.x -= sideScaled / 2; // Offset to the top-left corner of the box
            endLocationInPage.y -= sideScaled / 2; // Offset to the top-left corner of the box

            // The top-left corner of that square is computed exactly as in
            // sidePanelOnPreparationFormFieldReleased.
            return page.isFieldCoordinatesValid(endLocationInPage, sideScaled, sideScaled);
        }
        else {
            // Other types convert the drag box's origin and size from view to page units before
            // the check.
            float fieldHeightInView = height;
            Point locationInPage = documentViewer.convertLocationFromViewToLocationOnCurrentPage(originOnCurrentPage);
            double fieldWidth = documentViewer.convertLengthFromViewToLengthOnCurrentPage((int)width);
            double fieldHeight = documentViewer.convertLengthFromViewToLengthOnCurrentPage((int)fieldHeightInView);

            // Delegates to the page, which decides whether the box fits.
            return page.isFieldCoordinatesValid(locationInPage, fieldWidth, fieldHeight);
        }
    }

    /**
     * Converts a page length into view pixels, the reverse of the conversions used for drops, so
     * the panel can draw its drag preview at the on-screen scale.
     */
    @Override
    public float sidePanel_getConvertedLengthForPreparationField(float length) {
        // Uses the current page's scale from the viewer.
        return documentViewer.convertLengthFromCurrentPageToView(length);
    }

    /**
     * Exposes the approval new fields are added to; null when none has been chosen yet.
     */
    @Nullable
    @Override
    public Approval sidePanel_getCurrentApproval(SidePanelView panelView) {
        return approval;
    }

    @Override
    public void sidePanel_userInteractionBegan(SidePanelView panelView) {
        // Open field menus are hidden as soon as the user starts using the panel, so they do not
        // cover a new field.
        documentViewer.hideAllFieldMenus(true);
    }

    // endregion

    // region BannerNotificationViewDelegate Protocol

    @Override
    public void bannerNotificationViewDismissalRequested(BannerNotificationView bannerView) {
        // Do nothing
    }

    /**
     * Handles taps on a banner; only SCROLL_TO_PENDING_DOCUMENT does anything.
     */
    @Override
    public void bannerNotificationViewTapped(BannerNotificationView bannerView) {
        // A banner without a notification is ignored.
        BannerNotification notification = bannerView.getNotification();
        if (notification == null)
        {
            return;
        }

        // Analyze notification and issue appropriate action
        if (notification.getAction() != null && notification.getAction() instanceof BannerTapAction)
        {
            // Only actions of type BannerTapAction are handled; any other action object is
            // ignored.
            BannerTapAction tapAction = (BannerTapAction)notification.getAction();
            switch (tapAction) {
                // NONE banners ignore taps.
                case NONE: {
                    // Do nothing
                    break;
                }
                // The banner scales away and the viewer jumps to the first document the current
                // role can sign.
                case SCROLL_TO_PENDING_DOCUMENT: {
                    // Dismiss notification
                    dismissBannerView(bannerView, true, true, null);
                    // The first document in the list is the target.
                    List<Document> availableDocuments = TransactionViewModel.getDocumentsAvailableForSigningForCurrentRole(transaction);
                    // An empty list leaves the viewer where it is.
                    if (availableDocuments.size() > 0) {
                        String documentId = availableDocuments.get(0).getId();
                        // Page 0 of that document, with animation.
                        documentViewer.gotoPage(documentId, 0, true);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Called when a banner's timer ends; it slides the banner up and removes it.
     */
    @Override
    public void bannerNotificationViewTimedOut(BannerNotificationView bannerView) {
        // Uses the slide-up dismissal rather than the tap's scale-down.
        dismissBannerView(bannerView, true, false, null);
    }

    // endregion

    // region OptOutViewDelegate Protocol

    @Override
    public void optOutView_didCancel(OptOutView view) {
        // Cancelling the opt-out view only dismisses the dialog layer; nothing is sent.
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void optOutView_didConfirmOptOutWithReason(String reason, OptOutView view) {
        // Opt-out and decline share one path, and the view's type decides which is sent.
        optOutOrDecline(view.getType(), reason);
    }

    /**
     * Same path as the opt-out confirmation.
     */
    @Override
    public void optOutView_didConfirmDeclineWithReason(String reason, OptOutView view) {
        optOutOrDecline(view.getType(), reason);
    }

    /**
     * Sends an opt-out or decline for the current document with the given reason, tells the SDK
     * listener, and exits with true.
     */
    private void optOutOrDecline(final OptOutView.Type requestType, final String reason) {
        // Capture screenshot of the screen
        ViewUtil.saveScreenshotForRecorder(this, EvidenceViewModel.EvidenceType.OPT_OUT, transaction, documentViewer.getCurrentDocument(), documentViewer.getDocumentPageIndex());

        // The screenshot above is taken before the dismissal, so the evidence shows the opt-out
        // view as the user saw it.
        dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {
                // The current document's id is read after the animation, when the view model is
                // called.
                String signedDocumentID = documentViewer.getCurrentDocument().getId();
                // Notify view model and listener
                switch (requestType)
                {
                    // Each branch calls the view model first and the SDK listener second.
                    case OPT_OUT: {
                        TransactionViewModel.optOutForTransaction(transaction, signedDocumentID, reason);
                        if (RenbeDex.getInstance().getListener() != null) {
                            RenbeDex.getInstance().getListener().didOptOutOfTransaction(transaction.getId(), transaction.getName(), reason);
                        }
                        break;
                    }
                    case DECLINE: {
                        TransactionViewModel.declineTransaction(transaction, signedDocumentID, reason);
                        if (RenbeDex.getInstance().getListener() != null) {
                            RenbeDex.getInstance().getListener().didDeclineTransaction(transaction.getId(), transaction.getName(), reason);
                        }
                        break;
                    }
                }

                // Close SDK
                exitSDK(true);
            }
        });
    }

    // endregion

    // region OptOutOptionsDialogDelegate Protocol

    private void presentOptOutOptionsMenuDialog() {
        // The ceremony settings decide which options the menu offers.
        boolean isDeclineAvailable = transaction.getSettings().getCeremony().isDeclineButton();
        boolean isOptOutAvailable = transaction.getSettings().getCeremony().isOptOutButton();

        // Exit directly if neither option is available
        if (isDeclineAvailable == false && isOptOutAvailable == false) {
            // With neither option enabled there is nothing to choose, so the session ends as if
            // closed.
            exitSDK(false);
        }
        else {
            // Present options menu
            OptOutOptionsDialog dialog = new OptOutOptionsDialog(this);
            // The dialog shows only the enabled options.
            dialog.setDeclineEnabled(isDeclineAvailable);
            dialog.setOptOutEnabled(isOptOutAvailable);
            // The dialog's buttons call the optOutDialogOptions_ methods below.
            dialog.setListener(this);

            // Present dialog
            dialogLayerView.buildInDialogView(dialog, true, null);
        }
    }

    /**
     * Closing the options menu ends the session without opting out or declining.
     */
    @Override
    public void optOutDialogOptions_closeButtonTapped(OptOutOptionsDialog dialog) {
        exitSDK(false);
    }

    /**
     * Decline uses the decline reasons from the ceremony settings.
     */
    @Override
    public void optOutDialogOptions_declineButtonTapped(OptOutOptionsDialog dialog) {
        // navigateToOptOutOrDecline picks the view or the activity by device type.
        navigateToOptOutOrDecline(OptOutView.Type.DECLINE, transaction.getSettings().getCeremony().getDeclineReasons());
    }

    /**
     * Opt-out uses the opt-out reasons from the ceremony settings.
     */
    @Override
    public void optOutDialogOptions_optOutButtonTapped(OptOutOptionsDialog dialog) {
        navigateToOptOutOrDecline(OptOutView.Type.OPT_OUT, transaction.getSettings().getCeremony().getOptOutReasons());
    }

    // endregion

    // region BottomPanelViewDelegate Protocol

    @Override
    public void bottomPanelView_didTapAcceptButton(BottomPanelView bottomPanelView) {
        // Change state of BottomPanel
        bottomPanelView.setType(BottomPanelView.BottomPanelType.ACCEPTED, true, new Runnable() {
            // The panel first animates to ACCEPTED; only after that animation is the document
            // accepted, logged and the panel hidden.
            @Override
            public void run() {

                // Accept document
                TransactionViewModel.acceptDocument(transaction, documentViewer.getCurrentDocument());
                AnalyticsTracker.logEvent(Event.SIGNING_CEREMONY_ACCEPT_DOCUMENT, null); // Fired after the "Accept" button tap.
                hideBottomPanelAnimated(true, null);

            }
        });
    }

    // endregion

    // region OnClickListener

    @Override
    public void onClick(View view) {

        // Top bar left button
        if (view.getId() == R.id.mainActivitySDK_topBarLeftButton) {
            // The three buttons are told apart by view id; each id is checked on its own.
            closeButtonAction();
        }

        // Top bar right button
        if (view.getId() == R.id.mainActivitySDK_topBarRightButton) {
            topBarRightButtonAction();
        }

        // Title button
        if (view.getId() == R.id.mainActivitySDK_topBarTitleButton) {
            titleButtonAction();
        }

    }

    // endregion

    // region User interaction management

    private void handleTappingFieldForModeSigning(Field selectedField) {
        // Handle field interaction
        if (!selectedField.needsDisplayInSigningMode()) {
            // A field that needs no display in signing mode ignores taps.
            return;
        }

        // The view model decides what the tap does.
        TransactionViewModel.fieldInteraction(transaction, selectedField);
    }

    /**
     * In edit mode a tap opens the field's preparation menu, whose items arrive at
     * documentViewer_DidTapItemOnFieldPreparationMenu.
     */
    private void handleTappingFieldForModeEdit(Field field) {
        // Shown with animation.
        documentViewer.showMenuForField(field, true);
    }

    /**
     * Opens the input UI for a field by type; field types not listed show nothing.
     */
    private void getValueForField(Field correspondingField) {
        // Signature capture, dates and lists use in-layout dialogs on tablets and activities on
        // phones; text fields and text areas use dialogs on every device.
        switch (correspondingField.getFieldType())
        {
            // The phone activity returns the captured signature through REQUEST_CAPTURE_SIGNATURE.
            case SIGNATURE_CAPTURE: {
                // On tablets the capture view is built into the dialog layer directly.
                if (Util.isTablet()) {
                    dialogLayerView.buildInCaptureSignatureView(true, correspondingField, null); // Present capture signature view within the signing ceremony
                }
                else {
                    navigateToCaptureSignatureActivityForField(correspondingField); // Present capture signature activity
                }
                break;
            }
            // A text field opens a single-line input dialog prefilled with its value, its name as
            // title and its validation rules.
            case TEXTFIELD: {
                // Construct the dialog
                String fieldName = (correspondingField.getName() != null && !correspondingField.getName().isEmpty()) ? correspondingField.getName() : RenbeDex.getApplicationContext().getResources().getString(R.string.TextField);
                // A maximum length of 0 or less means no limit, passed as null. Example: maxLength
                // 50 limits input to 50 characters.
                Integer maxLength = (correspondingField.getValidation() != null && correspondingField.getValidation().getMaxLength() > 0) ? Integer.valueOf(correspondingField.getValidation().getMaxLength()) : null;
                // The field's current value prefills the dialog.
                GeneralDialogBoxView textFieldAlert = GeneralDialogBoxView.singleLineTextInput(this, fieldName, null, null, correspondingField.getValue(), maxLength);
                textFieldAlert.setCorrespondingField(correspondingField);
                // The field's unique id comes back as requestGUID in the dialog callbacks.
                textFieldAlert.setRequestID(correspondingField.getUniqeID());
                // The pattern becomes the dialog's regex only when one is set.
                if (correspondingField.getValidation() != null && correspondingField.getValidation().getPattern() != null) {
                    textFieldAlert.setRegex(correspondingField.getValidation().getPattern());
                }

                // Present the dialog
                dialogLayerView.buildInDialogView(textFieldAlert, true, null);
                break;
            }
            // A date field opens a date picker using the field's pattern as date format, or an
            // empty format when none is set.
            case DATE_FIELD: {
                // Model date input view
                String pattern = "";
                // The empty default keeps a non-null string for the format setters.
                if (correspondingField.getValidation() != null && correspondingField.getValidation().getPattern() != null) {
                    pattern = correspondingField.getValidation().getPattern();
                }

                // Create or show view
                if (Util.isTablet()) {
                    // The tablet dialog reports to the dialog layer.
                    DateInputDialog dateInputDialog = new DateInputDialog(this);
                    // Dates before today cannot be picked in the tablet dialog.
                    dateInputDialog.setMinDate(new Date()); // Restrict datepicker's minimum date to current date
                    dateInputDialog.setListener(dialogLayerView);
                    dateInputDialog.setCorresponingField(correspondingField);
                    dateInputDialog.setRequestID(correspondingField.getUniqeID());
                    dateInputDialog.setDateFormat(pattern);

                    dialogLayerView.buildInChildActivity(true, dateInputDialog, null);
                }
                else {
                    navigateToDateInputActivityForField(correspondingField, pattern); // Present date input activity
                }
                break;
            }
            // A text area opens a multi-line dialog with the same naming, length and regex rules
            // as a text field.
            case TEXTAREA: {
                // Construct the dialog
                String fieldName = (correspondingField.getName() != null && !correspondingField.getName().isEmpty())? correspondingField.getName() : RenbeDex.getApplicationContext().getResources().getString(R.string.TextArea);
                // The same rule as for text fields: 0 or less means no limit.
                Integer maxLength = (correspondingField.getValidation() != null && correspondingField.getValidation().getMaxLength() > 0) ? Integer.valueOf(correspondingField.getValidation().getMaxLength()) : null;
                GeneralDialogBoxView textAreaAlert = GeneralDialogBoxView.multiLineTextInput(this, fieldName, null, null, correspondingField.getValue(), maxLength);
                textAreaAlert.setCorrespondingField(correspondingField);
                textAreaAlert.setRequestID(correspondingField.getUniqeID());
                if (correspondingField.getValidation() != null && correspondingField.getValidation().getPattern() != null) {
                    textAreaAlert.setRegex(correspondingField.getValidation().getPattern());
                }

                // Present the dialog
                dialogLayerView.buildInDialogView(textAreaAlert, true, null);
                break;
            }
            // A list field shows its enum values; without validation or enum values nothing is
            // shown.
            case LIST: {
                // Set items and preselect if has value
                if (correspondingField.getValidation() != null && correspondingField.getValidation().getEnum() != null) {
                    // The enum list is cast to ArrayList when passed on, so the validation must
                    // hold an ArrayList.
                    List<String> listItems = correspondingField.getValidation().getEnum();

                    // Preselect the current item if the field has one
                    Integer selectedItemIndex = null;
                    // The first item equal to the current value is preselected; no match, or an
                    // empty value, leaves the index null.
                    if (correspondingField.getValue() != null && !correspondingField.getValue().isEmpty()) {
                        for (int i = 0; i < listItems.size(); i++) {
                            if (correspondingField.getValue().equals(listItems.get(i))) {
                                selectedItemIndex = i;
                                break;
                            }
                        }
                    }

                    // Tablet: go with dialog
                    if (Util.isTablet()) {
                        // The tablet dialog reports to this activity through
                        // userDidSelectItemFromList and userDidTapCloseButton.
                        InputFromListDialog listInput = new InputFromListDialog(this);
                        listInput.setRequestID(correspondingField.getUniqeID());
                        listInput.setCorresponingField(correspondingField);
                        // The preselected index may be null, which means nothing is selected.
                        listInput.setupWithItems((ArrayList<String>)listItems, selectedItemIndex);
                        listInput.setListener(this);
                        listInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        dialogLayerView.buildInChildActivity(true, listInput, null);
                    }

                    // Phone: launch ListInputActivity
                    else {
                        // The phone activity returns its choice through REQUEST_INPUT_LIST.
                        navigateToListInputActivityForField(correspondingField, (ArrayList<String>)listItems, selectedItemIndex); // Present a list of items to choose from
                    }
                }
                break;
            }
            // Other field types have no input UI here.
            default: {
                break;
            }
        }
    }

    // endregion

    // region Result handling

    private void onResultFromConsentActivity(int resultCode, Intent data) {
        // Refresh auto-handling flag for consent notification
        shouldHandleConsentNotification = true;
        // Both flags are reset before the result is read, so a new consent request can be handled
        // whatever the outcome.
        isPresentingConsentActivity = false; // Consent activity has been dismissed

        // Get activity event that caused the result
        if (resultCode == RESULT_OK) {
            // On RESULT_OK the result intent must carry extras, since they are read without a null
            // check.
            Bundle extras = data.getExtras();
            // Without the event key the result falls through to the presentation refresh at the
            // end.
            if (extras.containsKey("com.Vasco.renbeDex.android.sdk.consentActivity.ConsentActivityEvent.Key")) {
                // The event is a serialized enum set by the consent screen.
                ConsentActivity.ConsentActivityEvent activityEvent = (ConsentActivity.ConsentActivityEvent)extras.getSerializable("com.Vasco.renbeDex.android.sdk.consentActivity.ConsentActivityEvent.Key");

                // Handle the event accordingly
                if (activityEvent != null) {
                    // Got event - use appropriate actions
                    switch (activityEvent)
                    {
                        // Accepting consent prepares the activity if onCreate returned early, then
                        // tells the view model.
                        case CONSENT_ACCEPTED: {

                            // Send signing approval
                            if (isActivityPreparedForTransaction == false) {
                                // Covers the case where consent was shown before the views were
                                // loaded.
                                isActivityPreparedForTransaction = prepareActivityForTransaction();
                            }
                            // The view model is told after the views are ready.
                            TransactionViewModel.acceptConsentForTransaction(transaction);
                            break;
                        }
                        // The consent screen can hand over to another role; the activity is
                        // prepared first, then the chosen role is shown.
                        case SWITCH_ROLE: {

                            // Handle switching of role
                            if (isActivityPreparedForTransaction == false) {
                                isActivityPreparedForTransaction = prepareActivityForTransaction();
                            }

                            // Without the chosen role extra, or with an unknown id, the role does
                            // not change.
                            if (data.hasExtra("com.Vasco.renbeDex.android.sdk.consentActivity.ChosenRoleID.key") == true) {
                                String chosenRoleGUID = data.getExtras().getString("com.Vasco.renbeDex.android.sdk.consentActivity.ChosenRoleID.key");
                                // Looked up in the held transaction by the id the consent screen
                                // returned.
                                Role role = transaction.getRoleWithID(chosenRoleGUID);
                                if (role != null) {
                                    sidePanelView.switchToRole(role);
                                    // Any dialog left in the layer is removed without animation
                                    // before the redraw.
                                    dialogLayerView.buildOutAnimated(false, null);
                                    documentViewer.redraw();
                                }
                            }
                            break;
                        }
                        // Opt-out and decline from the consent screen are sent only when a reason
                        // came back; either way the presentation refresh below is skipped.
                        case CONFIRMED_OPT_OUT:
                        case CONFIRMED_DECLINE: {
                            // The same result data is handed to the opt-out handler, which reads
                            // its own keys from it.
                            if (data.hasExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.reason.Key")) {
                                onResultFromOptOutActivity(RESULT_OK, data);
                            }
                            return; // Don't handle any transaction further
                        }
                        // CLOSE, a missing transaction and a failed document load all end the
                        // session and skip the refresh.
                        case CLOSE: { // Terminate the SDK at this moment
                            exitSDK(false);
                            return; // Don't handle any transaction further
                        }
                        // The consent screen could not find a transaction.
                        case NULL_TRANSACTION_EXCEPTION: {
                            exitSDK(false);
                            return; // Don't handle any transaction further
                        }
                        // The consent screen could not load its document.
                        case FAILURE_ON_DOCUMENT_LOAD: {
                            exitSDK(false);
                            return; // Don't handle any transaction further
                        }
                    }
                }
            }
        }

        // Prepare transaction for presentation
        if (transaction != null) {
            // Reached after a cancelled result, a missing event, CONSENT_ACCEPTED or SWITCH_ROLE;
            // the transaction is prepared again for the presentation mode in use.
            transaction.prepareForPresentation(presentationMode);
        }

        // Update UI (possible setting or unsetting of approval)
        if (isDocumentViewerShowing()) {
            // The banner and bottom panel are managed only while the viewer is visible.
            manageDocumentOrderBanner(documentViewer.getCurrentDocument());
            manageBottomPanel(documentViewer.getCurrentDocument());
        }
    }

    /**
     * Applies an opt-out or decline chosen in the opt-out screen, on its own or from the consent
     * screen; a cancelled result changes nothing.
     */
    private void onResultFromOptOutActivity(int resultCode, Intent data) {
        // Get passed parameters
        String signedDocumentGUID = data.getStringExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.DocumentId.key");
        // The document id and origin flag are read from the intent before the result code is
        // checked, so the intent must not be null.
        boolean isComingFromConsentActivity = data.getBooleanExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.isComingFromConsentActivity.key", false);

        // Perform final action only if the user confirmed
        if (resultCode == RESULT_OK && data.hasExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.type.key"))
        {
            // Get type
            OptOutView.Type optOutViewType = (OptOutView.Type)data.getExtras().get("com.Vasco.renbeDex.android.sdk.OptOutActivity.type.key");

            // Get reason
            String reason = data.getStringExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.reason.Key");

            // Notify view model and listener
            switch (optOutViewType)
            {
                case OPT_OUT: {
                    // When coming from the ConsentActivity, the consent document is used
                    String targetDocumentGUID = (isComingFromConsentActivity == true) ? transaction.getConsent() : signedDocumentGUID;
                    // The view model is told before the SDK listener.
                    TransactionViewModel.optOutForTransaction(transaction, targetDocumentGUID, reason);
                    if (RenbeDex.getInstance().getListener() != null) {
                        RenbeDex.getInstance().getListener().didOptOutOfTransaction(transaction.getId(), transaction.getName(), reason);
                    }
                    break;
                }
                // A decline picks its target document by the same rule as an opt-out.
                case DECLINE: {
                    // Same target rule as the opt-out branch.
                    String targetDocumentGUID = (isComingFromConsentActivity == true) ? transaction.getConsent() : signedDocumentGUID;
                    TransactionViewModel.declineTransaction(transaction, targetDocumentGUID, reason);
                    if (RenbeDex.getInstance().getListener() != null) {
                        RenbeDex.getInstance().getListener().didDeclineTransaction(transaction.getId(), transaction.getName(), reason);
                    }
                    break;
                }
            }

            // Close SDK
            exitSDK(true);
        }
    }

    /**
     * Stores a signature captured by the phone activity in the field named by the returned unique
     * id.
     */
    private void onResultFromCaptureSignatureActivity(int resultCode, Intent data) {
        // A cancelled capture leaves the field unchanged.
        if (resultCode == RESULT_OK)
        {
            // On RESULT_OK the result intent must carry extras.
            Bundle extras = data.getExtras();
            // Without the field id nothing is stored.
            if (extras.containsKey("FieldUniqueIdKey"))
            {
                // Get field GUID
                String fieldGUID = extras.getString("FieldUniqueIdKey");

                // Get field
                Field field = null;
                // With no held transaction, or no matching field, the signature is dropped.
                if (transaction != null) {
                    field = transaction.findFieldByUniqueID(fieldGUID);
                }

                // Get signature string
                if (field != null) {
                    // The signature string is passed to the view model as returned.
                    String capturedSignatureString = extras.getString("capturedSignatureStringKey");
                    // The same call the tablet capture view triggers through
                    // dialogLayerView_onValueEntered.
                    TransactionViewModel.signCaptureSignature(transaction, field, capturedSignatureString);
                }
            }
        }
    }

    /**
     * Stores a date picked in the phone activity; the extras are read before the result code is
     * checked, so the intent must carry extras even when cancelled.
     */
    private void onResultFromDateInputActivity(int resultCode, Intent data) {
        // Extract field
        String fieldGUID = null;
        // A null intent or null extras would fail here, before the result code is checked.
        Bundle extras = data.getExtras();
        // The field is looked up by the unique id sent in navigateToDateInputActivityForField.
        if (extras.containsKey("FieldUniqueIdKey"))
        {
            // Get field GUID
            fieldGUID = extras.getString("FieldUniqueIdKey");
        }
        // Stays null when the id is missing or no transaction is held.
        Field correspondingField = null;
        if (fieldGUID != null && transaction != null) {
            correspondingField = transaction.findFieldByUniqueID(fieldGUID);
        }

        // Result code OK
        if (resultCode == RESULT_OK)
        {
            // Set value to the field
            String selectedDate = null;
            // A result without the date key stores null as the field's value.
            if (extras.containsKey("SelectedDateKey"))
            {
                // Got selected date - get it
                selectedDate = extras.getString("SelectedDateKey");
            }
            // The value is stored only when the field is found.
            if (correspondingField != null) {
                // A picked date goes through the same setFieldValue call as the text inputs.
                TransactionViewModel.setFieldValue(transaction, correspondingField, selectedDate);
            }
        }
    }

    /**
     * Mirrors the date handler for list choices: extras read first, value stored only on
     * RESULT_OK.
     */
    private void onResultFromListInputActivity(int resultCode, Intent data) {
        // Extract field
        String fieldGUID = null;
        // As with dates, extras must be present even on a cancelled result.
        Bundle extras = data.getExtras();
        if (extras.containsKey("FieldUniqueIdKey"))
        {
            // Get field GUID
            fieldGUID = extras.getString("FieldUniqueIdKey");
        }
        Field correspondingField = null;
        if (fieldGUID != null && transaction != null) {
            correspondingField = transaction.findFieldByUniqueID(fieldGUID);
        }

        // Result code OK
        if (resultCode == RESULT_OK)
        {
            // Set value to the field
            String selectedItem = null;
            // A result without the item key stores null as the field's value.
            if (extras.containsKey("SelectedItemKey"))
            {
                // Got selected item - get it
                selectedItem = extras.getString("SelectedItemKey");
            }
            // Stored only when the field is found.
            if (correspondingField != null) {
                TransactionViewModel.setFieldValue(transaction, correspondingField, selectedItem);
            }
        }
    }

    /**
     * Shared by all seven settings activities: on RESULT_OK the field named by the returned id is
     * saved and the viewer redrawn.
     */
    private void onResultFromFieldSettingsActivity(int resultCode, Intent data) {
        // A cancelled settings screen neither saves nor redraws.
        if (resultCode == RESULT_OK) {
            // Extract field
            String fieldGUID = null;
            Bundle extras = data.getExtras();
            if (extras.containsKey("FieldUniqueIdKey"))
            {
                // Get field GUID
                fieldGUID = extras.getString("FieldUniqueIdKey");
            }
            Field correspondingField = null;
            if (fieldGUID != null && transaction != null) {
                correspondingField = transaction.findFieldByUniqueID(fieldGUID);
            }

            // Perform update
            if (correspondingField != null) {
                // The settings activities edit the field in the shared transaction object, so
                // saving it here sends their changes to the draft view model.
                DraftViewModel.updateField(transaction, correspondingField);
            }
            // The redraw runs even when the field was not found.
            documentViewer.redraw();
        }
    }

    // endregion

    // region Navigation actions

    private void navigateToConsentActivity(@Nullable String errorMessage) {
        // Consent requests are ignored from now until onResultFromConsentActivity.
        shouldHandleConsentNotification = false; // Ignore further consent requests while the ConsentActivity is being presented

        Intent intent = new Intent(this, ConsentActivity.class);
        // The error message is passed only when one exists.
        if (errorMessage != null) {
            intent.putExtra(CONSENT_ERROR_MESSAGE_KEY, errorMessage);
        }
        // The consent screen receives the transaction through its static field, not through the
        // intent.
        ConsentActivity.transaction = MainActivity.transaction;
        // Set just before launching, so any instance created meanwhile sees a consent screen as
        // open.
        isPresentingConsentActivity = true;
        // The result returns through REQUEST_CONSENT to onResultFromConsentActivity.
        startActivityForResult(intent, REQUEST_CONSENT);
    }

    /**
     * Shows the opt-out or decline screen: inside the dialog layer on tablets, as an activity on
     * phones, after the options menu has gone.
     */
    private void navigateToOptOutOrDecline(final OptOutView.Type type, final List<String> reasons) {
        // Both paths first remove the options menu from the dialog layer.
        if (Util.isTablet()) {
            // On tablets the opt-out view replaces the options dialog in the same layer.
            dialogLayerView.buildOutDialogView(true, new Runnable() {
                @Override
                public void run() {

                    // Prepare variables
                    boolean enableOtherNote = false;
                    // The free-text "other" note is enabled unless the ceremony disables it for
                    // this request type; missing settings leave it off.
                    if (transaction != null && transaction.getSettings() != null && transaction.getSettings().getCeremony() != null) {
                        if (type == OptOutView.Type.DECLINE) {
                            // The settings flag disables the note, so its inverse enables it.
                            enableOtherNote = !transaction.getSettings().getCeremony().isDisableDeclineOther();
                        }
                        if (type == OptOutView.Type.OPT_OUT) {
                            enableOtherNote = !transaction.getSettings().getCeremony().isDisableOptOutOther();
                        }
                    }

                    // Present opt-out view
                    OptOutView optOutView = new OptOutView(MainActivity.this);
                    optOutView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    optOutView.setListener(MainActivity.this);
                    optOutView.setType(type);
                    optOutView.setReasons(reasons, enableOtherNote);
                    // From here the view is never marked as coming from the consent page; the
                    // consent screen opens its own opt-out flow.
                    optOutView.setComingFromConsentPage(false);
                    // The view's confirm and cancel reach this activity through the optOutView_
                    // methods.
                    dialogLayerView.buildInChildActivity(true, optOutView, null);
                }
            });
        }
        else {
            // On phones the layer animates out before the activity starts.
            dialogLayerView.buildOutAnimated(true, new Runnable() {
                @Override
                public void run() {
                    navigateToOptOutActivity(type, reasons);
                }
            });
        }
    }

    /**
     * Passes the transaction, current document and page through the activity's static fields, then
     * sends the type, origin flag, note flag and reasons as extras.
     */
    private void navigateToOptOutActivity(OptOutView.Type type, List<String> reasons) {
        // Pass parameters
        OptOutActivity.transaction = transaction;
        // The document and page shown now identify the document the opt-out applies to.
        OptOutActivity.document = documentViewer.getCurrentDocument();
        // Zero-based page index from the viewer.
        OptOutActivity.pageIndex = documentViewer.getDocumentPageIndex();

        // Prepare variables
        boolean enableOtherNote = false;
        // Same rule as the tablet path: the note is on unless the ceremony disables it.
        if (transaction != null && transaction.getSettings() != null && transaction.getSettings().getCeremony() != null) {
            if (type == OptOutView.Type.DECLINE) {
                enableOtherNote = !transaction.getSettings().getCeremony().isDisableDeclineOther();
            }
            if (type == OptOutView.Type.OPT_OUT) {
                enableOtherNote = !transaction.getSettings().getCeremony().isDisableOptOutOther();
            }
        }

        // Display the corresponding screen
        Intent intent = new Intent(this, OptOutActivity.class);
        // The type is sent as a Serializable enum, and onResultFromOptOutActivity reads it back
        // the same way.
        intent.putExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.type.key", type);
        // Always false here, so the result handler uses the shown document rather than the consent
        // document.
        intent.putExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.isComingFromConsentActivity.key", false);
        intent.putExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.otherEnabled.key", enableOtherNote);
        // Without reasons the extra is left out; a non-null list is cast to ArrayList.
        if (reasons != null) {
            intent.putExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.ReasonList.key", (ArrayList<String>)reasons);
        }
        // The result returns through REQUEST_OPT_OUT.
        startActivityForResult(intent, REQUEST_OPT_OUT);
    }

    /**
     * Only the field's unique id is sent; the captured signature comes back with that id.
     */
    private void navigateToCaptureSignatureActivityForField(@NonNull Field correspondingField) {
        // Set fields and launch activity
        Intent intent = new Intent(this, CaptureSignatureActivity.class);
        // The result handler finds the field by this id.
        intent.putExtra("FieldUniqueIdKey", correspondingField.getUniqeID());
        startActivityForResult(intent, REQUEST_CAPTURE_SIGNATURE);
    }

    /**
     * Sends the field's id and the date format; the date comes back through REQUEST_INPUT_DATE.
     */
    private void navigateToDateInputActivityForField(@NonNull Field correspondingField, @NonNull String pattern) {
        // Set fields and launch activity
        Intent intent = new Intent(this, DateInputActivity.class);
        intent.putExtra("FieldUniqueIdKey", correspondingField.getUniqeID());
        // An empty pattern is sent when the field has no format.
        intent.putExtra("DateFormatKey", pattern);
        startActivityForResult(intent, REQUEST_INPUT_DATE);
    }

    /**
     * Sends the items and, when known, the index to preselect; the choice comes back through
     * REQUEST_INPUT_LIST.
     */
    private void navigateToListInputActivityForField(@NonNull Field correspondingField, @NonNull ArrayList<String> listOfItems, @Nullable Integer currentlySelectedItemIndex) {
        // Set fields and launch activity
        Intent intent = new Intent(this, ListInputActivity.class);
        intent.putExtra("FieldUniqueIdKey", correspondingField.getUniqeID());
        intent.putExtra("ListOfItems_key", listOfItems);
        // Left out when nothing matched the current value.
        if (currentlySelectedItemIndex != null) {
            intent.putExtra("CurrentSelectedItemIndexKey", currentlySelectedItemIndex);
        }
        startActivityForResult(intent, REQUEST_INPUT_LIST);
    }

    /**
     * Shows the generated summary PDF from its file path.
     */
    private void navigateToEvidenceSummaryActivity(String evidenceDocumentPath) {
        // Set fields and launch activity
        Intent intent = new Intent(this, EvidenceSummaryActivity.class);
        intent.putExtra("DocumentPathKey", evidenceDocumentPath);
        // Started without a request code, so nothing comes back to onActivityResult.
        startActivity(intent);
    }

    /**
     * Like each settings launcher below, hands the transaction over through the activity's static
     * field and the field through its unique id; results arrive in
     * onResultFromFieldSettingsActivity.
     */
    private void navigateToCheckboxSettingsActivity(Field correspondingField) {
        // Set fields and launch activity
        Intent intent = new Intent(this, CheckboxSettingsActivity.class);
        intent.putExtra("FieldUniqueIdKey", correspondingField.getUniqeID());
        // Set before the activity starts, since the activity reads it from there.
        CheckboxSettingsActivity.transaction = transaction;
        startActivityForResult(intent, REQUEST_CHECKBOX_SETTINGS);
    }

    /**
     * Same pattern, for text areas, under REQUEST_TEXTAREA_SETTINGS.
     */
    private void navigateToTextAreaSettingsActivity(Field correspondingField) {
        // Set fields and launch activity
        Intent intent = new Intent(this, TextAreaSettingsActivity.class);
        intent.putExtra("FieldUniqueIdKey", correspondingField.getUniqeID());
        TextAreaSettingsActivity.transaction = transaction;
        startActivityForResult(intent, REQUEST_TEXTAREA_SETTINGS);
    }

    /**
     * Same pattern, for text fields, under REQUEST_TEXTFIELD_SETTINGS.
     */
    private void navigateToTextFieldSettingsActivity(Field correspondingField) {
        // Set fields and launch activity
        Intent intent = new Intent(MainActivity.this, TextFieldSettingsActivity.class);
        intent.putExtra("FieldUniqueIdKey", correspondingField.getUniqeID());
        TextFieldSettingsActivity.transaction = transaction;
        startActivityForResult(intent, REQUEST_TEXTFIELD_SETTINGS);
    }

    /**
     * Same pattern, for lists, under REQUEST_LIST_SETTINGS.
     */
    private void navigateToListSettingsActivity(Field correspondingField) {
        // Set fields and launch activity
        Intent intent = new Intent(MainActivity.this, ListSettingsActivity.class);
        intent.putExtra("FieldUniqueIdKey", correspondingField.getUniqeID());
        ListSettingsActivity.transaction = transaction;
        startActivityForResult(intent, REQUEST_LIST_SETTINGS);
    }

    /**
     * Same pattern, plus the list of existing radio groups built in the settings menu handler.
     */
    private void navigateToRadioSettingsActivity(Field correspondingField, ArrayList<String> availableGroups) {
        // Set fields and launch activity
        Intent intent = new Intent(this, RadioSettingsMainActivity.class);
        intent.putExtra("FieldUniqueIdKey", correspondingField.getUniqeID());
        // The groups list starts with the default group, as built in
        // documentViewer_DidTapItemOnFieldPreparationMenu.
        intent.putExtra("availableGroupsKey", availableGroups);
        RadioSettingsMainActivity.transaction = transaction;
        startActivityForResult(intent, REQUEST_RADIO_SETTINGS);
    }

    /**
     * Same pattern, for date fields, under REQUEST_DATE_FIELD_SETTINGS.
     */
    private void navigateToDateFieldSettingsActivity(Field correspondingField) {
        // Set fields and launch activity
        Intent intent = new Intent(this, DateFieldSettingsMainActivity.class);
        intent.putExtra("FieldUniqueIdKey", correspondingField.getUniqeID());
        DateFieldSettingsMainActivity.transaction = transaction;
        startActivityForResult(intent, REQUEST_DATE_FIELD_SETTINGS);
    }

    /**
     * Same pattern, for labels, under REQUEST_LABEL_SETTINGS.
     */
    private void navigateToLabelSettingsActivity(Field correspondingField) {
        // Set fields and launch activity
        Intent intent = new Intent(this, LabelSettingsActivity.class);
        intent.putExtra("FieldUniqueIdKey", correspondingField.getUniqeID());
        LabelSettingsActivity.transaction = transaction;
        startActivityForResult(intent, REQUEST_LABEL_SETTINGS);
    }

    /**
     * Shown instead of sending when the stored account is cancelled; its close only dismisses it.
     */
    private void presentExpiredPlanDialog() {
        // Set message
        String errorMessage = getResources().getString(R.string.licenseExpiredMessage);

        // Construct dialog
        GeneralDialogBoxView errorDialog = GeneralDialogBoxView.failureNotification(this, getResources().getString(R.string.account), errorMessage, GeneralDialogBoxView.ButtonType.CLOSE);
        // The dialog layer is its listener, so its button reaches
        // dialogLayerView_onConfirmButtonTapped or onCancelButtonTapped.
        errorDialog.setListener(dialogLayerView);

        // Present dialog
        dialogLayerView.buildInDialogView(errorDialog, true, null);
    }

    /**
     * Routes each request code to its handler; request codes not listed are ignored apart from the
     * button refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call lets fragments receive results addressed to them.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case REQUEST_CONSENT: {
                onResultFromConsentActivity(resultCode, data);
                break;
            }
            case REQUEST_OPT_OUT: {
                onResultFromOptOutActivity(resultCode, data);
                break;
            }
            case REQUEST_CAPTURE_SIGNATURE: {
                onResultFromCaptureSignatureActivity(resultCode, data);
                break;
            }
            case REQUEST_INPUT_DATE: {
                onResultFromDateInputActivity(resultCode, data);
                break;
            }
            case REQUEST_INPUT_LIST: {
                onResultFromListInputActivity(resultCode, data);
                break;
            }
            // All seven settings requests share one handler.
            case REQUEST_CHECKBOX_SETTINGS:
            case REQUEST_TEXTAREA_SETTINGS:
            case REQUEST_TEXTFIELD_SETTINGS:
            case REQUEST_LIST_SETTINGS:
            case REQUEST_RADIO_SETTINGS:
            case REQUEST_DATE_FIELD_SETTINGS:
            case REQUEST_LABEL_SETTINGS: {
                onResultFromFieldSettingsActivity(resultCode, data);
                break;
            }
        }

        // Refreshed after every result, since a returned value can change what the button offers.
        updateTopBarRightButton();
    }

    // endregion

    // region Signer affidavit display

    private void startSwitchSignerAffidavit(@NonNull String newSignerName, @NonNull String newSignerGUID) {
        // Get appropriate affidavit display mode
        TransactionViewModel.AffidavitDisplayMode affidavitDisplayMode = TransactionViewModel.getAffidavitDisplayMode(transaction);
        // The affidavit mode decides whether a dialog comes before the switch: none switches at
        // once, both starts with the first-person dialog.
        switch (affidavitDisplayMode)
        {
            // Without affidavits the switch happens immediately.
            case DISPLAY_NONE:
                performUserSwitch(newSignerGUID);
                break;
            // The first-person dialog's confirm continues in the HANDOVER_FIRST_PERSON_AFFIDAVIT
            // branch of dialogLayerView_onConfirmButtonTapped.
            case DISPLAY_FOR_FIRST_PERSON:
                presentFirstPersonAffidavit(newSignerName, newSignerGUID);
                break;
            case DISPLAY_FOR_SECOND_PERSON:
                presentSecondPersonAffidavit(newSignerName, newSignerGUID);
                break;
            // Both modes start with the first-person dialog; its confirm handler then shows the
            // second.
            case DISPLAY_FOR_BOTH:
                presentFirstPersonAffidavit(newSignerName, newSignerGUID);
                break;
        }
    }

    /**
     * Shows the dialog for the person handing the device over and records a screenshot once it is
     * built in.
     */
    private void presentFirstPersonAffidavit(String nextSignerName, String nextSignerGUID) {
        // Build and present affidavit
        GeneralDialogBoxView handoverDialog = GeneralDialogBoxView.handoverFirstPerson(this, nextSignerName, nextSignerGUID);
        // The completion runs after the dialog is in place, so the screenshot includes it.
        dialogLayerView.buildInDialogView(handoverDialog, true, new Runnable() {
            @Override
            public void run() {

                // captureScreenshot skips the capture while the navigator covers the viewer and
                // waits for the slide otherwise.
                captureScreenshot(EvidenceViewModel.EvidenceType.SHOW_AFFIDAVIT_DIALOG_1);

            }
        });
    }

    /**
     * Shows the dialog for the person taking the device, after the layer's current dialog
     * placeholder has faded out.
     */
    private void presentSecondPersonAffidavit(String signer, String signerGUID) {
        final GeneralDialogBoxView handoverDialog = GeneralDialogBoxView.handoverSecondPerson(this, signer, signerGUID);
        // The first-person dialog, if any, fades out before the second-person one builds in.
        dialogLayerView.fadeOutResizablePlaceholderAnimated(true, new Runnable() {
            @Override
            public void run() {

                // As with the first dialog, the evidence screenshot is taken once the dialog is in
                // place.
                dialogLayerView.buildInDialogView(handoverDialog, true, new Runnable() {
                    @Override
                    public void run() {

                        captureScreenshot(EvidenceViewModel.EvidenceType.SHOW_AFFIDAVIT_DIALOG_2);

                    }
                });

            }
        });
    }

    /**
     * Hands the session to the signer with the given id: jumps to the first page, switches the
     * signer, updates panels, and then opens consent or dismisses the affidavit.
     */
    private void performUserSwitch(String signerGUID) {
        // Switch to document display
        documentViewer.gotoPage(0, 0, true);

        // Switch transaction user
        Role signer = null;

        // Stays false when the signer is unknown, so the dismissal at the end runs without an
        // alert.
        boolean shouldPresentConsentActivity = false;
        String displayMessage = null;

        // With no transaction the signer stays null and only the final dismissal logic runs.
        if (transaction != null) {
            signer = transaction.getRoleWithID(signerGUID);
        }

        // An unknown signer id changes nothing in the transaction or panels.
        if (signer != null) {
            // The view model switches the current signer before the panels are recomputed for
            // them.
            TransactionViewModel.switchSigner(transaction, signerGUID);

            // Persist and present new page
            manageBottomPanel(documentViewer.getCurrentDocument());
            manageDocumentOrderBanner(documentViewer.getCurrentDocument());

            // Display info is computed for the new signer, so consent and ordered-signing checks
            // apply to them.
            Map<String,Object> result = TransactionViewModel.getTransactionDisplayInfo(transaction, signer);

            // Check if consent should be asked from this user
            shouldPresentConsentActivity = false;
            // A missing key means consent is not needed.
            if (result.containsKey("com.vasco.renbeDex.android.sdk.transactionViewModel.isConsentNecessary.key")) {
                shouldPresentConsentActivity = (boolean)result.get("com.vasco.renbeDex.android.sdk.transactionViewModel.isConsentNecessary.key");
            }

            // Set display message to show another warning alert
            Error error = null;
            if (result.containsKey("com.vasco.renbeDex.android.sdk.transactionViewModel.transactionDisplayError.key")) {
                error = (Error) result.get("com.vasco.renbeDex.android.sdk.transactionViewModel.transactionDisplayError.key");
            }
            // Only the ordered-signing error produces a message for the new signer.
            if (error != null && error.getCode() == Error.ORDER_SIGNING_VIOLATED) {
                displayMessage = RenbeDex.getApplicationContext().getResources().getString(R.string.orderedSigning_message);
            }

            // If the transaction package owner has to be shown in the recipients list, update the Side Panel View
            if (transaction.getSettings().getCeremony().isShowedPackageOwner()) {
                setupSidePanel();
            }

            // When the new signer needs consent, the dialog layer is cleared without animation and
            // consent opens, carrying any message; the side panel is not switched in that case.
            if (shouldPresentConsentActivity) {
                // Cleared at once so no dialog is left behind the consent screen.
                dialogLayerView.buildOutAnimated(false, null);
                navigateToConsentActivity(displayMessage);
                return;
            }
            else {
                // Without consent, the side panel switches to the new signer.
                sidePanelView.switchToRole(signer);
            }
        }

        // Nothing more to do when no affidavit is displayed
        if (TransactionViewModel.getAffidavitDisplayMode(transaction) == TransactionViewModel.AffidavitDisplayMode.DISPLAY_NONE) {
            // With no affidavit shown there is nothing to dismiss, and no ordered-signing alert is
            // shown either.
            return;
        }

        // Copied to finals for the end action; the consent flag is false here whenever a signer
        // was found, since that case returned above.
        final boolean finalIsConsentNeeded = shouldPresentConsentActivity;
        final String finalErrorMsg = displayMessage;
        // The affidavit dialog animates away, then the viewer redraws and the ordered-signing
        // alert appears if needed.
        dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {
                documentViewer.redraw();

                // Show extra error alert (if needed)
                if (!finalIsConsentNeeded && finalErrorMsg != null) {
                    GeneralDialogBoxView errorAlert = GeneralDialogBoxView.failureNotification(MainActivity.this, null, finalErrorMsg, GeneralDialogBoxView.ButtonType.CLOSE);
                    dialogLayerView.buildInDialogView(errorAlert, true, null);
                }
            }
        });
    }

    /**
     * Shows the review-and-complete dialog naming the owner; with no owner role no dialog appears
     * and completion stays locked.
     */
    private void presentTransactionCompletionDialog() {
        Role transactionOwner = transaction.getOwner();
        // Its confirm unlocks the complete button, and its cancel leaves the SDK.
        if (transactionOwner != null) {
            // NOTE: A dialog will only show if an owner role exists
            GeneralDialogBoxView reviewCompleteDialog = GeneralDialogBoxView.reviewAndCompleteTransaction(this, transactionOwner.getDisplayName());
            dialogLayerView.buildInDialogView(reviewCompleteDialog, true, null);
        }
    }

    // endregion

    // region Screenshots management

    private void captureScreenshotForBrowsingDocuments() {
        // Delay example: the first capture with the viewer showing waits 400 + 200 = 600 ms; later
        // ones with the navigator away wait 300 + 200 = 500 ms; later ones with the viewer showing
        // run at once.
        long delay = 0;

        // The first page needs time to render before it is captured.
        if (didCaptureFirstScreenshot == false) {
            delay = FIRST_CAPTURE_DELAY; // Give the document viewer time to render the first page
        }

        // While the navigator is moving or open, the capture waits at least as long as its slide.
        if (isDocumentViewerShowing() == false)
        {
            // Example: on the first capture with the navigator open, max(400, 300) keeps 400.
            delay = Math.max(delay, DOCUMENT_NAVIGATOR_ANIMATION_DURATION); // Wait for the DocumentNavigator animation
        }

        // The block checks again when it runs, because the navigator may have opened during the
        // delay.
        final Runnable captureBlock = new Runnable() {
            @Override
            public void run() {
                // No capture is taken if the viewer is hidden at that moment;
                // didCaptureFirstScreenshot then stays false and the next request waits the
                // first-capture delay again.
                if (isDocumentViewerShowing() == false) {
                    return; // Do not perform capture
                }

                // Capture the screenshot of the activity window for the evidence recorder
                Document document = MainActivity.this.documentViewer.getCurrentDocument();
                // The document and page are read at capture time, so they match what the
                // screenshot shows.
                ViewUtil.saveScreenshotForRecorder(MainActivity.this, EvidenceViewModel.EvidenceType.BROWSING_DOCUMENTS, MainActivity.transaction, document, MainActivity.this.documentViewer.getDocumentPageIndex());
                // Set only after a capture has actually been saved.
                didCaptureFirstScreenshot = true;
            }
        };

        // Either dispatch block straight away or after a delay
        if (delay == 0) {
            // A zero delay captures synchronously on the caller's thread.
            captureBlock.run();
        }
        else {
            // The extra 200 ms applies to every delayed capture.
            Util.runAfterDelay(delay + 200, captureBlock); // Add 200ms on top of the delay
        }
    }

    /**
     * Saves a screenshot at the path the evidence broadcast supplied, waiting for the navigator's
     * slide when the viewer is not at its place.
     */
    private void captureScreenshotForFieldInteraction(final String snapshotPathToUse) {
        // The image size comes from ViewUtil.CAPTURED_IMAGE_LENGTH.
        if (isDocumentViewerShowing()) {
            ViewUtil.saveBitmapAtPath(ViewUtil.getScreenshot(this, ViewUtil.CAPTURED_IMAGE_LENGTH), snapshotPathToUse);
        }
        else {
            // Waits exactly one navigator slide, 300 ms, without the extra 200 ms used for
            // browsing captures.
            Util.runAfterDelay(DOCUMENT_NAVIGATOR_ANIMATION_DURATION, new Runnable() {
                @Override
                public void run() {
                    // If the viewer is still hidden after the wait, no screenshot is saved for
                    // that path.
                    if (isDocumentViewerShowing()) {
                        ViewUtil.saveBitmapAtPath(ViewUtil.getScreenshot(MainActivity.this, ViewUtil.CAPTURED_IMAGE_LENGTH), snapshotPathToUse);
                    }
                }
            });
        }
    }

    /**
     * Records the given evidence type for the current document and page, now or after one
     * navigator slide, and only while the viewer is showing.
     */
    private void captureScreenshot(final EvidenceViewModel.EvidenceType evidenceType) {
        // The block checks visibility itself, so a delayed run skips the capture when the
        // navigator is still open.
        final Runnable captureBlock = new Runnable() {
            @Override
            public void run() {
                if (isDocumentViewerShowing()) {
                    Document document = MainActivity.this.documentViewer.getCurrentDocument();
                    int pageIndex = MainActivity.this.documentViewer.getDocumentPageIndex();
                    ViewUtil.saveScreenshotForRecorder(MainActivity.this, evidenceType, MainActivity.transaction, document, pageIndex);
                }
            }
        };

        // Either perform the capture now or wait for the DocumentViewer to appear
        if (isDocumentViewerShowing()) {
            // Used for the affidavit dialogs, which are normally shown over a visible viewer.
            captureBlock.run();
        }
        else {
            // Waits one navigator slide and then checks again inside the block.
            Util.runAfterDelay(DOCUMENT_NAVIGATOR_ANIMATION_DURATION, captureBlock);
        }
    }

    // endregion

    // region Observers

    private void setupObservers() {
        // Set observer for ViewModel events
        LocalBroadcastManager.getInstance(RenbeDex.getApplicationContext()).registerReceiver(didReceiveNotificationFromTransactionViewModel, new IntentFilter("com.renbedex.sdk.TransactionUpdate"));
        // The two receivers are registered with separate filters: transaction updates go to the UI
        // handler and snapshot requests to the screenshot handler; onDestroy removes both.
        LocalBroadcastManager.getInstance(RenbeDex.getApplicationContext()).registerReceiver(didReceiveNotificationFromEvidenceViewModel, new IntentFilter("com.renbedex.sdk.TakeSnapshot"));
    }

    // endregion
}
