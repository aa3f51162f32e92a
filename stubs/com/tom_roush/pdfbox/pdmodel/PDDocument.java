/*
 * Stand-in for pdfbox-android's com.tom_roush.pdfbox.pdmodel.PDDocument (the 1.8 API, which no
 * registry serves). Own code with only the members the app calls, handing on to Apache PDFBox's
 * PDDocument.
 */
package com.tom_roush.pdfbox.pdmodel;

import java.io.File;
import java.io.IOException;

public class PDDocument {

    final org.apache.pdfbox.pdmodel.PDDocument document = new org.apache.pdfbox.pdmodel.PDDocument();

    public PDDocument() {
    }

    public void addPage(PDPage page) {
        document.addPage(page.page);
    }

    public void save(File file) throws IOException {
        document.save(file);
    }

    public void close() throws IOException {
        document.close();
    }

    /**
     * The Apache PDFBox document that does the work, for the other stand-in classes.
     */
    public org.apache.pdfbox.pdmodel.PDDocument getDocument() {
        return document;
    }
}
