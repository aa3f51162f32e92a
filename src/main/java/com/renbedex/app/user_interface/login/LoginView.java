/*
 * Inflates the login screen into this FrameLayout, checks the email, password and selected
 * instance, and runs the login through AppUserViewModel. Results and taps go to a weakly held
 * LoginViewListener. A shared TextWatcher re-validates after every edit and animates the login
 * button to match. A local connectivity broadcast, registered only while the view is attached,
 * dims the inputs and expands a banner when offline. The view switches between a credential form
 * and a fingerprint mode with chained ValueAnimators that slide the instance block by a distance
 * measured in onLayout. The flags showingFingerprintUI, isLoginButtonEnabled and loginInProgress
 * decide which checks apply, stop repeated button animations and block a second login while one is
 * running.
 */
package com.renbedex.app.user_interface.login;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.AppUserViewModel;
import com.renbedex.app.BlockingMessageView;
import com.renbedex.app.EnvironmentsViewModel;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.models.Country;
import com.renbedex.app.user_interface.settings.AppSettings;
import com.renbedex.app.utility.FingerPrintHelper;
import com.renbedex.sdk.AuthenticationListener;
import com.renbedex.sdk.backend.datastore.system.Account;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * This is a view for login screen
 */
public class LoginView extends FrameLayout implements View.OnClickListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener {
    /**
     * Duration in milliseconds for the field shakes, login button fades, scroll view fades, banner
     * height changes and fingerprint-mode transitions.
     */
    private long ANIMATION_DURATION = 250;
    /**
     * validatePassword rejects shorter input; for example "abcdefg" (7 characters) fails and
     * "abcdefgh" (8) passes.
     */
    private int MINIMUM_PASSWORD_LENGTH = 8;
    /**
     * Distance in pixels the instance block slides when switching between modes. Zero means it has
     * not been measured, so onLayout keeps measuring until it gets a nonzero value and then keeps
     * that value.
     */
    private float instanceBlockMovementY = 0f;
    /**
     * Held weakly, so the view does not keep the listener alive. Each callback site checks both
     * the reference and get() for null before calling.
     */
    private WeakReference<LoginViewListener> listener;
    /**
     * Set just before the login request goes out and cleared on success or failure.
     * loginButtonAction returns early while it is true, so repeated taps or Done presses do not
     * start a second request.
     */
    private boolean loginInProgress = false;
    private Button closeButton;
    private Button instanceButton;
    private Button loginButton;
    private Button termsAndConditionsButton;
    private Button privacyPolicyButton;
    private EditText emailEditText;
    private EditText passwordEditText;
    private LinearLayout background;
    private LinearLayout emailBlock;
    private LinearLayout passwordBlock;
    private LinearLayout touchIdBlock;
    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private TextView emailErrorTextView;
    private TextView passwordErrorTextView;
    private TextView instanceTextView;
    private TextView titleTextView;
    private TextView touchIdHintTextView;
    private TextView loginAnotherUserTextView;
    private TextView bannerIcon;
    private TextView bannerTextView;
    private View emailErrorBar;
    private View passwordErrorBar;
    private View termsAndConditionsDivider;
    private FrameLayout instanceBlock;
    private LinearLayout bannerBlock;
    private BlockingMessageView blockingMessageView;
    private ScrollView scrollView;
    /**
     * Tracks whether the login button is currently shown as enabled. The enable and disable
     * methods return early when the button is already in the requested state, so the per-keystroke
     * calls do not restart the button animation.
     */
    private boolean isLoginButtonEnabled = true;
    private FingerPrintHelper fingerprintHelper;
    /**
     * True while the fingerprint mode is shown. While it is set, validateAllFields checks only the
     * instance and the login button calls the fingerprint callback instead of the credential
     * login. The show and hide methods change it before their animations start.
     */
    private boolean showingFingerprintUI = false;
    /**
     * Text shown for the selected instance. Null means none is chosen, which disables the terms
     * and privacy buttons and makes the Done key ask the listener for an instance.
     */
    @Nullable
    private String currentInstance;
    /**
     * Attached to both edit texts. After every edit it runs the full validation for the current
     * mode and animates the login button to match.
     */
    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (validateAllFields()) {
                enableLoginButtonAnimated(true);
            } else {
                disableLoginButtonAnimated(true);
            }
        }
    };
    /**
     * Reads Reachability again on each broadcast instead of reading the intent, so the UI follows
     * the current connection state even if several broadcasts arrive.
     */
    private BroadcastReceiver networkChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUiForInternetChange(true, null);
        }
    };

    /**
     * Every constructor calls initialize after super, so all inflation and setup happen at
     * construction.
     */
    public LoginView(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public LoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * The four-argument FrameLayout constructor only exists from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Screen positions are only known after layout, so the slide distance for the fingerprint
     * transition is measured here instead of at construction.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // These stay null in the layout editor, where initialize inflates nothing, so measuring is
        // skipped.
        if (emailBlock == null || instanceBlock == null) {
            return;
        }

        // Example: if secondRow lays out at y=300 and firstRow at y=180, the distance is 120 px.
        // showFingerprintUI then animates the instance block from 0 to -120, and hideFingerprintUI
        // animates it from 0 to 120.
        if (instanceBlockMovementY == 0f) {
            if (firstRow == null || secondRow == null) {
                // Without the row layouts, measure the distance between the instance and email blocks
                instanceBlockMovementY = instanceBlock.getY() - emailBlock.getY();
            } else {
                // With the row layouts, measure the distance between the two rows
                instanceBlockMovementY = secondRow.getY() - firstRow.getY();
            }
        }
    }

    /**
     * The action string must match the one the network code sends through LocalBroadcastManager;
     * only in-process local broadcasts reach this receiver.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(networkChangedListener, new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
    }

    /**
     * Matches the registration in onAttachedToWindow, so the receiver does not outlive the window
     * or touch detached views.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkChangedListener);
    }

    /**
     * Stores the name, shows it or the hint, sets the terms and privacy buttons for the new value,
     * and runs the full validation so the login button reflects the change. Callers such as
     * populateUIWithLastLoginInfo pass null to clear the selection.
     */
    public void setCurrentInstance(@Nullable String currentInstance) {
        this.currentInstance = currentInstance;
        setInstanceName(this.currentInstance);
        animateInstanceValidation(true);
        manageAvailabilityForPrivacyPolicy_termsAndConditions(true, null);
        if (validateAllFields()) {
            enableLoginButtonAnimated(true);
        } else {
            disableLoginButtonAnimated(true);
        }
    }

    /**
     * A null email becomes empty text. setText fires the shared TextWatcher, which updates the
     * login button, and then any email error bar or message is cleared.
     */
    public void setCurrentEmail(@Nullable String currentEmail) {
        if (currentEmail == null) {
            currentEmail = "";
        }
        emailEditText.setText(currentEmail);
        animateEmailValidation(true, null);
    }

    /**
     * The view keeps only a weak reference, so the caller must hold a strong reference elsewhere
     * or callbacks stop once the listener is collected.
     */
    public void setListener(LoginViewListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public TextView getInstanceTextView() {
        return instanceTextView;
    }

    /**
     * In the layout editor nothing is inflated and every view field stays null. The order matters:
     * references must be found before listeners are attached, and both must be in place before
     * setupUI touches the views.
     */
    private void initialize(Context context) {
        if (isInEditMode()) {
            return;
        }

        fingerprintHelper = new FingerPrintHelper(context);
        getReferences(context);
        setupListeners();
        setupUI();
    }

    /**
     * Passing this as the root attaches the layout to this FrameLayout, so every lookup searches
     * the inflated tree. firstRow, secondRow and titleTextView are null-checked elsewhere, so a
     * layout variant may leave them out.
     */
    private void getReferences(Context context) {
        View view = inflate(context, R.layout.view_login, this);
        closeButton = view.findViewById(R.id.loginView_closeButton);
        instanceButton = view.findViewById(R.id.loginView_instanceButton);
        loginButton = view.findViewById(R.id.loginView_loginButton);
        termsAndConditionsButton = view.findViewById(R.id.loginView_termsAndConditionsButton);
        privacyPolicyButton = view.findViewById(R.id.loginView_privacyPolicyButton);
        background = view.findViewById(R.id.loginView_background);
        emailBlock = view.findViewById(R.id.loginView_emailBlock);
        passwordBlock = view.findViewById(R.id.loginView_passwordBlock);
        touchIdBlock = view.findViewById(R.id.loginView_touchIdBlock);
        firstRow = view.findViewById(R.id.loginView_firstRow);
        secondRow = view.findViewById(R.id.loginView_secondRow);
        bannerBlock = view.findViewById(R.id.loginView_networkBannerView);
        emailEditText = view.findViewById(R.id.loginView_emailTextEdit);
        passwordEditText = view.findViewById(R.id.loginView_passwordEditText);
        emailErrorBar = view.findViewById(R.id.loginView_emailErrorBar);
        passwordErrorBar = view.findViewById(R.id.loginView_passwordErrorBar);
        termsAndConditionsDivider = view.findViewById(R.id.loginView_termsAndConditionsDivider);
        instanceBlock = view.findViewById(R.id.loginView_instanceBlock);
        emailErrorTextView = view.findViewById(R.id.loginView_emailErrorTextView);
        passwordErrorTextView = view.findViewById(R.id.loginView_passwordErrorTextView);
        instanceTextView = view.findViewById(R.id.loginView_instanceTextView);
        titleTextView = view.findViewById(R.id.loginView_titleTextView);
        touchIdHintTextView = view.findViewById(R.id.loginView_touchIdHintTextView);
        loginAnotherUserTextView = view.findViewById(R.id.loginView_loginWithAnotherUserTextView);
        bannerIcon = view.findViewById(R.id.loginView_bannerIcon);
        bannerTextView = view.findViewById(R.id.loginView_bannerTextView);
        blockingMessageView = view.findViewById(R.id.loginView_blockingMessageView);
        scrollView = view.findViewById(R.id.loginView_scrollView);
    }

    /**
     * One OnClickListener serves every tappable view; onClick tells them apart by id. Both edit
     * texts share the text, editor-action and focus listeners.
     */
    private void setupListeners() {
        closeButton.setOnClickListener(this);
        instanceButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        termsAndConditionsButton.setOnClickListener(this);
        privacyPolicyButton.setOnClickListener(this);
        background.setOnClickListener(this);
        emailEditText.addTextChangedListener(textChangedListener);
        passwordEditText.addTextChangedListener(textChangedListener);
        emailEditText.setOnEditorActionListener(this);
        passwordEditText.setOnEditorActionListener(this);
        emailEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        touchIdBlock.setOnClickListener(this);
        loginAnotherUserTextView.setOnClickListener(this);
    }

    /**
     * Runs during construction, before attach, while currentInstance is still null. Every step
     * here is applied without animation.
     */
    private void setupUI() {
        blockingMessageView.hide(false, null);
        bannerIcon.setText("@");

        // Each font is applied only when it loads; on failure the fonts from the layout stay in
        // place.
        Typeface tf = Util.getFontFromResources(R.raw.ios_esl_font);
        if (tf != null) {
            closeButton.setTypeface(tf);
            bannerIcon.setTypeface(tf);
        }

        tf = Util.getFontFromResources(R.raw.roboto_regular);
        if (tf != null) {
            loginButton.setTypeface(tf);
            termsAndConditionsButton.setTypeface(tf);
            privacyPolicyButton.setTypeface(tf);
            emailEditText.setTypeface(tf);
            passwordEditText.setTypeface(tf);
            emailErrorTextView.setTypeface(tf);
            passwordErrorTextView.setTypeface(tf);
            touchIdHintTextView.setTypeface(tf);
            instanceTextView.setTypeface(tf);
            // The only null check in this block, so titleTextView is the only view here the layout
            // may leave out.
            if (titleTextView != null) {
                titleTextView.setTypeface(tf);
            }
            loginAnotherUserTextView.setTypeface(tf);
            bannerTextView.setTypeface(tf);
        }

        // Passing true hides both error bars and messages, so the form starts without error marks.
        animateEmailValidation(true, null);
        animatePasswordValidation(true, null);

        setInstanceName(currentInstance);

        // currentInstance is null at this point, so this disables and dims the terms and privacy
        // buttons without animation.
        manageAvailabilityForPrivacyPolicy_termsAndConditions(false, null);

        // The span covers the whole string, from index 0 to its length, so the full text is
        // underlined.
        SpannableString text = new SpannableString(getContext().getResources().getString(R.string.loginWithAnotherUser));
        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        loginAnotherUserTextView.setText(text);

        // Fingerprint mode is chosen at construction only when fingerprint hardware is available,
        // the setting is on, and a stored email and password both exist.
        if (canShowFingerprintUI()) {
            showFingerprintUI(false, null);
        } else {
            hideFingerprintUI(false, null);
        }

        isLoginButtonEnabled = !validateAllFields();
        if (!validateAllFields()) {
            disableLoginButtonAnimated(false);
        } else {
            disableLoginButtonAnimated(false);
        }

        // The broadcast receiver is only registered on attach, so the starting connectivity state
        // has to be read and applied here.
        updateUiForInternetChange(false, null);
    }

    /**
     * Any exception while reading the last user's email is swallowed, leaving the email field as
     * it was. The instance label is built from the current environment's country.
     */
    public void populateUIWithLastLoginInfo() {
        try {
            setCurrentEmail(UserData.lastLoggedInUserData().getEmail());
        } catch (Exception ignored) {
        }

        // With no current environment the instance is cleared, which shows the hint and disables
        // terms and privacy.
        if (EnvironmentsViewModel.getCurrentEnvironment() == null) {
            setCurrentInstance(null);
        } else {
            Country currentCountry = new Country(EnvironmentsViewModel.getCurrentEnvironment().getCountryCode());
            boolean isDevelopment = EnvironmentsViewModel.isSandBox();
            String currentInstance = currentCountry.getDisplayName();
            if (isDevelopment) {
                // Example: a display name "Norway" with a sandbox string "Sandbox" gives "Norway
                // (Sandbox)".
                currentInstance += " (" + getResources().getString(R.string.sandbox) + ")";
            }

            if (instanceTextView != null) {
                // For a 7-character sandbox string the extra width is 9, and outside sandbox it is
                // 0. It is passed with the full label to Util.getStringThatFitsView, whose result
                // replaces the label.
                int additionalWidth = isDevelopment ? getResources().getString(R.string.sandbox).length() + 2 : 0;
                currentInstance = Util.getStringThatFitsView(instanceTextView, currentInstance, additionalWidth);
            }
            setCurrentInstance(currentInstance);
        }
    }

    /**
     * A null or empty name shows the hint text in the hint colour. Any other name is shown in
     * black.
     */
    private void setInstanceName(String instanceName) {
        int color;
        String instance = getResources().getString(R.string.hint_instance);
        if (instanceName != null && !instanceName.isEmpty()) {
            color = ContextCompat.getColor(getContext(), R.color.text_color_black);
            instance = instanceName;
        } else {
            color = ContextCompat.getColor(getContext(), R.color.text_color_hint);
        }

        instanceTextView.setText(instance);
        instanceTextView.setTextColor(color);
    }

    /**
     * Valid hides the bar with INVISIBLE, which keeps its space, and the message with GONE, which
     * removes it. Invalid shakes the email block by 15 dp and shows the bar after the shake ends.
     * The message appears only when non-empty; otherwise the message view is left as it was.
     */
    private void animateEmailValidation(boolean isValid, @Nullable final String errorMessage) {
        if (isValid) {
            emailErrorBar.setVisibility(View.INVISIBLE);
            emailErrorTextView.setVisibility(View.GONE);
        } else {
            ViewUtil.shakeView(emailBlock, Util.convertDpToPixel(15), ANIMATION_DURATION, new Runnable() {
                @Override
                public void run() {
                    emailErrorBar.setVisibility(View.VISIBLE);
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        emailErrorTextView.setVisibility(View.VISIBLE);
                        emailErrorTextView.setText(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Same rules as the email version. Local checks pass a null message, so they show only the
     * bar; showLoginFailure passes the server-side error texts.
     */
    private void animatePasswordValidation(boolean isValid, @Nullable final String errorMessage) {
        if (isValid) {
            passwordErrorBar.setVisibility(View.INVISIBLE);
            passwordErrorTextView.setVisibility(View.GONE);
        } else {
            ViewUtil.shakeView(passwordBlock, Util.convertDpToPixel(15), ANIMATION_DURATION, new Runnable() {
                @Override
                public void run() {
                    passwordErrorBar.setVisibility(View.VISIBLE);
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        passwordErrorTextView.setVisibility(View.VISIBLE);
                        passwordErrorTextView.setText(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * The instance block has no error bar, so an invalid instance only shakes it. A valid value
     * changes nothing.
     */
    private void animateInstanceValidation(boolean isValid) {
        if (!isValid) {
            ViewUtil.shakeView(instanceBlock, Util.convertDpToPixel(15), ANIMATION_DURATION, null);
        }
    }

    /**
     * Returns at once when the button is already disabled, so repeated calls from the TextWatcher
     * do not replay the animation.
     */
    private void disableLoginButtonAnimated(boolean animated) {
        if (!isLoginButtonEnabled) {
            return;
        }

        Util.disableButtonAnimated(loginButton, animated, ANIMATION_DURATION);

        isLoginButtonEnabled = false;
    }

    /**
     * Public, so owners can turn the button back on; it returns at once when the button is already
     * enabled.
     */
    public void enableLoginButtonAnimated(boolean animated) {
        if (isLoginButtonEnabled) {
            return;
        }

        Util.enableButtonAnimated(loginButton, animated, ANIMATION_DURATION);

        isLoginButtonEnabled = true;
    }

    /**
     * Hides the progress overlay, clears loginInProgress so a new attempt is possible, marks the
     * user as not logged in, and disables the button until the next edit validates again. The
     * field error marks are applied after leaving fingerprint mode, but the listener is told right
     * away, possibly before that transition ends.
     */
    public void showLoginFailure(final Error error) {
        blockingMessageView.hide(true, null);
        loginInProgress = false;
        UserData.setUserNotLoggedIn();
        disableLoginButtonAnimated(true);

        final Runnable updateAction = new Runnable() {
            @Override
            public void run() {
                // Each known code marks the matching fields and returns. Any other code falls
                // through to a short toast with the error message.
                switch (error.getCode()) {
                    case Error.USER_NAME_PASSWORD_COMBINATION_ERROR:
                        animateEmailValidation(false, null);
                        animatePasswordValidation(false, getResources().getString(R.string.usernamePasswordCombinationError));
                        return;

                    case Error.ACCOUNT_SUSPENDED_ERROR:
                        animateEmailValidation(false, null);
                        animatePasswordValidation(false, getResources().getString(R.string.accountSuspendedError));
                        return;

                    case Error.PASSWORD_MISSING_ERROR:
                        animatePasswordValidation(false, getResources().getString(R.string.errorFieldRequired));
                        return;

                    case Error.EMAIL_MISSING_ERROR:
                        animateEmailValidation(false, getResources().getString(R.string.errorFieldRequired));
                        return;
                }

                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // In fingerprint mode the email and password blocks are GONE, and hideFingerprintUI's last
        // step hides both error messages. Running the field updates only after that step keeps the
        // new error marks from being cleared.
        if (showingFingerprintUI) {
            hideFingerprintUI(true, new Runnable() {
                @Override
                public void run() {
                    updateAction.run();
                }
            });
        } else {
            updateAction.run();
        }

        if (listener != null && listener.get() != null) {
            listener.get().loginView_loginFailed(this, error);
        }
    }

    /**
     * Connected collapses the banner and re-enables the inputs; offline expands the banner and
     * dims and disables them. The completion is passed only to the banner change, so it does not
     * wait for the input fade.
     */
    private void updateUiForInternetChange(boolean animated, @Nullable Runnable completion) {
        if (Reachability.getSharedInstance().isConnected()) {
            hideBanner(animated, completion);
            enableItems(animated, null);
        } else {
            showBanner(animated, completion);
            disableItems(animated, null);
        }
    }

    /**
     * With animation, the scroll view fades to 0.4 first, and the edit texts and instance button
     * are disabled only in the end action. Without animation, all of it is applied at once.
     */
    private void disableItems(boolean animated, @Nullable final Runnable completion) {
        Runnable updateAction = new Runnable() {
            @Override
            public void run() {
                scrollView.setAlpha(0.4f);

                emailEditText.setEnabled(false);
                passwordEditText.setEnabled(false);
                instanceButton.setClickable(false);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            scrollView.animate().setDuration(ANIMATION_DURATION).alpha(0.4f).withEndAction(updateAction);
        } else {
            updateAction.run();
        }
    }

    /**
     * Mirror of disableItems: the scroll view returns to full opacity, then the edit texts and
     * instance button accept input again.
     */
    private void enableItems(boolean animated, @Nullable final Runnable completion) {
        Runnable updateAction = new Runnable() {
            @Override
            public void run() {
                scrollView.setAlpha(1f);

                emailEditText.setEnabled(true);
                passwordEditText.setEnabled(true);
                instanceButton.setClickable(true);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            scrollView.animate().setDuration(ANIMATION_DURATION).alpha(1f).withEndAction(updateAction);
        } else {
            updateAction.run();
        }
    }

    /**
     * Ending and cancelling the fade both run updateAction, so the buttons end up disabled at 0.3
     * alpha even if the fade is interrupted.
     */
    private void disableTermsAndConditions_privacyPolicy(boolean animated, @Nullable final Runnable completion) {
        final Runnable updateAction = new Runnable() {
            @Override
            public void run() {
                termsAndConditionsButton.setEnabled(false);
                termsAndConditionsButton.setAlpha(0.3f);

                privacyPolicyButton.setEnabled(false);
                privacyPolicyButton.setAlpha(0.3f);

                termsAndConditionsDivider.setAlpha(0.3f);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // Starts from the terms button's current alpha, so a fade that was cut off carries on
            // from where it was; for example from 0.6 down to 0.3.
            ValueAnimator alphaAnimation = ValueAnimator.ofFloat(termsAndConditionsButton.getAlpha(), 0.3f);
            alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    termsAndConditionsButton.setAlpha(alpha);
                    privacyPolicyButton.setAlpha(alpha);
                    termsAndConditionsDivider.setAlpha(alpha);
                }
            });
            alphaAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    updateAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            alphaAnimation.start();
        } else {
            updateAction.run();
        }
    }

    /**
     * Mirror of the disable method: fades the buttons and divider toward 1 and enables both
     * buttons when the fade ends or is cancelled.
     */
    private void enableTermsAndConditions_privacyPolicy(boolean animated, @Nullable final Runnable completion) {
        final Runnable updateAction = new Runnable() {
            @Override
            public void run() {
                termsAndConditionsButton.setEnabled(true);
                termsAndConditionsButton.setAlpha(1f);

                privacyPolicyButton.setEnabled(true);
                privacyPolicyButton.setAlpha(1f);

                termsAndConditionsDivider.setAlpha(1f);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            ValueAnimator alphaAnimation = ValueAnimator.ofFloat(termsAndConditionsButton.getAlpha(), 1f);
            alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    termsAndConditionsButton.setAlpha(alpha);
                    privacyPolicyButton.setAlpha(alpha);
                    termsAndConditionsDivider.setAlpha(alpha);
                }
            });
            alphaAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    updateAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            alphaAnimation.start();
        } else {
            updateAction.run();
        }
    }

    /**
     * Keyed only on null, so an empty instance string still enables these buttons even though
     * validateInstance rejects it.
     */
    private void manageAvailabilityForPrivacyPolicy_termsAndConditions(boolean animated, @Nullable Runnable completion) {
        if (currentInstance == null) {
            disableTermsAndConditions_privacyPolicy(animated, completion);
        } else {
            enableTermsAndConditions_privacyPolicy(animated, completion);
        }
    }

    /**
     * The keyboard is hidden even when a login is already running. Each field is checked and
     * animated on its own, so every invalid field is flagged at once, and the method stops if any
     * check fails.
     */
    private void loginButtonAction() {
        Util.hideSoftKeyboard(this);

        if (loginInProgress) {
            return;
        }

        animateEmailValidation(validateEmail(), getContext().getResources().getString(R.string.emailNotValid));
        animatePasswordValidation(validatePassword(), null);
        animateInstanceValidation(validateInstance());
        if (!validateAllFields()) {
            disableLoginButtonAnimated(true);
            return;
        }
        // Lowercasing with Locale.ROOT gives the same result on every device language, avoiding
        // mappings such as the Turkish dotless i.
        final String email = emailEditText.getText().toString().toLowerCase(Locale.ROOT);
        final String password = passwordEditText.getText().toString();
        // Set before the request goes out, so any tap or Done press made while waiting returns
        // early.
        loginInProgress = true;

        // The blocking overlay with the in-progress text stays until the success or failure
        // callback hides it.
        blockingMessageView.show(getContext().getResources().getString(R.string.loginInProgress), true, null);

        if (listener != null && listener.get() != null) {
            listener.get().loginView_loginProcessStarted(this);
        }

        // On success the overlay is hidden, the flag is cleared, and the user's names, the entered
        // email and password, and the account are stored before the listener is told.
        AppUserViewModel.getInstance().login(email, password, new AuthenticationListener() {
            @Override
            public void loginSucceeded(User user, boolean requiresAccountSelection) {
                blockingMessageView.hide(true, null);
                loginInProgress = false;

                // getUserInfo can be null, in which case the stored account is null.
                Account account = (user.getUserInfo() == null) ? null : user.getUserInfo().getAccount();
                UserData.storeLoggedInUserDetails(user.getFirstName(), user.getLastName(), email, password, account, true);

                if (listener != null && listener.get() != null) {
                    listener.get().loginView_loginSucceeded(LoginView.this);
                }
            }

            @Override
            public void loginFailed(Error error) {
                showLoginFailure(error);
            }
        });
    }

    /**
     * Fingerprint mode needs both a stored email and a stored password, each non-empty. Any
     * exception while reading them counts as no data.
     */
    private boolean isLastLoginUserDataAvailable() {
        try {
            String email = UserData.lastLoggedInUserData().getEmail();
            String password = UserData.lastLoggedInUserData().getPassword();
            return email != null && !email.isEmpty() && password != null && !password.isEmpty();
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Null text is treated as empty; Util.isEmailAddressValid decides the format.
     */
    private boolean validateEmail() {
        String enteredEmail = (emailEditText.getText() == null) ? "" : emailEditText.getText().toString();
        return Util.isEmailAddressValid(enteredEmail);
    }

    /**
     * Null text fails, and so does any text shorter than MINIMUM_PASSWORD_LENGTH, empty text
     * included.
     */
    private boolean validatePassword() {
        return (passwordEditText.getText() != null) &&
                (!passwordEditText.getText().toString().isEmpty()) &&
                (passwordEditText.getText().toString().length() >= MINIMUM_PASSWORD_LENGTH);
    }

    /**
     * Non-null and non-empty. setCurrentInstance accepts an empty string, but this still rejects
     * it.
     */
    private boolean validateInstance() {
        return (currentInstance != null) && (!currentInstance.isEmpty());
    }

    /**
     * In fingerprint mode the email and password fields are hidden, so only the instance counts.
     */
    public boolean validateAllFields() {
        if (showingFingerprintUI) {
            return validateInstance();
        }

        return validateEmail() && validatePassword() && validateInstance();
    }

    /**
     * Missing settings mean no fingerprint mode. Otherwise all three conditions must hold:
     * hardware available, the setting on, and stored login data present.
     */
    private boolean canShowFingerprintUI() {
        AppSettings appSettings = com.renbedex.app.utility.Util.loadAppSettings();
        if (appSettings == null) {
            return false;
        }

        return fingerprintHelper.isFingerprintAuthenticationAvailable() &&
                appSettings.isLoginWithTouchID() &&
                isLastLoginUserDataAvailable();
    }

    /**
     * If fingerprint mode cannot be offered, the completion still runs and nothing changes.
     * Showing it while already shown snaps to the final state without animation. The flag is set
     * before the animation, so validation and clicks already follow fingerprint rules during the
     * transition.
     */
    private void showFingerprintUI(boolean animated, @Nullable final Runnable completion) {
        if (!canShowFingerprintUI()) {
            if (completion != null) {
                completion.run();
            }

            return;
        }

        if (showingFingerprintUI) {
            animated = false;
        }

        Util.hideSoftKeyboard(this);
        showingFingerprintUI = true;

        // Final state: the credential blocks become GONE at alpha 0, the instance block's
        // translation is dropped and firstRow is hidden, so the layout itself puts the instance
        // block where the slide left it.
        final Runnable updateAction = new Runnable() {
            @Override
            public void run() {
                touchIdBlock.setAlpha(1f);
                touchIdBlock.setClickable(true);

                loginAnotherUserTextView.setVisibility(View.VISIBLE);
                loginAnotherUserTextView.setAlpha(1f);
                loginAnotherUserTextView.setTranslationY(0f);
                loginAnotherUserTextView.setClickable(true);

                emailBlock.setVisibility(View.GONE);
                emailBlock.setAlpha(0f);
                emailErrorTextView.setVisibility(View.GONE);
                emailErrorTextView.setAlpha(0f);

                passwordBlock.setVisibility(View.GONE);
                passwordBlock.setAlpha(0f);
                passwordErrorTextView.setVisibility(View.GONE);
                passwordErrorTextView.setAlpha(0f);

                instanceBlock.setTranslationY(0f);

                LoginView.this.requestLayout();

                if (firstRow != null) {
                    firstRow.setVisibility(View.GONE);
                }

                if (completion != null) {
                    completion.run();
                }
            }
        };

        // Both are made visible before animating so their fades show; the touch block fades in
        // from alpha 0 in the second animation.
        touchIdBlock.setVisibility(View.VISIBLE);
        loginAnotherUserTextView.setVisibility(View.VISIBLE);

        if (animated) {
            // A negative value slides the instance block and the link up toward the first row.
            final ValueAnimator movementAnimation = ValueAnimator.ofFloat(0f, -instanceBlockMovementY);
            movementAnimation.setDuration(ANIMATION_DURATION);

            final ValueAnimator alphaAnimation = ValueAnimator.ofFloat(0f, 1f);
            alphaAnimation.setDuration(ANIMATION_DURATION);

            movementAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Example: at fraction 0.25 with a distance of 120 px, the instance block sits
                    // at -30 px, the link alpha is 0.25, and the email and password blocks are at
                    // alpha 0.75.
                    float reversedFraction = 1f - animation.getAnimatedFraction();
                    instanceBlock.setTranslationY((float) animation.getAnimatedValue());
                    loginAnotherUserTextView.setTranslationY((float) animation.getAnimatedValue());
                    loginAnotherUserTextView.setAlpha(animation.getAnimatedFraction());
                    emailBlock.setAlpha(reversedFraction);
                    emailErrorTextView.setAlpha(reversedFraction);
                    passwordBlock.setAlpha(reversedFraction);
                    passwordErrorTextView.setAlpha(reversedFraction);
                }
            });

            alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    touchIdBlock.setAlpha((float) animation.getAnimatedValue());
                }
            });
            alphaAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    touchIdBlock.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    updateAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });


            // Whether the slide ends or is cancelled, the fade of the touch block starts, and its
            // end or cancel runs updateAction, so the chain still reaches the final state.
            movementAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    alphaAnimation.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    alphaAnimation.start();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            movementAnimation.start();
        } else {
            updateAction.run();
        }
    }

    /**
     * Leaving when fingerprint mode is not shown snaps to the credential form without animation.
     * The flag is cleared at once, so validation covers all three fields from here on.
     */
    private void hideFingerprintUI(boolean animated, @Nullable final Runnable completion) {
        if (!showingFingerprintUI) {
            animated = false;
        }

        showingFingerprintUI = false;

        // Final state: the touch block and link are GONE, the email and password blocks are fully
        // visible, both error messages are GONE, and firstRow is visible again before relayout.
        final Runnable updateAction = new Runnable() {
            @Override
            public void run() {
                touchIdBlock.setVisibility(View.GONE);
                touchIdBlock.setAlpha(0f);
                touchIdBlock.setClickable(false);

                loginAnotherUserTextView.setVisibility(View.GONE);
                loginAnotherUserTextView.setAlpha(0f);
                loginAnotherUserTextView.setTranslationY(0f);
                loginAnotherUserTextView.setClickable(false);

                emailBlock.setVisibility(View.VISIBLE);
                emailBlock.setAlpha(1f);
                emailErrorTextView.setVisibility(View.GONE);
                emailErrorTextView.setAlpha(1f);

                passwordBlock.setVisibility(View.VISIBLE);
                passwordBlock.setAlpha(1f);
                passwordErrorTextView.setVisibility(View.GONE);
                passwordErrorTextView.setAlpha(1f);

                instanceBlock.setTranslationY(0f);

                if (firstRow != null) {
                    firstRow.setVisibility(View.VISIBLE);
                }

                LoginView.this.requestLayout();

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // A positive value slides the instance block down by the measured distance while the
            // touch block and link fade out.
            final ValueAnimator movementAnimation = ValueAnimator.ofFloat(0f, instanceBlockMovementY);
            movementAnimation.setDuration(ANIMATION_DURATION);

            final ValueAnimator alphaAnimation = ValueAnimator.ofFloat(0f, 1f);
            alphaAnimation.setDuration(ANIMATION_DURATION);

            movementAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float reversedFraction = 1f - animation.getAnimatedFraction();
                    instanceBlock.setTranslationY((float) animation.getAnimatedValue());
                    loginAnotherUserTextView.setTranslationY((float) animation.getAnimatedValue());
                    touchIdBlock.setAlpha(reversedFraction);
                    loginAnotherUserTextView.setAlpha(reversedFraction);
                }
            });
            alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    emailBlock.setAlpha((float) animation.getAnimatedValue());
                    passwordBlock.setAlpha((float) animation.getAnimatedValue());
                }
            });
            // When the fade-in starts, the first row and credential blocks return and the
            // translation is reset in the same step, so relayout puts the instance block back
            // below the first row.
            alphaAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    emailBlock.setVisibility(View.VISIBLE);
                    passwordBlock.setVisibility(View.VISIBLE);
                    instanceBlock.setTranslationY(0f);

                    if (firstRow != null) {
                        firstRow.setVisibility(View.VISIBLE);
                    }

                    LoginView.this.requestLayout();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    updateAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });


            movementAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    alphaAnimation.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    alphaAnimation.start();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            movementAnimation.start();
        } else {
            updateAction.run();
        }
    }

    /**
     * The banner's target height is 52 dp converted to pixels. Changing the LayoutParams height
     * does not lay out the view again by itself, so each step calls requestLayout.
     */
    private void showBanner(boolean animated, @Nullable final Runnable completion) {
        final int bannerHeight = (int) Util.convertDpToPixel(52);

        final Runnable updateAction = new Runnable() {
            @Override
            public void run() {
                bannerBlock.getLayoutParams().height = bannerHeight;
                bannerBlock.requestLayout();

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // Animates from the current height, so showing a banner that is already expanded runs
            // between equal values and changes nothing visible.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(bannerBlock.getLayoutParams().height, bannerHeight);
            valueAnimator.setDuration(ANIMATION_DURATION);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    bannerBlock.getLayoutParams().height = (int) animation.getAnimatedValue();
                    bannerBlock.requestLayout();
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    updateAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            valueAnimator.start();
        } else {
            updateAction.run();
        }
    }

    /**
     * Collapses the banner to zero height from whatever height it has now, with the same relayout
     * on each step as showBanner.
     */
    private void hideBanner(boolean animated, @Nullable final Runnable completion) {
        final Runnable updateAction = new Runnable() {
            @Override
            public void run() {
                bannerBlock.getLayoutParams().height = 0;
                bannerBlock.requestLayout();

                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(bannerBlock.getLayoutParams().height, 0);
            valueAnimator.setDuration(ANIMATION_DURATION);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    bannerBlock.getLayoutParams().height = (int) animation.getAnimatedValue();
                    bannerBlock.requestLayout();
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    updateAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            valueAnimator.start();
        } else {
            updateAction.run();
        }
    }

    /**
     * Taps are told apart by view id. Listener callbacks are skipped when no listener is set or it
     * has been collected.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginView_closeButton:
                if (listener != null && listener.get() != null) {
                    listener.get().loginView_closeButtonTapped(this);
                }
                break;

            case R.id.loginView_instanceButton:
                Util.hideSoftKeyboard(view);
                if (listener != null && listener.get() != null) {
                    listener.get().loginView_instanceRequested(this);
                }
                break;

            case R.id.loginView_loginButton:
                // The analytics event is logged on every login-button tap, before any check or
                // mode branch.
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.LOGIN_START_SIGNING_BUTTON);
                // In fingerprint mode only the instance is needed; without one the instance block
                // shakes and no callback is made.
                if (showingFingerprintUI) {
                    if (!validateInstance()) {
                        animateInstanceValidation(false);
                        return;
                    }

                    if (listener != null && listener.get() != null) {
                        listener.get().loginView_loginWithFingerprintTapped(this);
                    }
                } else {
                    loginButtonAction();
                }
                break;

            case R.id.loginView_termsAndConditionsButton:
                if (listener != null && listener.get() != null) {
                    listener.get().loginView_termsAndConditionsButtonTapped(this);
                }
                break;

            case R.id.loginView_privacyPolicyButton:
                if (listener != null && listener.get() != null) {
                    listener.get().loginView_privacyPolicyButtonTapped(this);
                }
                break;

            // Same rule as the login button in fingerprint mode, but without the analytics event.
            case R.id.loginView_touchIdBlock:
                if (!validateInstance()) {
                    animateInstanceValidation(false);
                    return;
                }

                if (listener != null && listener.get() != null) {
                    listener.get().loginView_loginWithFingerprintTapped(this);
                }
                break;

            // Returns to the credential form with animation. The mode flag changes right away, so
            // a quick tap on login during the transition uses credential validation.
            case R.id.loginView_loginWithAnotherUserTextView:
                Util.hideSoftKeyboard(view);
                hideFingerprintUI(true, null);
                break;

            // The background and any unmatched id only dismiss the keyboard.
            case R.id.loginView_background:
            default:
                Util.hideSoftKeyboard(view);
                break;
        }
    }

    /**
     * Both edit texts share this handler. Next moves focus to the password field whichever field
     * sent it. Returning false leaves the action unconsumed, so the default IME handling still
     * runs.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            passwordEditText.requestFocus();
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            Util.hideSoftKeyboard(this);

            // Checks only for null: with no instance the listener is asked for one. Otherwise the
            // login runs only when every field is valid, so Done with invalid input just hides the
            // keyboard.
            if (currentInstance == null) {
                if (listener != null && listener.get() != null) {
                    listener.get().loginView_instanceRequested(this);
                }
            } else {
                if (validateAllFields()) {
                    loginButtonAction();
                }
            }
        }

        return false;
    }

    /**
     * Gaining focus clears that field's error marks, and losing focus shows them if the text is
     * invalid. Example: leaving the password field with "abc" shakes the block and shows the bar
     * with no message.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        boolean emailIsValid = hasFocus || validateEmail();
        boolean passwordIsValid = hasFocus || validatePassword();

        switch (view.getId()) {
            case R.id.loginView_emailTextEdit:
                animateEmailValidation(emailIsValid, getContext().getResources().getString(R.string.emailNotValid));
                break;
            case R.id.loginView_passwordEditText:
                animatePasswordValidation(passwordIsValid, null);
                break;
        }
    }

    // Listener interface
    public interface LoginViewListener {
        /**
         * Called from the close button tap.
         */
        void loginView_closeButtonTapped(LoginView loginView);

        /**
         * Called from the instance button, and from the Done key while no instance is set.
         */
        void loginView_instanceRequested(LoginView loginView);

        void loginView_termsAndConditionsButtonTapped(LoginView loginView);

        void loginView_privacyPolicyButtonTapped(LoginView loginView);

        /**
         * Called after all fields pass and the overlay is shown, before the request is sent.
         */
        void loginView_loginProcessStarted(LoginView loginView);

        /**
         * Called after the user's details have been stored and the overlay hidden.
         */
        void loginView_loginSucceeded(LoginView loginView);

        /**
         * Called from showLoginFailure, possibly before the field error animations have run.
         */
        void loginView_loginFailed(LoginView loginView, Error error);

        /**
         * Called from the touch block or from the login button in fingerprint mode, and only when
         * an instance is set.
         */
        void loginView_loginWithFingerprintTapped(LoginView loginView);
    }
}
