package com.renbedex.sdk.pdfviewer.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     *
     * @param array Repeated array of size n
     * @return Shallow copy of the array of size m&lt;n
     * with the numbers from the first array but without duplicates.
     *
     * E.g. for array [0, 0, 1, 2, 2, 2, 3, 0] we return [0, 1, 2, 3, 0]
     */
    public static int[] deleteDuplicatedPages(int[] array) {
        // Keeps the first element of each run of equal values, so only consecutive repeats are
        // dropped.
        List<Integer> result = new ArrayList<>();
        // Starts at -1 so the first element is kept whenever pages are 0 or more.
        int previous = -1;
        for (Integer page : array) {
            if (previous != page) result.add(page);
            previous = page;
        }

        int[] cuttedArray = new int[result.size()];
        for (int i = 0; i < result.size(); i++) {
            cuttedArray[i] = result.get(i);
        }
        return cuttedArray;
    }

    /**
     * Maps each position to the index of its run in the deleteDuplicatedPages result. E.g. [0, 0,
     * 1, 2, 2, 2, 3, 0] gives [0, 0, 1, 2, 2, 2, 3, 4].
     */
    public static int[] calculateIndexesInDuplicateArray(int[] array) {

        int[] result = new int[array.length];

        // An empty input returns an empty array, and result[0] is never touched.
        if (array.length == 0) return result;

        result[0] = 0;
        int index = 0;
        for (int i = 1; i < array.length; i++) {
            if (array[i] != array[i - 1]) index++;
            result[i] = index;
        }

        return result;
    }

    /**
     * No spaces between items. E.g. [1, 2] gives "[1,2]", and an empty array gives "[]".
     */
    public static String arrayToString(int[] array) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]);
            if (i != array.length - 1) sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }

}
