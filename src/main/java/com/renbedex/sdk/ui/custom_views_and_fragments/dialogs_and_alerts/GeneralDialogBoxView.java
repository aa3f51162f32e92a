/*
 * Builds a modal dialog view from an inflated layout with a title, a body, an optional text input
 * with validation and up to three buttons, and reports button taps to one listener. Each
 * constructor inflates the layout, applies default fonts and buttons, and wires the click and
 * text-change handlers. Static factory methods then turn a new instance into a preset: they
 * configure the buttons and the text field, set title and body, tag a DialogType and size parts in
 * dp converted to pixels. Callers attach the listener, request ID, corresponding field, bound
 * object, regex and error message afterwards, and read them back through getters when a callback
 * arrives. On confirm, the input is checked against the required flag and the regex; a failure
 * shows the error line and shakes the input instead of calling the listener.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog content view that acts as its own click listener for the cancel, confirm and clear
 * buttons and for the main layout, telling them apart by view ID in onClick.
 */
@Keep
public class GeneralDialogBoxView extends LinearLayout implements View.OnClickListener
{
    /**
     * Key under which both handover factories store the signer's name in extras, so the host can
     * read it back from the dialog passed to a callback.
     */
    public static final String SIGNER_NAME_KEY = "signerNameKey";

    /**
     * Duration given to the clear-button enable/disable animations and to the shake animation; it
     * is a float here and is cast to long for shakeView.
     */
    private final float ANIMATION_DURATION = 250;
    /**
     * Height in dp of the text input container in single-line mode; setupTextField converts it to
     * pixels.
     */
    private final float TEXTFIELD_HEIGHT_SINGLE_LINE = 45;
    /**
     * Height in dp of the text input container in multi-line mode, converted to pixels the same
     * way.
     */
    private final float TEXTFIELD_HEIGHT_MULTI_LINE = 127;

    /**
     * Only one listener is held. When it is null, taps still run validation, error display and the
     * shake, but no callback fires.
     */
    private GeneralDialogBoxViewListener listener;
    private TextView titleTextView;
    private TextView bodyTextView;
    private EditText textField;
    private Button cancelButton;
    private Button okayButton;
    private Button clearButton;
    private LinearLayout mainLayout;
    private LinearLayout textInputRootView;
    private LinearLayout buttonLayout;
    /**
     * Error line under the input. Confirm shows it when validation fails, and any text edit hides
     * it again.
     */
    private TextView regexErrorMessageTextView;
    /**
     * A null or empty regex turns the pattern check off; it is consulted only when confirm is
     * tapped.
     */
    private @Nullable String regex;
    private @Nullable String errorMessage;
    private @Nullable Field correspondingField;
    private @Nullable View correspondingView;
    /**
     * Holds only what setUserInput stored. Typing does not update it, and the confirm callback
     * reads the live EditText text instead.
     */
    private @Nullable String userInput;
    /**
     * Arbitrary caller payload carried with the dialog; among the factories only
     * generalYesNoDialog sets it.
     */
    private Object boundObject;
    /**
     * Mirrors whether the clear button is enabled, so the enable animation runs only when the
     * state flips from disabled to enabled.
     */
    private boolean clearButtonEnabled = false;
    /**
     * When true, an empty input fails validation on confirm.
     */
    private boolean textRequired = false;
    /**
     * Package-private. It is passed back in both listener callbacks and set by the handover and
     * delete-transaction factories.
     */
    @Nullable String requestID;

    /**
     * Tag that a factory writes so the host can tell presets apart in a shared callback; the
     * dialog's own behavior never reads it.
     */
    @Keep
    public enum DialogType
    {
        NOT_DETERMINED,
        SUCCESS_NOTIFICATION,
        FAILURE_NOTIFICATION,
        SIMPLE_YES_NO,
        INPUT_SINGLE_LINE_TEXT,
        INPUT_MULTI_LINE_TEXT,
        HANDOVER_FIRST_PERSON_AFFIDAVIT,
        HANDOVER_SECOND_PERSON_AFFIDAVIT,
        REVIEW_AND_COMPLETE_TRANSACTION,
        START_SIGNING_TRANSACTION_AFTER_BEING_SENT,
        DELETE_CONSENT_WARNING,
        DELETE_TRANSACTION_WARNING,
        CONFIRM_SIGNATURES,
    }

    /**
     * Stays NOT_DETERMINED for a dialog built directly with a constructor rather than through a
     * factory.
     */
    private DialogType type = DialogType.NOT_DETERMINED;
    /**
     * String extras. getExtras returns this map itself, so changes a caller makes through it are
     * seen by the dialog.
     */
    private Map<String, String> extras = new HashMap<>();

    /**
     * Button presets. Each constant yields either a localized label through toString or a
     * one-character icon string through getIconStr; setupButton picks between them by its
     * useIconFont flag.
     */
    @Keep
    public enum ButtonType
    {
        OK,
        CANCEL,
        ACCEPT,
        DECLINE,
        PROCEED,
        CLEAR,
        CLOSE,
        LATER,
        YES,
        NO,
        CONFIRM;

