/*
 * Shows and edits the settings of one existing transaction: its name, description, recipient
 * message, two switches and an optional expiry date, in cells that open and close with animations
 * and fields with animated clear buttons. A host calls setListener and then
 * updateUIForTransaction, which fills every control, stores the transaction id and leaves confirm
 * disabled; until that id is set, no edit can enable confirm. Input arrives through the callback
 * interfaces this view implements and three TextWatcher fields, and each of them updates per-field
 * flags and calls enableConfirmButton. Each tri-state Boolean collapse flag is null while its
 * height animation runs, and the click handlers ignore taps in that window. Confirm checks the
 * name, writes all values through CreateTransactionViewModel.setTransactionSettings and then
 * notifies the listener.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.settings;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.R;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

@Keep
public class TransactionSettingsView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, DatePicker.OnDateChangedListener, View.OnFocusChangeListener
{
    /**
     * Callbacks to the host; each passes this view, so one listener can serve several views. The
     * view holds the listener only through a WeakReference.
     */
    @Keep
    public interface TransactionSettingsViewListener {
        /**
         * Fired on a close-button tap, before the back-button analytics event is logged; the view
         * does not hide or remove itself.
         */
        void transactionSettingsView_closeButtonTapped(TransactionSettingsView transactionSettingsView);
        /**
         * Fired only after the name passed validation, a transaction id was set, the settings were
         * stored and the save event was logged.
         */
        void transactionSettingsView_confirmButtonTapped(TransactionSettingsView transactionSettingsView);
    }

    /**
     * Glyphs for the arrows on the description and message cells; ARROW_DOWN marks a collapsed
     * cell and ARROW_UP an expanded one.
     */
    @Keep
    private enum Icon
    {
        ARROW_DOWN,
        ARROW_UP;
        /**
         * Returns the fixed text each constant sets on an arrow view; the characters render
         * through the icon font applied in setupUI.
         */
        String getIconString() {
            String s = "";
            switch (this) {
                case ARROW_DOWN:
                    s="x";
                    break;
                case ARROW_UP:
                    s="y";
                    break;
                default:
            }
            return s;
        }
    }

    // Animations duration
    private final long ANIMATION_DURATION = 300;

    // Views
    private LinearLayout backgroundView;
    /**
     * Scrolled to the bottom once the expiry picker has opened, so the picker is in view.
     */
    private ScrollView scrollView;
    private Button closeButton;
    private Button confirmButton;

    private TextView titleTextView;

    private TextView transactionNameLabel;
    /**
     * Read and trimmed on confirm; a value with no non-whitespace characters blocks saving.
     */
    private EditText transactionNameTextField;
    private Button transactionNameClearButton;

    /**
     * Height is driven by hand through its layout params: 45dp when collapsed, or the height that
     * expandCellAnimated picks from its tag when open.
     */
    private LinearLayout descriptionBlock;
    private TextView descriptionLabel;
    private TextView descriptionArrow;
    private TextView descriptionHintTextView;
    private Button descriptionClearButton;
    private Button descriptionCellButton;
    private EditText descriptionTextField;

    /**
     * Cell for the recipient message; opened and closed the same way as descriptionBlock.
     */
    private LinearLayout recipientsBlock;

    private TextView recipientMessageLabel;
    private TextView recipientMessageArrow;
    private TextView recipientMessageHintTextView;
    private Button recipientCellButton;
    private Button recipientMessageClearButton;
    private EditText recipientMessageTextField;

    private TextView inPersonLabel;
    /**
     * Its checked state is saved as the in-person value without change.
     */
    private Switch inPersonSwitch;

    private TextView reviewBeforeCompletionLabel;
    /**
     * Checked means review before completion, so the saved autocomplete value is the inverse of
     * this switch, both when filling and when saving.
     */
    private Switch reviewBeforeCompletionSwitch;

    private LinearLayout expiryDateBlock;
    private LinearLayout expiryDateHeaderView;
    private TextView expiryDateTextView;
    /**
     * Its text, colour and visibility always come from dateButtonState via
     * updateExpirationDateAuxButton.
     */
    private Button expiryDateAuxButton;
    /**
     * Moving the picker only updates the label in onDateChanged; expDate takes its value only when
     * the date is confirmed.
     */
    private DatePicker expiryDatePicker;

    // Date format
    private final String DATE_FORMAT = "MMM dd, yyyy";

    // Structures and Enums
    @Keep
    private enum DateButton {
        /**
         * Aux-button states, cycled as SELECT_DATE (picker closed, no date) to CONFIRM_DATE
         * (picker open) to REMOVE_DATE (date committed) and back to SELECT_DATE on removal.
         */
        SELECT_DATE, CONFIRM_DATE, REMOVE_DATE
    }
    /**
     * Read by onExpirationDateAuxButtonClick to choose its action; change it only together with a
     * call to updateExpirationDateAuxButton.
     */
    private DateButton dateButtonState = DateButton.SELECT_DATE;
    // State
    private boolean didMadeChangesToSettings = false;
    /**
     * These three flags mirror whether each clear button is enabled, so the TextWatchers animate a
     * button only when the text turns from empty to non-empty or back, not on every keystroke.
     */
    private boolean isNameClearButtonAvailable = false;
    private boolean isDescriptionClearButtonAvailable = false;
    private boolean isMessageClearButtonAvailable = false;
    /**
     * Tri-state: true collapsed, false expanded, null while an animation runs; the click handler
     * returns at once on null, and the animation's completion sets the final value.
     */
    private Boolean isDescriptionBlockCollapsed = true;
    private Boolean isMessageBlockCollapsed = true;
    /**
     * Changed only by the animated paths in onExpirationDateAuxButtonClick, which set it to null
     * while the picker opens or closes.
     */
    private Boolean isExpiryDateBlockCollapsed = true;
    // Listener
    private WeakReference<TransactionSettingsViewListener> listener;
    // Transaction
    @Nullable
    private String transactionID;
    /**
     * The committed expiry date; null means none. It is sent as is to setTransactionSettings, and
     * it is set by updateUIForTransaction, by the confirm and remove actions, and cleared by
     * remove.
     */
    @Nullable
    private Date expDate;

    //region Constructors, onAttachedToWindow, initialize, getReferences, setupUI, setupListeners
    public TransactionSettingsView(Context context) {
        super(context);
        initialize(context);
    }

    public TransactionSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TransactionSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * The four-argument LinearLayout constructor exists only from Lollipop on, so this overload
     * must not be called on older API levels.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TransactionSettingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Only a weak reference is kept, so a listener with no other strong reference can be
     * collected, and every callback site checks get() for null before calling it.
     */
    public void setListener(TransactionSettingsViewListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Logs the screen view on each attach, so a view that is detached and attached again logs it
     * again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.TRANSACTION_SETTINGS_SCREEN);
    }

    /**
     * In the layout editor nothing is inflated or wired. Otherwise the order matters:
     * getReferences fills the view fields that setupUI and setupListeners then dereference.
     */
    private void initialize(Context context) {
        if(isInEditMode())
            return;
        getReferences(context);
        setupUI();
        setupListeners();
    }

    private void getReferences(Context context) {
        // Inflating with this as root attaches the layout to this view, so v is this view and each
        // lookup searches its children; an id missing from the layout leaves a null field and
        // fails later in setupUI.
        View v = inflate(context, R.layout.view_transaction_settings, this);

        // Views
        backgroundView = v.findViewById(R.id.transactionSettingsView_background);
        scrollView = v.findViewById(R.id.transactionSettingsView_scrollView);
        closeButton = v.findViewById(R.id.transactionSettingsView_closeButton);
        confirmButton = v.findViewById(R.id.transactionSettingsView_confirmButton);

        titleTextView = v.findViewById(R.id.transactionSettingsView_titleTextView);

        transactionNameLabel = v.findViewById(R.id.transactionSettingsView_transactionNameTextView);
        transactionNameTextField = v.findViewById(R.id.transactionSettingsView_nameTextField);
        transactionNameClearButton = v.findViewById(R.id.transactionSettingsView_nameClearButton);

        descriptionBlock = v.findViewById(R.id.transactionSettingsView_descriptionBlock);
        descriptionLabel = v.findViewById(R.id.transactionSettingsView_transactionDescriptionTextView);
        descriptionArrow = v.findViewById(R.id.transactionSettingsView_transactionDescriptionArrow);
        descriptionHintTextView = v.findViewById(R.id.transactionSettingsView_descriptionHintTextView);
        descriptionClearButton = v.findViewById(R.id.transactionSettingsView_descriptionClearButton);
        descriptionCellButton = v.findViewById(R.id.transactionSettingsView_transactionDescriptionButton);
        descriptionTextField = v.findViewById(R.id.transactionSettingsView_descriptionEditText);

        recipientsBlock = v.findViewById(R.id.transactionSettingsView_emailBlock);

        recipientMessageLabel = v.findViewById(R.id.transactionSettingsView_transactionEmailTextView);
        recipientMessageArrow = v.findViewById(R.id.transactionSettingsView_transactionEmailArrow);
        recipientMessageHintTextView = v.findViewById(R.id.transactionSettingsView_emailHintTextView);
        recipientCellButton = v.findViewById(R.id.transactionSettingsView_transactionEmailButton);
        recipientMessageClearButton = v.findViewById(R.id.transactionSettingsView_emailClearButton);
        recipientMessageTextField = v.findViewById(R.id.transactionSettingsView_emailEditText);

        inPersonLabel = v.findViewById(R.id.transactionSettingsView_inPersonTextView);
        inPersonSwitch = v.findViewById(R.id.transactionSettingsView_inPersonSwitch);

        reviewBeforeCompletionLabel = v.findViewById(R.id.transactionSettingsView_reviewBeforeCompletionTextView);
        reviewBeforeCompletionSwitch = v.findViewById(R.id.transactionSettingsView_autoCompleteSwitch);

        expiryDateBlock = v.findViewById(R.id.transactionSettingsView_dueDateBlock);
        expiryDateHeaderView = v.findViewById(R.id.transactionSettingsView_dueDateHeader);
        expiryDateTextView = v.findViewById(R.id.transactionSettingsView_dateTextView);
        expiryDateAuxButton = v.findViewById(R.id.transactionSettingsView_dueDateAuxButton);
        expiryDatePicker = v.findViewById(R.id.transactionSettingsView_datePicker);
    }

    /**
     * A font that fails to load leaves the affected views on their default typeface instead of
     * failing.
     */
    private void setupUI() {
        // Icon font
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if(iconFont != null) {
            closeButton.setTypeface(iconFont);
            confirmButton.setTypeface(iconFont);
            transactionNameClearButton.setTypeface(iconFont);
            descriptionArrow.setTypeface(iconFont);
            descriptionClearButton.setTypeface(iconFont);
            recipientMessageArrow.setTypeface(iconFont);
            recipientMessageClearButton.setTypeface(iconFont);
        }
        // Roboto
        Typeface roboto = Util.getFontFromResources(R.raw.roboto_regular);
        if(roboto != null) {
            titleTextView.setTypeface(roboto);
            transactionNameLabel.setTypeface(roboto);
            transactionNameTextField.setTypeface(roboto);
            descriptionLabel.setTypeface(roboto);
            descriptionHintTextView.setTypeface(roboto);
            descriptionTextField.setTypeface(roboto);
            recipientMessageLabel.setTypeface(roboto);
            recipientMessageHintTextView.setTypeface(roboto);
            recipientMessageTextField.setTypeface(roboto);
            inPersonLabel.setTypeface(roboto);
            reviewBeforeCompletionLabel.setTypeface(roboto);
            expiryDateTextView.setTypeface(roboto);
            expiryDateAuxButton.setTypeface(roboto);
        }
        // Setup Buttons
        Util.disableButtonAnimated(confirmButton, false, (float) ANIMATION_DURATION);
        // Confirm and the three clear buttons start disabled; the updateUIFor methods later enable
        // the clear buttons of fields that get non-empty text.
        Util.disableButtonAnimated(transactionNameClearButton, false, (float) ANIMATION_DURATION);
        Util.disableButtonAnimated(descriptionClearButton, false, (float) ANIMATION_DURATION);
        Util.disableButtonAnimated(recipientMessageClearButton, false, (float) ANIMATION_DURATION);
    }

    /**
     * This view handles clicks for ten views and onClick tells them apart by id. The TextWatcher
     * fields are already set here, because field initializers run before the constructor body
     * calls initialize.
     */
    private void setupListeners() {
        // Buttons
        backgroundView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        transactionNameClearButton.setOnClickListener(this);
        descriptionCellButton.setOnClickListener(this);
        descriptionClearButton.setOnClickListener(this);
        recipientCellButton.setOnClickListener(this);
        recipientMessageClearButton.setOnClickListener(this);
        expiryDateHeaderView.setOnClickListener(this);
        expiryDateAuxButton.setOnClickListener(this);
        // Switches
        inPersonSwitch.setOnCheckedChangeListener(this);
        reviewBeforeCompletionSwitch.setOnCheckedChangeListener(this);
        // EditTexts
        transactionNameTextField.setOnEditorActionListener(this);
        recipientMessageTextField.setOnEditorActionListener(this);
        descriptionTextField.setOnEditorActionListener(this);
        transactionNameTextField.addTextChangedListener(nameChangedListener);
        descriptionTextField.addTextChangedListener(descriptionChangedListener);
        recipientMessageTextField.addTextChangedListener(messageChangedListener);
        descriptionTextField.setOnFocusChangeListener(this);
        recipientMessageTextField.setOnFocusChangeListener(this);
        transactionNameTextField.setOnFocusChangeListener(this);
    }
    //endregion

    //region Update UI
    public void updateUIForTransaction(@Nullable Transaction transaction) {
        // A null transaction leaves every control and the stored id as they were.
        if(transaction == null) {
            return;
        }
        // The id is stored before the fields are filled, so the setText and setChecked calls below
        // fire the watchers and onCheckedChanged, which call enableConfirmButton and get past its
        // null check.
        transactionID = transaction.getId();
        updateUIForTransactionName(transaction.getName());
        updateUIForTransactionDescription(transaction.getDescription());
        updateUIForTransactionEmailMessage(transaction.getEmailMessage());
        inPersonSwitch.setChecked(transaction.isInPerson());
        // setChecked fires onCheckedChanged only when the state really changes, and in that case
        // it may also log the toggle analytics events.
        reviewBeforeCompletionSwitch.setChecked(!transaction.isAutocomplete()); // Review before completion is the inverse of autocomplete
        updateUIForTransactionExpirationDate(transaction.getDueDate());
        // Disabling confirm and clearing the change flag after every setter undoes the enabling
        // done by the listeners during filling; moving these two lines earlier would open the view
        // with confirm already enabled.
        Util.disableButtonAnimated(confirmButton, true, 350L);
        didMadeChangesToSettings = false;
    }

    /**
     * Null is treated as an empty name. The clear button is set without animation and its flag is
     * synced so the name watcher's next transition check starts from the right state.
     */
    private void updateUIForTransactionName(@Nullable String name) {
        if (name == null) {
            name = "";
        }
        // setText runs nameChangedListener at once, which may already switch the clear button with
        // animation; the branch below sets the final state.
        transactionNameTextField.setText(name);
        if (name.isEmpty()) {
            Util.disableButtonAnimated(transactionNameClearButton, false, (float) ANIMATION_DURATION);
            isNameClearButtonAvailable = false;
        } else {
            Util.enableButtonAnimated(transactionNameClearButton, false, (float) ANIMATION_DURATION);
            isNameClearButtonAvailable = true;
        }
    }

    /**
     * Empty text shows the hint, collapses the cell to 45dp and points the arrow down; non-empty
     * text hides the hint, expands the cell to its tag height and points the arrow up. Each of
     * these steps is applied without animation.
     */
    private void updateUIForTransactionDescription(@Nullable String description) {
        if(description==null)
            description = "";
        descriptionTextField.setText(description);
        if(description.isEmpty()) {
            Util.disableButtonAnimated(descriptionClearButton, false, (float) ANIMATION_DURATION);
            isDescriptionClearButtonAvailable = false;
            showHintViewAnimated(descriptionHintTextView, false, null);
            collapseCellAnimated(descriptionBlock, false, null);
            isDescriptionBlockCollapsed = true;
            descriptionArrow.setText(Icon.ARROW_DOWN.getIconString());
        } else {
            Util.enableButtonAnimated(descriptionClearButton, false, (float) ANIMATION_DURATION);
            isDescriptionClearButtonAvailable = true;
            hideHintViewAnimated(descriptionHintTextView, false, null);
            expandCellAnimated(descriptionBlock, false, null);
            isDescriptionBlockCollapsed = false;
            descriptionArrow.setText(Icon.ARROW_UP.getIconString());
        }
    }

    /**
     * Same rules as the description, applied to the recipient message cell, its hint, arrow and
     * clear button.
     */
    private void updateUIForTransactionEmailMessage(@Nullable String message) {
        if(message==null) {
            message = "";
        }
        recipientMessageTextField.setText(message);
        if(message.isEmpty()) {
            Util.disableButtonAnimated(recipientMessageClearButton, false, (float) ANIMATION_DURATION);
            isMessageClearButtonAvailable = false;
            showHintViewAnimated(recipientMessageHintTextView, false, null);
            collapseCellAnimated(recipientsBlock, false, null);
            recipientMessageArrow.setText(Icon.ARROW_DOWN.getIconString());
            isMessageBlockCollapsed = true;
        } else {
            Util.enableButtonAnimated(recipientMessageClearButton, false, (float) ANIMATION_DURATION);
            isMessageClearButtonAvailable = true;
            hideHintViewAnimated(recipientMessageHintTextView, false, null);
            expandCellAnimated(recipientsBlock, false, null);
            recipientMessageArrow.setText(Icon.ARROW_UP.getIconString());
            isMessageBlockCollapsed = false;
        }
    }

    /**
     * Null shows the placeholder label and the SELECT_DATE state, which hides the aux button; a
     * date shows its formatted label, moves the picker to it and uses REMOVE_DATE. In both cases
     * the picker cell is closed.
     */
    private void updateUIForTransactionExpirationDate(@Nullable Date expDate) {
        this.expDate = expDate;
        if(expDate==null) {
            expiryDateTextView.setText(getContext().getResources().getString(R.string.expirationDate));
            dateButtonState = DateButton.SELECT_DATE;
        } else {
            expiryDateTextView.setText(Util.stringFromDate(expDate, DATE_FORMAT));
            // This view is passed to the helper with the date and picker; onDateChanged then
            // rewrites the label from the picker whenever the picker's date changes.
            Util.setDateOnDatePicker(expDate, expiryDatePicker, this);
            dateButtonState = DateButton.REMOVE_DATE;
        }
        updateExpirationDateAuxButton();
        collapseCellAnimated(expiryDateBlock, false, null);
    }

    /**
     * SELECT_DATE uses INVISIBLE rather than GONE, so the button keeps its space in the header
     * row. Every change to dateButtonState is followed by a call to this method.
     */
    private void updateExpirationDateAuxButton() {
        switch (dateButtonState) {
            case SELECT_DATE:
                expiryDateAuxButton.setVisibility(INVISIBLE);
                break;
            case REMOVE_DATE:
                expiryDateAuxButton.setVisibility(VISIBLE);
                expiryDateAuxButton.setText(getContext().getResources().getString(R.string.Remove));
                expiryDateAuxButton.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorRed));
                break;
            case CONFIRM_DATE:
                expiryDateAuxButton.setVisibility(VISIBLE);
                expiryDateAuxButton.setText(getContext().getResources().getString(R.string.Confirm));
                expiryDateAuxButton.setTextColor(ContextCompat.getColor(getContext(), R.color.topBarRightButtonColor));
                break;
        }
    }

    /**
     * Does nothing before updateUIForTransaction has set an id. It animates confirm on only the
     * first change after a load, because didMadeChangesToSettings then stays true until
     * updateUIForTransaction or the name clear button resets it.
     */
    public void enableConfirmButton() {
        if(transactionID == null)
            return;
        if(!didMadeChangesToSettings) {
            Util.enableButtonAnimated(confirmButton, true, (float) ANIMATION_DURATION);
            didMadeChangesToSettings = true;
        }
    }
    //endregion

    //region Animations
    private void hideHintViewAnimated(final View hintView, boolean animated, @Nullable final Runnable completion) {
        // The end action also sets the alpha, so the animated and the instant path end in the same
        // state, and the completion runs after that.
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                hintView.setAlpha(0);
                if(completion!=null)
                    completion.run();
            }
        };
        if(animated) {
            // ViewPropertyAnimator runs withEndAction only when the fade ends normally; when a
            // newer animate() call cancels this fade, that newer call sets the final alpha.
            hintView.animate().setDuration(ANIMATION_DURATION)
                    .alpha(0)
                    .withEndAction(endAction);
        }
        else
            endAction.run();
    }

    /**
     * Mirror of hideHintViewAnimated that fades the hint to full opacity, with the same choice
     * between animated and instant.
     */
    private void showHintViewAnimated(final View hintView, boolean animated, @Nullable final Runnable completion) {
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                hintView.setAlpha(1);
                if(completion!=null)
                    completion.run();
            }
        };
        if(animated) {
            hintView.animate().setDuration(ANIMATION_DURATION)
                    .alpha(1)
                    .withEndAction(endAction);
        }
        else
            endAction.run();
    }

    /**
     * Sets the cell's layout height to 45dp in pixels. The end action runs on both end and cancel,
     * so the completion, which replaces a null collapse flag with its final value, still runs when
     * the animation is cut short, and taps are not ignored for good.
     */
    private void collapseCellAnimated(final View cell, boolean animated, @Nullable final Runnable completion) {
        final int destinationHeight = (int) Util.convertDpToPixel(45);
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                cell.getLayoutParams().height = destinationHeight;
                // Request layout because it's being animated
                cell.requestLayout();
                if(completion!=null)
                    completion.run();
            }
        };
        if(animated) {
            // Animates from the current layout-param height; at a density of 2, an open
            // description cell goes from 312px to 90px over 300 ms.
            ValueAnimator va = ValueAnimator.ofInt(cell.getLayoutParams().height, destinationHeight);
            va.setDuration(ANIMATION_DURATION);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the interpolated height and asks for a new layout, because
                    // changing the layout params alone does not redraw the cell.
                    cell.getLayoutParams().height = (Integer)animation.getAnimatedValue();
                    // Request layout because it's being animated
                    cell.requestLayout();
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Not needed
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Routing the cancel through the same end action snaps the cell to its target
                    // and runs the completion.
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Not needed
                }
            });
            va.start();
        } else {
            endAction.run();
        }
    }

    /**
     * Picks the target from the cell's tag: 108dp, 156dp or 215dp by tag, or 45dp for no tag or an
     * unknown one, so such a cell keeps its collapsed height. A tag that is not a String throws
     * ClassCastException at the cast.
     */
    private void expandCellAnimated(final View cell, boolean animated, @Nullable final Runnable completion) {
        int destinationHeight = (int) Util.convertDpToPixel(45);
        if(cell.getTag()!=null) {
            switch ((String)(cell.getTag())) {
                case "NameBlock":
                    destinationHeight = (int)Util.convertDpToPixel(108);
                    break;
                case "DescriptionBlock":
                case "MessageBlock":
                    destinationHeight = (int)Util.convertDpToPixel(156);
                    break;
                case "ExpirationDateBlock":
                    destinationHeight = (int)Util.convertDpToPixel(215);
                    break;
                default:
                    destinationHeight = (int) Util.convertDpToPixel(45);
            }
        }
        // destinationHeight is assigned more than once, so it is not effectively final, and the
        // anonymous Runnable needs this final copy.
        final int finalDestinationHeight = destinationHeight;
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                cell.getLayoutParams().height = finalDestinationHeight;
                // Request layout because it's being animated
                cell.requestLayout();
                if(completion!=null)
                    completion.run();
            }
        };
        if(animated) {
            // Same frame-by-frame height animation as in collapseCellAnimated, from the current
            // height up to the height chosen from the tag.
            ValueAnimator va = ValueAnimator.ofInt(cell.getLayoutParams().height, destinationHeight);
            va.setDuration(ANIMATION_DURATION);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    cell.getLayoutParams().height = (Integer)animation.getAnimatedValue();
                    // Request layout because it's being animated
                    cell.requestLayout();
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Not needed
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Not needed
                }
            });
            va.start();
        }
        else
            endAction.run();
    }
    //endregion

    //region onClick actions

    /* Checks */
    private boolean isTransactionNameValid(boolean shake) {
        // Valid means the text is non-null and has a non-whitespace character, so a name of only
        // spaces fails; the field shakes only when the caller asks and the name is invalid.
        boolean flag = true;
        if(transactionNameTextField.getText()==null || transactionNameTextField.getText().toString().trim().isEmpty())
            flag = false;
        if(shake && !flag)
            ViewUtil.shakeView(transactionNameTextField, 10, ANIMATION_DURATION, null);
        return flag;
    }

    @Override
    public void onClick(View view) {
        // Each branch returns after handling its view; a click from a view with an id not listed
        // here does nothing.
        if(view.getId()== R.id.transactionSettingsView_background) {
            onBackgroundClick();
            return;
        }
        if(view.getId()== R.id.transactionSettingsView_closeButton) {
            onCloseButtonClick();
            return;
        }
        if(view.getId()== R.id.transactionSettingsView_confirmButton) {
            onConfirmButtonClick();
            return;
        }
        if(view.getId()== R.id.transactionSettingsView_nameClearButton) {
            onTransactionNameClearButtonClick();
            return;
        }
        if(view.getId()== R.id.transactionSettingsView_transactionDescriptionButton) {
            onDescriptionCellButtonClick();
            return;
        }
        if(view.getId()== R.id.transactionSettingsView_descriptionClearButton) {
            onDescriptionClearButtonClick();
            return;
        }
        if(view.getId()== R.id.transactionSettingsView_transactionEmailButton) {
            onRecipientMessageCellButtonClick();
            return;
        }
        if(view.getId()== R.id.transactionSettingsView_emailClearButton) {
            onRecipientMessageClearButtonClick();
            return;
        }
        if(view.getId()== R.id.transactionSettingsView_dueDateHeader) {
            onExpirationDateCellButtonClick();
            return;
        }
        if(view.getId()== R.id.transactionSettingsView_dueDateAuxButton) {
            onExpirationDateAuxButtonClick();
            return;
        }
    }

    /**
     * Tapping the backdrop only hides the soft keyboard; it does not close the view.
     */
    private void onBackgroundClick() {
        Util.hideSoftKeyboard(TransactionSettingsView.this);
    }
    /**
     * The close event is logged whether or not a listener is still reachable.
     */
    private void onCloseButtonClick() {
        if(listener!=null && listener.get()!=null)
            listener.get().transactionSettingsView_closeButtonTapped(TransactionSettingsView.this);
        AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTION_SETTINGS_BACK_BUTTON, null);
    }

    private void onConfirmButtonClick() {
        // The name check runs first, so an invalid name shakes the field even when no transaction
        // id has been set.
        if(!isTransactionNameValid(true))
            return;
        if(transactionID==null)
            return;
        try {
            String name = transactionNameTextField.getText().toString().trim();
            String description = "";
            // A whitespace-only description or message is sent as an empty string; any other value
            // is sent trimmed.
            if(descriptionTextField.getText()!=null && !descriptionTextField.getText().toString().trim().isEmpty()) {
                description = descriptionTextField.getText().toString().trim();
            }
            String message = "";
            if(recipientMessageTextField.getText()!=null && !recipientMessageTextField.getText().toString().trim().isEmpty()) {
                message = recipientMessageTextField.getText().toString().trim();
            }
            // The autocomplete argument is the inverse of the review switch, and expDate goes
            // through as null when no date is committed.
            CreateTransactionViewModel.setTransactionSettings(transactionID, name, description, message, inPersonSwitch.isChecked(), !reviewBeforeCompletionSwitch.isChecked(), expDate);
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTION_SETTINGS_SAVE_BUTTON, null);
            // The listener hears of the save only after the settings call and the analytics event
            // have both run.
            if(listener!=null && listener.get()!=null)
                listener.get().transactionSettingsView_confirmButtonTapped(TransactionSettingsView.this);
        } catch (Exception e) {
        }
    }

    private void onTransactionNameClearButtonClick() {
        // setText fires the name watcher, which calls enableConfirmButton; the disable two lines
        // down overrides that, so confirm stays off while the name is empty, which would fail
        // validation anyway.
        transactionNameTextField.setText("");
        Util.disableButtonAnimated(transactionNameClearButton, true, (float) ANIMATION_DURATION);
        isNameClearButtonAvailable = false;
        Util.disableButtonAnimated(confirmButton, true, (float) ANIMATION_DURATION);
        didMadeChangesToSettings = false;
        AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTION_SETTINGS_EDIT_TRANSACTION_NAME, null);
    }

    /**
     * A tap does one of three things: a collapsed cell expands; an open empty cell collapses; an
     * open cell with text stays open and the keyboard is hidden if the field has focus.
     */
    private void onDescriptionCellButtonClick() {
        if(isDescriptionBlockCollapsed==null)
            return;
        if (isDescriptionBlockCollapsed) {
            // Set to null before the animation starts so repeated taps are ignored until the
            // completion records the new state and turns the arrow.
            isDescriptionBlockCollapsed = null;
            expandCellAnimated(descriptionBlock, true, new Runnable() {
                @Override
                public void run() {
                    isDescriptionBlockCollapsed = false;
                    descriptionArrow.setText(Icon.ARROW_UP.getIconString());
                }
            });
        } else { // isDescriptionBlockCollapsed == false
            // Unlike the name check, this test does not trim, so whitespace counts as text and
            // keeps the cell open.
            if(descriptionTextField.getText()==null || descriptionTextField.getText().toString().isEmpty()) {
                Util.hideSoftKeyboard(TransactionSettingsView.this);
                // collapse the cell and make the arrow point down
                isDescriptionBlockCollapsed = null;
                collapseCellAnimated(descriptionBlock, true, new Runnable() {
                    @Override
                    public void run() {
                        isDescriptionBlockCollapsed = true;
                        descriptionArrow.setText(Icon.ARROW_DOWN.getIconString());
                    }
                });
            } else {  // Has text
                if(descriptionTextField.hasFocus()) {
                    Util.hideSoftKeyboard(TransactionSettingsView.this);
                }
            }
        }
    }

    /**
     * setText fires the description watcher, which shows the hint, shows the arrow again and calls
     * enableConfirmButton, so clearing a description counts as a change.
     */
    private void onDescriptionClearButtonClick() {
        descriptionTextField.setText("");
        Util.disableButtonAnimated(descriptionClearButton, true, (float) ANIMATION_DURATION);
        isDescriptionClearButtonAvailable = false;
    }

    /**
     * Same three-way logic as onDescriptionCellButtonClick, applied to the message cell.
     */
    private void onRecipientMessageCellButtonClick() {
        if(isMessageBlockCollapsed==null)
            return;
        if (isMessageBlockCollapsed) {
            isMessageBlockCollapsed = null;
            expandCellAnimated(recipientsBlock, true, new Runnable() {
                @Override
                public void run() {
                    isMessageBlockCollapsed = false;
                    recipientMessageArrow.setText(Icon.ARROW_UP.getIconString());
                }
            });
        } else { // isMessageBlockCollapsed == false
            if(recipientMessageTextField.getText()==null || recipientMessageTextField.getText().toString().isEmpty()) {
                Util.hideSoftKeyboard(TransactionSettingsView.this);
                // collapse the cell and make the arrow point down
                isMessageBlockCollapsed = null;
                collapseCellAnimated(recipientsBlock, true, new Runnable() {
                    @Override
                    public void run() {
                        isMessageBlockCollapsed = true;
                        recipientMessageArrow.setText(Icon.ARROW_DOWN.getIconString());
                    }
                });
            } else {  // Has text
                if(recipientMessageTextField.hasFocus()) {
                    Util.hideSoftKeyboard(TransactionSettingsView.this);
                }
            }
        }
    }

    /**
     * As with the description, the message watcher fires on setText and marks the settings as
     * changed.
     */
    private void onRecipientMessageClearButtonClick() {
        recipientMessageTextField.setText("");
        Util.disableButtonAnimated(recipientMessageClearButton, true, (float) ANIMATION_DURATION);
        isMessageClearButtonAvailable = false;
    }

    /**
     * Ignored while the picker cell animates. A header tap acts only when no date is committed: it
     * forces SELECT_DATE and reuses the aux handler, so the header and the aux button open the
     * picker the same way. With a date committed, the header does nothing.
     */
    private void onExpirationDateCellButtonClick() {
        if(isExpiryDateBlockCollapsed==null)
            return;
        if(expDate==null) {
            dateButtonState = DateButton.SELECT_DATE;
            onExpirationDateAuxButtonClick();
        }
    }

    /**
     * Each state maps to one action: SELECT_DATE opens the picker, CONFIRM_DATE closes it and
     * commits the date, REMOVE_DATE drops the committed date.
     */
    private void onExpirationDateAuxButtonClick() {
        switch (dateButtonState) {
            case SELECT_DATE:
                if(isExpiryDateBlockCollapsed == null)
                    return;
                isExpiryDateBlockCollapsed = null;
                expandCellAnimated(expiryDateBlock, true, new Runnable() {
                    @Override
                    public void run() {
                        isExpiryDateBlockCollapsed = false;
                        Date today = new Date();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(today);
                        // If it is 14:00 now, nextDay is 14:00 on the next day.
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        Date nextDay = cal.getTime();
                        // Resetting the minimum first keeps a minimum left from an earlier opening
                        // from holding back the date set next.
                        expiryDatePicker.setMinDate(0);
                        Util.setDateOnDatePicker(nextDay, expiryDatePicker, TransactionSettingsView.this);
                        try {
                            Date selectedDate = Util.getDateFromDatePicker(expiryDatePicker);
                            // The picker's date and a moment ten seconds before nextDay (13:59:50
                            // on the next day in the example) go to Util.earliest; its result
                            // becomes the minimum, so earlier days cannot be picked.
                            Date minDate = Util.earliest(selectedDate, new Date(cal.getTimeInMillis() - 10000));
                            expiryDatePicker.setMinDate(minDate.getTime());
                        } catch (Exception e) {
                        }
                        // The label shows the next day, but expDate keeps its old value until
                        // CONFIRM_DATE runs.
                        expiryDateTextView.setText(Util.stringFromDate(nextDay, DATE_FORMAT));
                        dateButtonState = DateButton.CONFIRM_DATE;
                        updateExpirationDateAuxButton();
                        scrollView.fullScroll(FOCUS_DOWN);
                    }
                });
                break;
            // No collapse is needed here, because REMOVE_DATE is set only while the cell is
            // closed; removing a date counts as a change.
            case REMOVE_DATE:
                expDate = null;
                expiryDateTextView.setText(getContext().getResources().getString(R.string.expirationDate));
                dateButtonState = DateButton.SELECT_DATE;
                updateExpirationDateAuxButton();
                enableConfirmButton();
                break;
            // The picker's date is read only after the cell has closed, and then the date is
            // committed, the state moves to REMOVE_DATE and confirm becomes available.
            case CONFIRM_DATE:
                if(isExpiryDateBlockCollapsed == null)
                    return;
                isExpiryDateBlockCollapsed = null;
                collapseCellAnimated(expiryDateBlock, true, new Runnable() {
                    @Override
                    public void run() {
                        isExpiryDateBlockCollapsed = true;
                        expDate = Util.getDateFromDatePicker(expiryDatePicker);
                        expiryDateTextView.setText(Util.stringFromDate(expDate, DATE_FORMAT));
                        dateButtonState = DateButton.REMOVE_DATE;
                        updateExpirationDateAuxButton();
                        enableConfirmButton();
                        AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTION_SETTINGS_SET_EXPIRY_DATE, null);
                    }
                });
                break;
        }
    }
    //endregion

    //region User Input Callbacks
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Any toggle counts as a change. The in-person event is logged only when that switch turns
        // on, while the autocomplete event is logged on every change of the review switch.
        enableConfirmButton();
        if(compoundButton.getId() == R.id.transactionSettingsView_inPersonSwitch && b) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTION_SETTINGS_ENABLE_IN_PERSON_TOGGLE, null);
        }
        if(compoundButton.getId() == R.id.transactionSettingsView_autoCompleteSwitch) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTION_SETTINGS_AUTO_COMPLETE_TOGGLE, null);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Done hides the keyboard and consumes the action; other actions return false, so the
        // field's default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Util.hideSoftKeyboard(TransactionSettingsView.this);
            return true;
        }
        return false;
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
        // The three date numbers are not used; the date is read back from the picker and shown in
        // the label, while expDate stays unchanged.
        Date d = Util.getDateFromDatePicker(datePicker);
        expiryDateTextView.setText(Util.stringFromDate(d, DATE_FORMAT));
    }

    /**
     * onTextChanged marks a change on every edit, while afterTextChanged animates the clear button
     * only when the text length crosses zero.
     */
    private TextWatcher nameChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            enableConfirmButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.toString().length()>0) {
                if(!isNameClearButtonAvailable) {
                    Util.enableButtonAnimated(transactionNameClearButton, true, (float) ANIMATION_DURATION);
                    isNameClearButtonAvailable = true;
                }
            } else {
                if(isNameClearButtonAvailable) {
                    Util.disableButtonAnimated(transactionNameClearButton, true, (float) ANIMATION_DURATION);
                    isNameClearButtonAvailable = false;
                }
            }
        }
    };

    /**
     * Also fades the hint out and hides the arrow while text exists, and brings both back when the
     * field is emptied.
     */
    private TextWatcher descriptionChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            enableConfirmButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.toString().length()>0) {
                if(!isDescriptionClearButtonAvailable) {
                    Util.enableButtonAnimated(descriptionClearButton, true, (float) ANIMATION_DURATION);
                    hideHintViewAnimated(descriptionHintTextView, true, null);
                    isDescriptionClearButtonAvailable = true;
                    descriptionArrow.setVisibility(INVISIBLE);
                }
            } else {
                if(isDescriptionClearButtonAvailable) {
                    Util.disableButtonAnimated(descriptionClearButton, true, (float) ANIMATION_DURATION);
                    showHintViewAnimated(descriptionHintTextView, true, null);
                    isDescriptionClearButtonAvailable = false;
                    descriptionArrow.setVisibility(VISIBLE);
                }
            }
        }
    };

    /**
     * Same transitions as the description watcher, applied to the message field, its hint, arrow
     * and clear button.
     */
    private TextWatcher messageChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            enableConfirmButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.toString().length()>0) {
                if(!isMessageClearButtonAvailable) {
                    Util.enableButtonAnimated(recipientMessageClearButton, true, (float) ANIMATION_DURATION);
                    hideHintViewAnimated(recipientMessageHintTextView, true, null);
                    isMessageClearButtonAvailable = true;
                    recipientMessageArrow.setVisibility(INVISIBLE);
                }
            } else {
                if(isMessageClearButtonAvailable) {
                    Util.disableButtonAnimated(recipientMessageClearButton, true, (float) ANIMATION_DURATION);
                    showHintViewAnimated(recipientMessageHintTextView, true, null);
                    isMessageClearButtonAvailable = false;
                    recipientMessageArrow.setVisibility(VISIBLE);
                }
            }
        }
    };

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Gaining focus hides a hint at once; losing focus brings it back only if the field is
        // empty. The name field has no hint.
        if(focused) {
            if(view.getId() == R.id.transactionSettingsView_descriptionEditText)
                hideHintViewAnimated(descriptionHintTextView, true, null);
            if(view.getId() == R.id.transactionSettingsView_emailEditText)
                hideHintViewAnimated(recipientMessageHintTextView, true, null);
        } else {
            if(view.getId() == R.id.transactionSettingsView_descriptionEditText) {
                if(descriptionTextField.getText()==null || descriptionTextField.getText().toString().isEmpty())
                    showHintViewAnimated(descriptionHintTextView, true, null);
                // didMadeChangesToSettings is shared by all fields, so leaving this field logs the
                // event even when the change since loading was made in a different field.
                if(didMadeChangesToSettings) {
                    AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTION_SETTINGS_TRANSACTION_DESCRIPTION, null);
                }
            }
            if(view.getId() == R.id.transactionSettingsView_emailEditText) {
                if(recipientMessageTextField.getText()==null || recipientMessageTextField.getText().toString().isEmpty())
                    showHintViewAnimated(recipientMessageHintTextView, true, null);
                if(didMadeChangesToSettings) {
                    AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTION_SETTINGS_TRANSACTION_MESSAGE, null);
                }
            }
            if(view.getId() == R.id.transactionSettingsView_nameTextField) {
                if(didMadeChangesToSettings) {
                    AnalyticsTracker.logEvent(AnalyticsTracker.Event.TRANSACTION_SETTINGS_EDIT_TRANSACTION_NAME, null);
                }
            }
        }
    }
    //endregion

}
