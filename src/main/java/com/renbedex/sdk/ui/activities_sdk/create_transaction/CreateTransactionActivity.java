package com.renbedex.sdk.ui.activities_sdk.create_transaction;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.app_view_model.DraftViewModel;
import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.backend.tools.Broadcaster;
import com.renbedex.sdk.datamodel.manage.Document;
import com.renbedex.sdk.datamodel.manage.Role;
import com.renbedex.sdk.datamodel.manage.RoleDeletionException;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.datamodel.manage.TransactionNotFoundException;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.add_from_templates.AddFromTemplatesView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.add_from_templates.CreateFromTemplatesActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.add_from_templates.TemplateFiltersView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_add.AddRecipientActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_add.AddRecipientView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.AuthenticationMethodsView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.AuthenticationQAView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.AuthenticationSMSView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.RecipientValidation;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_groups.GroupSelectionView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_personal_message.PersonalMessageView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_phone_book.ContactsView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.settings.TransactionSettingsActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.settings.TransactionSettingsView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DialogLayerView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.CustomTypefaceSpan;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <h1>CreateTransactionActivity - the Preparation screen</h1>
 *
 * A dynamic single activity that shows the transaction preparation screen and manages all its components.
 *
 */
@Keep
public class CreateTransactionActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener, CreateTransactionMainAdapter.CreateTransactionMainAdapterListener, DialogLayerView.DialogLayerViewListener, TransactionSettingsView.TransactionSettingsViewListener, AddRecipientView.AddRecipientViewListener, ViewTreeObserver.OnGlobalLayoutListener, AddFromTemplatesView.AddFromTemplatesViewListener, TemplateFiltersView.TemplateFiltersViewListener{


    // Outlets and views

    /** The button at the left in the top of the screen. */
    private Button closeButton;
    /** The button at the right in the top of the screen. */
    private Button confirmButton;
    /** The button at the middle in the top of the screen. */
    private Button titleButton;
    /** The button for clearing the text in the transaction name TextField. */
    private Button clearButton;
    /** The button for presenting the settings modal. */
    private Button settingsButton;
    /** The button for removing the chosen template. */
    private Button removeTemplateButton;
    /** The text view in the transaction name block. */
    private TextView transactionNameTextView;
    /** The icon text view of the templates block. */
    private TextView templateIcon;
    /** The text view for template title in the header. */
    private TextView templatesTextView;
    /** The text view containing the chosen template name. */
    private TextView templateNameTextView;
    /** The text view containing the chosen template filter. */
    private TextView templateFilterTextView;
    /** The text view containing the chosen template e-mail addresses. */
    private TextView templateEmailTextView;
    /** The blurry text field where the user enters the name of the transaction */
    private EditText transactionNameTextField;
    /** The view containing all the UI elements for creating a transaciton name. */
    private LinearLayout transactionNameBlock;
    /** The floating copy of the dragged cell shown during drag'n'drop. */
    private LinearLayout draggedCellShadow;
    /** The UI block containing a row to "create documents from a template" feature and its components. */
    private LinearLayout templatesBlock;
    /** The UI view that shows the chosen template. */
    private LinearLayout chosenTemplateCell;
    /** The row on which the user can trigger the "create documents from a template" action. */
    private LinearLayout chooseTemplateBlock;
    /** The dark-colored view shown during document/recipient drag'n'drop. */
    private View darkCover;
    /** A small colored line used to show the filter the chosen template is in. */
    private View templateFilterView;
    /** The blurry view that is used for hiding the background of the transaction name block. */
    private View blurView;
    /** The top line below the fixed table header in the list. */
    private View listTopLine;
    /** A layer over the *contentView* layer that moves down while the name block is presented. */
    private FrameLayout contentLayer;
    /** A layer used for performing the dragging action of documents within a list or recipients within a list. */
    private FrameLayout dragCellLayer;
    /** The layer that contains all the content from the main body. */
    private FrameLayout contentView;
    /** The list view that contains all the information in a scrollable context. */
    private ListView contentListView;
    /** The image view that contains the visual graphic used for drag'n'dropping a document or recipient cell. */
    private ImageView draggedCellShadowImageView;
    /** The content manager for the *contentListview* outlet. */
    private CreateTransactionMainAdapter mainListViewAdapter;
    /** Custom modal view for when something should be presented. */
    private DialogLayerView dialogLayerView;


    /** The transaction constructed and managed by this screen. */
    public static @Nullable Transaction transaction;
    /** Flag indicating whether transaction is opened in edit mode.  */
    public static boolean isInEditMode = false;
    /** The current template the user wants to use in the transaction preparation. */
    private static @Nullable Template chosenTemplate;

    /** The duration of all animations of this activity, in milliseconds. */
    private final long ANIMATION_DURATION = 300;

    // Called Activities/Fragments constants

    /** Constant for calling MainActivity - navigation to it. */
    public static final int REQUEST_MAIN_ACTIVITY = 1001;
    /** Constant for picking documents from other file system apps. */
    public static final int REQUEST_PICK_DOCUMENT = 1002;
    /** Constant for calling TransactionSettingsActivity - navigation to it. */
    public static final int REQUEST_TRANSACTION_SETTINGS = 1003;
    /** Constant for calling AddRecipientActivity - navigation to it. */
    public static final int REQUEST_ADD_RECIPIENT = 1004;
    /** Constant for requesting access to contacts inside address book. */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 1005;
    /** Constant for calling CreateFromTemplatesActivity - navigation to it. */
    private final int REQUEST_ADD_FROM_TEMPLATES = 1006;

    // Broadcasted values keys

    /** Key to the Transaction ID in the intents passed to child activities. */
    public static final String TRANSACTION_ID_KEY = "transaction_ID_Key";
    /** Key to the Recipient ID in the intents passed to child activities. */
    public static final String RECIPIENT_ID_KEY = "recipient_ID_Key";
    /** Key for the document share status when displaying document options to users. */
    public static final String DOCUMENT_SHARE_KEY = "DocumentShareKey";
    /** Key for the ordered signing flag in the ordered signing change broadcast. */
    public static final String ORDERED_SIGNING_KEY = "orderedSigningKey";
    /** Key for the document name in the intent object for DocumentPreviewActivity as called from Document Preview options. */
    public static final String DOCUMENT_NAME_KEY = "DocumentNameKey";
    /** Key for the document path in the intent object for DocumentPreviewActivity as called from Document Preview options. */
    public static final String DOCUMENT_PATH_KEY = "DocumentPathKey";

    /**
     * Abstraction of the type of button located in the top bar right position.
     */
    @Keep private enum ButtonType {

        /** An empty state the right button can have - for example during animations. */
        NONE,

        /** The "Next" button that will allow the user to proceed to MainActivity after transaction name
         * has been set. */
        NEXT,

        /** The "Confirm" button that will allow the user to proceed with transaction name change, either
         * name creation or name edit. */
        CONFIRM,

        /** The "Minimize" button that will allow the user to hide the transaction name modal and will
         * require name validation, otherwise error feedback will be presented. */
        MINIMIZE,

        /** The "Maximize" button that will allow the user to show the transaction name modal. Only
         * available if name has been previously defined. */
        MAXIMIZE;


        /**
         * A method that returns the correct string icon that is used for each type of button, in order to present the icon in UI.
         * @return A *String* instance cosntaining the correct icon.
         */
        String getIconString() {
            // These letters are shown through the ligature font applied in setupUI and
            // setTransactionNameOnTitleButton. NONE yields an empty string, so no icon is added.
            String icon;
            switch (this) {

                case MINIMIZE:
                    icon = "y";
                    break;

                case NEXT:
                    icon = "Y";
                    break;

                case CONFIRM:
                    icon = "C";
                    break;

                case MAXIMIZE:
                    icon = "x";
                    break;

                default:
                    icon = "";
                    break;
            }
            return icon;
        }

    }

    /** The current top bar button type. */
    private ButtonType topBarRightButton = ButtonType.NEXT;

    /** To indicate whether transaction name modal is showing or not on screen. */
    private Boolean isTransactionNameShowing = false;

    /** Sets if the clear button is available. */
    private boolean isClearButtonAvailable = false;

