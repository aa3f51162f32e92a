/*
 * Stand-in for pdfbox-android's com.tom_roush.pdfbox.pdmodel.common.PDRectangle (the 1.8 API,
 * which no registry serves). Own code with only the members the app calls, handing on to Apache
 * PDFBox's PDRectangle.
 */
package com.tom_roush.pdfbox.pdmodel.common;

public class PDRectangle {

    private final org.apache.pdfbox.pdmodel.common.PDRectangle rectangle;

    /**
     * A rectangle of the given width and height in PDF points, at the origin.
     */
    public PDRectangle(float width, float height) {
        rectangle = new org.apache.pdfbox.pdmodel.common.PDRectangle(width, height);
    }

    /**
     * The Apache PDFBox rectangle, for the other stand-in classes.
     */
    public org.apache.pdfbox.pdmodel.common.PDRectangle getRectangle() {
        return rectangle;
    }
}
