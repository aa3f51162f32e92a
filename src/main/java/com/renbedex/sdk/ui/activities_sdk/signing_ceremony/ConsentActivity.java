/*
 * Shows only the consent documents of the transaction held in the static field, and reports the
 * user's choice back to the caller as a result intent before finishing. The Accept button stays in
 * its scroll-to-accept state until the viewer reports the last consent page, or until loading
 * finishes with at most one page. Tapping a role in the side panel starts the signer switch, which
 * may show one or two affidavit dialogs, then either restarts consent for the new signer or
 * returns the chosen role id. Opt-out and decline run inside the dialog layer on tablets and
 * through OptOutActivity on phones; both paths end in the same navigateBackToMainActivity exit.
 * Screenshots for the evidence recorder are saved while browsing, when affidavits appear and when
 * an opt-out or decline is confirmed. The caller must assign transaction before launching, and
 * every exit through navigateBackToMainActivity sets it back to null.
 */
package com.renbedex.sdk.ui.activities_sdk.signing_ceremony;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.app_view_model.EvidenceViewModel;
import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.datastore.system.UserPreparationField;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.OptOutView;
import com.renbedex.sdk.ui.custom_views_and_fragments.bottom_panel.BottomPanelView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DialogLayerView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.OptOutOptionsDialog;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.DocumentViewer;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.FieldMenu;
import com.renbedex.sdk.ui.custom_views_and_fragments.side_panel.SidePanelView;
import com.renbedex.sdk.ui.models.Approval;
import com.renbedex.sdk.ui.models.Document;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.ui.models.Role;
import com.renbedex.sdk.ui.models.Transaction;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity that acts as the listener for each of its child views (document viewer, dialog layer,
 * side panel, bottom panel, opt-out dialogs), so all user events come back through the delegate
 * methods below.
 */
@Keep
public class ConsentActivity extends AppCompatActivity implements View.OnClickListener, DocumentViewer.DocumentViewerListener, DialogLayerView.DialogLayerViewListener, OptOutView.OptOutViewListener, SidePanelView.SidePanelViewListener, OptOutOptionsDialog.OptOutOptionsDialogListener, BottomPanelView.BottomPanelViewListener {

    // ***************************************
    // MARK: - Inner Types
    // ***************************************

    @Keep
    public enum ConsentActivityEvent
    {
        /**
         * Sent by showConsent when no transaction was assigned before launch.
         */
        NULL_TRANSACTION_EXCEPTION,
        /**
         * Sent when the document viewer reports that loading failed.
         */
        FAILURE_ON_DOCUMENT_LOAD,
        /**
         * Sent once the bottom panel has finished its animation into the ACCEPTED state.
         */
        CONSENT_ACCEPTED,
        /**
         * Sent after an opt-out is confirmed, either in the tablet OptOutView or through the
         * OptOutActivity result, together with the reason extra.
         */
        CONFIRMED_OPT_OUT,
        /**
         * Sent after a decline is confirmed, by the same two paths as an opt-out.
         */
        CONFIRMED_DECLINE,
        /**
         * Sent after a signer switch when the new signer needs no consent; the chosen role id
         * travels under CHOSEN_ROLE_ID_KEY.
         */
        SWITCH_ROLE,
        /**
         * Sent when the user picks Close in the options dialog, or at once when the ceremony
         * allows neither opt-out nor decline.
         */
        CLOSE
    }

    // ***************************************
    // MARK: - Keys to access typed-extras
    // ***************************************

    public static final String CONSENT_ACTIVITY_EVENT_KEY = "com.Vasco.renbeDex.android.sdk.consentActivity.ConsentActivityEvent.Key";
    /**
     * Only filled for SWITCH_ROLE results; the other exits pass a null role id and leave this
     * extra out.
     */
    public static final String CHOSEN_ROLE_ID_KEY = "com.Vasco.renbeDex.android.sdk.consentActivity.ChosenRoleID.key";

    // ***************************************
    // MARK: - Properties
    // ***************************************

    private final int OPT_OUT_ACTIVITY_REQUEST = 11000;
    /**
     * Delay passed to Util.runAfterDelay before the first browsing screenshot; later captures run
     * at once.
     */
    private final long FIRST_CAPTURE_DELAY = 400;
    /**
     * Duration of the bottom panel slide, passed to ViewPropertyAnimator.setDuration, which takes
     * milliseconds.
     */
    private final long BOTTOM_PANEL_ANIMATION_DURATION = 250;

    // ***************************************
    // MARK: - References
    // ***************************************

    private Button closeButton;
    private DocumentViewer consentViewer;
    private DialogLayerView dialogLayerView;
    private SidePanelView sidePanelView;
    private BottomPanelView bottomPanel;

    private TextView titleTextView;

    /**
     * Set by enableAcceptButtonAnimated and disableAcceptButtonAnimated and cleared again in
     * performUserSwitch; consentViewer_didShowNewPage reads it so landing on the last page
     * switches the panel only while it is not yet enabled.
     */
    private boolean acceptButtonEnabled = false;
    /**
     * Becomes true only inside the capture runnable, so the first-capture delay keeps applying
     * until a capture has actually run.
     */
    private boolean didCaptureFirstScreenshot = false;
    /**
     * Computed in updateCloseButton from the ceremony settings; it stays false when there is no
     * transaction, and then the close button shows no options dialog.
     */
    private boolean optOutEnabled = false;

    // ***************************************
    // MARK: - Inputs
    // ***************************************

    public static Transaction transaction;


