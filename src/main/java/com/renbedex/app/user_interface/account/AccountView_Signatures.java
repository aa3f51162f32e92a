/*
 * Shows the signed-in user's hand-drawn signature, typed full name and initials, and lets the user
 * delete the hand-drawn signature through a confirmation dialog. Data comes from the SDK's cached
 * user info, or from the static signature override, through loadData into
 * presentHandwrittenSignature. That method switches between the capture view and the tap-to-sign
 * prompt. While the view is attached, network broadcasts run manageNetworkConnection, which
 * enables or dims the controls. A confirmed delete clears the drawing, builds an updated User in
 * getUpdatedData, sends it to the SDK, then reloads and reports success or failure to the weakly
 * held listener with a banner.
 */
package com.renbedex.app.user_interface.account;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.UserInfoListener;
import com.renbedex.sdk.backend.datastore.esl.Signature;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.ui.custom_views_and_fragments.banner_notification.BannerNotification;
import com.renbedex.sdk.ui.custom_views_and_fragments.capture_signature.CaptureSignatureView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DialogLayerView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

public class AccountView_Signatures extends FrameLayout implements View.OnClickListener, DialogLayerView.DialogLayerViewListener {

    /**
     * Duration in milliseconds shared by every fade and scale transition and by the delete
     * button's animated enable and disable.
     */
    private final long ANIMATION_DURATION = 250;

    /**
     * Set to true whenever a change is reported or a delete is confirmed, and read through
     * hasChanges; no code in this class sets it back to false.
     */
    private boolean changes = false;
    /**
     * Cleared while loadData fills the view from stored data, so that filling is not reported to
     * the listener as a user change.
     */
    private boolean enableReportOfChanges = true;

    private FrameLayout backgroundView;
    private TextView handwrittenSignatureTitle;
    private TextView tapToSignTextView;
    private Button deleteButton;
    private CaptureSignatureView captureView;
    private TextView typedSignatureTextView;
    private TextView initialsTextView;
    private DialogLayerView dialogLayerView;

    /**
     * Static, so one value is shared by every instance; when non-null, loadData displays it in
     * place of the cached user's hand-drawn signature. It is set back to null after a successful
     * update and when a delete is confirmed.
     */
    public static String signature = null;

    /**
     * Held weakly so this view does not keep the listener alive; every callback site checks both
     * the reference and its referent before calling.
     */
    private WeakReference<AccountView_SignaturesListener> listener;
    interface AccountView_SignaturesListener {
        void accountViewSignatures_captureNewSignatureRequested(AccountView_Signatures signaturesView);
        void accountViewSignatures_signaturesViewDidChange(AccountView_Signatures signaturesView);
        void accountViewSignatures_signatureUpdateDidSucceed(AccountView_Signatures signaturesView, @Nullable BannerNotification banner);
        void accountViewSignatures_signatureUpdateDidFail(AccountView_Signatures signaturesView, @Nullable BannerNotification banner);
    }



    public AccountView_Signatures(Context context) {
        super(context);
        initialize(context);
    }