        /**
         * Looks the localized label up through the static application context every time it is
         * called, so the text follows the current resources rather than a value cached at
         * construction.
         */
        public String toString()
        {
            switch (this)
            {
                case OK: return RenbeDex.getApplicationContext().getResources().getString(R.string.OK);
                case ACCEPT: return RenbeDex.getApplicationContext().getResources().getString(R.string.Accept);
                case YES: return RenbeDex.getApplicationContext().getResources().getString(R.string.Yes);
                case CONFIRM: return RenbeDex.getApplicationContext().getResources().getString(R.string.Confirm);
                case CANCEL: return RenbeDex.getApplicationContext().getResources().getString(R.string.Cancel);
                case DECLINE: return RenbeDex.getApplicationContext().getResources().getString(R.string.Decline);
                case CLOSE: return RenbeDex.getApplicationContext().getResources().getString(R.string.Close);
                case LATER: return RenbeDex.getApplicationContext().getResources().getString(R.string.Later);
                case NO: return RenbeDex.getApplicationContext().getResources().getString(R.string.No);
                case PROCEED: return RenbeDex.getApplicationContext().getResources().getString(R.string.Proceed);
                case CLEAR: return RenbeDex.getApplicationContext().getResources().getString(R.string.Clear);
                default: return "";
            }
        }

        /**
         * Returns a one-character string meant to be drawn with the icon font set by setupButton.
         * Affirmative types share one character and negative types share another.
         */
        public String getIconStr()
        {
            switch (this)
            {
                case OK: case ACCEPT: case YES: case CONFIRM: return "C";
                case CANCEL: case DECLINE: case CLOSE: case LATER: case NO: return "D";
                case PROCEED: return "Y";
                case CLEAR: return "i";
                default: return "";
            }
        }
    }

    /**
     * Callbacks for the two action buttons. Cancel carries the corresponding field and request ID;
     * confirm also carries the text entered.
     */
    @Keep
    public interface GeneralDialogBoxViewListener
    {
        /**
         * Called on every cancel tap without validation. The notification factories make the
         * cancel button their only visible button, so dismissing those dialogs arrives here.
         */
        void onGeneralDialogBoxCancelButtonTapped(GeneralDialogBoxView dialogBoxView, @Nullable Field correspondingField, @Nullable String requestID);
        /**
         * Called only after isEnteredTextValid passes. userInput is read from the EditText at tap
         * time and is never null.
         */
        void onGeneralDialogBoxConfirmButtonTapped(GeneralDialogBoxView dialogBoxView, @Nullable String userInput, @Nullable Field correspondingField, @Nullable String requestID);
    }

    @Nullable
    public Field getCorrespondingField()
    {
        return correspondingField;
    }

    @Nullable
    public String getUserInput()
    {
        return userInput;
    }

