/*
 * A list row for one subscription plan, with name, description, price and plus labels inflated
 * from a layout. Every constructor calls initialize, which finds the labels and applies fonts. The
 * public setters then fill in the text. SubscriptionsAdapter creates or reuses these cells and
 * fills them through the three setters.
 */
package com.renbedex.app.user_interface.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.sdk.utility.Util;

public class SubscriptionPlanCell extends LinearLayout {
    private TextView planNameTextView;
    private TextView planDescriptionTextView;
    private TextView planPriceTextView;
    /**
     * Only its font is set here; its text comes from the layout.
     */
    private TextView plusTextView;

    public SubscriptionPlanCell(Context context) {
        super(context);
        initialize(context);
    }

    public SubscriptionPlanCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SubscriptionPlanCell(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubscriptionPlanCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    private void initialize(Context context) {
        // In the layout editor nothing is inflated, so the label fields stay null.
        if (isInEditMode()) return;
        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context) {
        View view = inflate(context, R.layout.cell_settings_upgrade_plan, this);
        planNameTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_name);
        planDescriptionTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_description);
        planPriceTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_price);
        plusTextView = (TextView) view.findViewById(R.id.settings_upgradePlan_plus);
    }

    /**
     * Called during initialize like the other setup steps, and currently adds no listeners.
     */
    private void setupListeners() {

    }

    /**
     * Roboto goes on all four labels first. The plus label is then switched to the other font when
     * that one loads; if only Roboto loads, the plus label keeps Roboto.
     */
    private void setupUI() {
        Typeface roboto = Util.getFontFromResources(R.raw.roboto_regular);
        Typeface eslFont = Util.getFontFromResources(R.raw.ios_esl_font);

        if (roboto != null) {
            planNameTextView.setTypeface(roboto);
            planDescriptionTextView.setTypeface(roboto);
            planPriceTextView.setTypeface(roboto);
            plusTextView.setTypeface(roboto);
        }

        if (eslFont != null) {
            plusTextView.setTypeface(eslFont);
        }

    }

    /**
     * Each setter overwrites the label text, so a reused cell shows whatever plan was set last.
     */
    public void setPlanName(String planName) {
        planNameTextView.setText(planName);
    }

    public void setPlanDescription(String planDescription) {
        planDescriptionTextView.setText(planDescription);
    }

    public void setPlanPrice(String planPrice) {
        planPriceTextView.setText(planPrice);
    }
}
