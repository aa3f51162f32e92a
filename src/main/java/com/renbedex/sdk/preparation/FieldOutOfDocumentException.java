package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;

/**
 * This exception is thrown, if one (or more) fields were added with Y- or X-Coordinates outsie of the document
 * You can check which fields are outside of the document using the passed array of indexes
 * The array index of the fields is the same as the order they were added
 */

@Keep
public class FieldOutOfDocumentException extends Exception {
    /**
     * Expects at least one index. A single index gets the singular message.
     */
    public FieldOutOfDocumentException(java.util.List<Integer> indexes) {
        super((indexes.size() > 1) ? "Fields with indexes " + indexes + " are outside the page." : "Field with index " + indexes.get(0) + " is outside the page.");
    }
}
