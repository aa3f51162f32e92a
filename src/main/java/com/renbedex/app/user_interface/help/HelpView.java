package com.renbedex.app.user_interface.help;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class HelpView extends LinearLayout implements View.OnClickListener{

    private TextView serverAddressTextView;
    private TextView versionTextView;
    private TextView privacyPolicyTextView;
    private TextView termsnConditionsTextView;
    private TextView tutorialsTextView;
    private TextView copyrightTextview;
    /**
     * Held weakly, so this view does not keep its listener alive; once the listener is collected
     * or if none was set, taps are dropped silently.
     */
    private WeakReference<HelpViewListener> listener;


    /**
     * Callbacks pass this view so one listener can tell several help views apart.
     */
    public interface HelpViewListener {
        void helpView_didSelectPrivacyPolicy(HelpView view);
        void helpView_didSelectTermsAndConditions(HelpView view);
        void helpView_didSelectLicenseAgreement(HelpView view);
        void helpView_didSelectTutorials(HelpView view, boolean buy);
    }

    public HelpView(Context context) {
        super(context);
        initialize(context);
    }

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public HelpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HelpView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Can be called any time after construction, because the actions read the reference only when
     * a tap arrives; a later call replaces the earlier listener.
     */
    public void setListener(HelpViewListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    // ========================= Initialization ========================= //

    private void initialize(Context context) {
        // In the layout editor preview nothing is inflated or wired, and nothing is logged to
        // analytics, so the SDK and analytics calls never run there.
        if (isInEditMode()) {
            return;
        }

        // Must run first: setupListeners and setupUI dereference the fields that getReferences
        // assigns.
        getReferences(context);
        setupListeners();
        setupUI();

        // Runs once per constructed instance, so each inflation of this view, including one nested
        // in another layout, logs one help screen visit.
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.HELP_SCREEN);
    }

    private void getReferences(Context context) {
        View root = inflate(context, R.layout.view_help, this);

        this.serverAddressTextView = (TextView) root.findViewById(R.id.helpview_serverUrlTextView);
        this.versionTextView = (TextView) root.findViewById(R.id.helpview_versionTextView);
        this.privacyPolicyTextView = (TextView) root.findViewById(R.id.helpview_privacyPolicyTextView);
        this.termsnConditionsTextView = (TextView) root.findViewById(R.id.helpview_termsnconditions);
        this.tutorialsTextView = (TextView) root.findViewById(R.id.helpview_tutorialsTextView);
        this.copyrightTextview = (TextView) root.findViewById(R.id.helpview_allrightsReservedTextView);
    }

    private void setupListeners() {
        this.privacyPolicyTextView.setOnClickListener(this);
        this.termsnConditionsTextView.setOnClickListener(this);
        this.tutorialsTextView.setOnClickListener(this);
    }

    private void setupUI() {

        // The address is read from the SDK singleton and set on the view, then hidden below, so it
        // takes no space on screen.
        this.serverAddressTextView.setText(RenbeDex.getInstance().getServerAddress());
        this.versionTextView.setText("1.6" + " (" + 63 + ")");

        Typeface font = Util.getFontFromResources(R.raw.roboto_regular);

        if (font != null) {
            this.serverAddressTextView.setTypeface(font);
            this.versionTextView.setTypeface(font);
            this.privacyPolicyTextView.setTypeface(font);
            this.termsnConditionsTextView.setTypeface(font);
            this.tutorialsTextView.setTypeface(font);
        }

        this.serverAddressTextView.setVisibility(View.GONE);

        // Taken from the device calendar each time the view is built, so the value follows the
        // device clock and time zone.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        // Replaces every ":year:" placeholder in the text from the layout with the four-digit
        // year; if the placeholder is missing, the text is left as it is.
        String text = copyrightTextview.getText().toString().replace(":year:", year);
        this.copyrightTextview.setText(text);
    }

    // ======================= View.OnClickListener Interface ======================= //

    @Override
    public void onClick(View v) {
        // Only the three views registered in setupListeners reach here; any other id falls through
        // and does nothing.
        switch (v.getId()) {
            case R.id.helpview_privacyPolicyTextView:
                privacyPolicyAction();
                break;
            case R.id.helpview_termsnconditions:
                termnConditionsAction();
                break;
            case R.id.helpview_tutorialsTextView:
                tutorialsAction();
                break;
        }
    }

    private void privacyPolicyAction() {
        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().helpView_didSelectPrivacyPolicy(this);
        }
    }

    private void termnConditionsAction() {
        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().helpView_didSelectTermsAndConditions(this);
        }
    }

    @SuppressWarnings("unused")
    private void licenseAction() {
        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().helpView_didSelectLicenseAgreement(this);
        }
    }

    private void tutorialsAction() {
        if (this.listener != null && this.listener.get() != null) {
            // Always reports false for the buy flag, so the listener gets a non-buy tutorials
            // request from this screen.
            this.listener.get().helpView_didSelectTutorials(this, false);
        }
    }
}
