/*
 * Wraps an AccountViewPhone in a tablet frame that adds a title, a close button and a confirm
 * button. Construction inflates the layout, looks up the child views, applies fonts, and registers
 * this view as the click listener for both buttons and as the inner view's listener. Most events
 * from the inner view are relayed to a weakly held AccountViewTabletListener, with this view
 * passed as the source. The one piece of state it adds is whether the confirm button is enabled;
 * page-change and change notifications from the inner view re-check it, and a confirm tap turns it
 * off. Until setListener is called, events meant for the outer listener are dropped.
 */
package com.renbedex.app.user_interface.account;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.app.models.PasswordConditions;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.ui.custom_views_and_fragments.banner_notification.BannerNotification;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

/**
 * Acts as an adapter: it listens to its own buttons and to the embedded AccountViewPhone, and
 * turns both into AccountViewTabletListener calls.
 */
public class AccountViewTablet extends LinearLayout implements View.OnClickListener, AccountViewPhone.AccountViewPhoneListener
{
    //------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------
    public interface AccountViewTabletListener
    {
        void accountViewTablet_captureSignatureRequested(AccountViewTablet accountViewTablet);
        void accountViewTablet_closeButtonAction(AccountViewTablet accountViewTablet);
        void accountViewTablet_logOutButtonAction(AccountViewTablet accountViewTablet);
        /**
         * Called only after the confirm button has been refreshed for the new page, so the
         * listener sees the updated button state.
         */
        void accountViewTablet_pageChanged(AccountViewTablet accountViewTablet);
        /**
         * The conditions object from the inner view is forwarded as received.
         */
        void accountViewTablet_passwordHelpViewRequested(AccountViewTablet accountViewTablet, PasswordConditions passwordConditions);
        /**
         * The banner may be null and is passed on without any check or substitution.
         */
        void accountViewTablet_updateFailed(AccountViewTablet accountViewTablet, @Nullable BannerNotification errorBanner);
        void accountViewTablet_updateSucceeded(AccountViewTablet accountViewTablet, @Nullable BannerNotification successBanner);
    }

    //------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------
    private final long ANIMATION_DURATION = 250;

    /**
     * Held weakly so this view does not keep its listener alive. Once the listener is collected,
     * get() returns null and every relay below skips the call.
     */
    private WeakReference<AccountViewTabletListener> listener;

    private Button confirmButton;
    private Button closeButton;
    private AccountViewPhone accountView;
    private TextView titleTextView;

    /**
     * Tracks the button's state so the enable and disable helpers can skip repeat animations. It
     * starts false to match the unanimated disable applied in setupUI.
     */
    private boolean confirmButtonEnabled = false;

    //==================================================================================================================
    //region Constructors
    //==================================================================================================================
    public AccountViewTablet(Context context)
    {
        super(context);
        // Each constructor calls initialize only after super has run, because inflating into this
        // layout needs a fully built parent view.
        this.initialize(context);
    }

    //------------------------------------------------------------------------------------------------------------------
    public AccountViewTablet(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        this.initialize(context);
    }

    //------------------------------------------------------------------------------------------------------------------
    public AccountViewTablet(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.initialize(context);
    }

