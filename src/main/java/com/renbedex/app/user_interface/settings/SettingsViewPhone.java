/*
 * A tabbed settings screen with two header labels above a ViewPager fed by SettingsPageAdapter.
 * Tapping a label highlights it, moves the pager and logs a screen view. Swiping reaches
 * onPageSelected, which highlights the matching label and logs an event. Both paths go through
 * setCurrentPageIndex, which notifies the weak listener only when the index really changes. Pages
 * are found by scanning the pager's children by type, so a lookup returns null until the pager has
 * created that page.
 */
package com.renbedex.app.user_interface.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.EnvironmentsViewModel;
import com.renbedex.app.R;
import com.renbedex.app.utility.FingerPrintHelper;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

public class SettingsViewPhone extends LinearLayout implements View.OnClickListener, SettingsPageAdapter.SettingsPageAdapterListener, ViewPager.OnPageChangeListener {
    private TextView generalSettingsTextView;
    private TextView upgradePlanTextView;
    private ViewPager viewPager;
    private SettingsPageAdapter adapter;
    /**
     * The last index reported to the listener. It starts at 0 to match the pager's first page, so
     * the initial page causes no notification.
     */
    private int currentPageIndex = 0;
    /**
     * Null until setListener is called. Until then, page changes are not reported.
     */
    private WeakReference<SettingsViewPhoneListener> listener;

    public interface SettingsViewPhoneListener{
        void settingsViewPhone_pageChanged(SettingsViewPhone settingsViewPhone);
    }

    public SettingsViewPhone(Context context) {
        super(context);
        initialize(context);
    }

