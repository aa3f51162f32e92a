/*
 * Shows one document page as a thumbnail cell: a compound FrameLayout that inflates
 * cell_page_thumbnail and layers a border, a page-number label, a dark cover and a signature icon
 * over the page image. Every constructor funnels into initialize, which looks up the child views
 * and then calls updateUI once, so the cell shows the defaults (page 1, not highlighted, no
 * signature, no image). Callers then push new state through setParameters, which overwrites all
 * four values and redraws through updateUI. Each of the four update steps reads only its own
 * field, so their order does not matter.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.document_navigator;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.io.File;

public class PageThumbnail extends FrameLayout {
    private ImageView thumbnailImage;
    private TextView signatureIcon;
    private TextView pageNumberLabel;
    private View darkCover;
    private View thumbnailBorder;

    /**
     * Shown 1-based; it defaults to 1 so the first updateUI in initialize has a label before
     * setParameters runs.
     */
    int pageNumber = 1;
    /**
     * Null means no image is loaded; a non-null path that is missing or fails to decode also
     * leaves the current image in place.
     */
    private @Nullable String thumbnailPath;
    private boolean highlighted = false;
    private boolean hasSignature = false;

    public PageThumbnail(Context context) {
        super(context);
        initialize(context);
    }

    public PageThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PageThumbnail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public PageThumbnail(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        // In the layout editor nothing is inflated, so the child view fields stay null.
        if (isInEditMode())
            return;

        View rootView = inflate(context, R.layout.cell_page_thumbnail, this);
        thumbnailImage = (ImageView) rootView.findViewById(R.id.thumbnailImageView);
        darkCover = rootView.findViewById(R.id.thumbnailDarkCover);
        signatureIcon = (TextView) rootView.findViewById(R.id.thumbnailSignatureIcon);
        pageNumberLabel = (TextView) rootView.findViewById(R.id.thumbnailPageNumber);
        thumbnailBorder = rootView.findViewById(R.id.thumbnailBorder);

        // The signature icon is a glyph in a custom icon font; if that font cannot be loaded, the
        // label is set to a plain letter instead.
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iconFont != null)
            signatureIcon.setTypeface(iconFont);
        else
            signatureIcon.setText("X"); // fallback icon when the icon font can't be loaded

        // Runs only after every child view is found, since each update step dereferences them.
        updateUI();
    }

    /**
     * All four values are replaced together, so a recycled cell does not keep the previous page's
     * highlight, signature state or number.
     */
    public void setParameters(String thumbnailPath, boolean highlighted, boolean hasSignature, int pageNumber) {
        this.thumbnailPath = thumbnailPath;
        this.highlighted = highlighted;
        this.hasSignature = hasSignature;
        this.pageNumber = pageNumber;
        updateUI();
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean hasSignature() {
        return hasSignature;
    }

    private void updateUI() {
        updateHighLightedStatus();
        updateSignatureIconStatus();
        updateThumbnailImage();
        updatePageNumber();
    }

    private void updateHighLightedStatus() {
        if (isHighlighted()) {
            // A highlighted cell gets the highlighted border and the selected colour behind its
            // page number; the else branch resets both, which matters when a recycled cell stops
            // being the current page.
            thumbnailBorder.setBackgroundResource(R.drawable.thumbnail_border_highlighted);
            int color = ContextCompat.getColor(getContext(), R.color.thumbnailColorSelected);
            pageNumberLabel.setBackgroundColor(color);
        }
        else {
            thumbnailBorder.setBackgroundResource(R.drawable.thumbnail_border_normal);
            int color = ContextCompat.getColor(getContext(), R.color.thumbnailColorNormal);
            pageNumberLabel.setBackgroundColor(color);
        }
    }

    private void updateSignatureIconStatus() {
        if (hasSignature()) {
            // INVISIBLE rather than GONE keeps the cover and icon in the layout, so they keep
            // their space when the signature state flips.
            darkCover.setVisibility(VISIBLE);
            signatureIcon.setVisibility(VISIBLE);
        }
        else {
            darkCover.setVisibility(INVISIBLE);
            signatureIcon.setVisibility(INVISIBLE);
        }
    }

    private void updateThumbnailImage() {
        if (thumbnailPath != null) {
            File thumbnailFile = new File(thumbnailPath);
            if (thumbnailFile.exists()) {
                // decodeFile returns null for unreadable data; in that case the previous bitmap
                // stays, so the image changes only after a successful decode.
                Bitmap imageBitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
                if (imageBitmap != null)
                    thumbnailImage.setImageBitmap(imageBitmap);
            }
        }
    }

    private void updatePageNumber() {
        // The int is turned into text first, because passing an int to setText is read as a string
        // resource id.
        pageNumberLabel.setText(String.valueOf(pageNumber));
    }
}
