/*
 * Hosts the three account pages in a ViewPager under a row of three tab labels, and keeps the tab
 * highlight, the stored page index and the pager position in step whether the user taps a tab or
 * swipes. The pages reach this view through the adapter's getReferenceToAccountPage and report
 * edits, results and requests back to it. It relays those reports to a weakly held
 * AccountViewPhoneListener. A network banner is set to full height or collapsed to zero according
 * to Reachability, once at construction and again on each matching local broadcast received while
 * attached. confirmButtonAction and hasChanges act on whichever page is current, found by scanning
 * the pager's children by type.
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
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.app.models.PasswordConditions;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.ui.custom_views_and_fragments.banner_notification.BannerNotification;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

public class AccountViewPhone extends LinearLayout implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        AccountView_PersonalInfo.AccountView_PersonalInfoListener,
        AccountPageAdapter.AccountPageAdapterListener,
        AccountView_PasswordUpdate.AccountView_PasswordUpdateListener,
        AccountView_Signatures.AccountView_SignaturesListener {

    /**
     * Banner animation length in milliseconds, shared by showBanner and hideBanner.
     */
    private final long ANIMATION_DURATION = 300;
    /**
     * Weak, so callbacks stop once nothing else holds the listener; every forwarding method checks
     * both the reference and its referent before calling.
     */
    private WeakReference<AccountViewPhoneListener> listener;
    /**
     * Last page index reported to the listener; setCurrentPageIndex compares against it so a page
     * change is announced once.
     */
    private int currentPageIndex = 0;
    private TextView personalInfoTextView;
    private TextView passwordTextView;
    private TextView signaturesTextView;
    private TextView bannerIcon;
    private TextView bannerTextView;
    private LinearLayout bannerBlock;
    private ViewPager viewPager;
    private AccountPageAdapter adapter;
    /**
     * Re-checks connectivity and animates the banner on each broadcast; it is registered only
     * between attach and detach.
     */
    private BroadcastReceiver networkChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            manageNetworkBanner(true, null);
        }
    };

    public interface AccountViewPhoneListener {
        void accountViewPhone_hasChanges(AccountViewPhone accountViewPhone);

        void accountViewPhone_pageChanged(AccountViewPhone accountViewPhone);

        void accountViewPhone_updateFailed(AccountViewPhone accountViewPhone, @Nullable BannerNotification bannerNotification);

        void accountViewPhone_updateSucceeded(AccountViewPhone accountViewPhone, @Nullable BannerNotification bannerNotification);

        void accountViewPhone_logOutButtonAction(AccountViewPhone accountViewPhone);

        void accountViewPhone_passwordHelpViewRequested(AccountViewPhone accountViewPhone, PasswordConditions passwordConditions);

        void accountViewPhone_captureSignatureRequested(AccountViewPhone accountViewPhone);
    }

    public AccountViewPhone(Context context) {
        super(context);
        initialize(context);
    }

    public AccountViewPhone(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AccountViewPhone(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AccountViewPhone(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so the receiver is registered only
        // while the view is in a window.
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(networkChangeListener, new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).
                unregisterReceiver(networkChangeListener);
    }

    /**
     * Maps the pager's current item to the matching page view among its children; null if that
     * page is not instantiated or the item is outside 0..2.
     */
    @Nullable
    public View getPresentedView() {
        switch (viewPager.getCurrentItem()) {
            case 0:
                return findPersonalInfoView();
            case 1:
                return findPasswordView();
            case 2:
                return findSignaturesView();
            default:
                return null;
        }

    }

    /**
     * With no presented page found, the answer falls back to whether the static signature on
     * AccountView_Signatures is set. Otherwise the current page's own hasChanges decides, so edits
     * on pages other than the visible one are not counted.
     */
    public boolean hasChanges() {
        if (getPresentedView() == null) {
            return AccountView_Signatures.signature != null;
        }

        boolean hasChanges = false;
        if (getPresentedView() instanceof AccountView_PersonalInfo) {
            hasChanges = ((AccountView_PersonalInfo) getPresentedView()).hasChanges();
        }


        if (getPresentedView() instanceof AccountView_PasswordUpdate) {
            hasChanges = ((AccountView_PasswordUpdate) getPresentedView()).hasChanges();
        }

        if (getPresentedView() instanceof AccountView_Signatures) {
            hasChanges = ((AccountView_Signatures) getPresentedView()).hasChanges();
        }

        return hasChanges;
    }

    /**
     * The caller must keep its own strong reference to the listener, or callbacks silently stop.
     */
    public void setListener(AccountViewPhoneListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Both onClick and onPageSelected call this for the same move. Whichever call arrives first
     * hides the keyboard and notifies the listener; the second sees an unchanged index and does
     * nothing.
     */
    private void setCurrentPageIndex(int index) {
        if (index != currentPageIndex) {
            currentPageIndex = index;
            Util.hideSoftKeyboard(this);
            if (listener != null && listener.get() != null) {
                listener.get().accountViewPhone_pageChanged(this);
            }
        }
    }

    private void initialize(Context context) {
        // In the layout editor nothing is inflated or wired, which leaves the view empty there.
        if (isInEditMode()) {
            return;
        }

        // Order matters: views must be looked up before listeners, fonts and the pager use them.
        // The banner is sized last, without animation, so it starts at its final height.
        getReferences(context);
        setupListeners();
        setupUI();
        setupViewPager();
        manageNetworkBanner(false, null);
    }

    private void getReferences(Context context) {
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout.
        View view = inflate(context, R.layout.view_account_phone, this);

        personalInfoTextView = (TextView) view.findViewById(R.id.accountViewPhone_personalInfoTextView);
        passwordTextView = (TextView) view.findViewById(R.id.accountViewPhone_passwordTextView);
        signaturesTextView = (TextView) view.findViewById(R.id.accountViewPhone_signaturesTextView);

        bannerIcon = (TextView) view.findViewById(R.id.accountViewPhone_bannerIcon);
        bannerTextView = (TextView) view.findViewById(R.id.accountViewPhone_bannerTextView);
        bannerBlock = (LinearLayout) view.findViewById(R.id.accountViewPhone_networkBannerView);

        viewPager = (ViewPager) view.findViewById(R.id.accountViewPhone_viewPager);
    }

    private void setupUI() {
        bannerIcon.setText("@");

        // A null font leaves the label typefaces at their defaults rather than failing.
        Typeface font = Util.getFontFromResources(R.raw.roboto_regular);
        if (font != null) {
            personalInfoTextView.setTypeface(font);
            signaturesTextView.setTypeface(font);
            passwordTextView.setTypeface(font);
            bannerTextView.setTypeface(font);
        }

        // The banner icon gets its own font, also applied only when it loads.
        font = Util.getFontFromResources(R.raw.ios_esl_font);
        if (font != null) {
            bannerIcon.setTypeface(font);
        }
    }

    private void setupListeners() {
        // All three tabs route clicks to onClick, which tells them apart by view id.
        personalInfoTextView.setClickable(true);
        passwordTextView.setClickable(true);
        signaturesTextView.setClickable(true);

        personalInfoTextView.setOnClickListener(this);
        passwordTextView.setOnClickListener(this);
        signaturesTextView.setOnClickListener(this);
    }

    private void setupViewPager() {
        // Passing this as the adapter listener is what makes every page it builds report to this
        // view.
        adapter = new AccountPageAdapter(getContext(), this);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    private void navigateToPersonalInfoTabAnimated(boolean animated) {
        // Leaving for personal info clears the static signature, so hasChanges' fallback no longer
        // reports it; the signatures tab does not clear it.
        AccountView_Signatures.signature = null;
        highlightTab(personalInfoTextView);
        gotoPage(0, animated);
    }

    private void navigateToPasswordTabAnimated(boolean animated) {
        // Same clearing of the static signature as for the personal info tab.
        AccountView_Signatures.signature = null;
        highlightTab(passwordTextView);
        gotoPage(1, animated);
    }

    private void navigateToSignaturesTabAnimated(boolean animated) {
        highlightTab(signaturesTextView);
        gotoPage(2, animated);
    }

    private void gotoPage(int page, boolean animated) {
        // Clamps the target to the valid page range: with three pages maxPage is 2, so 5 becomes 2
        // and -1 becomes 0. With no adapter, every request becomes 0.
        int maxPage = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount() - 1;
        page = Math.max(0, Math.min(page, maxPage));
        viewPager.setCurrentItem(page, animated);
    }

    private void deselectAllTabs() {
        // Resets all three tabs first, so after highlightTab exactly one tab carries the highlight
        // color.
        int color = ContextCompat.getColor(getContext(), R.color.tabBackground_notSelected);
        personalInfoTextView.setBackgroundColor(color);
        passwordTextView.setBackgroundColor(color);
        signaturesTextView.setBackgroundColor(color);
    }

    private void highlightTab(View view) {
        deselectAllTabs();
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.topBarRightButtonBackground));
    }

    public void confirmButtonAction() {

        // Does nothing when the current page is not instantiated yet.
        @Nullable View presentedView = getPresentedView();
        if (presentedView == null) {
            return;
        }

        // Each page type runs its own confirm routine and then logs the analytics event for that
        // kind of update.
        if (getPresentedView() instanceof AccountView_PersonalInfo) {
            ((AccountView_PersonalInfo) getPresentedView()).confirmAction();
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ACCOUNT_UPDATE_PROFILE);
        }

        if (getPresentedView() instanceof AccountView_PasswordUpdate) {
            ((AccountView_PasswordUpdate) getPresentedView()).confirmAction();
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ACCOUNT_PASSWORD_CHANGE_PASSWORD);
        }

        if (getPresentedView() instanceof AccountView_Signatures) {
            ((AccountView_Signatures) getPresentedView()).onConfirmAction();
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ACCOUNT_SIGNATURE_MODIFY);
        }
    }

    private void manageNetworkBanner(boolean animated, @Nullable Runnable completion) {
        // Connected collapses the banner and disconnected shows it. The completion argument is not
        // passed on to either call.
        if (Reachability.getSharedInstance().isConnected()) {
            hideBanner(animated, null);
        } else {
            showBanner(animated, null);
        }
    }

    private void showBanner(boolean animated, @Nullable final Runnable completion) {
        // Full banner height: 52dp converted to pixels for the current display.
        final int bannerHeight = (int) Util.convertDpToPixel(52f);

        // Sets the exact final height, whether the animation ended or was cancelled, so the banner
        // never rests at an intermediate height; any completion runs afterwards.
        final Runnable endAction = new Runnable() {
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
            // Animates from the current height, so a banner caught mid-collapse grows from where
            // it is rather than from zero.
            ValueAnimator animator = ValueAnimator.ofInt(bannerBlock.getLayoutParams().height, bannerHeight);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes the interpolated height into the layout params and
                    // requests a layout so the change is drawn.
                    bannerBlock.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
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
            // Without animation the banner jumps straight to full height.
            endAction.run();
        }
    }

    private void hideBanner(boolean animated, @Nullable final Runnable completion) {
        // Mirror of showBanner with a target height of 0, which collapses the banner without
        // removing it.
        final Runnable endAction = new Runnable() {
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

            // Starts from the current height, so a partly shown banner shrinks from its present
            // size.
            ValueAnimator animator = ValueAnimator.ofInt(bannerBlock.getLayoutParams().height, 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    bannerBlock.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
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

    @Nullable
    private View findPersonalInfoView() {
        // The pager holds only the pages it has instantiated, so this returns null when the
        // personal info page is not among its children.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            if (viewPager.getChildAt(i) instanceof AccountView_PersonalInfo) {
                return viewPager.getChildAt(i);
            }
        }
        return null;
    }

    @Nullable
    private View findPasswordView() {
        // Null when the password page is not currently instantiated.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            if (viewPager.getChildAt(i) instanceof AccountView_PasswordUpdate) {
                return viewPager.getChildAt(i);
            }
        }
        return null;
    }

    @Nullable
    private View findSignaturesView() {
        // Null when the signatures page is not currently instantiated.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            if (viewPager.getChildAt(i) instanceof AccountView_Signatures) {
                return viewPager.getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each tab highlights itself, moves the pager with animation, and records the new index.
        switch (id) {
            case R.id.accountViewPhone_personalInfoTextView:
                navigateToPersonalInfoTabAnimated(true);
                setCurrentPageIndex(0);
                break;
            case R.id.accountViewPhone_passwordTextView:
                navigateToPasswordTabAnimated(true);
                setCurrentPageIndex(1);
                break;
            case R.id.accountViewPhone_signaturesTextView:
                navigateToSignaturesTabAnimated(true);
                setCurrentPageIndex(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrentPageIndex(position);
        switch (position) {
            case 0:
                highlightTab(personalInfoTextView);
                // Each tab logs both a selection event and a screen view.
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.ACCOUNT_PROFILE_TAB_SELECTION);
                AnalyticsTracker.logScreen(AnalyticsTracker.Screen.PERSONAL_INFORMATION_SCREEN);
                break;
            case 1:
                highlightTab(passwordTextView);
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.ACCOUNT_PASSWORD_TAB_SELECTION);
                AnalyticsTracker.logScreen(AnalyticsTracker.Screen.PASSWORDS_SCREEN);
                break;
            case 2:
                highlightTab(signaturesTextView);
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.ACCOUNT_SIGNATURES_TAB_SELECTION);
                AnalyticsTracker.logScreen(AnalyticsTracker.Screen.SIGNATURES_SCREEN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void accountPersonalInfo_personalInfoDidChange(AccountView_PersonalInfo accountViewPersonalInfo) {
        // Forwarded only when the page reports real changes, whereas password and signature edits
        // are forwarded on every change.
        if (accountViewPersonalInfo.hasChanges() && listener != null && listener.get() != null) {
            listener.get().accountViewPhone_hasChanges(this);
        }
    }

    @Override
    public void accountPersonalInfo_didLogout(AccountView_PersonalInfo accountViewPersonalInfo) {
        // Logout is handled by the host; this view only relays the request.
        if (listener != null && listener.get() != null) {
            listener.get().accountViewPhone_logOutButtonAction(this);
        }
    }

    @Override
    public void accountPersonalInfo_updateDidFail(AccountView_PersonalInfo accountViewPersonalInfo, @Nullable BannerNotification bannerNotification) {
        if (listener != null && listener.get() != null) {
            listener.get().accountViewPhone_updateFailed(this, bannerNotification);
        }
    }

    @Override
    public void accountPersonalInfo_updateSucceeded(AccountView_PersonalInfo accountViewPersonalInfo, @Nullable BannerNotification bannerNotification) {
        if (listener != null && listener.get() != null) {
            listener.get().accountViewPhone_updateSucceeded(this, bannerNotification);
        }
    }

    @Override
    public AccountViewPhone getReferenceToAccountPage() {
        return this;
    }

    @Override
    public void accountView_passwordFieldChange(AccountView_PasswordUpdate accountView_passwordView) {
        // Every password field change is reported as pending changes, without checking hasChanges.
        if (listener != null && listener.get() != null) {
            listener.get().accountViewPhone_hasChanges(this);
        }
    }

    @Override
    public void accountView_passwordChangeDidSucceed(AccountView_PasswordUpdate accountView_passwordView, BannerNotification bannerNotification) {
        if (listener != null && listener.get() != null) {
            listener.get().accountViewPhone_updateSucceeded(this, bannerNotification);
        }
    }

    @Override
    public void accountView_passwordChangeDidFail(AccountView_PasswordUpdate accountView_passwordView, BannerNotification bannerNotification) {
        if (listener != null && listener.get() != null) {
            listener.get().accountViewPhone_updateFailed(this, bannerNotification);
        }
    }

    @Override
    public void accountView_passwordHelpViewRequested(AccountView_PasswordUpdate accountView_passwordView, PasswordConditions passwordConditions) {
        // The password rules travel with the request so the host can show them.
        if (listener != null && listener.get() != null) {
            listener.get().accountViewPhone_passwordHelpViewRequested(this, passwordConditions);
        }
    }

    @Override
    public void accountViewSignatures_captureNewSignatureRequested(AccountView_Signatures accountView_signatures) {
        // Signature capture is left to the host; this view only passes the request on.
        if (listener != null && listener.get() != null) {
            listener.get().accountViewPhone_captureSignatureRequested(this);
        }
    }

    @Override
    public void accountViewSignatures_signaturesViewDidChange(AccountView_Signatures accountView_signatures) {
        // Like password edits, every signatures change is reported without a hasChanges check.
        if (listener != null && listener.get() != null) {
            listener.get().accountViewPhone_hasChanges(this);
        }
    }

    @Override
    public void accountViewSignatures_signatureUpdateDidSucceed(AccountView_Signatures accountView_signatures, @Nullable BannerNotification bannerNotification) {
        // Success and failure from all three pages reach the host through the same two callbacks,
        // with an optional banner to display.
        if (listener != null && listener.get() != null) {
            listener.get().accountViewPhone_updateSucceeded(this, bannerNotification);
        }
    }

    @Override
    public void accountViewSignatures_signatureUpdateDidFail(AccountView_Signatures accountView_signatures, @Nullable BannerNotification bannerNotification) {
        // Failure banners pass through unchanged, including null.
        if (listener != null && listener.get() != null) {
            listener.get().accountViewPhone_updateFailed(this, bannerNotification);
        }
    }
}
