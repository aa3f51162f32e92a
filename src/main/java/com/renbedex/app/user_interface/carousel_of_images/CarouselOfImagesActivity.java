/*
 * Runs the landing screen: a page carousel that a timer advances every few seconds, plus login and
 * sign-up buttons. On tablets, the login, sign-up, fingerprint and instance-picker panels are
 * stacked as children of a placeholder frame. Each panel slides in from the left over a dark
 * cover, and the cover fades out when the last child is removed. On other devices, LoginActivity
 * or SignUpActivity is started for a result, and an OK result launches MainActivity. Three boolean
 * flags record which panel is open so a second copy is not stacked. The timer must be stopped in
 * onDestroy.
 */
package com.renbedex.app.user_interface.carousel_of_images;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.EnvironmentsViewModel;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.models.Country;
import com.renbedex.app.models.PasswordConditions;
import com.renbedex.app.user_interface.esl_instances.InstancesView;
import com.renbedex.app.user_interface.login.FingerprintDialog;
import com.renbedex.app.user_interface.login.LoginActivity;
import com.renbedex.app.user_interface.login.LoginView;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.app.user_interface.signup.SignUpActivity;
import com.renbedex.app.user_interface.signup.SignUpView;
import com.renbedex.app.user_interface.web_content.WebContentView;
import com.renbedex.app.utility.FirebaseConfigManager;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DialogLayerView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

import java.util.Timer;
import java.util.TimerTask;

