/*
 * A signer row view that inflates its layout into itself and applies fonts. The icon font goes to
 * the signer icon and check mark glyphs, and the regular text font goes to the name and email
 * labels. Every constructor calls initialize, which does nothing in the layout editor. Otherwise
 * it looks up the four text views before styling them, so getReferences must run before setupUI.
 * No data is bound here.
 */
package com.renbedex.sdk.ui.activities_sdk.document_visibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

@Keep
public class DocumentVisibilitySignerCell extends LinearLayout {

    private TextView signerIcon;
    private TextView signerNameTextView;
    private TextView signerEmailTextView;
    /**
     * The check mark is a TextView styled with the icon font rather than a compound button, so the
     * layout decides what it displays.
     */
    private TextView checkBoxTextView;

    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------

    public DocumentVisibilitySignerCell(final Context context) {
        super(context);
        initialize(context);
    }

    public DocumentVisibilitySignerCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DocumentVisibilitySignerCell(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DocumentVisibilitySignerCell(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    //----------------------------------------------------------------------------------------------

    private void initialize(final Context context) {

        // In the layout editor the four fields stay null, and setupUI is skipped so nothing
        // dereferences them.
        if (isInEditMode()) {
            return;
        }

        // get references
        getReferences(context);

        // setup
        setupUI();
    }

    private void getReferences(final Context context) {

        // With this as root, the layout is added under this LinearLayout and the ids below are
        // looked up inside it.
        final View v = inflate(context, R.layout.cell_document_visibility_signer, this);

        // icons
        signerIcon = v.findViewById(R.id.documentVisibilitySignerCell_documentIcon);
        checkBoxTextView = v.findViewById(R.id.documentVisibilitySignerCell_checkMarkIcon);

        // labels
        signerNameTextView = v.findViewById(R.id.documentVisibilitySignerCell_signerNameTextView);
        signerEmailTextView = v.findViewById(R.id.documentVisibilitySignerCell_emailTextView);
    }

    //----------------------------------------------------------------------------------------------
    // UI
    //----------------------------------------------------------------------------------------------

    private void setupUI() {

        // icons
        Typeface iconsFont = Util.getFontFromResources(R.raw.ios_esl_font);
        // Both icon views share one font load; if it returns null, both keep the typeface from the
        // layout.
        if (iconsFont != null) {
            signerIcon.setTypeface(iconsFont);
            checkBoxTextView.setTypeface(iconsFont);
        }

        // labels
        Typeface textFont = Util.getFontFromResources(R.raw.roboto_regular);
        // The same null rule applies to the two labels: a missing text font leaves the layout
        // typeface on both name and email.
        if (textFont != null) {
            signerNameTextView.setTypeface(textFont);
            signerEmailTextView.setTypeface(textFont);
        }
    }

    //----------------------------------------------------------------------------------------------
}
