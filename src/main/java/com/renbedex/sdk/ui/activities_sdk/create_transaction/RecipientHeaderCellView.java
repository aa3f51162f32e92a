package com.renbedex.sdk.ui.activities_sdk.create_transaction;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

/**
 * Cell which is used to present to the user button which is used for adding recipients, and switch for
 * switching between ordered signing and parallel signing.
 */
@Keep
public class RecipientHeaderCellView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * When created from code.
     *
     * @param context
     */
    public RecipientHeaderCellView(Context context)
    {
        super(context);

        initialize(context);
    }


    /**
     * When inflated from xml and added to view hierarchy.
     *
     * @param context
     * @param attrs
     */
    public RecipientHeaderCellView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize(context);
    }


    /**
     * When inflated from xml and added to view hierarchy.
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public RecipientHeaderCellView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }


    /**
     * When inflated from xml and added to view hierarchy.
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(21)
    public RecipientHeaderCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context);
    }



    //==============================================================================================
    // Listener
    //==============================================================================================

    @Keep
    interface RecipientHeaderCellViewListener
    {
        /**
         * Called when user has tapped the button that is used for adding new recipients.
         *
         * @param cellHeaderCell Cell which has been tapped.
         */
        void recipientHeaderCellView_addRecipientButtonTapped(RecipientHeaderCellView cellHeaderCell);


        /**
         * Called when user has tapped the switch which is used for changing the ordered signing status.
         *
         * @param isOn           True or false, depending on the updated state of the switch.
         * @param cellHeaderCell Cell which has been tapped.
         */
        void RecipientHeaderCellView_setOrderSwitchChanged(boolean isOn, RecipientHeaderCellView cellHeaderCell);
    }

    /**
     * Held weakly so this cell does not keep its owner alive. The owner must keep its own strong
     * reference, or callbacks stop once it is collected.
     */
    @Nullable
    private WeakReference<RecipientHeaderCellViewListener> listener;

    public void setListener(@Nullable RecipientHeaderCellViewListener listener)
    {
        // Passing null clears the listener, so no callbacks are sent.
        if (listener != null)
        {
            this.listener = new WeakReference<>(listener);
        } else
        {
            this.listener = null;
        }
    }



    //==============================================================================================
    // Ordered signing
    //==============================================================================================

    public void setOrderedSigning(boolean orderedSigning)
    {
        // setChecked notifies the OnCheckedChangeListener when the state actually changes, so
        // calling this is reported to the listener through
        // RecipientHeaderCellView_setOrderSwitchChanged just like a user tap. The null check
        // covers edit mode, where nothing is inflated.
        if (orderSwitch != null)
        {
            orderSwitch.setChecked(orderedSigning);
        }
    }



    //==============================================================================================
    // Initialization
    //==============================================================================================

    private TextView addIconTextView;
    private TextView recipientTextView;
    private TextView setOrderTextView;
    private Button addRecipientButton;
    private Switch orderSwitch;


    private void initialize(Context context)
    {
        // In edit mode no layout is inflated and every view field stays null, so only methods that
        // null-check, like setOrderedSigning, can be used then.
        if (isInEditMode())
        {
            return; // When rendering in Android studio, those views are not needed.
        }

        // getReferences must run first, because the later steps dereference the fields it fills.
        getReferences(context);
        setupListeners();
        setupUI();
    }


    private void getReferences(Context context)
    {
        //
        // inflate the main view
        //

        View mainView = inflate(context, R.layout.cell_recipient_header, this);

        //
        // make reference to all items from the layout
        //

        // 'get' references
        addIconTextView = mainView.findViewById(R.id.recipientHeaderCell_addIcon);
        recipientTextView = mainView.findViewById(R.id.recipientHeaderCell_recipientsTextView);
        setOrderTextView = mainView.findViewById(R.id.recipientHeaderCell_setOrderTextView);
        addRecipientButton = mainView.findViewById(R.id.recipientHeaderCell_recipientsButton);
        orderSwitch = mainView.findViewById(R.id.recipientHeaderCell_orderSwitch);
    }


    private void setupListeners()
    {
        addRecipientButton.setOnClickListener(this);
        orderSwitch.setOnCheckedChangeListener(this);
    }


    private void setupUI()
    {
        // Set the fonts
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        // A font that fails to load is skipped, and the view keeps the typeface from its layout.
        if (iconFont != null)
        {
            addIconTextView.setTypeface(iconFont);
        }

        Typeface renbedexUIFontMedium = Util.getFontFromResources(R.raw.roboto_medium);
        if (renbedexUIFontMedium != null)
        {
            recipientTextView.setTypeface(renbedexUIFontMedium);
        }

        Typeface renbedexUIFontRegular = Util.getFontFromResources(R.raw.roboto_regular);
        if (renbedexUIFontRegular != null)
        {
            setOrderTextView.setTypeface(renbedexUIFontRegular);
        }
    }



    //==============================================================================================
    // Updating UI
    //==============================================================================================

    /**
     * Updates UI based on the number of signers.
     *
     * @param numberOfSigners How many are already the signers in the transaction.
     */
    public void updateUIForNumberOfSigners(int numberOfSigners)
    {
        // INVISIBLE rather than GONE keeps the row's layout space, so the header does not shift
        // when the signer count crosses one. The switch keeps its checked state while hidden.
        if (numberOfSigners > 1) // we need ordered signing only if more than one
        {
            setOrderTextView.setVisibility(View.VISIBLE);
            orderSwitch.setVisibility(View.VISIBLE);
        } else
        {
            setOrderTextView.setVisibility(View.INVISIBLE);
            orderSwitch.setVisibility(View.INVISIBLE);
        }
    }



    //==============================================================================================
    // On click handling listener
    //==============================================================================================

    @Override
    public void onClick(View view)
    {
        // 'Add signer' button was tapped
        if (view.getId() == R.id.recipientHeaderCell_recipientsButton)
        {
            // The referent may already have been collected, and the tap is then dropped silently.
            if (listener != null && listener.get() != null)
            {
                // tell someone about that please
                listener.get().recipientHeaderCellView_addRecipientButtonTapped(this);
            }

            return;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The id check ignores any other compound button that reports here.
        if (buttonView.getId() == R.id.recipientHeaderCell_orderSwitch)
        {
            if (listener != null && listener.get() != null)
            {
                listener.get().RecipientHeaderCellView_setOrderSwitchChanged(isChecked, this);
            }

            return;
        }
    }
}
