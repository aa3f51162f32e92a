/*
 * Hosts the main screen after login. A sliding front layer holds the top bar and a ContainerView
 * that swaps section views, with a MainMenuView behind it and a DialogLayerView above it for
 * dialogs and full-screen modals. Menu taps, banner taps, dashboard shortcuts and back presses
 * toward the dashboard all go through navigateToSection. That method builds the section view, sets
 * the top bar, and records either lastShownSection or, for tablet modals, lastModalShown. Static
 * fields keep that navigation state and one-time flags across activity recreation until
 * navigateToCarouselActivity resets them. The class also receives the SDK's login, transaction and
 * document callbacks and turns them into banners, blocking messages and list refreshes.
 */
package com.renbedex.app.user_interface.main_screen;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.AppUserViewModel;
import com.renbedex.app.BlockingMessageView;
import com.renbedex.app.EnvironmentsViewModel;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.models.PasswordConditions;
import com.renbedex.app.user_interface.account.AccountViewPhone;
import com.renbedex.app.user_interface.account.AccountViewTablet;
import com.renbedex.app.user_interface.account.AccountView_PasswordUpdate;
import com.renbedex.app.user_interface.account.AccountView_Signatures;
import com.renbedex.app.user_interface.account.Password_help_View;
import com.renbedex.app.user_interface.add_document.DocumentSourcesActivity;
import com.renbedex.app.user_interface.custom_views.ContainerView;
import com.renbedex.app.user_interface.dashboard.DashboardView;
import com.renbedex.app.user_interface.dashboard.RatingsView;
import com.renbedex.app.user_interface.help.HelpView;
import com.renbedex.app.user_interface.help.HelpViewTablet;
import com.renbedex.app.user_interface.library.LibraryView;
import com.renbedex.app.user_interface.manage_templates.ManageTemplatesView;
import com.renbedex.app.user_interface.manage_templates.TemplateFilterAdapter;
import com.renbedex.app.user_interface.settings.SettingsViewPhone;
import com.renbedex.app.user_interface.settings.SettingsViewTablet;
import com.renbedex.app.user_interface.sync_queue.SyncQueueViewPhone;
import com.renbedex.app.user_interface.sync_queue.SyncQueueViewTablet;
import com.renbedex.app.user_interface.transactions_list.FiltersListActivity;
import com.renbedex.app.user_interface.transactions_list.FiltersListAdapter;
import com.renbedex.app.user_interface.transactions_list.FiltersListView;
import com.renbedex.app.user_interface.transactions_list.TemplatesManager;
import com.renbedex.app.user_interface.transactions_list.TransactionCell;
import com.renbedex.app.user_interface.transactions_list.TransactionListView;
import com.renbedex.app.utility.FingerPrintHelper;
import com.renbedex.app.utility.LibraryManager;
import com.renbedex.app.utility.RatingManager;
import com.renbedex.app.utility.TransactionsListManager;
import com.renbedex.sdk.AuthenticationListener;
import com.renbedex.sdk.CreateTransactionAddDocumentListener;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.RenbeDexListener;
import com.renbedex.sdk.RenbeDexRootActivityProvider;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.backend.tools.Broadcaster;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.datamodel.manage.Document;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.DocumentPreviewActivity;
import com.renbedex.sdk.ui.activities_sdk.signing_ceremony.CaptureSignatureActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.banner_notification.BannerNotification;
import com.renbedex.sdk.ui.custom_views_and_fragments.banner_notification.BannerNotificationView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DialogLayerView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.CustomTypefaceSpan;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements many listener interfaces so that section views, dialogs, the filter list and the SDK
 * all report back to this one activity. Most callbacks look at containerView.getPresentedView(),
 * or at the dialog layer's last child view, to decide which screen an event concerns.
 */