    public DialogType getType()
    {
        return type;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getExtras()
    {
        return extras;
    }

    public LinearLayout getButtonLayout()
    {
        return buttonLayout;
    }

    public TextView getTitleTextView()
    {
        return titleTextView;
    }

    public TextView getBodyTextView()
    {
        return bodyTextView;
    }

    public LinearLayout getMainLayout()
    {
        return mainLayout;
    }

    @Nullable
    public View getCorrespondingView()
    {
        return correspondingView;
    }

    public Object getBoundObject()
    {
        return boundObject;
    }

    public boolean isTextRequired()
    {
        return textRequired;
    }

    public void setListener(GeneralDialogBoxViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * A null title hides the title view, while an empty string leaves it visible but blank. For
     * example, setTitle(null) sets the text to "" and marks the view GONE.
     */
    public void setTitle(@Nullable String mTitle)
    {
        String title = mTitle == null ? "" : mTitle;
        titleTextView.setText(title);

        if (mTitle==null)
        {
            titleTextView.setVisibility(GONE);
        }
        else
        {
            titleTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Same null rule as setTitle: null hides the body, and any non-null string, even an empty one,
     * shows it.
     */
    public void setBodyText(@Nullable String mBody)
    {
        String body = mBody == null ? "" : mBody;
        bodyTextView.setText(body);

        if (mBody == null)
        {
            bodyTextView.setVisibility(GONE);
        }
        else
        {
            bodyTextView.setVisibility(VISIBLE);
        }
    }

    public void setCorrespondingField(@Nullable Field correspondingField)
    {
        this.correspondingField = correspondingField;
    }

    /**
     * Stores the value and mirrors it into the EditText. setText fires the text watcher, so a
     * non-empty value enables the clear button and hides the error line.
     */
    public void setUserInput(@Nullable String userInput)
    {
        this.userInput = userInput;

        if (this.textField != null)
        {
            String input = userInput == null ? "" : userInput;
            this.textField.setText(input);
        }
    }

    /**
     * A null hint becomes an empty hint. Nothing changes when the EditText was never inflated.
     */
    public void setHint(@Nullable String hint)
    {
        if (this.textField != null)
        {
            String hintFromField = hint == null ? "" : hint;
            this.textField.setHint(hintFromField);
        }
    }

    public void setRequestID(@Nullable String requestID)
    {
        this.requestID = requestID;
    }

    public void setType(DialogType type)
    {
        this.type = type;
    }

    public void putStringExtra(String key, String value)
    {
        extras.put(key, value);
    }

    /**
     * Replaces every input filter on the text field. With maxLength 20, one LengthFilter(20) is
     * installed; null, 0 or a negative value installs an empty filter array, which removes any
     * length limit.
     */
    public void setMaxLength(@Nullable Integer maxLength)
    {
        if (maxLength == null)
        {
            this.textField.setFilters(new InputFilter[0]);
        }
        else
        {
            if (maxLength > 0)
            {
                this.textField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
            }
            else
            {
                this.textField.setFilters(new InputFilter[0]);
            }
        }
    }

    /**
     * Only stored. It takes effect on the next confirm tap through isEnteredTextValid.
     */
    public void setRegex(@Nullable String regex)
    {
        this.regex = regex;
    }

    /**
     * Updates the error text at once if the view exists, but leaves its visibility alone; onClick
     * or showErrorMessage decides when it is shown.
     */
    public void setErrorMessage(@Nullable String errorMessage)
    {
        this.errorMessage = errorMessage;

        if (this.regexErrorMessageTextView != null)
        {
            this.regexErrorMessageTextView.setText(errorMessage);
        }
    }

    public void setCorrespondingView(@Nullable View correspondingView)
    {
        this.correspondingView = correspondingView;
    }

    public void setBoundObject(Object boundObject)
    {
        this.boundObject = boundObject;
    }

    public void setTextRequired(boolean textRequired)
    {
        this.textRequired = textRequired;
    }

    /**
     * Inflates the layout into this view and caches the child views. In the layout editor it
     * returns before inflating, so every view field stays null and methods that touch them, such
     * as setTitle, would throw a NullPointerException there.
     */
    private void initialize(Context context)
    {
        if (isInEditMode()) return; // IMPORTANT: avoid using some features while viewing in editor because they are not available.

        LayoutInflater.from(context).inflate(R.layout.view_dialog_general, this);

        titleTextView = (TextView) this.findViewById(R.id.GeneralDialogBoxTitle);
        bodyTextView = (TextView) this.findViewById(R.id.GeneralDialogBoxBody);
        textField = (EditText) this.findViewById(R.id.GeneralDialogBoxTextField);
        cancelButton = (Button) this.findViewById(R.id.GeneralDialogBoxCancelButton);
        okayButton = (Button) this.findViewById(R.id.GeneralDialogBoxConfirmButton);
        clearButton = (Button) this.findViewById(R.id.GeneralDialogBoxClearButton);

        mainLayout = (LinearLayout) this.findViewById(R.id.GeneralDialogBoxMainLayout);
        textInputRootView = (LinearLayout) this.findViewById(R.id.GeneralDialogBoxTextInputLayout);
        buttonLayout = (LinearLayout) this.findViewById(R.id.GeneralDialogBoxButtonLayout);
        regexErrorMessageTextView = (TextView) this.findViewById(R.id.GeneralDialogBoxErrorMessageTextView);

        // The child views must be looked up before these three calls, since each of them
        // dereferences the cached fields.
        setupUI(context);
        setupListeners();
        startObservingTextInput();
    }

    /**
     * Applies the default look. The body and input get the regular font; the title gets the medium
     * font, or the regular one if medium cannot be loaded; the action buttons default to OK and
     * CANCEL drawn in the icon font, which factories override. The clear button starts disabled
     * and the error line starts hidden.
     */
    private void setupUI(Context context)
    {
        Typeface robotoRegular = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoRegular != null)
        {
            bodyTextView.setTypeface(robotoRegular);
            textField.setTypeface(robotoRegular);
        }

        Typeface robotoMedium = Util.getFontFromResources(R.raw.roboto_medium);
        if (robotoMedium != null)
        {
            titleTextView.setTypeface(robotoMedium);
        }
        else
        {
            if (robotoRegular != null)
            {
                titleTextView.setTypeface(robotoRegular);
            }
        }

        // Defaults only; every factory calls setupOkayButton and setupCancelButton again with its
        // own types and colors.
        setupOkayButton(ButtonType.OK, true, ContextCompat.getColor(context, R.color.OkayButtonColor));
        setupCancelButton(ButtonType.CANCEL, true, ContextCompat.getColor(context, R.color.CancelButtonColor));

        Typeface iosFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iosFont != null)
        {
            // With the icon font loaded, the clear button shows the CLEAR icon character; without
            // it, the code falls back to a plain "X".
            clearButton.setTypeface(iosFont);
            clearButton.setText(ButtonType.CLEAR.getIconStr());
        }
        else
        {
            clearButton.setText("X");
        }
        // Disabled with no animation and duration 0, and the flag is set to match so that the
        // first text entry runs the enable animation.
        Util.disableButtonAnimated(clearButton, false, 0);
        clearButtonEnabled = false;

        regexErrorMessageTextView.setVisibility(GONE);
        if (errorMessage != null)
        {
            regexErrorMessageTextView.setText(errorMessage);
        }
    }

    /**
     * All four views share this object's onClick, which dispatches on view ID. The main layout is
     * included so that tapping the dialog background dismisses the keyboard.
     */
    private void setupListeners()
    {
        cancelButton.setOnClickListener(this);
        okayButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
    }

    /**
     * Reacts to each completed edit, including programmatic setText calls from setUserInput,
     * setupTextField and the clear button.
     */
    private void startObservingTextInput()
    {
        textField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                updateClearButtonAvailability();

                // Hides the error as soon as the text changes, so a stale message never stays next
                // to edited input.
                regexErrorMessageTextView.setVisibility(GONE);
            }
        });
    }

    /**
     * Every constructor calls initialize right after super, so any instance, however built, has
     * its layout inflated and wired.
     */
    public GeneralDialogBoxView(Context context)
    {
        super(context);

        initialize(context);
    }

    public GeneralDialogBoxView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize(context);
    }

    public GeneralDialogBoxView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    /**
     * This four-argument super constructor exists only from API 21, hence the TargetApi
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GeneralDialogBoxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context);
    }

    /**
     * A null type hides the cancel button; otherwise the button is styled by setupButton.
     */
    public void setupCancelButton(@Nullable ButtonType type, boolean useIconFont, int backgroundColor)
    {
        setupButton(cancelButton, type, useIconFont, backgroundColor);
    }

    /**
     * A null type hides the confirm button, as the notification factories do.
     */
    public void setupOkayButton(@Nullable ButtonType type, boolean useIconFont, int backgroundColor)
    {
        setupButton(okayButton, type, useIconFont, backgroundColor);
    }

    /**
     * Shows or hides the whole input container. When shown, a null hint or text becomes "", and
     * the mode sets the line behavior, gravity, top margin and container height. The casts assume
     * the EditText sits in a LinearLayout.
     */
    public void setupTextField(boolean isVisible, @Nullable String hint, @Nullable String text, boolean isSingleLine)
    {
        if (isVisible)
        {
            textInputRootView.setVisibility(VISIBLE);

            if (textField != null)
            {
                String hintStr = hint == null ? "" : hint;
                String textStr = text == null ? "" : text;

                textField.setHint(hintStr);
                // setText fires the text watcher, so prefilled text enables the clear button right
                // away.
                textField.setText(textStr);

                if (isSingleLine)
                {
                    textField.setSingleLine(true);
                    textField.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                    ((LinearLayout.LayoutParams) textField.getLayoutParams()).setMargins(0, 0, 0, 0);
                    // Single-line mode: the text is vertically centered with no margin, and the
                    // container is 45 dp high after conversion to pixels.
                    textInputRootView.getLayoutParams().height = (int)Util.convertDpToPixel(TEXTFIELD_HEIGHT_SINGLE_LINE);
                }
                else
                {
                    textField.setSingleLine(false);
                    textField.setGravity(Gravity.TOP | Gravity.START);
                    // Multi-line mode: the text is top-aligned with a 10 dp top margin, and the
                    // container grows to 127 dp.
                    int yMarginInPx = (int)Util.convertDpToPixel(10);
                    ((LinearLayout.LayoutParams) textField.getLayoutParams()).setMargins(0, yMarginInPx, 0, 0);
                    textInputRootView.getLayoutParams().height = (int)Util.convertDpToPixel(TEXTFIELD_HEIGHT_MULTI_LINE);
                }
            }
        }
        else
        {
            // Only the container is hidden; the EditText keeps its own visibility and its text.
            textInputRootView.setVisibility(GONE);
        }
    }

    /**
     * Hides the button when the type is null. Otherwise it shows the button, tries to load either
     * the icon font or the medium font, sets the matching text, and applies the background color.
     */
    private void setupButton(Button button, @Nullable ButtonType type, boolean useIconFont, final int backgroundColor)
    {
        if (type == null)
        {
            button.setVisibility(GONE);
        }
        else
        {
            button.setVisibility(VISIBLE);

            Typeface font = Util.getFontFromResources(useIconFont ? R.raw.ios_esl_font : R.raw.roboto_medium);

            String buttonStr = useIconFont ? type.getIconStr() : type.toString();

            // If the requested font cannot be loaded, the button falls back to the label text
            // whatever useIconFont says, so an icon character is never drawn in the default
            // typeface.
            if (font != null)
            {
                button.setTypeface(font);
                button.setText(buttonStr);
            }
            else
            {
                button.setText(type.toString());
            }

            button.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Enables the clear button only when the field has text and the flag says it is disabled, so
     * repeated typing does not replay the animation. Empty text calls the animated disable on
     * every change. For example, typing "a" enables it once, typing "b" does nothing, and deleting
     * both disables it.
     */
    private void updateClearButtonAvailability()
    {
        boolean shouldEnabled = textField.getText() != null && !textField.getText().toString().isEmpty();

        if (shouldEnabled)
        {
            if (!clearButtonEnabled)
            {
                Util.enableButtonAnimated(clearButton, true, ANIMATION_DURATION);
                clearButtonEnabled = true;
            }
        }
        else
        {
            Util.disableButtonAnimated(clearButton, true, ANIMATION_DURATION);
            clearButtonEnabled = false;
        }
    }

    /**
     * Shows the error line from outside the confirm flow. With shakeEditText true, it also shakes
     * the input by 10 dp converted to pixels.
     */
    public void showErrorMessage(boolean shakeEditText)
    {
        if (shakeEditText)
        {
            ViewUtil.shakeView(textField, Util.convertDpToPixel(10), (long) ANIMATION_DURATION, null);
        }

        regexErrorMessageTextView.setVisibility(VISIBLE);
    }

    /**
     * Sets a 25 dp top margin on the button row, then calls requestLayout so the changed layout
     * params are applied.
     */
    public void forceMinimumHeight()
    {
        ((LinearLayout.LayoutParams) getButtonLayout().getLayoutParams()).topMargin = (int)Util.convertDpToPixel(25);
        requestLayout();
    }

    /**
     * Single-button notification. The confirm button is hidden and the given type is shown on the
     * cancel button with the accept color, so a tap reaches onGeneralDialogBoxCancelButtonTapped.
     * It uses start-aligned texts, a 50 dp button row and a 270 dp wide main layout.
     */
    public static GeneralDialogBoxView successNotification(Context context, @Nullable String title, @Nullable String body, ButtonType okayButtonType)
    {
        GeneralDialogBoxView dialog = new GeneralDialogBoxView(context);

        dialog.setupOkayButton(null, true, 0);
        dialog.setupCancelButton(okayButtonType, false, ContextCompat.getColor(context, R.color.AcceptButtonColor));
        dialog.setupTextField(false, null, null, true);

        dialog.setTitle(title);
        dialog.setBodyText(body);

        dialog.setType(DialogType.SUCCESS_NOTIFICATION);
        dialog.getTitleTextView().setGravity(Gravity.START);
        dialog.getBodyTextView().setGravity(Gravity.START);
        dialog.getButtonLayout().getLayoutParams().height = (int)Util.convertDpToPixel(50);
        dialog.getMainLayout().getLayoutParams().width = (int)Util.convertDpToPixel(270);

        return dialog;
    }

    /**
     * Identical to successNotification, including the SUCCESS_NOTIFICATION tag, except that the
     * single button uses the okay color.
     */
    public static GeneralDialogBoxView infoNotification(Context context, @Nullable String title, @Nullable String body, ButtonType okayButtonType)
    {
        GeneralDialogBoxView dialog = new GeneralDialogBoxView(context);

        dialog.setupOkayButton(null, true, 0);
        dialog.setupCancelButton(okayButtonType, false, ContextCompat.getColor(context, R.color.OkayButtonColor));
        dialog.setupTextField(false, null, null, true);

        dialog.setTitle(title);
        dialog.setBodyText(body);

        dialog.setType(DialogType.SUCCESS_NOTIFICATION);
        dialog.getTitleTextView().setGravity(Gravity.START);
        dialog.getBodyTextView().setGravity(Gravity.START);
        dialog.getButtonLayout().getLayoutParams().height = (int)Util.convertDpToPixel(50);
        dialog.getMainLayout().getLayoutParams().width = (int)Util.convertDpToPixel(270);

        return dialog;
    }

    /**
     * Same single-button layout as the other notifications, but with the decline color and the
     * FAILURE_NOTIFICATION tag.
     */
    public static GeneralDialogBoxView failureNotification(Context context, @Nullable String title, @Nullable String body, ButtonType okayButtonType)
    {
        GeneralDialogBoxView dialog = new GeneralDialogBoxView(context);

        dialog.setupOkayButton(null, true, 0);
        dialog.setupCancelButton(okayButtonType, false, ContextCompat.getColor(context, R.color.declineButtonColor));
        dialog.setupTextField(false, null, null, true);

        dialog.setTitle(title);
        dialog.setBodyText(body);

        dialog.setType(DialogType.FAILURE_NOTIFICATION);
        dialog.getTitleTextView().setGravity(Gravity.START);
        dialog.getBodyTextView().setGravity(Gravity.START);
        dialog.getButtonLayout().getLayoutParams().height = (int)Util.convertDpToPixel(50);
        dialog.getMainLayout().getLayoutParams().width = (int)Util.convertDpToPixel(270);

        return dialog;
    }

    /**
     * Text-entry dialog with labeled Cancel and OK buttons and a single-line field that has an
     * optional length limit. The button row is 60 dp high with a 98 dp top margin, and the main
     * layout is 325 dp wide.
     */
    public static GeneralDialogBoxView singleLineTextInput(Context context, @Nullable String title, @Nullable String body, @Nullable String hint, @Nullable String text, @Nullable Integer maxLength)
    {
        GeneralDialogBoxView dialog = new GeneralDialogBoxView(context);

        dialog.setupCancelButton(ButtonType.CANCEL, false, ContextCompat.getColor(context, R.color.CancelButtonColor));
        dialog.setupOkayButton(ButtonType.OK, false, ContextCompat.getColor(context, R.color.OkayButtonColor));
        dialog.setupTextField(true, hint, text, true);

        dialog.setMaxLength(maxLength);

        dialog.setTitle(title);
        dialog.setBodyText(body);

        dialog.setType(DialogType.INPUT_SINGLE_LINE_TEXT);
        dialog.getTitleTextView().setGravity(Gravity.START);
        dialog.getBodyTextView().setGravity(Gravity.START);
        dialog.getButtonLayout().getLayoutParams().height = (int)Util.convertDpToPixel(60);
        ((LinearLayout.LayoutParams)dialog.getButtonLayout().getLayoutParams()).topMargin = (int)Util.convertDpToPixel(98);
        dialog.getMainLayout().getLayoutParams().width = (int)Util.convertDpToPixel(325);

        return dialog;
    }

    /**
     * Multi-line variant of singleLineTextInput. The title and body are centered, and no extra top
     * margin is set on the button row.
     */
    public static GeneralDialogBoxView multiLineTextInput(Context context, @Nullable String title, @Nullable String body, @Nullable String hint, @Nullable String text, @Nullable Integer maxLength)
    {
        GeneralDialogBoxView dialog = new GeneralDialogBoxView(context);

        dialog.setupCancelButton(ButtonType.CANCEL, false, ContextCompat.getColor(context, R.color.CancelButtonColor));
        dialog.setupOkayButton(ButtonType.OK, false, ContextCompat.getColor(context, R.color.OkayButtonColor));
        dialog.setupTextField(true, hint, text, false);

        dialog.setMaxLength(maxLength);

        dialog.setTitle(title);
        dialog.setBodyText(body);

        dialog.setType(DialogType.INPUT_MULTI_LINE_TEXT);
        dialog.getTitleTextView().setGravity(Gravity.CENTER);
        dialog.getBodyTextView().setGravity(Gravity.CENTER);
        dialog.getButtonLayout().getLayoutParams().height = (int)Util.convertDpToPixel(60);
        dialog.getMainLayout().getLayoutParams().width = (int)Util.convertDpToPixel(325);

        return dialog;
    }

    /**
     * Create a new handover view for a first person
     * @param context
     * @param signer
     */
    public static GeneralDialogBoxView handoverFirstPerson(Context context, String signer, String recipientSessionID)
    {
        // Builds the first handover prompt with Cancel and Proceed. The recipient session ID
        // travels as the request ID.
        GeneralDialogBoxView dialogView = new GeneralDialogBoxView(context);

        dialogView.setupCancelButton(ButtonType.CANCEL, false, ContextCompat.getColor(context, R.color.CancelButtonColor));
        dialogView.setupOkayButton(ButtonType.PROCEED, false, ContextCompat.getColor(context, R.color.OkayButtonColor));
        dialogView.setupTextField(false, null, null, true);

        dialogView.setTitle(context.getResources().getText(R.string.handover_title).toString());
        dialogView.setRequestID(recipientSessionID);
        // The body is two sentences, each ending with the signer's name, separated by a blank
        // line. With signer "X" it reads: handover_l1 + " X.\n\n" + handover_l2 + " X.".
        dialogView.setBodyText(context.getResources().getText(R.string.handover_l1).toString() + " " + signer + ".\n\n" + context.getResources().getText(R.string.handover_l2).toString() + " " + signer + ".");
        dialogView.setType(DialogType.HANDOVER_FIRST_PERSON_AFFIDAVIT);
        // Stores the signer so the callback handler can read it back from extras under
        // SIGNER_NAME_KEY.
        dialogView.putStringExtra(SIGNER_NAME_KEY, signer);
        dialogView.getTitleTextView().setGravity(Gravity.START);
        dialogView.getBodyTextView().setGravity(Gravity.START);
        dialogView.getButtonLayout().getLayoutParams().height = (int)Util.convertDpToPixel(50);
        dialogView.getMainLayout().getLayoutParams().width = (int)Util.convertDpToPixel(270);

        return dialogView;
    }

    /**
     * Create a new handover view for a second or other person
     * @param context
     * @param signer
     */
    public static GeneralDialogBoxView handoverSecondPerson(Context context, String signer, String recipientSessionID)
    {
        // Same buttons, title and extras as handoverFirstPerson, but the body opens with the
        // signer's name.
        GeneralDialogBoxView dialogView = new GeneralDialogBoxView(context);

        dialogView.setupCancelButton(ButtonType.CANCEL, false, ContextCompat.getColor(context, R.color.CancelButtonColor));
        dialogView.setupOkayButton(ButtonType.PROCEED, false, ContextCompat.getColor(context, R.color.OkayButtonColor));
        dialogView.setupTextField(false, null, null, true);

        dialogView.setTitle(context.getResources().getText(R.string.handover_title).toString());
        dialogView.setRequestID(recipientSessionID);
        // With signer "X", the body reads "X, " followed by the handover_step2 text.
        dialogView.setBodyText(signer + ", " + context.getResources().getText(R.string.handover_step2).toString());
        dialogView.setType(DialogType.HANDOVER_SECOND_PERSON_AFFIDAVIT);
        dialogView.putStringExtra(SIGNER_NAME_KEY, signer);
        dialogView.getTitleTextView().setGravity(Gravity.START);
        dialogView.getBodyTextView().setGravity(Gravity.START);
        dialogView.getButtonLayout().getLayoutParams().height = (int)Util.convertDpToPixel(50);
        dialogView.getMainLayout().getLayoutParams().width = (int)Util.convertDpToPixel(270);

        return dialogView;
    }

    /**
     * Create a new "review and complete transaction" dialog
     * @param context
     * @param recipientName null if none is set
     */
    public static GeneralDialogBoxView reviewAndCompleteTransaction(Context context, @Nullable String recipientName)
    {
        // Builds a prompt with no title and Cancel/OK buttons, whose body depends on whether a
        // recipient name is known.
        GeneralDialogBoxView dialogView = new GeneralDialogBoxView(context);

        dialogView.setupCancelButton(ButtonType.CANCEL, false, ContextCompat.getColor(context, R.color.CancelButtonColor));
        dialogView.setupOkayButton(ButtonType.OK, false, ContextCompat.getColor(context, R.color.OkayButtonColor));
        dialogView.setupTextField(false, null, null, true);

        dialogView.setTitle(null);
        if (recipientName == null)
        {
            dialogView.setBodyText(context.getResources().getString(R.string.reviewAndCompleteTransaction_general_msg));
        }
        else
        {
            // String.replace swaps every literal "[name]" in the localized message for the
            // recipient name; the text is not treated as a regex.
            String body = context.getResources().getString(R.string.reviewAndCompleteTransaction_personalized_msg).replace("[name]", recipientName);
            dialogView.setBodyText(body);
        }
        dialogView.setType(DialogType.REVIEW_AND_COMPLETE_TRANSACTION);
        dialogView.getTitleTextView().setGravity(Gravity.START);
        dialogView.getBodyTextView().setGravity(Gravity.START);
        dialogView.getButtonLayout().getLayoutParams().height = (int)Util.convertDpToPixel(50);
        dialogView.getMainLayout().getLayoutParams().width = (int)Util.convertDpToPixel(270);

        return dialogView;
    }

    /**
     * Create a new "start signing transaction" dialog
     * @param context
     */
    public static GeneralDialogBoxView startSigningTransaction(Context context)
    {
        // Fixed message with no title and Cancel/OK buttons; only the body gravity is changed
        // here.
        GeneralDialogBoxView dialogView = new GeneralDialogBoxView(context);

        dialogView.setupCancelButton(ButtonType.CANCEL, false, ContextCompat.getColor(context, R.color.CancelButtonColor));
        dialogView.setupOkayButton(ButtonType.OK, false, ContextCompat.getColor(context, R.color.OkayButtonColor));
        dialogView.setupTextField(false, null, null, true);

        dialogView.setTitle(null);
        dialogView.setBodyText(context.getResources().getString(R.string.sendTransaction_startSigningMessage));

        dialogView.setType(DialogType.START_SIGNING_TRANSACTION_AFTER_BEING_SENT);
        dialogView.getBodyTextView().setGravity(Gravity.START);
        dialogView.getButtonLayout().getLayoutParams().height = (int)Util.convertDpToPixel(50);
        dialogView.getMainLayout().getLayoutParams().width = (int)Util.convertDpToPixel(270);

        return dialogView;
    }

    /**
     * Create a new "delete consent warning" dialog
     * @param context
     * @param documentName
     */
    public static GeneralDialogBoxView deleteConsentWarning(Context context, String documentName)
    {
        GeneralDialogBoxView dialogView = new GeneralDialogBoxView(context);

        dialogView.setupCancelButton(ButtonType.NO, false, ContextCompat.getColor(context, R.color.CancelButtonColor));
        dialogView.setupOkayButton(ButtonType.YES, false, ContextCompat.getColor(context, R.color.OkayButtonColor));
        dialogView.setupTextField(false, null, null, true);

        dialogView.setTitle(null);

        // Replaces every literal "DOC_NAME" in the localized text with the document name. A null
        // documentName makes String.replace throw a NullPointerException.
        String document = context.getResources().getString(R.string.deleteConsentDialog).replace("DOC_NAME", documentName);
        dialogView.setBodyText(document);

        dialogView.setType(DialogType.DELETE_CONSENT_WARNING);
        dialogView.getBodyTextView().setGravity(Gravity.START);
        dialogView.getButtonLayout().getLayoutParams().height = (int)Util.convertDpToPixel(50);
        dialogView.getMainLayout().getLayoutParams().width = (int)Util.convertDpToPixel(270);


        return dialogView;
    }

    /**
     * Create a new "delete transaction warning" dialog
     * @param context
     * @param requestID The request to be deleted
     */
    public static GeneralDialogBoxView deleteTransactionWarning(Context context, String message, String requestID)
    {
        // The caller supplies the message text. The request ID is stored so that both callbacks
        // identify which request the decision applies to.
        GeneralDialogBoxView dialogView = new GeneralDialogBoxView(context);

        dialogView.setupCancelButton(ButtonType.CANCEL, false, ContextCompat.getColor(context, R.color.CancelButtonColor));
        dialogView.setupOkayButton(ButtonType.OK, false, ContextCompat.getColor(context, R.color.OkayButtonColor));
        dialogView.setupTextField(false, null, null, true);

        dialogView.setTitle(null);
        dialogView.setBodyText(message);
        dialogView.setRequestID(requestID);

        dialogView.setType(DialogType.DELETE_TRANSACTION_WARNING);
        dialogView.getBodyTextView().setGravity(Gravity.START);
        dialogView.getButtonLayout().getLayoutParams().height = (int)Util.convertDpToPixel(50);
        dialogView.getMainLayout().getLayoutParams().width = (int)Util.convertDpToPixel(270);

        return dialogView;
    }

    /**
     * Create a new "general yes/no" dialog
     * @param context
     * @param title
     * @param body
     * @param okayButtonType
     * @param cancelButtonType
     */
    public static GeneralDialogBoxView generalYesNoDialog(Context context, @Nullable String title, @Nullable String body, ButtonType okayButtonType, ButtonType cancelButtonType, @Nullable Object boundObject)
    {
        // Generic two-button question with caller-chosen button types. Either type may be null,
        // which hides that button through setupButton.
        GeneralDialogBoxView dialog = new GeneralDialogBoxView(context);

        dialog.setupCancelButton(cancelButtonType, false, ContextCompat.getColor(context, R.color.CancelButtonColor));
        dialog.setupOkayButton(okayButtonType, false, ContextCompat.getColor(context, R.color.OkayButtonColor));
        dialog.setupTextField(false, null, null, true);

        dialog.setTitle(title);
        dialog.setBodyText(body);

        dialog.setType(DialogType.SIMPLE_YES_NO);
        // Kept on the dialog so the callback handler can recover context through getBoundObject.
        dialog.setBoundObject(boundObject);

        dialog.getBodyTextView().setGravity(Gravity.START);
        dialog.getButtonLayout().getLayoutParams().height = (int)Util.convertDpToPixel(50);
        dialog.getMainLayout().getLayoutParams().width = (int)Util.convertDpToPixel(270);

        return dialog;
    }

    /**
     * Returns true if the input text is present when required and matches the regex format
     */
    private boolean isEnteredTextValid()
    {
        // Two independent checks, and both must pass. With textRequired true and no regex, ""
        // fails and "a" passes. With a regex set, "" fails even when text is not required, and
        // non-empty text must satisfy Util.isTextMatchingRegex.
        boolean isTextInInputFormat = true;
        boolean isTextInputSatisfied = true;

        if (textRequired)
        {
            if (textField.getText() == null || textField.getText().toString().isEmpty())
            {
                isTextInInputFormat = false;
            }
        }

        // An empty regex string counts as no regex, the same as null.
        if (regex != null && !regex.isEmpty())
        {
            if (textField.getText() != null && !textField.getText().toString().isEmpty())
            {
                isTextInputSatisfied = Util.isTextMatchingRegex(textField.getText().toString(), regex);
            }
            else
            {
                isTextInputSatisfied = false;
            }
        }

        return isTextInputSatisfied && isTextInInputFormat;
    }

    /**
     * Dispatches on the clicked view's ID. Only the confirm branch validates; cancel always
     * reaches the listener.
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.GeneralDialogBoxCancelButton)
        {
            if (listener != null)
            {
                listener.onGeneralDialogBoxCancelButtonTapped(this, correspondingField, requestID);
            }
        }
        else if (view.getId() == R.id.GeneralDialogBoxConfirmButton)
        {
            if (isEnteredTextValid())
            {
                regexErrorMessageTextView.setVisibility(GONE);

                if (listener != null)
                {
                    // Reads the live EditText text at tap time, not the userInput field. The
                    // result is "" when the EditText's own visibility is GONE.
                    String userInput = this.textField.getText() == null ? "" : this.textField.getText().toString();
                    userInput = this.textField.getVisibility() == GONE ? "" : userInput;
                    listener.onGeneralDialogBoxConfirmButtonTapped(this, userInput, correspondingField, requestID);
                }
            }
            else
            {
                // Picks whether to show the error line. With textRequired and an empty field, it
                // stays hidden and only the shake signals the problem; for any other failure, such
                // as text that fails the regex, the error line is shown. For example, with
                // required true and regex "\\d+", "" only shakes, while "ab" shakes and shows the
                // error.
                if (textRequired)
                {
                    if (textField.getText() == null || textField.getText().toString().isEmpty())
                    {
                        regexErrorMessageTextView.setVisibility(GONE);
                    }
                    else
                    {
                        regexErrorMessageTextView.setVisibility(VISIBLE);
                    }
                }
                else
                {
                    regexErrorMessageTextView.setVisibility(VISIBLE);
                }

                // The shake runs on every failed confirm, whichever branch above ran.
                ViewUtil.shakeView(textField, Util.convertDpToPixel(10), (long) ANIMATION_DURATION, null);
            }
        }
        else if (view.getId() == R.id.GeneralDialogBoxClearButton)
        {
            // setText("") fires the text watcher, which disables the clear button and hides the
            // error line; the explicit hide just below repeats the latter.
            textField.setText("");
            regexErrorMessageTextView.setVisibility(GONE);
        }
        else if (view.getId() == R.id.GeneralDialogBoxMainLayout)
        {
            // A tap on the dialog background closes the soft keyboard without touching the input
            // or calling the listener.
            Util.hideSoftKeyboard(this);
        }
    }
}
