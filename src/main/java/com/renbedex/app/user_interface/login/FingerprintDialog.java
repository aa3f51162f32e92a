/*
 * Runs a full-screen fingerprint login: it starts a fingerprint scan as soon as it is constructed,
 * shows each scan event as one of four visual states, and after a recognised finger logs in with
 * the stored credentials of the last user. FingerPrintHelper reports scan events to the
 * FingerPrintHelperListener methods, which call switchToStatus. That method either updates the
 * views at once or runs a fade-out and fade-in pair before committing the state. After a
 * successful scan the chain is SUCCESS, a short delay, LOGIN_SPINNER and performLogin, whose
 * outcome goes to the FingerprintDialogListener that the host sets after construction.
 */
package com.renbedex.app.user_interface.login;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbedex.app.AppUserViewModel;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.utility.FingerPrintHelper;
import com.renbedex.sdk.AuthenticationListener;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;

public class FingerprintDialog extends FrameLayout implements View.OnClickListener, FingerPrintHelper.FingerPrintHelperListener {
    /**
     * Length of each of the two animation steps and of every shake; ValueAnimator takes it in
     * milliseconds, so a full animated switch lasts about 400 ms.
     */
    private final long ANIMATION_DURATION = 200;

    /**
     * Each state decides which one of the icon image, the icon glyph or the progress bar is
     * visible after switchToStatus, and which text fills the lower line.
     */
    private enum Status {
        SCAN_FINGERPRINT,
        SUCCESS,
        FAILURE,
        LOGIN_SPINNER;
        String description(Context context) {
            switch (this) {
                case SCAN_FINGERPRINT:
                    return context.getResources().getString(R.string.touchFingerprintSensor);
                case SUCCESS:
                    return context.getResources().getString(R.string.success);
                case LOGIN_SPINNER:
                    return context.getResources().getString(R.string.loginInProgress);
                case FAILURE:
                    return context.getResources().getString(R.string.somethingWentWrong);
            }
            return "";
        }

        /**
         * Glyph strings for iconTextView, which draws them in the font loaded in setupUI;
         * SCAN_FINGERPRINT and LOGIN_SPINNER show no glyph.
         */
        String getIcon() {
            switch (this) {
                case SCAN_FINGERPRINT:
                    return "";
                case SUCCESS:
                    return "C";
                case FAILURE:
                    return "D";
            }
            return "";
        }
    }

    /**
     * Outcome callbacks to the host; authenticationSucceeded fires only after the login request
     * succeeds, not when the finger is recognised.
     */
    public interface FingerprintDialogListener {
        void fingerprintDialog_closeButtonTapped(FingerprintDialog fingerprintDialog);
        void fingerprintDialog_authenticationSucceeded(FingerprintDialog fingerprintDialog);
        void fingerprintDialog_authenticationFailed(FingerprintDialog fingerprintDialog, Error error);
    }

    private TextView topTextView;
    private TextView bottomTextView;
    private TextView iconTextView;
    private ImageView iconImageView;
    private ProgressBar progressBar;
    private Button closeButton;

    /**
     * Held weakly so that this view does not keep its host alive; every call site checks both the
     * reference and its target for null, so nothing is reported before setListener has been
     * called.
     */
    private WeakReference<FingerprintDialogListener> listener;
    /**
     * Last committed state; only endAction in switchToStatus writes it, so while an animation runs
     * it still holds the previous state.
     */
    private Status status = Status.SCAN_FINGERPRINT;
    private FingerPrintHelper fingerPrintHelper;

    /* Constructors */

    public FingerprintDialog(Context context) {
        super(context);
        initialize(context);
    }