    /**
     * The view references must exist before setupUI and setupListeners use them, so getReferences
     * runs first; the side panel, document load and close button follow on both the error and the
     * normal path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the layout whose ids getReferences looks up, so it has to come before any
        // findViewById call.
        setContentView(R.layout.activity_consent);

        // Get references
        getReferences();

        // Setup UI
        setupUI();

        // Registers this activity on each child view; events that fire before this call would not
        // reach the delegate methods.
        setupListeners();

        // Stays null unless the launching intent carries an error message, and that decides which
        // branch runs below.
        String consentErrorMessage = null;

        // Try to see if there's a consent error message passed, and present it if yes
        Bundle bundle = getIntent().getExtras();
        // The key is checked first so an intent without extras, or without this key, leaves the
        // message null.
        if (bundle != null && bundle.containsKey("com.Vasco.renbeDex.android.sdk.mainActivity.consentErrorMessage.key")) {
            consentErrorMessage = (String) bundle.get("com.Vasco.renbeDex.android.sdk.mainActivity.consentErrorMessage.key");
        }

        // An error hides the panel at once without animation, so no Accept control is visible
        // behind the failure dialog.
        if (consentErrorMessage != null) {
            hideBottomPanelAnimated(false, null);

            // Failure notification with only a Close button, titled with the ordered-signing
            // string resource.
            final GeneralDialogBoxView errorDialog = GeneralDialogBoxView.failureNotification(this, getResources().getString(R.string.orderedSigning), consentErrorMessage, GeneralDialogBoxView.ButtonType.CLOSE);
            // Button events from this dialog go to the dialog layer view rather than straight to
            // this activity.
            errorDialog.setListener(dialogLayerView);

            // The dialog is built in from a Runnable run by Util.runAfterDelay, not during
            // onCreate itself.
            Util.runAfterDelay(500, new Runnable() {
                @Override
                public void run() {
                    dialogLayerView.buildInDialogView(errorDialog, true, null);
                }
            });
        } else {
            // Normal path: the panel starts fully shown in the scroll-to-accept state, both
            // without animation, so the user must page through before accepting.
            showBottomPanelAnimated(false, null);
            disableAcceptButtonAnimated(false);

            // The toast naming the current role only appears when both the transaction and its
            // current role exist.
            if (transaction != null && transaction.getCurrentRole() != null) {
                String content = getResources().getString(R.string.Signing_as) +  ": " + transaction.getCurrentRole().getDisplayName();
                Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        // Setup side panel
        setupSidePanel();

        // Show consent
        showConsent();

        // Update close button
        updateCloseButton();
    }

    // ***************************************
    // MARK: - Set-up
    // ***************************************

    private void getReferences()
    {
        // Each cast assumes the layout id refers to a view of that exact type; a mismatch throws
        // ClassCastException here.
        closeButton = (Button) findViewById(R.id.consentActivity_closeButton);
        consentViewer = (DocumentViewer) findViewById(R.id.consentActivity_documentViewer);
        dialogLayerView = (DialogLayerView) findViewById(R.id.consentActivity_dialogLayerView);
        sidePanelView = (SidePanelView) findViewById(R.id.consentActivity_sidePanel);
        bottomPanel = (BottomPanelView) findViewById(R.id.consentActivity_bottomPanel);
        titleTextView = (TextView) findViewById(R.id.consentActivity_titleTextView);
    }

    /**
     * Each font may be null, in which case that view keeps its default typeface.
     */
    private void setupUI()
    {
        // Font
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iconFont != null)
            closeButton.setTypeface(iconFont);

