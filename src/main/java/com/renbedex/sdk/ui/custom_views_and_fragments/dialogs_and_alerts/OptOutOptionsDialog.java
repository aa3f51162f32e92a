/*
 * A compound view that inflates a message and three buttons into itself, lets the owner hide any
 * of the buttons, and forwards button clicks to a listener held by weak reference. Every
 * constructor runs the same setup: find the child views, make this view their click handler, then
 * apply the font. Each enable setter stores its flag and rebuilds both button visibility and the
 * message text from all three flags together, so the message depends on the combination shown.
 * Because those setters overwrite the text, setMessage must be called after them for its text to
 * stay.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

@Keep
public class OptOutOptionsDialog extends LinearLayout implements View.OnClickListener
{
    /* Inner Types */

    @Keep
    public interface OptOutOptionsDialogListener
    {
        /**
         * Each callback receives this view, so one listener can serve several dialogs.
         */
        void optOutDialogOptions_declineButtonTapped(OptOutOptionsDialog sender);
        void optOutDialogOptions_optOutButtonTapped(OptOutOptionsDialog sender);
        void optOutDialogOptions_closeButtonTapped(OptOutOptionsDialog sender);
    }

    /* View References */

    private WeakReference<OptOutOptionsDialogListener> listener;

    private TextView descriptionTextView;
    private Button declineButton;
    private Button optOutButton;
    private Button closeButton;

    /* Member Variables */

    private boolean optOutEnabled = true;
    /**
     * All three flags start true, yet this class sets no message text and changes no visibility
     * until one of the enable setters runs.
     */
    private boolean declineEnabled = true;
    private boolean closeEnabled = true;

    /* Initialization */

    public OptOutOptionsDialog(Context context)
    {
        super(context);
        initialize(context);
    }

    public OptOutOptionsDialog(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public OptOutOptionsDialog(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public OptOutOptionsDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /* Listener Handling Methods */

    public void setListener(OptOutOptionsDialogListener listener)
    {
        // Held weakly, so the listener must be referenced elsewhere or clicks are silently dropped
        // once it is collected.
        this.listener = new WeakReference<>(listener);
    }

    /* Accessor Methods */

    public void setOptOutEnabled(boolean optOutEnabled)
    {
        this.optOutEnabled = optOutEnabled;
        // Rebuilds the whole state rather than this button alone, because the message text depends
        // on all three flags.
        updateUI();
    }
    public void setDeclineEnabled(boolean declineEnabled)
    {
        this.declineEnabled = declineEnabled;
        updateUI();
    }
    public void setCloseEnabled(boolean closeEnabled)
    {
        this.closeEnabled = closeEnabled;
        updateUI();
    }


    public void setMessage(String message)
    {
        // The next enable setter call replaces this text with the one chosen from the flags.
        descriptionTextView.setText(message);
    }

    /* Initialization Helper Methods */

    private void initialize(Context context)
    {
        /* UI Setup */

        getReferences(context);
        // Must follow getReferences, which fills the button fields these two steps use.
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context)
    {
        // Inflating with this view as the root attaches the layout to it, so the lookups below
        // search this view's new children.
        View dialogView = inflate(context, R.layout.view_dialog_optout_options, this);

        descriptionTextView = dialogView.findViewById(R.id.optOutOptions_descriptionTextView);
        declineButton = dialogView.findViewById(R.id.optOutOptions_declineButton);
        optOutButton = dialogView.findViewById(R.id.optOutOptions_optOutButton);
        closeButton = dialogView.findViewById(R.id.optOutOptions_closeButton);
    }

    private void setupListeners()
    {
        declineButton.setOnClickListener(this);
        optOutButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void setupUI()
    {
        Typeface robotoFont = Util.getFontFromResources(R.raw.roboto_regular);

        // If the font can't be loaded, all four views keep their default typeface.
        if (robotoFont != null)
        {
            descriptionTextView.setTypeface(robotoFont);
            declineButton.setTypeface(robotoFont);
            optOutButton.setTypeface(robotoFont);
            closeButton.setTypeface(robotoFont);
        }
    }

    private void updateUI()
    {
        /* Update Button Visibilities */

        if (optOutEnabled)
        {
            optOutButton.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE rather than INVISIBLE, so a hidden button frees its space in the layout.
            optOutButton.setVisibility(View.GONE);
        }

        if (declineEnabled)
        {
            declineButton.setVisibility(View.VISIBLE);
        }
        else
        {
            declineButton.setVisibility(View.GONE);
        }

        if (closeEnabled)
        {
            closeButton.setVisibility(View.VISIBLE);
        }
        else
        {
            closeButton.setVisibility(View.GONE);
        }

        /* Update Content Based on Enabled Features */

        if (declineEnabled && optOutEnabled && closeEnabled)
        {
            // Cases are checked from most to fewest enabled buttons and the first match wins; for
            // example decline on, opt out off and close on fails the first test and picks the
            // decline-and-close message.
            descriptionTextView.setText(getContext().getResources().getString(R.string.optOut_dialog_options_message_all));
        }
        else if (declineEnabled && closeEnabled)
        {
            descriptionTextView.setText(getContext().getResources().getString(R.string.optOut_dialog_options_message_decline_close));
        }
        else if (optOutEnabled && closeEnabled)
        {
            descriptionTextView.setText(getContext().getResources().getString(R.string.optOut_dialog_options_message_optOut_close));

        }
        else if (declineEnabled && optOutEnabled)
        {
            descriptionTextView.setText(getContext().getResources().getString(R.string.optOut_dialog_options_message_all_noClose));

        }
        else if (declineEnabled)
        {
            descriptionTextView.setText(getContext().getResources().getString(R.string.optOut_dialog_options_message_decline_only));
        }
        else if (optOutEnabled)
        {
            descriptionTextView.setText(getContext().getResources().getString(R.string.optOut_dialog_options_message_optOut_only));
        }
        else
        {
            // Reached whenever neither decline nor opt out is on, whatever close is, so a dialog
            // offering only close shows no message.
            descriptionTextView.setText("");
        }
    }

    /* Event Management Methods */

    @Override
    public void onClick(View view)
    {
        /* Check for Valid Listener */

        if (listener == null || listener.get() == null)
        {
            // No listener was set, or it has been collected: the click is dropped.
            return;
        }

        /* Notify Listener of Invoked Action */

        if (view.getId() == R.id.optOutOptions_declineButton)
        {
            listener.get().optOutDialogOptions_declineButtonTapped(this);
        }

        // Separate ifs rather than else-if; only one can match a given click, since each compares
        // against a different button id.
        if (view.getId() == R.id.optOutOptions_optOutButton)
        {
            listener.get().optOutDialogOptions_optOutButtonTapped(this);
        }

        if (view.getId() == R.id.optOutOptions_closeButton)
        {
            listener.get().optOutDialogOptions_closeButtonTapped(this);
        }
    }
}
