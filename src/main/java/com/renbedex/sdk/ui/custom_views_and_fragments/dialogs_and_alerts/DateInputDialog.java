/*
 * A date-entry panel with close and accept buttons, a date label, and a date picker that slides in
 * from above when the date is being chosen. One action button cycles through three modes: select
 * opens the picker, confirm hides it again, and remove clears the date. selectedDate is the shared
 * state: the picker, the setters and the remove action all write it. Every change then refreshes
 * the label and the accept button. The listener gets the dialog itself on cancel or accept, so it
 * can read the field, request ID and format through the getters.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

import java.util.Calendar;
import java.util.Date;

/**
 * Every constructor ends in initialize, so inflation and wiring happen whether the view is built
 * in code or from XML.
 */
@Keep
public class DateInputDialog extends LinearLayout implements View.OnClickListener,DatePicker.OnDateChangedListener {

    //UI
    private View rootView;
    private Button closeButton, acceptButton, multiActionButton;
    private TextView dateLabel, actionLabel;
    private DatePicker datePicker;

    //Animation
    private final long ANIMATION_DURATION = 250;

    //Data and delegates
    private DateInputDialogListener listener;
    /**
     * Only stored here and returned through the getter, so a listener can tell which field the
     * dialog was opened for.
     */
    @Nullable private Field corresponingField;
    @Nullable private String requestID;

    /**
     * Set after the first real layout pass, so the picker is hidden using its measured height only
     * once.
     */
    private boolean didAutoHideDatePicker = false;
    /**
     * Null means no date is chosen: the label shows the placeholder and the accept button stays
     * disabled.
     */
    @Nullable Date selectedDate;
    @Nullable Date minDate;

    /**
     * Current mode of the multi-action button, which onClick advances in a cycle.
     */
    private ActionType buttonType = ActionType.SELECT_DATE;

    /**
     * Used both for the label and for the string passed to the listener on accept.
     */
    private String dateFormat = "MMM dd, yyyy";

    public DateInputDialog(Context context) {
        super(context);
        initialize(context);
    }

    public DateInputDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DateInputDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DateInputDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public void setListener(DateInputDialogListener listener) {
        this.listener = listener;
    }

    private void setActionType(ActionType type) {
        buttonType = type;
        updateActionButtonForMode(buttonType);
    }

    public void setDateFormat(String dateFormat) {
        // Null or empty formats are ignored, so dateFormat is never left null by this setter.
        if (dateFormat == null || dateFormat.isEmpty()) return;
        this.dateFormat = dateFormat;
        updateDateLabel();
    }

    public void setSelectedDate(@Nullable Date selectedDate) {
        this.selectedDate = selectedDate;

        updateDateLabel();

        // The picker is only moved when there is a date; clearing to null leaves the picker where
        // it was.
        if (datePicker != null && this.selectedDate != null) {
            Util.setDateOnDatePicker(selectedDate, datePicker, this);
        }

        // Called even when the date is cleared, so the accept button also disables when null is
        // passed in.
        updateAcceptButtonAvailabilityAnimated(true);
    }

    public void setMinDate(@Nullable Date minDate) {
        this.minDate = minDate;

        if (this.minDate != null) {
            // The picker's lower bound is set one second (1e3 ms) before minDate rather than
            // exactly at it.
            datePicker.setMinDate(minDate.getTime() - (long) 1e3);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(1970, 1, 1);

            datePicker.setMinDate(calendar.getTime().getTime());
        }
    }

    //Set corresponding field
    public void setCorresponingField(@Nullable Field correspondingField) {
        this.corresponingField = correspondingField;
    }

    //Set request ID
    public void setRequestID(@Nullable String requestID) {
        this.requestID = requestID;
    }

    //Get selected date
    @Nullable public String getDateString() {
        // Returns null when no date is selected; this is what the accept callback receives in that
        // case.
        if (selectedDate == null || dateFormat == null) return null;

        // Rewrites some letters before formatting: uppercase Y and D become lowercase, and
        // lowercase m becomes month M. For example, "DD/mm/YYYY" becomes "dd/MM/yyyy". A side
        // effect is that a lowercase m meant as minutes is also read as months.
        String format = dateFormat.replace("Y", "y").replace("D", "d").replace("m", "M");

        return Util.stringFromDate(selectedDate, format);
    }

    //Get date format string for input field value
    public String getDateFormat() {
        return dateFormat;
    }

    //Get corresponding field
    @Nullable public Field getCorresponingField() {
        return corresponingField;
    }

    //Get request ID
    @Nullable public String getRequestID() {
        return requestID;
    }

