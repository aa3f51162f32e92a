/*
 * Builds a full-screen form in which the user gives a reason for opting out or declining, and
 * reports the choice to a listener. Construction inflates the layout, wires click and text
 * listeners, and applies fonts and a starting hidden state. The host then calls setType for the
 * wording, setReasons to choose between a picker and a free-text field, and setListener. Taps on
 * the picker open a reason list built on demand; picking an item or typing text updates
 * selectedReason or the edit text, and validateReason decides whether confirm is enabled and what
 * the confirm tap reports.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.OptOutReasonAdapter;
import com.renbedex.sdk.utility.Util;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keep stops code shrinkers from removing or renaming the class, its constructors and its listener
 * and enum types, which outside code looks up by name.
 */
@Keep
public class OptOutView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener
{

    // <editor-fold defaultstate="collapsed" desc="Private variables">


    private final long animationDuration = 200;

    /**
     * Held weakly so the view does not keep its host alive; every callback first checks that the
     * referent still exists and silently skips the call when it has been collected.
     */
    private WeakReference<OptOutViewListener> listener;
    /**
     * Selects both the texts shown by setType and which confirm callback onClick fires; the
     * constructor does not apply this default's texts, only setType does.
     */
    private Type type = Type.OPT_OUT;
    /**
     * Holds the caller's list as passed, without the appended "other" entry, so reasons.size() is
     * the adapter index of that entry in onItemClick.
     */
    private List<String> reasons = new ArrayList<>();
    private boolean isComingFromConsentPage = false;
    /**
     * Mirrors whether the confirm button is currently enabled, so the text watcher runs the enable
     * animation only on the change from disabled to enabled and not on every keystroke.
     */
    private boolean confirmButtonEnabled = false;

    /**
     * The reason picked from the list; null means no pick yet or the "other" row was chosen, and
     * then the typed text counts instead.
     */
    @Nullable
    private String selectedReason;

    /**
     * Built in setReasons only for a non-empty list; while it is null, presentListOfReasons just
     * flips the arrow and runs its completion.
     */
    @Nullable
    private OptOutReasonAdapter reasonsAdapter;


    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Views">


    private Button closeButton;
    private Button confirmButton;
    private Button clearButton;

    private EditText optOutReasonEditText;

    private TextView textTitleTextView;
    private TextView descriptionTextView;
    private TextView reasonTitleTextView;
    private TextView topBarTitleTextView;
    private TextView pickedReasonTextView;
    private TextView pickedReasonArrow;

    private LinearLayout pickedReasonBlock;
    private LinearLayout typedReasonBlock;
    private LinearLayout contentView;

    private FrameLayout listPlaceholder;

    private ScrollView scrollView;


    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Init overrides">


    public OptOutView(Context context)
    {
        super(context);

        initialize(context);
    }

