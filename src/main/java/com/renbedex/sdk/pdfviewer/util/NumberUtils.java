/*
 * Clamps an integer into the inclusive range from to to.
 */
package com.renbedex.sdk.pdfviewer.util;

public class NumberUtils {

    private NumberUtils() {
    }

    /**
     * E.g. limit(12, 0, 10) gives 10, limit(-3, 0, 10) gives 0, and limit(5, 0, 10) gives 5.
     */
    public static int limit(int value, int from, int to) {
        if (value <= from) {
            return from;
        } else if (value >= to) {
            return to;
        } else {
            return value;
        }
    }

}