        Typeface roboto_regular = Util.getFontFromResources(R.raw.roboto_regular);
        if (roboto_regular != null)
            titleTextView.setTypeface(roboto_regular);
    }

    /**
     * This activity is the single listener for all five views, which is why it implements their
     * listener interfaces.
     */
    private void setupListeners()
    {
        closeButton.setOnClickListener(this);
        consentViewer.setListener(this);
        dialogLayerView.setListener(this);
        sidePanelView.setListener(this);
        bottomPanel.setListener(this);
    }

    /**
     * With no transaction the NULL_TRANSACTION_EXCEPTION result is set and finish is called;
     * otherwise the viewer loads the transaction in consent-only mode and later reports back
     * through the documentViewer_ callbacks.
     */
    private void showConsent() {
        // Check if there's a transaction
        if (transaction == null) {
            navigateBackToMainActivity(ConsentActivityEvent.NULL_TRANSACTION_EXCEPTION, null, null, null);
        }

        // Show
        consentViewer.loadTransaction(transaction, DocumentViewer.PresentationMode.SHOW_CONSENT_ONLY);

    }

    /**
     * Without a transaction the panel is hidden and nothing else is set; otherwise it is filled
     * with the signer roles, the current role index and the global identity's preparation fields,
     * refreshed, then shown minimized.
     */
    private void setupSidePanel() {
        // Check if there's a transaction
        if (transaction == null) {
            sidePanelView.setMode(SidePanelView.PanelMode.GONE, false);
            return;
        }

        // Set type
        SidePanelView.PanelType panelType = SidePanelView.PanelType.SIGNERS_ONLY;

        // Set roles
        List<Role> roles = TransactionViewModel.rolesDisplayList(transaction);
        // The cast requires rolesDisplayList to return an ArrayList at runtime; any other List
        // implementation throws ClassCastException.
        sidePanelView.setRoles((ArrayList<Role>) roles);

        // Set current role
        int index = TransactionViewModel.getRoleDisplayIndex(transaction);
        sidePanelView.setCurrentRoleIndex(index);

        // Set preparation fields
        Identity identity = Identity.getIdentity();
        ArrayList<UserPreparationField> fields = identity.getPreparationFields();
        sidePanelView.setPreparationFields(fields);

        // Set type and refresh panel
        sidePanelView.setType(panelType);
        sidePanelView.refreshPanel();

        // Call set mode
        sidePanelView.setMode(SidePanelView.PanelMode.MINIMIZED, false);
    }

    /**
     * optOutEnabled becomes true when the ceremony enables either the opt-out or the decline
     * button; the close button is enabled and shown in every case.
     */
    private void updateCloseButton() {
        // Check if there's a transaction
        if (transaction != null) {
            optOutEnabled = transaction.getSettings().getCeremony().isOptOutButton() || transaction.getSettings().getCeremony().isDeclineButton();
        }

        // Show the close button
        closeButton.setEnabled(true);
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sums page counts over the consent-only documents; for example documents of 3 and 2 pages
     * give 5, and a missing transaction gives 0.
     */
    private int getTotalNumberOfPages() {
        int totalNumberOfPages = 0;

        // Check if there's a transaction
        if (transaction != null) {
            List<Document> documents = transaction.getListOfDocumentsForPresentationMode(DocumentViewer.PresentationMode.SHOW_CONSENT_ONLY);

            for (Document document : documents) {
                totalNumberOfPages += document.getPages().size();
            }
        }

        return totalNumberOfPages;
    }
    
    // ***************************************
    // MARK: - Events
    // ***************************************

    @Override
    public void onClick(View v)
    {
        // Only the close button is routed here, so any other view id is ignored.
        if (v.getId() == R.id.consentActivity_closeButton)
        {
            onCloseButtonTapped();
        }
    }

    /**
     * The two flags are read from MainActivity.transaction, while optOutEnabled came from this
     * activity's own transaction in updateCloseButton.
     */
    private void onCloseButtonTapped() {
        // Read the opt-out and decline flags from the transaction settings
        boolean ceremonyOptOutButton = MainActivity.transaction.getSettings().getCeremony().isOptOutButton();
        boolean ceremonyDeclineButton = MainActivity.transaction.getSettings().getCeremony().isDeclineButton();

        // Check if both flags are false
        if (!ceremonyOptOutButton && !ceremonyDeclineButton) {
            // With both options off there is nothing to choose, so the tap behaves like Close from
            // the options dialog and ends with a CLOSE result.
            optOutDialogOptions_closeButtonTapped(null);
            return;
        }

        // Check if options dialog should be presented
        if (optOutEnabled) {
            // Create
            OptOutOptionsDialog optOutOptionsDialog = new OptOutOptionsDialog(this);

            // Configure
            optOutOptionsDialog.setDeclineEnabled(ceremonyDeclineButton);
            // Close is always offered; for example opt-out on and decline off gives a dialog with
            // Close and Opt-out but no Decline button.
            optOutOptionsDialog.setCloseEnabled(true);
            optOutOptionsDialog.setOptOutEnabled(ceremonyOptOutButton);
            optOutOptionsDialog.setListener(this);
            // The same message resource is used whichever of opt-out and decline are enabled.
            optOutOptionsDialog.setMessage(getResources().getString(R.string.optOut_dialog_options_message_optOut_only));

            // Show
            dialogLayerView.buildInDialogView(optOutOptionsDialog, true, null);
        }
    }

    /**
     * Keeps the flag and the panel type in step so later page changes see the panel as enabled.
     */
    private void enableAcceptButtonAnimated(boolean animation)
    {
        acceptButtonEnabled = true;
        bottomPanel.setType(BottomPanelView.BottomPanelType.ACCEPT, animation, null);
    }
    
    /**
     * Returns the panel to its scroll-to-accept state and clears the flag, so reaching the last
     * page can enable it again.
     */
    private void disableAcceptButtonAnimated(boolean animation)
    {
        acceptButtonEnabled = false;
        bottomPanel.setType(BottomPanelView.BottomPanelType.SCROLL_TO_ACCEPT, animation, null);
    }

    /**
     * Slides the panel back to translation 0; the non-animated path runs onComplete immediately,
     * so the completion runs before this method returns.
     */
    private void showBottomPanelAnimated(boolean animated, @Nullable final Runnable completion) {
        final Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                // Setting the final translation again in the end action leaves the panel exactly
                // in place and makes both paths end in the same state.
                bottomPanel.setTranslationY(0);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        // withEndAction runs onComplete only after the animation ends, so callers must not rely on
        // the panel being in place right after this call.
        if (animated) {
            bottomPanel.animate()
                    .setDuration(BOTTOM_PANEL_ANIMATION_DURATION)
                    .translationY(0)
                    .withEndAction(onComplete);
        } else {
            onComplete.run();
        }
    }

    private void hideBottomPanelAnimated(boolean animated, @Nullable final Runnable completion) {
        // Resting translation of the hidden panel, from Util.convertDpToPixel(75); both paths end
        // at this value.
        final float destinationTrY = Util.convertDpToPixel(75);
        final Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                bottomPanel.setTranslationY(destinationTrY);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        // Same pattern as showBottomPanelAnimated: animated slide with the end action, or an
        // immediate synchronous jump.
        if (animated) {
            bottomPanel.animate()
                    .setDuration(BOTTOM_PANEL_ANIMATION_DURATION)
                    .translationY(destinationTrY)
                    .withEndAction(onComplete);
        } else {
            onComplete.run();
        }
    }

    /**
     * Tapping outside a dialog has no effect here, so dialogs close only through their own
     * buttons.
     */
    @Override
    public void dialogLayerView_onTapOnDarkCover() {
        // Nothing to implement here
    }

    // ***************************************
    // MARK: - DocumentViewer Delegation
    // ***************************************

    @Override
    public boolean documentViewer_shouldShowToastForDocumentChange() {
        // Lets the viewer show its toast whenever the visible document changes.
        return true;
    }

    @Override
    public void documentViewer_userDidSelectField(Field field) {
        // We don't need to implement it
    }

    @Override
    public void documentViewer_userDidTapField(Field field) {
        // We don't need to implement it
    }

    /**
     * With 0 or 1 pages there is nothing to scroll, so Accept is offered as soon as loading
     * finishes; this path sets the panel type directly without touching acceptButtonEnabled.
     */
    @Override
    public void documentViewer_loadingDidFinish()
    {
        // Enable accepting right away if there is at most one page
        if (getTotalNumberOfPages() <= 1) {
            bottomPanel.setType(BottomPanelView.BottomPanelType.ACCEPT, true, null);
        }
    }

    @Override
    public void documentViewer_loadingDidFail()
    {
        // A load failure ends the activity with FAILURE_ON_DOCUMENT_LOAD.
        consentViewer_didFailOnLoadDocument();
    }

    @Override
    public void documentViewer_didChangeToNewDocument(Document document)
    {
        // Each document change records a browsing screenshot, delayed only if none has been
        // captured yet.
        captureScreenshotForBrowsing();
    }

    @Override
    public void documentViewer_currentlyShowingPageChanged(int currentDocumentIndex, int documentPageCount, int page)
    {
        // Forwarded to the consent-specific handler, which decides when Accept becomes available.
        consentViewer_didShowNewPage(currentDocumentIndex, documentPageCount, page);
    }

    @Override
    public void documentViewer_DidTapItemOnFieldPreparationMenu(Field field, FieldMenu.FieldMenuItem item) {

    }

    @Override
    public void documentViewer_updatingFieldFrameDidBegin(Field field) {
        // We don't have to implement it
    }

    @Override
    public void documentViewer_updatingFieldFrameDidEnd(Field field) {

    }

    @Override
    public void documentViewer_didFinishGeneratingThumbnails(boolean success) {
        // We don't have to implement it
    }

    // ***************************************
    // MARK: - ConsentView Delegation
    // ***************************************

    private void consentViewer_didShowNewPage(int currentDocumentIndex, int documentPageCount, int page)
    {
        // The page index is compared with the total over all consent documents, not with
        // documentPageCount; with documents of 3 and 2 pages the total is 5, so Accept is enabled
        // when page equals 4.
        if (page == getTotalNumberOfPages() - 1 && !acceptButtonEnabled)
            enableAcceptButtonAnimated(true);

        // Every page change also records a browsing screenshot.
        captureScreenshotForBrowsing();
    }

    private void consentViewer_didFailOnLoadDocument()
    {
        // Shares the same exit as every other result so the transaction is released and a result
        // is set.
        navigateBackToMainActivity(ConsentActivityEvent.FAILURE_ON_DOCUMENT_LOAD, null, null, null);
    }

    // ***************************************
    // MARK: - DialogLayerView Delegation
    // ***************************************

    @Override
    public void dialogLayerView_onValueEntered(@Nullable View dialogView, Object value, @Nullable Field field, @Nullable String alternativeFingerprintRoleId) {
        // We don't have to implement it
    }

    /**
     * Cancel in any dialog simply dismisses the dialog layer with animation.
     */
    @Override
    public void dialogLayerView_onCancelButtonTapped(@Nullable View dialogView, @Nullable Field value, @Nullable String alternativeFingerprintRoleId)
    {
        dialogLayerView.buildOutAnimated(true, null);
    }

    /**
     * Drives the handover flow: confirming the first-person affidavit either switches the signer
     * or moves on to the second-person affidavit, and confirming the second-person affidavit
     * switches the signer.
     */
    @Override
    public void dialogLayerView_onConfirmButtonTapped(@Nullable View dialogView, @Nullable Field value, @Nullable String alternativeFingerprintRoleId)
    {
        // Confirms from any other view type simply dismiss the dialog layer.
        if (dialogView instanceof GeneralDialogBoxView)
        {
            GeneralDialogBoxView generalDialogBoxView = (GeneralDialogBoxView)dialogView;

            switch (generalDialogBoxView.getType())
            {
                // The affidavit mode is read again here, so the same mode that chose the first
                // dialog decides what follows it.
                case HANDOVER_FIRST_PERSON_AFFIDAVIT:
                    TransactionViewModel.AffidavitDisplayMode affidavitDisplayMode = TransactionViewModel.getAffidavitDisplayMode(transaction);

                    // Signer name stored in the dialog's extras; if it is null the second
                    // affidavit is skipped and the first dialog stays up.
                    String signerName = (String) (generalDialogBoxView.getExtras().get("signerNameKey"));

                    switch (affidavitDisplayMode)
                    {
                        // Only the first affidavit is required in this mode, so its confirmation
                        // completes the switch.
                        case DISPLAY_FOR_FIRST_PERSON:
                            performUserSwitch(alternativeFingerprintRoleId);
                            break;

                        // In practice startSwitchSignerAffidavit only shows the first-person
                        // dialog for FIRST_PERSON and BOTH, but this case still leads to the
                        // second dialog.
                        case DISPLAY_FOR_SECOND_PERSON:
                            if (signerName != null)
                                presentSecondPersonAffidavit(signerName, alternativeFingerprintRoleId);
                            break;

                        // Both affidavits are required, so the second-person dialog replaces the
                        // first.
                        case DISPLAY_FOR_BOTH:
                            if (signerName != null)
                                presentSecondPersonAffidavit(signerName, alternativeFingerprintRoleId);
                            break;

                        // Any mode not listed above falls back to an immediate switch.
                        case DISPLAY_NONE:
                        default:
                            performUserSwitch(alternativeFingerprintRoleId);
                            break;
                    }
                    break;

                // The second affidavit is always the last step, so its confirmation switches the
                // signer.
                case HANDOVER_SECOND_PERSON_AFFIDAVIT:
                    performUserSwitch(alternativeFingerprintRoleId);
                    break;

                // Other GeneralDialogBoxView types, such as the failure notification, are not
                // handled by this method.
                default:
                    break;
            }
        }
        else
            dialogLayerView.buildOutAnimated(true, null);
    }

    // ***************************************
    // MARK: - OptOutOptionsDialog Delegation
    // ***************************************

    @Override
    public void optOutDialogOptions_closeButtonTapped(OptOutOptionsDialog optOutOptionsDialog)
    {
        // Closing sends only the CLOSE event with no reason, role id or opt-out type.
        navigateBackToMainActivity(ConsentActivityEvent.CLOSE, null, null, null);
    }

    @Override
    public void optOutDialogOptions_declineButtonTapped(OptOutOptionsDialog optOutOptionsDialog)
    {
        // Both buttons share optOutDeclineDialog and differ only in the type passed on.
        optOutDeclineDialog(OptOutView.Type.DECLINE);
    }

    @Override
    public void optOutDialogOptions_optOutButtonTapped(OptOutOptionsDialog optOutOptionsDialog)
    {
        optOutDeclineDialog(OptOutView.Type.OPT_OUT);
    }

    /**
     * On tablets the options dialog is built out and an OptOutView is built into the same layer;
     * on phones the layer is dismissed and OptOutActivity is started once the animation completes.
     */
    private void optOutDeclineDialog(final OptOutView.Type type)
    {
        if (Util.isTablet())
        {
            // On tablets the opt-out view is shown inside the dialog layer
            dialogLayerView.buildOutDialogView(true, new Runnable()
            {
                @Override
                public void run()
                {
                    // The view reports back through the optOutView_ delegate methods of this
                    // activity.
                    OptOutView optOutView = new OptOutView(ConsentActivity.this);
                    optOutView.setListener(ConsentActivity.this);
                    optOutView.setType(type);
                    // Tells the view it was opened from the consent screen.
                    optOutView.setComingFromConsentPage(true);

                    // Check whether a custom ("other") reason is allowed
                    boolean otherEnabled = false;
                    // otherEnabled is the inverse of the matching disable flag and stays false
                    // when settings or ceremony are missing; for example a decline with
                    // isDisableDeclineOther false allows a free-text reason.
                    if (type == OptOutView.Type.OPT_OUT && transaction != null && transaction.getSettings() != null
                            && transaction.getSettings().getCeremony() != null)
                        otherEnabled = !transaction.getSettings().getCeremony().isDisableOptOutOther();
                    else if (type == OptOutView.Type.DECLINE && transaction != null && transaction.getSettings() != null
                            && transaction.getSettings().getCeremony() != null)
                        otherEnabled = !transaction.getSettings().getCeremony().isDisableDeclineOther();

                    // Set reasons
                    if (type == OptOutView.Type.OPT_OUT && transaction != null && transaction.getSettings().getCeremony() != null)
                        optOutView.setReasons(transaction.getSettings().getCeremony().getOptOutReasons(), otherEnabled);
                    else if (type == OptOutView.Type.DECLINE && transaction != null && transaction.getSettings().getCeremony() != null)
                        optOutView.setReasons(transaction.getSettings().getCeremony().getDeclineReasons(), otherEnabled);

                    // Shown as a child view inside the dialog layer instead of a separate
                    // activity.
                    dialogLayerView.buildInChildActivity(true, optOutView, null);
                }
            });
        }
        else
        {
            // On phones a separate activity is used
            dialogLayerView.buildOutAnimated(true, new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs only after the dialog layer has finished building out.
                    navigateToOptOutActivity(type);
                }
            });
        }
    }

    // ***************************************
    // MARK: - OptOutView Delegation
    // ***************************************

    @Override
    public void optOutView_didCancel(OptOutView optOutView)
    {
        // Cancelling leaves the user on the consent screen with the layer dismissed.
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void optOutView_didConfirmOptOutWithReason(final String optOutReason, OptOutView optOutView)
    {
        // The screenshot is taken before the build-out starts, while the opt-out view is still on
        // screen.
        captureScreenshotForOptOut();

        dialogLayerView.buildOutAnimated(true, new Runnable()
        {
            @Override
            public void run()
            {
                // Sent from the build-out completion, so the result is set only after the layer
                // animation ends.
                navigateBackToMainActivity(ConsentActivityEvent.CONFIRMED_OPT_OUT, optOutReason, null, OptOutView.Type.OPT_OUT);
            }
        });
    }

    @Override
    public void optOutView_didConfirmDeclineWithReason(final String optOutReason, OptOutView optOutView)
    {
        // Same sequence as opt-out: evidence first, then dismissal, then the result.
        captureScreenshotForOptOut();

        dialogLayerView.buildOutAnimated(true, new Runnable()
        {
            @Override
            public void run()
            {
                // The parameter carries the decline reason even though it is named optOutReason.
                navigateBackToMainActivity(ConsentActivityEvent.CONFIRMED_DECLINE, optOutReason, null, OptOutView.Type.DECLINE);
            }
        });

    }

    // ***************************************
    // MARK: - SidePanelView Delegation
    // ***************************************

    @Override
    public boolean sidePanelIsFieldCoordinatesValid(UserPreparationField preparationField, Point absoluteLocation, int relativeX, int relativeY)
    {
        // Not working here
        return false;
    }

    /**
     * Hides the viewer's field menus as soon as the user starts interacting with the panel.
     */
    @Override
    public void sidePanel_userInteractionBegan(SidePanelView sidePanelView)
    {
        // Hide all field menus
        consentViewer.hideAllFieldMenus(true);
    }

    @Override
    public @Nullable Approval sidePanel_getCurrentApproval(SidePanelView sidePanelView)
    {
        // Not working here
        return null;
    }

    /**
     * Converts a length from the viewer's current page scale into view coordinates.
     */
    @Override
    public float sidePanel_getConvertedLengthForPreparationField(float s)
    {
        return consentViewer.convertLengthFromCurrentPageToView(s);
    }

    @Override
    public void sidePanelOnRoleTapped(SidePanelView sidePanelView, Role role)
    {
        // The role's display name and id start the affidavit flow; the role id is what
        // performUserSwitch finally looks up.
        startSwitchSignerAffidavit(role.getDisplayName(), role.getId());

        AnalyticsTracker.logEvent(AnalyticsTracker.Event.SIGNING_CEREMONY_SWITCH_RECIPIENT, null);
    }

    @Override
    public void sidePanelOnUserPreparationFormFieldTapped(SidePanelView sidePanelView, UserPreparationField field)
    {
        // Not working here
    }

    @Override
    public void sidePanelOnPreparationFormFieldReleased(UserPreparationField userPreparationField, Point location, int pageIndex, int documentIndex) {
        // Not working here
    }

    // ***************************************
    // MARK: - BottomPanelView Delegation
    // ***************************************

    @Override
    public void bottomPanelView_didTapAcceptButton(BottomPanelView view)
    {
        // Logged before the accepted animation, so the event is recorded even if the activity
        // finishes later.
        AnalyticsTracker.logEvent(AnalyticsTracker.Event.SIGNING_CEREMONY_ACCEPT_DOCUMENT, null);

        // Set view type to accepted and navigate back in completion
        view.setType(BottomPanelView.BottomPanelType.ACCEPTED, true, new Runnable() {
            @Override
            public void run() {
                // The result is set only after the panel finishes animating into the ACCEPTED
                // state.
                navigateBackToMainActivity(ConsentActivityEvent.CONSENT_ACCEPTED, null, null, null);
            }
        });
    }

    // ***************************************
    // MARK: - Actions
    // ***************************************

    private void startSwitchSignerAffidavit(String signerName, String alternateFingerprintRoleId)
    {
        // Chooses the first dialog of the switch: FIRST_PERSON and BOTH start with the
        // first-person affidavit, SECOND_PERSON goes straight to the second, and NONE switches at
        // once with no dialog.
        TransactionViewModel.AffidavitDisplayMode affidavitDisplayMode = TransactionViewModel.getAffidavitDisplayMode(transaction);

        switch (affidavitDisplayMode)
        {
            case DISPLAY_FOR_FIRST_PERSON:
                presentFirstPersonAffidavit(signerName, alternateFingerprintRoleId);
                break;

            case DISPLAY_FOR_SECOND_PERSON:
                presentSecondPersonAffidavit(signerName, alternateFingerprintRoleId);
                break;

            case DISPLAY_FOR_BOTH:
                presentFirstPersonAffidavit(signerName, alternateFingerprintRoleId);
                break;

            case DISPLAY_NONE:
                performUserSwitch(alternateFingerprintRoleId);
                break;

            default:
                break;
        }
    }

    private void presentFirstPersonAffidavit(String signerName, String alternateFingerprintRoleId)
    {
        // Dialog built by GeneralDialogBoxView.handoverFirstPerson from the signer name and role
        // id; its confirmation returns through dialogLayerView_onConfirmButtonTapped.
        final GeneralDialogBoxView generalDialogBoxView = GeneralDialogBoxView.handoverFirstPerson(this, signerName, alternateFingerprintRoleId);

        dialogLayerView.buildInDialogView(generalDialogBoxView, true, new Runnable()
        {
            @Override
            public void run()
            {
                // The screenshot is taken in the build-in completion, so it shows the dialog fully
                // displayed.
                captureScreenshot(EvidenceViewModel.EvidenceType.SHOW_AFFIDAVIT_DIALOG_1);
            }
        });
    }

    private void presentSecondPersonAffidavit(String signerName, String alternateFingerprintRoleId)
    {
        // Created up front so the fade-out completion can build it in without any further lookups.
        final GeneralDialogBoxView generalDialogBoxView = GeneralDialogBoxView.handoverSecondPerson(this, signerName, alternateFingerprintRoleId);

        // Fade out current dialog
        dialogLayerView.fadeOutResizablePlaceholderAnimated(true, new Runnable()
        {
            @Override
            public void run()
            {
                // Built in only after the current dialog's placeholder has faded out, which avoids
                // two dialogs showing at once.
                dialogLayerView.buildInDialogView(generalDialogBoxView, true, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Evidence for the second affidavit, captured once it is fully built in.
                        captureScreenshot(EvidenceViewModel.EvidenceType.SHOW_AFFIDAVIT_DIALOG_2);
                    }
                });
            }
        });
    }

    private void performUserSwitch(String alternateFingerprintRoleId)
    {
        // The role is looked up before switchSigner runs; if no role matches, the signer is still
        // switched but the screen is left unchanged.
        Role chosenRole = transaction.getRoleWithID(alternateFingerprintRoleId);

        // The switch is applied to the shared transaction before the display info for the new role
        // is read.
        TransactionViewModel.switchSigner(transaction, alternateFingerprintRoleId);

        if (chosenRole != null)
        {
            // Update side panel view
            sidePanelView.switchToRole(chosenRole);

            // Update this view (which only shows the consent)
            Map<String, Object> displayMap = TransactionViewModel.getTransactionDisplayInfo(transaction, chosenRole);
            // Get consent necessary
            boolean isConsentNecessary = false;
            // Missing keys leave isConsentNecessary false and the error null, which leads to the
            // SWITCH_ROLE exit.
            if (displayMap.containsKey("com.vasco.renbeDex.android.sdk.transactionViewModel.isConsentNecessary.key"))
                isConsentNecessary = (boolean) (displayMap.get("com.vasco.renbeDex.android.sdk.transactionViewModel.isConsentNecessary.key"));

            // Get error
            com.renbedex.sdk.utility.Error transactionDisplayError = null;
            if (displayMap.containsKey("com.vasco.renbeDex.android.sdk.transactionViewModel.transactionDisplayError.key"))
                transactionDisplayError = (com.renbedex.sdk.utility.Error)(displayMap.get("com.vasco.renbeDex.android.sdk.transactionViewModel.transactionDisplayError.key"));

            // An ordered-signing violation takes precedence over the consent check: the current
            // dialog is replaced by a failure notice and the bottom panel slides away so Accept
            // can't be reached.
            if (transactionDisplayError != null && transactionDisplayError.getCode() == com.renbedex.sdk.utility.Error.ORDER_SIGNING_VIOLATED) {
                String orderedSigningMessage = RenbeDex.getApplicationContext().getResources().getString(R.string.orderedSigning_message);

                final GeneralDialogBoxView generalDialogBoxView = GeneralDialogBoxView.failureNotification(this, getResources().getString(R.string.orderedSigning), orderedSigningMessage, GeneralDialogBoxView.ButtonType.CLOSE);
                generalDialogBoxView.setListener(dialogLayerView);
                // The failure dialog is built in only after the current dialog has been built out.
                dialogLayerView.buildOutDialogView(true, new Runnable() {
                    @Override
                    public void run() {
                        dialogLayerView.buildInDialogView(generalDialogBoxView, true, null);
                        hideBottomPanelAnimated(true, null);
                    }
                });
            } else if (isConsentNecessary)
            {
                // Build out dialog and show message
                dialogLayerView.buildOutAnimated(false, null);

                // Consent is needed again: the new signer's name is shown and the viewer returns
                // to the first page of the first document.
                Toast.makeText(this, chosenRole.getDisplayName(), Toast.LENGTH_SHORT).show();

                // Restarting at page 0 of document 0 means the new signer must scroll to the last
                // page before Accept returns.
                consentViewer.gotoPage(0, 0, true);

                acceptButtonEnabled = false;

                // The panel slides back in case an earlier violation hid it, and is reset to
                // scroll-to-accept.
                showBottomPanelAnimated(true, null);
                disableAcceptButtonAnimated(true);
            }
            else
                navigateBackToMainActivity(ConsentActivityEvent.SWITCH_ROLE, null, alternateFingerprintRoleId, null);
        }
    }

    // ***************************************
    // MARK: - Navigation
    // ***************************************

    private void navigateBackToMainActivity(@Nullable ConsentActivityEvent consentActivityEvent, @Nullable String optOutReason, @Nullable String alternateFingerprintRoleId, @Nullable OptOutView.Type optOutType)
    {
        // Release transaction
        transaction = null;

        // Create intent
        Intent intent = new Intent();

        // Attach data
        if (consentActivityEvent != null)
            intent.putExtra(CONSENT_ACTIVITY_EVENT_KEY, consentActivityEvent);

        // This flag is attached to every result, so the caller can tell the result came from this
        // activity.
        intent.putExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.isComingFromConsentActivity.key", true);

        // Only the opt-out and decline exits pass a type and a reason; the other exits leave these
        // extras out.
        if (optOutType != null) {
            intent.putExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.type.key", optOutType);
        }

        if (optOutReason != null)
            intent.putExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.reason.Key", optOutReason);

        if (alternateFingerprintRoleId != null)
            intent.putExtra(CHOSEN_ROLE_ID_KEY, alternateFingerprintRoleId);

        // Set result
        setResult(RESULT_OK, intent);

        // Finish
        finish();
    }

    /**
     * Does nothing without a transaction, which leaves the user on the consent screen with the
     * dialog layer already dismissed.
     */
    private void navigateToOptOutActivity(OptOutView.Type type) {
        // Check if transaction is available
        if (transaction == null) {
            return;
        }

        // Same rule as the tablet path: otherEnabled is the inverse of the matching disable flag
        // and defaults to false.
        boolean otherEnabled = false;
        boolean disableOptOutOther;

        // Check type
        if (type == OptOutView.Type.OPT_OUT && transaction != null && transaction.getSettings() != null
                && transaction.getSettings().getCeremony() != null) {
            disableOptOutOther = transaction.getSettings().getCeremony().isDisableOptOutOther();
            otherEnabled = !disableOptOutOther;
        } else if (type == OptOutView.Type.DECLINE && transaction != null && transaction.getSettings() != null
                && transaction.getSettings().getCeremony() != null) {
            disableOptOutOther = transaction.getSettings().getCeremony().isDisableDeclineOther();
            otherEnabled = !disableOptOutOther;
        }

        // Intent
        Intent intent = new Intent(this, OptOutActivity.class);

        // Extras
        if (type == OptOutView.Type.OPT_OUT && transaction.getSettings().getCeremony().getOptOutReasons() != null) {
            // The reason list is attached only when it is non-null, and the cast requires it to be
            // an ArrayList at runtime.
            intent.putExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.ReasonList.key", (ArrayList<String>)transaction.getSettings().getCeremony().getOptOutReasons());
        } else if (type == OptOutView.Type.DECLINE && transaction.getSettings().getCeremony().getDeclineReasons() != null) {
            intent.putExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.ReasonList.key", (ArrayList<String>)transaction.getSettings().getCeremony().getDeclineReasons());
        }

        // The type extra is read back by onActivityResult once OptOutActivity returns a result.
        intent.putExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.isComingFromConsentActivity.key", true);
        intent.putExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.type.key", type);
        intent.putExtra("com.Vasco.renbeDex.android.sdk.OptOutActivity.otherEnabled.key", otherEnabled);

        // OptOutActivity reads these for its evidence screenshot and the returned document id
        OptOutActivity.transaction = transaction;
        // Static handoff to OptOutActivity, so these values must be set before
        // startActivityForResult.
        OptOutActivity.document = consentViewer.getCurrentDocument();
        OptOutActivity.pageIndex = consentViewer.getDocumentPageIndex();

        // The result comes back to onActivityResult with this request code.
        startActivityForResult(intent, OPT_OUT_ACTIVITY_REQUEST);
    }

    /**
     * Only an OK result for the opt-out request is handled; a cancelled result keeps the user on
     * the consent screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Get the result from OptOutActivity
        if (requestCode == OPT_OUT_ACTIVITY_REQUEST && resultCode == RESULT_OK) {
            // Get extras
            Bundle bundle = data.getExtras();
            // Defaults used when the result has no type extra: an opt-out event with the OPT_OUT
            // type.
            ConsentActivityEvent consentActivityEvent = ConsentActivityEvent.CONFIRMED_OPT_OUT;
            OptOutView.Type type = OptOutView.Type.OPT_OUT;
            // Set type
            if (bundle != null && bundle.containsKey("com.Vasco.renbeDex.android.sdk.OptOutActivity.type.key")) {
                type = (OptOutView.Type) bundle.get("com.Vasco.renbeDex.android.sdk.OptOutActivity.type.key");
                // A DECLINE type turns the event into CONFIRMED_DECLINE; any other type keeps the
                // default event.
                switch (type) {
                    case OPT_OUT: consentActivityEvent = ConsentActivityEvent.CONFIRMED_OPT_OUT; break;
                    case DECLINE: consentActivityEvent = ConsentActivityEvent.CONFIRMED_DECLINE; break;
                    default: break;
                }
            }
            // Check for reason
            if (bundle != null && bundle.containsKey("com.Vasco.renbeDex.android.sdk.OptOutActivity.reason.Key")) {
                // Navigate
                navigateBackToMainActivity(consentActivityEvent, bundle.getString("com.Vasco.renbeDex.android.sdk.OptOutActivity.reason.Key"), null, type);
            }
        }
    }

    // ***************************************
    // MARK: - Evidence
    // ***************************************

    private void captureScreenshotForBrowsing()
    {
        // The first capture is delayed, later ones run immediately
        final Runnable capture = new Runnable()
        {
            // The runnable itself reads the current document and page, so a delayed capture
            // records the page visible when it runs, not when it was scheduled.
            @Override
            public void run()
            {
                Document currentDocument = consentViewer.getCurrentDocument();

                // Capture a screenshot for the evidence recorder
                ViewUtil.saveScreenshotForRecorder(ConsentActivity.this, EvidenceViewModel.EvidenceType.BROWSING_CONSENT, transaction, currentDocument, consentViewer.getDocumentPageIndex());

                // Set only after a capture runs, so every call made before then schedules its own
                // delayed capture.
                didCaptureFirstScreenshot = true;
            }
        };

        // Later calls capture immediately and synchronously.
        if (didCaptureFirstScreenshot)
            capture.run();
        else
            Util.runAfterDelay(FIRST_CAPTURE_DELAY, capture);
    }

    private void captureScreenshotForOptOut()
    {
        // Capture a screenshot for the evidence recorder
        Document currentDocument = consentViewer.getCurrentDocument();
        // Page index inside the current document, as the viewer reports it.
        int page = consentViewer.getDocumentPageIndex();

        // Recorded under the OPT_OUT evidence type for both opt-out and decline.
        ViewUtil.saveScreenshotForRecorder(ConsentActivity.this, EvidenceViewModel.EvidenceType.OPT_OUT, transaction, currentDocument, page);
    }

    private void captureScreenshot(EvidenceViewModel.EvidenceType evidenceType)
    {
        // Capture a screenshot for the evidence recorder
        Document currentDocument = consentViewer.getCurrentDocument();
        // Records the given evidence type against the same current document and page as the other
        // captures.
        int page = consentViewer.getDocumentPageIndex();

        ViewUtil.saveScreenshotForRecorder(ConsentActivity.this, evidenceType, transaction, currentDocument, page);
    }

    // ***************************************
    // MARK: - Activity Lifecycle
    // ***************************************

    @Override
    public void onBackPressed()
    {
        // Back behaves exactly like the close button, so it never closes the activity without
        // going through the same checks.
        onCloseButtonTapped();
    }
}
