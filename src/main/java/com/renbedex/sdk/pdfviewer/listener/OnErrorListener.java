package com.renbedex.sdk.pdfviewer.listener;

/**
 * Listener interface for errors while loading the documents of a PDFView.
 */
public interface OnErrorListener {

    /**
     * Called when a document could not be opened or decoded.
     *
     * @param t The error
     */
    void onError(Throwable t);
}
