/*
 * Shows a password-change form with current, new and confirmation fields, checks them locally,
 * then sends the change through RenbeDex.updatePassword and reports the outcome. Text watchers
 * keep a dirty flag and a strength bar up to date, and notify a weakly held listener on every
 * edit. confirmAction runs both local checks, shows a blocking message and handles the
 * asynchronous success or failure callback. On tablets a failure is shown in an inline banner
 * whose height is animated; on phones the banner notification is handed to the listener instead.
 * Editing is enabled only while the network is reachable, and a local broadcast receiver keeps
 * this current while the view is attached.
 */
package com.renbedex.app.user_interface.account;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.BlockingMessageView;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.models.PasswordConditions;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.ui.custom_views_and_fragments.banner_notification.BannerNotification;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * The view is its own editor-action listener for the confirmation field and its own click listener
 * for the info button, title and content area, so onEditorAction and onClick dispatch for all of
 * them.
 */
public class AccountView_PasswordUpdate extends LinearLayout implements TextView.OnEditorActionListener, View.OnClickListener
{
    /**
     * Length in milliseconds of every field shake and every banner height animation in this view.
     */
    private long ANIMATION_DURATION = 150;
    
    private LinearLayout    contentView;
    private TextView        titleLabel;
    private EditText        oldPasswordEditText;
    private EditText        newPasswordEditText;
    private EditText        confirmPasswordEditText;
    private View            oldPasswordErrorView;
    private View            newPasswordErrorView;
    private View            confirmPasswordErrorView;
    private View            newPasswordStrengthBar;
    /**
     * Read again from the new-password field's width on every non-empty edit, so the full bar
     * always matches the field's current width.
     */
    private int             strengthBarInitialWidth;
    private LinearLayout    oldPasswordLayout;
    private FrameLayout     newPasswordLayout;
    private LinearLayout    confirmPasswordLayout;
    private Button          infoBtn;
    /**
     * The banner views are looked up only on tablets and stay null on phones, so every use of them
     * is guarded by Util.isTablet().
     */
    private LinearLayout   bannerBlock;
    private TextView bannerIcon;
    private TextView    bannerTextView;
    private BlockingMessageView     blockingMessageView;
    
    /**
     * Replaced on each non-empty new-password edit and handed to the help view, so the help always
     * reflects the latest typed value; the initial instance covers a help request made before any
     * typing.
     */
    private PasswordConditions passwordConditions = new PasswordConditions();
    
    /**
     * True after any edit to any of the three fields, and false again only after a successful
     * update has cleared them.
     */
    private boolean     hasChanges;
    /**
     * Held weakly so this view does not keep its owner alive; each use checks both the reference
     * and get(), so callbacks are simply skipped if setListener was never called or the listener
     * was collected.
     */
    private WeakReference<AccountView_PasswordUpdateListener> listener;
    
    public AccountView_PasswordUpdate (Context context)
    {
        super(context);
        initialize(context);
    }

