/*
 * Stand-in for pdfbox-android's com.tom_roush.pdfbox.pdmodel.PDPageContentStream (the 1.8 API,
 * which no registry serves). Own code with only the members the app calls, handing on to Apache
 * PDFBox's PDPageContentStream.
 */
package com.tom_roush.pdfbox.pdmodel;

import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.util.Matrix;

import java.io.IOException;

public class PDPageContentStream {

    private final org.apache.pdfbox.pdmodel.PDPageContentStream stream;

    /**
     * Starts a new content stream that replaces the page's content.
     */
    public PDPageContentStream(PDDocument document, PDPage page) throws IOException {
        stream = new org.apache.pdfbox.pdmodel.PDPageContentStream(document.document, page.page);
    }

    /**
     * Draws the image at its own size in points with its lower left corner at (x, y).
     */
    public void drawImage(PDImageXObject image, float x, float y) throws IOException {
        stream.drawImage(image.getImage(), x, y);
    }

    /**
     * Concatenates the matrix to the current transformation matrix.
     */
    public void transform(Matrix matrix) throws IOException {
        stream.transform(matrix.getMatrix());
    }

    public void close() throws IOException {
        stream.close();
    }
}