    public FingerprintDialog(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FingerprintDialog(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FingerprintDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /* Public methods */

    public void setListener(FingerprintDialogListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /* Private methods */

    private void initialize(Context context) {
        // In a layout editor preview nothing is inflated and no scan starts; fingerPrintHelper
        // then stays null, which is why onDetachedFromWindow checks it.
        if (isInEditMode()) {
            return;
        }

        this.fingerPrintHelper = new FingerPrintHelper(context);
        getReferences(context);
        setupUI();
        // Must run after the helper is created and the views are found, and before the scan
        // starts, so that the first scan event already reaches this view.
        setupListeners();
        // Scanning begins at construction, so merely inflating this view from a layout starts it;
        // onDetachedFromWindow is where it stops.
        this.fingerPrintHelper.startFingerprintAuthentication();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The dialog was closed or its screen destroyed: end the scan it started.
        if (fingerPrintHelper != null) {
            fingerPrintHelper.stopFingerprintAuthentication();
        }
    }

    private void getReferences(Context context) {
        // Inflates the child layout into this FrameLayout; every view field is set here and used
        // by all later methods.
        View inflatedView = inflate(context, R.layout.view_fingerprint_dialog, this);

        this.closeButton = (Button) inflatedView.findViewById(R.id.fingerprintDialog_closeButton);
        this.topTextView = (TextView) inflatedView.findViewById(R.id.fingerprintDialog_topTextView);
        this.bottomTextView = (TextView) inflatedView.findViewById(R.id.fingerprintDialog_bottomTextView);
        this.iconTextView = (TextView) inflatedView.findViewById(R.id.fingerprintDialog_iconTextView);
        this.iconImageView = (ImageView) inflatedView.findViewById(R.id.fingerprintDialog_iconImageView);
        this.progressBar = (ProgressBar) inflatedView.findViewById(R.id.fingerprintDialog_progressBar);
    }

    private void setupUI() {
        // Either font may fail to load, and the affected views then keep their default typeface;
        // the icon glyphs from Status.getIcon rely on the first font.
        Typeface eslFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (eslFont != null) {
            this.closeButton.setTypeface(eslFont);
            this.iconTextView.setTypeface(eslFont);
        }

        Typeface robotoRegularFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoRegularFont != null) {
            this.topTextView.setTypeface(robotoRegularFont);
            this.bottomTextView.setTypeface(robotoRegularFont);
        }

        // Initial setup of fields
        switchToStatus(Status.SCAN_FINGERPRINT, null, false, null);
    }

    private void setupListeners() {
        this.closeButton.setOnClickListener(this);
        this.fingerPrintHelper.setListener(this);
    }

     /**
      * Uses the email and password of the last logged-in user. An exception here shows FAILURE and
      * reports it to the listener, as a failed login does.
      */
     private void performLogin() {
        try {
            // The user data is read twice; any exception thrown while reading it or starting the
            // login is handled by the catch below.
            final String email = UserData.lastLoggedInUserData().getEmail();
            final String password = UserData.lastLoggedInUserData().getPassword();

            AppUserViewModel.getInstance().login(email, password, new AuthenticationListener() {
                @Override
                public void loginSucceeded(User user, boolean newEnvironmentWasLoaded) {

                    // Saves the returned user's names and account together with the credentials
                    // that were used; the view stays in LOGIN_SPINNER, since the host is expected
                    // to close it on the success callback.
                    UserData.storeLoggedInUserDetails(user.getFirstName(),
                            user.getLastName(),
                            email,
                            password,
                            user.getUserInfo().getAccount(),
                            true);

                    if (listener != null && listener.get() != null) {
                        listener.get().fingerprintDialog_authenticationSucceeded(FingerprintDialog.this);
                    }
                }

                @Override
                public void loginFailed(Error error) {
                    // No message is passed, so FAILURE shows its default try-again text.
                    switchToStatus(Status.FAILURE, null, true, null);
                    if (listener != null && listener.get() != null) {
                        listener.get().fingerprintDialog_authenticationFailed(FingerprintDialog.this, error);
                    }
                }
            });
        } catch (Exception ex) {
            switchToStatus(Status.FAILURE, null, true, null);
            if (listener != null && listener.get() != null) {
                // An exception carries no Error of its own, so the listener gets
                // Error.unknownError.
                listener.get().fingerprintDialog_authenticationFailed(FingerprintDialog.this, Error.unknownError);
            }
        }
    }

    /**
     * Shows newStatus with message as the upper line, falling back to the state's default text
     * when message is null or empty; completion runs only after the state is committed.
     */
    private void switchToStatus(final Status newStatus, @Nullable String message, boolean animated, @Nullable final Runnable completion) {
        if (message == null || message.isEmpty()) {
            // LOGIN_SPINNER has no default here, so callers switching to it pass their own
            // message.
            switch (newStatus) {
                case SCAN_FINGERPRINT:
                    message = getContext().getResources().getString(R.string.loginToYourAccount);
                    break;
                case SUCCESS:
                    message = getContext().getResources().getString(R.string.letsGetSigning);
                    break;
                case FAILURE:
                    message = getContext().getResources().getString(R.string.tryAgain);
                    break;
            }
        }

        // The anonymous classes below need an effectively final copy, because message may have
        // been reassigned above.
        final String finalMessage = message;

        // Sets the final texts, visibility, scale and background for newStatus, then records it in
        // status and runs completion. It runs directly when there is no animation, at the end or
        // cancellation of step two, or at once when the state repeats.
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                bottomTextView.setText(newStatus.description(getContext()));
                iconTextView.setText(newStatus.getIcon());
                topTextView.setText(finalMessage);

                switch (newStatus) {
                    case SCAN_FINGERPRINT:
                        // Full alpha and scale are set explicitly to undo any fade or shrink left
                        // by step one, so the final look is the same whether or not the switch was
                        // animated.
                        iconImageView.setAlpha(1);
                        iconImageView.setScaleX(1);
                        iconImageView.setScaleY(1);
                        iconTextView.setAlpha(0);
                        progressBar.setAlpha(0);
                        break;
                    case SUCCESS: {
                        iconImageView.setAlpha(0);
                        iconTextView.setAlpha(1);
                        iconTextView.setScaleX(1);
                        iconTextView.setScaleY(1);
                        progressBar.setAlpha(0);

                        Drawable circleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.circle_green);
                        iconTextView.setBackground(circleDrawable);
                        break;
                    }
                    case LOGIN_SPINNER:
                        iconImageView.setAlpha(0);
                        iconTextView.setAlpha(0);
                        progressBar.setAlpha(1);
                        progressBar.setScaleX(1);
                        progressBar.setScaleY(1);
                        break;
                    case FAILURE: {
                        iconImageView.setAlpha(0);
                        iconTextView.setAlpha(1);
                        iconTextView.setScaleX(1);
                        iconTextView.setScaleY(1);
                        progressBar.setAlpha(0);

                        Drawable circleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.circle_red);
                        iconTextView.setBackground(circleDrawable);
                        break;
                    }
                }
                status = newStatus;
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            // Step one fades the texts from their current alpha down to 0 and shrinks the icons;
            // starting from the current alpha avoids a jump after an interrupted animation.
            final ValueAnimator stepOneAnimator = ValueAnimator.ofFloat(topTextView.getAlpha(), 0.0f);

            stepOneAnimator.setDuration(ANIMATION_DURATION);
            stepOneAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alphaValue = (float) animation.getAnimatedValue();
                    topTextView.setAlpha(alphaValue);
                    bottomTextView.setAlpha(alphaValue);
                    // Taking the minimum keeps a hidden view hidden: a view already at alpha 0
                    // stays at 0 while the visible one fades along with the texts.
                    iconImageView.setAlpha(Math.min(alphaValue, iconImageView.getAlpha()));
                    iconTextView.setAlpha(Math.min(alphaValue, iconTextView.getAlpha()));
                    progressBar.setAlpha(Math.min(alphaValue, progressBar.getAlpha()));

                    // Scale falls from 1 to 0.7 across the step; halfway, fraction 0.5 gives 1 -
                    // 0.15 = 0.85.
                    float newScale = 1 - (animation.getAnimatedFraction() * 0.3f);

                    // When switching to the spinner the icons fade out without shrinking.
                    if (!newStatus.equals(Status.LOGIN_SPINNER)) {
                        iconImageView.setScaleX(newScale);
                        iconImageView.setScaleY(newScale);
                        iconTextView.setScaleX(newScale);
                        iconTextView.setScaleY(newScale);
                    }
                }
            });

            // Step two fades the texts back in, and only the view that belongs to newStatus; the
            // others keep the alpha left by step one.
            final ValueAnimator stepTwoAnimator = ValueAnimator.ofFloat(0f, 1f);
            stepTwoAnimator.setDuration(ANIMATION_DURATION);
            stepTwoAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alphaValue = (float) animation.getAnimatedValue();
                    // Mirror of step one: 0.7 at the start, 0.85 halfway and 1.0 at the end, so
                    // the icon grows back to full size.
                    float newScale = 0.7f + (animation.getAnimatedFraction() * 0.3f);
                    topTextView.setAlpha(alphaValue);
                    bottomTextView.setAlpha(alphaValue);
                    switch (newStatus) {
                        case SCAN_FINGERPRINT:
                            iconImageView.setAlpha(alphaValue);
                            iconImageView.setScaleX(newScale);
                            iconImageView.setScaleY(newScale);
                            break;
                        case LOGIN_SPINNER:
                            progressBar.setAlpha(alphaValue);
                            break;
                        case SUCCESS:
                        case FAILURE:
                        default:
                            iconTextView.setAlpha(alphaValue);
                            iconTextView.setScaleX(newScale);
                            iconTextView.setScaleY(newScale);
                            break;
                    }
                }
            });

            // Step two starts whether step one ends or is cancelled, so an interrupted fade-out
            // still reaches the new state.
            stepOneAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    stepTwoAnimator.start();
                }

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    stepTwoAnimator.start();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            stepTwoAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // New texts and backgrounds are set as step two begins, while the views are
                    // fully faded, so the swap is not seen.
                    bottomTextView.setText(newStatus.description(getContext()));
                    iconTextView.setText(newStatus.getIcon());
                    topTextView.setText(finalMessage);

                    switch (newStatus) {
                        case SCAN_FINGERPRINT: {
                            // Within this class a scan message other than the default comes only
                            // from the helper's help text, so the fingerprint image shakes to draw
                            // attention to it.
                            if (!finalMessage.equals(getContext().getResources().getString(R.string.loginToYourAccount))) {
                                // The shake distance is 10 dp converted to pixels.
                                ViewUtil.shakeView(iconImageView, (int) Util.convertDpToPixel(10), ANIMATION_DURATION, null);
                            }
                            break;
                        }
                        case SUCCESS: {
                            Drawable circleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.circle_green);
                            iconTextView.setBackground(circleDrawable);
                            break;
                        }
                        case FAILURE: {
                            Drawable circleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.circle_red);
                            iconTextView.setBackground(circleDrawable);
                            ViewUtil.shakeView(iconTextView, (int) Util.convertDpToPixel(10), ANIMATION_DURATION, null);
                            break;
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // End and cancel both run endAction, so status and completion are not skipped
                    // when the animator is cancelled.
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

            // A repeated state skips the fade: two failed scans in a row, for example, update the
            // texts and shake instead of fading out and in. SUCCESS is excluded, so it always gets
            // the full fade.
            if (newStatus.equals(status) && !newStatus.equals(Status.SUCCESS)) {
                // just shake the icon
                endAction.run();
                // Both icon views are shaken; the one at alpha 0 moves unseen.
                ViewUtil.shakeView(iconImageView, (int) Util.convertDpToPixel(10), ANIMATION_DURATION, null);
                ViewUtil.shakeView(iconTextView, (int) Util.convertDpToPixel(10), ANIMATION_DURATION, null);
            } else {
                stepOneAnimator.start();
            }
        } else {
            endAction.run();
        }
    }

    /* OnClickListener interface */

    @Override
    public void onClick(View view) {
        // The id is checked, and so is the weak listener, before the close is reported.
        if (view.getId() == R.id.fingerprintDialog_closeButton && this.listener != null && this.listener.get() != null) {
            this.listener.get().fingerprintDialog_closeButtonTapped(this);
        }
    }

    /* FingerPrintHelperListener interface */

    @Override
    public void fingerprintHelper_authenticationSucceeded(FingerPrintHelper helper) {
        // After a recognised finger: animate to SUCCESS, then a Util.runAfterDelay of 300, then
        // animate to LOGIN_SPINNER and start the login at once, without waiting for that animation
        // to finish.
        switchToStatus(Status.SUCCESS, null, true, new Runnable() {
            @Override
            public void run() {
                Util.runAfterDelay(300, new Runnable() {
                    @Override
                    public void run() {
                        switchToStatus(Status.LOGIN_SPINNER, getContext().getResources().getString(R.string.letsGetSigning), true, null);
                        performLogin();
                    }
                });
            }
        });
    }

    @Override
    public void fingerprintHelper_authenticationFailed(FingerPrintHelper helper) {
        // A finger that was read but not recognised shows FAILURE with the default text; a second
        // one in a row only shakes.
        switchToStatus(Status.FAILURE, null, true, null);
    }

    @Override
    public void fingerprintHelper_helpStringAvailable(FingerPrintHelper helper, String helpString) {
        // The help text becomes the upper line of the scan state, which makes step two shake the
        // fingerprint image.
        switchToStatus(Status.SCAN_FINGERPRINT, helpString, true, null);
    }

    @Override
    public void fingerprintHelper_errorOccurred(FingerPrintHelper helper, @Nullable String errorString) {
        // A null or empty errorString falls back to the default FAILURE text.
        switchToStatus(Status.FAILURE, errorString, true, null);
    }

    /**
     * Permission results are ignored by this view.
     */
    @Override
    public void fingerprintHelper_onPermissionResult(FingerPrintHelper helper, boolean fingerprintPermissionGranted) {

    }
}
