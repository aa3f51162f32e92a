/*
 * Shows the signed-in user's current subscription and, when the user has no paid plan with time
 * left, a list of Google Play subscription products to buy. Construction inflates the layout and
 * wires the listeners. It then formats the current plan from the first license of the last
 * logged-in user and loads product listings from the hosting activity's BillingProcessor into the
 * adapter. Purchases start in onItemClick; a local billing broadcast then refreshes the products
 * and, when it carries transaction details, hands them to SubscriptionsManager, after which user
 * data is reloaded and the plan block rebuilt. A second local broadcast about connectivity slides
 * a network banner in or out and dims the product list, and the canCancelPlan flag ties the plan
 * state to whether the cancellation block may show.
 */
package com.renbedex.app.user_interface.settings;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.app.user_interface.web_content.WebContentActivity;
import com.renbedex.sdk.UserInfoListener;
import com.renbedex.sdk.app_view_model.UserViewModel;
import com.renbedex.sdk.backend.datastore.system.License;
import com.renbedex.sdk.backend.datastore.system.Plan;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DialogLayerView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.SubscriptionsManager;
import com.renbedex.sdk.utility.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for product rows, the two clickable blocks and the dialog layer, so
 * every callback below runs on this one instance.
 */
public class SubscriptionsView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener, DialogLayerView.DialogLayerViewListener {

    /**
     * Play Billing subscription IDs; the monthly and annual ones are also case labels in
     * onItemClick's analytics switch, which needs them to be compile-time constants.
     */
    public static final String BILLING_PRODUCT_ID_MONTHLY = "com.renbedex.android.monthly";
    public static final String BILLING_PRODUCT_ID_ANNUALLY = "com.renbedex.android.yearly";
    public static final String BILLING_PRODUCT_ID_ONE_DOLLAR_MONTHLY = "com.renbedex.android.dollar";
    public static final String BILLING_PRODUCT_ID_ONE_DOLLAR_YEARLY = "com.renbedex.android.dollar.yearly";
    /**
     * Compared against the lowercased plan group and plan id, so "FREE" or "Free" also count as a
     * free plan.
     */
    public static final String FREE_GROUP_PLAN = "free";
    /**
     * Matched exactly, case included, against Plan.getCycle() to choose the " - Monthly" or " -
     * Yearly" suffix.
     */
    public static final String PLAN_CYCLE_MONTHLY = "MONTH";
    public static final String PLAN_CYCLE_YEARLY = "YEAR";
    /**
     * Extra key that upgradePlanListener reads both as an error-message String and as a
     * TransactionDetails parcelable.
     */
    public static final String UPGRAGE_BILLING_MAP_KEY = "com.renbedex.upgrade_billing_key";

    /**
     * Milliseconds shared by the banner height animations and the list fade animations.
     */
    private final long ANIMATION_DURATION = 300;

    private TextView titleTextView;
    private ListView productListView;
    private TextView currentPlanNameTextView;
    private TextView currentPlanRemainingTextView;
    private TextView currentPlanDescriptionTextView;
    private TextView currentPlanExpiresTextView;
    private TextView currentPlanExpiryTextView;
    private TextView bannerIcon;
    private TextView bannerTextView;
    private LinearLayout networkBannerView;
    private LinearLayout subscriptionBlock;
    private LinearLayout cancelSubcriptionBlock;
    private TextView howToCancelTextView;
    private TextView playStoreTextView;
    private TextView detailArrowTextView;
    private DialogLayerView dialogLayerView;
    private SubscriptionsAdapter adapter;
    /**
     * Rows backing the adapter, in the order setupBilling adds them (yearly, then monthly);
     * onItemClick indexes it with the clicked row position, so its order and content must match
     * what the adapter shows.
     */
    private ArrayList<SkuDetails> products;
    /**
     * True when the shown plan is a paid plan with at least one whole day left, or one just
     * bought; updateUI shows the cancellation block only when this is set and the device is
     * online.
     */
    private boolean canCancelPlan = false;
    /**
     * Static, so every instance appends to the same text for the life of the process.
     */
    public static String logMsg = "";

