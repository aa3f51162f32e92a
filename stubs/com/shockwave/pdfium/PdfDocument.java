/*
 * Stand-in for PdfiumAndroid's com.shockwave.pdfium.PdfDocument (the native PDF renderer has no
 * JVM build). Own code: an open document as PdfiumCore hands it out, holding the Apache PDFBox
 * document that does the work and the file descriptor it was read from.
 */
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDocument {

    final PDDocument document;
    final ParcelFileDescriptor fileDescriptor;
    final PDFRenderer renderer;

    PdfDocument(PDDocument document, ParcelFileDescriptor fileDescriptor) {
        this.document = document;
        this.fileDescriptor = fileDescriptor;
        this.renderer = new PDFRenderer(document);
    }
}
