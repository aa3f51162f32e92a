package com.renbedex.sdk.pdfviewer.listener;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.util.List;

/**
 * Result of a DecodingAsyncTask, reported on the main thread.
 */
public interface OnDecodeAsyncTaskCompleteListener {

    /**
     * @param documents The open documents, in the order of the given paths
     * @param core      The core that opened them, to read and render their pages
     */
    void onDecodeTaskLoadComplete(List<PdfDocument> documents, PdfiumCore core);

    /**
     * @param t Why a file could not be opened; no document is left open
     */
    void onDecodeTaskLoadError(Throwable t);
}