    private void initialize(Context context) {
        // In the layout editor nothing is inflated, so every view reference stays null there.
        if (isInEditMode()) return; //for layout designer


        //Inflate the content
        rootView = inflate(context, R.layout.view_dialog_date_input, this);

        // Must run before setupListeners and setupUI, which both dereference the views found here.
        getReferences();

        setupListeners();

        setupUI();
    }

    private void getReferences() {
        //Get references
        closeButton = rootView.findViewById(R.id.DialogDateInputCloseButton);
        acceptButton = rootView.findViewById(R.id.DialogDateInputAcceptButton);
        multiActionButton = rootView.findViewById(R.id.DialogDateInputMultiActionButton);
        dateLabel = rootView.findViewById(R.id.DialogDateInputDateLabel);
        actionLabel = rootView.findViewById(R.id.DialogDateInputActionLabel);
        datePicker = rootView.findViewById(R.id.DialogDateInputDatePicker);
    }

    private void setupListeners() {
        //Setup listeners
        closeButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        multiActionButton.setOnClickListener(this);
    }

    private void setupUI() {
        updateActionButtonForMode(buttonType);

        // At construction the picker has not been measured, so getHeight() is 0 and this offset
        // does nothing. onLayout repeats setupUI once the real height is known.
        hideDatePickerAnimated(false, null);

        updateAcceptButtonAvailabilityAnimated(false);

        //Setup font
        Typeface fontTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
        // With the icon font loaded, both buttons get a fixed 54dp width. Without it, they fall
        // back to the default typeface, wrap their content and get an 18dp outer margin.
        if (fontTypeface != null) {
            closeButton.setTypeface(fontTypeface);
            acceptButton.setTypeface(fontTypeface);

            //Update button widths
            closeButton.getLayoutParams().width = (int)Util.convertDpToPixel(54);
            acceptButton.getLayoutParams().width = (int)Util.convertDpToPixel(54);

        } else {
            //Manually adjust layout
            closeButton.setTypeface(Typeface.DEFAULT);
            acceptButton.setTypeface(Typeface.DEFAULT);

            //Adjust button
            LinearLayout.LayoutParams closeParams = (LinearLayout.LayoutParams)closeButton.getLayoutParams();
            closeParams.width = LayoutParams.WRAP_CONTENT;
            closeParams.leftMargin = (int)Util.convertDpToPixel(18);

            closeButton.setLayoutParams(closeParams);

            LinearLayout.LayoutParams acceptParams = (LinearLayout.LayoutParams)acceptButton.getLayoutParams();
            acceptParams.width = LayoutParams.WRAP_CONTENT;
            acceptParams.rightMargin = (int)Util.convertDpToPixel(18);

            acceptButton.setLayoutParams(acceptParams);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isInEditMode()) return;

        //Hide date picker on first layout
        if (didAutoHideDatePicker == false) {
            // setupUI also resets the action label from buttonType and the accept button from
            // selectedDate, so state set before the first layout is kept.
            setupUI();

            didAutoHideDatePicker = true;
        }
    }

    private void updateActionButtonForMode(ActionType buttonType) {
        Typeface fontTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
        Typeface robotoTypeface = Util.getFontFromResources(R.raw.roboto_regular);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)actionLabel.getLayoutParams();

