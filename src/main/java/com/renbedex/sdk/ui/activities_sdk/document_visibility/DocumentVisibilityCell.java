/*
 * A row view that inflates its own layout into itself and styles it: an icon glyph, a document
 * name, a nested signer list, and an optional thumbnail block with a divider line. All four
 * constructors funnel into initialize, which does nothing in the layout editor. Otherwise it looks
 * up the child views, then applies fonts and the thumbnail layout once, chosen by whether Util
 * reports a tablet. Nothing in this class fills in content; it only builds and styles the row, so
 * getReferences must run before setupUI.
 */
package com.renbedex.sdk.ui.activities_sdk.document_visibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.custom_widgets.NonScrollableListView;
import com.renbedex.sdk.utility.Util;

@Keep
public class DocumentVisibilityCell extends LinearLayout {

    private ImageView thumbnailImageView;
    private TextView documentIcon;
    private TextView documentNameTextView;
    private NonScrollableListView signersListView;
    private FrameLayout thumbnailBlock;
    private View dividerLine;

    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------

    public DocumentVisibilityCell(final Context context) {
        super(context);
        initialize(context);
    }

    public DocumentVisibilityCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DocumentVisibilityCell(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DocumentVisibilityCell(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    //----------------------------------------------------------------------------------------------
    // Initialization
    //----------------------------------------------------------------------------------------------

    private void initialize(final Context context) {

        // Returning here in the layout editor leaves every child field null, and setupUI is never
        // reached, so nothing dereferences them.
        if (isInEditMode()) {
            return;
        }

        // get references
        getReferences(context);

        // setup UI
        setupUI(Util.isTablet());
    }

    private void getReferences(final Context context) {

        // Because inflate is given this as root, the layout is attached as children of this
        // LinearLayout and the returned view is this cell, so the lookups below search that
        // subtree.
        final View v = inflate(context, R.layout.cell_document_visibility, this);

        // thumbnail image view
        thumbnailImageView = v.findViewById(R.id.documentVisibilityCell_thumbnailImageView);

        // text view
        documentIcon = v.findViewById(R.id.documentVisibilityCell_documentIcon);
        documentNameTextView = v.findViewById(R.id.documentVisibilityCell_documentNameTextView);

        // signer list view
        signersListView = v.findViewById(R.id.documentVisibilityCell_signerListView);

        // thumbnail block
        thumbnailBlock = v.findViewById(R.id.documentVisibilityCell_thumbnailBlock);

        // divider line
        dividerLine = v.findViewById(R.id.documentVisibilityCell_documentDividerLine);
    }

    //----------------------------------------------------------------------------------------------
    // UI
    //----------------------------------------------------------------------------------------------

    private void setupUI(boolean showThumbnail) {

        // icons
        final Typeface iconsFont = Util.getFontFromResources(R.raw.ios_esl_font);
        // getFontFromResources can return null; the check then leaves the typeface from the layout
        // in place instead of calling setTypeface.
        if (iconsFont != null) {
            documentIcon.setTypeface(iconsFont);
        }

        // roboto
        final Typeface textFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (textFont != null) {
            documentNameTextView.setTypeface(textFont);
        }

        // Zero is the margin used when no thumbnail is shown, so the divider starts at the left
        // edge.
        int dividerLeft = 0;

        // document thumbnail
        if (showThumbnail) {
            thumbnailBlock.setVisibility(VISIBLE);
            // With the thumbnail visible, the divider is indented 18 dp converted to pixels. For
            // example, at a density of 2.0 that is 36 px, and the int cast truncates any fraction.
            dividerLeft = (int) Util.convertDpToPixel(18);
        } else {
            thumbnailBlock.setVisibility(GONE);
        }

        // divider
        final LayoutParams dividerParams = (LayoutParams) dividerLine.getLayoutParams();
        dividerParams.leftMargin = dividerLeft;
        // Changing a field of the existing params object does not trigger a layout pass by itself,
        // so requestLayout is needed for the new margin to take effect.
        dividerLine.requestLayout();
    }

    //----------------------------------------------------------------------------------------------
}
