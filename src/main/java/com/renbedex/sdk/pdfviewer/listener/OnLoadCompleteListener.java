package com.renbedex.sdk.pdfviewer.listener;

/**
 * Listener interface for the end of loading the documents of a PDFView.
 */
public interface OnLoadCompleteListener {

    /**
     * Called when every document is decoded; the first page of the first document is shown.
     *
     * @param pageCount Total number of pages of all documents
     */
    void loadComplete(int pageCount);
}