    public AccountView_Signatures(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AccountView_Signatures(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AccountView_Signatures(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and unregistered in onDetachedFromWindow, so network changes only update
        // the view while it is attached; the two calls must stay paired.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(networkChangedListener, new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));

        // The first fill in setupUI uses whatever is cached; this refresh repaints without
        // animation once fresh data arrives, and a failed download leaves that cached display as
        // it is.
        RenbeDex.getInstance().reloadUserData(new UserInfoListener() {
            @Override
            public void userInfoDownloaded(User userInfo) { loadData(false, null); }

            @Override
            public void userInfoDownloadingFailed(com.renbedex.sdk.utility.Error error) {}
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkChangedListener);
    }

    /**
     * The intent's contents are ignored: each broadcast re-reads reachability and animates the
     * controls to the matching state.
     */
    private BroadcastReceiver networkChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            manageNetworkConnection(true, null);
        }
    };

    /**
     * Passing null stores a reference whose get() is null, which silences every callback.
     */
    public void setListener(AccountView_SignaturesListener listener) {
        this.listener = new WeakReference<AccountView_SignaturesListener>(listener);
    }

    public boolean hasChanges() {
        return this.changes;
    }



    private void initialize(Context context) {
        // In the layout editor preview, inflation and all SDK calls are skipped, leaving an empty
        // frame.
        if(isInEditMode()) {
            return;
        }
        // Order matters: setupListeners and setupUI both dereference the views that getReferences
        // looks up.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context) {
        // Inflates the layout directly into this FrameLayout, so the findViewById calls below
        // search its children.
        View.inflate(context, R.layout.view_account_signatures, this);

        this.backgroundView = (FrameLayout) this.findViewById(R.id.accountViewSignatures_backgroundView);
        this.handwrittenSignatureTitle = (TextView) this.findViewById(R.id.accountViewSignatures_titleTextView);

        this.tapToSignTextView = (TextView) this.findViewById(R.id.accountViewSignatures_tapToSignTextView);
        this.captureView = (CaptureSignatureView) this.findViewById(R.id.accountViewSignatures_captureSignatureView);
        this.deleteButton = (Button) this.findViewById(R.id.accountViewSignatures_deleteButton);

        this.typedSignatureTextView = (TextView) this.findViewById(R.id.accountViewSignatures_typedSignatureTextView);
        this.initialsTextView = (TextView) this.findViewById(R.id.accountViewSignatures_initialsTextView);

        this.dialogLayerView = (DialogLayerView) this.findViewById(R.id.accountViewSignatures_dialogLayerView);
    }

    private void setupListeners() {
        this.backgroundView.setOnClickListener(this);
        this.tapToSignTextView.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.captureView.setOnClickListener(this);

        this.dialogLayerView.setListener(this);
    }

    private void setupUI() {
        // A font that fails to load comes back null, and the default typeface is kept.
        Typeface trashFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if(trashFont != null) { this.deleteButton.setTypeface(trashFont); }

        Typeface font = Util.getFontFromResources(R.raw.roboto_regular);
        if(font != null) {
            this.handwrittenSignatureTitle.setTypeface(font);
            this.tapToSignTextView.setTypeface(font);
            this.typedSignatureTextView.setTypeface(font);
            this.initialsTextView.setTypeface(font);
        }

        // loadData runs before manageNetworkConnection because enableEditing and disableEditing
        // read the visibility that presentHandwrittenSignature has just set. The dialog layer is
        // hidden immediately so it starts closed.
        loadData(false, null);
        this.dialogLayerView.buildOutAnimated(false, null);
        manageNetworkConnection(false, null);

        if(Util.isTablet()) { this.dialogLayerView.setDarkCoverColor(ContextCompat.getColor(getContext(), R.color.midDarkCoverColor)); }
    }



    private void loadData(boolean animated, @Nullable final Runnable completion) {
        // With no cached user, nothing is touched, and the view keeps whatever it showed before.
        User userInfo = RenbeDex.getInstance().getCachedUserInfo();
        if (userInfo == null) {
            return;
        }

        // Change reporting in presentHandwrittenSignature happens synchronously, so it falls
        // inside this guarded window even when the transition is animated.
        this.enableReportOfChanges = false;

        if(signature != null) {
            presentHandwrittenSignature(signature, animated, completion);
        }else {
            // A user without a Signature object yields null, which presentHandwrittenSignature
            // treats as no signature and answers by showing the prompt.
            String handwrittenSignature = (userInfo.getSignature() != null ? userInfo.getSignature().getHandDrawn() : null);
            presentHandwrittenSignature(handwrittenSignature, animated, completion);
        }

        this.typedSignatureTextView.setText(userInfo.getFullName());
        this.initialsTextView.setText(userInfo.getInitials());

        this.enableReportOfChanges = true;
    }

    public void presentHandwrittenSignature(@Nullable String signature, boolean animated, @Nullable Runnable completion) {
        // Null and empty strings both count as no signature; the capture view is only asked to
        // display non-empty strings.
        boolean signatureIsValid = ( signature != null && !signature.isEmpty());

        // The signature is shown only if displaySignature also returns true; when it returns false
        // for a non-empty string, the prompt is shown instead.
        if(signatureIsValid && this.captureView.displaySignature(signature)) {
            showHandwrittenSignatureAnimated(animated, completion);
        }else {
            hideHandwrittenSignatureAnimated(animated, completion);
        }

        // Outside loadData, any call reports a change and marks changes, whether or not the
        // displayed signature differs.
        if(this.enableReportOfChanges && this.listener != null && this.listener.get() != null) {
            this.changes = true;
            this.listener.get().accountViewSignatures_signaturesViewDidChange(this);
        }
    }

    /**
     * Properties that must hold during the transition are set at once; the final alpha and scale
     * are applied in the runnable, either after the capture view's animation ends or immediately
     * when not animated.
     */
    private void showHandwrittenSignatureAnimated(boolean animated, @Nullable final Runnable completion) {
        Runnable showHandwrittenSignature = new Runnable() {
            @Override
            public void run() {
                // end properties
                AccountView_Signatures.this.captureView.setAlpha(1.0f);
                AccountView_Signatures.this.captureView.setScaleX(1.0f);
                AccountView_Signatures.this.captureView.setScaleY(1.0f);

                AccountView_Signatures.this.tapToSignTextView.setAlpha(0.0f);
                AccountView_Signatures.this.tapToSignTextView.setVisibility(View.INVISIBLE);

                if(completion != null) {
                    completion.run();
                }
            }
        };

        // start properties
        this.captureView.setVisibility(View.VISIBLE);

        // While a signature is shown the prompt stops taking taps and the delete button becomes
        // enabled; taps on the signature itself still reach onClick.
        this.tapToSignTextView.setClickable(false);
        Util.enableButtonAnimated(this.deleteButton, animated, ANIMATION_DURATION);

        // perform transition
        if(animated) {
            this.tapToSignTextView.animate().setDuration(ANIMATION_DURATION).alpha(0.0f);

            // Only the capture view's animation carries the end action; both animations share
            // ANIMATION_DURATION, so the prompt's fade ends at about the same time.
            this.captureView.animate().setDuration(ANIMATION_DURATION).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).withEndAction(showHandwrittenSignature);
        }else {
            showHandwrittenSignature.run();
        }
    }