    //------------------------------------------------------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AccountViewTablet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initialize(context);
    }
    //endregion


    //==================================================================================================================
    //region Public
    //==================================================================================================================
    public void setListener(AccountViewTabletListener listener)
    {
        this.listener = new WeakReference<>(listener);
    }

    //------------------------------------------------------------------------------------------------------------------
    public @Nullable View getPresentedView()
    {
        // Passes straight through to the inner view, which decides which view, if any, is
        // currently shown.
        return this.accountView.getPresentedView();
    }
    //endregion


    //==================================================================================================================
    //region Initialization
    //==================================================================================================================
    private void initialize(Context context)
    {
        // In the layout editor preview, nothing is inflated or wired, so every view field stays
        // null.
        if (this.isInEditMode())
        {
            return;
        }
        

        // The order matters: setupUI and setupListeners both use the fields that getReferences
        // fills in.
        this.getReferences(context);
        this.setupUI();
        this.setupListeners();
    }

    //------------------------------------------------------------------------------------------------------------------
    private void getReferences(Context context)
    {
        // Passing this as the root attaches the inflated children to this LinearLayout. The call
        // returns this same root, so the lookups below search the new hierarchy.
        View contentView = View.inflate(context, R.layout.view_account_tablet, this);

        this.closeButton = contentView.findViewById(R.id.accountViewTablet_closeButton);
        this.titleTextView = contentView.findViewById(R.id.accountViewTablet_titleTextView);
        this.confirmButton = contentView.findViewById(R.id.accountViewTablet_confirmButton);
        // The view with this id must be an AccountViewPhone, because the generic findViewById
        // casts it to the field's type.
        this.accountView = contentView.findViewById(R.id.accountViewTablet_restOfContent);
    }

    //------------------------------------------------------------------------------------------------------------------
    private void setupListeners()
    {
        this.closeButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.accountView.setListener(this);
    }

    //------------------------------------------------------------------------------------------------------------------
    private void setupUI()
    {
        // A font is applied only if it loads; if it returns null, the buttons and title keep their
        // default typefaces.
        Typeface eslFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (eslFont != null)
        {
            this.closeButton.setTypeface(eslFont);
            this.confirmButton.setTypeface(eslFont);
        }
        Typeface robotoFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoFont != null)
        {
            this.titleTextView.setTypeface(robotoFont);
        }
        // Starts disabled with no animation, matching the initial false in confirmButtonEnabled.
        Util.disableButtonAnimated(this.confirmButton, false, this.ANIMATION_DURATION);
    }
    //endregion


    //==================================================================================================================
    //region Generic Button Actions
    //==================================================================================================================
    private void enableConfirmButtonAnimated(boolean animated)
    {
        // Already enabled: return before animating again. The flag is set only after the animation
        // has started.
        if (this.confirmButtonEnabled)
        {
            return;
        }
        Util.enableButtonAnimated(this.confirmButton, animated, this.ANIMATION_DURATION);
        this.confirmButtonEnabled = true;
    }

    //------------------------------------------------------------------------------------------------------------------
    private void disableConfirmButtonAnimated(boolean animated)
    {
        // Mirror of the enable guard. Returns early when the button is already disabled, so a
        // confirm tap on a disabled button does not animate twice.
        if (!this.confirmButtonEnabled)
        {
            return;
        }
        Util.disableButtonAnimated(this.confirmButton, animated, this.ANIMATION_DURATION);
        this.confirmButtonEnabled = false;
    }

    //------------------------------------------------------------------------------------------------------------------
    private void manageConfirmButtonAnimated(boolean animated)
    {
        // The button is enabled only when the inner view has unsaved changes and the device is
        // connected. For example, hasChanges true while offline gives false, so the button is
        // disabled.
        boolean enableConfirmButton = this.accountView.hasChanges();

        // enable only if connected
        enableConfirmButton = Reachability.getSharedInstance().isConnected()
                ? enableConfirmButton
                : false;
        // Both paths rely on the guarded helpers, so calling this repeatedly with the same outcome
        // triggers no new animation.
        if (enableConfirmButton)
        {
            this.enableConfirmButtonAnimated(animated);
        }
        else
        {
            this.disableConfirmButtonAnimated(animated);
        }
    }
    //endregion


    //==================================================================================================================
    //region OnClickListener Implementation
    //==================================================================================================================
    @Override
    public void onClick(View view)
    {
        // Dispatches on view id; clicks from any other view fall through with no effect.
        switch (view.getId())
        {
            case R.id.accountViewTablet_closeButton:
                /**************************************************************************************************
                 **************************************************************************************************
                 * CLOSE BUTTON                                                                                   *
                 **************************************************************************************************
                 **************************************************************************************************/

                if (this.listener != null && this.listener.get() != null)
                {
                    // The close request goes only to the outer listener; this view does not hide
                    // or remove itself.
                    this.listener.get().accountViewTablet_closeButtonAction(this);
                }
                break;

            // The inner view runs its confirm action first, and then the button is disabled. It
            // comes back only when a later hasChanges or pageChanged callback finds changes while
            // the device is connected.
            case R.id.accountViewTablet_confirmButton:
                /**************************************************************************************************
                 **************************************************************************************************
                 * CONFIRM BUTTON                                                                                 *
                 **************************************************************************************************
                 **************************************************************************************************/

                this.accountView.confirmButtonAction();
                // will disable the button
                this.disableConfirmButtonAnimated(true);
                break;
        }
    }
    //endregion


    //==================================================================================================================
    //region AccountViewPhoneListener Implementation
    //==================================================================================================================
    @Override
    public void accountViewPhone_logOutButtonAction(AccountViewPhone accountViewPhone)
    {
        // Log-out comes from inside the inner view and is forwarded unchanged, with this view as
        // the source.
        if (this.listener != null && this.listener.get() != null)
        {
            this.listener.get().accountViewTablet_logOutButtonAction(this);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void accountViewPhone_pageChanged(AccountViewPhone accountViewPhone)
    {
        // The button is refreshed before the listener is told, because a new page may have a
        // different change state.
        this.manageConfirmButtonAnimated(true);
        if (this.listener != null && this.listener.get() != null)
        {
            this.listener.get().accountViewTablet_pageChanged(this);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void accountViewPhone_hasChanges(AccountViewPhone accountViewPhone)
    {
        // Change notifications are handled here and not forwarded; they only re-check whether
        // confirm should be available.
        this.manageConfirmButtonAnimated(true);
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void accountViewPhone_updateFailed(AccountViewPhone accountViewPhone, @Nullable BannerNotification errorBanner)
    {
        // Update failures are forwarded together with whatever banner the inner view produced,
        // including null.
        if (this.listener != null && this.listener.get() != null)
        {
            this.listener.get().accountViewTablet_updateFailed(this, errorBanner);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void accountViewPhone_updateSucceeded(AccountViewPhone accountViewPhone, @Nullable BannerNotification successBanner)
    {
        // Success is forwarded the same way. The confirm button is not re-checked here; that waits
        // for the next change or page callback.
        if (this.listener != null && this.listener.get() != null)
        {
            this.listener.get().accountViewTablet_updateSucceeded(this, successBanner);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void accountViewPhone_passwordHelpViewRequested(AccountViewPhone accountViewPhone, PasswordConditions conditions)
    {
        // Password help is relayed with the inner view's conditions, so the outer listener can
        // show them.
        if (this.listener != null && this.listener.get() != null)
        {
            this.listener.get().accountViewTablet_passwordHelpViewRequested(this, conditions);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void accountViewPhone_captureSignatureRequested(AccountViewPhone accountViewPhone)
    {
        // Signature capture is relayed without arguments other than the source, so the outer
        // listener handles the capture itself.
        if (this.listener != null && this.listener.get() != null)
        {
            this.listener.get().accountViewTablet_captureSignatureRequested(this);
        }
    }
    //endregion
}
