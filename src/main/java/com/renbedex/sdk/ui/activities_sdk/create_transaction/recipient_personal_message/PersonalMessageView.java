package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_personal_message;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

/**
 * Main view for Personal message component. (View is used in the layout of activity PersonalMessageActivity and second option is usage inside other views)
 */
@Keep
public class PersonalMessageView extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener {

    private Button closeButton;
    private Button confirmButton;
    private Button clearButton;
    private TextView titleTextView;
    private TextView recipientLabel;
    private EditText messageEditText;
    private LinearLayout backgroundView;

    @Nullable
    private String message;
    @Nullable
    private String recipientName;
    /**
     * The listener is held weakly, so the view does not keep the activity alive. It may therefore
     * be cleared by the time a tap arrives.
     */
    private WeakReference<PersonalMessageViewListener> listener;

    /**
     * One duration is shared by the confirm and clear button animations.
     */
    private final long ANIMATION_DURATION = 300;
    /**
     * This is true while the confirm button is enabled. The enable and disable methods return
     * early when the state already matches, so each animation runs only on a real change.
     */
    private boolean didMadeChanges = false;
    /**
     * This is true while the clear button is enabled and follows the same early-return rule as
     * didMadeChanges.
     */
    private boolean isClearButtonAvailable = false;

    //region Default Constructors
    public PersonalMessageView(Context iContext) {
        super(iContext);
        initialize(iContext);
    }
    public PersonalMessageView(Context iContext, AttributeSet iAttrs) {
        super(iContext, iAttrs);
        initialize(iContext);
    }
    public PersonalMessageView(Context iContext, AttributeSet iAttrs, int iDefStyleAttr) {
        super(iContext, iAttrs, iDefStyleAttr);
        initialize(iContext);
    }
    @TargetApi(21) // Added because method signature requires API 21
    public PersonalMessageView(Context iContext, AttributeSet iAttrs, int iDefStyleAttr, int iDefStyleRes) {
        super(iContext, iAttrs, iDefStyleAttr, iDefStyleRes);
        initialize(iContext);
    }
    //endregion