    /** Flag indicating whether the name block was managed after the first layout of the views. */
    private boolean didManageNameBlockForFirstTime = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_transaction);
        getReferences();
        setupUI();
        setupListeners();
        setupObservers();

        // Start getting all groups from the back-end for later use.
        RenbeDex.getInstance().clearListOfGroups();
        // The group list is emptied before a fresh fetch for the current user.
        RenbeDex.getInstance().getAllGroupsForCurrentUser(null);

        // Register for network connectivity notifications.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionBroadcastReceiver, new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));

        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.CREATE_TRANSACTION_SCREEN);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionBroadcastReceiver);
        LocalBroadcastManager.getInstance(RenbeDex.getApplicationContext()).unregisterReceiver(didReceiveNotificationAddDocument);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the SDK the same way as the close button.
        exitSDK();
    }

    /** Receives a broadcast when network connectivity status changes. */
    private BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When connectivity returns, the groups are fetched again.
            if (Reachability.getSharedInstance().isConnected()) {
                RenbeDex.getInstance().getAllGroupsForCurrentUser(null);
            }
        }
    };

    // Observers started to observe

    private void setupObservers() {

        // Observe for notifications that a document was added to the transaction

        LocalBroadcastManager.getInstance(RenbeDex.getApplicationContext()).registerReceiver(didReceiveNotificationAddDocument, new IntentFilter("com.renbedex.sdk.createTransaction.addDocumentNotification"));

    }

    private BroadcastReceiver didReceiveNotificationAddDocument = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle notificationData = intent.getExtras();

            // A failed add is signalled by an error message under the error key. Missing extras or
            // a missing key count as success.
            String errorMessage;

            // Retrieve message indicating whether there was an error in the process or not.
            if(notificationData != null && notificationData.containsKey("com.vasco.renbeDex.SDK.Error.ESL_ERROR_MSG_KEY"))
                errorMessage = notificationData.getString("com.vasco.renbeDex.SDK.Error.ESL_ERROR_MSG_KEY");
            else errorMessage = null;

            // On success, reload transaction
            // On fail, display feedback
            if (errorMessage != null) {
                final String msg = errorMessage;

                // UI work is posted to the main thread. The error dialog appears only after the
                // spinner has faded out.
                Util.runOnMainThread(new Util.MainThreadListener() {
                    @Override
                    public void executeOnMainThread() {
                        dialogLayerView.fadeOutSpinningWheel(true, new Runnable() {
                            @Override
                            public void run() {
                                GeneralDialogBoxView dialogBox = GeneralDialogBoxView.failureNotification(CreateTransactionActivity.this, null, msg, GeneralDialogBoxView.ButtonType.CLOSE);
                                dialogBox.setListener(dialogLayerView);
                                dialogLayerView.buildInDialogView(dialogBox, true, null);
                            }
                        });
                    }
                });

            } else {
                Util.runOnMainThread(new Util.MainThreadListener() {
                    @Override
                    public void executeOnMainThread() {
                        dialogLayerView.buildOutAnimated(false, null);
                        reloadTransaction();
                    }
                });
            }
        }
    };

    // UI setup

    /**
     * Method for retrieving the Activity containing controls and views from the XML file.
     */
    private void getReferences() {
        closeButton = (Button)findViewById(R.id.createTransactionMain_closeButton);
        confirmButton = (Button) findViewById(R.id.createTransactionMain_confirmButton);
        titleButton = (Button)findViewById(R.id.createTransactionMain_titleButton);
        clearButton = (Button) findViewById(R.id.createTransactionMain_clearButton);
        settingsButton = (Button) findViewById(R.id.createTransactionMain_settingsButton);
        removeTemplateButton = (Button) findViewById(R.id.createTransactionMain_removeTemplateButton);
        transactionNameTextView = (TextView) findViewById(R.id.createTransactionMain_transactionNameTextView);
        templateIcon = (TextView) findViewById(R.id.createTransactionMain_templateIcon);
        templatesTextView = (TextView) findViewById(R.id.createTransactionMain_templatesTextView);
        templateNameTextView = (TextView)findViewById(R.id.createTransactionMain_templateNameTextView);
        templateFilterTextView = (TextView) findViewById(R.id.createTransactionMain_templatefilterTextView);
        templateEmailTextView = (TextView) findViewById(R.id.createTransactionMain_templateEmailTextView);
        transactionNameTextField = (EditText) findViewById(R.id.createTransactionMain_nameTextField);
        transactionNameBlock = (LinearLayout)findViewById(R.id.createTransactionMain_transactionNameBlock);
        draggedCellShadow = (LinearLayout) findViewById(R.id.createTransactionMain_draggedCellShadow);
        templatesBlock = (LinearLayout) findViewById(R.id.createTransactionMain_createFromTemplatesBlock);
        chooseTemplateBlock = (LinearLayout) findViewById(R.id.createTransactionMain_chooseTemplateButton);
        chosenTemplateCell = (LinearLayout) findViewById(R.id.createTransactionMain_chosenTemplateCell);
        darkCover = (View)findViewById(R.id.createTransactionMain_darkCover);
        templateFilterView = (View) findViewById(R.id.createTransactionMain_templateFilterView);
        blurView = (View)findViewById(R.id.createTransactionMain_blockingView);
        listTopLine = (View)findViewById(R.id.createTransactionMain_listTopLine);
        contentLayer = (FrameLayout)findViewById(R.id.createTransactionMain_contentLayer);
        dragCellLayer = (FrameLayout) findViewById(R.id.createTransactionMain_dragCellLayer);
        contentView = (FrameLayout)findViewById(R.id.createTransactionMain_contentView);
        contentListView = (ListView)findViewById(R.id.createTransactionMain_contentListView);
        draggedCellShadowImageView = (ImageView)findViewById(R.id.createTransactionMain_draggedCellShadowImageView);
        dialogLayerView = (DialogLayerView)findViewById(R.id.createTransactionMain_dialogLayer);
    }

    /**
     * Method for setting the listeners and delegates instances on the current instance.
     */
    private void setupListeners() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        titleButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        transactionNameBlock.setOnClickListener(this);
        transactionNameTextField.addTextChangedListener(textChangedListener);
        transactionNameTextField.setOnEditorActionListener(this);
        dialogLayerView.setListener(this);
        removeTemplateButton.setOnClickListener(this);
        chooseTemplateBlock.setOnClickListener(this);
        // The adapter is still null during onCreate; updateUIForTransaction creates it.
        if (mainListViewAdapter != null) mainListViewAdapter.setListener(this);
        // Only the first call registers the layout listener, because reloadTransaction calls this
        // method again.
        if (!didManageNameBlockForFirstTime) contentView.getViewTreeObserver().addOnGlobalLayoutListener(this); // wait to display the name block until layout is finished
    }

    /**
     * Method for alterning UI look and font of the current instance.
     */
    private void setupUI() {

        Typeface customLigatureFont = Util.getFontFromResources(R.raw.ios_esl_font);

        if (customLigatureFont != null) {
            closeButton.setTypeface(customLigatureFont);
            confirmButton.setTypeface(customLigatureFont);
            clearButton.setTypeface(customLigatureFont);
            // On tablets the settings button uses the ligature font; on phones it gets the regular
            // font below.
            if (Util.isTablet()) settingsButton.setTypeface(customLigatureFont);
            removeTemplateButton.setTypeface(customLigatureFont);
            templateIcon.setTypeface(customLigatureFont);
        }

        Typeface regularFont = Util.getFontFromResources(R.raw.roboto_regular);

        if (regularFont != null) {
            titleButton.setTypeface(regularFont);
            transactionNameTextField.setTypeface(regularFont);
            transactionNameTextView.setTypeface(regularFont);
            if (!Util.isTablet()) settingsButton.setTypeface(regularFont);
            templatesTextView.setTypeface(regularFont);
            templateNameTextView.setTypeface(regularFont);
            templateFilterTextView.setTypeface(regularFont);
            templateEmailTextView.setTypeface(regularFont);
        }

        // The confirm button starts disabled, without animation.
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);

        // On first setup this resets the template state without animation: it hides the template
        // cell and presents the name block at once. onGlobalLayout closes the block again when the
        // transaction already has a name.
        onClearTemplateClick(false);
    }

    /**
     * Updates the screen with the data of the current transaction.
     */
    private void updateUIForTransaction() {

        // A null transaction is treated as an empty name, empty lists and no ordered signing.
        String transactionName = transaction == null ? "" : transaction.getName();

        if (transactionName.isEmpty()) {

            Util.disableButtonAnimated(clearButton, false, ANIMATION_DURATION);
            // The block is opened without force, so this has no effect while it is shown or
            // animating.
            showTransactionNameBlock(false, null, false); // present name block on first screen load

        } else {
            Util.enableButtonAnimated(clearButton, false, ANIMATION_DURATION);
        }

        setTransactionNameOnTitleButton(transactionName);

        // setText runs the text watcher, which updates the clear and confirm buttons.
        transactionNameTextField.setText(transactionName);

        List<Role> roles = transaction == null ? new ArrayList<Role>() : transaction.getRoles();
        List<Document> documents = transaction == null ? new ArrayList<Document>() : transaction.getDocuments();
        boolean isOrderedSigning = transaction == null ? false : transaction.isOrderedSigning();

        mainListViewAdapter = new CreateTransactionMainAdapter(this, roles, documents, isOrderedSigning, Identity.getIdentity().canDeleteConsent());
        contentListView.setAdapter(mainListViewAdapter);
        mainListViewAdapter.setListener(this);

        updateTopBarRightButton();
    }

    /**
     * Reloads transaction data, after changes are performed in the preparation screen.
     */
    private void reloadTransaction() {

        // The scroll position is captured before the adapter is replaced and restored with
        // setSelectionFromTop. The offset is the first visible row's top minus the list padding. A
        // row scrolled 30px off the top with no padding gives -30, so that row stays partly hidden
        // exactly as before.
        int listViewPosition = contentListView.getFirstVisiblePosition();
        View v = contentListView.getChildAt(0);
        int listViewOffset = (v == null) ? 0 : (v.getTop() - contentListView.getPaddingTop());

        try {
            // The transaction is read again from the cache by its ID. updateUIForTransaction then
            // builds a new adapter, which is why setupListeners runs again afterwards.
            transaction = CreateTransactionViewModel.getTransactionFromCache(transaction.getId());
            updateUIForTransaction(); // Updates the same transaction from cache
            setupListeners();
            contentListView.setSelectionFromTop(listViewPosition, listViewOffset);
        } catch (Exception e) {
        }
    }

    // UI update

    /**
     * Method for updated right button top right button state and action.
     */
    private void updateTopBarRightButton() {

        if (isTransactionNameShowing == null) return;

        // While the name block is shown, the right button confirms the name and is enabled only
        // for a valid name. Otherwise it leads to MainActivity and is enabled only when the draft
        // view model reports the transaction ready.
        if (isTransactionNameShowing) {
            topBarRightButton = ButtonType.CONFIRM;

            confirmButton.setText(topBarRightButton.getIconString());
            if (getTransactionNameValidation()) Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
            else Util.disableButtonAnimated(confirmButton, true, ANIMATION_DURATION);

        } else {
            topBarRightButton = ButtonType.NEXT;
            confirmButton.setText(topBarRightButton.getIconString());
            if (this.isTransactionReady()) Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
            else Util.disableButtonAnimated(confirmButton, true, ANIMATION_DURATION);

        }
    }

    /**
     * Method for getting back view's height in order to align the middle frontal panel.
     * @return A *float* with current back view height.
     */
    private float getBackViewHeight() {

        // This is the offset of the content layer while the name block is shown. It is 108dp, plus
        // 54dp when the template block is visible, plus 72dp on phones or 52dp on tablets when a
        // template is chosen. A phone with a chosen template gives 108 + 54 + 72 = 234dp. A
        // visible block with no template gives 162dp.
        float backViewHeight = Util.convertDpToPixel(108f);

        if (templatesBlock.getVisibility() == View.VISIBLE) {
            backViewHeight += Util.convertDpToPixel(54f);
            if (chosenTemplate != null) {
                backViewHeight += Util.convertDpToPixel(Util.isTablet() ? 52f : 72f);
            }
        }

        return backViewHeight;
    }

    /**
     * Personalized method for setting the title button text.
     * @param transactionName The name of the transaction currently created/updated.
     */
    private void setTransactionNameOnTitleButton(String transactionName) {

        if (transactionName == null || transactionName.isEmpty()) transactionName = getResources().getString(R.string.transaction);

        // No icon is added while an animation holds the null state. Otherwise the name block's
        // state picks MINIMIZE when it is shown or MAXIMIZE when it is hidden.
        String maxOrMinIcon = isTransactionNameShowing == null ? "" :
                (isTransactionNameShowing ? ButtonType.MINIMIZE : ButtonType.MAXIMIZE).getIconString();

        if (transaction != null) {

            String nameForTitleEditing = maxOrMinIcon.isEmpty() ? transactionName : transactionName + "  " + maxOrMinIcon;
            int gravity = maxOrMinIcon.isEmpty() ? Gravity.LEFT : Gravity.RIGHT;
            String finalName = Util.getStringThatFitsView(titleButton, nameForTitleEditing, gravity);

            Typeface iosEslFont = Util.getFontFromResources(R.raw.ios_esl_font);
            Typeface robotoFont = Util.getFontFromResources(R.raw.roboto_regular);

            // If either font fails to load, the plain name is shown with no icon.
            if (iosEslFont != null && robotoFont != null) {

                // The last two characters get the ligature font at 80% size, and everything before
                // them gets the regular font. With the icon appended, "Lease  y" (8 characters)
                // splits at index 6: "Lease " is regular and " y" uses the icon font. Math.max
                // keeps the split at 0 for names shorter than two characters.
                int nbrOfLetters = Math.max(0, finalName.length() - 2);

                SpannableString ss = new SpannableString(finalName);
                ss.setSpan(new CustomTypefaceSpan("", robotoFont), 0, nbrOfLetters, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new CustomTypefaceSpan("", iosEslFont), nbrOfLetters, finalName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(0.8f), nbrOfLetters, finalName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                titleButton.setText(ss);

            } else {
                titleButton.setText(transactionName);
            }

        } else {
            titleButton.setText(transactionName);
        }
    }

    /**
     * Method for hiding the transaction name block view.
     * @param animated *boolean* indicating whether the presence will be done with or without animation.
     * @param callback *Runnable* that will be called on animation end.
     */
    private void hideTransactionNameBlock(boolean animated, @Nullable final Runnable callback) {

        // isTransactionNameShowing has three values: true while the name block is shown, false
        // while it is hidden, and null while a show or hide animation runs. Returning on null
        // turns a second call during the animation into a no-op. Setting null here holds that lock
        // until nextCallback stores false.
        if (isTransactionNameShowing == null || !isTransactionNameShowing) return;
        isTransactionNameShowing = null;

        final Runnable nextCallback = new Runnable() {
            @Override
            public void run() {
                // nextCallback sets the final values directly, so the unanimated path and the end
                // of the animation leave the same state. The caller's callback runs only after the
                // state is false and the top bar has been updated.
                contentLayer.setTranslationY(0.0f);
                transactionNameBlock.setAlpha(0);
                transactionNameBlock.setScaleX(0.9f);
                transactionNameBlock.setScaleY(0.9f);
                isTransactionNameShowing = false;
                blurView.setVisibility(View.INVISIBLE);
                blurView.setAlpha(0f);
                listTopLine.setAlpha(0f);
                updateTopBarRightButton();
                if (callback != null) callback.run();
            }
        };

        if (animated) {
            // The end action is attached to the content layer. The other two animations run for
            // the same duration.
            contentLayer.animate().setDuration(ANIMATION_DURATION).translationY(0.0f).withEndAction(nextCallback);
            blurView.animate().setDuration(ANIMATION_DURATION).alpha(0f);
            transactionNameBlock.animate().setDuration(ANIMATION_DURATION).alpha(0f).scaleX(0.9f).scaleY(0.9f);
        } else {
            nextCallback.run();
        }
    }

    /**
     * Method for showing the transaction name block view.
     * @param animated *boolean* indicating whether the presence will be done with or without animation.
     * @param callback *Runnable* that will be called on animation end.
     * @param forceShowing *boolean* indicating whether to show transaction name block even if it isn't previously hidden.
     */
    private void showTransactionNameBlock(boolean animated, @Nullable final Runnable callback, boolean forceShowing) {

        // forceShowing resets the state to false, so the block is presented even when it is
        // already shown or an animation holds the null lock. onClearTemplateClick and
        // applyChosenTemplate rely on this to reopen the block with a new content offset.
        if (forceShowing) isTransactionNameShowing = false;

        if (isTransactionNameShowing == null || isTransactionNameShowing) return;
        // manageTemplateBlockVisibility must stay before getBackViewHeight below, because the
        // offset counts the template block only while that block is visible.
        isTransactionNameShowing = null;

        // Show or hide the template block depending on whether a template can still be used
        manageTemplateBlockVisibility();
        // The content layer is moved down by the height of the back view
        final float backViewHeight = getBackViewHeight();

        listTopLine.setAlpha(1f);
        blurView.setVisibility(View.VISIBLE);

        final Runnable nextCallback = new Runnable() {
            @Override
            public void run() {
                // As in hideTransactionNameBlock, the final values are set directly so both paths
                // end alike. The callback runs after the state is true and the top bar has been
                // updated.
                contentLayer.setTranslationY(backViewHeight);
                transactionNameBlock.setAlpha(1);
                transactionNameBlock.setScaleX(1.0f);
                transactionNameBlock.setScaleY(1.0f);
                blurView.setAlpha(0.93f);
                isTransactionNameShowing = true;
                updateTopBarRightButton();
                if (callback != null) callback.run();
            }
        };

        if (animated) {
            contentLayer.animate().setDuration(ANIMATION_DURATION).translationY(backViewHeight);
            blurView.animate().setDuration(ANIMATION_DURATION).alpha(0.93f);
            // Here the end action is attached to the name block animation.
            transactionNameBlock.animate().setDuration(ANIMATION_DURATION).alpha(1f).scaleX(1.0f).scaleY(1.0f).withEndAction(nextCallback);
        } else {
            nextCallback.run();
        }
    }

    /**
     * Method for presenting the chosen template as first section row of the screen.
     * @param animated *boolean* indicating whether the presence will be done with or without animation.
     * @param callback *Runnable* that will be called on animation end.
     */
    private void presentChosenTemplate(boolean animated, @Nullable final Runnable callback) {

        if (chosenTemplate == null) return;

        templateNameTextView.setText(chosenTemplate.getName());
        templateEmailTextView.setText(chosenTemplate.getSignerEmails());

        String filterName;
        int filterColor = ContextCompat.getColor(this, R.color.templates_all);
        filterName = getResources().getString(R.string.template_filter_all);

        // The checks run in order, and each later one wins. A template that is both shared and
        // cached shows the offline filter, and one with none of the flags shows "all".
        if (chosenTemplate.isMine()) {
            filterColor = ContextCompat.getColor(this, R.color.templates_mine);
            filterName = getResources().getString(R.string.template_filter_mine);
        }
        if (chosenTemplate.isShared()) {
            filterColor = ContextCompat.getColor(this, R.color.templates_shared);
            filterName = getResources().getString(R.string.template_filter_shared);
        }
        if (chosenTemplate.isCached()) {
            filterColor = ContextCompat.getColor(this, R.color.templates_offline);
            filterName = getResources().getString(R.string.template_filter_offline);
        }

        templateFilterView.setBackgroundColor(filterColor);
        templateFilterTextView.setText(filterName);

        chosenTemplateCell.setVisibility(View.VISIBLE);

        Runnable nextCallback = new Runnable() {
            @Override
            public void run() {
                chosenTemplateCell.setScaleX(1.0f);
                chosenTemplateCell.setScaleY(1.0f);
                chosenTemplateCell.setAlpha(1f);
                if (callback != null) callback.run();
            }
        };

        if (animated) {
            chosenTemplateCell.animate().setDuration(ANIMATION_DURATION).scaleX(1.0f).scaleY(1.0f).alpha(1f).withEndAction(nextCallback);
        } else {
            nextCallback.run();;
        }
    }

    /**
     * Method for hiding the chosen template as first section row of the screen.
     * @param animated *boolean* indicating whether the presence will be done with or without animation.
     * @param callback *Runnable* that will be called on animation end.
     */
    private void hideChosenTemplate(boolean animated, @Nullable final Runnable callback) {

        Runnable nextCallback = new Runnable() {
            @Override
            public void run() {
                // These values are the resting hidden state, which presentChosenTemplate animates
                // back up to full size and opacity.
                chosenTemplateCell.setScaleX(0.7f);
                chosenTemplateCell.setScaleY(0.7f);
                chosenTemplateCell.setAlpha(0f);
                chosenTemplateCell.setVisibility(View.INVISIBLE);
                if (callback != null) callback.run();
            }
        };

        if (animated) {
            chosenTemplateCell.animate().setDuration(ANIMATION_DURATION).scaleX(0.7f).scaleY(0.7f).alpha(0f).withEndAction(nextCallback);
        } else {
            nextCallback.run();;
        }
    }

    /**
     * Whether the transaction can still be prepared from a template, i.e. no transaction exists yet.
     */
    public boolean canPrepareFromTemplates() {
        // Templates can be used only before a transaction exists.
        return transaction == null;
    }

    /**
     * Method used for presenting or hiding the template section features.
     */
    private void manageTemplateBlockVisibility() {

        if (canPrepareFromTemplates()) templatesBlock.setVisibility(View.VISIBLE);
        else templatesBlock.setVisibility(View.INVISIBLE);

    }

    // Validation

    /**
     * Method for checking whether the transaction name entered in the text field is valid.
     * @return A *boolean* indicating if the entered name is valid or not.
     */
    private boolean getTransactionNameValidation() {
        // Whitespace-only names are invalid: "   " trims to length 0.
        return transactionNameTextField.getText() != null && transactionNameTextField.getText().toString().trim().length() > 0;
    }

    /**
     * Method for determining if transaction can be sent to MainActivity or not.
     * @return A *boolean* indicating if the transaction is validated for sending it.
     */
    private boolean isTransactionReady() {
        return transaction != null && DraftViewModel.isTransactionReadyForPrepare(transaction.getId());
    }

    // Drag and drop

    /**
     * Method for user feedback purposes.
     * @param draggedImage *Drawable* the drawable containing the graphic.
     * @param cellY *int* the cell position on the table.
     * @param animated *boolean* indicating whether the presence will be done with or without animation.
     * @param callback *Runnable* that will be called on animation end.
     */
    private void buildInDraggedCellShadow(final Drawable draggedImage, int cellY, boolean animated, final @Nullable Runnable callback) {

        // The shadow rests centred in dragCellLayer, so its translation is measured from the
        // layer's middle. A layer 1000px high and a cellY of 300 give ty = 300 - 500 = -200. The
        // height is halved with integer division.
        final float ty = cellY - dragCellLayer.getHeight()/2;

        draggedCellShadow.setTranslationY(ty);
        draggedCellShadowImageView.setImageDrawable(draggedImage);
        draggedCellShadow.setVisibility(View.VISIBLE);

        final float scale = 1.15f;

        Runnable nextCallback = new Runnable() {
            @Override
            public void run() {
                draggedCellShadow.setScaleX(scale);
                draggedCellShadow.setScaleY(scale);
                darkCover.setAlpha(1f);
                if (callback != null) callback.run();
            }
        };

        if (animated) {
            darkCover.animate().setDuration(ANIMATION_DURATION).alpha(1f);
            draggedCellShadow.animate().setDuration(ANIMATION_DURATION).scaleX(scale).scaleY(scale).withEndAction(nextCallback);
        } else {
            nextCallback.run();
        }
    }

    /**
     * Method for user feedback purposes.
     * @param animated *boolean* indicating whether the presence will be done with or without animation.
     * @param callback *Runnable* that will be called on animation end.
     */
    private void buildOutDraggedCellShadow(boolean animated, final @Nullable Runnable callback) {

        float ty = draggedCellShadow.getTranslationY();

        if (draggedCell != null) {
            // This returns the shadow to where the dragged cell is now, which can differ from
            // where the drag began after reorders. Adding half the cell height targets the cell's
            // centre, matching cellY in the long-press handlers. If no cell is set, the shadow
            // keeps its current translation.
            float viewY = ViewUtil.convertLocationOfViewToAnotherView(draggedCell, dragCellLayer)[1];
            ty = viewY - dragCellLayer.getHeight()/2 + draggedCell.getHeight()/2;
        }

        final float finalTy = ty;

        Runnable nextCallback = new Runnable() {
            @Override
            public void run() {
                draggedCellShadow.setScaleX(1.0f);
                draggedCellShadow.setScaleY(1.0f);
                darkCover.setAlpha(0f);
                draggedCellShadow.setTranslationY(finalTy);
                draggedCellShadow.setVisibility(View.INVISIBLE);
                if (callback != null) callback.run();
            }
        };

        if (animated) {
            darkCover.animate().setDuration(ANIMATION_DURATION).alpha(0f);
            draggedCellShadow.animate().setDuration(ANIMATION_DURATION).scaleX(1.0f).scaleY(1.0f).translationY(ty).withEndAction(nextCallback);
        } else {
            nextCallback.run();
        }
    }

    /** The drag cell view instance */
    private @Nullable View draggedCell;

    /** Current position indicator of the drag cell view. */
    private int draggedCellCurrentPosition = 0;
    /** New position indicator of the drag cell view. */
    private int draggedCellNewPosition = 0;

    /** The document model instance for dragged cell. */
    private @Nullable Document draggedDocument;
    /** The recipient model instance for dragged cell. */
    private @Nullable Role draggedRecipient;

    /**
     * Method for animating the main cell while it is being "dragged".
     * @param ev *MotionEvent* the current touch event.
     */
    private void moveDraggedCellShadow(MotionEvent ev) {

        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();

        // Only the vertical position follows the finger. It uses the same centred-translation rule
        // as buildInDraggedCellShadow.
        float ty = ViewUtil.convertLocationOnScreenToLocationInView(rawX, rawY, dragCellLayer)[1]  - dragCellLayer.getHeight()/2;

        draggedCellShadow.setTranslationY(ty);
    }

    /**
     * Method for checking whether the dragged view can perform its swap action with another cell in the same table.
     * @param ev *MotionEvent* the current touch event.
     */
    private void performReorderForDraggedCell(MotionEvent ev) {

        // Hit testing has two levels: first the top-level row of contentListView, then the cell
        // inside that nested documents or recipients list.
        View hitView = hitTest(ev);
        View subHitView = null;
        if (hitView instanceof AllDocumentsCellView) subHitView = ((AllDocumentsCellView) hitView).hitTest(ev);
        else if (hitView instanceof AllRecipientsCellView) subHitView = ((AllRecipientsCellView)hitView).hitTest(ev);
        // Nothing is reordered when the finger is over neither nested list or when no drag is
        // active.
        if (subHitView == null || draggedCell == null) return;

        int[] start = new int[2];
        subHitView.getLocationOnScreen(start);
        float hitViewBottomY = start[1] + subHitView.getHeight();

        if (subHitView instanceof DocumentCellView && draggedCell instanceof DocumentCellView && draggedDocument != null) {

            DocumentCellView subHitDocumentCellView = (DocumentCellView)subHitView;
            // Consent documents are never a drop target.
            if (subHitDocumentCellView.isConsent()) return;

            int subHitViewPos = subHitDocumentCellView.getPosition();

            // The target index is the hovered cell's position, or one past it when the finger is
            // below that cell's bottom edge. It is clamped to the list range, so with three
            // documents and the finger below position 2, the value 3 is clamped to 2.
            draggedCellNewPosition = ev.getRawY() > hitViewBottomY ? subHitViewPos + 1 : subHitViewPos;
            draggedCellNewPosition = Math.max(0, Math.min(draggedCellNewPosition, transaction.getDocuments().size() - 1));

            if (draggedCellNewPosition != draggedCellCurrentPosition) {
                // Only the in-memory list changes while dragging. The move is persisted on
                // ACTION_UP through moveDocumentToPosition with draggedCellNewPosition. The
                // tracked position follows the dragged item, so the next swap starts from where it
                // now sits.
                Collections.swap(transaction.getDocuments(), draggedCellCurrentPosition, draggedCellNewPosition);
                draggedCellCurrentPosition = draggedCellNewPosition;

                AllDocumentsCellView allDocumentsCellView = (AllDocumentsCellView) hitView;

                allDocumentsCellView.reloadData(draggedDocument.getId());
                // The row view is looked up again after reloadData, so buildOutDraggedCellShadow
                // animates the shadow to the cell's new place.
                draggedCell = allDocumentsCellView.getListView().getChildAt(draggedCellNewPosition);
            }
        }

        if (subHitView instanceof RecipientCellView && draggedCell instanceof RecipientCellView && draggedRecipient != null) {

            int subHitViewPos = ((RecipientCellView)subHitView).getPosition();

            draggedCellNewPosition = ev.getRawY() > hitViewBottomY ? subHitViewPos + 1 : subHitViewPos;
            // Recipients follow the same index rule as documents, with no exclusion for any
            // recipient.
            draggedCellNewPosition = Math.max(0, Math.min(draggedCellNewPosition, transaction.getRoles().size() - 1));

            if (draggedCellNewPosition != draggedCellCurrentPosition) {
                // As with documents, only the in-memory role list is swapped here;
                // moveRoleToPosition persists the final index on ACTION_UP.
                Collections.swap(transaction.getRoles(), draggedCellCurrentPosition, draggedCellNewPosition);
                draggedCellCurrentPosition = draggedCellNewPosition;

                AllRecipientsCellView allRecipientsCellView = (AllRecipientsCellView) hitView;

                allRecipientsCellView.reloadData(draggedRecipient.getId());
                draggedCell = allRecipientsCellView.getListView().getChildAt(draggedCellNewPosition);
            }
        }
    }

    /**
     * Method for tracking the current touch event location and to know which cell should be overloaded with the "dragged" view.
     * @param ev *MotionEvent* the current touch event.
     * @return A *View* instance containing the hit view during "drag mode".
     */
    @Nullable
    private View hitTest(MotionEvent ev) {

        View hitView;

        for (int i = 0; i < contentListView.getChildCount(); i++) {
            hitView = contentListView.getChildAt(i);
            if (!viewContainsPoint(hitView, ev)) continue;
            return hitView;
        }

        return null;
    }

    /**
     * Method for checking if a click point is contained within a given view.
     * @param hitView *View* the current hit view.
     * @param ev *MotionEvent* the current touch event.
     * @return A *boolean* containing result of hit/not hit the hit view.
     */
    private boolean viewContainsPoint(View hitView, MotionEvent ev) {

        float x = ev.getRawX();
        float y = ev.getRawY();

        int[] start = new int[2];
        int w = hitView.getWidth();
        int h = hitView.getHeight();

        hitView.getLocationOnScreen(start);

        // Edges count as inside. All coordinates are screen coordinates, since getRawX/getRawY
        // match getLocationOnScreen.
        return !(x < start[0]) && !(x > start[0] + w) && !(y < start[1]) && !(y > start[1] + h);
    }

    /**
     * Method for call the snapping/hiding action over touched cells from each nested list.
     */
    private void snapLastTouchedCells() {
        // Handle swipe action for documents if they were swiped
        if (contentListView.getChildCount() >= 2) {
            // Visible row 1 is expected to hold the documents list and row 3 the recipients list.
            // The instanceof checks skip the snap when the visible rows are arranged differently.
            View hitCell = contentListView.getChildAt(1);
            if (hitCell instanceof AllDocumentsCellView) {
                // we hit the documents list
                AllDocumentsCellView hitList = (AllDocumentsCellView) hitCell;
                hitList.snapLastTouchedCellToPlace();
                hitList.resetLastTouchedCell();
            }
        }
        // Handle swipe action for recipients if they were swiped
        if (contentListView.getChildCount() >= 4) {
            View hitCell = contentListView.getChildAt(3);
            if (hitCell instanceof AllRecipientsCellView) {
                // we hit the recipients list
                AllRecipientsCellView hitList = (AllRecipientsCellView) hitCell;
                hitList.snapLastTouchedCellToPlace();
                hitList.resetLastTouchedCell();
            }
        }
    }

    // Exit SDK

    /**
     * Method for notifying SDK that process has ended.
     */
    private void exitSDK() {

        // The host listener is told first, then the exit broadcast goes out, then the view model
        // is informed, and only then is the static state reset.
        if (RenbeDex.getInstance().getListener() != null) RenbeDex.getInstance().getListener().didExitSDK();

        Intent intent = new Intent("com.renbeDex.android.SDK.On_SDK_Exit_Notification");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // sdkClosedForTransaction needs the ID, so it runs before the static transaction is
        // cleared below.
        if (transaction != null) TransactionViewModel.sdkClosedForTransaction(transaction.getId());

        // transaction, chosenTemplate and isInEditMode are static and outlive this activity. They
        // are reset here so the next launch starts with no transaction, no template and edit mode
        // off.
        transaction = null;
        chosenTemplate = null;
        isInEditMode = false;

        // The receiver is unregistered through the same application-context manager it was
        // registered with in setupObservers.
        LocalBroadcastManager.getInstance(RenbeDex.getApplicationContext()).unregisterReceiver(didReceiveNotificationAddDocument);

        finish();
    }

    // Navigation

    /**
     * Navigation to MainActivity.
     */
    private void navigateToMainActivity() {
        if (transaction == null) return;

        // The spinner is removed in onActivityResult for REQUEST_MAIN_ACTIVITY, whatever the
        // result code.
        dialogLayerView.buildInSpinningWheel(true, getResources().getString(R.string.pleaseWait), null);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("com.Vasco.renbeDex.android.sdk.mainActivity.isComingFromCreateTransactionActivityKey", true);
        intent.putExtra("UI_Transaction_ID_Key", transaction.getId());

        startActivityForResult(intent, REQUEST_MAIN_ACTIVITY);
    }

    /**
     * Navigation to TransactionSettings.
     */
    private void navigateToTransactionSettingsActivity() {

        Intent intent = new Intent(this, TransactionSettingsActivity.class);
        // The settings screen receives the transaction through its static field rather than
        // through the intent.
        TransactionSettingsActivity.transaction = transaction;

        startActivityForResult(intent, REQUEST_TRANSACTION_SETTINGS);
    }

    /**
     * Navigation to AddRecipient.
     */
    private void navigateToAddRecipientActivity(@Nullable Role recipient) {
        if (transaction == null) return;

        Intent intent = new Intent(this, AddRecipientActivity.class);
        intent.putExtra(TRANSACTION_ID_KEY, transaction.getId());
        if (recipient != null) intent.putExtra(RECIPIENT_ID_KEY, recipient.getId());

        startActivityForResult(intent, REQUEST_ADD_RECIPIENT);
    }

    /**
     * Navigation to DocumentPreviewActivity.
     */
    private void navigateToDocumentPreviewActivity(String documentName, String documentPath) {

        // Nothing is previewed when the name or path is missing or the path is empty.
        if (documentName == null || documentPath == null || documentPath.isEmpty()) return;

        Intent intent = new Intent(this, DocumentPreviewActivity.class);
        intent.putExtra(DOCUMENT_NAME_KEY, documentName);
        intent.putExtra(DOCUMENT_PATH_KEY, documentPath);

        startActivity(intent);
    }

    /**
     * Navigation to CreateFromTemplate.
     */
    private void navigateToTemplateChooserActivity() {

        if (Util.isTablet()) {

            AddFromTemplatesView view = new AddFromTemplatesView(this);
            view.setListener(this);

            // Tablets show the chooser inside the dialog layer. Phones open a separate activity,
            // whose result comes back as REQUEST_ADD_FROM_TEMPLATES.
            dialogLayerView.buildInChildActivity(true, view, null);

        } else {
            Intent intent = new Intent(this, CreateFromTemplatesActivity.class);
            startActivityForResult(intent, REQUEST_ADD_FROM_TEMPLATES);
        }
    }

    /**
     * Error modal for when the user tries to navigate to a blocked screen
     */
    private void presentExpiredPlanDialog() {
        GeneralDialogBoxView dialog = GeneralDialogBoxView.failureNotification(this, getResources().getString(R.string.account), getResources().getString(R.string.licenseExpiredMessage), GeneralDialogBoxView.ButtonType.CLOSE);
        dialog.setListener(dialogLayerView);
        dialogLayerView.buildInDialogView(dialog, true, null);
    }

    // Intent callbacks //

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_MAIN_ACTIVITY:

                // This removes the spinner shown by navigateToMainActivity, including when
                // MainActivity ends without RESULT_OK.
                dialogLayerView.buildOutAnimated(true, null);

                onMainActivityResult(resultCode, data);
                break;

            case REQUEST_PICK_DOCUMENT:

                onDocumentPickerResult(resultCode, data);
                break;

            case REQUEST_TRANSACTION_SETTINGS:

                onTransactionSettingsResult(resultCode);
                break;

            case REQUEST_ADD_RECIPIENT:

                onAddRecipientActivityResult();
                break;

            case REQUEST_ADD_FROM_TEMPLATES:

                onCreateFromTemplateActivityResult(resultCode, data);
                break;

            default:
                break;
        }
    }

    /**
     * MainActivity returned a result.
     * @param resultCode The resultRequestCode.
     * @param data The data.
     */
    private void onMainActivityResult(int resultCode, Intent data) {
        // A non-OK result leaves the screen as it is. On RESULT_OK the screen stays only when
        // MainActivity reports the transaction editable and not opted out or declined. A missing
        // extra counts as false, so a result carrying neither extra exits the SDK.
        if (resultCode != RESULT_OK) return;

        boolean isTransactionEditable = false;
        if (data.hasExtra("com.Vasco.renbeDex.android.sdk.mainActivity.isTransactionEditableKey")) {
            isTransactionEditable = data.getExtras().getBoolean("com.Vasco.renbeDex.android.sdk.mainActivity.isTransactionEditableKey");
        }

        boolean isTransactionOptedOutOrDeclined = false;
        if (data.hasExtra("com.Vasco.renbeDex.android.sdk.mainActivity.isTransactionOptedOutOrDeclined.key")) {
            isTransactionOptedOutOrDeclined = data.getExtras().getBoolean("com.Vasco.renbeDex.android.sdk.mainActivity.isTransactionOptedOutOrDeclined.key");
        }

        if (isTransactionEditable && !isTransactionOptedOutOrDeclined) {

            updateTopBarRightButton();

        } else {
            exitSDK();
        }
    }

    /**
     * A file manager returned a result.
     * @param resultCode The resultRequestCode.
     * @param data The data.
     */
    private void onDocumentPickerResult(int resultCode, Intent data) {

        // errorAction fades out the spinning wheel before showing the failure dialog.
        final Runnable errorAction = new Runnable() {
            @Override
            public void run() {
                dialogLayerView.fadeOutSpinningWheel(true, new Runnable() {
                    @Override
                    public void run() {
                        GeneralDialogBoxView dialogBox = GeneralDialogBoxView.failureNotification(CreateTransactionActivity.this, null, getResources().getString(R.string.addDocumentErrorMsg), GeneralDialogBoxView.ButtonType.CLOSE);
                        dialogBox.setListener(dialogLayerView);
                        dialogLayerView.buildInDialogView(dialogBox, true, null);
                    }
                });
            }
        };

        if (resultCode != RESULT_OK) {
            dialogLayerView.buildOutAnimated(true, null);
            return;
        }

        dialogLayerView.buildInSpinningWheel(true, getResources().getString(R.string.addingDocument), null);

        Uri uri = Uri.parse(data.getDataString());
        String transactionId = transaction.getId();

        try {

            CreateTransactionViewModel.addDocument(transactionId, uri, new CreateTransactionViewModel.AddDocumentListener() {
                @Override
                public void documentAddSuccessful(String documentId, String transactionId) {
                    dialogLayerView.buildOutAnimated(true, null);
                    reloadTransaction();
                }

                @Override
                public void documentAddFailed(String documentId, String transactionId, com.renbedex.sdk.utility.Error error) {
                    // The transaction is reloaded before the error is shown, so the list reflects
                    // whatever the cache holds after the failed add.
                    reloadTransaction();
                    errorAction.run();
                }
            });

        } catch (FileNotFoundException | TransactionNotFoundException e) {

            e.printStackTrace();
            reloadTransaction();
            errorAction.run();
        }
    }

    /**
     * TransactionSettings returned a result.
     * @param resultCode The resultRequestCode.
     */
    private void onTransactionSettingsResult(int resultCode) {
        if (resultCode != RESULT_OK) return;
        reloadTransaction();
    }

    /**
     * AddRecipient returned a result.
     */
    private void onAddRecipientActivityResult() {
        reloadTransaction();
    }

    /**
     * CreateFromTemplate returned a result.
     * @param resultCode The resultRequestCode.
     * @param data The data.
     */
    private void onCreateFromTemplateActivityResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;

        final Bundle extra = data.getExtras();

        if (extra == null) return;

        if (extra.containsKey("com.vasco.renbeDex.android.sdk.addFromTemplatesActivity.chosenTemplate.key")) {

            // This is the phone path; the tablet path arrives through
            // addFromTemplates_didChooseTemplate. Both end in applyChosenTemplate.
            chosenTemplate = (Template) extra.get("com.vasco.renbeDex.android.sdk.addFromTemplatesActivity.chosenTemplate.key");

            applyChosenTemplate();
        }
    }

    /** Notifies the activity, when the user gives read permission to the contacts service (calls the readContacts method) */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {

            case REQUEST_CODE_ASK_PERMISSIONS:

                // Only a granted first result reloads contacts, and only in ContactsView layers
                // currently held by the dialog layer.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    for (View childView : dialogLayerView.getChildActivityViews()) {
                        if (childView instanceof ContactsView) {
                            ((ContactsView)childView).readContacts();
                        }
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Click callbacks

    /** The delegate method for button clicks. */
    @Override
    public void onClick(View v) {

        if (v.getId() == closeButton.getId()) onCloseButtonClick();
        if (v.getId() == confirmButton.getId()) onConfirmButtonClick();
        if (v.getId() == titleButton.getId()) onTitleButtonClick(true);
        if (v.getId() == clearButton.getId()) onClearButtonClick();
        if (v.getId() == settingsButton.getId()) onSettingsButtonClick();
        if (v.getId() == transactionNameBlock.getId()) onBackgroundClick();
        if (v.getId() == chooseTemplateBlock.getId()) onChooseTemplateClick();
        if (v.getId() == removeTemplateButton.getId()) onClearTemplateClick(true);

    }

    /**
     * Method for defining actions for pressing "close" button.
     */
    private void onCloseButtonClick() {

        if (isInEditMode) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.EDIT_TRANSACTION_CLOSE_BUTTON, null);
        } else {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.CREATE_NEW_TRANSACTION_CLOSE_BUTTON, null);
        }

        exitSDK();
    }

    /**
     * Method for defining actions for pressing "confirm" button.
     */
    private void onConfirmButtonClick() {

        // Confirm taps are ignored while the name block is animating.
        if (isTransactionNameShowing == null) return;

        // Based on current state, it either proceeds to MainActivity or confirms the transaction name.

        switch (topBarRightButton) {

            case NEXT:
                // navigateToMainActivity does nothing without a transaction, but the event is
                // logged either way.
                navigateToMainActivity();
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.EDIT_TRANSACTION_NEXT_BUTTON, null);
                break;

            case CONFIRM:
                // If a template is chosen and no name was entered, the template name is used
                // as the transaction name.

                boolean chosenTemplateWithEmptyName = chosenTemplate != null && !getTransactionNameValidation();
                // setText runs the text watcher before onTitleButtonClick validates the name, so
                // the template name counts as an entered name.
                if (chosenTemplateWithEmptyName) transactionNameTextField.setText(chosenTemplate.getName());
                onTitleButtonClick();
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.CREATE_NEW_TRANSACTION_DONE_BUTTON, null);
                break;

            default:
                break;
        }
    }

    /**
     * Method for defining action for rename/set name cases - either when pressing "confirm"/keyboard "return" button or "title button".
     */
    private void onTitleButtonClick() {
        onTitleButtonClick(false);
    }

    /**
     * Method for defining action for rename/set name cases - either when pressing "confirm"/keyboard "return" button or "title button".
     * @param dismissTitleUpdate when true, the entered name is not saved to an existing transaction.
     */
    private void onTitleButtonClick(final boolean dismissTitleUpdate) {

        // Title taps, confirm and the keyboard's done action are all ignored while the name block
        // is animating.
        if (isTransactionNameShowing == null) return;

        if (isTransactionNameShowing) {

            // Title button taps pass dismissTitleUpdate as true, which closes the block without
            // renaming an existing transaction. Confirm and the keyboard's done action pass false,
            // which saves the name.
            Util.hideSoftKeyboard(transactionNameTextField);

            if (getTransactionNameValidation()) {

                hideTransactionNameBlock(true, new Runnable() {
                    @Override
                    public void run() {

                        // The name is trimmed, so "  Lease " is saved as "Lease".
                        final String newTransactionName = transactionNameTextField.getText().toString().trim();

                        // Without a transaction, a new one is created directly or from the chosen
                        // template. With a transaction, it is renamed unless dismissTitleUpdate is
                        // set.
                        if (transaction == null) {

                            if (chosenTemplate == null) {

                                // No template has been chosen, so we get here a new transaction.
                                transaction = CreateTransactionViewModel.createTransaction(newTransactionName);
                                reloadTransaction();

                            } else {

                                // Template is chosen, we create the transaction from template.

                                dialogLayerView.buildInSpinningWheel(true, getResources().getString(R.string.creatingFromTemplate), null);

                                CreateTransactionViewModel.createTransactionFromTemplate(newTransactionName,
                                        chosenTemplate.getId(), new CreateTransactionViewModel.CreateTransactionListener() {

                                    @Override
                                    public void createTransactionFailed(final com.renbedex.sdk.utility.Error error) {

                                        Util.runOnMainThread(new Util.MainThreadListener() {
                                            @Override
                                            public void executeOnMainThread() {
                                                // On failure the name block is reopened.
                                                // chosenTemplate is already null by then, so
                                                // confirming again takes the plain createTransaction
                                                // path.
                                                showTransactionNameBlock(true, null, false);
                                                String errorMessage = getErrorMessage(error);

                                                GeneralDialogBoxView dialog = GeneralDialogBoxView.failureNotification(CreateTransactionActivity.this, null, errorMessage, GeneralDialogBoxView.ButtonType.CLOSE);
                                                dialog.setListener(dialogLayerView);
                                                dialogLayerView.buildInDialogView(dialog, true, null);

                                                if (RenbeDex.getInstance().getCreateTransactionListener() != null) {
                                                    RenbeDex.getInstance().getCreateTransactionListener().createTransactionFailed(error);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void createTransactionFromTemplateSucceeded(final String transactionId, String message) {

                                        Util.runOnMainThread(new Util.MainThreadListener() {
                                            @Override
                                            public void executeOnMainThread() {

                                                // getErrorMessage(null) always returns the general
                                                // message. It is shown only when no ID comes back or
                                                // the cache lookup throws.
                                                String errorMessage = getErrorMessage(null);

                                                dialogLayerView.buildOutAnimated(true, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateTopBarRightButton();
                                                    }
                                                });

                                                if (transactionId == null) {
                                                    Toast.makeText(CreateTransactionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    try {

                                                        transaction = CreateTransactionViewModel.getTransactionFromCache(transactionId);
                                                        reloadTransaction();
                                                        // The host's createTransactionSucceeded is called
                                                        // only after the new transaction has been loaded
                                                        // from the cache. The view model's own
                                                        // createTransactionSucceeded callback below is left
                                                        // empty.
                                                        if (RenbeDex.getInstance().getCreateTransactionListener() != null) {
                                                            RenbeDex.getInstance().getCreateTransactionListener().createTransactionSucceeded(transactionId);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        Toast.makeText(CreateTransactionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void createTransactionSucceeded(String transactionId) {}
                                });

                                // chosenTemplate is cleared as soon as the request is issued,
                                // before either callback runs. The request keeps only the template
                                // ID passed above.
                                chosenTemplate = null;
                            }

                        } else {

                            try {
                                if (!dismissTitleUpdate) {
                                    CreateTransactionViewModel.setTransactionName(transaction.getId(), newTransactionName);
                                }
                                reloadTransaction();
                            } catch (Exception e) {
                                e.printStackTrace();
                                showTransactionNameBlock(true, null, false);
                            }
                        }
                    }
                });

            } else {

                // An empty or whitespace-only name keeps the block open, puts the default title on
                // the title button and shows a toast.
                setTransactionNameOnTitleButton(getResources().getText(R.string.transaction).toString());
                Toast.makeText(this, getResources().getString(R.string.TransactionWithEmptyNameError), Toast.LENGTH_SHORT).show();
            }

        } else {

            AnalyticsTracker.logEvent(AnalyticsTracker.Event.EDIT_TRANSACTION_EDIT_NAME_BUTTON, null);

            showTransactionNameBlock(true, new Runnable() {
                @Override
                public void run() {
                    // After showing, both buttons start disabled and isClearButtonAvailable is
                    // reset. The text watcher enables them again on the next change that leaves
                    // text in the field.
                    Util.disableButtonAnimated(confirmButton, false, 0); // we don't allow empty name on show
                    Util.disableButtonAnimated(clearButton, false, 0); // we don't allow empty name on show
                    isClearButtonAvailable = false;
                    setTransactionNameOnTitleButton(transactionNameTextField.getText().toString().trim());
                }
            }, false);

        }
    }

    /**
     * Method for returning the error message to show when creating a transaction from a template fails.
     * @param error The *Error* the API returned.
     * @return A *String* containing current message for the selected error.
     */
    private String getErrorMessage(@Nullable com.renbedex.sdk.utility.Error error) {

        int errorMessageResource;

        boolean isGroupMissingError;

        if (error != null) {
            // Only a 404 with the group-not-found message key gets the specific message. Any other
            // error, and null, gets the general one.
            isGroupMissingError = error.getCode() == com.renbedex.sdk.utility.Error.MISSING_RESOURCE && "error.notFound.groupNotFound".equals(error.getMessageKey());
            errorMessageResource = isGroupMissingError ? R.string.groupMissing_createFromTemplates :
                    R.string.generalError_createFromTemplates;
        } else {
            errorMessageResource = R.string.generalError_createFromTemplates;
        }

        return getResources().getString(errorMessageResource);
    }

    /**
     * Method for defining action for "clear text from text field" button.
     */
    private void onClearButtonClick() {

        transactionNameTextField.setText("");

        Util.disableButtonAnimated(clearButton, true, ANIMATION_DURATION); // we don't allow empty name on clear
        Util.disableButtonAnimated(confirmButton, true, ANIMATION_DURATION); // we don't allow empty name on clear
        isClearButtonAvailable = false;
    }

    /**
     * Method for defining action for "transaction settings presentation" button.
     */
    private void onSettingsButtonClick() {

        if (transaction == null) return;

        AnalyticsTracker.logEvent(AnalyticsTracker.Event.EDIT_TRANSACTION_SETTINGS_BUTTON, null);

        if (Util.isTablet()) {

            TransactionSettingsView view = new TransactionSettingsView(this);
            view.updateUIForTransaction(transaction);
            view.setListener(this);

            dialogLayerView.buildInChildActivity(true, view, null);

        } else {
            navigateToTransactionSettingsActivity();
        }
    }

    /**
     * Method for defining action for hiding the keyboard when the background is clicked.
     */
    private void onBackgroundClick() {
        Util.hideSoftKeyboard(transactionNameTextField);
    }

    /**
     * Method for defining action for chosing a template to pre-fill information about the transaction and recipients.
     */
    private void onChooseTemplateClick() {
        navigateToTemplateChooserActivity();
    }

    /**
     * Method for defining action for removing the chosen template from the screen.
     */
    private void onClearTemplateClick(boolean animated) {

        // The field is cleared only when it still holds exactly the template's name, as prefilled
        // by applyChosenTemplate. A name the user typed is kept.
        if (getTransactionNameValidation() && chosenTemplate != null && transactionNameTextField.getText().toString().equals(chosenTemplate.getName())) {
            onClearButtonClick();
        }

        chosenTemplate = null;

        hideChosenTemplate(animated, null);
        // The block is forced open even if already shown, so the content offset is recalculated
        // without the template cell.
        showTransactionNameBlock(animated, null, true);
    }

    /**
     * The delegate method triggered when the keyboard is done.
     * @param v The current *TextView*.
     * @param actionId The ID of the current action.
     * @param event The current *KeyEvent*.
     * @return A *boolean* indicating if the "processing is ended or not".
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // The keyboard's done action takes the same path as confirm, but without the template-name
        // prefill.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onTitleButtonClick();
            return true;
        }

        return false;
    }

    // Adapter listener

    /**
     * Method for defining action for adding a document in the transaction.
     */
    @Override
    public void createTransactionAdapter_addDocumentRequested() {

        Identity identity = Identity.getIdentity();
        // A cancelled account gets the expired-plan dialog instead of a file picker.
        if (identity != null && identity.getAccountStatus() == Identity.AccountStatus.CANCELLED) {
            presentExpiredPlanDialog();
            return;
        }

        AnalyticsTracker.logEvent(AnalyticsTracker.Event.EDIT_TRANSACTION_ADD_DOCUMENT_BUTTON, null);

        // The spinner stays up while the picker is open. onDocumentPickerResult and the
        // add-document broadcast are the places that take it down.
        dialogLayerView.buildInSpinningWheel(true, getResources().getString(R.string.addingDocument), null);

        if (RenbeDex.getInstance().getAddDocumentListener() != null) {

            // A host listener can replace the file picker. It is handed REQUEST_PICK_DOCUMENT, so
            // its result has to arrive through onActivityResult with that code to reach
            // onDocumentPickerResult.
            RenbeDex.getInstance().getAddDocumentListener().addFileButtonPressed(this, transaction.getId(), REQUEST_PICK_DOCUMENT);

        } else {

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Restricting to show only pdf files
            intent.setType("application/pdf");

            startActivityForResult(intent, REQUEST_PICK_DOCUMENT);
        }
    }

    /**
     * Method for defining action for adding a recipient in the transaction.
     */
    @Override
    public void createTransactionAdapter_addRecipientRequested() {

        AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_RECIPIENT_OPEN, null);

        if (Util.isTablet()) {

            AddRecipientView view = new AddRecipientView(this);
            view.setListener(this);
            view.setTransactionID(transaction.getId());
            view.updateUIForSigner(null);
            view.setSenderVisible(transaction.isSenderVisible());

            dialogLayerView.buildInChildActivity(true, view, null);

        } else {
            navigateToAddRecipientActivity(null);
        }
    }

    /**
     * Method for defining action for switching the ordered sigining status in the transaction.
     */
    @Override
    public void createTransactionAdapter_orderedSigningChanged(boolean newValue) {

        if (transaction == null) return;

        try {
            // setOrderedSigning reports whether the change took effect. When it returns false, the
            // adapter and broadcast get the value the cached transaction actually holds instead of
            // the requested one.
            boolean newOrderValue = CreateTransactionViewModel.setOrderedSigning(transaction.getId(), newValue);
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.EDIT_TRANSACTION_RECIPIENT_ORDER_TOGGLE, null);

            // The local transaction shadows the static field, which is why the static one is named
            // through the class.
            Transaction transaction = CreateTransactionViewModel.getTransactionFromCache(CreateTransactionActivity.transaction.getId());
            boolean orderedSigningIsSet = transaction != null && transaction.isOrderedSigning();
            if (!newOrderValue) newValue = orderedSigningIsSet;
            if (mainListViewAdapter != null) mainListViewAdapter.setOrderedSigning(newValue);

            Map<String, Object> payload = new HashMap<>();
            payload.put(CreateTransactionActivity.ORDERED_SIGNING_KEY, newValue);
            Broadcaster.broadcast("com.renbedex.sdk.orderedSigningChangedNotification", payload);
            Util.runAfterDelay(200, new Runnable() {
                @Override
                public void run() {
                    reloadTransaction();
                }
            });

        } catch (Exception e) {
            Log.e("SDK", e.getMessage());
        }
    }

    /**
     * Method for defining action for previewing a document in the transaction document list.
     * @param document The current *Document*.
     * @param view The *View* object for current document cell.
     */
    @Override
    public void createTransactionAdapter_didSelectDocument(Document document, View view) {

        AnalyticsTracker.logEvent(AnalyticsTracker.Event.EDIT_TRANSACTION_PREVIEW_DOCUMENT_BUTTON, null);

        navigateToDocumentPreviewActivity(document.getName(), document.getPath());
    }

    /**
     * The delegate callback for "trash" action for a document cell. Triggered when a swipe to reveal the "trash" button is made.
     * @param document The current *Document*.
     * @param view The *View* object for current document cell.
     */
    @Override
    public void createTransactionAdapter_didRequestTrashForDocument(Document document, View view) {

        AnalyticsTracker.logEvent(AnalyticsTracker.Event.EDIT_TRANSACTION_DELETE_DOCUMENT, null);

        // A consent document needs confirmation before removal. The dialog carries the document's
        // cell and its ID as the request ID, and dialogLayerView_onConfirmButtonTapped performs
        // the removal.
        if (document.isConsent()) {

            reloadTransaction();

            GeneralDialogBoxView dialogBox = GeneralDialogBoxView.deleteConsentWarning(this, document.getName());
            dialogBox.setCorrespondingView(view);
            dialogBox.setRequestID(document.getId());

            dialogLayerView.buildInDialogView(dialogBox, true, null);

        } else {

            try {

                CreateTransactionViewModel.removeDocument(transaction.getId(), document.getId());
                reloadTransaction();

            } catch (Exception e) {
                e.printStackTrace();
                if (view instanceof DocumentCellView) ((DocumentCellView) view).hideBackViewAnimated(true, null);
            }
        }
    }

    /**
     * Method for defining action for long press on document cell in the list.
     * @param document The current *Document*.
     * @param view The *View* object for current document cell.
     */
    @Override
    public void createTransactionAdapter_didLongPressDocument(Document document, View view) {

        BitmapDrawable b = new BitmapDrawable(getResources(), ViewUtil.getSnapshotFromView(view));
        int cellY = (int) ViewUtil.convertLocationOfViewToAnotherView(view, dragCellLayer)[1] + view.getHeight()/2;

        buildInDraggedCellShadow(b, cellY, true, null);

        draggedCell = view;
        draggedDocument = document;
        draggedRecipient = null;

        if (view instanceof DocumentCellView) {
            ((DocumentCellView) view).setInDragMode(true);
            draggedCellCurrentPosition = ((DocumentCellView) view).getPosition();
            draggedCellNewPosition = ((DocumentCellView) view).getPosition();
        }
    }

    /**
     * Method for presenting details about a recipient added to the transaction.
     * @param recipient The current *Role*.
     * @param view The *View* object for current recipient cell.
     */
    @Override
    public void createTransactionAdapter_didSelectRecipient(Role recipient, View view) {

        AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_RECIPIENT_EDIT, null);

        if (Util.isTablet()) {

            AddRecipientView addRecipientView = new AddRecipientView(this);
            addRecipientView.setListener(this);
            addRecipientView.setTransactionID(transaction.getId());
            addRecipientView.updateUIForSigner(recipient);
            addRecipientView.setSenderVisible(transaction.isSenderVisible());

            dialogLayerView.buildInChildActivity(true, addRecipientView, null);

        } else {
            navigateToAddRecipientActivity(recipient);
        }
    }

    /**
     * The delegate callback for "trash" action for a recipient cell. Triggered when a swipe to reveal the "trash" button is made.
     * @param recipient The current *Role*.
     * @param view The *View* object for current recipient cell.
     * @return A *boolean* indicating whether deletion was successful or not. Needed for animation validation.
     */
    @Override
    public boolean createTransactionAdapter_didRequestTrashForRecipient(Role recipient, View view) {

        try {

            CreateTransactionViewModel.removeRole(transaction.getId(), recipient.getId());
            reloadTransaction();

            AnalyticsTracker.logEvent(AnalyticsTracker.Event.EDIT_TRANSACTION_REMOVE_RECIPIENT, null);

            // The return value tells the adapter whether to animate the deletion. A
            // RoleDeletionException shows a dialog and returns false, and any other exception also
            // returns false.
            return true;

        } catch (RoleDeletionException r) {

            r.printStackTrace();
            addRecipientView_roleDeletionDidFailed();

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Method for defining action for long press on recipient cell in the list.
     * @param recipient The current *Role*.
     * @param view The *View* object for current recipient cell.
     */
    @Override
    public void createTransactionAdapter_didLongPressRecipient(Role recipient, View view) {

        // A drag needs at least two recipients. A null transaction also ends here.
        if (transaction == null || transaction.getRoles().size() <= 1) return; // a single recipient can't be reordered

        BitmapDrawable b = new BitmapDrawable(getResources(), ViewUtil.getSnapshotFromView(view));
        int cellY = (int) ViewUtil.convertLocationOfViewToAnotherView(view, dragCellLayer)[1]  + view.getHeight()/2;

        buildInDraggedCellShadow(b, cellY, true, null);

        draggedCell = view;
        draggedRecipient = recipient;
        draggedDocument = null;

        if (view instanceof RecipientCellView) {
            ((RecipientCellView) view).setInDragMode(true);
            draggedCellCurrentPosition = ((RecipientCellView) view).getPosition();
            draggedCellNewPosition = ((RecipientCellView) view).getPosition();
        }

        // Starting a recipient drag turns ordered signing on. The header row is updated at once,
        // then the view model is set, and the adapter and broadcast listeners get the value the
        // view model returns.
        if (transaction.getRoles().size() > 1) {

            updateOrderedSigningButton(true);

            try {

                boolean orderedSigningIsSet = CreateTransactionViewModel.setOrderedSigning(transaction.getId(), true);
                mainListViewAdapter.setOrderedSigning(orderedSigningIsSet);
                Map<String, Object> payload = new HashMap<>();
                payload.put(CreateTransactionActivity.ORDERED_SIGNING_KEY, orderedSigningIsSet);
                Broadcaster.broadcast("com.renbedex.sdk.orderedSigningChangedNotification", payload);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Method for animating the ordered signing button on the recipient cell in the list.
     * @param orderedSigning *boolean* indicating the status of ordered signing button.
     */
    private void updateOrderedSigningButton(boolean orderedSigning) {

        for (int i = 0; i < contentListView.getChildCount(); i++) {

            if (contentListView.getChildAt(i) instanceof RecipientHeaderCellView) {
                ((RecipientHeaderCellView)contentListView.getChildAt(i)).setOrderedSigning(orderedSigning);
            }
        }
    }

    // Dialog layer callbacks

    /**
     * Method for defining action for "cancel" button being pressed in dialogs.
     * @param view The *View* object for current dialog.
     * @param field The current *Field*.
     * @param value The current *value*.
     */
    @Override
    public void dialogLayerView_onCancelButtonTapped(@Nullable View view, @Nullable Field field, @Nullable String value) {

        if (view instanceof GeneralDialogBoxView) {
            GeneralDialogBoxView dialog = (GeneralDialogBoxView)view;
            // Cancelling a consent warning closes the swiped-open back view of that document cell.
            if (dialog.getType() == GeneralDialogBoxView.DialogType.DELETE_CONSENT_WARNING && dialog.getCorrespondingView() != null && dialog.getCorrespondingView() instanceof DocumentCellView) {
                ((DocumentCellView)dialog.getCorrespondingView()).hideBackViewAnimated(true, null);
            }
        }

        dialogLayerView.buildOutAnimated(true, null);
    }

    /**
     * Method for defining action for "confirm" button being pressed in dialogs.
     * @param view The *View* object for current dialog.
     * @param field The current *Field*.
     * @param value The current *value*.
     */
    @Override
    public void dialogLayerView_onConfirmButtonTapped(@Nullable View view, @Nullable Field field, @Nullable String value) {

        if (view instanceof GeneralDialogBoxView) {

            GeneralDialogBoxView dialog = (GeneralDialogBoxView)view;

            if (dialog.getType() == GeneralDialogBoxView.DialogType.DELETE_CONSENT_WARNING && dialog.getCorrespondingView() != null && dialog.getCorrespondingView() instanceof DocumentCellView) {

                // value is used as the ID of the document to remove. It has to carry the request
                // ID set on the dialog in createTransactionAdapter_didRequestTrashForDocument.
                final String requestID = value;

                ((DocumentCellView)dialog.getCorrespondingView()).animateCellDeletion(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The document is removed only after the cell's deletion animation
                            // ends.
                            CreateTransactionViewModel.removeDocument(transaction.getId(), requestID);
                            reloadTransaction();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        dialogLayerView.buildOutAnimated(true, null);
    }

    /**
     * The delegate callback for tapping of the dark cover of the dialog view.
     */
    @Override
    public void dialogLayerView_onTapOnDarkCover() {}

    /**
     * The delegate callback triggered when a value is entered in a dialog. Not used on this screen.
     * @param view The *View* object for current dialog.
     * @param value The entered value.
     * @param field The current *Field*.
     * @param requestID The request identifier.
     */
    @Override
    public void dialogLayerView_onValueEntered(@Nullable View view, @Nullable Object value, @Nullable Field field, @Nullable String requestID) {
    }

    // Transaction settings callbacks

    /**
     * The delegate callback for tapping of the close button in Transaction settings screen.
     * @param view The *View* object for current data.
     */
    @Override
    public void transactionSettingsView_closeButtonTapped(TransactionSettingsView view) {
        dialogLayerView.buildOutAnimated(true, null);
    }

    /**
     * The delegate callback for tapping of the confirm button in Transaction settings screen.
     * @param view The *View* object for current data.
     */
    @Override
    public void transactionSettingsView_confirmButtonTapped(TransactionSettingsView view) {
        // The list is reloaded after the settings layer has closed.
        dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {
                reloadTransaction();
            }
        });
    }

    // AddRecipient view callbacks

    /**
     * The delegate callback for tapping of the close button in AddRecipient screen.
     * @param view The *View* object for current data.
     */
    @Override
    public void addRecipientView_didTapCloseButton(AddRecipientView view) {
        // Closing the add-recipient layer also reloads, because the transaction may have changed
        // while it was open.
        dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {
                reloadTransaction();
            }
        });
    }

    /**
     * The delegate callback for tapping of the confirm button in AddRecipient screen.
     * @param view The *View* object for current data.
     */
    @Override
    public void addRecipientView_didTapConfirmButton(AddRecipientView view) {
        dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {
                reloadTransaction();
            }
        });
    }

    /**
     * The delegate callback for tapping of the authentication cell in AddRecipient screen.
     * @param view The *View* object for current data.
     * @param validation The *RecipientValidation* selected by user.
     */
    @Override
    public void addRecipientView_didTapAuthenticationCell(final AddRecipientView view, RecipientValidation validation) {

        AuthenticationMethodsView authenticationMethodsView = new AuthenticationMethodsView(this);
        authenticationMethodsView.setCurrentValidation(validation);
        authenticationMethodsView.setListener(view);

        dialogLayerView.buildInChildActivity(true, authenticationMethodsView, null);
    }

    /**
     * The delegate callback for tapping of the personal message cell in AddRecipient screen.
     * @param view The *View* object for current data.
     * @param personalMessage The *String* message to be personalized.
     */
    @Override
    public void addRecipientView_didTapPersonalMessageCell(AddRecipientView view, @Nullable String personalMessage) {

        PersonalMessageView personalMessageView = new PersonalMessageView(this);
        personalMessageView.setListener(view);
        personalMessageView.setInfo(personalMessage, view.getRecipientDisplayName());

        dialogLayerView.buildInChildActivity(true, personalMessageView, null);
    }

    /**
     * The delegate callback for tapping of the "add myself" button in AddRecipient screen.
     * @param view The *View* object for current data.
     */
    @Override
    public void addRecipientView_didTapAddMyselfButton(AddRecipientView view) {
        dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {
                try {
                    // The sender is added only after the add-recipient layer has animated out, and
                    // the list is then reloaded.
                    CreateTransactionViewModel.addSenderAsRole(transaction.getId());
                    reloadTransaction();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The delegate callback for tapping of the "add from address book" button in AddRecipient screen.
     * @param view The *View* object for current data.
     */
    @Override
    public void addRecipientView_didTapAddressBookButton(AddRecipientView view) {

        ContactsView contactsView = new ContactsView(CreateTransactionActivity.this);
        contactsView.setListener(view);

        dialogLayerView.buildInChildActivity(true, contactsView, null);
    }

    /**
     * The delegate callback for tapping of the "add group" button in AddRecipient screen.
     * @param view The *View* object for current data.
     */
    @Override
    public void addRecipientView_didTapAddGroupButton(AddRecipientView view) {

        GroupSelectionView groupSelectionView = new GroupSelectionView(CreateTransactionActivity.this);
        groupSelectionView.setTransactionId(transaction.getId());
        groupSelectionView.setListener(view);

        dialogLayerView.buildInChildActivity(true, groupSelectionView, null);
    }

    /**
     * Method for triggering the modal dismissal where authentication methods are presented for recipient.
     * @param view The *AuthenticationMethodsView* object for current sub-modal.
     * @param addRecipientView The *View* object for parent modal.
     */
    @Override
    public void addRecipientView_dismissOfAuthenticationMethodViewRequested(AuthenticationMethodsView view, AddRecipientView addRecipientView) {
        dialogLayerView.buildOutLastChildActivity(true, null);
    }

    /**
     * Method for navigating to the question and answer view.
     * @param authenticationMethodsView The *AuthenticationMethodsView* object for current sub-modal.
     * @param addRecipientView The *View* object for parent modal.
     */
    @Override
    public void addRecipientView_navigationToQuestionAndAnswerAuthMethodRequested(AuthenticationMethodsView authenticationMethodsView, AddRecipientView addRecipientView) {

        AuthenticationQAView view = new AuthenticationQAView(this);
        view.setCurrentValidation(authenticationMethodsView.getCurrentValidation());
        view.setListener(authenticationMethodsView);

        dialogLayerView.buildInChildActivity(true, view, null);
    }

    /**
     * Method for navigating to the SMS view.
     * @param authenticationMethodsView The *AuthenticationMethodsView* object for current sub-modal.
     * @param addRecipientView The *View* object for parent modal.
     */
    @Override
    public void addRecipientView_navigationToSmsAuthMethodRequested(AuthenticationMethodsView authenticationMethodsView, AddRecipientView addRecipientView)
    {

        AuthenticationSMSView view = new AuthenticationSMSView(this);
        view.setCurrentValidation(authenticationMethodsView.getCurrentValidation());
        view.setListener(authenticationMethodsView);

        dialogLayerView.buildInChildActivity(true, view, null);
    }

    /**
     * Method callback for question and answer dismissal.
     * @param view The *AddRecipientView* object for parent modal.
     * @param authenticationMethodsView The *AuthenticationMethodsView* object.
     * @param authenticationQAView The *AuthenticationQAView* object for current sub-modal.
     */
    @Override
    public void addRecipientView_dismissOfQuestionAnswerViewRequested(AddRecipientView view, AuthenticationMethodsView authenticationMethodsView, AuthenticationQAView authenticationQAView) {
        dialogLayerView.buildOutLastChildActivity(true, null);
    }

    /**
     * Method callback for SMS dismissal.
     * @param view The *AddRecipientView* object for parent modal.
     * @param authenticationMethodsView The *AuthenticationMethodsView* object.
     * @param authenticationSMSView The *AuthenticationSMSView* object for current sub-modal.
     */
    @Override
    public void addRecipientView_dismissOfSMSViewRequested(AddRecipientView view, AuthenticationMethodsView authenticationMethodsView, AuthenticationSMSView authenticationSMSView) {
        dialogLayerView.buildOutLastChildActivity(true, null);
    }

    /**
     * Method callback for personal message dismissal.
     * @param view The *AddRecipientView* object for parent modal.
     * @param personalMessageView The *PersonalMessageView* object for current sub-modal.
     */
    @Override
    public void addRecipientView_dismissOfPersonalMessageViewRequested(AddRecipientView view, PersonalMessageView personalMessageView) {
        dialogLayerView.buildOutLastChildActivity(true, null);
    }

    /**
     * Method callback for contacts view dismissal.
     * @param view The *AddRecipientView* object for parent modal.
     * @param contactsView The *ContactsView* containing list of all contacts from address book.
     */
    @Override
    public void addRecipientView_dismissOfContactsViewRequested(AddRecipientView view, ContactsView contactsView) {
        dialogLayerView.buildOutLastChildActivity(true, null);
    }

    /**
     * Method for requesting the permission to read the address book contacts.
     * @param view The *AddRecipientView* object for parent modal.
     * @param contactsView The *ContactsView* containing list of all contacts from address book.
     */
    @Override
    public void addRecipientView_didRequestPermissionToReadContacts(AddRecipientView view, ContactsView contactsView) {

        // Making sure we are running on API level 23 or higher
        if (Build.VERSION.SDK_INT < 23) return;

        // Runtime permission requests exist from API 23; below that this method returns without
        // asking.
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * Method for presenting a dialog when a recipient can't be removed from the transaction.
     */
    @Override
    public void addRecipientView_roleDeletionDidFailed() {
        GeneralDialogBoxView dialog = GeneralDialogBoxView.failureNotification(this, null, getResources().getString(R.string.recipientCantBeRemoved), GeneralDialogBoxView.ButtonType.CLOSE);
        dialog.setListener(dialogLayerView);
        dialogLayerView.buildInDialogView(dialog, true, null);
    }

    /**
     * Method callback for group selection dismissal.
     * @param groupSelectionView The *GroupSelectionView* object for current sub-modal or sub-activity.
     * @param view The *AddRecipientView* object for parent modal.
     */
    @Override
    public void addRecipientView_didDismissGroupsSelection(AddRecipientView view, GroupSelectionView groupSelectionView) {
        dialogLayerView.buildOutLastChildActivity(true, null);
    }

    // AddFromTemplates view callbacks

    /**
     * The delegate callback for tapping of the close button in AddFromTemplates screen.
     * @param view The *AddFromTemplatesView* view.
     */
    @Override
    public void addFromTemplates_closeButtonTapped(AddFromTemplatesView view) {
        dialogLayerView.buildOutAnimated(true, null);
    }

    /**
     * Method for presenting the template filters view.
     * @param view The *AddFromTemplatesView* view.
     */
    @Override
    public void addFromTemplates_navigationToFiltersScreenRequested(AddFromTemplatesView view, int selectedFilter) {

        TemplateFiltersView filtersView = new TemplateFiltersView(this);
        filtersView.setSelectedFilterIndex(selectedFilter);
        filtersView.setListener(this);

        dialogLayerView.buildInChildActivity(true, filtersView, null);
    }

    /**
     * Method for triggering event of setting a template as a chosen one.
     * @param view The *AddFromTemplatesView* view.
     * @param template The chosen *Template* instance.
     */
    @Override
    public void addFromTemplates_didChooseTemplate(AddFromTemplatesView view, Template template) {
        chosenTemplate = template;
        applyChosenTemplate();
    }

    /**
     * Method for acting upon event of applying a chosen template.
     */
    private void applyChosenTemplate() {

        if (chosenTemplate == null) return;

        // The name block is forced open so the content offset is recalculated to include the
        // now-visible template cell.
        presentChosenTemplate(true, null);
        showTransactionNameBlock(true, null, true);
        // This closes the dialog layer, which holds the template chooser on tablets.
        dialogLayerView.buildOutAnimated(true, null);

        // The template name fills the field only when the field holds no valid name, so a name the
        // user typed is kept.
        if (!getTransactionNameValidation()) transactionNameTextField.setText(chosenTemplate.getName());

        updateTopBarRightButton();
    }

    // // TemplateFilters callbacks

    /**
     * The delegate callback for tapping of the close button in TemplateFilters screen.
     * @param view The *TemplateFiltersView* view.
     */
    @Override
    public void templateFiltersView_closeButtonAction(TemplateFiltersView view) {
        dialogLayerView.buildOutLastChildActivity(true, null);
    }

    /**
     * Method for defining action for tapping the desired filter.
     * @param filterIndex The current filter represented as an *int* value.
     * @param view The *TemplateFiltersView* view.
     */
    @Override
    public void templateFiltersView_didChooseFilter(int filterIndex, TemplateFiltersView view) {
        // Find the AddFromTemplatesView in current layer
        for (View childView : dialogLayerView.getChildActivityViews()) {
            // Only the first AddFromTemplatesView is refreshed before the filters layer is closed.
            if (childView instanceof AddFromTemplatesView) {
                ((AddFromTemplatesView)childView).refreshView(filterIndex);
                break;
            }
        }
        dialogLayerView.buildOutLastChildActivity(true, null);
    }

    // Global layout

    /**
     * The delegate callback fired on global layout, used to setup the transaction name block visibility.
     */
    @Override
    public void onGlobalLayout() {
        // Runs only once, after the first layout pass.
        if (!didManageNameBlockForFirstTime) {

            // This runs once, after the first layout pass. Removing the listener and setting the
            // flag stop the later setupListeners calls from reloadTransaction registering it
            // again.
            updateUIForTransaction();

            if (transaction != null && transaction.getName() != null && !transaction.getName().isEmpty()) {
                // A transaction that already has a name starts with the name block closed.
                // updateUIForTransaction above opens it only for an empty name.
                hideTransactionNameBlock(false, null);
            }

            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            didManageNameBlockForFirstTime = true;
        }
    }


    // Custom TextWatcher callbacks

    /** Text watcher that enables or disables the clear and confirm buttons depending on whether the name field has text. */
    private TextWatcher textChangedListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // This checks the untrimmed length, so a field holding only spaces enables both
            // buttons. getTransactionNameValidation trims and rejects such a name on confirm. The
            // flag makes each enable or disable run once per transition rather than on every
            // keystroke.
            if (s.toString().length() > 0) {
                if (!isClearButtonAvailable) {
                    Util.enableButtonAnimated(clearButton, true, ANIMATION_DURATION);
                    Util.enableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
                    isClearButtonAvailable = true;
                }
            } else {
                if (isClearButtonAvailable) {
                    Util.disableButtonAnimated(clearButton, true, ANIMATION_DURATION);
                    Util.disableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
                    isClearButtonAvailable = false;
                }
            }
        }
    };

    // Touch/hit callbacks

    /**
     * Method for performing automatic animations for a view depending on user's actions on screen.
     * @param ev A *MotionEvent* instance containing info about the event.
     * @return A *boolean* indicating whether the hit test dispatch succedeed or not.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // No hit testing should be done internally if dialog is shown
        if (dialogLayerView.getVisibility() == View.VISIBLE) return super.dispatchTouchEvent(ev);

        // If there is a dragged cell present, the event is handled here as drag and drop.
        // Otherwise the event is forwarded to the hit documents/recipients list, and swiped
        // cells are snapped back when anything else is hit.

        if (draggedCell != null) {

            // Handling of drag and drop

            switch (ev.getAction()) {

                case MotionEvent.ACTION_MOVE:

                    // Make the cell move with our finger

                    moveDraggedCellShadow(ev);
                    // Cell is being dragged in a table - try to find the position in the table
                    // for the hovered view and animate it
                    performReorderForDraggedCell(ev);

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // The drag ends on either ACTION_UP or ACTION_CANCEL. draggedCell stays set
                    // until the shadow animation ends, so events that arrive in the meantime are
                    // still consumed here and never reach the list.
                    buildOutDraggedCellShadow(true, new Runnable() {
                        @Override
                        public void run() {

                            if (draggedCell instanceof DocumentCellView) {

                                ((DocumentCellView)draggedCell).setInDragMode(false);

                                try {
                                    if (draggedDocument != null) {
                                        // The reorder is persisted only now, because the swaps
                                        // during ACTION_MOVE touched just the in-memory list. The
                                        // reload below runs whether or not the move succeeds.
                                        CreateTransactionViewModel.moveDocumentToPosition(transaction.getId(), draggedDocument.getId(), draggedCellNewPosition);

                                        AnalyticsTracker.logEvent(AnalyticsTracker.Event.EDIT_TRANSACTION_REORDER_DOCUMENT, null);
                                    }
                                } catch (Exception e) {
                                }
                                reloadTransaction();

                            } else if (draggedCell instanceof RecipientCellView) {

                                ((RecipientCellView)draggedCell).setInDragMode(false);

                                try {

                                    if (draggedRecipient != null) CreateTransactionViewModel.moveRoleToPosition(transaction.getId(), draggedRecipient.getId(), draggedCellNewPosition);
                                } catch (Exception e) {
                                }
                                reloadTransaction();
                            }
                            // Drag state is cleared last, after the move is persisted. Normal
                            // touch handling resumes only once the shadow has gone.
                            draggedCell = null;
                            draggedDocument = null;
                            draggedRecipient = null;
                        }
                    });
                    break;

                default:
                    // Ignore all others
                    break;
            }

            // Every event is consumed during a drag, so the views under the finger receive none of
            // them.
            return true;
        }

        View hitView = hitTest(ev);

        if (hitView != null) {
            // Process touch in this view
            if (hitView instanceof AllDocumentsCellView || hitView instanceof AllRecipientsCellView) {
                // Touches on the nested documents or recipients lists are passed straight to those
                // views, and then dispatched normally below. Touches anywhere else snap back any
                // cell that was swiped open.
                hitView.onTouchEvent(ev);
            } else {
                // Hit in other views than the all documents/recipients cell views
                // Snap the swiped away cell if there is one
                snapLastTouchedCells();
            }
        } else {
            // Nothing hit - snap the cell if swiped if there is one
            snapLastTouchedCells();
        }

        return super.dispatchTouchEvent(ev);
    }

}