    public SettingsViewPhone(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    public SettingsViewPhone(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingsViewPhone(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public void setListener(SettingsViewPhoneListener listener) {
        this.listener = new WeakReference<>(listener);
    }
    /**
     * A tap can reach this twice: setCurrentItem may fire onPageSelected, and then onClick calls
     * it again with the same index. The equality check keeps the listener to one call per real
     * change.
     */
    private void setCurrentPageIndex(int newPageIndex){
        if(newPageIndex != currentPageIndex){
            currentPageIndex = newPageIndex;
            if(listener != null && listener.get() != null){
                listener.get().settingsViewPhone_pageChanged(this);
            }
        }
    }

    @Nullable
    public View getPresentedView(){
        // Uses the pager's current item, not currentPageIndex. It returns null when that page is
        // not yet a child of the pager.
        switch (viewPager.getCurrentItem()){
            case 0:
                return findGeneralSettingsView();
            case 1:
                return findUpgradePlanView();
            default:
                return null;
        }
    }

    @Nullable
    public FingerPrintHelper getFingerprintHelperFromGeneralSettingsView(){
        // Null when the general page has not been created by the pager yet.
        if(findGeneralSettingsView() != null) return ((GeneralSettingsView)findGeneralSettingsView()).getFingerPrintHelper();

        return null;

    }

    /**
     * Order matters: the views must be inflated before listeners and fonts touch them, and the
     * pager adapter is set last.
     */
    public void initialize(Context context) {
        if (isInEditMode()) return;
        getReferences(context);
        setupListeners();
        setupUI();
        setupViewPager();
    }

    public void getReferences(Context context) {
        View view = inflate(context, R.layout.view_settings_container, this);
        generalSettingsTextView = (TextView) view.findViewById(R.id.settingsViewContainer_generalSettingsTextView);
        upgradePlanTextView = (TextView) view.findViewById(R.id.settingsViewContainer_upgradePlanTextView);
        viewPager = (ViewPager) view.findViewById(R.id.settingsViewContainer_viewPager);
    }

    public void setupListeners() {
        generalSettingsTextView.setClickable(true);
        upgradePlanTextView.setClickable(true);

        generalSettingsTextView.setOnClickListener(this);
        upgradePlanTextView.setOnClickListener(this);

    }

    public void setupUI() {
        Typeface roboto = Util.getFontFromResources(R.raw.roboto_regular);

        if (roboto != null) {
            generalSettingsTextView.setTypeface(roboto);
            upgradePlanTextView.setTypeface(roboto);
        }

        upgradePlanTextView.setVisibility(GONE);
        boolean isSandbox = EnvironmentsViewModel.isSandBox();
        boolean is10_13 = EnvironmentsViewModel.is10_13();

        // The subscriptions label is hidden in exactly the environments where SettingsPageAdapter
        // exposes a single page, so the tabs match getCount.
        if(isSandbox || is10_13)
            upgradePlanTextView.setVisibility(GONE);
         else
            upgradePlanTextView.setVisibility(VISIBLE);

    }

    public void setupViewPager() {
        // Passes this view as the adapter's listener, which the adapter keeps only weakly.
        adapter = new SettingsPageAdapter(getContext(), this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    private void navigateToGeneralSettingsTabAnimated(boolean animated) {
        highlightTab(generalSettingsTextView);
        gotoPage(0, animated);
    }

    private void navigateToUpgradePlanTabAnimated(boolean animated) {
        highlightTab(upgradePlanTextView);
        gotoPage(1, animated);
    }

    /**
     * Clamps the request to the pages that exist. With a count of 1, maxIndex becomes 0, so a
     * request for page 1 goes to page 0. With no adapter, maxIndex becomes -1 and Math.max still
     * yields 0.
     */
    private void gotoPage(int pageIndex, boolean animated) {
        int maxIndex;
        if (viewPager.getAdapter() == null) {
            maxIndex = 0;
        } else {
            maxIndex = viewPager.getAdapter().getCount();
        }
        maxIndex--;

        pageIndex = Math.max(0, Math.min(pageIndex, maxIndex));

        viewPager.setCurrentItem(pageIndex, animated);
    }

    private void deselectAllTabs() {
        int backgroundColor = ContextCompat.getColor(getContext(), R.color.tabBackground_notSelected);
        generalSettingsTextView.setBackgroundColor(backgroundColor);
        upgradePlanTextView.setBackgroundColor(backgroundColor);
    }

    /**
     * Resets both labels to the unselected color first, so only the given tab stays highlighted.
     */
    private void highlightTab(View tab) {
        deselectAllTabs();
        tab.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.topBarRightButtonBackground));
    }


    @Nullable
    private View findGeneralSettingsView() {
        // Matches by type instead of by child index and returns the first GeneralSettingsView
        // child found.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            if (viewPager.getChildAt(i) instanceof GeneralSettingsView) {
                return viewPager.getChildAt(i);
            }
        }

        return null;
    }

    @Nullable
    private View findUpgradePlanView() {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            if (viewPager.getChildAt(i) instanceof SubscriptionsView) {
                return viewPager.getChildAt(i);
            }
        }

        return null;
    }

    @Override
    public SettingsViewPhone getReferenceToAccountPage() {
        return this;
    }

    @Override
    public void onClick(View view) {
        // Only the two label ids are handled. The pager moves first and the index is updated
        // after, which is where a second update can arrive through onPageSelected.
        switch (view.getId()) {
            case R.id.settingsViewContainer_generalSettingsTextView: {
                navigateToGeneralSettingsTabAnimated(true);
                AnalyticsTracker.logScreen(AnalyticsTracker.Screen.GENERAL_SETTINGS_SCREEN);
                setCurrentPageIndex(0);
            }
            break;
            case R.id.settingsViewContainer_upgradePlanTextView: {
                navigateToUpgradePlanTabAnimated(true);
                AnalyticsTracker.logScreen(AnalyticsTracker.Screen.PLAN_UPGRADE_SCREEN);
                setCurrentPageIndex(1);
            }
            break;

            default:
                break;
        }
    }

    // ViewPagerListener
    @Override
    public void onPageSelected(int position) {
        // Runs for both swipes and setCurrentItem changes. Positions other than 0 and 1 update the
        // index but highlight nothing.
        setCurrentPageIndex(position);
        switch (position) {
            case 0: {
                highlightTab(generalSettingsTextView);
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.SETTINGS_GENERAL_TAB_SELECTION);
            }
            break;

            case 1: {
                highlightTab(upgradePlanTextView);
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.SETTINGS_SUBSCRIPTIONS_TAB_SELECTION);
            }
            break;

            default: {

            }
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