    public AccountView_PasswordUpdate (Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public AccountView_PasswordUpdate (Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AccountView_PasswordUpdate (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    //
    // Initialization
    //
    private void initialize (Context context)
    {
        // Order matters: both later steps dereference the fields that getReferences assigns.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences (Context context)
    {
        // Passing this as the root attaches the inflated layout directly to this LinearLayout, so
        // the lookups below search the view's own children.
        View view               = inflate(context, R.layout.view_account_password_change, this);

        titleLabel              = view.findViewById(R.id.view_account_password_title);
        contentView             = view.findViewById(R.id.view_account_password_content);

        oldPasswordEditText     = view.findViewById(R.id.view_account_password_current_password);
        newPasswordEditText     = view.findViewById(R.id.view_account_password_new_password);
        confirmPasswordEditText = view.findViewById(R.id.view_account_password_confirm_password);

        oldPasswordErrorView        = view.findViewById(R.id.view_account_password_old_password_error);
        newPasswordErrorView        = view.findViewById(R.id.view_account_password_new_password_error);
        confirmPasswordErrorView    = view.findViewById(R.id.view_account_password_confirm_password_error);
        newPasswordStrengthBar      = view.findViewById(R.id.view_account_password_new_password_strength_bar);

        oldPasswordLayout       = view.findViewById(R.id.view_account_password_old_layout);
        newPasswordLayout       = view.findViewById(R.id.view_account_password_new_layout);
        confirmPasswordLayout   = view.findViewById(R.id.view_account_password_confirm_layout);

        blockingMessageView     = view.findViewById(R.id.view_account_password_blockingMessageView);

        // Only on tablet devices
        if (Util.isTablet())
        {
            bannerBlock = view.findViewById(R.id.view_account_password_bannerView);
            bannerIcon = view.findViewById(R.id.view_account_password_bannerIcon);
            bannerTextView = view.findViewById(R.id.view_account_password_bannerTextView);
        }

        infoBtn                 = view.findViewById(R.id.view_account_password_info_btn);
    }

    private void setupListeners ()
    {
        oldPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit sets this flag, including the programmatic setText("") calls after a
                // successful update. The success callback resets it to false after those calls.
                hasChanges = true;
                if (listener != null && listener.get() != null)
                {
                    listener.get().accountView_passwordFieldChange(AccountView_PasswordUpdate.this);
                }
            }
        });
        
        newPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any change to the new password removes mismatch errors left by a previous
                // confirm attempt.
                newPasswordErrorView.setVisibility(View.INVISIBLE);
                confirmPasswordErrorView.setVisibility(View.INVISIBLE);
                // An empty field hides the bar instead of showing a zero-strength width.
                if (s.length() == 0) {
                    newPasswordStrengthBar.setVisibility(View.INVISIBLE);
                } else {
                    // If the field has not been laid out yet its width is 0, and the bar then gets
                    // width 0 whatever the strength.
                    strengthBarInitialWidth = newPasswordEditText.getWidth();
                    passwordConditions      = PasswordConditions.validatePassword(s.toString(), passwordConditions);
                    FrameLayout.LayoutParams strengthBarParams  = (FrameLayout.LayoutParams)newPasswordStrengthBar.getLayoutParams();

                    // Bar width scales with strength; for a field 800 px wide: STRONG 800, MEDIUM
                    // 800*3/4 = 600, WEAK 400, VERY_WEAK and NOT_ALLOWED 200. Integer division
                    // rounds down, so for 801 px MEDIUM is 2403/4 = 600.
                    switch (passwordConditions.passwordStrength)
                    {
                        case STRONG:
                            newPasswordStrengthBar.setVisibility(View.VISIBLE);
                            strengthBarParams.width = strengthBarInitialWidth;
                            newPasswordStrengthBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.greenCheckMarkColor));
                            break;
                            
                        case MEDIUM:
                            newPasswordStrengthBar.setVisibility(View.VISIBLE);
                            strengthBarParams.width = (strengthBarInitialWidth * 3) / 4;
                            newPasswordStrengthBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orangeColor));
                            break;
                            
