package com.renbedex.sdk.pdfviewer.listener;

import android.graphics.Canvas;

/**
 * Listener interface for drawing on top of the current page of a PDFView, once per frame.
 * <p>
 * The canvas is translated so that a point (x, y) of the current page, in pixels of the current
 * scale, is drawn at (x - pageWidth * page, y + pageHeight * page), where page is the index of the
 * current page among the pages of all documents.
 */
public interface OnDrawListener {

    /**
     * @param canvas        The canvas of the view
     * @param pageWidth     Width of the current page in pixels at the current zoom
     * @param pageHeight    Height of the current page in pixels at the current zoom
     * @param displayedPage Index of the current page among the pages of all documents
     */
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);

    /**
     * Same as onLayerDrawn, also telling which document and which page of it is current.
     *
     * @param canvas               The canvas of the view
     * @param pageWidth            Width of the current page in pixels at the current zoom
     * @param pageHeight           Height of the current page in pixels at the current zoom
     * @param transactionPageIndex Index of the current page among the pages of all documents
     * @param documentPageIndex    Index of the current page in its document
     * @param documentIndex        Index of the current document
     */
    void onLayerDrawnWithIndexes(Canvas canvas, float pageWidth, float pageHeight, int transactionPageIndex,
                                 int documentPageIndex, int documentIndex);
}
