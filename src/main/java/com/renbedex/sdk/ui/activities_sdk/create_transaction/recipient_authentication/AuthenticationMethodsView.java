/*
 * Shows the three recipient authentication options (email, question and answer, SMS) with a
 * checkmark on the option that the current RecipientValidation uses. Row and close taps go to
 * onClick, which forwards them to a weakly held AuthenticationMethodsViewListener. It also listens
 * to the Q&A and SMS sub-views: a confirm stores the returned validation, redraws the checkmarks
 * and forwards it, while a close forwards null. setCurrentValidation must come after construction,
 * because initialize builds the child views that the checkmark update uses.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

@Keep public class AuthenticationMethodsView extends LinearLayout implements View.OnClickListener, AuthenticationQAView.AuthenticationQAViewListener, AuthenticationSMSView.AuthenticationSMSViewListener {

    private Button closeButton;
    private TextView titleTextView;
    private TextView emailTextView;
    private TextView QA_textView;
    private TextView sms_TextView;

    private TextView emailCheckMark;
    private TextView QA_checkMark;
    private TextView sms_checkMark;

    private LinearLayout emailCell;
    private LinearLayout QA_cell;
    private LinearLayout sms_cell;

    /**
     * Held weakly so this view does not keep its host alive; once the host is collected, or if
     * null was set, every callback is dropped without an error.
     */
    private @Nullable WeakReference<AuthenticationMethodsViewListener> listener;
    /**
     * Decides which checkmark is visible; replaced by setCurrentValidation or by a sub-view
     * confirm, and created on the first email tap if it is still null.
     */
    private @Nullable RecipientValidation currentValidation;

    @Keep public interface AuthenticationMethodsViewListener {
        void authenticationMethodsView_closeButtonTapped(@NonNull AuthenticationMethodsView validationMethodsView);
        void authenticationMethodsView_emailButtonTapped(@NonNull AuthenticationMethodsView validationMethodsView);
        void authenticationMethodsView_questionAndAnswerButtonTapped(@NonNull AuthenticationMethodsView validationMethodsView);
        void authenticationMethodsView_smsButtonTapped(@NonNull AuthenticationMethodsView validationMethodsView);
        void authenticationMethodsView_shouldDismissQuestionAnswerView(@NonNull AuthenticationMethodsView validationMethodsView, @NonNull AuthenticationQAView validationQAView, @Nullable RecipientValidation recipientValidation);
        void authenticationMethodsView_shouldDismissSMSView(@NonNull AuthenticationMethodsView validationMethodsView, @NonNull AuthenticationSMSView validationSMSView, @Nullable RecipientValidation recipientValidation);
    }

    public AuthenticationMethodsView(Context context) {
        super(context);
        initialize(context);
    }

    public AuthenticationMethodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AuthenticationMethodsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21) public AuthenticationMethodsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public void setListener(@Nullable AuthenticationMethodsViewListener listener) {
        // A null listener still gets wrapped, so later get() calls return null and the null checks
        // at every call site skip the callback.
        this.listener = new WeakReference<>(listener);
    }

    public void setCurrentValidation(@Nullable RecipientValidation currentValidation) {
        this.currentValidation = currentValidation;
        updateUIForValidation();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Logged on every attach, so a view that is detached and attached again logs the screen
        // again.
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.RECIPIENT_AUTHENTICATION_SCREEN);
    }

    public @Nullable RecipientValidation getCurrentValidation() {
        return currentValidation;
    }

    private void initialize(Context context) {
        // In the layout editor preview, inflation and font loading are skipped, so the child view
        // fields stay null there.
        if (isInEditMode()) return;

        getReferences(context);
        setupListeners();
        updateUI();
    }

    private void getReferences(Context context) {
        // Inflates with this view as root, so the layout's children are added under this
        // LinearLayout and the lookups below search that subtree.
        View view = inflate(context, R.layout.view_recipient_validation_methods, this);

        closeButton = view.findViewById(R.id.authenticationMethodsView_closeButton);
        titleTextView = view.findViewById(R.id.authenticationMethodsView_topBarTitleTextView);

        emailTextView = view.findViewById(R.id.authenticationMethodsView_emailTextView);
        emailCheckMark = view.findViewById(R.id.authenticationMethodsView_emailCheckMark);

        QA_textView = view.findViewById(R.id.authenticationMethodsView_questionAndAnswerTextView);
        QA_checkMark = view.findViewById(R.id.authenticationMethodsView_questionAndAnswerCheckMark);

        sms_TextView = view.findViewById(R.id.authenticationMethodsView_smsTextView);
        sms_checkMark = view.findViewById(R.id.authenticationMethodsView_smsCheckMark);

        emailCell = view.findViewById(R.id.authenticationMethodsView_emailCell);
        QA_cell = view.findViewById(R.id.authenticationMethodsView_questionAndAnswerCell);
        sms_cell = view.findViewById(R.id.authenticationMethodsView_smsCell);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        emailCell.setOnClickListener(this);
        QA_cell.setOnClickListener(this);
        sms_cell.setOnClickListener(this);
    }

    private void updateUI() {
        // Either font may fail to load; a null font leaves that group of views with their layout
        // default typeface rather than failing.
        Typeface iconTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iconTypeface != null) {
            closeButton.setTypeface(iconTypeface);
            emailCheckMark.setTypeface(iconTypeface);
            QA_checkMark.setTypeface(iconTypeface);
            sms_checkMark.setTypeface(iconTypeface);
        }

        Typeface textTypeface = Util.getFontFromResources(R.raw.roboto_regular);
        if (textTypeface != null) {
            titleTextView.setTypeface(textTypeface);
            emailTextView.setTypeface(textTypeface);
            QA_textView.setTypeface(textTypeface);
            sms_TextView.setTypeface(textTypeface);
        }

        // INVISIBLE rather than GONE keeps each checkmark's space, so rows do not shift when a
        // mark later appears.
        emailCheckMark.setVisibility(INVISIBLE);
        QA_checkMark.setVisibility(INVISIBLE);
        sms_checkMark.setVisibility(INVISIBLE);
    }

    private void updateUIForValidation() {
        // A null validation leaves whatever marks are already shown; it does not clear them.
        if (currentValidation == null) return;

        // All three are reset first so that at most one mark is visible; a type with no case below
        // leaves all three hidden.
        emailCheckMark.setVisibility(INVISIBLE);
        QA_checkMark.setVisibility(INVISIBLE);
        sms_checkMark.setVisibility(INVISIBLE);

        switch (currentValidation.getType()) {
            case EMAIL:
                emailCheckMark.setVisibility(VISIBLE);
                break;
            case QUESTION_ANSWER:
                QA_checkMark.setVisibility(VISIBLE);
                break;
            case SMS:
                sms_checkMark.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Each branch matches one clickable id and returns, so a single tap calls at most one listener
     * method.
     */
    @Override public void onClick(View view) {
        // Close Button
        if (view.getId() == R.id.authenticationMethodsView_closeButton) {
            if (listener != null && listener.get() != null) listener.get().authenticationMethodsView_closeButtonTapped(this);
            return;
        }
        // Email Button
        else if (view.getId() == R.id.authenticationMethodsView_emailCell) {
            // A new object is created when none exists, and an existing one is switched to email;
            // no checkmark redraw happens here, because the host closes on this callback.
            if (currentValidation == null) currentValidation = new RecipientValidation();
            else currentValidation.setValidationEmail();

            if (listener != null && listener.get() != null) listener.get().authenticationMethodsView_emailButtonTapped(this);
            return;
        }
        // QA Button
        else if (view.getId() == R.id.authenticationMethodsView_questionAndAnswerCell) {
            // Only the Q&A and SMS taps log analytics events; close and email do not.
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_RECIPIENT_AUTH_QA, null);
            if (listener != null && listener.get() != null) listener.get().authenticationMethodsView_questionAndAnswerButtonTapped(this);
            return;
        }
        // SMS Button
        else if (view.getId() == R.id.authenticationMethodsView_smsCell) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_RECIPIENT_AUTH_SMS, null);
            if (listener != null && listener.get() != null) listener.get().authenticationMethodsView_smsButtonTapped(this);
        }
    }

    /* QA VIEW */
    @Override public void QA_authView_didTapCloseButton(@NonNull AuthenticationQAView authenticationQAView) {
        // Close forwards null as the validation so the host can tell a cancel from a confirm.
        if (listener != null && listener.get() != null) listener.get().authenticationMethodsView_shouldDismissQuestionAnswerView(this, authenticationQAView, null);
    }

    @Override public void QA_authView_didTapConfirmButton(@NonNull AuthenticationQAView authenticationQAView, @NonNull RecipientValidation recipientValidation) {
        // The confirmed validation replaces the current one before the host is told, so the
        // checkmarks are already correct when the host dismisses the sub-view.
        currentValidation = recipientValidation;
        updateUIForValidation();
        if (listener != null && listener.get() != null) listener.get().authenticationMethodsView_shouldDismissQuestionAnswerView(this, authenticationQAView, recipientValidation);
    }

    /* SMS VIEW */
    @Override public void sms_authView_didTapCloseButton(@NonNull AuthenticationSMSView authenticationSMSView) {
        if (listener != null && listener.get() != null) listener.get().authenticationMethodsView_shouldDismissSMSView(this, authenticationSMSView, null);
    }

    @Override public void sms_authView_didTapConfirmButton(@NonNull AuthenticationSMSView authenticationSMSView, @NonNull RecipientValidation recipientValidation) {
        // Same order as the Q&A confirm: store, redraw, then forward the same object to the host.
        currentValidation = recipientValidation;
        updateUIForValidation();
        if (listener != null && listener.get() != null) listener.get().authenticationMethodsView_shouldDismissSMSView(this, authenticationSMSView, recipientValidation);
    }
}
