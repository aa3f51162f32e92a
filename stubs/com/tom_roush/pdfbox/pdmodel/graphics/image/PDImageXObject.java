/*
 * Stand-in for pdfbox-android's com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject (the
 * 1.8 API, which no registry serves). Own code: an image made by JPEGFactory, holding the Apache
 * PDFBox image XObject that does the work.
 */
package com.tom_roush.pdfbox.pdmodel.graphics.image;

public class PDImageXObject {

    private final org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject image;

    PDImageXObject(org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject image) {
        this.image = image;
    }

    /**
     * The Apache PDFBox image, for the other stand-in classes.
     */
    public org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject getImage() {
        return image;
    }
}