    /**
     * Mirror of the show transition: the capture view ends invisible, transparent and scaled to
     * 0.95, while the prompt becomes visible, tappable and opaque, and delete is disabled. Here
     * the end action hangs on the prompt's animation.
     */
    private void hideHandwrittenSignatureAnimated(boolean animated, @Nullable final Runnable completion) {
        Runnable hideHandwrittenSignature = new Runnable() {
            @Override
            public void run() {
                // end properties
                AccountView_Signatures.this.captureView.setAlpha(0.0f);
                AccountView_Signatures.this.captureView.setScaleX(0.95f);
                AccountView_Signatures.this.captureView.setScaleY(0.95f);
                AccountView_Signatures.this.captureView.setVisibility(View.INVISIBLE);

                AccountView_Signatures.this.tapToSignTextView.setAlpha(1.0f);

                if(completion != null) {
                    completion.run();
                }
            }
        };

        // start properties
        this.tapToSignTextView.setVisibility(View.VISIBLE);
        this.tapToSignTextView.setClickable(true);
        Util.disableButtonAnimated(this.deleteButton, animated, ANIMATION_DURATION);

        // perform transition
        if(animated) {
            this.tapToSignTextView.animate().setDuration(ANIMATION_DURATION).alpha(1.0f).withEndAction(hideHandwrittenSignature);

            this.captureView.animate().setDuration(ANIMATION_DURATION).alpha(0.0f).scaleX(0.95f).scaleY(0.95f);
        }else {
            hideHandwrittenSignature.run();
        }
    }

    /**
     * Reachability is read at call time, so the result reflects the connection at the moment of
     * the broadcast or load, not a stored state.
     */
    private void manageNetworkConnection(boolean animated, @Nullable final Runnable completion) {
        if(Reachability.getSharedInstance().isConnected()) {
            enableEditing(animated, completion);
        }else {
            disableEditing(animated, completion);
        }
    }

    /**
     * Delete is re-enabled only when a signature is visible, so coming back online with no
     * signature leaves it disabled.
     */
    private void enableEditing(boolean animated, @Nullable final Runnable completion) {
        this.captureView.setClickable(true);
        this.tapToSignTextView.setClickable(true);

        if(this.captureView.getVisibility() == View.VISIBLE) {
            Util.enableButtonAnimated(this.deleteButton, animated, ANIMATION_DURATION);
        }

        Runnable done = new Runnable() {
            @Override
            public void run() {
                if(AccountView_Signatures.this.captureView.getVisibility() == View.VISIBLE) {
                    AccountView_Signatures.this.captureView.setAlpha(1.0f);
                }

                if(AccountView_Signatures.this.tapToSignTextView.getVisibility() == View.VISIBLE) {
                    AccountView_Signatures.this.tapToSignTextView.setAlpha(1.0f);
                }

                if(completion != null) {
                    completion.run();
                }
            }
        };

        if(animated) {
            // For example, with a signature shown and the prompt invisible, the capture view
            // animates to alpha 1 and the prompt to alpha 0, and done then makes only the capture
            // view fully opaque.
            float capAlpha = (this.captureView.getVisibility() == View.VISIBLE ? 1.0f : 0.0f);
            float tapAlpha = (this.tapToSignTextView.getVisibility() == View.VISIBLE ? 1.0f : 0.0f);

            this.captureView.animate().setDuration(ANIMATION_DURATION).alpha(capAlpha);
            this.tapToSignTextView.animate().setDuration(ANIMATION_DURATION).alpha(tapAlpha).withEndAction(done);
        }else {
            done.run();
        }
    }