        // SELECT_DATE shows a glyph from the icon font at 19sp, or an empty label without that
        // font. CONFIRM_DATE and REMOVE_DATE show localized text at 16sp, in the selected-item
        // color and in red respectively.
        switch (buttonType) {
            case SELECT_DATE:
                if (fontTypeface != null) {
                    actionLabel.setTypeface(fontTypeface);
                    actionLabel.setText("/");

                    params.width = (int)Util.convertDpToPixel(54);
                    actionLabel.setTextSize(19);

                } else {
                    if (robotoTypeface != null) {
                        actionLabel.setTypeface(robotoTypeface);
                    } else {
                        actionLabel.setTypeface(Typeface.DEFAULT);
                    }

                    actionLabel.setText("");

                    params.width = LayoutParams.WRAP_CONTENT;
                    params.rightMargin = (int)Util.convertDpToPixel(18);
                    actionLabel.setTextSize(16);
                }

                actionLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorBlack));
                break;
            case CONFIRM_DATE:
                if (robotoTypeface != null) {
                    actionLabel.setTypeface(robotoTypeface);
                } else {
                    actionLabel.setTypeface(Typeface.DEFAULT);
                }

                actionLabel.setText(RenbeDex.getApplicationContext().getResources().getString(R.string.Confirm));

                params.width = LayoutParams.WRAP_CONTENT;
                params.rightMargin = (int)Util.convertDpToPixel(18);

                actionLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.tableItemSelectedColor));
                actionLabel.setTextSize(16);
                break;
            case REMOVE_DATE:
                if (robotoTypeface != null) {
                    actionLabel.setTypeface(robotoTypeface);
                } else {
                    actionLabel.setTypeface(Typeface.DEFAULT);
                }

                actionLabel.setText(RenbeDex.getApplicationContext().getResources().getString(R.string.Remove));

                params.width = LayoutParams.WRAP_CONTENT;
                params.rightMargin = (int)Util.convertDpToPixel(18);

                actionLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorRed));
                actionLabel.setTextSize(16);
                break;
        }

        // The params were changed in place above; setting them again makes the label apply the new
        // width and margin.
        actionLabel.setLayoutParams(params);
    }

    private void updateDateLabel() {
        String value;
        if (selectedDate != null) {
            // getDateString is not null here, because selectedDate was checked and dateFormat is
            // never null.
            value = getDateString();
        } else {
            value = RenbeDex.getApplicationContext().getResources().getString(R.string.Select_date);
        }

        dateLabel.setText(value);
    }

    private void hideDatePickerAnimated(boolean animated,@Nullable final Runnable completion) {
        // Moves the picker up by its full height, placing it above its own slot.
        final float toValue = -datePicker.getHeight();
        if (animated) {
            datePicker.animate()
                    .setDuration(ANIMATION_DURATION)
                    .translationY(toValue)
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        public void run() {
                            // The completion runs only after the slide ends, or at once when not
                            // animated.
                            if (completion != null) {
                                completion.run();
                            }
                        }
                    });
        } else {
            datePicker.setTranslationY(toValue);
            if (completion != null) {
                completion.run();
            }
        }
    }

    private void showDatePickerAnimated(boolean animated,@Nullable final Runnable completion) {
        if (animated) {
            datePicker.animate()
                    .setDuration(ANIMATION_DURATION)
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        public void run() {
                            if (completion != null) {
                                completion.run();
                            }
                        }
                    });
        } else {
            datePicker.setTranslationY(0.0f);
            if (completion != null) {
                completion.run();
            }
        }
    }

    private void updateAcceptButtonAvailabilityAnimated(boolean animated) {
        if (selectedDate == null) {
            Util.disableButtonAnimated(acceptButton, animated, (float)ANIMATION_DURATION);
        } else {
            // An alpha of 1 is treated as already enabled, so repeated date changes do not restart
            // the enable animation.
            if (acceptButton.getAlpha() == 1) return; //already enabled

            Util.enableButtonAnimated(acceptButton, animated, (float)ANIMATION_DURATION);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.DialogDateInputCloseButton) {
            //Tapped on close button
            if (listener != null) {
                listener.onDateInputDialogCancelButtonClicked(this);
            }
        } else if (v.getId() == R.id.DialogDateInputAcceptButton) {
            //Tapped on accept button

            if (listener != null) {
                listener.onDateInputDialogAcceptButtonClicked(this, getDateString());
            }
        } else if (v.getId() == R.id.DialogDateInputMultiActionButton) {
            //Tapped on action button
            switch (buttonType) {
                // Opening the picker with no date fills in today, so the label and the accept
                // button update right away.
                case SELECT_DATE:
                    showDatePickerAnimated(true, null);
                    // Modes cycle SELECT_DATE, then CONFIRM_DATE, then REMOVE_DATE, then back to
                    // SELECT_DATE.
                    setActionType(ActionType.CONFIRM_DATE);

                    if (selectedDate == null) {
                        setSelectedDate(new Date());
                    }

                    break;
                case CONFIRM_DATE:
                    hideDatePickerAnimated(true, null);
                    setActionType(ActionType.REMOVE_DATE);
                    break;
                case REMOVE_DATE:
                    // Clearing here does not move or hide the picker; it only resets the label,
                    // the mode and the accept button.
                    selectedDate = null;
                    updateDateLabel();
                    setActionType(ActionType.SELECT_DATE);
                    updateAcceptButtonAvailabilityAnimated(true);
                    break;
            }
        }
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
        // Every picker change replaces selectedDate with the picker's value, so the label and the
        // accept button always follow the picker.
        selectedDate = Util.getDateFromDatePicker(datePicker);
        updateDateLabel();
        updateAcceptButtonAvailabilityAnimated(true);
    }

    /**
     * The accept callback passes the formatted string, which is null when no date is set.
     */
    @Keep public interface DateInputDialogListener {
        void onDateInputDialogCancelButtonClicked(DateInputDialog dialog);
        void onDateInputDialogAcceptButtonClicked(DateInputDialog dialog,@Nullable String dateString);
    }

    @Keep private enum ActionType {
        SELECT_DATE,
        CONFIRM_DATE,
        REMOVE_DATE
    }
}
