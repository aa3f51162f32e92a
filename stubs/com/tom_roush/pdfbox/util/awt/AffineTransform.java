/*
 * Stand-in for pdfbox-android's com.tom_roush.pdfbox.util.awt.AffineTransform (the 1.8 API, which
 * no registry serves; Android has no java.awt). Own code with only the members the app calls,
 * handing on to java.awt.geom.AffineTransform, which Apache PDFBox runs on.
 */
package com.tom_roush.pdfbox.util.awt;

public class AffineTransform {

    private final java.awt.geom.AffineTransform transform;

    /**
     * The matrix [m00 m01 m02; m10 m11 m12; 0 0 1].
     */
    public AffineTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
        transform = new java.awt.geom.AffineTransform(m00, m10, m01, m11, m02, m12);
    }

    /**
     * Concatenates a rotation by theta radians about the origin.
     */
    public void rotate(double theta) {
        transform.rotate(theta);
    }

    /**
     * The java.awt transform, for the other stand-in classes.
     */
    public java.awt.geom.AffineTransform getTransform() {
        return transform;
    }
}