    /**
     * Offline, delete is disabled unconditionally and both tap targets stop responding; visible
     * views are dimmed to 0.3 to signal this.
     */
    private void disableEditing(boolean animated, @Nullable final Runnable completion) {
        Util.disableButtonAnimated(this.deleteButton, animated, ANIMATION_DURATION);

        this.captureView.setClickable(false);
        this.tapToSignTextView.setClickable(false);

        Runnable done = new Runnable() {
            @Override
            public void run() {
                if(AccountView_Signatures.this.captureView.getVisibility() == View.VISIBLE) {
                    AccountView_Signatures.this.captureView.setAlpha(0.3f);
                }

                if(AccountView_Signatures.this.tapToSignTextView.getVisibility() == View.VISIBLE) {
                    AccountView_Signatures.this.tapToSignTextView.setAlpha(0.3f);
                }

                if(completion != null) {
                    completion.run();
                }
            }
        };

        if(animated) {
            // For example, with only the prompt visible, capAlpha is 0 and tapAlpha is 0.3, so the
            // hidden capture view stays transparent.
            float capAlpha = (this.captureView.getVisibility() == View.VISIBLE ? 0.3f : 0.0f);
            float tapAlpha = (this.tapToSignTextView.getVisibility() == View.VISIBLE ? 0.3f : 0.0f);

            this.captureView.animate().setDuration(ANIMATION_DURATION).alpha(capAlpha);
            this.tapToSignTextView.animate().setDuration(ANIMATION_DURATION).alpha(tapAlpha).withEndAction(done);
        }else {
            done.run();
        }
    }

    /**
     * Confirm and cancel choices are reported to dialogLayerView, which forwards them to this
     * view's DialogLayerViewListener callbacks below.
     */
    private void presentWarningDialog() {
        GeneralDialogBoxView dialog = GeneralDialogBoxView.generalYesNoDialog(getContext(),
                                                                              null,
                                                                              this.getContext().getResources().getString(R.string.deleteSignatureWarning),
                                                                              GeneralDialogBoxView.ButtonType.CONFIRM,
                                                                              GeneralDialogBoxView.ButtonType.CANCEL,
                                                                              null);
        dialog.setListener(this.dialogLayerView);
        this.dialogLayerView.buildInDialogView(dialog,true, null);
    }

    /**
     * Does nothing when there is no cached user; otherwise the hand-drawn signature currently in
     * the capture view is sent as the new value.
     */
    public void onConfirmAction() {
        User userInfo = getUpdatedData();
        if(userInfo != null) { performSignatureUpdate(userInfo); }
    }

    private void performSignatureUpdate(final User userInfo) {
        // A spinner covers the view while the update is in flight and is dismissed by
        // buildOutAnimated in both outcomes.
        this.dialogLayerView.buildInSpinningWheel(true, this.getContext().getResources().getString(R.string.msg_updating), null);

        RenbeDex.getInstance().updateCurrentUserInfo(userInfo, new RenbeDex.UpdateUserInfoListener() {
            @Override
            public void userInfoUpdateSucceeded() {
                // The SDK callbacks are handed to the main thread before they touch any view.
                Util.runOnMainThread(new Util.MainThreadListener() {
                    @Override
                    public void executeOnMainThread() {
                        // The override is cleared before loadData so the display comes from the
                        // cached user data, not from the stale static value.
                        AccountView_Signatures.signature = null;

                        loadData(false, null);

                        AccountView_Signatures.this.dialogLayerView.buildOutAnimated(true, null);

                        if(AccountView_Signatures.this.listener != null && AccountView_Signatures.this.listener.get() != null) {
                            BannerNotification notification = new BannerNotification(getContext().getResources().getString(R.string.signatureUpdateSucceeded), "C", BannerNotification.DISPLAY_DURATION_SHORT, BannerNotification.Type.CONFIRMATION, null);
                            AccountView_Signatures.this.listener.get().accountViewSignatures_signatureUpdateDidSucceed(AccountView_Signatures.this, notification);
                        }
                    }
                });
            }

            @Override
            public void userInfoUpdateFailed(com.renbedex.sdk.utility.Error error) {
                Util.runOnMainThread(new Util.MainThreadListener() {
                    @Override
                    public void executeOnMainThread() {
                        // After loadData, showing a signature enables delete regardless of the
                        // connection, so manageNetworkConnection reapplies the offline state where
                        // needed.
                        loadData(false, null);
                        manageNetworkConnection(false, null);

                        AccountView_Signatures.this.dialogLayerView.buildOutAnimated(true, null);

                        if(AccountView_Signatures.this.listener != null && AccountView_Signatures.this.listener.get() != null) {
                            BannerNotification notification = new BannerNotification(getContext().getResources().getString(R.string.generalErrorSignature), "a", BannerNotification.DISPLAY_DURATION_SHORT, BannerNotification.Type.WARNING, null);
                            AccountView_Signatures.this.listener.get().accountViewSignatures_signatureUpdateDidFail(AccountView_Signatures.this, notification);
                        }
                    }
                });
            }
        });
    }

