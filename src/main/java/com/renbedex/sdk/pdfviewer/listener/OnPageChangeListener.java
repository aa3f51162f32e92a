package com.renbedex.sdk.pdfviewer.listener;

/**
 * Listener interface for handling page scrolls
 */
public interface OnPageChangeListener {

    /**
     * Called when it is scrolled to a new page
     *
     * @param page The new page
     * @param pageCount Total number of pages
     */
    void onPageChanged(int page, int pageCount);

    /**
     * Called after the page scrolling animation is ended
     *
     * @param currentPage
     *            The current page among the pages of all documents
     *
     * @param pageInDocument
     *            The current page's index in its document
     *
     * @param documentIndex
     *            The current document's index
     */
    void onPageAnimationDidEnd(int currentPage, int pageInDocument, int documentIndex);

    /**
     * At the beginning of the page scrolling animation, the call shows the index pages obtained through the first page count
     * @param currentPage
     *          Current page among the pages of all documents
     *
     * @param pageInDocument
     *            The current page's index in its document
     *
     * @param index
     *          Index of the current page's document
     */
    void onPageChangedWithIndexes(int currentPage,int pageInDocument, int index);
}