    public OptOutView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize(context);
    }

    public OptOutView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    @TargetApi(21)
    public OptOutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context);
    }


    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Initializers">


    private void initialize(Context context)
    {
        // In a layout editor preview nothing is inflated or wired, so the frame stays empty and
        // every view field stays null.
        if (isInEditMode())
        {
            return;
        }

        // Order matters: the listeners and UI setup dereference the view fields that getReferences
        // fills from the inflated layout.
        getReferences(context);
        setupListeners();
        setupUI();
    }


    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Public methods">


    public void setListener(OptOutViewListener listener)
    {
        // Wraps the listener in a new weak reference each call, replacing any earlier one.
        this.listener = new WeakReference<>(listener);
    }


    public void setType(Type type)
    {
        // Stores the type and rewrites the top bar, heading, description and reason-prompt texts
        // from the type's string resources.
        this.type = type;

        this.topBarTitleTextView.setText(type.getTitle(getContext()));
        this.textTitleTextView.setText(type.getActionTitle(getContext()));
        this.descriptionTextView.setText(type.getDescription(getContext()));
        this.reasonTitleTextView.setText(type.getReasonTitle(getContext()));
    }


    public void setReasons(List<String> reasons, boolean shouldAddOthersAsPossibleReason)
    {
        // manageReasonMethods runs before the adapter is built, so an empty list switches the form
        // to the free-text block and a non-empty one to the picker.
        this.reasons = reasons;

        manageReasonMethods();

        if (!reasons.isEmpty())
        {
            // The adapter gets a copy so that appending "other" leaves this.reasons unchanged;
            // with three reasons and the flag set, the adapter has four rows and row 3 is "other".
            ArrayList<String> reasonsWithOther = new ArrayList<>(reasons);

            if (shouldAddOthersAsPossibleReason)
            {
                reasonsWithOther.add(getContext().getResources().getString(R.string.other));
            }

            this.reasonsAdapter = new OptOutReasonAdapter(getContext(), reasonsWithOther);
        }
    }


    public void setComingFromConsentPage(boolean val)
    {
        this.isComingFromConsentPage = val;
    }


    public Type getType()
    {
        return this.type;
    }


    public boolean isComingFromConsentPage()
    {
        return this.isComingFromConsentPage;
    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Initializers">


    private void getReferences(Context context)
    {
        // Inflates the layout with this view as parent, so the returned root is this frame and
        // every lookup below searches the inflated children.
        View rootView = inflate(context, R.layout.view_opt_out, this);

        this.closeButton = rootView.findViewById(R.id.optOutView_closeButton);
        this.confirmButton = rootView.findViewById(R.id.optOutView_confirmButton);
        this.clearButton = rootView.findViewById(R.id.optOutView_clearButton);

        this.optOutReasonEditText = rootView.findViewById(R.id.optOutView_reasonEditText);

        this.textTitleTextView = rootView.findViewById(R.id.optOutView_textTitleTextView);
        this.descriptionTextView = rootView.findViewById(R.id.optOutView_descriptionTextView);
        this.reasonTitleTextView = rootView.findViewById(R.id.optOutView_reasonTitleTextView);
        this.topBarTitleTextView = rootView.findViewById(R.id.optOutView_titleTextView);
        this.pickedReasonTextView = rootView.findViewById(R.id.optOutView_pickedReasonTextView);
        this.pickedReasonArrow = rootView.findViewById(R.id.optOutView_pickedReasonArrowTextView);

        this.pickedReasonBlock = rootView.findViewById(R.id.optOutView_pickedReasonBlock);
        this.typedReasonBlock = rootView.findViewById(R.id.optOutView_typedReasonBlock);
        this.contentView = rootView.findViewById(R.id.optOutView_contentView);

        this.listPlaceholder = rootView.findViewById(R.id.optOutView_listPlaceholder);

        this.scrollView = rootView.findViewById(R.id.optOutView_scrollView);
    }

    private void setupListeners()
    {
        this.closeButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        // The placeholder is the dimmed layer behind the list; a tap on it that lands outside the
        // list closes the list.
        this.listPlaceholder.setOnClickListener(this);
        this.pickedReasonBlock.setOnClickListener(this);
        // A tap on the content area outside the inputs is routed to onClick to hide the soft
        // keyboard.
        this.contentView.setOnClickListener(this);

        startObservingTextChange(this.optOutReasonEditText);
    }

    private void setupUI()
    {
        // Either font may come back null, in which case the matching views keep their default
        // typeface, and the buttons and arrow also keep their layout text instead of the icon
        // characters.
        Typeface ioseslFont = Util.getFontFromResources(R.raw.ios_esl_font);

        if (ioseslFont != null)
        {
            this.closeButton.setTypeface(ioseslFont);
            this.confirmButton.setTypeface(ioseslFont);
            this.clearButton.setTypeface(ioseslFont);

            // Each button text is a single character from ButtonIcon, drawn as a glyph by the icon
            // font set just above.
            this.closeButton.setText(ButtonIcon.CLOSE.getIcon());
            this.confirmButton.setText(ButtonIcon.CONFIRM.getIcon());
            this.clearButton.setText(ButtonIcon.CLEAR.getIcon());

            this.pickedReasonArrow.setTypeface(ioseslFont);
            this.pickedReasonArrow.setText(ButtonIcon.EXPAND.getIcon());
        }

        Typeface robotoFont = Util.getFontFromResources(R.raw.roboto_regular);

        if (robotoFont != null)
        {
            this.topBarTitleTextView.setTypeface(robotoFont);
            this.pickedReasonTextView.setTypeface(robotoFont);
            this.textTitleTextView.setTypeface(robotoFont);
            this.descriptionTextView.setTypeface(robotoFont);
            this.reasonTitleTextView.setTypeface(robotoFont);
        }

        // Starts confirm and clear disabled with no animation, matching the initial false value of
        // confirmButtonEnabled.
        Util.disableButtonAnimated(this.confirmButton, false, 0);
        Util.disableButtonAnimated(this.clearButton, false, 0);

        // Puts the list layer and typed block into their hidden state at once so that the first
        // animated show starts from zero alpha and reduced scale.
        hideListOfReasons(false, null);
        hideTypedReasonBlock(false, null);
    }


    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Helper methods">


    private boolean validateReason()
    {
        // A picked reason wins; if it is blank or null, the trimmed edit text decides, so
        // whitespace alone never counts as a reason.
        boolean isPickedReasonValid = this.selectedReason != null && !this.selectedReason.trim().isEmpty();

        // if valid, we dont want to validate the text field
        if (isPickedReasonValid)
        {
            return true;
        }

        String enteredReason = this.optOutReasonEditText.getText().toString();

        return enteredReason != null && !enteredReason.trim().isEmpty();
    }

    private void startObservingTextChange(EditText editText)
    {
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit, including the programmatic setText("") calls from the
                // clear button and onItemClick, so those also re-evaluate the buttons.
                if (OptOutView.this.validateReason())
                {
                    // Enabling animates both confirm and clear only once per transition, while the
                    // disable branch runs on every invalid edit.
                    if (!OptOutView.this.confirmButtonEnabled)
                    {
                        Util.enableButtonAnimated(OptOutView.this.confirmButton, true, animationDuration);
                        Util.enableButtonAnimated(OptOutView.this.clearButton, true, animationDuration);
                        OptOutView.this.confirmButtonEnabled = true;
                    }
                }
                else
                {
                    Util.disableButtonAnimated(OptOutView.this.confirmButton, true, animationDuration);
                    Util.disableButtonAnimated(OptOutView.this.clearButton, true, animationDuration);
                    OptOutView.this.confirmButtonEnabled = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
    }

    private String getEnteredReason()
    {
        // A picked reason is returned as it is; typed text is trimmed, so "  too slow " is
        // reported as "too slow".
        if (this.selectedReason != null)
        {
            return this.selectedReason;
        }

        return this.optOutReasonEditText.getText().toString().trim();
    }


    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Animation helpers">


    private void presentListOfReasons(boolean animated, @Nullable final Runnable completion)
    {
        // Hides the keyboard before measuring so the list is sized against the current scroll view
        // height.
        Util.hideSoftKeyboard(this);

        this.pickedReasonArrow.setText(ButtonIcon.COLLAPSE.getIcon());

        if (this.reasonsAdapter == null)
        {
            if (completion != null)
            {
                completion.run();
            }

            return;
        }

        // The list starts 45 dp below the picker block's top; with values of 90 px for 45 dp and
        // 96 px for 48 dp and a block at y 300, the top margin is 390 px.
        final float dpTopMargin = 45;
        float topMargin = this.pickedReasonBlock.getY() + Util.convertDpToPixel(dpTopMargin);

        float rowHeight = Util.convertDpToPixel(48);
        float allHeight = this.reasonsAdapter.getCount() * rowHeight;
        float availableHeight = this.scrollView.getHeight() - topMargin;
        // The list is as tall as all its rows but no taller than the space left; five rows give
        // 480 px, and with an 800 px scroll view only 410 px remain, so the list is 410 px tall
        // and scrolls.
        float height = Math.min(availableHeight, allHeight);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) height);

        int dpSideMargin = 18;
        params.setMarginStart((int) Util.convertDpToPixel(dpSideMargin));
        params.setMarginEnd((int) Util.convertDpToPixel(dpSideMargin));
        params.topMargin = (int) topMargin;

        // A new ListView is built on every presentation, because hideListOfReasons removes all
        // placeholder children when it finishes.
        final ListView listView = new ListView(getContext());
        listView.setLayoutParams(params);
        listView.setAdapter(this.reasonsAdapter);

        listView.setOnItemClickListener(this);

        // Starts at 90 percent scale so the animation grows it to full size while the placeholder
        // fades in.
        listView.setScaleX(0.9f);
        listView.setScaleY(0.9f);

        this.listPlaceholder.addView(listView);
        // Makes the placeholder take taps while the list is shown; hideListOfReasons turns this
        // off when the list is removed.
        this.listPlaceholder.setClickable(true);

        Runnable animationCompletion = new Runnable()
        {
            @Override
            public void run()
            {

                // Sets the end values directly so the non-animated path lands in the same final
                // state as the animated one.
                listView.setScaleX(1.0f);
                listView.setScaleY(1.0f);

                OptOutView.this.listPlaceholder.setAlpha(1.0f);

                OptOutView.this.pickedReasonArrow.setText(ButtonIcon.COLLAPSE.getIcon());

                if (completion != null)
                {
                    completion.run();
                }
            }
        };

        if (animated)
        {
            this.listPlaceholder.animate().setDuration(this.animationDuration).alpha(1.0f);
            listView.animate().setDuration(this.animationDuration).alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
                    .withEndAction(animationCompletion);
        }
        else
        {
            animationCompletion.run();
        }
    }

    private void hideListOfReasons(boolean animated, @Nullable final Runnable completion)
    {
        Runnable animationCompletion = new Runnable()
        {
            @Override
            public void run()
            {
                OptOutView.this.listPlaceholder.removeAllViews();
                OptOutView.this.listPlaceholder.setClickable(false);
                OptOutView.this.listPlaceholder.setAlpha(0.0f);

                OptOutView.this.pickedReasonArrow.setText(ButtonIcon.EXPAND.getIcon());

                if (completion != null)
                {
                    completion.run();
                }
            }
        };

        // The arrow flips to the expand glyph at once, and again when the completion runs, so the
        // animated and immediate paths end alike.
        this.pickedReasonArrow.setText(ButtonIcon.EXPAND.getIcon());

        if (animated)
        {
            for (int i = 0; i < this.listPlaceholder.getChildCount(); i++)
            {
                // Only the last child's animation carries the completion, so the children are
                // removed and the optional completion runs once, after the shrinking ends.
                if (i == this.listPlaceholder.getChildCount() - 1)
                {
                    this.listPlaceholder.getChildAt(i).animate().setDuration(this.animationDuration)
                            .scaleX(0.9f).scaleY(0.9f)
                            .withEndAction(animationCompletion);
                }
                else
                {
                    this.listPlaceholder.getChildAt(i).animate().setDuration(this.animationDuration)
                            .scaleX(0.9f).scaleY(0.9f);
                }
            }

            // The placeholder fades out alongside the children, and the completion then forces
            // alpha to 0 and clears clickability.
            this.listPlaceholder.animate().setDuration(this.animationDuration).alpha(0.0f);
        }
        else
        {
            animationCompletion.run();
        }
    }


    private void showTypedReasonBlock(boolean animated, @Nullable final Runnable completion)
    {
        // Made visible before animating, since hideTypedReasonBlock leaves it invisible and an
        // invisible view would not show its fade-in.
        this.typedReasonBlock.setVisibility(VISIBLE);

        Runnable animationCompletion = new Runnable()
        {
            @Override
            public void run()
            {
                OptOutView.this.typedReasonBlock.setAlpha(1.0f);
                OptOutView.this.typedReasonBlock.setScaleX(1.0f);
                OptOutView.this.typedReasonBlock.setScaleY(1.0f);

                if (completion != null)
                {
                    completion.run();
                }
            }
        };

        if (animated)
        {
            this.typedReasonBlock.animate().setDuration(this.animationDuration).alpha(1.0f)
                    .scaleX(1.0f).scaleY(1.0f)
                    .withEndAction(animationCompletion);
        }
        else
        {
            animationCompletion.run();
        }
    }

    private void hideTypedReasonBlock(boolean animated, @Nullable final Runnable completion)
    {
        Runnable animationCompletion = new Runnable()
        {
            @Override
            public void run()
            {
                OptOutView.this.typedReasonBlock.setAlpha(0.0f);
                // INVISIBLE rather than GONE keeps the block's space in the layout, so the picker
                // and content above it do not jump when it hides.
                OptOutView.this.typedReasonBlock.setVisibility(INVISIBLE);
                OptOutView.this.typedReasonBlock.setScaleX(0.95f);
                OptOutView.this.typedReasonBlock.setScaleY(0.95f);

                if (completion != null)
                {
                    completion.run();
                }
            }
        };

        if (animated)
        {
            this.typedReasonBlock.animate().setDuration(this.animationDuration).alpha(0.0f)
                    .scaleX(0.95f).scaleY(0.95f)
                    .withEndAction(animationCompletion);
        }
        else
        {
            animationCompletion.run();
        }
    }


    private void manageReasonMethods()
    {
        // A non-empty reasons list means the picker is shown and the free-text block is hidden; an
        // empty list hides the picker entirely and shows the text block.
        boolean shouldShowReasonPicker = !this.reasons.isEmpty();
        boolean shouldHideTypeReason = shouldShowReasonPicker;

        if (shouldHideTypeReason)
        {
            this.pickedReasonBlock.setVisibility(VISIBLE);
        }
        else
        {
            this.pickedReasonBlock.setVisibility(GONE);
        }

        if (shouldHideTypeReason)
        {
            hideTypedReasonBlock(false, null);
        }
        else
        {
            showTypedReasonBlock(false, null);
        }


    }

    private void manageTopBarRightButton()
    {
        // Used after a list pick; unlike the text watcher, it updates only confirm and animates
        // even when the state has not changed.
        if (this.validateReason())
        {
            Util.enableButtonAnimated(this.confirmButton, true, animationDuration);
            this.confirmButtonEnabled = true;
        }
        else
        {
            Util.disableButtonAnimated(this.confirmButton, true, animationDuration);
            this.confirmButtonEnabled = false;
        }
    }


    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Actions">


    @Override
    public void onClick(View v)
    {
        // The id checks are independent ifs, one per wired view; each tap matches at most one id.
        if (v.getId() == R.id.optOutView_closeButton)
        {
            if (this.listener != null && this.listener.get() != null)
            {
                this.listener.get().optOutView_didCancel(this);
            }
        }

        if (v.getId() == R.id.optOutView_confirmButton)
        {
            // Confirm can be tapped while disabled only if Util leaves it clickable; this check
            // still drops the tap when there is no usable reason.
            if (!this.validateReason())
            {
                return;
            }

            if (this.listener != null && this.listener.get() != null)
            {
                // Type picks the callback; both receive the same reason text from
                // getEnteredReason.
                if (type == Type.OPT_OUT)
                {
                    this.listener.get().optOutView_didConfirmOptOutWithReason(this.getEnteredReason(), this);
                }
                else if (type == Type.DECLINE)
                {
                    this.listener.get().optOutView_didConfirmDeclineWithReason(this.getEnteredReason(), this);
                }
            }
        }

        if (v.getId() == R.id.optOutView_clearButton)
        {
            // Clearing triggers the text watcher, which disables confirm and clear again unless a
            // picked reason is still set.
            this.optOutReasonEditText.setText("");
        }

        if (v.getId() == R.id.optOutView_contentView)
        {
            Util.hideSoftKeyboard(this);
        }

        if (v.getId() == R.id.optOutView_pickedReasonBlock)
        {
            presentListOfReasons(true, null);
        }

        if (v.getId() == R.id.optOutView_listPlaceholder)
        {
            hideListOfReasons(true, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        this.pickedReasonTextView.setTextColor(
                ContextCompat.getColor(getContext(), R.color.textColorBlack)
        );

        hideListOfReasons(true, null);

        // The appended "other" row sits at index reasons.size(); choosing it drops any picked
        // reason and shows the typed block, so the typed text becomes the reason.
        if (position == this.reasons.size())
        {
            this.selectedReason = null;

            showTypedReasonBlock(true, null);

            this.pickedReasonTextView.setText(getContext().getResources().getString(R.string.other));
        }
        else
        {
            // A listed reason needs no typed text, so the field is emptied and the typed block
            // hidden.
            this.selectedReason = this.reasons.get(position);

            this.pickedReasonTextView.setText(this.selectedReason);

            // selectedReason is set first, so the watcher fired by this setText finds a valid
            // reason and may enable clear; disabling clear on the next line undoes that.
            this.optOutReasonEditText.setText("");
            Util.disableButtonAnimated(this.clearButton, true, animationDuration);

            hideTypedReasonBlock(true, null);
        }

        // Re-checks after the pick: a listed reason enables confirm, and "other" enables it only
        // if text was already typed.
        manageTopBarRightButton();
    }


    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Listener">


    @Keep
    public interface OptOutViewListener
    {
        /**
         * Called on a confirmed tap when the type is OPT_OUT, with a non-blank reason.
         */
        void optOutView_didConfirmOptOutWithReason(String reason, OptOutView optOutView);

        /**
         * Called on a confirmed tap when the type is DECLINE, with the same kind of reason.
         */
        void optOutView_didConfirmDeclineWithReason(String reason, OptOutView optOutView);

        /**
         * Called when the close button is tapped; no reason is passed.
         */
        void optOutView_didCancel(OptOutView optOutView);
    }


    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Supporting enums">


    @Keep
    public enum Type implements Serializable
    {
        OPT_OUT,
        DECLINE;

        /**
         * Each getter maps the type to its own string resource; the empty default branch is only a
         * fallback for the switch.
         */
        String getTitle(Context context)
        {
            switch (this)
            {
                case OPT_OUT:
                    return context.getResources().getString(R.string.opt_out);
                case DECLINE:
                    return context.getResources().getString(R.string.Decline);
                default:
                    return "";
            }
        }

        String getActionTitle(Context context)
        {
            switch (this)
            {
                case OPT_OUT:
                    return context.getResources().getString(R.string.opt_out_title);
                case DECLINE:
                    return context.getResources().getString(R.string.decline_title);
                default:
                    return "";
            }
        }

        String getDescription(Context context)
        {
            switch (this)
            {
                case OPT_OUT:
                    return context.getResources().getString(R.string.opt_out_description);
                case DECLINE:
                    return context.getResources().getString(R.string.decline_description);
                default:
                    return "";
            }
        }

        String getReasonTitle(Context context)
        {
            switch (this)
            {
                case OPT_OUT:
                    return context.getResources().getString(R.string.enter_reason_for_optOut);
                case DECLINE:
                    return context.getResources().getString(R.string.enter_reason_for_decline);
                default:
                    return "";
            }
        }
    }


    @Keep
    private enum ButtonIcon
    {
        CLOSE,
        CONFIRM,
        CLEAR,
        EXPAND,
        COLLAPSE
        ;

        /**
         * Returns a fixed single character for each icon; it is meant to be drawn with the icon
         * font that setupUI applies.
         */
        public String getIcon()
        {
            switch (this)
            {
                case CLOSE:
                    return "D";
                case CONFIRM:
                    return "C";
                case CLEAR:
                    return "i";
                case EXPAND:
                    return "x";
                case COLLAPSE:
                    return "y";
                default:
                    return "";
            }
        }
    }


    // </editor-fold>
}