    @Nullable
    private User getUpdatedData() {
        // The signature is set on the User returned by getCachedUserInfo, and that same object is
        // returned to be sent.
        User userInfo = RenbeDex.getInstance().getCachedUserInfo();
        if(userInfo == null) {
            return null;
        }
        // Only the hand-drawn field of the new Signature is set; fields of the user's previous
        // Signature are not carried over.
        Signature sign = new Signature();

        String signature = this.captureView.getSignature();
        // When the capture view reports the exact literal checked here, an empty string is stored;
        // any other string is stored as is. getSignature must not return null here, since equals
        // is called on its result.
        sign.setHandDrawn((signature.equals("!0_0") ? "" : signature));

        userInfo.setSignature(sign);

        return userInfo;
    }



    /**
     * captureView.clear runs only after the hide transition completes, so the drawing is not wiped
     * while still on screen. This path reports a second change after presentHandwrittenSignature's
     * own report, subject to the same guard.
     */
    private void clearHandDrawnSignature(@Nullable final Runnable completion) {
        presentHandwrittenSignature(null, true, new Runnable() {
            @Override
            public void run() {
                AccountView_Signatures.this.changes = true;

                AccountView_Signatures.this.captureView.clear();
                if(AccountView_Signatures.this.enableReportOfChanges && AccountView_Signatures.this.listener != null && AccountView_Signatures.this.listener.get() != null) {
                    AccountView_Signatures.this.listener.get().accountViewSignatures_signaturesViewDidChange(AccountView_Signatures.this);
                }

                if(completion != null) {
                    completion.run();
                }
            }
        });
    }



    @Override
    public void onClick(View view) {
        // Both the prompt and the shown signature ask the listener to capture a new signature;
        // taps on the background only hide the soft keyboard.
        switch (view.getId()) {
            case R.id.accountViewSignatures_backgroundView:
                Util.hideSoftKeyboard(this);
                break;
            case R.id.accountViewSignatures_tapToSignTextView:
                if(this.listener != null && this.listener.get() != null) {
                    this.listener.get().accountViewSignatures_captureNewSignatureRequested(this);
                }
                break;
            case R.id.accountViewSignatures_captureSignatureView:
                if(this.listener != null && this.listener.get() != null) {
                    this.listener.get().accountViewSignatures_captureNewSignatureRequested(this);
                }
                break;
            case R.id.accountViewSignatures_deleteButton:
                presentWarningDialog();
                break;
            default:
                break;
        }
    }



    /**
     * No value-entry dialogs are opened by this view, so entered values are ignored.
     */
    @Override
    public void dialogLayerView_onValueEntered(@Nullable View dialogView, @Nullable Object value, @Nullable Field field, @Nullable String tag) { }

    @Override
    public void dialogLayerView_onConfirmButtonTapped(@Nullable View dialogView, @Nullable Field field, @Nullable String tag) {
        // Marked before the dialog animation starts, so hasChanges is already true while the
        // delete sequence is still running.
        this.changes = true;

        // Sequence: hide the dialog, log the delete event, fade out and clear the signature, then
        // onConfirmAction sends the update from the clear's completion.
        this.dialogLayerView.buildOutAnimated(true, new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.ACCOUNT_SIGNATURE_DELETE);
                clearHandDrawnSignature(new Runnable() {
                    @Override
                    public void run() {
                        onConfirmAction();
                    }
                });

                // Runs right after the clear starts, well before its completion calls
                // onConfirmAction, so any loadData after the update no longer sees the override.
                signature = null;
            }
        });

    }

    @Override
    public void dialogLayerView_onCancelButtonTapped(@Nullable View dialogView, @Nullable Field field, @Nullable String tag) {
        // Cancelling only dismisses the dialog and leaves the signature and the changes flag
        // untouched.
        this.dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void dialogLayerView_onTapOnDarkCover() {
        // A tap on the dark cover is treated the same as cancel.
        this.dialogLayerView.buildOutAnimated(true, null);
    }
}
