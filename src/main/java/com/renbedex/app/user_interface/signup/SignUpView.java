/*
 * Presents a sign-up form with first name, last name, email, password and an instance choice,
 * checks the input as the user types, and sends it through AppUserViewModel. Text watchers and
 * focus changes call the validate methods. Their results drive shake animations, error bars and
 * the animated enabled state of the sign-up button. The password watcher also refreshes the shared
 * passwordConditions, which both validation and the password help dialog read. Button taps go to a
 * weakly held SignUpViewListener, and the DialogLayerView hosts the progress spinner and the help
 * view. A local broadcast, registered only while the view is attached, reruns updateUI, which
 * shows an offline banner and dims and locks the form when Reachability reports no connection.
 */
package com.renbedex.app.user_interface.signup;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.AppUserViewModel;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.models.PasswordConditions;
import com.renbedex.app.user_interface.account.Password_help_View;
import com.renbedex.sdk.SignUpListener;
import com.renbedex.sdk.backend.datastore.system.Account;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DialogLayerView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Custom LinearLayout that inflates its own layout and acts as the click, focus, dialog-layer and
 * password-help listener for its children, so all of those events arrive in methods of this one
 * class.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SignUpView extends LinearLayout
        implements View.OnClickListener, View.OnFocusChangeListener, DialogLayerView.DialogLayerViewListener,
        Password_help_View.Password_help_Listener
{
    // Duration in milliseconds shared by the shake, sign-up button, offline banner and
    // form-dimming animations.
    private final long ANIMATION_DURATION = 250;
    // Shortest password validatePassword accepts; it is checked on top of the category rule in
    // validateMininumRequiredStength.
    private final int MINIMUM_PASSWORD_LENGTH = 8;
    // Latest result of PasswordConditions.validatePassword, replaced on every password edit. The
    // strength check and the help dialog both read it, so both reflect the password as last typed.
    private PasswordConditions passwordConditions = new PasswordConditions();

    private TextView titleTextView;
    private TextView hintTextView;
    private EditText firstNameEditText;
    private LinearLayout firstNameBlock;
    private View firstNameErrorBar;
    private EditText lastNameEditText;
    private LinearLayout lastNameBlock;
    private View lastNameErrorBar;
    private View termsAndConditionsDivider;
    private EditText emailAddressEditText;
    private LinearLayout emailBlock;
    private View emailErrorBar;
    private TextView emailErrorTextView;
    private EditText passwordEditText;
    private LinearLayout passwordBlock;
    private View passwordStrengthBar;
    private TextView passwordErrorTextView;
    private FrameLayout instanceBlock;
    private Button instanceButton;
    private TextView instanceTextView;
    private Button signUpBtn;
    private Button termsAndConditionBtn;
    private Button privacyPolicyBtn;
    private Button passwordHelpBtn;
    private Button closeButton;
    private TextView bannerIcon;
    private TextView bannerTextView;
    private LinearLayout networkBannerView;
    private ScrollView scrollView;
    private LinearLayout topBarBlock;
    private LinearLayout backgroundBlock;
    private LinearLayout mainBlock;
    private DialogLayerView dialogLayerView;

    // Held weakly so the view does not keep its host alive. Every call site checks both the
    // reference and its target for null before calling.
    private WeakReference<SignUpViewListener> listener;

    // Width of passwordBlock, captured on each password edit; the strength bar is drawn as a
    // fraction of it.
    private int strengthBarInitialWidth;
    // True from the moment a sign-up request is sent until its success or failure callback runs;
    // while true, further taps on the sign-up button are ignored.
    private boolean signupInProgress = false;
    // Mirrors the sign-up button's current enabled look, so the enable and disable helpers animate
    // only on a real change of state.
    private boolean isSignUpButtonEnabled = false;

    // Instance chosen by the host, null until setCurrentInstance is called. A null value disables
    // the terms and privacy buttons, and a null or empty value fails validateInstance.
    private @Nullable String currentInstance;

    // All four constructors hand over to initialize, so every way of creating the view inflates
    // the same layout and wires the same listeners.
    public SignUpView(Context context)
    {
        super(context);
        initialize(context);
    }

    public SignUpView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public SignUpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SignUpView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    // ---------------------------------------------------------------------------------------------
    // SignUpViewListener
    // ---------------------------------------------------------------------------------------------

    public interface SignUpViewListener
    {
        /**
         * Callbacks through which the view hands navigation and results to its host. Each one
         * passes this view, so a single host can tell several instances apart.
         */
        void signUpView_privacyPolicyButtonTapped(SignUpView signUpView);
        void signUpView_termsAndConditionsButtonTapped(SignUpView signUpView);
        void signUpView_closeButtonTapped(SignUpView signUpView);
        void signUpView_passwordHelpViewRequested(
                SignUpView signUpView, PasswordConditions passwordConditions);
        void signUpView_signUpSucceeded(SignUpView signUpView);
        void signUpView_signUpFailed(SignUpView signUpView, com.renbedex.sdk.utility.Error error);
        void signUpView_instanceRequested(SignUpView signUpView);
    }


    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------

    public void setCurrentInstance(@Nullable String instance)
    {
        // Stores the instance, shows its name or the hint, and enables or disables the terms and
        // privacy buttons to match. animateInstanceValidation only reacts to false, so passing
        // true here leaves the instance block still.
        currentInstance = instance;
        setInstanceName(instance);
        animateInstanceValidation(true);
        manageAvailabilityForPrivacyPolicy_termsAndConditions(true, null);
    }

    public void setListener(SignUpViewListener listener)
    {
        this.listener = new WeakReference<>(listener);
    }

    public TextView getInstanceTextView()
    {
        return instanceTextView;
    }

    // Returns the same DialogLayerView this view uses for its progress spinner and password help.
    public DialogLayerView getDialogLayerView()
    {
        return dialogLayerView;
    }


    // ---------------------------------------------------------------------------------------------
    // Initializer methods
    // ---------------------------------------------------------------------------------------------

    private void initialize(Context context)
    {
        // In a layout editor preview the method returns at once, so no layout is inflated and
        // every view field stays null.
        if (isInEditMode()) { return; }

        // The order matters: the references must exist before listeners are attached and before
        // setupUI sets fonts and visibility on them.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    @SuppressWarnings("ConstantConditions")
    private void getReferences(Context context)
    {
        // Inflates view_signup with this view as its parent, so the returned view is this layout
        // and every lookup below searches its children.
        View view = inflate(context, R.layout.view_signup, this);

        titleTextView = view.findViewById(R.id.signUpView_titleTextView);
        hintTextView = view.findViewById(R.id.signUpView_requiredFieldsTextView);

        firstNameEditText = view.findViewById(R.id.signUpView_firstNameTextEdit);
        firstNameBlock = view.findViewById(R.id.signUpView_firstNameBlock);
        firstNameErrorBar = view.findViewById(R.id.signUpView_firstNameErrorBar);

        lastNameEditText = view.findViewById(R.id.signUpView_lastNameTextEdit);
        lastNameBlock = view.findViewById(R.id.signUpView_lastNameBlock);
        lastNameErrorBar = view.findViewById(R.id.signUpView_lastNameErrorBar);

        termsAndConditionsDivider = view.findViewById(R.id.signUpView_termsAndConditionsDivider);

        emailAddressEditText = view.findViewById(R.id.signUpView_emailTextEdit);
        emailBlock = view.findViewById(R.id.signUpView_emailBlock);
        emailErrorBar = view.findViewById(R.id.signUpView_emailErrorBar);
        emailErrorTextView = view.findViewById(R.id.signUpView_emailErrorTextView);

        passwordEditText = view.findViewById(R.id.signUpView_passwordEditText);
        passwordBlock = view.findViewById(R.id.signUpView_passwordBlock);
        passwordStrengthBar = view.findViewById(R.id.signUpView_passwordStrengthBar);
        passwordErrorTextView = view.findViewById(R.id.signUpView_passwordErrorTextView);

        instanceBlock = view.findViewById(R.id.signUpView_instanceBlock);
        instanceButton = view.findViewById(R.id.signUpView_instanceButton);
        instanceTextView = view.findViewById(R.id.signUpView_instanceTextView);

        dialogLayerView = view.findViewById(R.id.signUpView_dialogLayerView);

        signUpBtn = view.findViewById(R.id.signUpView_signUpButton);
        termsAndConditionBtn = view.findViewById(R.id.signUpView_termsAndConditionsButton);
        privacyPolicyBtn = view.findViewById(R.id.signUpView_privacyPolicyButton);
        closeButton = view.findViewById(R.id.signUpView_closeButton);
        passwordHelpBtn = view.findViewById(R.id.signUpView_password_info_btn);

        bannerIcon = view.findViewById(R.id.signUpView_bannerIcon);
        bannerTextView = view.findViewById(R.id.signUpView_bannerTextView);
        networkBannerView = view.findViewById(R.id.signUpView_networkBannerView);

        scrollView = view.findViewById(R.id.signUpView_scrollView);

        topBarBlock = view.findViewById(R.id.signUpView_topBar);
        backgroundBlock = view.findViewById(R.id.signUpView_background);
        mainBlock = view.findViewById(R.id.signUpView_mainBlock);
    }

    private void setupListeners()
    {
        termsAndConditionBtn.setOnClickListener(this);
        privacyPolicyBtn.setOnClickListener(this);
        signUpBtn.setOnClickListener(this);
        instanceButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        passwordHelpBtn.setOnClickListener(this);

        // The three non-password fields share one watcher that only re-evaluates the whole form.
        // The password has its own watcher because it also redraws the strength bar.
        firstNameEditText.addTextChangedListener(textChangedListener);
        lastNameEditText.addTextChangedListener(textChangedListener);
        emailAddressEditText.addTextChangedListener(textChangedListener);

        firstNameEditText.setOnFocusChangeListener(this);
        lastNameEditText.setOnFocusChangeListener(this);
        emailAddressEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        passwordEditText.addTextChangedListener(this.passwordTextChangedListener);
        dialogLayerView.setListener(this);

        // Taps on the root and the background blocks reach onClick, where their ids match no case,
        // so their only effect is hiding the soft keyboard.
        setOnClickListener(this);
        mainBlock.setOnClickListener(this);
        backgroundBlock.setOnClickListener(this);
        topBarBlock.setOnClickListener(this);
    }

    @SuppressWarnings("ConstantConditions")
    private void setupUI()
    {
        // The banner icon's character is drawn with the icon font set below, when that font loads.
        bannerIcon.setText("@");

        // Both fonts are optional: when loading returns null, the widgets keep their default
        // typeface.
        Typeface eslFont = Util.getFontFromResources(R.raw.ios_esl_font);

        if (eslFont != null)
        {
            closeButton.setTypeface(eslFont);
            passwordHelpBtn.setTypeface(eslFont);
            bannerIcon.setTypeface(eslFont);
        }

        Typeface robotoFont = Util.getFontFromResources(R.raw.roboto_regular);

        if (robotoFont != null)
        {
            titleTextView.setTypeface(robotoFont);
            hintTextView.setTypeface(robotoFont);

            firstNameEditText.setTypeface(robotoFont);
            lastNameEditText.setTypeface(robotoFont);
            emailAddressEditText.setTypeface(robotoFont);
            passwordEditText.setTypeface(robotoFont);

            emailErrorTextView.setTypeface(robotoFont);
            passwordErrorTextView.setTypeface(robotoFont);

            instanceTextView.setTypeface(robotoFont);
            termsAndConditionBtn.setTypeface(robotoFont);
            privacyPolicyBtn.setTypeface(robotoFont);
            signUpBtn.setTypeface(robotoFont);
            bannerTextView.setTypeface(robotoFont);
        }

        // currentInstance is still null during construction, so this call dims and disables the
        // terms and privacy buttons without animation.
        manageAvailabilityForPrivacyPolicy_termsAndConditions(false, null);

        firstNameErrorBar.setVisibility(INVISIBLE);
        lastNameErrorBar.setVisibility(INVISIBLE);

        emailErrorBar.setVisibility(INVISIBLE);
        passwordStrengthBar.setVisibility(INVISIBLE);

        emailErrorTextView.setVisibility(GONE);
        passwordErrorTextView.setVisibility(GONE);

        // We assume the button is enabled at start ... the disable animation will run 100%

        isSignUpButtonEnabled = true;

        // Without the flag set just above, the guard in disableSignupButtonAnimated would skip
        // this call and the button would keep the look defined in the layout.
        disableSignupButtonAnimated(false);

        // Applies the current connectivity state without animation, so the form opens already
        // showing or hiding the offline banner.
        updateUI(false, null);
    }

    // Reruns updateUI with animation each time the connectivity broadcast arrives; it is
    // registered only while the view is attached to a window.
    private BroadcastReceiver networkChangedListener = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            updateUI(true, null);
        }
    };

    private void updateUI(boolean animated, @Nullable final Runnable completion)
    {
        // Reachability decides both the banner and whether the inputs accept focus. The completion
        // is passed only to the banner step, so it runs when the banner animation ends.
        if (Reachability.getSharedInstance().isConnected())
        {
            hideBanner(animated, completion);
            enableItems(animated, null);
        }
        else
        {
            showBanner(animated, completion);
            disableItems(animated, null);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Pairs with the unregister in onDetachedFromWindow, so the receiver, which refers to this
        // view, stays registered only while the view is in a window.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(networkChangedListener, new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkChangedListener);
    }


    // ---------------------------------------------------------------------------------------------
    // UI actions
    // ---------------------------------------------------------------------------------------------

    private TextWatcher textChangedListener = new TextWatcher()
    {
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
            // Re-checks every field on each edit, including the instance, so the sign-up button
            // turns on only when the whole form is valid. The button helpers ignore repeated calls
            // in the same state, so this is cheap per keystroke.
            if (validateAllFields())
            {
                enableSignUpButtonAnimated(true);
            }
            else
            {
                disableSignupButtonAnimated(true);
            }
        }
    };

    private TextWatcher passwordTextChangedListener = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Read on each edit because the block's width is known only after layout; a width of 0
            // before the first layout gives a zero-width bar.
            strengthBarInitialWidth = passwordBlock.getWidth();

            String password = passwordEditText.getText().toString();

            // now check if passwordConditions contain the check for the password

            passwordConditions = PasswordConditions.validatePassword(password, passwordConditions);

            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) passwordStrengthBar.getLayoutParams();

            // The strength comes from the conditions refreshed just above. Worked example with a
            // 400 px password block: NOT_ALLOWED or VERY_WEAK gives a 100 px red bar, WEAK a 200
            // px red bar, MEDIUM a 300 px orange bar, and STRONG the full 400 px in green.
            PasswordConditions.PasswordStrength strength =
                    PasswordConditions.getPasswordStrength(password, passwordConditions);

            switch (strength)
            {
                case NOT_ALLOWED:
                case VERY_WEAK:
                {
                    passwordStrengthBar.setVisibility(VISIBLE);
                    layoutParams.width = strengthBarInitialWidth / 4;

                    passwordStrengthBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.textColorRed));

                    break;
                }
                case WEAK:
                {
                    passwordStrengthBar.setVisibility(VISIBLE);
                    layoutParams.width = strengthBarInitialWidth / 2;

                    passwordStrengthBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.textColorRed));

                    break;
                }
                case MEDIUM:
                {
                    passwordStrengthBar.setVisibility(VISIBLE);
                    layoutParams.width = (strengthBarInitialWidth * 3) / 4;

                    passwordStrengthBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orangeColor));

                    break;
                }
                case STRONG:
                {
                    passwordStrengthBar.setVisibility(VISIBLE);
                    layoutParams.width = strengthBarInitialWidth;

                    passwordStrengthBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.greenCheckMarkColor));

                    break;
                }
            }

            // The layout params were changed in place; setting them back and requesting a layout
            // pass redraws the bar at its new width.
            passwordStrengthBar.setLayoutParams(layoutParams);
            passwordStrengthBar.requestLayout();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // This runs after onTextChanged has refreshed passwordConditions, so the strength
            // check inside validatePassword sees the password just typed.
            if (validateAllFields())
            {
                enableSignUpButtonAnimated(true);
            }
            else
            {
                disableSignupButtonAnimated(true);
            }
        }
    };

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onClick(View v)
    {
        // The keyboard is hidden before dispatch for every tap, including taps on the background
        // blocks that match no case below.
        Util.hideSoftKeyboard(this);

        switch (v.getId())
        {
            case R.id.signUpView_termsAndConditionsButton:
            {
                termsAndConditionBtnAction();

                break;
            }
            case R.id.signUpView_privacyPolicyButton:
            {
                privacyPolicyBtnAction();

                break;
            }
            case R.id.signUpView_instanceButton:
            {
                instanceBtnAction();

                break;
            }
            case R.id.signUpView_password_info_btn:
            {
                passwordHelpBtnAction();

                break;
            }
            case R.id.signUpView_signUpButton:
            {
                signUpBtnAction();

                break;
            }
            case R.id.signUpView_closeButton:
            {
                closeBtnAction();

                break;
            }
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onFocusChange(View view, boolean hasFocus)
    {
        // we check for a different transition when we gain focus and when we lose focus
        // basically, if you activate a form element, we assume you want to edit it,
        // so no shake, we just hide the error bar and label

        // when we lose focus, we check if we are in error, if so, we SHAKE !!

        boolean firstNameValid = (hasFocus) || (validateFirstName());

        boolean lastNameValid = (hasFocus) || (validateLastName());

        boolean emailValid = (hasFocus) || (validateEmail());

        boolean passwordValid = (hasFocus) || (validatePassword());

        // All four results are computed, but only the one for the view whose focus changed is
        // used. The password case passes no message, so an invalid password shows only the
        // strength bar and never the error text.
        switch (view.getId())
        {
            case R.id.signUpView_firstNameTextEdit:
            {
                animateFirstNameValidation(firstNameValid);

                break;
            }
            case R.id.signUpView_lastNameTextEdit:
            {
                animateLastNameValidation(lastNameValid);

                break;
            }
            case R.id.signUpView_emailTextEdit:
            {
                // The email case adds the emailNotValid text, which appears under the field once
                // the shake has finished.
                animateEmailValidation(
                        emailValid, getContext().getResources().getString(R.string.emailNotValid));

                break;
            }
            case R.id.signUpView_passwordEditText:
            {
                animatePasswordValidation(passwordValid, null);

                break;
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Button callback actions
    // ---------------------------------------------------------------------------------------------

    private void instanceBtnAction()
    {
        Util.hideSoftKeyboard(this);

        // This only notifies the host. A chosen instance reaches this view only through
        // setCurrentInstance.
        if ((listener == null) || (listener.get() == null)) { return; }

        listener.get().signUpView_instanceRequested(this);
    }

    private void closeBtnAction()
    {
        Util.hideSoftKeyboard(this);

        if ((listener == null) || (listener.get() == null)) { return; }

        listener.get().signUpView_closeButtonTapped(this);
    }

    private void signUpBtnAction()
    {
        // The event is logged on every tap, before the in-progress check, so taps during a pending
        // request are counted too.
        AnalyticsTracker.logEvent(AnalyticsTracker.Event.SIGNUP_READYTOSIGN_BUTTON);

        Util.hideSoftKeyboard(this);

        // A second tap while a request is pending returns here, so the same form cannot be sent
        // twice.
        if (signupInProgress) { return; }

        // Every field is animated before the overall check, so all invalid fields shake together
        // instead of one at a time.
        animateFirstNameValidation(validateFirstName());
        animateLastNameValidation(validateLastName());

        animateEmailValidation(
                validateEmail(), getContext().getResources().getString(R.string.emailNotValid));

        animatePasswordValidation(validatePassword(), null);

        animateInstanceValidation(validateInstance());

        // Re-validates the form as a whole; if anything fails, the button is turned off and
        // nothing is sent.
        if (!validateAllFields())
        {
            disableSignupButtonAnimated(true);

            return;
        }

        // The values are read after validation and kept in finals, so the callbacks below use
        // exactly what was sent.
        final String firstName = firstNameEditText.getText().toString();
        final String lastName = lastNameEditText.getText().toString();
        final String email = emailAddressEditText.getText().toString().toLowerCase(Locale.ROOT);
        final String password = passwordEditText.getText().toString();

        // signup the user
        // call delegate and let the delegate update the UI with #wait, finish and success
        // or error

        // everything is ok, show wheel, dark, disable

        signupInProgress = true;

        // Shows a spinner with the progress text over the form. The success callback removes it;
        // the failure callback removes it only on tablets.
        dialogLayerView.buildInSpinningWheel(
                true, getContext().getResources().getString(R.string.SignUpProgress), null);

        AppUserViewModel.getInstance().signUp(firstName, lastName, email, password, new SignUpListener()
        {
            @Override public void signUpSucceeded(User user)
            {
                // A user without user info is stored with a null account.
                Account account = user.getUserInfo() == null ? null : user.getUserInfo().getAccount();

                // The names come from the returned user, while the email and password are the
                // local values captured before the request.
                UserData.storeLoggedInUserDetails(
                        user.getFirstName(), user.getLastName(), email, password, account, true);

                signupInProgress = false;

                // The listener is notified only after the spinner has finished animating out; if
                // the host is gone by then, nothing happens.
                dialogLayerView.buildOutSpinningWheel(true, new Runnable()
                {
                    @Override public void run()
                    {
                        if ((listener == null) || (listener.get() == null)) { return; }

                        listener.get().signUpView_signUpSucceeded(SignUpView.this);
                    }
                });
            }

            @Override public void signUpFailed(com.renbedex.sdk.utility.Error error)
            {
                // Clearing the flag lets the user submit again. Because the button is then
                // disabled, an edit that passes validateAllFields is needed before it is enabled
                // again.
                signupInProgress = false;

                disableSignupButtonAnimated(true);

                if ((listener != null) && (listener.get() != null))
                {
                    listener.get().signUpView_signUpFailed(SignUpView.this, error);
                }

                // On tablets the spinner is removed here; otherwise this callback leaves it in
                // place after notifying the host.
                if (Util.isTablet())
                {
                    dialogLayerView.buildOutSpinningWheel(true, null);
                }
            }
        });
    }

    private void termsAndConditionBtnAction()
    {
        Util.hideSoftKeyboard(this);

        if ((listener == null) || (listener.get() == null)) { return; }

        listener.get().signUpView_termsAndConditionsButtonTapped(this);
    }

    private void privacyPolicyBtnAction()
    {
        Util.hideSoftKeyboard(this);

        if ((listener == null) || (listener.get() == null)) { return; }

        listener.get().signUpView_privacyPolicyButtonTapped(this);
    }

    private void passwordHelpBtnAction()
    {
        Util.hideSoftKeyboard(this);

        // A new help view is built on every tap and filled from the current passwordConditions.
        // This view listens for its close event, handled in password_helpViewDidClose.
        Password_help_View view = new Password_help_View(getContext());

        view.updateUI(passwordConditions);

        view.setListener(this);

        dialogLayerView.buildInDialogView(view, true, null);
    }


    // ---------------------------------------------------------------------------------------------
    // Validation
    // ---------------------------------------------------------------------------------------------

    private boolean validateFirstName()
    {
        // A null Editable is treated as empty text. Any non-empty string passes, including one
        // made only of spaces.
        String firstName = firstNameEditText.getText() == null ? "" :
                firstNameEditText.getText().toString();

        return (firstName.length() > 0);
    }

    private boolean validateLastName()
    {
        String lastName = lastNameEditText.getText() == null ? "" :
                lastNameEditText.getText().toString();

        return (lastName.length() > 0);
    }

    private boolean validateEmail()
    {
        String email = emailAddressEditText.getText() == null ? "" :
                emailAddressEditText.getText().toString();

        // The format check is left entirely to Util.isEmailAddressValid; a null Editable is
        // checked as an empty string.
        return Util.isEmailAddressValid(email);
    }

    private boolean validatePassword()
    {
        // The password needs both the category rule and at least MINIMUM_PASSWORD_LENGTH
        // characters; a 7-character password fails the length test whatever its mix.
        return (validateMininumRequiredStength()) &&
                (passwordEditText.getText()!=null) &&
                (!passwordEditText.getText().toString().isEmpty()) &&
                (passwordEditText.getText().toString().length() >= MINIMUM_PASSWORD_LENGTH);
    }

    private boolean validateMininumRequiredStength()
    {
        // Returns false when there are no conditions yet or no computed strength.
        if ((passwordConditions == null) || (passwordConditions.passwordStrength == null))
        {
            return false;
        }

        if (!passwordConditions.hasEightCharacters()) { return false; }

        // The counter goes up for each of the four checks the conditions report as unmet, and
        // fewer than two unmet passes. A password meeting three of the four gives 1 and passes;
        // one meeting only two gives 2 and fails.
        int numberOfSetCategories = 0;

        if (!passwordConditions.hasLowercase())
        {
            numberOfSetCategories++;
        }

        if (!passwordConditions.hasUppercase())
        {
            numberOfSetCategories++;
        }

        if (!passwordConditions.hasSpecialCharacter())
        {
            numberOfSetCategories++;
        }

        if (!passwordConditions.hasNumber())
        {
            numberOfSetCategories++;
        }

        // if 1 of the 4 categories is not set we are fine !!

        return numberOfSetCategories < 2;
    }

    private boolean validateInstance()
    {
        // An empty string counts as missing here.
        // manageAvailabilityForPrivacyPolicy_termsAndConditions tests only for null.
        return ((currentInstance != null) && (!currentInstance.isEmpty()));
    }

    public boolean validateAllFields()
    {
        // All five checks run without short-circuiting, and the result is true only when each one
        // passes.
        boolean emailValid = validateEmail();
        boolean passwordValid = validatePassword();
        boolean firstNameValid = validateFirstName();
        boolean lastNameValid = validateLastName();
        boolean instanceValid = validateInstance();

        return ((emailValid) && (passwordValid) && (firstNameValid) && (lastNameValid) && (instanceValid));
    }


    // ---------------------------------------------------------------------------------------------
    // Animations
    // ---------------------------------------------------------------------------------------------

    private void animateFirstNameValidation(boolean validValue)
    {
        // A valid value hides the bar at once. An invalid value shakes the block by 15 dp for
        // ANIMATION_DURATION and shows the bar only in the shake's completion.
        if (validValue)
        {
            firstNameErrorBar.setVisibility(INVISIBLE);
        }
        else
        {
            ViewUtil.shakeView(firstNameBlock, Util.convertDpToPixel(15), ANIMATION_DURATION, new Runnable()
            {
                @Override public void run()
                {
                    firstNameErrorBar.setVisibility(VISIBLE);
                }
            });
        }
    }

    private void animateLastNameValidation(boolean validValue)
    {
        if (validValue)
        {
            lastNameErrorBar.setVisibility(INVISIBLE);
        }
        else
        {
            ViewUtil.shakeView(lastNameBlock, Util.convertDpToPixel(15), ANIMATION_DURATION, new Runnable()
            {
                @Override public void run()
                {
                    lastNameErrorBar.setVisibility(VISIBLE);
                }
            });
        }
    }

    private void animateEmailValidation(boolean validValue, final @Nullable String message)
    {
        // Same pattern as the name fields. A valid state also collapses the message with GONE; a
        // non-null, non-empty message appears together with the bar after the shake.
        if (validValue)
        {
            emailErrorBar.setVisibility(INVISIBLE);

            emailErrorTextView.setVisibility(GONE);
        }
        else
        {
            ViewUtil.shakeView(emailBlock, Util.convertDpToPixel(15), ANIMATION_DURATION, new Runnable()
            {
                @Override public void run()
                {
                    emailErrorBar.setVisibility(VISIBLE);

                    if ((message != null) && (!message.isEmpty()))
                    {
                        emailErrorTextView.setVisibility(VISIBLE);
                        emailErrorTextView.setText(message);
                    }
                }
            });
        }
    }

    private void animatePasswordValidation(boolean validValue, final @Nullable String message)
    {
        // A valid state also hides the strength bar, so the bar drawn by the password watcher
        // disappears when the field gains focus or passes, and comes back after the next edit or a
        // failed check.
        if (validValue)
        {
            passwordStrengthBar.setVisibility(INVISIBLE);

            passwordErrorTextView.setVisibility(GONE);
        }
        else
        {
            ViewUtil.shakeView(passwordBlock, Util.convertDpToPixel(15), ANIMATION_DURATION, new Runnable()
            {
                @Override public void run()
                {
                    passwordStrengthBar.setVisibility(VISIBLE);

                    if ((message != null) && (!message.isEmpty()))
                    {
                        passwordErrorTextView.setVisibility(VISIBLE);
                        passwordErrorTextView.setText(message);
                    }
                }
            });
        }
    }

    private void animateInstanceValidation(boolean validValue)
    {
        // Only the failing case does anything visible: the instance block shakes, with no error
        // bar or text.
        if (!validValue)
        {
            ViewUtil.shakeView(instanceBlock, Util.convertDpToPixel(15), ANIMATION_DURATION, null);
        }
    }

    private void disableTermsAndConditions_privacyPolicy(boolean animated, @Nullable final Runnable completion)
    {
        // Applies the final disabled state. It also runs on cancel, so the buttons never stay
        // enabled at a partial alpha, and the completion runs last.
        final Runnable endAction = new Runnable()
        {
            @Override public void run()
            {
                termsAndConditionBtn.setEnabled(false);
                termsAndConditionBtn.setAlpha(0.3f);
                privacyPolicyBtn.setEnabled(false);
                privacyPolicyBtn.setAlpha(0.3f);
                termsAndConditionsDivider.setAlpha(0.3f);

                if (completion != null) { completion.run(); }
            }
        };

        // No duration is set, so ValueAnimator's default applies rather than ANIMATION_DURATION.
        // The fade starts from the terms button's current alpha, so a call during another fade
        // continues from where that one is.
        if (animated)
        {
            ValueAnimator anim = ValueAnimator.ofFloat(termsAndConditionBtn.getAlpha(), 0.3f);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override public void onAnimationUpdate(ValueAnimator animation)
                {
                    float value = (float) animation.getAnimatedValue();

                    termsAndConditionBtn.setAlpha(value);
                    privacyPolicyBtn.setAlpha(value);
                    termsAndConditionsDivider.setAlpha(value);
                }
            });

            anim.addListener(new Animator.AnimatorListener()
            {
                @Override public void onAnimationStart(Animator animation)
                {
                }

                @Override public void onAnimationEnd(Animator animation)
                {
                    endAction.run();
                }

                @Override public void onAnimationCancel(Animator animation)
                {
                    endAction.run();
                }

                @Override public void onAnimationRepeat(Animator animation)
                {
                }
            });

            anim.start();
        }
        else
        {
            endAction.run();
        }
    }

    private void enableTermsAndConditions_privacyPolicy(boolean animated, @Nullable final Runnable completion)
    {
        final Runnable endAction = new Runnable()
        {
            @Override public void run()
            {
                termsAndConditionBtn.setEnabled(true);
                termsAndConditionBtn.setAlpha(1f);
                privacyPolicyBtn.setEnabled(true);
                privacyPolicyBtn.setAlpha(1f);
                termsAndConditionsDivider.setAlpha(1f);

                if (completion != null) { completion.run(); }
            }
        };

        if (animated)
        {
            // Like the disable fade, this uses ValueAnimator's default duration and starts from
            // the current alpha of the terms button.
            ValueAnimator anim = ValueAnimator.ofFloat(termsAndConditionBtn.getAlpha(), 1f);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override public void onAnimationUpdate(ValueAnimator animation)
                {
                    float value = (float) animation.getAnimatedValue();

                    termsAndConditionBtn.setAlpha(value);
                    privacyPolicyBtn.setAlpha(value);
                    termsAndConditionsDivider.setAlpha(value);
                }
            });

            anim.addListener(new Animator.AnimatorListener()
            {
                @Override public void onAnimationStart(Animator animation)
                {
                }

                @Override public void onAnimationEnd(Animator animation)
                {
                    endAction.run();
                }

                @Override public void onAnimationCancel(Animator animation)
                {
                    endAction.run();
                }

                @Override public void onAnimationRepeat(Animator animation)
                {
                }
            });

            anim.start();
        }
        else
        {
            endAction.run();
        }
    }

    private void manageAvailabilityForPrivacyPolicy_termsAndConditions(boolean animated, final @Nullable Runnable completion)
    {
        // Only a null instance disables the buttons; an empty string still enables them.
        if (currentInstance == null)
        {
            disableTermsAndConditions_privacyPolicy(animated, completion);
        }
        else
        {
            enableTermsAndConditions_privacyPolicy(animated, completion);
        }
    }

    private void setInstanceName(String instance)
    {
        // Null or "" shows the hint string in the hint color; any other value is shown as it is,
        // in black.
        String instanceName = (instance == null || instance.isEmpty()) ? (getResources().getString(R.string.hint_instance)) : instance;

        int color = ContextCompat.getColor(getContext(), (instance != null && !instance.isEmpty()) ? R.color.text_color_black : R.color.text_color_hint);

        instanceTextView.setText(instanceName);
        instanceTextView.setTextColor(color);
    }

    private void disableSignupButtonAnimated(boolean animated)
    {
        // The guard stops calls made on every keystroke from restarting the animation; the flag
        // changes only after the animation has been started.
        if (!isSignUpButtonEnabled) { return; }

        Util.disableButtonAnimated(signUpBtn, animated, ANIMATION_DURATION);

        isSignUpButtonEnabled = false;
    }

    public void enableSignUpButtonAnimated(boolean animated)
    {
        // Public counterpart of the disable helper; it does nothing when the button is already
        // marked enabled.
        if (isSignUpButtonEnabled) { return; }

        Util.enableButtonAnimated(signUpBtn, animated, ANIMATION_DURATION);

        isSignUpButtonEnabled = true;
    }


    // ---------------------------------------------------------------------------------------------
    // Password_help_Listener
    // ---------------------------------------------------------------------------------------------

    @Override
    public void password_helpViewDidClose(Password_help_View passwordHelpView)
    {
        // Removes the dialog layer content, which here is the help view added in
        // passwordHelpBtnAction.
        dialogLayerView.buildOutAnimated(true, null);
    }


    // ---------------------------------------------------------------------------------------------
    // DialogLayerViewListener
    // ---------------------------------------------------------------------------------------------

    @Override public void dialogLayerView_onValueEntered(@Nullable View view, @Nullable Object entity, @Nullable Field field, @Nullable String value)
    {
    }

    // Confirm and cancel both just dismiss the dialog layer; any value entered in it is not used.
    @Override public void dialogLayerView_onConfirmButtonTapped(@Nullable View view, @Nullable Field entity, @Nullable String value)
    {
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override public void dialogLayerView_onCancelButtonTapped(@Nullable View view, @Nullable Field entity, @Nullable String value)
    {
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override public void dialogLayerView_onTapOnDarkCover()
    {
    }


    // ---------------------------------------------------------------------------------------------
    // Networking ... while offline the input elements and the scrollView are disabled, and when
    // the network is back online, the elements are re-enabled
    // ---------------------------------------------------------------------------------------------

    private void showBanner(boolean animated, @Nullable final Runnable completion)
    {
        // 52 dp converted to pixels, e.g. 104 px at a density factor of 2; the banner opens from
        // its current height to this value.
        final int bannerHeight = (int) Util.convertDpToPixel(52f);

        // Sets the final height even on cancel, so an animation that is cut short still leaves the
        // banner fully open before the completion runs.
        final Runnable endAction = new Runnable()
        {
            @Override public void run()
            {
                networkBannerView.getLayoutParams().height = bannerHeight;
                networkBannerView.requestLayout();

                if (completion != null) { completion.run(); }
            }
        };

        if (animated)
        {
            // Animates the layout height itself and requests a layout on every frame, so the
            // content below moves along with the banner.
            ValueAnimator anim = ValueAnimator.ofInt(networkBannerView.getLayoutParams().height, bannerHeight);
            anim.setDuration(ANIMATION_DURATION);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override public void onAnimationUpdate(ValueAnimator animation)
                {
                    int animatedValue = (int) animation.getAnimatedValue();

                    networkBannerView.getLayoutParams().height = animatedValue;
                    networkBannerView.requestLayout();
                }
            });

            anim.addListener(new Animator.AnimatorListener()
            {
                @Override public void onAnimationStart(Animator animation)
                {
                }

                @Override public void onAnimationEnd(Animator animation)
                {
                    endAction.run();
                }

                @Override public void onAnimationCancel(Animator animation)
                {
                    endAction.run();
                }

                @Override public void onAnimationRepeat(Animator animation)
                {
                }
            });

            anim.start();
        }
        else
        {
            endAction.run();
        }
    }

    private void hideBanner(boolean animated, @Nullable final Runnable completion)
    {
        final Runnable endAction = new Runnable()
        {
            @Override public void run()
            {
                // A height of 0 collapses the banner instead of changing its visibility, so
                // closing can be animated the same way as opening.
                networkBannerView.getLayoutParams().height = 0;
                networkBannerView.requestLayout();

                if (completion != null) { completion.run(); }
            }
        };

        if (animated)
        {
            ValueAnimator anim = ValueAnimator.ofInt(networkBannerView.getLayoutParams().height, 0);
            anim.setDuration(ANIMATION_DURATION);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override public void onAnimationUpdate(ValueAnimator animation)
                {
                    int animatedValue = (int) animation.getAnimatedValue();

                    networkBannerView.getLayoutParams().height = animatedValue;
                    networkBannerView.requestLayout();
                }
            });

            anim.addListener(new Animator.AnimatorListener()
            {
                @Override public void onAnimationStart(Animator animation)
                {
                }

                @Override public void onAnimationEnd(Animator animation)
                {
                    endAction.run();
                }

                @Override public void onAnimationCancel(Animator animation)
                {
                    endAction.run();
                }

                @Override public void onAnimationRepeat(Animator animation)
                {
                }
            });

            anim.start();
        }
        else
        {
            endAction.run();
        }
    }

    private void disableItems(boolean animated, @Nullable final Runnable completion)
    {
        final Runnable endAction = new Runnable()
        {
            @Override public void run()
            {
                // we also make the inputs non-focusable

                scrollView.setAlpha(0.4f);

                // Clearing focusable stops the fields from taking focus or raising the keyboard
                // while offline, and the instance button stops reacting to taps. The sign-up,
                // terms and privacy buttons are not touched here.
                firstNameEditText.setFocusable(false);
                lastNameEditText.setFocusable(false);
                emailAddressEditText.setFocusable(false);
                passwordEditText.setFocusable(false);
                instanceButton.setClickable(false);

                if (completion != null) { completion.run(); }
            }
        };

        if (animated)
        {
            // The property animator fades the whole form to 40% and then runs endAction, which
            // sets the same alpha again and applies the focus changes only once the fade has
            // finished.
            scrollView.animate().setDuration(ANIMATION_DURATION).alpha(0.4f).withEndAction(endAction);
        }
        else
        {
            endAction.run();
        }
    }

    private void enableItems(boolean animated, @Nullable final Runnable completion)
    {
        final Runnable endAction = new Runnable()
        {
            @Override public void run()
            {
                scrollView.setAlpha(1f);

                // setFocusableInTouchMode(true) also makes each field focusable again, which
                // reverses the setFocusable(false) applied in disableItems.
                firstNameEditText.setFocusableInTouchMode(true);
                lastNameEditText.setFocusableInTouchMode(true);
                emailAddressEditText.setFocusableInTouchMode(true);
                passwordEditText.setFocusableInTouchMode(true);
                instanceButton.setClickable(true);

                if (completion != null) { completion.run(); }
            }
        };

        if (animated)
        {
            scrollView.animate().setDuration(ANIMATION_DURATION).alpha(1f).withEndAction(endAction);
        }
        else
        {
            endAction.run();
        }
    }
}
