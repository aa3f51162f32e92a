package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * The subtype of FormField for text fields with multi-line input.
 */
@Keep
public class TextArea extends TextField {
    /**
     * @param id     A string identifier for the field
     * @param page   0-based page number of the field's position on the document
     * @param x      The relative x-offset of the field's position on the page (between 0 and 1)
     * @param y      The relative y-offset of the field's position on the page (between 0 and 1)
     * @param width  The relative width of the field on the page (between 0 and 1)
     * @param height The relative height of the field on the page (between 0 and 1)
     */
    public TextArea(@Nullable String id, int page, double x, double y, double width, double height) {
        // The TextField constructor sets type INPUT and subtype TEXTFIELD.
        super(id, page, x, y, width, height);
        // This must follow super, or the parent would overwrite it with TEXTFIELD.
        subtype = "TEXTAREA";
    }
}