    //region Overridden Methods
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The screen is logged on every attach, so a view that is re-attached is logged again.
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.RECIPIENT_PERSONAL_MESSAGE_SCREEN);
    }
    //endregion

    //region Public Methods
    /**
     * Sets the object that will receive input events from the personal message component.
     * @param iListener = The object that will receive input events of the personal message component.
     */
    public void setListener(PersonalMessageViewListener iListener)
    {
        // Each call replaces any earlier listener.
        listener = new WeakReference<PersonalMessageView.PersonalMessageViewListener>(iListener);

    }
    /**
     * This method set information used by this sdk_view.
     * @param iMessage The value of personal message for current transaction.
     * @param iRecipientName The value of recipient value for current transaction.
     */
    public void setInfo(@Nullable String iMessage, @Nullable String iRecipientName)
    {
        message = iMessage;
        recipientName = iRecipientName;

        updateUIForMessage();
    }
    //endregion

    //region Initialisation
    /**
     * Method used to initiate sdk_view.
     * @param iContext The context that sdk_view is running in, through which it can access the current theme, resources, etc.
     */
    private void initialize(Context iContext)
    {
        // In the layout editor preview nothing is inflated, and the fields stay null.
        if (isInEditMode()) {
            return;
        }

        getReferences(iContext);
        setupListeners();
        setupUI();
    }

    /**
     * Used to create needed references between UI elements
     * @param iContext The context that sdk_view is running in, through which it can access the current theme, resources, etc.
     */
    private void getReferences(Context iContext){
        View iView = inflate(iContext, R.layout.view_personal_message, this);

        closeButton = (Button)iView.findViewById(R.id.personalMessage_closeButton);
        confirmButton = (Button)iView.findViewById(R.id.personalMessage_confirmButton);
        clearButton = (Button)iView.findViewById(R.id.personalMessage_clearButton);
        titleTextView = (TextView)iView.findViewById(R.id.personalMessage_titleTextView);
        recipientLabel = (TextView)iView.findViewById(R.id.personalMessage_recipientLabel);
        messageEditText = (EditText)iView.findViewById(R.id.personalMessage_messageEditText);
        backgroundView = (LinearLayout)iView.findViewById(R.id.personalMessage_backgroundView);
    }


    /**
     * Add all needed user interaction to views
     */
    private void setupListeners(){
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        messageEditText.setOnEditorActionListener(this);
        messageEditText.addTextChangedListener(textChangedListener);
    }
    /**
     * Setup static UI for this sdk_view.
     */
    private void setupUI(){
        Typeface iFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if(iFont!=null){
            closeButton.setTypeface(iFont);
            confirmButton.setTypeface(iFont);
            clearButton.setTypeface(iFont);
        }
        iFont = Util.getFontFromResources(R.raw.roboto_regular);
        if(iFont!=null){
            titleTextView.setTypeface(iFont);
            recipientLabel.setTypeface(iFont);
            messageEditText.setTypeface(iFont);
        }

        // Both flags are forced to true first because the disable methods return early when the
        // flag is false. This way both buttons really start disabled, with no animation.
        didMadeChanges  = true;
        disableConfirmButton(false);

        isClearButtonAvailable  = true;
        disableClearButton(false);
    }
    /**
     * Update UI for current message.
     */
    private void updateUIForMessage(){
        if(message != null && !message.isEmpty()){
            messageEditText.setText(message);
        }else{
            // A null message and an empty message both leave the field empty.
            messageEditText.setText("");
        }
        if(recipientName != null && !recipientName.isEmpty()){
            // Example: messageTo followed by a space and "Ann" gives the label text plus " Ann".
            recipientLabel.setText(getContext().getResources().getString(R.string.messageTo)+ " "+ recipientName);
        }else{
            recipientLabel.setText(getContext().getResources().getString(R.string.messageToRecipient));
        }
        // setText above fires the text watcher, which enables confirm. Disabling it here keeps
        // confirm off until the user actually edits.
        disableConfirmButton(true);
    }
    //endregion

    //region UI Updates
    /**
     * Called when something happen which should enable confirm button.
     * @param iAnimated If the button should be updated animated
     */
    private void enableConfirmButton(boolean iAnimated)
    {
        // This returns early when confirm is already enabled, so repeated keystrokes do not replay
        // the animation.
        if(didMadeChanges)
        {
            return;
        }
        Util.enableButtonAnimated(confirmButton, iAnimated, (float)ANIMATION_DURATION);
        didMadeChanges = true;
    }


    /**
     * Called when something happen which should disable confirm button.
     * @param iAnimated If the button should be updated animated
     */
    private void disableConfirmButton(boolean iAnimated)
    {
        // This returns early when confirm is already disabled.
        if(!didMadeChanges)
        {
            return;
        }
        Util.disableButtonAnimated(confirmButton, iAnimated, (float)ANIMATION_DURATION);
        didMadeChanges = false;
    }


    /**
     * Called when something happen which should enable clear button.
     * @param iAnimated If the button should be updated animated
     */
    private void enableClearButton(boolean iAnimated)
    {
        // This returns early when clear is already enabled.
        if(isClearButtonAvailable)
        {
            return;
        }
        Util.enableButtonAnimated(clearButton, iAnimated, (float)ANIMATION_DURATION);
        isClearButtonAvailable = true;
    }


    /**
     * Called when something happen which should disable clear button.
     * @param iAnimated If the button should be updated animated
     */
    private void disableClearButton(boolean iAnimated)
    {
        // This returns early when clear is already disabled.
        if(!isClearButtonAvailable)
        {
            return;
        }
        Util.disableButtonAnimated(clearButton, iAnimated, (float)ANIMATION_DURATION);
        isClearButtonAvailable = false;
    }
    //endregion

    //region User Event
    @Override
    public void onClick(View iView) {
        if (iView.getId() == R.id.personalMessage_closeButton) {
            // A tap is ignored when no listener is set or it has been collected.
            if (listener != null&&listener.get() != null) {
                listener.get().personalMessage_didTapCloseButton(this);
            }
        }
        else if (iView.getId() == R.id.personalMessage_confirmButton) {
            message = messageEditText.getText().toString();
            // Empty text is reported to the listener as null, which the activity turns into ""
            // with RESULT_OK.
            if(message != null && message.isEmpty()){
                message = null; //Removing personal message
            }
            if (listener != null&&listener.get() != null) {
                listener.get().personalMessage_didTapConfirmButton(this, message);
            }
        }
        else if (iView.getId() == R.id.personalMessage_clearButton) {
            // This fires the text watcher, which enables confirm and disables clear.
            messageEditText.setText("");
        }
        else if (iView.getId() == R.id.personalMessage_backgroundView) {
            // Tapping outside the field hides the keyboard.
            Util.hideSoftKeyboard(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView iTextView, int iActionId, KeyEvent iEvent) {
        // Only Done is consumed, to hide the keyboard. Other actions return false so that default
        // handling still runs.
        if (iActionId == EditorInfo.IME_ACTION_DONE)
        {
            Util.hideSoftKeyboard(this);
            return true;
        }
        return false;
    }
    //endregion

    //region Watchers
    private TextWatcher textChangedListener = new TextWatcher(){
        @Override
        public void beforeTextChanged(final CharSequence iText, final int iStart, final int iBefore, final int iCount) {}
        @Override
        public void onTextChanged(final CharSequence iText, final int iStart, final int iBefore, final int iCount) {
            // Any change, including a clear or a programmatic setText, enables confirm. It is
            // never disabled again by typing.
            enableConfirmButton(true);
        }
        @Override
        public void afterTextChanged(final Editable iText) {
            // Clear stays available only while the field has text, so deleting the last character
            // disables it.
            if(iText.toString().length() > 0)
            {
                enableClearButton(true);
            }
            else
            {
                disableClearButton(true);
            }
        }
    };
    //endregion

    //region Delegates
    /**
     * Used to notify listener when something happened with the personal message component.
     */
    @Keep
    public interface PersonalMessageViewListener {
        /**
         * This method is called then user click on close button.
         * @param iPersonalMessageView Reference to personal message component which called the method.
         */
        void personalMessage_didTapCloseButton(PersonalMessageView iPersonalMessageView);


        /**
         * This method is called then user click on confirm button.
         * @param iPersonalMessageView Reference to personal message component which called the method.
         * @param iPersonalMessage The value of current personal message. ( may be null-able)
         */
        void personalMessage_didTapConfirmButton(PersonalMessageView iPersonalMessageView, @Nullable String iPersonalMessage);

    }
    //endregion
}
