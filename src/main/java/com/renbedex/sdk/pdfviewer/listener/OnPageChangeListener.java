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
     * @param oldPage
     *            The previously shown page
     *
     * @param currentPage
     *            The current page
     *
     * @param pageCount
     *            Total number of pages
     */
    void onPageAnimationDidEnd(int oldPage, int currentPage, int pageCount);

    /**
     * At the beginning of the page scrolling animation, the call shows the index pages obtained through the first page count
     * @param currentPage
     *          Current page
     *
     * @param pageCount
     *            Total number of pages
     *
     * @param index
     *          Index obtained by the current page
     */
    void onPageChangedWithIndexes(int currentPage,int pageCount, int index);
}