public class CarouselOfImagesActivity extends Activity implements
    View.OnClickListener, ViewPager.OnPageChangeListener, LoginView.LoginViewListener,
    InstancesView.InstancesViewListener, DialogLayerView.DialogLayerViewListener,
    WebContentView.WebContentViewListener, SignUpView.SignUpViewListener, FingerprintDialog.FingerprintDialogListener {

    /**
     * Intent extra key that launchHomeActivity sets to tell MainActivity whether login is still
     * needed.
     */
    public static final String IS_LOGIN_NEEDED_ON_HOME_ACTIVITY        = "com.eSgnLive.android.isLoginNeededOnHomeActivity.Key";
    /**
     * Intent extra key that launchHomeActivity sets to request the registration-success banner;
     * only the sign-up success paths pass true.
     */
    public static final String SHOULD_SHOW_REGISTRATION_SUCCESS_ON_HOME_ACTIVITY = "com.eSgnLive.android.shouldShowRegistrationSuccessBanner.Key";

    /**
     * Length in milliseconds of every slide and fade animation on this screen.
     */
    private long ANIMATION_DURATION             = 250;
    /**
     * Used both as the first delay and as the period of the timer, so the first automatic page
     * change comes 3 seconds after onCreate.
     */
    private long CAROUSEL_PAGE_CHANGE_TIME      = 3000; // in milliseconds

    /**
     * Request codes that let onActivityResult tell login results apart from sign-up results on
     * phones.
     */
    private int REQUEST_LOGIN = 1;
    private int REQUEST_SIGN_UP = 2;

    private TextView pageDescriptionTextView;
    private Button loginButton;
    private Button signupButton;
    private ViewPager viewPager;
    private TabLayout tabDots;
    /**
     * Nullable because the layout may lack this frame; every placeholder method returns early when
     * it is null.
     */
    @Nullable private FrameLayout placeholder;
    private View backgroundView;
    private View carouselDarkCover;
    @Nullable private DialogLayerView dialogLayerView;

    /**
     * Last index reported by onPageSelected; gotoNextPage adds one to it.
     */
    private int currentPageIndex = 0;
    /**
     * Set when a panel is pushed on tablets and cleared by removeAllViewsFromPlaceholder; checked
     * to stop panels from stacking twice.
     */
    private boolean isLoginViewShowing = false;
    private boolean isSignUpViewShowing = false;
    private boolean isFingerprintViewShowing = false;
    private Timer timer;

    /**
     * References must be resolved before listeners and the pager are set up, and setupUI then puts
     * the cover and dialog layer into their hidden state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carousel);

        getReferences();
        setupListeners();
        setupViewPager();
        setupTimer();
        setupUI();

        // if the user is already logged in, go straight to the home activity
        if (UserData.isUserLoggedIn()) {
            // MainActivity is started with isLoginNeeded true; this activity is not finished here,
            // so it stays underneath in the back stack.
            launchHomeActivity(true, false);
        }

        // Asks the shared config manager to fetch remote settings, passing this activity.
        FirebaseConfigManager.getSharedInstance().fetchSettings(this);

        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.LANDING_PAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its task stops posting page changes once the activity is gone.
        stopTimer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK leads on; a cancelled login leaves the user on the carousel.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            launchHomeActivity(false, false);
        }

        if (requestCode == REQUEST_SIGN_UP && resultCode == Activity.RESULT_OK) {
            // The second argument is true only here and in signUpView_signUpSucceeded, so only a
            // new account shows the registration banner.
            launchHomeActivity(false, true);
        }
    }

    // -------------------------------------------------------------------------------------- INIT
    private void getReferences() {
        // The casts assume the layout declares these ids with these widget types; a mismatch
        // throws ClassCastException.
        loginButton = (Button) findViewById(R.id.carouselActivity_LoginButton);
        signupButton = (Button) findViewById(R.id.carouselActivity_SignupButton);
        viewPager = (ViewPager) findViewById(R.id.carouselActivity_viewPager);
        tabDots = (TabLayout) findViewById(R.id.carouselActivity_tabDots);
        placeholder = (FrameLayout) findViewById(R.id.carouselActivity_placeholder);
        backgroundView = findViewById(R.id.carouselActivity_backgroundView);
        carouselDarkCover = findViewById(R.id.carouselActivity_carouselDarkCover);
        dialogLayerView = (DialogLayerView) findViewById(R.id.carouselActivity_dialogLayerView);
    }

    private void setupListeners() {
        signupButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);

        if (dialogLayerView != null)
            dialogLayerView.setListener(this);

        if (carouselDarkCover != null) carouselDarkCover.setOnClickListener(this);
    }

    /**
     * Calls stopTimer first, so calling this again does not leave an older timer still firing.
     */
    private void setupTimer() {
        stopTimer();

        timer = new Timer();

        final Runnable nextPageAction = new Runnable() {
            @Override
            public void run() {
                gotoNextPage();
            }
        };

        // TimerTask runs on the Timer's own background thread, so each tick posts gotoNextPage to
        // the main looper, because the ViewPager may only be touched on the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                new Handler(getMainLooper()).post(nextPageAction);
            }
        }, CAROUSEL_PAGE_CHANGE_TIME, CAROUSEL_PAGE_CHANGE_TIME);
    }

    /**
     * cancel stops future ticks and purge drops cancelled tasks from the queue; the field is not
     * cleared, but cancelling an already cancelled Timer has no effect.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Hides the dialog layer and the dark cover at once, with no animation, so the screen starts
     * with both out of the way.
     */
    private void setupUI() {
        if (dialogLayerView != null)
            dialogLayerView.buildOutAnimated(false, null);

        buildOutDarkCoverAnimated(false, null);
    }

    /**
     * The adapter must be set before gotoPage, because updateUIForPage reads its count to clamp
     * the index.
     */
    private void setupViewPager() {
        CarouselPageAdapter adapter = new CarouselPageAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        gotoPage(0, false);

        // tab dots
        tabDots.setupWithViewPager(viewPager, true);
    }

    // -------------------------------------------------------------------------------------- MANAGE UI
    private void gotoPage(int pageIndex, boolean animated) {
        // Passes straight through to updateUIForPage; the ViewPager's own onPageSelected callback
        // updates currentPageIndex.
        updateUIForPage(pageIndex, animated);
    }

    /**
     * Clamps the requested index into 0..count-1. With 4 pages, a request for 4 becomes min(4, 3)
     * = 3, so automatic advancing stops on the last slide instead of wrapping. With no adapter,
     * lastIndex is 0 and every request becomes 0.
     */
    private void updateUIForPage(int pageIndex, boolean animated) {
        int lastIndex = (viewPager.getAdapter() == null)? 0: viewPager.getAdapter().getCount();
        int safeIndex = Math.max(0, Math.min(pageIndex, lastIndex - 1));

        String[] pageDescriptions = getResources().getStringArray(R.array.carousel_messages);

        // When the page actually changes, setCurrentItem triggers onPageSelected, which stores the
        // new index.
        viewPager.setCurrentItem(safeIndex, animated);
    }

    /**
     * Relies on currentPageIndex, which is updated only through onPageSelected, for both user
     * swipes and timer ticks.
     */
    private void gotoNextPage() {
        gotoPage(currentPageIndex + 1, true);
    }

    /**
     * Pushes a panel on top of the placeholder's stack. The view starts one placeholder width to
     * the left and slides to 0. If the placeholder is not laid out yet, its width is 0 and the
     * view simply appears. The end action resets position, visibility and alpha, then runs the
     * completion. With a null placeholder the completion never runs.
     */
    private void addViewToPlaceholder(final ViewGroup content, boolean animated, @Nullable final Runnable completion) {
        if (placeholder == null)
            return;

        final Runnable animationEndAction = new Runnable() {
            @Override
            public void run() {
                content.setTranslationX(0f);
                content.setTranslationY(0f);
                content.setVisibility(View.VISIBLE);
                content.setAlpha(1f);

                if (completion != null) completion.run();
            }
        };

        // add view
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.setLayoutParams(layoutParams);

        content.setTranslationX(-placeholder.getWidth());
        content.setTranslationY(0f);
        content.setVisibility(View.VISIBLE);
        content.setAlpha(1f);

        // Added as the last child, so it is drawn on top and is the view
        // removeTopViewFromPlaceholder will pop.
        placeholder.addView(content);

        if (animated) {
            content
                .animate()
                .setDuration(ANIMATION_DURATION)
                .translationX(0f)
                .withEndAction(animationEndAction);
        } else {
            // Without animation the end state and the completion are applied at once.
            animationEndAction.run();
        }
    }

    /**
     * Pops only the last child, sliding it back out to the left. When that leaves the stack empty,
     * the completion is passed to the cover fade-out, so it runs after the cover is gone. If the
     * stack is already empty, nothing happens and the completion is not run.
     */
    private void removeTopViewFromPlaceholder(final boolean animated, @Nullable final Runnable completion) {
        if (placeholder == null)
            return;

        int top = placeholder.getChildCount() - 1;

        if (top < 0)
            return;

        final View view = placeholder.getChildAt(top);

        final Runnable animationEndAction = new Runnable() {
            @Override
            public void run() {
                // Removal waits for the slide to finish so the view stays visible while it moves.
                placeholder.removeView(view);

                if (placeholder.getChildCount() == 0) {
                    buildOutDarkCoverAnimated(animated, completion);
                } else if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            view
                .animate()
                .setDuration(ANIMATION_DURATION)
                .translationX(-placeholder.getWidth())
                .withEndAction(animationEndAction);
        } else {
            animationEndAction.run();
        }
    }

    /**
     * Closes every panel. The flags are cleared first, even when the placeholder is null, so the
     * buttons can open panels again; in that null case the completion runs at once.
     */
    private void removeAllViewsFromPlaceholder(boolean animated, @Nullable final Runnable completion) {
        isLoginViewShowing = false;
        isSignUpViewShowing = false;
        isFingerprintViewShowing = false;

        if (placeholder == null) {
            if (completion != null)
                completion.run();

            return;
        }

        final Runnable animationEndAction = new Runnable() {
            @Override
            public void run() {
                // The keyboard is hidden before the panels are removed, because a field inside
                // them may still hold focus.
                Util.hideSoftKeyboard(placeholder);

                placeholder.removeAllViews();

                // Forces the cover into its hidden, non-clickable state once all panels are gone,
                // even if no fade was started.
                buildOutDarkCoverAnimated(false, null);

                if (completion != null)
                    completion.run();
            }
        };

        // With no children there is no animation whose end action could fire, so the end action
        // must run synchronously for the completion to run at all.
        if (placeholder.getChildCount() == 0)
            animated = false;

        // The cover fade starts at the same time as the slide-out, so both finish together.
        buildOutDarkCoverAnimated(animated, null);

        float toX = -placeholder.getWidth();

        if (animated) {
            // All children slide left with the same duration. Only the last one carries the end
            // action, so removeAllViews and the completion run exactly once.
            for (int i = 0; i < placeholder.getChildCount(); i++) {
                View view = placeholder.getChildAt(i);

                if (i == placeholder.getChildCount() - 1) {
                    view
                        .animate()
                        .setDuration(ANIMATION_DURATION)
                        .translationX(toX)
                        .withEndAction(animationEndAction);
                } else {
                    view
                        .animate()
                        .setDuration(ANIMATION_DURATION)
                        .translationX(toX);
                }
            }
        } else {
            animationEndAction.run();
        }
    }



    /**
     * Shows the dark cover behind a panel. The cover becomes clickable as soon as the fade starts,
     * so a tap during the fade already dismisses the panels. When animated is true and the cover
     * is null, neither the end action nor the completion runs.
     */
    private void buildInDarkCoverAnimated(boolean animated, @Nullable final Runnable completion) {
        Runnable animationEndAction = new Runnable() {
            @Override
            public void run() {
                if (carouselDarkCover != null) {
                    carouselDarkCover.setAlpha(1f);
                    carouselDarkCover.setClickable(true);
                }

                if (completion != null)
                    completion.run();
            }
        };

        if (animated) {
            if (carouselDarkCover != null) {
                carouselDarkCover.setClickable(true);
                carouselDarkCover
                    .animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(1f)
                    .withEndAction(animationEndAction);
            }
        } else {
            animationEndAction.run();
        }
    }

    /**
     * Hides the dark cover and makes it non-clickable only when the fade ends, so taps still reach
     * it while it fades.
     */
    private void buildOutDarkCoverAnimated(boolean animated, @Nullable final Runnable completion) {
        Runnable animationEndAction = new Runnable() {
            @Override
            public void run() {
                if (carouselDarkCover != null) {
                    carouselDarkCover.setAlpha(0f);
                    carouselDarkCover.setClickable(false);
                }

                if (completion != null)
                    completion.run();
            }
        };

        if (animated) {
            if (carouselDarkCover != null) {
                carouselDarkCover
                    .animate()
                    .setDuration(ANIMATION_DURATION)
                    .alpha(0f)
                    .withEndAction(animationEndAction);
            }
        } else {
            animationEndAction.run();
        }
    }


    // -------------------------------------------------------------------------------------- LOGIN / SIGNUP
    private void launchLoginUI() {
        // start login activity
        if (Util.isTablet()) {
            // Refuses to open login while any panel is already in the placeholder, so repeated
            // taps do not stack duplicates.
            if (isLoginViewShowing || isSignUpViewShowing || isFingerprintViewShowing)
                return;

            LoginView loginView = new LoginView(this);

            // The cover fade and the panel slide run in parallel.
            buildInDarkCoverAnimated(true, null);
            addViewToPlaceholder(loginView, true, null);
            loginView.setListener(this);
            // Called after the listener is set, so any callbacks fired while filling the fields
            // reach this activity.
            loginView.populateUIWithLastLoginInfo();

            isLoginViewShowing = true;
        } else {
            // Phone path; the result arrives in onActivityResult with REQUEST_LOGIN.
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        }
    }

    /**
     * Same pattern as launchLoginUI: a guarded panel push on tablets, or an activity started for
     * REQUEST_SIGN_UP on phones.
     */
    private void launchSignUpUI() {
        // start sign up activity
        if (Util.isTablet()) {
            if (isLoginViewShowing || isSignUpViewShowing || isFingerprintViewShowing)
                return;

            SignUpView signUpView = new SignUpView(this);

            buildInDarkCoverAnimated(true, null);
            addViewToPlaceholder(signUpView, true, null);
            signUpView.setListener(this);

            isSignUpViewShowing = true;
        } else {
            startActivityForResult(new Intent(this, SignUpActivity.class), REQUEST_SIGN_UP);
        }
    }

    /**
     * Starts MainActivity with both flags as extras; this activity is not finished.
     */
    private void launchHomeActivity(boolean isLoginNeeded, boolean shouldShowRegistrationSuccessBanner) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(IS_LOGIN_NEEDED_ON_HOME_ACTIVITY, isLoginNeeded);
        intent.putExtra(SHOULD_SHOW_REGISTRATION_SUCCESS_ON_HOME_ACTIVITY, shouldShowRegistrationSuccessBanner);
        startActivity(intent);
    }

    /**
     * Tablet only. The login flag is not checked because this is opened from the login panel and
     * stacks on top of it. The cover is not built in again, because the login panel already shows
     * it.
     */
    private void launchFingerprintUI() {
        if (!Util.isTablet() || isSignUpViewShowing || isFingerprintViewShowing)
            return;

        FingerprintDialog fingerPrintView = new FingerprintDialog(this);
        fingerPrintView.setListener(this);

        addViewToPlaceholder(fingerPrintView, true, null);

        isFingerprintViewShowing = true;
    }

    /**
     * Starts with the default URL and uses the selected environment's URL instead whenever an
     * environment is current.
     */
    private void navigateToTermsAndConditions() {
        String urlString = EnvironmentsViewModel.getTermsAndConditions();

        if (EnvironmentsViewModel.getCurrentEnvironment() != null) {
            urlString = EnvironmentsViewModel.getCurrentEnvironment().getTermsAndConditions();
        }

        // ACTION_VIEW hands the URL to whatever app handles it, typically a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        this.startActivity(browserIntent);
    }

    /**
     * Same lookup as navigateToTermsAndConditions, applied to the privacy policy URL.
     */
    private void navigateToPrivacyPolicy() {
        String urlString = EnvironmentsViewModel.getPrivacyPolicy();

        if (EnvironmentsViewModel.getCurrentEnvironment() != null) {
            urlString = EnvironmentsViewModel.getCurrentEnvironment().getPrivacyPolicy();
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        this.startActivity(browserIntent);
    }

    /**
     * MainActivity is launched only in the completion, after every panel has slid out and the
     * cover has been reset; isAfterSignUp selects the banner.
     */
    private void onLoginSuccessAction(final boolean isAfterSignUp) {

        // remove the login view
        removeAllViewsFromPlaceholder(true, new Runnable() {
            @Override
            public void run() {

                // goto home activity
                launchHomeActivity(false, isAfterSignUp);
            }
        });
    }

    // -------------------------------------------------------------------------------------- ON CLICK LISTENER
    @Override
    public void onClick(View view) {
        // Dispatches on view id; the background and the dark cover share one branch.
        switch (view.getId()) {
            case R.id.carouselActivity_LoginButton:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.SPLASH_LOGIN_BUTTON);

                // Tapping login while sign-up is open only closes sign-up; a second tap then opens
                // login.
                if (isSignUpViewShowing) {
                    removeAllViewsFromPlaceholder(true, null);
                    return;
                }

                // A session that already exists skips the login panel and goes to MainActivity
                // with isLoginNeeded true.
                if (UserData.isUserLoggedIn())
                    launchHomeActivity(true, false);
                else {
                    launchLoginUI();
                }

                break;

            case R.id.carouselActivity_SignupButton:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.SPLASH_SIGNUP_BUTTON);

                // Mirror of the login branch: tapping sign-up while login is open only closes
                // login.
                if (isLoginViewShowing) {
                    removeAllViewsFromPlaceholder(true, null);
                    return;
                }

                launchSignUpUI();

                break;

            // A tap outside the panels dismisses the whole stack.
            case R.id.carouselActivity_backgroundView:
            case R.id.carouselActivity_carouselDarkCover:
                removeAllViewsFromPlaceholder(true, null);
                break;

            default:
                break;
        }
    }

    // -------------------------------------------------------------------------------------- ON PAGE CHANGE LISTENER
    @Override
    public void onPageScrolled(int i, float v, int i1) {}

    @Override
    public void onPageSelected(int currentPageIndex) {
        boolean shouldAnimate = true;

        updateUIForPage(currentPageIndex, shouldAnimate);

        this.currentPageIndex = currentPageIndex;
    }

    @Override
    public void onPageScrollStateChanged(int i) {}

    // -------------------------------------------------------------------------------------- LOGIN VIEW LISTENER
    @Override
    public void loginView_loginProcessStarted(LoginView loginView) {
    }

    @Override
    public void loginView_loginSucceeded(LoginView loginView) {
        onLoginSuccessAction(false);
    }

    @Override
    public void loginView_loginFailed(LoginView loginView, com.renbedex.sdk.utility.Error error) {

    }

    /**
     * Pushes an instance picker on top of the login panel; closing it pops only the picker, so
     * login stays open.
     */
    @Override
    public void loginView_instanceRequested(LoginView loginView) {
        InstancesView instancesView = new InstancesView(this);
        instancesView.setListener(this);

        // tell the instances view what mode of instances should be shown (sandbox, or production)
        instancesView.setSandbox(EnvironmentsViewModel.isSandBox());
        // Refreshed after setSandbox so that the list matches the chosen mode.
        instancesView.refreshList();

        addViewToPlaceholder(instancesView, true, null);
    }

    @Override
    public void loginView_closeButtonTapped(LoginView loginView) {
        removeAllViewsFromPlaceholder(true, null);
    }

    @Override
    public void loginView_termsAndConditionsButtonTapped(LoginView loginActivity) {
        navigateToTermsAndConditions();
    }

    @Override
    public void loginView_privacyPolicyButtonTapped(LoginView loginActivity) {
        navigateToPrivacyPolicy();
    }

    @Override
    public void loginView_loginWithFingerprintTapped(LoginView loginView) {
        launchFingerprintUI();
    }

    // -------------------------------------------------------------------------------------- INSTANCES VIEW LISTENER
    @Override
    public void instancesView_onCloseButtonTapped(InstancesView v) {
        // Pops just the picker and leaves the login or sign-up panel beneath it.
        removeTopViewFromPlaceholder(true, null);
    }

    @Override
    public void instancesView_onInstanceSelection(InstancesView v, int index, Country country, boolean sandbox) {
        // construct the currentInstance String
        String currentInstance = country.getDisplayName();

        // In sandbox mode the localized sandbox label is added in parentheses after the country
        // name.
        if (sandbox) {
            currentInstance += (" (" + getResources().getString(R.string.sandbox) + ")");
        }

        // set the environment
        EnvironmentsViewModel.selectEnvironment(index);

        // Updates every login or sign-up panel in the stack with the chosen instance name. Each
        // trimmed result is stored back in currentInstance, so a later panel receives the already
        // trimmed text.
        for (int i = 0; i < placeholder.getChildCount(); i++) {
            View view = placeholder.getChildAt(i);

            if (view instanceof LoginView) {
                LoginView loginView = (LoginView) view;

                int suffixLength = 0;

                if (loginView.getInstanceTextView() != null) {
                    // Reserves room for the suffix: the sandbox label length plus 2. A 7-character
                    // label reserves 9.
                    if (sandbox)
                        suffixLength += (getResources().getString(R.string.sandbox).length() + 2);

                    // Passes the panel's instance text view, the name and the reserved length to
                    // Util.getStringThatFitsView, and uses its result as the text to show.
                    currentInstance = Util.getStringThatFitsView(loginView.getInstanceTextView(), currentInstance, suffixLength);
                }

                loginView.setCurrentInstance(currentInstance);

                // Choosing an instance may complete the form, so the fields are checked again and
                // the login button is enabled if they all pass.
                if (loginView.validateAllFields())
                    loginView.enableLoginButtonAnimated(true);

            }

            if (view instanceof SignUpView) {
                SignUpView signUpView = (SignUpView)view;

                int suffixLength = 0;

                if (signUpView.getInstanceTextView() != null) {

                    if (sandbox)
                        suffixLength += (getResources().getString(R.string.sandbox).length() + 2);

                    currentInstance = Util.getStringThatFitsView(signUpView.getInstanceTextView(), currentInstance, suffixLength);
                }

                signUpView.setCurrentInstance(currentInstance);

                if (signUpView.validateAllFields()) {
                    signUpView.enableSignUpButtonAnimated(true);
                }
            }
        }

        // After the panels are updated, the picker itself slides away.
        removeTopViewFromPlaceholder(true, null);
    }

    // -------------------------------------------------------------------------------------- DIALOG LAYER LISTENER
    @Override
    public void dialogLayerView_onValueEntered(@Nullable View dialogBoxView, @Nullable Object value, @Nullable Field field, @Nullable String buildMode) {
        return;
    }

    @Override
    public void dialogLayerView_onCancelButtonTapped(@Nullable View dialogBoxView, @Nullable Field field, @Nullable String buildMode) {
        // Cancel only dismisses the dialog layer; no other state changes.
        if (dialogLayerView != null)
            dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void dialogLayerView_onConfirmButtonTapped(@Nullable View dialogBoxView, @Nullable Field field, @Nullable String buildMode) {

    }

    @Override
    public void dialogLayerView_onTapOnDarkCover() {
        if (dialogLayerView != null)
            dialogLayerView.buildOutAnimated(true, null);
    }

    // -------------------------------------------------------------------------------------- WEB CONTENT VIEW LISTENER
    @Override
    public void webContentView_onCloseButtonTapped(WebContentView webContentView) {
        // close the web view
        if (dialogLayerView != null)
            dialogLayerView.buildOutAnimated(true, null);

        return;
    }

    // -------------------------------------------------------------------------------------- SIGN UP VIEW LISTENER
    @Override
    public void signUpView_signUpSucceeded(SignUpView signUpView) {
        // True marks this as a sign-up, so MainActivity is asked to show the registration banner.
        onLoginSuccessAction(true);
    }

    @Override
    public void signUpView_signUpFailed(SignUpView signUpView, com.renbedex.sdk.utility.Error error) {

        // Defaults to the generic error and switches to the account-exists message only for the
        // email-in-use message key.
        String message = getResources().getString(R.string.generalError);

        if (error.getMessageKey().equals("error.validation.createAccount.emailUsed")) {
            message = getResources().getString(R.string.accountAlreadyExists);
        }

        // show error banner
        GeneralDialogBoxView dialog = GeneralDialogBoxView.failureNotification(this, null, message, GeneralDialogBoxView.ButtonType.OK);
        // The dialog reports its buttons to the dialog layer, which forwards them to the
        // dialogLayerView_ callbacks above.
        dialog.setListener(dialogLayerView);
        dialogLayerView.buildInDialogView(dialog, true, null);
    }

    @Override
    public void signUpView_instanceRequested(SignUpView signUpView) {
        // Same as the login picker, except that secondary instances are hidden for sign-up.
        InstancesView instancesView = new InstancesView(this);
        instancesView.setListener(this);

        // hide the secondary instances
        instancesView.setShouldShowSecondary(false);

        // tell the instances view what mode of instances should be shown (sandbox, or production)
        instancesView.setSandbox(EnvironmentsViewModel.isSandBox());
        instancesView.refreshList();

        addViewToPlaceholder(instancesView, true, null);
    }

    @Override
    public void signUpView_closeButtonTapped(SignUpView signUpView) {
        // Closes every panel, not only the sign-up one.
        removeAllViewsFromPlaceholder(true, null);
    }

    @Override
    public void signUpView_passwordHelpViewRequested(SignUpView signUpView, PasswordConditions passwordConditions) {
        // do nothing yet
    }

    @Override
    public void signUpView_termsAndConditionsButtonTapped(SignUpView signUpView) {
        navigateToTermsAndConditions();
    }

    @Override
    public void signUpView_privacyPolicyButtonTapped(SignUpView signUpView) {
        navigateToPrivacyPolicy();
    }

    // -------------------------------------------------------------------------------------- FINGERPRINT DIALOG LISTENER
    @Override
    public void fingerprintDialog_closeButtonTapped(FingerprintDialog fingerprintDialog) {
        // The flag is cleared by hand because removeTopViewFromPlaceholder does not touch the
        // flags.
        isFingerprintViewShowing = false;
        removeTopViewFromPlaceholder(true, null);
    }

    @Override
    public void fingerprintDialog_authenticationSucceeded(FingerprintDialog fingerprintDialog) {
        // Succeeds as a plain login, so no banner is shown.
        onLoginSuccessAction(false);
    }

    @Override
    public void fingerprintDialog_authenticationFailed(FingerprintDialog fingerprintDialog, com.renbedex.sdk.utility.Error error) {
        // Shows the failure on the login panel underneath, then pops the fingerprint panel to
        // reveal it.
        for (int i = 0; i < placeholder.getChildCount(); i++) {
            if (placeholder.getChildAt(i) instanceof LoginView)
                ((LoginView)placeholder.getChildAt(i)).showLoginFailure(error);
        }

        isFingerprintViewShowing = false;
        removeTopViewFromPlaceholder(true, null);
    }
}
