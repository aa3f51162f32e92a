/*
 * Stand-in for pdfbox-android's com.tom_roush.pdfbox.util.Matrix (the 1.8 API, which no registry
 * serves). Own code with only the members the app calls, handing on to Apache PDFBox's Matrix.
 */
package com.tom_roush.pdfbox.util;

import com.tom_roush.pdfbox.util.awt.AffineTransform;

public final class Matrix {

    private final org.apache.pdfbox.util.Matrix matrix;

    public Matrix(AffineTransform at) {
        matrix = new org.apache.pdfbox.util.Matrix(at.getTransform());
    }

    /**
     * The Apache PDFBox matrix, for the other stand-in classes.
     */
    public org.apache.pdfbox.util.Matrix getMatrix() {
        return matrix;
    }
}