public class MainActivity extends Activity
        implements View.OnClickListener, MainMenuView.MainMenuViewListener, DialogLayerView.DialogLayerViewListener, TransactionListView.TransactionListListener,
        FiltersListView.FiltersListener, BannerNotificationView.BannerNotificationViewListener, CreateTransactionAddDocumentListener,
        RenbeDexListener, LibraryView.LibraryViewListener, DashboardView.DashboardViewListener, AccountViewTablet.AccountViewTabletListener, SyncQueueViewTablet.SyncQueueViewTabletListener, SyncQueueViewPhone.SyncQueueViewPhoneListener, AccountViewPhone.AccountViewPhoneListener, Password_help_View.Password_help_Listener, SettingsViewTablet.SettingsViewTabletListener,
        HelpViewTablet.HelpViewTabletListener, HelpView.HelpViewListener, CreateTransactionViewModel.CreateTransactionListener, RenbeDexRootActivityProvider, RatingsView.RatingsView_Listener {
    /**
     * Intent extra key under which addFileButtonPressed passes the transaction id to
     * DocumentSourcesActivity. It is public so other classes can use the same key.
     */
    public static final String TRANSACTION_ID_KEY = "com.renbeDex.android.app.MainActivity.TransactionID.key";
    public static final boolean ALPHA_BETA_TESTING_SUBSCRIPTIONS = false;
    private static final String TAG_BILLING = "BILLING";
    /**
     * Request id set on the rename dialog in libraryView_DidRequestRenameForFileWithName.
     * dialogLayerView_onValueEntered matches it to know that the entered value is a new library
     * file name.
     */
    private final String REQUEST_FILE_RENAME = "com.renbeDex.android.app.MainActivity.FileRenameRequest.key";
    /**
     * Duration in milliseconds of the menu slide and of the animated enable and disable of the top
     * bar right button.
     */
    private final long ANIMATION_DURATION = 250;
    /**
     * Banner slide-in time in milliseconds. A slide-out dismissal uses 60% of it, so a banner
     * comes in over 350 ms and leaves over 210 ms.
     */
    private final long BANNER_ANIMATION_DURATION = 350;
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them, and every
     * result is also offered to the billing processor afterwards.
     */
    private final int REQUEST_TEMPLATE_FILTERS = 2001;
    private final int REQUEST_TRANSACTION_FILTERS = 2002;
    private final int REQUEST_CAPTURE_SIGNATURE = 2003;
    /**
     * Static, so it survives activity recreation. Once an automatic login succeeds,
     * performAutoLogin(false) returns at once until navigateToCarouselActivity clears the flag.
     */
    public static boolean didAutoLogin = false;
    /**
     * Section presented in containerView. It is static so setupUI can restore it when the activity
     * is recreated, and only non-modal navigations write it.
     */
    private static MainMenuView.MenuSection lastShownSection = MainMenuView.MenuSection.DASHBOARD;
    /**
     * Tablet full-screen modal currently in dialogLayerView, or NONE. Back presses, dark cover
     * taps and the modals' close callbacks reset it to NONE, and setupUI re-presents it after
     * recreation.
     */
    private static MainMenuView.MenuSection lastModalShown = MainMenuView.MenuSection.NONE;
    /**
     * Indexes into TransactionsListManager.filters and TemplatesManager.filters. They are used as
     * array indexes without a range check, so every writer must keep each within its array.
     */
    public static int lastTransactionFilterIndex = 0;
    public static int lastTemplateFilterIndex = 0;

    //views
    private BlockingMessageView blockingMessageView;
    private DialogLayerView dialogLayerView;
    private Button topBarLeftButton;
    private Button topBarCentralButton;
    private Button topBarRightButton;
    private ContainerView containerView;
    private View frontLayerDarkCover;
    private LinearLayout topBar;
    private LinearLayout frontLayer;
    private MainMenuView mainMenuView;
    private FrameLayout bannerPlaceholder;


    /**
     * Tri-state flag: true when the menu is open, false when closed, and null while an open or
     * close animation runs. openMenuAnimated, closeMenuAnimated and the left button all ignore
     * requests during the null state.
     */
    private Boolean isMenuShowing = false;
    /**
     * Last enabled look applied to the right button through the animated helpers. It is kept apart
     * from View.isEnabled so that enabling or disabling only animates on a real change.
     */
    private boolean topBarRightButtonEnabled = false;
    /**
     * Chooses the right button's visibility and icon in updateTopBarRightButtonAppearance. Each
     * non-modal branch of navigateToSection sets it before that call.
     */
    private TopBarRightButtonType topBarRightButtonType = TopBarRightButtonType.NONE;
    /**
     * Server count of transactions for the current filter, shown in the title only when positive.
     * It is set to -1 whenever the filter changes, so the title shows just the filter text until
     * didReceiveTransactionsFromServer supplies a count.
     */
    private int totalTransactionsCountForFilter = -1;
    /**
     * Phone swipe state: the ACTION_DOWN point in mainMenuView coordinates and the region the
     * gesture started in. Both are reset on ACTION_UP and ACTION_CANCEL.
     */
    private Point initialTouch;
    private TouchMode touchMode = TouchMode.NONE;
    private BillingProcessor billingProcessor;
    /**
     * One-time flags, kept static so that recreating the activity does not repeat the sign-up
     * banner, the cancelled-account dialog or the rating login count. navigateToCarouselActivity
     * clears all three.
     */
    private static boolean didShowSignUpBanner = false;
    private static boolean didPresentExpiredPlanOnLoginOrSignup = false;
    private static boolean didIncreaseLoginCounter = false;
    /**
     * Text of the blocking message on screen, or null. It is static so setupUI can show the
     * message again after recreation. Each place here that hides blockingMessageView also sets it
     * back to null.
     */
    @Nullable
    private static String blockingMessage = null;

    /**
     * Returns the processor created in setupBilling, or null before onCreate has run it.
     */
    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    /**
     * The order of steps matters. The views must be found before listeners, observers and setupUI
     * use them. setupUI navigates to the restored section before the login or session branch
     * inspects the presented view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getReferences();
        setupListeners();
        setupObservers();
        setupUI();
        setupBilling();

        // analyze if we need to auto login or not
        if (getIntent().getBooleanExtra("com.eSgnLive.android.isLoginNeededOnHomeActivity.Key", false))
            performAutoLogin(false);
        else {
            // there's a session going on; refresh some UI elements
            View presentedView = containerView.getPresentedView();
            // In this branch an SDK session already exists, so only the dashboard UI and the sync
            // queue items in the menu are refreshed. The rating counter is bumped at most once per
            // session through the static flag.
            if (presentedView instanceof DashboardView)
                ((DashboardView) presentedView).updateUI();
            if (mainMenuView != null)
                mainMenuView.updateSyncQueueItems();
            if (!didIncreaseLoginCounter) {
                RatingManager.sharedInstance().countForRating(this);
                didIncreaseLoginCounter = true;
            }
        }

        // Runs after setupUI so its check of the presented view sees the restored section. An
        // offline launch shows the offline banner unless that section is the phone account or sync
        // queue page.
        displayNetworkBannerIfNeeded();

        // display needed banners
        if (getIntent().getBooleanExtra("com.eSgnLive.android.shouldShowRegistrationSuccessBanner.Key", false) && !didShowSignUpBanner) {
            // This banner's action is OPEN_ACCOUNT_PROFILE, which bannerNotificationViewTapped
            // maps to the account section.
            presentBannerViewWithNotification(new BannerNotification(getResources().getString(R.string.signUpCompleted), "G", BannerNotification.DISPLAY_DURATION_SHORT, BannerNotification.Type.CONFIRMATION, TapAction.OPEN_ACCOUNT_PROFILE), true, null);
            didShowSignUpBanner = true;
        }

        // display expired plan alert after a short delay
        if (!didPresentExpiredPlanOnLoginOrSignup) {
            // Runs 500 ms after creation. presentExpiredPlanDialogIfNeeded sets the flag only when
            // it actually shows the dialog, so an account that is not cancelled is checked again
            // on the next creation.
            Util.runAfterDelay(500, new Runnable() {
                @Override
                public void run() {
                    presentExpiredPlanDialogIfNeeded();
                }
            });
        }
    }

    /**
     * Back is handled in priority order. An open tablet modal is closed and the menu selection
     * goes back to the underlying section. Otherwise an open menu is closed. Otherwise the
     * dashboard sends the app to the background, and any other section returns to the dashboard.
     * While isMenuShowing is null during an animation, the later branches apply.
     */
    @Override
    public void onBackPressed() {
        if (lastModalShown != MainMenuView.MenuSection.NONE) {
            dialogLayerView.buildOutAnimated(true, null);
            lastModalShown = MainMenuView.MenuSection.NONE;
            mainMenuView.selectItem(lastShownSection);
        } else if (isMenuShowing != null && isMenuShowing)
            closeMenuAnimated(true, null);
        else if (lastShownSection == MainMenuView.MenuSection.DASHBOARD) {
            navigateToDeviceHomeAndPutApplicationToBackground();
        } else {
            // Leaving a section for the dashboard also clears any spinner, dialog or blocking
            // message left over from it. The stored blocking text is cleared as well, so setupUI
            // will not restore it.
            navigateToSection(MainMenuView.MenuSection.DASHBOARD, ContainerView.Transition.POP);
            mainMenuView.selectItem(MainMenuView.MenuSection.DASHBOARD);
            // dismiss spinning wheel if it is presented
            if (dialogLayerView.isPresentingSpinningWheel())
                dialogLayerView.buildOutAnimated(true, null);
            // dismiss dialog if it is presented
            if (dialogLayerView.isPresentingDialogView())
                dialogLayerView.buildOutAnimated(true, null);
            // dismiss blocking message if it is presented
            if (blockingMessageView.isShowing()) {
                blockingMessageView.hide(true, null);
                blockingMessage = null;
            }
        }
    }

    /**
     * Unregisters the receiver added in setupObservers and releases the billing connection. The
     * static navigation state stays behind for the next instance.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionChangedReceiver);
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    /**
     * Handles the phone filter screens and the signature capture activity, then hands the result
     * to the billing processor. Each RESULT_OK branch expects data that carries extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TRANSACTION_FILTERS && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras.containsKey("com.renbeDex.android.app.FiltersListView.currentFilterIndex.key")) {
                lastTransactionFilterIndex  = extras.getInt("com.renbeDex.android.app.FiltersListView.currentFilterIndex.key", 0);

                if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof TransactionListView) {
                    TransactionListView transactionListView = (TransactionListView) containerView.getPresentedView();
                    // The count is reset before setupTransactionListView, so the title shows just
                    // the new filter text until the server reports a count.
                    totalTransactionsCountForFilter = -1;
                    setupTransactionListView(transactionListView);
                }
            }
        }

        if (requestCode == REQUEST_TEMPLATE_FILTERS && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras.containsKey("com.renbeDex.android.app.FiltersListView.currentFilterIndex.key")) {
                lastTemplateFilterIndex  = extras.getInt("com.renbeDex.android.app.FiltersListView.currentFilterIndex.key", 0);
                if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof ManageTemplatesView)
                    setupTemplateManageView((ManageTemplatesView) containerView.getPresentedView(), lastTemplateFilterIndex);
            }
        }

        if (requestCode == REQUEST_CAPTURE_SIGNATURE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            String signatureString = null;
            if (extras.containsKey("capturedSignatureStringKey")) {
                signatureString = extras.getString("capturedSignatureStringKey");
            }
            // A result without a signature string, or with an empty one, is ignored. So is a
            // result that arrives when the phone account page is no longer presented.
            if (signatureString == null || signatureString.isEmpty()) return;
            if (containerView.getPresentedView() == null || !(containerView.getPresentedView() instanceof AccountViewPhone))
                return;
            AccountView_Signatures.signature = signatureString;


            AccountViewPhone accountViewPhone = (AccountViewPhone) containerView.getPresentedView();

            // The signature is stored in the static AccountView_Signatures.signature even when
            // another account sub-page is showing. The top bar button is then enabled without
            // animation.
            if (AccountView_Signatures.signature != null) {
                enableTopBarRightButtonAnimated(false);
            }

            if (accountViewPhone.getPresentedView() == null || !(accountViewPhone.getPresentedView() instanceof AccountView_Signatures))
                return;

            AccountView_Signatures accountView_signatures = (AccountView_Signatures) accountViewPhone.getPresentedView();

            accountView_signatures.presentHandwrittenSignature(signatureString, true, null);

        }

        // The billing processor is offered every result, including those handled above. When it
        // does not consume one, super is called a second time.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes the fingerprint permission result to the FingerPrintHelper of the visible settings
     * view. On tablets that is the last child activity view in the dialog layer; on phones it is
     * the presented section. Other request codes and other views leave the result unhandled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == FingerPrintHelper.FINGERPRINT_PERMISSION_REQUEST_CODE) {
            if (Util.isTablet()) {
                if (dialogLayerView.isPresentingChildActivity() && dialogLayerView.getChildActivityViews().size() > 0) {
                    View view = dialogLayerView.getChildActivityViews().get(dialogLayerView.getChildActivityViews().size()-1);
                    if (view instanceof SettingsViewTablet) {
                        SettingsViewTablet settingsViewTablet = (SettingsViewTablet) view;
                        FingerPrintHelper fingerPrintHelper = settingsViewTablet.getFingerprintHelperFromGeneralSettingsView();
                        if(fingerPrintHelper != null){
                            fingerPrintHelper.onRequestPermissionResult(requestCode, permissions, grantResults);
                        }
                    }
                }
                return;
            }
            if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof SettingsViewPhone) {
                SettingsViewPhone settingsViewPhone = (SettingsViewPhone) containerView.getPresentedView();
                FingerPrintHelper fingerPrintHelper = settingsViewPhone.getFingerprintHelperFromGeneralSettingsView();
                if(fingerPrintHelper != null){
                    fingerPrintHelper.onRequestPermissionResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * The SDK gets this activity as its root activity only while it is in the foreground. onPause
     * clears the provider again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RenbeDex.getInstance().setRootActivityProvider(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RenbeDex.getInstance().setRootActivityProvider(null);
    }

    /**
     * Fills the view fields from activity_main. Every later setup step dereferences these fields,
     * so this step runs first.
     */
    private void getReferences() {
        blockingMessageView = findViewById(R.id.mainActivity_blockingMessageView);
        dialogLayerView = findViewById(R.id.mainActivity_dialogLayerView);
        topBarLeftButton = findViewById(R.id.mainActivity_topBarLeftButton);
        topBarCentralButton = findViewById(R.id.mainActivity_topBarCenterButton);
        topBarRightButton = findViewById(R.id.mainActivity_topBarRightButton);
        containerView = findViewById(R.id.mainActivity_containerView);
        frontLayerDarkCover = findViewById(R.id.mainActivity_frontLayerDarkCoverView);
        topBar = findViewById(R.id.mainActivity_topBar);
        frontLayer = findViewById(R.id.mainActivity_frontLayer);
        mainMenuView = findViewById(R.id.mainActivity_mainMenuView);
        bannerPlaceholder = findViewById(R.id.mainActivity_bannerNotificationPlaceholder);
    }

    /**
     * Routes the top bar buttons, the dark cover, the menu and the dialog layer to this activity.
     * It also registers this activity with the SDK for add-document, general, create-transaction
     * and root-activity callbacks.
     */
    private void setupListeners() {
        topBarLeftButton.setOnClickListener(this);
        topBarCentralButton.setOnClickListener(this);
        topBarRightButton.setOnClickListener(this);
        frontLayerDarkCover.setOnClickListener(this);
        mainMenuView.setListener(this);
        dialogLayerView.setListener(this);
        RenbeDex.getInstance().setAddDocumentListener(this);
        RenbeDex.getInstance().setListener(this);
        RenbeDex.setCreateTransactionListener(this);
        RenbeDex.getInstance().setRootActivityProvider(this);
    }

    /**
     * Listens for the SDK's network-change broadcast through LocalBroadcastManager. onDestroy
     * unregisters the same receiver object.
     */
    private void setupObservers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionChangedReceiver,
                new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
    }

    /**
     * Rebuilds the screen from the static fields: the blocking message, the menu position, the
     * last section and, on tablets, the last modal.
     */
    private void setupUI(){
        if (blockingMessage == null) blockingMessageView.hide(false, null);
        else blockingMessageView.show(blockingMessage, false, null);
        // the menu is initially closed
        isMenuShowing = true;
        // A non-animated close runs its completion block at once. That puts the front layer at 0,
        // hides the dark cover and leaves isMenuShowing false.
        closeMenuAnimated(false, null);
        topBarRightButton.setVisibility(View.INVISIBLE);
        topBarRightButtonEnabled = false;
        mainMenuView.selectItem(lastShownSection);
        navigateToSection(lastShownSection, ContainerView.Transition.NONE);
        // The modal is re-presented 400 ms later, on top of the restored section. Only tablet
        // branches of navigateToSection set lastModalShown, so on phones it stays NONE.
        if (lastModalShown != MainMenuView.MenuSection.NONE && Util.isTablet()) {
            Util.runAfterDelay(400, new Runnable() {
                @Override
                public void run() {
                    navigateToSection(lastModalShown, ContainerView.Transition.CROSS_FADE);
                }
            });
        }

        // set custom typeface to topBarRightButton
        Typeface typeface = Util.getFontFromResources(R.raw.ios_esl_font);
        // When the icon font cannot be loaded (null), the button keeps its default typeface.
        if (typeface != null) {
            topBarRightButton.setTypeface(typeface);
        }
    }

    /**
     * Gives the front layer offset when the menu is open. On tablets it is a fixed 233 dp. On
     * phones it is the top bar width less 54 dp, so a 54 dp strip of the front layer stays
     * visible. Example: a 360 px top bar at density 1 gives 306 px. Before layout the width is 0,
     * so the phone value is negative.
     */
    private float getMaxTranslationXForFrontLayer() {
        if (Util.isTablet()) {
            return Util.convertDpToPixel(233);
        } else {
            return topBar.getWidth() - Util.convertDpToPixel(54);
        }
    }

    /**
     * Creates the billing processor and relays its callbacks to any listener as broadcasts on the
     * billing notification. The exception is a restored purchase history, which is only logged.
     */
    private void setupBilling() {
        Log.d(TAG_BILLING, "Setting up Billing");
        billingProcessor = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                new BillingProcessor.IBillingHandler() {

            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Log.d(TAG_BILLING, "Billing Success: " + details.toString());

                sendBroadcastForBilling(details);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.d(TAG_BILLING, "Purchases Restored");
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

                // One error can produce up to three broadcasts in this order: the error code, the
                // stack trace text, and the message when there is one.
                String errorDetails = Log.getStackTraceString(error);
                String errorCodeDetails = "Error Code: " + errorCode;
                sendBroadcastForBilling(errorCodeDetails);
                if (errorDetails != null){
                    sendBroadcastForBilling(errorDetails);
                }

                //For Debugging purposes
                if (error != null && error.getMessage() != null) {
                    error.printStackTrace();
                    sendBroadcastForBilling(error.getMessage());
                    Log.d(TAG_BILLING, "Billing Error: " + error.getMessage());
                }
            }

            @Override
            public void onBillingInitialized() {
                sendBroadcastForBilling("Billing Initialized");
                Log.d(TAG_BILLING, "Billing Initialized");
            }
        });
    }

    /**
     * Both overloads post a one-entry map under the same key, so a receiver must check whether the
     * value is a TransactionDetails or a String.
     */
    private void sendBroadcastForBilling(TransactionDetails details){
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("com.renbedex.upgrade_billing_key", details);
        Broadcaster.broadcast("com.renbedex.sdk.BillingInfoDidUpdateNotification", dataMap);
    }

    private void sendBroadcastForBilling(String message){
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("com.renbedex.upgrade_billing_key", message);
        Broadcaster.broadcast("com.renbedex.sdk.BillingInfoDidUpdateNotification", dataMap);
    }

    /**
     * Refreshes the transaction list only if it is the presented section, then once more 300 ms
     * later. The delayed run checks that a transaction list is still presented, but refreshes the
     * instance captured at the first call.
     */
    private void refreshTransactionListViewIfVisible() {
        if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof TransactionListView) {
            final TransactionListView transactionListView = (TransactionListView) containerView.getPresentedView();
            transactionListView.refreshLocalTransactionsList();
            // do an extra refresh after a short delay
            Util.runAfterDelay(300, new Runnable() {
                @Override
                public void run() {
                    if (containerView.getPresentedView() == null || !(containerView.getPresentedView() instanceof TransactionListView)) return;
                    if (containerView.getPresentedView() == null || !(containerView.getPresentedView() instanceof TransactionListView)) return;
                    transactionListView.refreshLocalTransactionsList();
                }
            });
        }
    }

    /**
     * Builds the title text with an optional arrow glyph. It passes 5 without an arrow and 7 with
     * one as the count argument of Util.getStringThatFitsView.
     */
    private void setTopBarTitle(String title, Arrow arrow) {
        // limit the string length; the limit depends on whether there's an arrow icon or not
        int maxTitleCount = arrow == Arrow.NONE ? 5 : 7;

        // trim() removes the two spaces when the arrow is NONE, whose text is empty. With DOWN the
        // text is the title, two spaces, then the arrow character.
        String string = (title + "  " + arrow.toString()).trim(); // include extra space between the title and the arrow icon
        string = Util.getStringThatFitsView(topBarCentralButton, string, maxTitleCount);

        if (arrow == Arrow.NONE) {
            topBarCentralButton.setText(string);
        } else {
            // create a spannable string with distinct styles for the letters and the arrow
            Typeface esl_font = Util.getFontFromResources(R.raw.ios_esl_font);
            Typeface roboto_font = Util.getFontFromResources(R.raw.roboto_regular);
            if (esl_font != null && roboto_font != null) {
                // The last three characters (two spaces and the arrow) get the icon font at 80%
                // size, and the rest gets the text font. Math.max keeps the split at 0 or above
                // for strings shorter than three. The split relies on the arrow still being at the
                // end after fitting.
                int limit = Math.max(0, string.length() - 3);
                Spannable wordToSpan = new SpannableString(string);
                // style letters
                wordToSpan.setSpan(new CustomTypefaceSpan("", roboto_font), 0, limit, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // style arrow icon
                wordToSpan.setSpan(new CustomTypefaceSpan("", esl_font), limit, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordToSpan.setSpan(new RelativeSizeSpan(0.8f), limit, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                topBarCentralButton.setText(wordToSpan);
            } else {
                // If either font is missing, the text is rebuilt from the title and the arrow
                // without the fitting step and shown without styling.
                topBarCentralButton.setText((title + "  " + arrow.toString()).trim());
            }
        }
    }

    /**
     * Applies topBarRightButtonType, then overrides the enabled state on the phone pages where the
     * button depends on content. The account page enables it only when online and with changes;
     * the sync queue page enables it only when there are menu options. Any other page resets alpha
     * to 1, undoing an earlier animated disable.
     */
    private void updateTopBarRightButtonAppearance() {
        if (topBarRightButtonType == TopBarRightButtonType.NONE) {
            topBarRightButton.setVisibility(View.INVISIBLE);
            topBarRightButton.setEnabled(false);
        } else {
            topBarRightButton.setVisibility(View.VISIBLE);
            topBarRightButton.setText(topBarRightButtonType.getIcon());
            topBarRightButton.setEnabled(true);
        }

        // update for AccountViewPhone and SyncQueueViewPhone
        if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof AccountViewPhone) {
            updateTopBarRightButtonForAccountPage();
        } else if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof SyncQueueViewPhone) {
            updateTopBarRightButtonForSyncQueuePageAnimated(true, false);
        } else {
            topBarRightButton.setAlpha(1);
        }
    }

    /**
     * Besides page changes, the connection receiver reaches this method through
     * updateTopBarRightButtonAppearance, so losing the network disables the confirm button.
     */
    private void updateTopBarRightButtonForAccountPage() {
        AccountViewPhone accountViewPhone = (AccountViewPhone) containerView.getPresentedView();

        // network
        boolean networkOk = Reachability.getSharedInstance().isConnected();

        // has changes
        boolean hasChanges = accountViewPhone.hasChanges();

        if (networkOk && hasChanges) {
            enableTopBarRightButtonAnimated(true);
        } else {
            disableTopBarRightButtonAnimated(true);
        }
    }

    /**
     * isInitialSetup seeds the flag with the opposite of the wanted state, so the enable or
     * disable call that follows is not skipped. Example: with menu options the flag becomes false,
     * then the enable call runs its animation and sets the flag true.
     */
    private void updateTopBarRightButtonForSyncQueuePageAnimated(boolean animated, boolean isInitialSetup) {
        boolean hasMenuOptions = ((SyncQueueViewPhone) containerView.getPresentedView()).hasMenuOptions();
        if (isInitialSetup) topBarRightButtonEnabled = !hasMenuOptions;
        if (hasMenuOptions) {
            enableTopBarRightButtonAnimated(animated);
        } else {
            disableTopBarRightButtonAnimated(animated);
        }
    }

    /**
     * setEnabled always runs. The animation and the flag update happen only when the tracked state
     * differs, so repeated calls do not replay the fade. disableTopBarRightButtonAnimated below
     * mirrors this.
     */
    private void enableTopBarRightButtonAnimated(boolean animated) {
        topBarRightButton.setEnabled(true);
        if (topBarRightButtonEnabled) {
            return;
        }
        Util.enableButtonAnimated(topBarRightButton, animated, ANIMATION_DURATION);
        topBarRightButtonEnabled = true;
    }

    private void disableTopBarRightButtonAnimated(boolean animated) {
        topBarRightButton.setEnabled(false);
        if (!topBarRightButtonEnabled) {
            return;
        }
        Util.disableButtonAnimated(topBarRightButton, animated, ANIMATION_DURATION);
        topBarRightButtonEnabled = false;
    }

    /**
     * Adds a banner above the placeholder and slides it down, starting its display timer only once
     * it is fully in view. No banner is added while a full-screen modal is in the dialog layer,
     * and the completion block then never runs. Several banners can be stacked in the placeholder
     * at once.
     */
    private void presentBannerViewWithNotification(BannerNotification notification, boolean animated, @Nullable final Runnable completionBlock) {
        // do not show banner if presenting full screen modal
        if (dialogLayerView.isPresentingChildActivity()) return;

        final BannerNotificationView notificationView = new BannerNotificationView(MainActivity.this);
        notificationView.setNotification(notification);
        notificationView.setDismissed(false);
        notificationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Offsetting by the placeholder height places the banner just above it. If the placeholder
        // has not been laid out yet, its height is 0 and the banner appears in place.
        notificationView.setTranslationY(-bannerPlaceholder.getHeight()); // offset the banner above the screen
        notificationView.setListener(MainActivity.this);

        Runnable endAnimationBlock = new Runnable() {
            @Override
            public void run() {
                // do final adjustments after the banner moves in the visible area
                notificationView.setTranslationY(0);
                notificationView.startTimer();

                if (completionBlock != null) completionBlock.run();
            }
        };

        bannerPlaceholder.addView(notificationView);
        if (animated) {
            notificationView.animate().setDuration(BANNER_ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator()).translationY(0).withEndAction(endAnimationBlock);
        } else {
            endAnimationBlock.run();
        }
    }

    /**
     * Marks the banner dismissed first, so repeated taps or a timer firing during the exit
     * animation return early. A tap dismissal shrinks the banner to 80% while fading it out. A
     * timeout or swipe slides it up in 60% of the banner duration. Either way the view is removed
     * from the placeholder at the end.
     */
    private void dismissBannerView(final BannerNotificationView bannerView, boolean animated, final boolean shouldScaleAnimation, @Nullable final Runnable completionBlock) {
        if (bannerView.isDismissed() == true) return;
        bannerView.setDismissed(true); // ensure no duplication for multiple touches on the button

        Runnable endAnimationBlock = new Runnable() {
            @Override
            public void run() {
                bannerView.setTranslationY(-bannerPlaceholder.getHeight());
                bannerPlaceholder.removeView(bannerView);
                if (completionBlock != null) completionBlock.run();
            }
        };

        if (animated) {
            if (shouldScaleAnimation) {
                bannerView.animate().setDuration(BANNER_ANIMATION_DURATION).scaleX(0.8f).scaleY(0.8f).alpha(0).withEndAction(endAnimationBlock);
            } else {
                bannerView.animate().setDuration((long)(BANNER_ANIMATION_DURATION * 0.6f)).setInterpolator(new AccelerateInterpolator()).translationY(-bannerPlaceholder.getHeight()).withEndAction(endAnimationBlock);
            }
        } else {
            endAnimationBlock.run();
        }
    }

    /**
     * Shows the offline banner only when disconnected, only when not on the phone account or sync
     * queue pages, and only if no offline banner is already in the placeholder.
     */
    private void displayNetworkBannerIfNeeded() {
        if (Reachability.getSharedInstance().isConnected()) return;

        // discard request for AccountViewPhone and SyncQueueViewPhone
        if (containerView.getPresentedView() != null && (containerView.getPresentedView() instanceof AccountViewPhone || containerView.getPresentedView() instanceof SyncQueueViewPhone)) {
            return;
        }

        // do not duplicate this banner; there will be a single instance of "you are offline" notification if any
        boolean isPresentingBanner = false;
        // The offline banner is recognised by its String action. Banners with a TapAction or a
        // null action are skipped.
        for (int i = 0; i < bannerPlaceholder.getChildCount(); i++) {
            if (bannerPlaceholder.getChildAt(i) instanceof BannerNotificationView) {
                BannerNotificationView notificationView = (BannerNotificationView) bannerPlaceholder.getChildAt(i);
                BannerNotification notification = notificationView.getNotification();
                if (notification.getAction() == null || !(notification.getAction() instanceof String)) continue;
                if (((String) notification.getAction()).equals("NETWORK_DISCONNECTED")) {
                    isPresentingBanner = true;
                    break;
                }
            }
        }
        if (isPresentingBanner) return;

        // Because its action is a String rather than a TapAction, tapping this banner dismisses it
        // and re-presents the current section.
        BannerNotification notification = new BannerNotification(getResources().getString(R.string.youAreCurrentlyOffline), "@", BannerNotification.DISPLAY_DURATION_SHORT, BannerNotification.Type.FAILURE, "NETWORK_DISCONNECTED");
        presentBannerViewWithNotification(notification, true, null);
    }

    /**
     * Shows the password rules view as a dialog in the dialog layer. password_helpViewDidClose
     * removes it again.
     */
    private void presentPasswordHelpDialog(PasswordConditions conditions, boolean animated, @Nullable final Runnable completionBlock) {
        Password_help_View view = new Password_help_View(this);
        view.updateUI(conditions);
        view.setListener(this);
        dialogLayerView.buildInDialogView(view, animated, completionBlock);
    }

    /**
     * Does nothing while offline. Otherwise it shows the rating view as a dialog, with its
     * callbacks coming back to this activity.
     */
    public void presentRateAppDialog() {
        if (!Reachability.getSharedInstance().isConnected()) return;
        RatingsView ratingsView = new RatingsView(this);
        ratingsView.setListener(this);
        dialogLayerView.buildInDialogView(ratingsView, true, null);
    }

    // for users with cancelled accounts, display a popup
    // return true if it has presented the popup view
    private boolean presentExpiredPlanDialogIfNeeded() {
        // A missing identity counts as not cancelled, so no dialog is shown and the method returns
        // false. Callers that start a transaction use a true result to stop. The dialog box
        // reports its buttons to dialogLayerView.
        Identity identity = Identity.getIdentity();
        if (identity == null || identity.getAccountStatus() != Identity.AccountStatus.CANCELLED) return false; // user account is active

        // user account has been cancelled -> present an alert
        GeneralDialogBoxView boxView= GeneralDialogBoxView.failureNotification(MainActivity.this, getResources().getString(R.string.account), getResources().getString(R.string.licenseExpiredMessage), GeneralDialogBoxView.ButtonType.CLOSE);
        boxView.setListener(dialogLayerView);
        dialogLayerView.buildInDialogView(boxView, true, null);
        didPresentExpiredPlanOnLoginOrSignup = true;
        return true;
    }

    /**
     * Animates the front layer and its dark cover from the cover's current offset to the open
     * offset, fading the cover in and, on phones, the menu. isMenuShowing is null during the run.
     * Both end and cancel run the completion block, which snaps everything to its final state and
     * sets the flag true.
     */
    private void openMenuAnimated(boolean animated, @Nullable final Runnable completionBlock) {
        // cancel animation if in progress
        if (isMenuShowing == null) return;
        if (containerView.getPresentedView() != null) {
            Util.hideSoftKeyboard(containerView.getPresentedView());
        }

        // refresh the account name
        if (UserData.lastLoggedInUserData() != null) {
            mainMenuView.setAccountName(UserData.lastLoggedInUserData().getFullName());
        }

        // The target is computed once at the start, so a layout change during the 250 ms animation
        // does not move it.
        final float finalTranslationX = getMaxTranslationXForFrontLayer();
        Runnable animationCompletionBlock = new Runnable() {
            @Override
            public void run() {
                // move the front layer to its final position
                frontLayer.setTranslationX(finalTranslationX);
                frontLayerDarkCover.setTranslationX(finalTranslationX);
                frontLayerDarkCover.setVisibility(View.VISIBLE);
                frontLayerDarkCover.setAlpha(1);
                frontLayerDarkCover.setClickable(true);
                isMenuShowing = true;
                updateMenuAppearanceDuringOpenAnimation(finalTranslationX, finalTranslationX);
                if (completionBlock != null) completionBlock.run();
            }
        };

        if (animated) {
            // move the front layer towards its final position
            ValueAnimator animator = ValueAnimator.ofFloat(frontLayerDarkCover.getTranslationX(), finalTranslationX);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float translationX = (float) animation.getAnimatedValue();
                    updateFrontLayerAppearanceDuringOpenAnimation(translationX, finalTranslationX);
                    updateMenuAppearanceDuringOpenAnimation(translationX, finalTranslationX);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationCompletionBlock.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animationCompletionBlock.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // The null state is entered only when the animator starts, so the non-animated path
            // never blocks further requests.
            isMenuShowing = null;
            frontLayerDarkCover.setClickable(true);
            frontLayerDarkCover.setVisibility(View.VISIBLE);
            animator.start();
        } else {
            // move the front layer to its final position
            animationCompletionBlock.run();
        }
    }

    /**
     * Mirrors openMenuAnimated, moving toward 0. The open offset is still needed because it is the
     * divisor of the fade ratio. The completion block hides the cover and makes it unclickable, so
     * taps reach the front layer again.
     */
    private void closeMenuAnimated(boolean animated, @Nullable final Runnable completionBlock) {
        // cancel animation if in progress
        if (isMenuShowing == null) return;
        final float finalTranslationXForFrontLayer = getMaxTranslationXForFrontLayer();

        Runnable animationCompletionBlock = new Runnable() {
            @Override
            public void run() {
                // move the front layer to its initial position
                frontLayer.setTranslationX(0);
                frontLayerDarkCover.setTranslationX(0);
                frontLayerDarkCover.setVisibility(View.INVISIBLE);
                frontLayerDarkCover.setAlpha(0);
                frontLayerDarkCover.setClickable(false);
                isMenuShowing = false;
                updateMenuAppearanceDuringOpenAnimation(0, finalTranslationXForFrontLayer);
                if (completionBlock != null) completionBlock.run();
            }
        };

        if (animated) {
            // move the front layer toward its final position
            ValueAnimator animator = ValueAnimator.ofFloat(frontLayerDarkCover.getTranslationX(), 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float translationX = (float) animation.getAnimatedValue();
                    updateFrontLayerAppearanceDuringOpenAnimation(translationX, finalTranslationXForFrontLayer);
                    updateMenuAppearanceDuringOpenAnimation(translationX, finalTranslationXForFrontLayer);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationCompletionBlock.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animationCompletionBlock.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            isMenuShowing = null;
            animator.start();
        } else {
            // move the front layer to its final position
            animationCompletionBlock.run();
        }
    }

    /**
     * Phone only. Turns the front layer offset into a 0 to 1 ratio of the open offset and uses it
     * as the menu's alpha, while lifting the menu by up to 15 dp as it closes. Example: at half
     * the open offset the alpha is 0.5 and the menu sits 7.5 dp above its place. A zero open
     * offset keeps the alpha at 1.
     */
    private void updateMenuAppearanceDuringOpenAnimation(float frontLayerTranslationX, float frontLayerFinalTranslationX) {
        // applies only for phones
        if (getResources().getBoolean(R.bool.isTablet)) return;

        float alpha =  1;
        if (frontLayerFinalTranslationX != 0) {
            alpha = frontLayerTranslationX/frontLayerFinalTranslationX;
        }
        alpha = Math.max(0, alpha); // ensure that the alpha value is in [0,1]
        alpha = Math.min(alpha, 1);
        float translationY = -Util.convertDpToPixel(15) * (1 - alpha);
        mainMenuView.setAlpha(alpha);
        mainMenuView.setTranslationY(translationY);
    }

    /**
     * Moves the front layer and the dark cover together and sets the cover's alpha to the same
     * offset ratio. Unlike the menu's ratio, this one is not clamped, so a swipe past the open
     * offset passes a value above 1.
     */
    private void updateFrontLayerAppearanceDuringOpenAnimation(float frontLayerTranslationX, float frontLayerFinalTranslationX) {
        float alpha =  1;
        if (frontLayerFinalTranslationX != 0) {
            alpha = frontLayerTranslationX/frontLayerFinalTranslationX;
        }
        frontLayer.setTranslationX(frontLayerTranslationX);
        frontLayerDarkCover.setTranslationX(frontLayerTranslationX);
        frontLayerDarkCover.setAlpha(alpha);
    }

    /**
     * Logs in with the last user's stored credentials behind a blocking message. Without force it
     * runs only once per session. On success it stores the credentials again and refreshes the
     * dashboard and sync items. After the message hides, it shows the cancelled-plan dialog or
     * else counts the login for rating. On failure it marks the user logged out and finishes.
     */
    private void performAutoLogin(boolean force) {
        if (!force && didAutoLogin == true) return;
        UserData userData = UserData.lastLoggedInUserData();
        String emailcopy = null;
        String passwordCopy = null;
        // With no stored user, userData is null and the getters throw. The catch leaves both
        // values null, and the login call below still runs with them.
        try {
            emailcopy = userData.getEmail();
            passwordCopy = userData.getPassword();
        } catch (Exception e) {
            emailcopy = null;
        }
        final String email = emailcopy;
        final String password = passwordCopy;
        AuthenticationListener authListener = new AuthenticationListener() {
            @Override
            public void loginSucceeded(User user, boolean libraryInActionInSDK) {
                didAutoLogin = true;
                blockingMessage = null;
                UserData.hasSession = true;
                // persist user data
                UserData.storeLoggedInUserDetails(email, password);
                // refresh UI elements
                View presentedView = containerView.getPresentedView();
                if (presentedView instanceof DashboardView)
                    ((DashboardView) presentedView).updateUI();
                if (mainMenuView != null)
                    mainMenuView.updateSyncQueueItems();
                Log.d("APP", "AUTO LOGIN from main activity: Success");
                // The follow-up dialogs run in the hide completion, after the blocking message has
                // gone.
                blockingMessageView.hide(true, new Runnable() {
                    @Override
                    public void run() {
                        if (presentExpiredPlanDialogIfNeeded()) return; // if a popup has been presented, return

                        if (!didIncreaseLoginCounter) {
                            RatingManager.sharedInstance().countForRating(MainActivity.this);

                            // check for rating alert. If alert is still active, then present it
                            if (RatingManager.sharedInstance().needToShowRatingView(MainActivity.this)) {
                                presentRateAppDialog();
                            }

                            didIncreaseLoginCounter = true;
                        }
                    }
                });
            }

            @Override
            public void loginFailed(com.renbedex.sdk.utility.Error error) {
                blockingMessageView.hide(true, null);
                blockingMessage = null;
                Log.d("APP", "AUTO LOGIN from main activity: Failure (" + error.toString() + ")");
                UserData.setUserNotLoggedIn();
                navigateToCarouselActivity();
            }
        };
        // The text is stored before it is shown, so setupUI can restore it if the activity is
        // recreated during login.
        blockingMessage = getResources().getString(R.string.loginInProgress);
        blockingMessageView.show(blockingMessage, true, null);
        RenbeDex.getInstance().login(email, password, authListener);
    }

    /**
     * Logs out through AppUserViewModel, then resets the session state and finishes through
     * navigateToCarouselActivity.
     */
    private void logOut() {
        AppUserViewModel.getInstance().logout();
        navigateToCarouselActivity();
    }

    /**
     * Resets the static navigation state and the one-time flags to their first-launch values, then
     * finishes this activity. No other activity is started here, and the filter indexes are kept.
     */
    private void navigateToCarouselActivity() {
        didAutoLogin = false;
        didShowSignUpBanner = false;
        lastShownSection = MainMenuView.MenuSection.DASHBOARD;
        lastModalShown = MainMenuView.MenuSection.NONE;
        didIncreaseLoginCounter = false;
        didPresentExpiredPlanOnLoginOrSignup = false;
        finish();
    }

    /**
     * Builds a fresh view for the section. It either presents the view in containerView and
     * records lastShownSection, or, for tablet account, sync queue, settings and help, builds it
     * into the dialog layer as a child activity and records lastModalShown. Each non-modal branch
     * sets topBarRightButtonType for the final appearance update; modal branches leave the
     * previous type in place.
     */
    private void navigateToSection(final MainMenuView.MenuSection section, final ContainerView.Transition transition) {
        if (containerView.getPresentedView() != null) {
            Util.hideSoftKeyboard(containerView.getPresentedView());
        }
        View newView;
        // animated is set only in the modal branches; containerView receives the transition
        // itself.
        boolean animated; // full screen modal views are animated unless the transition type is .none

        switch (section) {
            case DASHBOARD:
                lastShownSection = section;
                setTopBarTitle(getResources().getString(R.string.dashboard), Arrow.NONE);
                newView = new DashboardView(MainActivity.this);
                containerView.presentView(newView, transition, null);
                topBarRightButtonType = TopBarRightButtonType.NONE;
                ((DashboardView)newView).setListener(MainActivity.this);
                break;
            case TRANSACTIONS:
                Log.d("APP", "Navigate to transactionList");
                lastShownSection = section;
                TransactionListView transactionListView = new TransactionListView(MainActivity.this);
                containerView.presentView(transactionListView, transition, null);
                // setupTransactionListView sets the title from the current filter and known count,
                // then loads that filter into the list.
                setupTransactionListView(transactionListView);
                if (Util.isTablet()) {
                    topBarRightButtonType = TopBarRightButtonType.NEW_TRANSACTION;
                } else {
                    topBarRightButtonType = TopBarRightButtonType.NONE;
                }
                break;
            case TEMPLATES:
                Log.d("APP", "Navigate to Templates");
                lastShownSection = section;
                // Offline, the templates page always uses OFFLINE_TEMPLATES and shows no arrow,
                // because handleTitleButtonClickAction opens the template filters only when
                // online. An existing ManageTemplatesView is reused and only refiltered; the
                // connection receiver relies on this when it re-runs the section.
                Template.TemplateFilter templateFilter = Reachability.getSharedInstance().isConnected() ? TemplatesManager.filters[lastTemplateFilterIndex] : Template.TemplateFilter.OFFLINE_TEMPLATES;
                Arrow arrow = Reachability.getSharedInstance().isConnected() ? Arrow.DOWN : Arrow.NONE;
                setTopBarTitle(templateFilter.toString(), arrow);
                topBarRightButtonType = TopBarRightButtonType.NONE;
                if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof ManageTemplatesView) {
                    ManageTemplatesView manageTemplatesView = (ManageTemplatesView) containerView.getPresentedView();
                    manageTemplatesView.setTemplateFilter(templateFilter);
                } else {
                    ManageTemplatesView manageTemplatesView = new ManageTemplatesView(MainActivity.this);
                    manageTemplatesView.setTemplateFilter(templateFilter);
                    containerView.presentView(manageTemplatesView,transition, null);
                }
                break;
            case LIBRARY:
                Log.d("APP", "Navigate to library");
                lastShownSection = section;
                setTopBarTitle(getResources().getString(R.string.library), Arrow.NONE);
                LibraryView libraryView = new LibraryView(MainActivity.this);
                libraryView.setListener(this);
                containerView.presentView(libraryView, transition, null);
                topBarRightButtonType = TopBarRightButtonType.NONE;
                if (Util.isTablet()) {
                    topBarRightButtonType = TopBarRightButtonType.NEW_DOCUMENT;
                } else {
                    topBarRightButtonType = TopBarRightButtonType.NONE;
                }
                break;
            case ACCOUNT:
                Log.d("APP", "Navigate to account");
                // On tablets the account view is built into the dialog layer over the current
                // section, so lastShownSection and the title stay unchanged.
                animated = transition == ContainerView.Transition.NONE ? false : true;
                if (Util.isTablet()) {
                    AccountViewTablet accountView = new AccountViewTablet(MainActivity.this);
                    accountView.setListener(this);
                    lastModalShown = section;
                    dialogLayerView.buildInChildActivity(animated, accountView, null);
                } else {
                    AccountViewPhone accountViewPhone = new AccountViewPhone(MainActivity.this);
                    accountViewPhone.setListener(this);
                    lastShownSection = section;
                    setTopBarTitle(getResources().getString(R.string.account), Arrow.NONE);
                    containerView.presentView(accountViewPhone, transition, null);
                    topBarRightButtonType = TopBarRightButtonType.CONFIRM;
                    // The confirm button starts disabled without animation. The final
                    // updateTopBarRightButtonAppearance call then enables it only when there are
                    // changes and a connection.
                    Util.disableButtonAnimated(topBarRightButton, false, ANIMATION_DURATION);
                }
                break;
            case SYNC_QUEUE:
                Log.d("APP", "Navigate to sync queue");
                if (Util.isTablet()) {
                    SyncQueueViewTablet syncQueueView = new SyncQueueViewTablet(MainActivity.this);
                    syncQueueView.setListener(this);
                    animated = transition == ContainerView.Transition.NONE ? false : true;
                    lastModalShown = section;
                    dialogLayerView.buildInChildActivity(animated, syncQueueView, null);
                } else {
                    SyncQueueViewPhone syncQueueViewPhone = new SyncQueueViewPhone(MainActivity.this);
                    syncQueueViewPhone.setListener(this);
                    lastShownSection = section;
                    setTopBarTitle(getResources().getString(R.string.syncQueue), Arrow.NONE);
                    containerView.presentView(syncQueueViewPhone, transition, null);
                    topBarRightButtonType = TopBarRightButtonType.MORE;
                    // isInitialSetup is true, so the first enable or disable animates whatever
                    // flag value the previous section left behind.
                    updateTopBarRightButtonForSyncQueuePageAnimated(false, true);
                }
                break;
            case SETTINGS:
                Log.d("APP", "Navigate to settings");
                if (Util.isTablet()) {
                    animated = transition == ContainerView.Transition.NONE ? false : true;
                    lastModalShown = section;
                    SettingsViewTablet settingsViewTablet = new SettingsViewTablet(MainActivity.this);
                    settingsViewTablet.setListener(this);
                    dialogLayerView.buildInChildActivity(animated, settingsViewTablet, null);
                } else {
                    SettingsViewPhone settingsViewPhone = new SettingsViewPhone(MainActivity.this);
                    lastShownSection = section;
                    setTopBarTitle(getResources().getString(R.string.Settings), Arrow.NONE);
                    containerView.presentView(settingsViewPhone, transition, null);
                    topBarRightButtonType = TopBarRightButtonType.NONE;
                }
                break;
            case HELP:
                Log.d("APP", "Navigate to help");
                HelpView helpView = new HelpView(MainActivity.this);
                animated = transition == ContainerView.Transition.NONE ? false : true;
                if (Util.isTablet()) {
                    lastModalShown = section;
                    HelpViewTablet helpViewTablet = new HelpViewTablet(MainActivity.this);
                    helpViewTablet.setListener(this);
                    helpViewTablet.setHelpViewListener(this);
                    dialogLayerView.buildInChildActivity(animated, helpViewTablet, null);
                } else {
                    lastShownSection = section;
                    setTopBarTitle(getResources().getString(R.string.help), Arrow.NONE);
                    helpView.setListener(this);
                    containerView.presentView(helpView, transition, null);
                    topBarRightButtonType = TopBarRightButtonType.NONE;
                }
                break;
            default:
                break;
        }
        updateTopBarRightButtonAppearance();
    }

    private void navigateToLicenseAgreement() {
    }

    /**
     * Tablets show the filter list inside the dialog layer and receive filterDidChange. Phones
     * start FiltersListActivity and read the chosen index in onActivityResult. The list-type extra
     * is false here and true for templates.
     */
    private void navigateToTransactionFiltersScreen() {
        FiltersListAdapter adapter = new FiltersListAdapter(this);

        if(Util.isTablet()) {
            FiltersListView filtersListView = new FiltersListView(this);
            filtersListView.setAdapter(adapter);
            filtersListView.setSelectedFilterIndex(lastTransactionFilterIndex);
            filtersListView.setListener(this);
            dialogLayerView.buildInChildActivity(true, filtersListView, null);
        } else {
            Intent intent = new Intent(this, FiltersListActivity.class);
            intent.putExtra("com.renbeDex.android.app.FiltersListView.currentFilterIndex.key", lastTransactionFilterIndex);
            intent.putExtra("com.renbeDex.android.app.FiltersListView.listType.key", false);
            startActivityForResult(intent, REQUEST_TRANSACTION_FILTERS);
        }
    }

    /**
     * Follows the same flow as the transaction filters, using the template adapter,
     * lastTemplateFilterIndex and REQUEST_TEMPLATE_FILTERS.
     */
    private void navigateToTemplateFilterScreen() {
        TemplateFilterAdapter adapter = new TemplateFilterAdapter(this);

        if(Util.isTablet()) {
            FiltersListView filtersListView = new FiltersListView(this);
            filtersListView.setAdapter(adapter);
            filtersListView.setSelectedFilterIndex(lastTemplateFilterIndex);
            filtersListView.setListener(this);
            dialogLayerView.buildInChildActivity(true, filtersListView, null);
        } else {
            Intent intent = new Intent(this, FiltersListActivity.class);
            intent.putExtra("com.renbeDex.android.app.FiltersListView.currentFilterIndex.key", lastTemplateFilterIndex);
            intent.putExtra("com.renbeDex.android.app.FiltersListView.listType.key", true);
            startActivityForResult(intent, REQUEST_TEMPLATE_FILTERS);
        }
    }

    /**
     * Does nothing for a null name or a null or empty path. The share flag is passed on under
     * DocumentShareKey.
     */
    private void navigateToDocumentPreviewActivity(String documentName, String documentPath, boolean shouldShareAfterPreview) {
        if (documentName == null || documentPath == null || documentPath.isEmpty()) return;

        Intent intent = new Intent(this, DocumentPreviewActivity.class);
        intent.putExtra("DocumentNameKey", documentName);
        intent.putExtra("DocumentPathKey", documentPath);
        intent.putExtra("DocumentShareKey", shouldShareAfterPreview);
        startActivity(intent);
    }

    private void navigateToCaptureSignatureActivity() {
        Intent intent = new Intent(this, CaptureSignatureActivity.class);
        startActivityForResult(intent, REQUEST_CAPTURE_SIGNATURE);
    }

    /**
     * The first time, copies the tutorial asset for this device type into the Internal_Assets
     * directory, then opens the copy in the preview activity. An IOException only prints its stack
     * trace, and the preview is then not opened.
     */
    private void navigateToTutorials(boolean shouldPresentForSharing) {
        String filename;
        if (Util.isTablet()) {
            filename = getResources().getString(R.string.tutorial_tablet);
        } else {
            filename = getResources().getString(R.string.tutorial_phone);
        }
        String assetPath = internalAssetsPath(filename);
        try {
            File file = new File(assetPath);

            // copy the asset to internal storage if it hasn't been copied yet
            if (!file.exists()) {
                InputStream in = RenbeDex.getApplicationContext().getAssets().open(filename);

                OutputStream out = new FileOutputStream(file);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }

            navigateToDocumentPreviewActivity(filename, assetPath, shouldPresentForSharing);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the current environment's URL when one is set, and otherwise the default from
     * EnvironmentsViewModel. The URL is opened with an ACTION_VIEW intent.
     */
    private void navigateToPrivacyPolicy() {
        String privacyPolicy = EnvironmentsViewModel.getPrivacyPolicy();
        if (EnvironmentsViewModel.getCurrentEnvironment() != null) {
            privacyPolicy = (EnvironmentsViewModel.getCurrentEnvironment()).getPrivacyPolicy();
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicy)));
    }

    private void navigateToTermsAndConditions() {
        String termsAndConditions = EnvironmentsViewModel.getTermsAndConditions();
        if (EnvironmentsViewModel.getCurrentEnvironment() != null) {
            termsAndConditions = (EnvironmentsViewModel.getCurrentEnvironment()).getTermsAndConditions();
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(termsAndConditions)));
    }

    /**
     * Brings the launcher to the front without finishing, so this activity and its state stay
     * alive in the background.
     */
    private void navigateToDeviceHomeAndPutApplicationToBackground() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Phone-only swipe handling. A touch starting within 15 dp of the left edge drags the menu
     * open, and one starting on the dark cover while the menu is open drags it shut. The event is
     * always passed to super afterwards, so child views still receive every touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // apply swipe gestures only for phones
        if (Util.isTablet()) return super.dispatchTouchEvent(ev);

        // convert the touch location to the coordinate system's MainMenuView
        int[] location = ViewUtil.convertLocationOnScreenToLocationInView((int)ev.getX(), (int)ev.getY(), mainMenuView);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouch = new Point(location[0], location[1]);

                if (location[0] < Util.convertDpToPixel(15)) { // means the user is touching the left edge of the screen
                    touchMode = TouchMode.LEFT_EDGE;
                } else if (Util.viewContainsPoint(frontLayerDarkCover, initialTouch) && isMenuShowing != null && isMenuShowing == true) { // means the menu is open and the user is touching the front layer
                    touchMode = TouchMode.FRONT_LAYER_DARK_COVER;
                } else {
                    touchMode = TouchMode.NONE;
                }
                // touching the top bar while the menu is closed blocks any gesture recognition
                if (Util.viewContainsPoint(topBar, initialTouch) && isMenuShowing != null && isMenuShowing == false) {
                    touchMode = TouchMode.NONE;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (initialTouch == null) break; // ensure that the user started the gesture from the appropriate place

                // position the front layer
                float translationX;
                // Left-edge drags follow the finger from 0. Dark-cover drags start at the open
                // offset and move with the finger. Example: an open offset of 306 px and a 100 px
                // leftward drag give 206 px. Any other mode keeps the current offset, and negative
                // results are clamped to 0.
                switch (touchMode) {
                    case LEFT_EDGE:
                        translationX = Math.max(0, location[0] - initialTouch.x);
                        break;
                    case FRONT_LAYER_DARK_COVER:
                        translationX = Math.max(0, getMaxTranslationXForFrontLayer() + location[0] - initialTouch.x);
                        break;
                    default:
                        translationX = frontLayer.getTranslationX();
                        break;
                }
                // The dark cover is visible and clickable whenever the layer is away from 0, so
                // tapping it closes the menu.
                if (translationX == 0) {
                    frontLayerDarkCover.setVisibility(View.INVISIBLE);
                    frontLayerDarkCover.setClickable(false);
                } else {
                    frontLayerDarkCover.setVisibility(View.VISIBLE);
                    frontLayerDarkCover.setClickable(true);
                }
                updateMenuAppearanceDuringOpenAnimation(translationX, getMaxTranslationXForFrontLayer());
                updateFrontLayerAppearanceDuringOpenAnimation(translationX, getMaxTranslationXForFrontLayer());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ensure that the user started the gesture from the appropriate place
                if (initialTouch != null && touchMode != TouchMode.NONE) {
                    int finalTranslationX = location[0] - initialTouch.x;
                    if((finalTranslationX) > Util.convertDpToPixel(72)) {
                        openMenuAnimated(true, null);
                    } else {
                        closeMenuAnimated(true, null);
                    }
                }
                touchMode = TouchMode.NONE;
                initialTouch = null;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The left button toggles the menu and ignores taps during an animation. The center button
     * opens the filters, and the right button runs the current page's action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mainActivity_topBarLeftButton:
                if (isMenuShowing == null) return;
                if (isMenuShowing) {
                    closeMenuAnimated(true, null);
                } else {
                    openMenuAnimated(true, null);
                }
                break;

            case R.id.mainActivity_frontLayerDarkCoverView:
                closeMenuAnimated(true, null);
                break;

            case R.id.mainActivity_topBarCenterButton:
                handleTitleButtonClickAction();
                break;

            case R.id.mainActivity_topBarRightButton:
                handleTopBarRightButtonClickAction();
                break;

            default:
                break;
        }
    }

    /**
     * Only the transaction list and the templates page react to the title button. The templates
     * page also requires a connection, which matches the missing arrow when offline.
     */
    private void handleTitleButtonClickAction(){
        if (containerView.getPresentedView() != null) {
            if (containerView.getPresentedView() instanceof TransactionListView) {
                navigateToTransactionFiltersScreen();
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTIONS_FILTERS_BUTTON);
            }

            if (containerView.getPresentedView() instanceof ManageTemplatesView) {
                if (Reachability.getSharedInstance().isConnected()) {
                    navigateToTemplateFilterScreen();
                    AnalyticsTracker.logEvent(AnalyticsTracker.Event.TEMPLATES_FILTER_BUTTON);
                }
            }
        }
    }

    /**
     * Checks each page type in turn. The account branch confirms, then disables the button until
     * accountViewPhone_hasChanges reports new changes. The sync queue branch re-evaluates the
     * button after its menu action.
     */
    private void handleTopBarRightButtonClickAction() {
        if (containerView.getPresentedView() != null) {
            if (containerView.getPresentedView() instanceof TransactionListView) {
                didPressedCreateTransactionButton(null);
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTIONS_START_NEW_BUTTON);
            }

            if (containerView.getPresentedView() instanceof LibraryView) {
                ((LibraryView) containerView.getPresentedView()).addDocumentButtonAction();
            }

            if (containerView.getPresentedView() instanceof AccountViewPhone) {
                ((AccountViewPhone)containerView.getPresentedView()).confirmButtonAction();
                disableTopBarRightButtonAnimated(true);
            }

            if (containerView.getPresentedView() instanceof SyncQueueViewPhone) {
                SyncQueueViewPhone syncQueueView = (SyncQueueViewPhone)containerView.getPresentedView();
                if (syncQueueView.hasMenuOptions()) {
                    (syncQueueView).menuButtonAction();
                }
                updateTopBarRightButtonForSyncQueuePageAnimated(true, false);
            }

        }
    }

    @Override
    public void bannerNotificationViewTapped(BannerNotificationView bannerView) {
        BannerNotification notification = bannerView.getNotification();
        if (notification == null) return;
        MainMenuView.MenuSection destinationSection;
        // The destination defaults to the modal or section now on screen, and a TapAction action
        // replaces it. OPEN_START_NEW_TRANSACTION starts the SDK flow and NONE returns; both leave
        // the banner up. Every other case dismisses with the shrink animation, re-presents the
        // destination with POP and selects it in the menu. All three account actions lead to the
        // account section.
        destinationSection = lastModalShown == MainMenuView.MenuSection.NONE ? lastShownSection : lastModalShown;
        if (notification.getAction() != null && notification.getAction() instanceof TapAction) {
            switch ((TapAction) notification.getAction()) {
                case OPEN_DASHBOARD:
                    destinationSection = MainMenuView.MenuSection.DASHBOARD;
                    break;

                case OPEN_TRANSACTIONS:
                    destinationSection = MainMenuView.MenuSection.TRANSACTIONS;
                    break;

                case OPEN_LIBRARY:
                    destinationSection = MainMenuView.MenuSection.LIBRARY;
                    break;

                case OPEN_ACCOUNT_PROFILE:
                case OPEN_ACCOUNT_PASSWORD:
                case OPEN_ACCOUNT_SIGNATURE:
                    destinationSection = MainMenuView.MenuSection.ACCOUNT;
                    break;

                case OPEN_SYNC_QUEUE:
                    destinationSection = MainMenuView.MenuSection.SYNC_QUEUE;
                    break;

                case OPEN_SETTINGS_GENERAL:
                case OPEN_SETTINGS_UPGRADE_PLAN:
                    destinationSection = MainMenuView.MenuSection.SETTINGS;
                    break;

                case OPEN_HELP:
                    destinationSection = MainMenuView.MenuSection.HELP;
                    break;

                case OPEN_START_NEW_TRANSACTION:
                    RenbeDex.getInstance().createNewTransactionUsingSdkUserInterface();
                    return;
                default:
                    return;
            }
        }

        dismissBannerView(bannerView, true, true, null);
        navigateToSection(destinationSection, ContainerView.Transition.POP);
        mainMenuView.selectItem(destinationSection);
    }

    /**
     * Timeouts, like explicit dismissal requests below, slide the banner up instead of shrinking
     * it.
     */
    @Override
    public void bannerNotificationViewTimedOut(BannerNotificationView bannerView) {
        dismissBannerView(bannerView, true, false, null);
    }

    @Override
    public void bannerNotificationViewDismissalRequested(BannerNotificationView bannerView) {
        dismissBannerView(bannerView, true, false, null);
    }

    /**
     * Menu taps cross-fade on tablets and switch instantly on phones, then close the menu. The
     * handlers below repeat this for each section.
     */
    @Override
    public void mainMenuView_onDashboardButtonTapped(MainMenuView mainMenuView) {
        ContainerView.Transition transition = Util.isTablet() ? ContainerView.Transition.CROSS_FADE : ContainerView.Transition.NONE;
        navigateToSection(MainMenuView.MenuSection.DASHBOARD, transition);
        closeMenuAnimated(true, null);
    }

    @Override
    public void mainMenuView_onTransactionsButtonTapped(MainMenuView mainMenuView) {
        ContainerView.Transition transition = Util.isTablet() ? ContainerView.Transition.CROSS_FADE : ContainerView.Transition.NONE;
        navigateToSection(MainMenuView.MenuSection.TRANSACTIONS, transition);
        closeMenuAnimated(true, null);
    }

    @Override
    public void mainMenuView_onTemplatesButtonTapped(MainMenuView mainMenuView) {
        ContainerView.Transition transition = Util.isTablet() ? ContainerView.Transition.CROSS_FADE : ContainerView.Transition.NONE;
        navigateToSection(MainMenuView.MenuSection.TEMPLATES, transition);
        closeMenuAnimated(true, null);
    }

    @Override
    public void mainMenuView_onLibraryButtonTapped(MainMenuView mainMenuView) {
        ContainerView.Transition transition = Util.isTablet() ? ContainerView.Transition.CROSS_FADE : ContainerView.Transition.NONE;
        navigateToSection(MainMenuView.MenuSection.LIBRARY, transition);
        closeMenuAnimated(true, null);
    }

    @Override
    public void mainMenuView_onAccountButtonTapped(MainMenuView mainMenuView) {
        ContainerView.Transition transition = Util.isTablet() ? ContainerView.Transition.CROSS_FADE : ContainerView.Transition.NONE;
        navigateToSection(MainMenuView.MenuSection.ACCOUNT, transition);
        closeMenuAnimated(true, null);
    }

    @Override
    public void mainMenuView_onSyncQueueButtonTapped(MainMenuView mainMenuView) {
        ContainerView.Transition transition = Util.isTablet() ? ContainerView.Transition.CROSS_FADE : ContainerView.Transition.NONE;
        navigateToSection(MainMenuView.MenuSection.SYNC_QUEUE, transition);
        closeMenuAnimated(true, null);
    }

    @Override
    public void mainMenuView_onSettingsButtonTapped(MainMenuView mainMenuView) {
        ContainerView.Transition transition = Util.isTablet() ? ContainerView.Transition.CROSS_FADE : ContainerView.Transition.NONE;
        navigateToSection(MainMenuView.MenuSection.SETTINGS, transition);
        closeMenuAnimated(true, null);
    }

    @Override
    public void mainMenuView_onHelpButtonTapped(MainMenuView mainMenuView) {
        ContainerView.Transition transition = Util.isTablet() ? ContainerView.Transition.CROSS_FADE : ContainerView.Transition.NONE;
        navigateToSection(MainMenuView.MenuSection.HELP, transition);
        closeMenuAnimated(true, null);
    }

    /**
     * A null view means the tablet signature pad produced a value. After the pad closes, that
     * signature is shown on the AccountView_Signatures page of the top AccountViewTablet. For
     * other views, only the rename dialog is handled.
     */
    @Override
    public void dialogLayerView_onValueEntered(@Nullable View view, @Nullable Object value, @Nullable Field field, @Nullable String requestId) {
        if (view == null) {
            if (!(value instanceof String)) return;

            if (dialogLayerView.getChildActivityViews() == null || dialogLayerView.getChildActivityViews().isEmpty()) return;
            View dialogView = dialogLayerView.getChildActivityViews().get(dialogLayerView.getChildActivityViews().size() - 1);
            if (!(dialogView instanceof AccountViewTablet)) return;
            final AccountViewTablet accountViewTablet = (AccountViewTablet)dialogView;
            if (accountViewTablet.getPresentedView() == null || !(accountViewTablet.getPresentedView() instanceof AccountView_Signatures)) return;
            final AccountView_Signatures signaturesView = (AccountView_Signatures)accountViewTablet.getPresentedView();

            final String signature = (String) value;
            dialogLayerView.buildOutCaptureSignaturePad(true, new Runnable() {
                @Override
                public void run() {
                    signaturesView.presentHandwrittenSignature(signature, true, null);
                }
            });
        } else if (view instanceof GeneralDialogBoxView) {
            final GeneralDialogBoxView generalDialogBoxView = (GeneralDialogBoxView) view;
            if (requestId != null && requestId.equals(REQUEST_FILE_RENAME)){
                if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof LibraryView) {
                    // Everything from the first dot on is replaced with .pdf. Examples:
                    // my.report.docx becomes my.pdf, .hidden becomes the localized new-document
                    // name plus .pdf, and notes becomes notes.pdf.
                    String newName = (String)value;
                    // replace any extension with .pdf
                    int index = newName.indexOf('.');
                    if (index > 0) {
                        newName = newName.substring(0, index) + ".pdf";
                    } else if (index == 0) {
                        newName = getResources().getString(R.string.newDocument) + ".pdf";
                    } else {
                        newName += ".pdf";
                    }
                    // ensure that there isn't a file with the same name
                    final LibraryView libraryView = (LibraryView)containerView.getPresentedView();
                    boolean fileExists = false;
                    // Names are compared without extensions, so renaming to report.pdf is refused
                    // when report.txt exists, including the file's own current name. The dialog
                    // then shows its error message and stays open.
                    for (String path : libraryView.getFileList()) {
                        // compare the names without extensions
                        String filename = newName.substring(0, newName.indexOf('.'));
                        if (path.indexOf('.') != -1) {
                            path = path.substring(0, path.indexOf('.'));
                        }
                        if (filename.equals(path)) {
                            fileExists = true;
                            break;
                        }
                    }
                    if (fileExists) {
                        generalDialogBoxView.showErrorMessage(true);
                        return;
                    }

                    // update the file name and refresh library view
                    String oldName = (String)generalDialogBoxView.getBoundObject();
                    if (generalDialogBoxView.getBoundObject() != null) {
                        LibraryManager.renameLibraryFile(oldName, newName);
                        AnalyticsTracker.logEvent(AnalyticsTracker.Event.LIBRARY_RENAME_DOCUMENT);
                        dialogLayerView.buildOutAnimated(true, new Runnable() {
                            @Override
                            public void run() {
                                libraryView.initAdapter();
                            }
                        });
                    }
                } else {
                    // If the library is no longer presented, the rename is dropped and the dialog
                    // closes.
                    dialogLayerView.buildOutAnimated(true, null);
                }
            }
        }
    }

    /**
     * A null view means the signature pad, which is closed on its own. A cancelled delete warning
     * refreshes the visible transaction list. Any view that is not a dialog box is a tablet modal,
     * so the menu selection returns to the section underneath. Every non-null case builds the
     * layer out.
     */
    @Override
    public void dialogLayerView_onCancelButtonTapped(@Nullable View view, @Nullable Field field, @Nullable String requestId) {
        // a null view means the capture signature pad is presented
        if (view == null) {
            dialogLayerView.buildOutCaptureSignaturePad(true, null);
            return;
        }
        if (view instanceof GeneralDialogBoxView) {
            GeneralDialogBoxView boxView = (GeneralDialogBoxView) view;
            if (boxView.getType() == GeneralDialogBoxView.DialogType.DELETE_TRANSACTION_WARNING) {
                if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof TransactionListView) {
                    final TransactionListView transactionListView = (TransactionListView) containerView.getPresentedView();
                    transactionListView.refreshLocalTransactionsList();
                }
            }
        } else {
            lastModalShown = MainMenuView.MenuSection.NONE;
            mainMenuView.selectItem(lastShownSection);
        }
        dialogLayerView.buildOutAnimated(true, null);
    }

    /**
     * Confirming the delete warning animates the bound cell away before deleting, or deletes at
     * once when no cell is bound. requestId is used as the transaction id. As with cancel,
     * confirming any view that is not a dialog box clears lastModalShown.
     */
    @Override
    public void dialogLayerView_onConfirmButtonTapped(@Nullable View view, @Nullable Field field, @Nullable final String requestId) {
        if (view instanceof GeneralDialogBoxView) {
            final GeneralDialogBoxView boxView = (GeneralDialogBoxView) view;
            if (boxView.getType() == GeneralDialogBoxView.DialogType.DELETE_TRANSACTION_WARNING) {
                TransactionListView transactionListView = null;
                if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof TransactionListView) {
                    transactionListView = (TransactionListView) containerView.getPresentedView();
                }

                final TransactionListView finalTransactionListView = transactionListView;

                if (boxView.getBoundObject() != null && boxView.getBoundObject() instanceof TransactionCell) {
                    ((TransactionCell) boxView.getBoundObject()).animateDeletion(new Runnable() {
                        @Override
                        public void run() {
                            deleteTransactionAndRefreshTransactionList(requestId, finalTransactionListView);
                        }
                    });
                } else {
                    deleteTransactionAndRefreshTransactionList(requestId, finalTransactionListView);
                }
            }
        } else {
            lastModalShown = MainMenuView.MenuSection.NONE;
            mainMenuView.selectItem(lastShownSection);
        }
        dialogLayerView.buildOutAnimated(true, null);
    }

    /**
     * A dark cover tap does not dismiss dialogs, nor the tablet account modal. Other modals close,
     * and the menu reselects the underlying section.
     */
    @Override
    public void dialogLayerView_onTapOnDarkCover() {
        if (dialogLayerView.isPresentingDialogView()) return;
        if (dialogLayerView.isPresentingChildActivity()) {
            for (View view : dialogLayerView.getChildActivityViews()) {
                if (view instanceof AccountViewTablet) {
                    return;
                }
            }
        }
        dialogLayerView.buildOutAnimated(true, null);
        lastModalShown = MainMenuView.MenuSection.NONE;
        mainMenuView.selectItem(lastShownSection);
    }

    /**
     * Deletion is permanent in the trashed filter; in other filters the transaction moves to
     * trash. The local lists are updated first and return the name passed to the SDK call. The
     * visible list then refreshes and the title count drops by one. From -1 the count goes lower
     * and the title still shows no number.
     */
    private void deleteTransactionAndRefreshTransactionList(String transactionId, @Nullable TransactionListView transactionListView) {
        Transaction.TransactionFilter currentFilter = TransactionsListManager.filters[lastTransactionFilterIndex];
        boolean shouldDeletePermanently = currentFilter.equals(Transaction.TransactionFilter.TRASHED);
        String transactionName = TransactionsListManager.deleteTransaction(transactionId, shouldDeletePermanently);

        // try to delete the transaction from the SDK
        RenbeDex.getInstance().deleteTransaction(transactionId, shouldDeletePermanently, transactionName);
        if (transactionListView != null) {
            transactionListView.refreshLocalTransactionsList();
        }
        totalTransactionsCountForFilter--;
        updateTotalTransactionsCount();
    }

    /**
     * Trashed transactions need confirmation through a warning dialog bound to the cell. Other
     * transactions are animated out and moved to trash at once.
     */
    @Override
    public void deleteTransaction(final String transactionId, final TransactionListView transactionListView, TransactionCell transactionCell) {
        if (transactionListView.currentTransactionType == Transaction.TransactionFilter.TRASHED) { // it's in TRASHED, so it gets deleted permanently
            GeneralDialogBoxView boxView= GeneralDialogBoxView.deleteTransactionWarning(MainActivity.this, getResources().getString(R.string.deleteTransactionPermanently), transactionId);
            boxView.setListener(dialogLayerView);
            boxView.setBoundObject(transactionCell);
            dialogLayerView.buildInDialogView(boxView, true, null);
        } else { // it gets moved to trash; refresh the transaction list after sending the transaction to trash
            transactionCell.animateDeletion(new Runnable() {
                @Override
                public void run() {
                    deleteTransactionAndRefreshTransactionList(transactionId, transactionListView);
                }
            });
        }
    }

    /**
     * Trashed transactions cannot be opened. The loading message stays until
     * transactionStartedSuccessfully or transactionStartFailed hides it.
     */
    @Override
    public void didSelectTransaction(String transactionId, TransactionListView transactionListView, TransactionCell cell) {
        if (transactionListView.currentTransactionType == Transaction.TransactionFilter.TRASHED) return;
        blockingMessage = getResources().getString(R.string.loading);
        blockingMessageView.show(blockingMessage, true, null);
        RenbeDex.getInstance().startTransactionWithId(transactionId, false);
        AnalyticsTracker.logEvent(AnalyticsTracker.Event.SELECT_TRANSACTION);
    }

    /**
     * Returns early when the cancelled-plan dialog has just been shown.
     */
    @Override
    public void didPressedCreateTransactionButton(TransactionListView transactionListView) {
        if (presentExpiredPlanDialogIfNeeded()) return; // if a popup has been presented, return

        RenbeDex.getInstance().createNewTransactionUsingSdkUserInterface();

        AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTIONS_START_NEW_BUTTON);
    }

    @Override
    public void didReceiveTransactionsFromServer(int nrOfTransactionsInSync, TransactionListView transactionListView) {
        totalTransactionsCountForFilter = nrOfTransactionsInSync;
        updateTotalTransactionsCount();
    }

    /**
     * Example: with 12 transactions the title is the filter text followed by (12) and the down
     * arrow. A zero or unknown (negative) count shows only the filter text.
     */
    private void updateTotalTransactionsCount() {
        if (totalTransactionsCountForFilter > 0) {
            setTopBarTitle(TransactionsListManager.filters[lastTransactionFilterIndex].toString() + " (" + totalTransactionsCountForFilter + ")", Arrow.DOWN);
        } else {
            setTopBarTitle(TransactionsListManager.filters[lastTransactionFilterIndex].toString(), Arrow.DOWN);
        }
    }

    /**
     * Uses lastTransactionFilterIndex for both the title and the list's filter, and registers this
     * activity as the list's listener.
     */
    private void setupTransactionListView(TransactionListView transactionListView) {
        updateTotalTransactionsCount();
        transactionListView.updateTransactionList(TransactionsListManager.filters[lastTransactionFilterIndex]);
        transactionListView.setListener(this);
    }

    private void setupTemplateManageView(ManageTemplatesView manageTemplatesView, int templateIndex) {
        manageTemplatesView.setTemplateFilter(TemplatesManager.filters[templateIndex]);
        setTopBarTitle(TemplatesManager.filters[templateIndex].toString(), Arrow.DOWN);
    }

    /**
     * Handles every network change. It shows the offline banner if needed and re-evaluates the
     * right button. Going offline closes the signature pad and sets the template filter index to
     * 2; coming online refreshes the dashboard. If templates are showing, the section is re-run
     * through the menu handler so its filter and title match the connection, and any child
     * activity modal is closed.
     */
    private BroadcastReceiver connectionChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            displayNetworkBannerIfNeeded();
            updateTopBarRightButtonAppearance();
            if (!Reachability.getSharedInstance().isConnected()) { //online -> offline
                if (dialogLayerView.isPresentingCaptureSignatureView()) { // if we are offline while presenting the signature pad, close it
                    dialogLayerView.buildOutCaptureSignaturePad(true, null);
                }
                // reset the templates filter index
                MainActivity.lastTemplateFilterIndex = 2;
            } else { //offline -> online
                if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof DashboardView) {
                    DashboardView dashboardView = (DashboardView) containerView.getPresentedView();
                    dashboardView.updateUI();
                }
            }

            // refresh the manageTemplatesView
            if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof ManageTemplatesView){
                mainMenuView_onTemplatesButtonTapped(mainMenuView);
                if (dialogLayerView.isPresentingChildActivity()) {
                    dialogLayerView.buildOutAnimated(true, null);
                }
            }
        }
    };

    /**
     * Tablet counterpart of the filter handling in onActivityResult. The index is stored for
     * whichever list is presented and applied to it, then the filter modal closes.
     */
    @Override
    public void filterDidChange(int newIndex, FiltersListView filtersListView) {
        if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof TransactionListView) {
            MainActivity.lastTransactionFilterIndex  = newIndex;
            TransactionListView transactionListView = (TransactionListView) containerView.getPresentedView();
            totalTransactionsCountForFilter = -1;
            setupTransactionListView(transactionListView);
        }
        if (containerView.getPresentedView() != null && containerView.getPresentedView() instanceof ManageTemplatesView) {
            MainActivity.lastTemplateFilterIndex  = newIndex;
            setupTemplateManageView((ManageTemplatesView) containerView.getPresentedView(), newIndex);
        }

        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void didDismissFilters(FiltersListView filtersListView) {
        dialogLayerView.buildOutAnimated(true, null);
    }

    /**
     * Starts the document sources screen for the SDK's transaction creation. The preferred size is
     * the last page of the last non-consent document divided by 1.3. Example: a page 1300 wide
     * gives 1000. Any exception while reading the cached transaction just leaves out the size
     * extras.
     */
    @Override
    public void addFileButtonPressed(Activity currentActivity, String transactionId, int position) {
        // init a DocumentSourceActivity to add a document
        Float preferredWidth = null;
        Float preferredHeight = null;

        try {
            Transaction transaction = CreateTransactionViewModel.getTransactionFromCache(transactionId);
            if (transaction.getDocuments() != null) {
                int lastIndex = transaction.getDocuments().size() - 1;
                if (lastIndex > -1) {
                    Document lastDocument = transaction.getDocuments().get(lastIndex);
                    if (lastDocument.isConsent() == false) {
                        preferredWidth = lastDocument.getLastPageWidth() == null ? null : lastDocument.getLastPageWidth().floatValue() / 1.3f;
                        preferredHeight = lastDocument.getLastPageHeight() == null ? null : lastDocument.getLastPageHeight().floatValue() / 1.3f;
                    }
                }
            }
        } catch (Exception e) {
            preferredWidth = null;
            preferredHeight = null;
        }

        Intent addFilesIntent = new Intent(currentActivity, DocumentSourcesActivity.class);
        addFilesIntent.putExtra(MainActivity.TRANSACTION_ID_KEY, transactionId);
        addFilesIntent.putExtra("com.vasco.renbeDex.android.app.DocumentSourcesActivity.SourceActivity.key", DocumentSourcesActivity.SourceActivity.CREATE_TRANSACTION);
        if (preferredWidth != null) {
            addFilesIntent.putExtra("com.vasco.renbeDex.android.app.DocumentSourcesActivity.PreferredWidth.key", preferredWidth);
        }
        if (preferredHeight != null) {
            addFilesIntent.putExtra("com.vasco.renbeDex.android.app.DocumentSourcesActivity.PreferredHeight.key", preferredHeight);
        }
        currentActivity.startActivity(addFilesIntent);
    }

    @Override
    public void didExitSDK() {
        // refresh transactions list
        refreshTransactionListViewIfVisible();
    }

    /**
     * Online gives a confirmation banner and offline a warning. The banner appears without
     * animation, then the list refreshes.
     */
    @Override
    public void didSendTransactionForSigning(String transactionId, String myDisplayName) {
        String string = getResources().getString(R.string.sentForSigning);
        BannerNotification.Type bannerType = BannerNotification.Type.CONFIRMATION;
        if (!Reachability.getSharedInstance().isConnected()) {
            // user offline. Show warning message
            string = getResources().getString(R.string.sentForSigningButOffline);
            bannerType = BannerNotification.Type.WARNING;
        }
        BannerNotification notification = new BannerNotification(string, "C", BannerNotification.DISPLAY_DURATION_SHORT, bannerType, TapAction.NONE);
        presentBannerViewWithNotification(notification, false, null);

        // refresh transactions list
        refreshTransactionListViewIfVisible();
    }

    @Override
    public void didOptOutOfTransaction(String transactionId, String recipientId, @Nullable String myDisplayName) {
        String string = getResources().getString(R.string.transactionOptedOut);
        BannerNotification notification = new BannerNotification(string, "C", BannerNotification.DISPLAY_DURATION_SHORT, BannerNotification.Type.CONFIRMATION, TapAction.NONE);
        presentBannerViewWithNotification(notification, false, null);
        // refresh transaction list
        TransactionsListManager.updateTransaction(transactionId);
        refreshTransactionListViewIfVisible();
    }

    @Override
    public void didDeclineTransaction(String transactionId, String recipientId, @Nullable String myDisplayName) {
        String string = getResources().getString(R.string.transactionDeclined);
        BannerNotification notification = new BannerNotification(string, "C", BannerNotification.DISPLAY_DURATION_SHORT, BannerNotification.Type.CONFIRMATION, TapAction.NONE);
        presentBannerViewWithNotification(notification, false, null);

        // refresh transaction list
        TransactionsListManager.updateTransaction(transactionId);
        refreshTransactionListViewIfVisible();
    }

    @Override
    public void didUpdateTransactionIdentifier(String originalId, String newId) {
        // refresh transaction list
        TransactionsListManager.updateTransactionId(originalId, newId);
    }

    @Override
    public void didCompleteTransactionSigningSession(String transactionId, String myDisplayName) {
        // Returns to the dashboard before the banner, using the same online and offline wording
        // switch as didSendTransactionForSigning.
        navigateToSection(MainMenuView.MenuSection.DASHBOARD, ContainerView.Transition.NONE);
        mainMenuView.selectItem(MainMenuView.MenuSection.DASHBOARD);
        String string;
        BannerNotification.Type bannerType;
        if (Reachability.getSharedInstance().isConnected()) {
            string = getResources().getString(R.string.transactionSignedSuccessfully);
            bannerType = BannerNotification.Type.CONFIRMATION;
        } else {
            string = getResources().getString(R.string.transactionSignedSuccessfullyButOffline);
            bannerType = BannerNotification.Type.WARNING;
        }
        BannerNotification notification = new BannerNotification(string, "C", BannerNotification.DISPLAY_DURATION_SHORT, bannerType, TapAction.NONE);
        presentBannerViewWithNotification(notification, false, null);
    }

    @Override
    public void didUpdateLocalTransaction(Transaction transaction) {
        // update the transaction locally
        TransactionsListManager.updateTransaction(transaction);
    }

    @Override
    public Activity getRootActivityForSdkUserInterface() {
        return this;
    }

    /**
     * Hides the loading message shown by didSelectTransaction.
     */
    @Override
    public void transactionStartedSuccessfully(String transactionId) {
        blockingMessageView.hide(true, null);
        blockingMessage = null;
    }

    @Override
    public void transactionStartFailed(String transactionId, @Nullable com.renbedex.sdk.utility.Error error) {
        blockingMessageView.hide(true, null);
        blockingMessage = null;
        String title = getResources().getString(R.string.oops);
        String message = getResources().getString(R.string.generalTransactionStartErrorMessage);

        // A null error counts as code 0 and keeps the general message. Only the two
        // unsupported-feature codes change the title and text.
        int errorCode = error == null ? 0 : error.getCode();
        switch (errorCode) {
            case com.renbedex.sdk.utility.Error.TRANSACTION_WITH_NOTARIZATION_NOT_SUPPORTED:
                title = getResources().getString(R.string.unsuppotedFeature);
                message = getResources().getString(R.string.notarizationFeatureError);
                break;
            case com.renbedex.sdk.utility.Error.TRANSACTION_WITH_ATTACHMENT_NOT_SUPPORTED:
                title = getResources().getString(R.string.unsuppotedFeature);
                message = getResources().getString(R.string.attachmentsFeatureError);
                break;
            default:
                break;
        }

        GeneralDialogBoxView view = GeneralDialogBoxView.failureNotification(MainActivity.this, title, message, GeneralDialogBoxView.ButtonType.CLOSE);
        view.setListener(dialogLayerView);
        dialogLayerView.buildInDialogView(view, true, null);
    }

    @Override
    public void createTransactionSucceeded(String transactionId) {
        Log.d("APP", "createTransactionSucceeded " + transactionId);
        // add the new transaction to the lists
        TransactionsListManager.addNewLocalTransactionInLists(transactionId);
    }

    @Override
    public void createTransactionFromTemplateSucceeded(String transactionId, String templateName) {
        Log.d("APP", "createTransactionFromTemplateSucceeded " + transactionId);
    }

    @Override
    public void createTransactionFailed(com.renbedex.sdk.utility.Error error) {
        Log.d("APP", "createTransactionFailed " + error.toString());
    }

    @Override
    public void loginNeeded() {
        // Ignored while offline. Online, it marks the user logged out and finishes through
        // navigateToCarouselActivity.
        if (!Reachability.getSharedInstance().isConnected()) return;
        UserData.setUserNotLoggedIn();
        navigateToCarouselActivity();
    }

    @Override
    public void libraryView_DidTapAddNewDocumentButton(LibraryView libraryView) {
        // init a DocumentSourceActivity to add a document
        Intent addFilesIntent = new Intent(this, DocumentSourcesActivity.class);
        addFilesIntent.putExtra("com.vasco.renbeDex.android.app.DocumentSourcesActivity.SourceActivity.key", DocumentSourcesActivity.SourceActivity.LIBRARY);
        startActivity(addFilesIntent);
    }

    @Override
    public void libraryView_DidSelectDocument(LibraryView libraryView, String filename) {
        // open a preview of the document if its selected
        String documentPath = LibraryManager.libraryPath() + "/" + filename;
        navigateToDocumentPreviewActivity(filename, documentPath, false);
    }

    /**
     * Files that do not exist are ignored. The dialog's subtitle shows the modified date and size.
     * The file name is bound to the dialog, and REQUEST_FILE_RENAME marks it so
     * dialogLayerView_onValueEntered treats the entered text as the new name.
     */
    @Override
    public void libraryView_DidRequestRenameForFileWithName(String filename, LibraryView libraryView) {
        // present a popup to allow user to change the name
        File file = LibraryManager.fileWithName(filename);
        if (!file.exists()) return;
        String fileSize = Util.getFormattedSizeOfFile(file);
        GeneralDialogBoxView boxView = GeneralDialogBoxView.singleLineTextInput(MainActivity.this, filename, Util.simpleStringFromDate(new Date(file.lastModified())) + "  -  " + fileSize, getResources().getString(R.string.enterNewName), null, null);
        boxView.setListener(dialogLayerView);
        boxView.setErrorMessage(getResources().getString(R.string.fileNameExists));
        boxView.setTextRequired(true);
        boxView.setBoundObject(filename);
        boxView.forceMinimumHeight();
        boxView.setRequestID(REQUEST_FILE_RENAME);
        dialogLayerView.buildInDialogView(boxView, true, null);
    }

    @Override
    public void libraryView_DidFailToAddDocument(final String message, LibraryView libraryView) {
        // The failure dialog is built inside Util.runOnMainThread rather than directly in the
        // callback.
        Util.runOnMainThread(new Util.MainThreadListener() {
            @Override
            public void executeOnMainThread() {
                GeneralDialogBoxView boxView= GeneralDialogBoxView.failureNotification(MainActivity.this, null, message, GeneralDialogBoxView.ButtonType.CLOSE);
                boxView.setListener(dialogLayerView);
                dialogLayerView.buildInDialogView(boxView, true, null);
            }
        });
    }

    @Override
    public void dashboardView_didSelectStartTransaction(DashboardView dashboardView) {
        if (presentExpiredPlanDialogIfNeeded()) return; // if a popup has been presented, return
        RenbeDex.getInstance().createNewTransactionUsingSdkUserInterface();
    }

    /**
     * Each dashboard shortcut sets a fixed index into TransactionsListManager.filters before
     * opening the transactions section, which reads it in setupTransactionListView.
     */
    @Override
    public void dashboardView_didSelectRequireSignature(DashboardView dashboardView) {
        lastTransactionFilterIndex = 2;
        navigateToSection(MainMenuView.MenuSection.TRANSACTIONS, ContainerView.Transition.CROSS_FADE);
        mainMenuView.selectItem(MainMenuView.MenuSection.TRANSACTIONS);
    }

    @Override
    public void dashboardView_didSelectExpireSoon(DashboardView dashboardView) {
        lastTransactionFilterIndex = 4;
        navigateToSection(MainMenuView.MenuSection.TRANSACTIONS, ContainerView.Transition.CROSS_FADE);
        mainMenuView.selectItem(MainMenuView.MenuSection.TRANSACTIONS);
    }

    @Override
    public void dashboardView_didSelectWaitingOnOthers(DashboardView dashboardView) {
        lastTransactionFilterIndex = 3;
        navigateToSection(MainMenuView.MenuSection.TRANSACTIONS, ContainerView.Transition.CROSS_FADE);
        mainMenuView.selectItem(MainMenuView.MenuSection.TRANSACTIONS);
    }

    @Override
    public void dashboardView_didSelectCompleted(DashboardView dashboardView) {
        lastTransactionFilterIndex = 5;
        navigateToSection(MainMenuView.MenuSection.TRANSACTIONS, ContainerView.Transition.CROSS_FADE);
        mainMenuView.selectItem(MainMenuView.MenuSection.TRANSACTIONS);
    }

    @Override
    public void dashboardView_didSelectDrafts(DashboardView dashboardView) {
        lastTransactionFilterIndex = 7;
        navigateToSection(MainMenuView.MenuSection.TRANSACTIONS, ContainerView.Transition.CROSS_FADE);
        mainMenuView.selectItem(MainMenuView.MenuSection.TRANSACTIONS);
    }

    @Override
    public void accountViewTablet_closeButtonAction(AccountViewTablet accountViewTablet) {
        dialogLayerView.buildOutAnimated(true, null);
        lastModalShown = MainMenuView.MenuSection.NONE;
    }

    @Override
    public void accountViewTablet_logOutButtonAction(AccountViewTablet accountViewTablet) {
        logOut();
    }

    @Override
    public void accountViewTablet_updateFailed(AccountViewTablet accountViewTablet, @Nullable final BannerNotification notification) {
        // Failures on the password update page are left to that page. For other pages the modal
        // closes first, and the banner follows it, because banners are not shown while a child
        // activity is up.
        if (accountViewTablet.getPresentedView() == null || accountViewTablet.getPresentedView() instanceof AccountView_PasswordUpdate) return;
        if (notification == null) return;
        dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {
                presentBannerViewWithNotification(notification, true, null);
            }
        });
    }

    @Override
    public void accountViewTablet_updateSucceeded(AccountViewTablet accountViewTablet, @Nullable final BannerNotification notification) {
        if (notification == null) return;
        dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {
                presentBannerViewWithNotification(notification, true, null);
            }
        });
    }

    @Override
    public void accountViewTablet_passwordHelpViewRequested(AccountViewTablet accountViewTablet, PasswordConditions conditions) {
        presentPasswordHelpDialog(conditions, true, null);
    }

    @Override
    public void accountViewTablet_captureSignatureRequested(AccountViewTablet accountViewTablet) {
        // The pad's value comes back through dialogLayerView_onValueEntered with a null view.
        dialogLayerView.buildInCaptureSignatureView(true, null, null);
    }

    @Override
    public void accountViewTablet_pageChanged(AccountViewTablet accountViewTablet) {
        // if the user leaves the "signatures" page, close the signature pad
        if (dialogLayerView.isPresentingCaptureSignatureView()) {
            dialogLayerView.buildOutCaptureSignaturePad(true, null);
        }
    }

    @Override
    public void accountViewPhone_logOutButtonAction(AccountViewPhone accountViewPhone) {
        logOut();
    }

    @Override
    public void accountViewPhone_pageChanged(AccountViewPhone accountViewPhone) {
        updateTopBarRightButtonAppearance();
    }

    @Override
    public void accountViewPhone_hasChanges(AccountViewPhone accountViewPhone) {
        updateTopBarRightButtonAppearance();
    }

    @Override
    public void accountViewPhone_updateFailed(AccountViewPhone accountViewPhone, @Nullable BannerNotification notification) {
        if (notification == null) return;
        presentBannerViewWithNotification(notification, true, null);
    }

    @Override
    public void accountViewPhone_updateSucceeded(AccountViewPhone accountViewPhone, @Nullable BannerNotification notification) {
        if (notification == null) return;
        presentBannerViewWithNotification(notification, true, null);
    }

    @Override
    public void accountViewPhone_passwordHelpViewRequested(AccountViewPhone accountViewPhone, PasswordConditions conditions) {
        presentPasswordHelpDialog(conditions, true, null);
    }

    @Override
    public void accountViewPhone_captureSignatureRequested(AccountViewPhone accountViewPhone) {
        navigateToCaptureSignatureActivity();
    }

    @Override
    public void password_helpViewDidClose(Password_help_View password_help_View) {
        // On tablets the help dialog is opened from the account modal, so only the dialog view is
        // built out. On phones the whole layer is built out.
        if (Util.isTablet()) {
            dialogLayerView.buildOutDialogView(true, null);
        } else {
            dialogLayerView.buildOutAnimated(true, null);
        }
    }

    @Override
    public void syncQueueViewTablet_closeButtonAction(SyncQueueViewTablet syncQueueViewTablet) {
        dialogLayerView.buildOutAnimated(true, null);
        lastModalShown = MainMenuView.MenuSection.NONE;
    }

    @Override
    public void syncQueueViewPhone_updateMenuButtonRequested(SyncQueueViewPhone syncQueueViewPhone) {
        updateTopBarRightButtonForSyncQueuePageAnimated(true, false);
    }

    @Override
    public void settingsViewTablet_closeButtonAction(SettingsViewTablet settingsViewTablet) {
        dialogLayerView.buildOutAnimated(true, null);
        lastModalShown = MainMenuView.MenuSection.NONE;
    }

    @Override
    public void helpViewTablet_didSelectClose() {
        dialogLayerView.buildOutAnimated(true, null);
        lastModalShown = MainMenuView.MenuSection.NONE;
    }

    @Override
    public void helpView_didSelectPrivacyPolicy(HelpView helpView) {
        navigateToPrivacyPolicy();
    }

    @Override
    public void helpView_didSelectTermsAndConditions(HelpView helpView) {
        navigateToTermsAndConditions();
    }

    @Override
    public void helpView_didSelectLicenseAgreement(HelpView helpView) {
        navigateToLicenseAgreement();
    }

    @Override
    public void helpView_didSelectTutorials(HelpView helpView, boolean shouldPresentForSharing) {
        navigateToTutorials(shouldPresentForSharing);
    }

    @Override
    public void didDeleteTransaction(String transactionId, boolean isDeletedPermanently) {
        // do nothing here
    }

    @Override
    public void ratingsView_DidTapRejectButton(RatingsView ratingsView) {
        dialogLayerView.buildOutAnimated(true, null);
        RatingManager.sharedInstance().handleRejectButton(MainActivity.this);
    }

    @Override
    public void ratingsView_DidSelectStar(RatingsView ratingsView, final int starIndex) {
        // The star choice is handled only after the dialog has finished animating out.
        dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {
                RatingManager.sharedInstance().handleTapOnStar(starIndex, MainActivity.this);
            }
        });
    }

    /**
     * Arrow glyphs appended to titles by setTopBarTitle, which draws them in the icon font. NONE
     * adds nothing.
     */
    private enum Arrow {
        NONE,
        UP,
        DOWN;

        public String toString() {
            switch (this) {
                case NONE:
                    return "";

                case UP:
                    return "y";

                case DOWN:
                    return "x";
            }
            return "";
        }
    }

    /**
     * Kinds of right button. getIcon gives the icon-font text for the button, and NONE gives empty
     * text alongside the hidden button.
     */
    private enum TopBarRightButtonType {
        NONE,
        NEW_TRANSACTION,
        NEW_DOCUMENT,
        CONFIRM,
        MORE;

        String getIcon() {
            switch (this) {
                case NONE:
                    return "";

                case NEW_TRANSACTION:
                    return "[";

                case NEW_DOCUMENT:
                    return "_";

                case MORE:
                    return "$";

                case CONFIRM:
                    return "C";


            }
            return "";
        }
    }

    /**
     * Region where a phone swipe began. NONE means the gesture does not move the front layer.
     */
    private enum TouchMode {
        NONE,
        LEFT_EDGE,
        FRONT_LAYER_DARK_COVER
    }

    // enum used locally to manage actions of notifications
    private enum TapAction {
        NONE,
        OPEN_DASHBOARD,
        OPEN_TRANSACTIONS,
        OPEN_LIBRARY,
        OPEN_ACCOUNT_PROFILE,
        OPEN_ACCOUNT_PASSWORD,
        OPEN_ACCOUNT_SIGNATURE,
        OPEN_SYNC_QUEUE,
        OPEN_SETTINGS_GENERAL,
        OPEN_SETTINGS_UPGRADE_PLAN,
        OPEN_HELP,
        OPEN_START_NEW_TRANSACTION;

        String getIcon() {
            switch (this) {
                case OPEN_START_NEW_TRANSACTION:
                    return "[";

                case OPEN_DASHBOARD:
                    return "T";

                case OPEN_TRANSACTIONS:
                    return "3";

                case OPEN_LIBRARY:
                    return "W";

                case OPEN_ACCOUNT_PROFILE:
                case OPEN_ACCOUNT_PASSWORD:
                case OPEN_ACCOUNT_SIGNATURE:
                    return "G";

                case OPEN_SYNC_QUEUE:
                    return "@";

                case OPEN_SETTINGS_GENERAL:
                case OPEN_SETTINGS_UPGRADE_PLAN:
                    return "S";

                case OPEN_HELP:
                    return "b";

                case NONE:
                default:
                    return "";
            }
        }
    }

    /**
     * Returns the Internal_Assets directory under the app's files directory, calling mkdir first
     * when it does not exist.
     */
    public String internalAssetsPath() {
        String dirPath = RenbeDex.getApplicationContext().getFilesDir().toString() + "/Internal_Assets";
        File originDir = new File(dirPath);
        if (!originDir.exists()) {
            originDir.mkdir();
        }
        return dirPath;
    }

    /**
     * Joins the file name onto the directory path; the directory check runs on every call.
     */
    public String internalAssetsPath(String filePath) {
        return internalAssetsPath() + "/" + filePath;
    }
}
