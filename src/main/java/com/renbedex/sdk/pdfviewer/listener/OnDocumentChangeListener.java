package com.renbedex.sdk.pdfviewer.listener;

/**
 * Listener interface for a PDFView showing several documents: tells when the current page moves
 * into another document.
 */
public interface OnDocumentChangeListener {

    /**
     * @param newDocumentIndex Index of the now current document, in the order the files were given
     */
    void onDocumentChange(int newDocumentIndex);
}
