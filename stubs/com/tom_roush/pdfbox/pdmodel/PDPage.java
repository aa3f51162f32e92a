/*
 * Stand-in for pdfbox-android's com.tom_roush.pdfbox.pdmodel.PDPage (the 1.8 API, which no
 * registry serves). Own code with only the members the app calls, handing on to Apache PDFBox's
 * PDPage.
 */
package com.tom_roush.pdfbox.pdmodel;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

public class PDPage {

    final org.apache.pdfbox.pdmodel.PDPage page;

    public PDPage(PDRectangle mediaBox) {
        page = new org.apache.pdfbox.pdmodel.PDPage(mediaBox.getRectangle());
    }
}