                        case WEAK:
                            newPasswordStrengthBar.setVisibility(View.VISIBLE);
                            strengthBarParams.width = strengthBarInitialWidth / 2;
                            newPasswordStrengthBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.textColorRed));
                            break;
                        
                        case VERY_WEAK:
                        case NOT_ALLOWED:
                            newPasswordStrengthBar.setVisibility(View.VISIBLE);
                            strengthBarParams.width = strengthBarInitialWidth / 4;
                            newPasswordStrengthBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.textColorRed));
                            break;
                            
                        // Any other strength leaves the bar's width, colour and visibility as they
                        // were from the previous edit.
                        default:
                            break;
                    }
                    // Writing the params back is what applies the new width; changing the width
                    // field alone would not trigger a relayout.
                    newPasswordStrengthBar.setLayoutParams(strengthBarParams);
                    newPasswordStrengthBar.requestLayout();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                hasChanges = true;
                if (listener != null && listener.get() != null)
                {
                    listener.get().accountView_passwordFieldChange(AccountView_PasswordUpdate.this);
                }
            }
        });
        
        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                hasChanges = true;
                if (listener != null && listener.get() != null)
                {
                    listener.get().accountView_passwordFieldChange(AccountView_PasswordUpdate.this);
                }
            }
        });
        
        // Only the confirmation field handles keyboard actions, so Done there submits the form;
        // the other two fields use the default IME behaviour.
        confirmPasswordEditText.setOnEditorActionListener(this);
        
        infoBtn.setOnClickListener(this);
        // The title and content area are registered only so that taps on them reach onClick's else
        // branch and hide the keyboard.
        titleLabel.setOnClickListener(this);
        contentView.setOnClickListener(this);
    }

    private void setupUI ()
    {
        Typeface regularFont = Util.getFontFromResources(R.raw.roboto_regular);
        oldPasswordEditText.setTypeface(regularFont);
        newPasswordEditText.setTypeface(regularFont);
        confirmPasswordEditText.setTypeface(regularFont);

        if (Util.isTablet()) {
            bannerTextView.setTypeface(regularFont);
        }
        
        oldPasswordErrorView.setVisibility(View.INVISIBLE);
        newPasswordErrorView.setVisibility(View.INVISIBLE);
        confirmPasswordErrorView.setVisibility(View.INVISIBLE);
        newPasswordStrengthBar.setVisibility(View.INVISIBLE);

        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        infoBtn.setTypeface(iconFont);
        if (Util.isTablet()) {
            bannerIcon.setTypeface(iconFont);
        }
        
        // Sets the starting state from current reachability; later changes arrive only through the
        // broadcast receiver while the view is attached.
        enableEditing(Reachability.getSharedInstance().isConnected());
        // Collapses the tablet banner to height 0 at once, so it starts hidden; on phones this
        // returns immediately.
        hideBanner(false, null);
    }

    //
    // Public interface
    //
    public boolean hasChanges ()
    {
        // Lets the owner tell whether the user has unsaved input, for example before leaving the
        // screen.
        return hasChanges;
    }
    
    public void setListener (AccountView_PasswordUpdateListener listener)
    {
        this.listener = new WeakReference<>(listener);
    }
    
    //
    // UI actions
    //

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registering here and unregistering in onDetachedFromWindow keeps the pair balanced for
        // each attach. The action string must match exactly the one the broadcaster sends, or
        // editing state is never refreshed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                networkChangedListener, new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkChangedListener);
    }

    /**
     * Compares the exact strings, case-sensitively; two empty fields count as matching and return
     * true. The strength bar is hidden on both outcomes.
     */
    public boolean validateConfirmPassword ()
    {
        if (newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString()))
        {
            newPasswordErrorView.setVisibility(View.INVISIBLE);
            confirmPasswordErrorView.setVisibility(View.INVISIBLE);

            newPasswordStrengthBar.setVisibility(View.INVISIBLE);
            return true;
        }
        else
        {
            newPasswordErrorView.setVisibility(View.VISIBLE);
            // Each failing field's layout is shaken sideways by 10 dp over ANIMATION_DURATION,
            // next to its error marker.
            ViewUtil.shakeView(newPasswordLayout, Util.convertDpToPixel(10.0f), ANIMATION_DURATION, null);
            confirmPasswordErrorView.setVisibility(View.VISIBLE);
            ViewUtil.shakeView(confirmPasswordLayout, Util.convertDpToPixel(10.0f), ANIMATION_DURATION, null);

            newPasswordStrengthBar.setVisibility(View.INVISIBLE);
            return false;
        }
    }
    
    public boolean validateOldPassword ()
    {
        // Only emptiness is checked here; any non-empty text, including spaces, passes, and
        // correctness is left to the server.
        if (oldPasswordEditText.getText().length() == 0)
        {
            oldPasswordErrorView.setVisibility(View.VISIBLE);
            ViewUtil.shakeView(oldPasswordLayout, Util.convertDpToPixel(10.0f), ANIMATION_DURATION, null);
            return false;
        }
        else
        {
            oldPasswordErrorView.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    public void confirmAction ()
    {
        Util.hideSoftKeyboard(this);

        // Because && short-circuits, an empty current password stops before the match check, so
        // new and confirmation errors are not shown on that attempt.
        if (validateOldPassword() && validateConfirmPassword())
        {
            // The blocking message covers the form during the asynchronous request; both callbacks
            // below hide it first.
            blockingMessageView.show(getContext().getResources().getString(R.string.msg_updating), true, null);

            // Captured before the request so the success callback stores the value that was
            // actually sent, even if the field changes meanwhile.
            final String    newPassword = newPasswordEditText.getText().toString();
            RenbeDex.getInstance().updatePassword(oldPasswordEditText.getText().toString(), newPassword, new RenbeDex.UpdatePasswordListener()
            {
                @Override
                public void passwordUpdateSucceeded()
                {
                    blockingMessageView.hide(true, null);

                    // A failure while storing the credentials is only printed; the fields are
                    // still cleared and the listener is still informed.
                    try {
                        try {
                            // Re-saves the last logged-in email with the new password so stored
                            // credentials stay valid after the change.
                            UserData.storeLoggedInUserDetails(UserData.lastLoggedInUserData().getEmail(), newPassword);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        oldPasswordEditText.setText("");
                        newPasswordEditText.setText("");
                        confirmPasswordEditText.setText("");
                        // This must come after the three setText calls, because each of them fires
                        // a watcher that sets the flag back to true.
                        hasChanges = false;
                        // Notified once more so the listener, which has just seen three change
                        // events with the flag true, now reads hasChanges() as false.
                        if (listener != null && listener.get() != null) {
                            listener.get().accountView_passwordFieldChange(AccountView_PasswordUpdate.this);
                        }
                        // The success notification goes to the listener on tablets too; the inline
                        // banner is used only for failures.
                        BannerNotification notification = new BannerNotification(
                                getResources().getString(R.string.password_update_succeeded),
                                "N", BannerNotification.DISPLAY_DURATION_SHORT, BannerNotification.Type.CONFIRMATION, null);
                        if (listener != null && listener.get() != null) {
                            listener.get().accountView_passwordChangeDidSucceed(AccountView_PasswordUpdate.this, notification);
                        }
                    } catch (Exception e) {
                        // The outer catch covers the resets, banner creation and listener calls;
                        // if one throws, the later steps in the block are skipped.
                        e.printStackTrace();
                    }
                }

                @Override
                public void passwordUpdateFailed(com.renbedex.sdk.utility.Error error)
                {
                    blockingMessageView.hide(true, null);

                    // Stays null for any error code not matched below, so a tablet shows no banner
                    // and a phone listener receives null.
                    BannerNotification notification = null;
                    // Network error
                    if (error.getCode() >= -1000 && error.getCode() < -900)
                    {
                        // A network failure also marks the current-password field, in the same way
                        // as a wrong password.
                        oldPasswordErrorView.setVisibility(View.VISIBLE);
                        ViewUtil.shakeView(oldPasswordLayout, Util.convertDpToPixel(10.0f), ANIMATION_DURATION, null);

                        notification = new BannerNotification(
                                getResources().getString(R.string.network_error),
                                "@", BannerNotification.DISPLAY_DURATION_SHORT, BannerNotification.Type.WARNING, null);
                    }
                    // Wrong password
                    else if (error.getCode() == com.renbedex.sdk.utility.Error.PASSWORD_WRONG_ERROR)
                    {
                        oldPasswordErrorView.setVisibility(View.VISIBLE);
                        ViewUtil.shakeView(oldPasswordLayout, Util.convertDpToPixel(10.0f), ANIMATION_DURATION, null);

                        notification = new BannerNotification(
                                getResources().getString(R.string.wrong_password_error),
                                "a", BannerNotification.DISPLAY_DURATION_SHORT, BannerNotification.Type.WARNING, null);
                    }

                    // Password not complex enough
                    else if (error.getCode() == com.renbedex.sdk.utility.Error.PASSWORD_NOT_STRONG_ENOUGH_ERROR)
                    {
                        newPasswordErrorView.setVisibility(View.VISIBLE);
                        ViewUtil.shakeView(newPasswordLayout, Util.convertDpToPixel(10.0f), ANIMATION_DURATION, null);
                        confirmPasswordErrorView.setVisibility(View.VISIBLE);
                        ViewUtil.shakeView(confirmPasswordLayout, Util.convertDpToPixel(10.0f), ANIMATION_DURATION, null);

                        notification = new BannerNotification(
                                getResources().getString(R.string.password_not_complex_enough_error),
                                "a", BannerNotification.DISPLAY_DURATION_SHORT, BannerNotification.Type.WARNING, null);
                    }

                    // Tablets show the failure inline; phones leave presentation to the listener.
                    // Nothing is done on a phone when no listener is set.
                    if (Util.isTablet()) {
                        showBanner(notification, true, null);
                    } else if (listener != null && listener.get() != null) {
                        listener.get().accountView_passwordChangeDidFail(AccountView_PasswordUpdate.this, notification);
                    }
                }
            });
        }
    }
    
    /**
     * Hides the keyboard before the help view opens and passes the conditions from the most recent
     * new-password edit.
     */
    public void infoBtnAction ()
    {
        Util.hideSoftKeyboard(this);
        if (listener != null && listener.get() != null)
        {
            listener.get().accountView_passwordHelpViewRequested(this, passwordConditions);
        }
    }
    
    //
    // TextView.OnEditorActionListener implementation
    //
    @Override
    public boolean onEditorAction (TextView v, int actionId, KeyEvent event)
    {
        // Returning false below leaves the action unconsumed, so TextView's default handling still
        // runs for Next and Done.
        if (actionId == EditorInfo.IME_ACTION_NEXT)
        {
            // DO nothing
        }
        else if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            confirmAction();
            Util.hideSoftKeyboard(this);
        }
        
        return false;
    }

    //
    // OnClickListener
    //
    @Override
    public void onClick (View v)
    {
        // Only the info button is told apart by id; the title, the content area and any other view
        // fall through to hiding the keyboard.
        if (v.getId() == R.id.view_account_password_info_btn)
        {
            infoBtnAction();
            // Logged after the listener call, so the help request reaches the listener even if
            // tracking fails.
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ACCOUNT_PASSWORD_HELP_BUTTON);
        }
        else
        {
            Util.hideSoftKeyboard(this);
        }
    }

    //
    // Helpers
    //
    private BroadcastReceiver networkChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The intent's contents are ignored; the current state is always read again from the
            // shared Reachability instance.
            boolean hasNetworkConnection = Reachability.getSharedInstance().isConnected();
            enableEditing(hasNetworkConnection);
        }
    };

    /**
     * Only the three text fields are toggled; the info button stays usable while offline.
     */
    private void enableEditing (boolean enable)
    {
        oldPasswordEditText.setEnabled(enable);
        newPasswordEditText.setEnabled(enable);
        confirmPasswordEditText.setEnabled(enable);
    }

    private void showBanner (@Nullable final BannerNotification notification, final boolean animated, @Nullable final Runnable completion)
    {
        // Guards against the banner views being null on phones, and a null notification means
        // there is nothing to show.
        if (!Util.isTablet() || notification == null) return;

        // Fixed open height of 52 dp converted to pixels; hideBanner collapses it to 0.
        final int bannerHeight = (int) Util.convertDpToPixel(52f);

        bannerBlock.setBackgroundColor(notification.getType().getBackgroundColor(getContext()));
        bannerTextView.setTextColor(notification.getType().getTextColor(getContext()));
        bannerTextView.setText(notification.getMessage());
        bannerIcon.setText(notification.getIcon());
        bannerIcon.setTextColor(notification.getType().getTextColor(getContext()));

        // Shared by the animated and immediate paths: it fixes the final height, schedules an
        // automatic hide when the display duration is positive, then runs the completion.
        final Runnable endAction = new Runnable() {
            @Override
            public void run()
            {
                bannerBlock.getLayoutParams().height = bannerHeight;
                bannerBlock.requestLayout();
                if (notification.getDisplayDuration() > 0) {
                    Util.runAfterDelay(notification.getDisplayDuration(), new Runnable() {
                        @Override
                        public void run() {
                            hideBanner(true, null);
                        }
                    });
                }
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // Animates from whatever height the banner has now, so a banner already open at 52 dp
            // animates from 52 to 52 and only refreshes its content and timer.
            ValueAnimator animator = ValueAnimator.ofInt(bannerBlock.getLayoutParams().height, bannerHeight);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    bannerBlock.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                    bannerBlock.requestLayout();
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            animator.start();
        } else {
            endAction.run();
        }
    }

    private void hideBanner (boolean animated, @Nullable final Runnable completion)
    {
        if (!Util.isTablet()) return;

        final Runnable endAction = new Runnable() {
            @Override
            public void run()
            {
                // A height of 0 is how the banner is hidden; its visibility is never changed.
                bannerBlock.getLayoutParams().height = 0;
                bannerBlock.requestLayout();
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // Animates from the current height down to 0, so hiding an already collapsed banner
            // animates from 0 to 0.
            ValueAnimator animator = ValueAnimator.ofInt(bannerBlock.getLayoutParams().height, 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    bannerBlock.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                    bannerBlock.requestLayout();
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // As in showBanner, a cancelled collapse still finishes at height 0 and runs
                    // the completion.
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            animator.start();
        } else {
            endAction.run();
        }
    }

    //
    // Listener declaration
    //
    public interface AccountView_PasswordUpdateListener
    {
        /**
         * Called after every text change in any field, including the clears after a success, and
         * once more after the flag is reset.
         */
        void accountView_passwordFieldChange (AccountView_PasswordUpdate view);
        /**
         * This is called after a successful update, once the fields are cleared and storing the
         * new credentials has been attempted.
         */
        void accountView_passwordChangeDidSucceed(AccountView_PasswordUpdate view, @Nullable BannerNotification notification);
        /**
         * Called only on phones, after a failed update; the notification is null for error codes
         * this view does not recognise.
         */
        void accountView_passwordChangeDidFail (AccountView_PasswordUpdate view, @Nullable BannerNotification notification);
        /**
         * Receives the strength result of the latest non-empty new-password edit, or the initial
         * empty conditions if none was made.
         */
        void accountView_passwordHelpViewRequested (AccountView_PasswordUpdate view, PasswordConditions conditions);
    }
}