    /**
     * Each constructor funnels into initialize, so inflation and setup happen once however the
     * view is created.
     */
    public SubscriptionsView(Context context) {
        super(context);
        initialize(context);
    }

    public SubscriptionsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SubscriptionsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubscriptionsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * In the layout editor preview nothing is inflated and every field, products included, stays
     * null. References must be found before listeners and UI touch them, and billing runs last
     * because it sets the adapter on the list view.
     */
    private void initialize(Context context) {
        if(!this.isInEditMode()) {
            products = new ArrayList<>();
            getReferences(context);
            setupListeners();
            setupUI();
            setupBilling(context);
        }
    }

    private void getReferences(Context context) {
        // Inflates with this view as parent, so the layout's children attach directly here and are
        // looked up from the returned root.
        View view = inflate(context, R.layout.view_settings_upgrade_plan, this);
        productListView = (ListView) view.findViewById(R.id.settings_upgradePlan_ProductslistView);
        titleTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_titleTextView);
        currentPlanNameTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_currentPlanNameTextView);
        currentPlanRemainingTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_currentPlanRemainingTextView);
        currentPlanDescriptionTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_currentPlanDescriptionTextView);
        currentPlanExpiryTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_expiryTextView);
        currentPlanExpiresTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_currentPlanExpiresTextView);
        bannerIcon = (TextView) view.findViewById(R.id.settings_upgradePlan_bannerIcon);
        bannerTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_bannerTextView);
        networkBannerView = (LinearLayout) view.findViewById(R.id.settings_upgradePlan_networkBannerView);
        subscriptionBlock = (LinearLayout) view.findViewById(R.id.settings_upgradePlan_currentSubscriptionBlock);
        cancelSubcriptionBlock = (LinearLayout) view.findViewById(R.id.settings_upgradePlan_cancelSubscriptionBlock);
        howToCancelTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_howToCancelTextView);
        playStoreTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_playStoreTextView);
        detailArrowTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_detailArrow);
        dialogLayerView = (DialogLayerView) view.findViewById(R.id.settings_upgradePlan_dialogLayerView);
    }

    private void setupListeners() {
        productListView.setOnItemClickListener(this);
        subscriptionBlock.setOnClickListener(this);
        cancelSubcriptionBlock.setOnClickListener(this);
        dialogLayerView.setListener(this);
    }

    /**
     * Applies the regular font only if it loaded, fills the current plan block, then calls
     * updateUI; setupCurrentSubscription has to run first because updateUI reads the canCancelPlan
     * flag it sets.
     */
    private void setupUI() {
        Typeface font = Util.getFontFromResources(R.raw.roboto_regular);
        if(font != null) {
            titleTextView.setTypeface(font);
            currentPlanNameTextView.setTypeface(font);
            currentPlanRemainingTextView.setTypeface(font);
            currentPlanDescriptionTextView.setTypeface(font);
            currentPlanExpiryTextView.setTypeface(font);
            bannerTextView.setTypeface(font);
            howToCancelTextView.setTypeface(font);
            playStoreTextView.setTypeface(font);
            currentPlanExpiresTextView.setTypeface(font);
        }

        // This character is drawn with the icon font loaded below when that font is available.
        bannerIcon.setText("@");
        Typeface eSLFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if(eSLFont != null) {
            bannerIcon.setTypeface(eSLFont);
            detailArrowTextView.setTypeface(eSLFont);
        }
        setupCurrentSubscription();
        dialogLayerView.buildOutAnimated(false, null);

        // Tablets get a different cover color behind dialogs.
        if(Util.isTablet()) {
            dialogLayerView.setDarkCoverColor(ContextCompat.getColor(getContext(), R.color.midDarkCoverColor));
        }

        updateUI(false, null);
    }

    /**
     * Syncs the banner, the list dimming and the cancellation block with the current connection
     * state. The completion is passed only to disableListView, so it runs after the offline fade
     * and is not run on the online path.
     */
    private void updateUI(boolean animated, @Nullable final Runnable completion) {
        if(Reachability.getSharedInstance().isConnected()) {
            hideBanner(animated, null);
            enableListView(animated, null);
            // Gated by canCancelPlan, so a free or expired plan does not show the cancellation
            // block even when online.
            if(canCancelPlan) {
                cancelSubcriptionBlock.setVisibility(VISIBLE);
            }
        }
        else {
            showBanner(animated, null);
            disableListView(animated, completion);
            if(canCancelPlan) {
                cancelSubcriptionBlock.setVisibility(GONE);
            }
        }
    }

    /**
     * Needs the hosting MainActivity for its BillingProcessor; without one the list and adapter
     * are left as they were. Listings the processor cannot return come back null and are skipped,
     * so the list can end up with zero, one or two rows.
     */
    private void setupBilling(Context context) {
        if(getActivity() != null) {
            BillingProcessor billing = getActivity().getBillingProcessor();
            SkuDetails productYearly = billing.getSubscriptionListingDetails(BILLING_PRODUCT_ID_ANNUALLY);
            SkuDetails productMonthly = billing.getSubscriptionListingDetails(BILLING_PRODUCT_ID_MONTHLY);
            SkuDetails productOneDollarMonthly = billing.getSubscriptionListingDetails(BILLING_PRODUCT_ID_ONE_DOLLAR_MONTHLY);
            SkuDetails productOneDollarYearly = billing.getSubscriptionListingDetails(BILLING_PRODUCT_ID_ONE_DOLLAR_YEARLY);

            // Cleared before refilling because the billing broadcast calls this again and the same
            // list instance is reused.
            if(products.size() > 0) {
                products.clear();
            }
            if(productYearly != null) {
                products.add(productYearly);
            }
            if(productMonthly != null) {
                products.add(productMonthly);
            }
            setupAdapter(context);
        }
    }

    /**
     * A new adapter is built each time over the same products list and replaces any previous one
     * on the list view.
     */
    private void setupAdapter(Context context) {
        adapter = new SubscriptionsAdapter(context, products);
        productListView.setAdapter(adapter);
    }

    /**
     * Starts from the paid, cancellable state and then downgrades it. remainingDays stays 0 unless
     * a plan is found, so with no user data, no licenses or no plan the product list shows and the
     * expiry title switches to its expired text.
     */
    private void setupCurrentSubscription() {
        productListView.setVisibility(GONE);
        canCancelPlan = true;
        cancelSubcriptionBlock.setVisibility(VISIBLE);
        currentPlanRemainingTextView.setText("");
        currentPlanExpiresTextView.setText(getResources().getString(R.string.title_currentPlanExpires));
        boolean isFreePlan = false;
        int remainingDays = 0;
        if(UserData.lastLoggedInUserData() != null) {
            List<License> licenses = UserData.lastLoggedInUserData().getAccount().getLicenses();

            if(licenses != null && licenses.size() > 0) {
                // Only the first license is considered.
                License license = licenses.get(0);
                Plan plan = license.getPlan();

                if(plan != null) {
                    // Example: "PRO EDITION" becomes "pro edition", then "Pro edition" after
                    // capitalizing the first letter, then "Pro Plan" after the replace; the
                    // replace is case-sensitive, so it matches only because of the earlier
                    // lowercasing.
                    String planName = plan.getName().toLowerCase();
                    planName = planName.substring(0, 1).toUpperCase() + planName.substring(1).toLowerCase();
                    planName = planName.replace("edition", "Plan");
                    currentPlanNameTextView.setText(planName);
                    String planGroup = plan.getGroup();
                    String planId = plan.getId();

                    if (planGroup.toLowerCase().equals(FREE_GROUP_PLAN)
                            || planId.toLowerCase().equals(FREE_GROUP_PLAN)) {
                        isFreePlan = true;
                    }
                    currentPlanDescriptionTextView.setText(plan.getDescription());
                    Date date = license.getPaidUntil(); //todo: check for nill value

                    // The fixed US locale keeps weekday and month abbreviations in English
                    // whatever the device language.
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
                    String currentDateTimeString = sdf.format(date);
                    currentPlanExpiryTextView.setText(currentDateTimeString);
                    // Paid-until minus now in whole days; daysBetween shows how partial days are
                    // cut.
                    remainingDays = daysBetween(date, new Date());

                    String description = "";
                    // Free plans get no cycle suffix, and a cycle other than MONTH or YEAR leaves
                    // it empty as well.
                    if (!isFreePlan) {
                        if(plan.getCycle().equals(PLAN_CYCLE_YEARLY)) {
                            description = " - Yearly";
                        }
                        else if(plan.getCycle().equals(PLAN_CYCLE_MONTHLY)) {
                            description = " - Monthly";
                        }
                    }
                    currentPlanRemainingTextView.setText(description);
                }
            }
        }

        // An expired or free plan reopens the product list and hides the cancellation block; a
        // paid plan with at least one whole day left keeps the list hidden.
        if(remainingDays <= 0 || isFreePlan) {
            canCancelPlan = false;
            productListView.setVisibility(VISIBLE);
            cancelSubcriptionBlock.setVisibility(GONE);
        }

        if(remainingDays <= 0) {
            currentPlanExpiresTextView.setText(getResources().getString(R.string.title_currentPlanExpired));
        }
    }

    /**
     * Counts whole days from endDate to startDate, truncated toward zero. Example: a start 3 days
     * and 5 hours after the end gives 277200000 ms / 86400000, about 3.2, so 3; a start 10 hours
     * ahead or 10 hours behind both give 0, which setupCurrentSubscription treats as expired.
     */
    public int daysBetween(Date startDate, Date endDate) {
        return (int) ((startDate.getTime() - endDate.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Returns the view's context as MainActivity when it is one, else null; setupBilling checks
     * for null before using it.
     */
    @Nullable
    private MainActivity getActivity() {
        Context context = getContext();
        while (context instanceof MainActivity) {
            if(context instanceof Activity) {
                return (MainActivity) context;
            }
            context = ((MainActivity) context).getBaseContext();
        }
        return null;
    }

    /**
     * Uses the row position as an index into products and starts the Play subscription flow for
     * that product from the view's context, cast to Activity. Only the monthly and yearly products
     * log an analytics selection event.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SkuDetails product = products.get(position);
        getActivity().getBillingProcessor().subscribe((Activity) this.getContext(), product.productId);
        switch (product.productId) {
            case BILLING_PRODUCT_ID_MONTHLY:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.SETTINGS_UPGRADE_MONTHLY_SELECTION);
                break;
            case BILLING_PRODUCT_ID_ANNUALLY:
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.SETTINGS_UPGRADE_YEARLY_SELECTION);
                break;
        }
    }

    /**
     * Receivers are registered here and unregistered in onDetachedFromWindow, so broadcasts reach
     * the view only while it is attached; the two methods must stay paired.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(upgradePlanListener, new IntentFilter("com.renbedex.sdk.BillingInfoDidUpdateNotification"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(networkChangeListener, new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(upgradePlanListener);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkChangeListener);
    }

    /**
     * Handles billing updates: it first reloads product listings, then looks for the shared extra
     * key.
     */
    private BroadcastReceiver upgradePlanListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SubscriptionsView.this.setupBilling(context);

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Log the message for error codes, then upgrade with the purchase details if present
                if (bundle.containsKey(UPGRAGE_BILLING_MAP_KEY)) {
                    // Bundle typed getters return null when the stored value has another type, so
                    // for a given extra at most one of the String and TransactionDetails branches
                    // acts.
                    String errorMsg = bundle.getString(UPGRAGE_BILLING_MAP_KEY);
                    if (errorMsg != null) {
                        appendLog(errorMsg);
                    }
                    TransactionDetails transactionDetails = intent.getParcelableExtra(UPGRAGE_BILLING_MAP_KEY);
                    if (transactionDetails != null) {
                        // These three values are handed to performPlanUpgrade, which ignores the
                        // call if any of them is null.
                        String packageId = transactionDetails.purchaseInfo.purchaseData.packageName;
                        String productId = transactionDetails.purchaseInfo.purchaseData.productId;
                        String purchaseToken = transactionDetails.purchaseInfo.purchaseData.purchaseToken;
                        performPlanUpgrade(packageId, productId, purchaseToken);
                    }
                }
            }

        }
    };

    /**
     * Null or empty text is ignored; anything else is added as its own line to the static logMsg
     * before copyToClipboard is called.
     */
    public void appendLog(String text) {
        if ((text == null) || (text.length() == 0)) {
            return;
        }

        logMsg += text + "\n";
        copyToClipboard();
    }

    public void clearLog() {
    }

    /**
     * Connectivity changes rerun updateUI with animation, so the banner slides and the list fades
     * instead of jumping.
     */
    private BroadcastReceiver networkChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SubscriptionsView.this.updateUI(true, null);
        }
    };

    /**
     * The banner is sized through its layout height rather than its visibility so the height can
     * be animated; 52 dp is converted to pixels for the target.
     */
    private void showBanner(boolean animated, @Nullable final Runnable completion) {
        final int height = (int) Util.convertDpToPixel(52);

        // Sets the banner to its final height and then runs the completion; used for the
        // non-animated path and at the end of the animation.
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                networkBannerView.getLayoutParams().height = height;
                networkBannerView.requestLayout();
                if(completion != null) {
                    completion.run();
                }
            }
        };

        if(animated) {
            // Animates from whatever height the banner has now, so a banner already shown moves no
            // distance and one partly hidden resumes from its current size.
            ValueAnimator layoutAnimation = ValueAnimator.ofInt(networkBannerView.getLayoutParams().height, height);
            layoutAnimation.setDuration(ANIMATION_DURATION);
            layoutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes the interpolated height and requests a new layout so the
                    // parent resizes with it.
                    networkBannerView.getLayoutParams().height = (Integer)valueAnimator.getAnimatedValue();
                    networkBannerView.requestLayout();
                }
            });
            layoutAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // Cancellation also applies the final height so the banner is not left
                    // part-way.
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            layoutAnimation.start();
        }
        else {
            endAction.run();
        }
    }

    /**
     * Mirror of showBanner that collapses the banner to zero height.
     */
    private void hideBanner(boolean animated, @Nullable final Runnable completion) {
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                networkBannerView.getLayoutParams().height = 0;
                networkBannerView.requestLayout();
                if(completion != null) {
                    completion.run();
                }
            }
        };

        if(animated) {
            ValueAnimator layoutAnimation = ValueAnimator.ofInt(networkBannerView.getLayoutParams().height, 0);
            layoutAnimation.setDuration(ANIMATION_DURATION);
            layoutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    networkBannerView.getLayoutParams().height = (Integer)valueAnimator.getAnimatedValue();
                    networkBannerView.requestLayout();
                }
            });
            layoutAnimation.addListener(new Animator.AnimatorListener() {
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
            layoutAnimation.start();
        }
        else {
            endAction.run();
        }
    }

    /**
     * Dims the product list to 40% opacity; only its look changes, and item clicks still reach
     * onItemClick.
     */
    private void disableListView(boolean animated, @Nullable final Runnable completion) {
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                productListView.setAlpha(0.4f);
                if(completion != null) {
                    completion.run();
                }
            }
        };

        if(animated) {
            // withEndAction runs the end action once the fade finishes, so the alpha is set
            // exactly and the completion runs after it.
            productListView.animate().setDuration(ANIMATION_DURATION).alpha(0.4f).withEndAction(endAction);
        }
        else {
            endAction.run();
        }
    }

    private void copyToClipboard() {
    }

    /**
     * Restores full opacity, animated or at once, then runs the completion.
     */
    private void enableListView(boolean animated, @Nullable final Runnable completion) {
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                productListView.setAlpha(1);
                if(completion != null) {
                    completion.run();
                }
            }
        };

        if(animated) {
            productListView.animate().setDuration(ANIMATION_DURATION).alpha(1).withEndAction(endAction);
        }
        else {
            endAction.run();
        }
    }

    /**
     * Tapping the current plan block only hides the soft keyboard; tapping the cancellation block
     * opens the help page and logs an analytics event.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_upgradePlan_currentSubscriptionBlock:
                Util.hideSoftKeyboard(this);
                break;
            case R.id.settings_upgradePlan_cancelSubscriptionBlock:
                cancelPlanAction();
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.SETTINGS_CANCELLATION_LINK);
                break;
        }
    }

    /**
     * Opens WebContentActivity with a help page address and a localized title passed under its
     * extra keys.
     */
    private void cancelPlanAction() {
        Intent launchWebIntent = new Intent(getContext(), WebContentActivity.class);
        launchWebIntent.putExtra("com.renbeDex.android.app.WebContentActivity.url.key", "https://support.google.com/payments/answer/6220303?hl=en");
        launchWebIntent.putExtra("com.renbeDex.android.app.WebContentActivity.title.key", getResources().getString(R.string.title_howToCancelSubscriptions));
        getContext().startActivity(launchWebIntent);
    }

    /**
     * Any null argument makes this a no-op. Otherwise the UI switches at once to the subscribed
     * state (list hidden, cancellation allowed) and a spinner covers it while SubscriptionsManager
     * reports the purchase.
     */
    private void performPlanUpgrade(String packageId, String productId, String purchaseToken) {

        if(packageId == null || productId == null || purchaseToken == null) {
            return;
        }

        productListView.setVisibility(GONE);
        canCancelPlan = true;
        cancelSubcriptionBlock.setVisibility(VISIBLE);
        dialogLayerView.buildInSpinningWheel(true,
                getContext().getResources().getString(R.string.msg_updating), null);
        SubscriptionsManager.subscribe(packageId, productId, purchaseToken,
                new SubscriptionsManager.SubscriptionsListener() {
                    @Override
                    public void upgradeDidSucceed() {
                        // On success the user data is reloaded so setupCurrentSubscription reads
                        // the new license; the plan block is rebuilt only if that reload succeeds.
                        UserViewModel.reloadUserData(new UserInfoListener() {
                            @Override
                            public void userInfoDownloaded(User user) {
                                // View changes from these callbacks are posted to the main thread
                                // through Util.runOnMainThread.
                                Util.runOnMainThread(new Util.MainThreadListener() {
                                    @Override
                                    public void executeOnMainThread() {
                                        SubscriptionsView.this.dialogLayerView.buildOutAnimated(true, null);
                                        setupCurrentSubscription();
                                    }
                                });
                            }

                            @Override
                            public void userInfoDownloadingFailed(final com.renbedex.sdk.utility.Error error) {
                                // If the reload fails the spinner is removed, but the subscribed
                                // state set before the upgrade stays on screen.
                                Util.runOnMainThread(new Util.MainThreadListener() {
                                    @Override
                                    public void executeOnMainThread() {
                                        SubscriptionsView.this.dialogLayerView.buildOutAnimated(true, null);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void upgradeDidFail(final com.renbedex.sdk.utility.Error error) {
                        Util.runOnMainThread(new Util.MainThreadListener() {
                            @Override
                            public void executeOnMainThread() {
                                // Rebuilding from the stored user data undoes the state set before
                                // the call when the stored license is free or expired, and then
                                // the mapped error message is shown.
                                setupCurrentSubscription();
                                presentErrorDialog(SubscriptionsManager.getErrorMessage(SubscriptionsView.this.getContext(), error));
                            }
                        });
                    }
                });
    }

    /**
     * Shows an OK-only info dialog whose listener is the dialog layer, which reports back through
     * the callbacks below.
     */
    private void presentErrorDialog(String msg) {
        GeneralDialogBoxView dialogBoxView = GeneralDialogBoxView.infoNotification(getContext(), null, msg, GeneralDialogBoxView.ButtonType.OK);
        dialogBoxView.setListener(dialogLayerView);
        dialogLayerView.buildInDialogView(dialogBoxView, true, null);
    }

    /**
     * Each of the four layer callbacks just dismisses the layer with animation, ignoring the
     * sender and any entered value.
     */
    @Override
    public void dialogLayerView_onValueEntered(@Nullable View sender, @Nullable Object value, @Nullable Field field, @Nullable String fieldValue) {
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void dialogLayerView_onCancelButtonTapped(@Nullable View sender, @Nullable Field field, @Nullable String fieldValue) {
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void dialogLayerView_onConfirmButtonTapped(@Nullable View sender, @Nullable Field field, @Nullable String fieldValue) {
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void dialogLayerView_onTapOnDarkCover() {
        dialogLayerView.buildOutAnimated(true, null);
    }
}
